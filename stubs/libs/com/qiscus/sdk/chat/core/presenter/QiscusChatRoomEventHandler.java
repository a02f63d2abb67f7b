// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): follows one room's members, typing and read/delivered marks for a chat screen.
package com.qiscus.sdk.chat.core.presenter;

import com.qiscus.sdk.chat.core.QiscusCore;
import com.qiscus.sdk.chat.core.data.model.QiscusAccount;
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom;
import com.qiscus.sdk.chat.core.data.model.QiscusComment;
import com.qiscus.sdk.chat.core.data.model.QiscusRoomMember;
import com.qiscus.sdk.chat.core.data.remote.QiscusMemoryServer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports, for the other members of the room, the last comment all of them received
 * (onChangeLastDelivered) and read (onChangeLastRead), members joining or leaving, and typing.
 */
public class QiscusChatRoomEventHandler implements QiscusMemoryServer.Listener {

    public interface StateListener {
        void onChatRoomNameChanged(String name);

        void onChatRoomMemberAdded(QiscusRoomMember member);

        void onChatRoomMemberRemoved(QiscusRoomMember member);

        void onUserTypng(String email, boolean typing);

        void onChangeLastDelivered(long lastDeliveredCommentId);

        void onChangeLastRead(long lastReadCommentId);
    }

    private final StateListener listener;
    private QiscusChatRoom chatRoom;
    private final Map<String, QiscusRoomMember> members = new LinkedHashMap<>();
    private long lastDeliveredCommentId;
    private long lastReadCommentId;

    public QiscusChatRoomEventHandler(QiscusChatRoom chatRoom, StateListener listener) {
        this.listener = listener;
        setChatRoom(chatRoom);
        // In this stub, room changes arrive as QiscusMemoryServer callbacks on whichever thread
        // changed the room, not from the SDK's realtime connection events.
        QiscusMemoryServer.addListener(this);
    }

    private static String myEmail() {
        QiscusAccount account = QiscusCore.getQiscusAccount();
        return account == null ? null : account.getEmail();
    }

    public synchronized void setChatRoom(QiscusChatRoom room) {
        if (room == null) return;
        String name = chatRoom == null ? null : chatRoom.getName();
        this.chatRoom = room;
        if (name != null && room.getName() != null && !name.equals(room.getName())) {
            listener.onChatRoomNameChanged(room.getName());
        }
        Map<String, QiscusRoomMember> now = new LinkedHashMap<>();
        for (QiscusRoomMember m : room.getMember()) now.put(m.getEmail(), m);
        boolean first = members.isEmpty();
        for (QiscusRoomMember m : now.values()) {
            if (!first && !members.containsKey(m.getEmail())) listener.onChatRoomMemberAdded(m);
        }
        for (QiscusRoomMember m : members.values()) {
            if (!now.containsKey(m.getEmail())) listener.onChatRoomMemberRemoved(m);
        }
        members.clear();
        members.putAll(now);
        updateMarks();
    }

    private void updateMarks() {
        String me = myEmail();
        long delivered = Long.MAX_VALUE;
        long read = Long.MAX_VALUE;
        for (QiscusRoomMember m : members.values()) {
            if (m.getEmail().equalsIgnoreCase(me)) continue;
            delivered = Math.min(delivered, m.getLastDeliveredCommentId());
            read = Math.min(read, m.getLastReadCommentId());
        }
        if (delivered == Long.MAX_VALUE) return;
        if (delivered > lastDeliveredCommentId) {
            lastDeliveredCommentId = delivered;
            listener.onChangeLastDelivered(delivered);
        }
        if (read > lastReadCommentId) {
            lastReadCommentId = read;
            listener.onChangeLastRead(read);
        }
    }

    /** A comment from another member: that member has received and read everything up to it. */
    public synchronized void onGotComment(QiscusComment comment) {
        QiscusRoomMember sender = members.get(comment.getSenderEmail());
        if (sender == null) return;
        if (comment.getId() > sender.getLastReadCommentId()) sender.setLastReadCommentId(comment.getId());
        if (comment.getId() > sender.getLastDeliveredCommentId()) sender.setLastDeliveredCommentId(comment.getId());
        updateMarks();
    }

    @Override
    public void onRoomChanged(long roomId) {
        QiscusChatRoom room = chatRoom;
        QiscusAccount account = QiscusCore.getQiscusAccount();
        if (room == null || room.getId() != roomId || account == null) return;
        if (!QiscusMemoryServer.isMember(roomId, account.getEmail())) return;
        setChatRoom(QiscusMemoryServer.getRoom(roomId, account));
    }

    @Override
    public void onTyping(long roomId, String email, boolean typing) {
        QiscusChatRoom room = chatRoom;
        if (room != null && room.getId() == roomId && email != null && !email.equalsIgnoreCase(myEmail())) {
            listener.onUserTypng(email, typing);
        }
    }

    public void detach() {
        QiscusMemoryServer.removeListener(this);
    }
}
