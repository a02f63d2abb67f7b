// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): the REST API, answered by QiscusMemoryServer, as rx 1 Observables.
package com.qiscus.sdk.chat.core.data.remote;

import androidx.core.util.Pair;

import com.qiscus.sdk.chat.core.QiscusCore;
import com.qiscus.sdk.chat.core.data.model.QiscusAccount;
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom;
import com.qiscus.sdk.chat.core.data.model.QiscusComment;
import com.qiscus.sdk.chat.core.event.QiscusCommentDeletedEvent;
import com.qiscus.sdk.chat.core.event.QiscusCommentReceivedEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class QiscusApi {
    private static final QiscusApi INSTANCE = new QiscusApi();

    public static QiscusApi getInstance() {
        return INSTANCE;
    }

    private QiscusApi() {
    }

    private static QiscusAccount account() {
        QiscusAccount account = QiscusCore.getQiscusAccount();
        if (account == null) throw new IllegalStateException("Please set the Qiscus user first");
        return account;
    }

    public Observable<QiscusChatRoom> getChatRoomInfo(long roomId) {
        return Observable.fromCallable(() -> QiscusMemoryServer.getRoom(roomId, account()));
    }

    /** The room with its latest 20 comments, newest first. */
    public Observable<Pair<QiscusChatRoom, List<QiscusComment>>> getChatRoomWithMessages(long roomId) {
        return Observable.fromCallable(() -> {
            QiscusAccount account = account();
            List<QiscusComment> comments = QiscusMemoryServer.getComments(roomId, account, 0, 0, 20);
            return Pair.create(QiscusMemoryServer.getRoom(roomId, account), comments);
        });
    }

    /** Up to limit comments older than messageId (the latest ones when messageId is -1), newest first. */
    public Observable<QiscusComment> getPreviousMessagesById(long roomId, int limit, long messageId) {
        return Observable.defer(() -> Observable.from(QiscusMemoryServer.getComments(roomId, account(), messageId, 0, limit)));
    }

    /** Up to limit comments newer than messageId, newest first. */
    public Observable<QiscusComment> getNextMessagesById(long roomId, int limit, long messageId) {
        return Observable.defer(() -> Observable.from(QiscusMemoryServer.getComments(roomId, account(), Long.MAX_VALUE, Math.max(messageId, 0), limit)));
    }

    /** Sends a comment; emits the stored copy, which also reaches the room's listeners as received. */
    public Observable<QiscusComment> sendMessage(QiscusComment comment) {
        return Observable.fromCallable(() -> {
            if (QiscusResendCommentHelper.isCancelled(comment)) {
                throw new IllegalStateException("Sending was cancelled");
            }
            QiscusComment sent = QiscusMemoryServer.post(comment, account());
            EventBus.getDefault().post(new QiscusCommentReceivedEvent(sent.clone()));
            return sent;
        });
    }

    /** Deletes the user's own comments for everyone (hard delete). */
    public Observable<List<QiscusCommentDeletedEvent>> deleteMessages(List<String> commentUniqueIds) {
        return Observable.fromCallable(() -> {
            List<QiscusCommentDeletedEvent> events = new ArrayList<>();
            for (QiscusComment deleted : QiscusMemoryServer.delete(commentUniqueIds, account())) {
                QiscusCommentDeletedEvent event = new QiscusCommentDeletedEvent(deleted, true);
                events.add(event);
                EventBus.getDefault().post(event);
            }
            return events;
        });
    }

    /** The user's rooms, newest activity first; page counts from 1. */
    public Observable<List<QiscusChatRoom>> getAllChatRooms(boolean showParticipant, boolean showRemoved, boolean showEmpty, int page, int limit) {
        return Observable.fromCallable(() -> {
            List<QiscusChatRoom> all = QiscusMemoryServer.getRooms(account(), showEmpty);
            int from = Math.max(page - 1, 0) * limit;
            List<QiscusChatRoom> result = new ArrayList<>();
            for (int i = from; i < all.size() && result.size() < limit; i++) {
                QiscusChatRoom room = all.get(i);
                if (!showParticipant) room.getMember().clear();
                result.add(room);
            }
            return result;
        });
    }
}
