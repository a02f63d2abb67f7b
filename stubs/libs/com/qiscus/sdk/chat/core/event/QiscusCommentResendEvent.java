// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): EventBus event for a comment being sent again.
package com.qiscus.sdk.chat.core.event;

import com.qiscus.sdk.chat.core.data.model.QiscusComment;

public class QiscusCommentResendEvent {
    private final QiscusComment qiscusComment;

    public QiscusCommentResendEvent(QiscusComment qiscusComment) {
        this.qiscusComment = qiscusComment;
    }

    public QiscusComment getQiscusComment() {
        return qiscusComment;
    }
}
