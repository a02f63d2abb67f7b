// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): keeps track of pending comments whose sending was cancelled.
package com.qiscus.sdk.chat.core.data.remote;

import com.qiscus.sdk.chat.core.data.model.QiscusComment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class QiscusResendCommentHelper {
    private static final Set<String> cancelled = Collections.synchronizedSet(new HashSet<>());

    private QiscusResendCommentHelper() {
    }

    /** A cancelled comment is not sent again (QiscusApi.sendMessage refuses it). */
    public static void cancelPendingComment(QiscusComment comment) {
        if (comment != null && comment.getUniqueId() != null) cancelled.add(comment.getUniqueId());
    }

    static boolean isCancelled(QiscusComment comment) {
        return comment.getUniqueId() != null && cancelled.contains(comment.getUniqueId());
    }
}
