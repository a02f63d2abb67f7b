// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): EventBus event for a comment that arrived in a room.
package com.qiscus.sdk.chat.core.event;

import com.qiscus.sdk.chat.core.data.model.QiscusComment;

public class QiscusCommentReceivedEvent {
    private final QiscusComment qiscusComment;

    public QiscusCommentReceivedEvent(QiscusComment qiscusComment) {
        this.qiscusComment = qiscusComment;
    }

    public QiscusComment getQiscusComment() {
        return qiscusComment;
    }

    @Override
    public String toString() {
        return "QiscusCommentReceivedEvent{" + qiscusComment + "}";
    }
}
