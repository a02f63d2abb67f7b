// Stand-in for the Qiscus chat service itself (not part of the SDK's API): accounts, rooms and comments kept in memory for this process.
package com.qiscus.sdk.chat.core.data.remote;

import com.qiscus.sdk.chat.core.data.model.QiscusAccount;
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom;
import com.qiscus.sdk.chat.core.data.model.QiscusComment;
import com.qiscus.sdk.chat.core.data.model.QiscusRoomMember;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat service is not rebuilt: this keeps what it would keep, for the life of the process.
 * A room that the app's backend names (by id) is opened on first use, and whoever opens it
 * becomes a member. Comments get increasing ids, each pointing at the one before it in its room.
 * A member has read (and received) everything up to the last comment it sent or marked read, and
 * its unread count is the number of later comments from others.
 */
public final class QiscusMemoryServer {

    /** Told about changes in a room: new members, new comments, read/delivered marks, typing. */
    public interface Listener {
        void onRoomChanged(long roomId);

        void onTyping(long roomId, String email, boolean typing);
    }

    private static final class Account {
        final String key;
        final QiscusAccount account;

        Account(String key, QiscusAccount account) {
            this.key = key;
            this.account = account;
        }
    }

    private static final class Room {
        final long id;
        final Map<String, QiscusRoomMember> members = new LinkedHashMap<>();
        final List<QiscusComment> comments = new ArrayList<>();

        Room(long id) {
            this.id = id;
        }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<Long, Room> rooms = new LinkedHashMap<>();
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static long lastCommentId = 0;
    private static long lastAccountId = 0;

    private QiscusMemoryServer() {
    }

    /** Signs in (or signs up, the first time) an account; a known id with another key is refused. */
    public static synchronized QiscusAccount login(String userId, String userKey, String username, String avatarUrl) {
        if (userId == null || userId.isEmpty()) throw new IllegalArgumentException("userId is empty");
        Account known = accounts.get(userId);
        if (known != null && known.key != null && !known.key.equals(userKey)) {
            throw new SecurityException("Unauthorized: wrong key for " + userId);
        }
        if (known == null) {
            QiscusAccount account = new QiscusAccount();
            account.setId(++lastAccountId);
            account.setEmail(userId);
            known = new Account(userKey, account);
            accounts.put(userId, known);
        }
        QiscusAccount account = known.account;
        if (username != null) account.setUsername(username);
        if (account.getUsername() == null) account.setUsername(userId);
        if (avatarUrl != null) account.setAvatar(avatarUrl);
        account.setToken(Long.toHexString(Double.doubleToLongBits(Math.random())) + account.getId());
        for (Room room : rooms.values()) {
            QiscusRoomMember member = room.members.get(userId);
            if (member != null) {
                member.setUsername(account.getUsername());
                member.setAvatar(account.getAvatar());
            }
        }
        return copy(account);
    }

    private static QiscusAccount copy(QiscusAccount a) {
        QiscusAccount c = new QiscusAccount();
        c.setId(a.getId());
        c.setEmail(a.getEmail());
        c.setUsername(a.getUsername());
        c.setAvatar(a.getAvatar());
        c.setToken(a.getToken());
        c.setExtras(a.getExtras());
        return c;
    }

    private static Room open(long roomId, QiscusAccount viewer) {
        Room room = rooms.get(roomId);
        boolean changed = false;
        if (room == null) {
            room = new Room(roomId);
            rooms.put(roomId, room);
        }
        if (viewer != null && !room.members.containsKey(viewer.getEmail())) {
            QiscusRoomMember member = new QiscusRoomMember();
            member.setEmail(viewer.getEmail());
            member.setUsername(viewer.getUsername());
            member.setAvatar(viewer.getAvatar());
            room.members.put(viewer.getEmail(), member);
            changed = true;
        }
        if (changed) notifyRoom(roomId);
        return room;
    }

