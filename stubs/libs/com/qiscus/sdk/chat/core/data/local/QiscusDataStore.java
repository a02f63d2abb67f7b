// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): the device-side store of rooms and comments, kept in memory.
package com.qiscus.sdk.chat.core.data.local;

import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom;
import com.qiscus.sdk.chat.core.data.model.QiscusComment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/** Stores copies, as a database would: changing a returned object changes nothing stored. */
public class QiscusDataStore {
    /**
     * Rooms and comments live only in these maps and are gone when the process ends, unlike the
     * SDK's SQLite store.
     */
    private final Map<Long, QiscusChatRoom> rooms = new LinkedHashMap<>();
    private final Map<String, QiscusComment> comments = new LinkedHashMap<>();

    public synchronized void addOrUpdate(QiscusChatRoom room) {
        if (room != null) rooms.put(room.getId(), room.clone());
    }

    public synchronized void addOrUpdate(QiscusComment comment) {
        if (comment != null && comment.getUniqueId() != null) comments.put(comment.getUniqueId(), comment.clone());
    }

    public synchronized QiscusChatRoom getChatRoom(long roomId) {
        QiscusChatRoom room = rooms.get(roomId);
        return room == null ? null : room.clone();
    }

    public synchronized QiscusComment getComment(String uniqueId) {
        QiscusComment comment = uniqueId == null ? null : comments.get(uniqueId);
        return comment == null ? null : comment.clone();
    }

    public synchronized boolean isContains(QiscusComment comment) {
        return comment != null && comment.getUniqueId() != null && comments.containsKey(comment.getUniqueId());
    }

    public synchronized void delete(QiscusComment comment) {
        if (comment != null && comment.getUniqueId() != null) comments.remove(comment.getUniqueId());
    }

    /** The room's stored comments, newest first. */
    public synchronized List<QiscusComment> getComments(long roomId) {
        List<QiscusComment> result = new ArrayList<>();
        for (QiscusComment c : comments.values()) {
            if (c.getRoomId() == roomId) result.add(c.clone());
        }
        result.sort((a, b) -> Long.compare(time(b), time(a)));
        return result;
    }

    private static long time(QiscusComment c) {
        return c.getTime() == null ? 0 : c.getTime().getTime();
    }

    public synchronized List<QiscusComment> getComments(long roomId, int limit) {
        List<QiscusComment> all = getComments(roomId);
        return all.size() > limit ? new ArrayList<>(all.subList(0, limit)) : all;
    }

    public Observable<List<QiscusComment>> getObservableComments(long roomId, int limit) {
        return Observable.fromCallable(() -> getComments(roomId, limit));
    }

    /** Up to limit stored comments of the room sent before the given one, newest first. */
    public Observable<List<QiscusComment>> getObservableOlderCommentsThan(QiscusComment comment, long roomId, int limit) {
        return Observable.fromCallable(() -> {
            List<QiscusComment> result = new ArrayList<>();
            for (QiscusComment c : getComments(roomId)) {
                if (result.size() >= limit) break;
                if (c.equals(comment)) continue;
                if (time(c) <= time(comment)) result.add(c);
            }
            return result;
        });
    }

    public synchronized void clear() {
        rooms.clear();
        comments.clear();
    }
}
