// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): the realtime channel (read/delivered marks, typing).
package com.qiscus.sdk.chat.core.data.remote;

import com.qiscus.sdk.chat.core.QiscusCore;
import com.qiscus.sdk.chat.core.data.model.QiscusAccount;

public class QiscusPusherApi {
    private static final QiscusPusherApi INSTANCE = new QiscusPusherApi();

    public static QiscusPusherApi getInstance() {
        return INSTANCE;
    }

    private QiscusPusherApi() {
    }

    /** Marks the room read up to this comment for the current user. */
    public void markAsRead(long roomId, long commentId) {
        QiscusAccount account = QiscusCore.getQiscusAccount();
        if (account != null) QiscusMemoryServer.markRead(roomId, account, commentId);
    }

    public void publishTyping(long roomId, boolean typing) {
        QiscusAccount account = QiscusCore.getQiscusAccount();
        if (account != null) QiscusMemoryServer.publishTyping(roomId, account.getEmail(), typing);
    }
}