    private static QiscusChatRoom view(Room room, String viewerEmail) {
        QiscusChatRoom result = new QiscusChatRoom();
        result.setId(room.id);
        result.setUniqueId(String.valueOf(room.id));
        List<QiscusRoomMember> members = new ArrayList<>();
        String name = null;
        for (QiscusRoomMember m : room.members.values()) {
            members.add(m.clone());
            if (name == null && !m.getEmail().equalsIgnoreCase(viewerEmail)) name = m.getUsername();
        }
        result.setMember(members);
        result.setGroup(room.members.size() > 2);
        result.setName(name == null ? "Room " + room.id : name);
        QiscusRoomMember me = viewerEmail == null ? null : room.members.get(viewerEmail);
        long lastRead = me == null ? 0 : me.getLastReadCommentId();
        int unread = 0;
        for (QiscusComment c : room.comments) {
            if (c.getId() > lastRead && !c.getSenderEmail().equalsIgnoreCase(viewerEmail)) unread++;
        }
        result.setUnreadCount(unread);
        if (!room.comments.isEmpty()) {
            result.setLastComment(withState(room, room.comments.get(room.comments.size() - 1), viewerEmail));
        }
        return result;
    }

    /** A copy of a stored comment, its state worked out from the other members' read marks. */
    private static QiscusComment withState(Room room, QiscusComment stored, String viewerEmail) {
        QiscusComment copy = stored.clone();
        long minRead = Long.MAX_VALUE;
        long minDelivered = Long.MAX_VALUE;
        for (QiscusRoomMember m : room.members.values()) {
            if (m.getEmail().equalsIgnoreCase(stored.getSenderEmail())) continue;
            minRead = Math.min(minRead, m.getLastReadCommentId());
            minDelivered = Math.min(minDelivered, m.getLastDeliveredCommentId());
        }
        if (minRead != Long.MAX_VALUE && stored.getId() <= minRead) copy.setState(QiscusComment.STATE_READ);
        else if (minDelivered != Long.MAX_VALUE && stored.getId() <= minDelivered) copy.setState(QiscusComment.STATE_DELIVERED);
        else copy.setState(QiscusComment.STATE_ON_QISCUS);
        return copy;
    }

    public static synchronized QiscusChatRoom getRoom(long roomId, QiscusAccount viewer) {
        return view(open(roomId, viewer), viewer == null ? null : viewer.getEmail());
    }

    /** Rooms the viewer is a member of, the one with the newest comment first. */
    public static synchronized List<QiscusChatRoom> getRooms(QiscusAccount viewer, boolean withEmpty) {
        List<QiscusChatRoom> result = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (!room.members.containsKey(viewer.getEmail())) continue;
            if (!withEmpty && room.comments.isEmpty()) continue;
            result.add(view(room, viewer.getEmail()));
        }
        result.sort((a, b) -> Long.compare(lastTime(b), lastTime(a)));
        return result;
    }

    private static long lastTime(QiscusChatRoom room) {
        return room.getLastComment() == null || room.getLastComment().getTime() == null ? 0 : room.getLastComment().getTime().getTime();
    }

    /**
     * Comments of a room, newest first: those older than beforeId (all when beforeId <= 0) or,
     * when afterId > 0, those newer than afterId. Fetching them marks them delivered to the viewer.
     */
    public static synchronized List<QiscusComment> getComments(long roomId, QiscusAccount viewer, long beforeId, long afterId, int limit) {
        Room room = open(roomId, viewer);
        List<QiscusComment> result = new ArrayList<>();
        if (afterId > 0) {
            for (QiscusComment c : room.comments) {
                if (c.getId() > afterId && result.size() < limit) result.add(withState(room, c, viewer.getEmail()));
            }
            java.util.Collections.reverse(result);
        } else {
            for (int i = room.comments.size() - 1; i >= 0 && result.size() < limit; i--) {
                QiscusComment c = room.comments.get(i);
                if (beforeId <= 0 || c.getId() < beforeId) result.add(withState(room, c, viewer.getEmail()));
            }
        }
        if (!room.comments.isEmpty()) {
            mark(room, viewer.getEmail(), room.comments.get(room.comments.size() - 1).getId(), false);
        }
        return result;
    }

