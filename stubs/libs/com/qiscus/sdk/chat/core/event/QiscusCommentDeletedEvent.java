// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): EventBus event for a deleted comment.
package com.qiscus.sdk.chat.core.event;

import com.qiscus.sdk.chat.core.data.model.QiscusComment;

public class QiscusCommentDeletedEvent {
    private final QiscusComment qiscusComment;
    private final boolean hardDelete;

    public QiscusCommentDeletedEvent(QiscusComment qiscusComment, boolean hardDelete) {
        this.qiscusComment = qiscusComment;
        this.hardDelete = hardDelete;
    }

    public QiscusComment getQiscusComment() {
        return qiscusComment;
    }

    /** True when the comment is gone for everyone, false when it is only marked deleted. */
    public boolean isHardDelete() {
        return hardDelete;
    }
}
