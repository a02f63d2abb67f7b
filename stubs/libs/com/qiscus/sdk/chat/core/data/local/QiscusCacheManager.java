// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): remembers whether a chat screen is open, and for which room.
package com.qiscus.sdk.chat.core.data.local;

import androidx.core.util.Pair;

public class QiscusCacheManager {
    private static final QiscusCacheManager INSTANCE = new QiscusCacheManager();
    private volatile Pair<Boolean, Long> lastChatActivity = Pair.create(false, 0L);

    public static QiscusCacheManager getInstance() {
        return INSTANCE;
    }

    /** first: a chat screen is showing; second: the id of its room. */
    public Pair<Boolean, Long> getLastChatActivity() {
        return lastChatActivity;
    }

    public void setLastChatActivity(boolean isChatActivity, long roomId) {
        lastChatActivity = Pair.create(isChatActivity, roomId);
    }
}