    /** Stores a comment sent by the viewer and returns the stored copy (with its id and time). */
    public static synchronized QiscusComment post(QiscusComment comment, QiscusAccount sender) {
        Room room = open(comment.getRoomId(), sender);
        for (QiscusComment c : room.comments) {
            if (c.getUniqueId() != null && c.getUniqueId().equals(comment.getUniqueId())) return withState(room, c, sender.getEmail());
        }
        QiscusComment stored = comment.clone();
        stored.setId(++lastCommentId);
        stored.setCommentBeforeId(room.comments.isEmpty() ? 0 : room.comments.get(room.comments.size() - 1).getId());
        stored.setTime(new Date());
        stored.setSender(sender.getUsername());
        stored.setSenderEmail(sender.getEmail());
        stored.setSenderAvatar(sender.getAvatar());
        stored.setState(QiscusComment.STATE_ON_QISCUS);
        stored.setDownloading(false);
        room.comments.add(stored);
        QiscusRoomMember me = room.members.get(sender.getEmail());
        me.setLastReadCommentId(stored.getId());
        me.setLastDeliveredCommentId(stored.getId());
        notifyRoom(room.id);
        return withState(room, stored, sender.getEmail());
    }

    /** Deletes the viewer's own comments with these unique ids; returns the deleted ones. */
    public static synchronized List<QiscusComment> delete(List<String> uniqueIds, QiscusAccount viewer) {
        List<QiscusComment> deleted = new ArrayList<>();
        for (Room room : rooms.values()) {
            for (int i = room.comments.size() - 1; i >= 0; i--) {
                QiscusComment c = room.comments.get(i);
                if (uniqueIds.contains(c.getUniqueId()) && c.getSenderEmail().equalsIgnoreCase(viewer.getEmail())) {
                    room.comments.remove(i);
                    if (i < room.comments.size()) {
                        room.comments.get(i).setCommentBeforeId(i == 0 ? 0 : room.comments.get(i - 1).getId());
                    }
                    deleted.add(c.clone());
                }
            }
            if (!deleted.isEmpty()) notifyRoom(room.id);
        }
        return deleted;
    }

    /** Marks a room read (and so delivered) up to a comment for the viewer. */
    public static synchronized void markRead(long roomId, QiscusAccount viewer, long commentId) {
        mark(open(roomId, viewer), viewer.getEmail(), commentId, false);
    }

    private static void mark(Room room, String email, long commentId, boolean deliveredOnly) {
        QiscusRoomMember member = room.members.get(email);
        if (member == null) return;
        boolean changed = false;
        if (commentId > member.getLastDeliveredCommentId()) {
            member.setLastDeliveredCommentId(commentId);
            changed = true;
        }
        if (!deliveredOnly && commentId > member.getLastReadCommentId()) {
            member.setLastReadCommentId(commentId);
            changed = true;
        }
        if (changed) notifyRoom(room.id);
    }

    public static synchronized boolean isMember(long roomId, String email) {
        Room room = rooms.get(roomId);
        return room != null && email != null && room.members.containsKey(email);
    }

    public static void publishTyping(long roomId, String email, boolean typing) {
        for (Listener l : listeners) l.onTyping(roomId, email, typing);
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private static void notifyRoom(long roomId) {
        for (Listener l : listeners) l.onRoomChanged(roomId);
    }

    /** Forgets everything (a fresh service). */
    public static synchronized void reset() {
        accounts.clear();
        rooms.clear();
        lastCommentId = 0;
        lastAccountId = 0;
    }
}
