// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): EventBus event for a room's comments cleared up to a time.
package com.qiscus.sdk.chat.core.event;

public class QiscusClearCommentsEvent {
    private final long roomId;
    private final long timestamp;

    public QiscusClearCommentsEvent(long roomId, long timestamp) {
        this.roomId = roomId;
        this.timestamp = timestamp;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
