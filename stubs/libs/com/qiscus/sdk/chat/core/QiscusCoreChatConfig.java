// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): chat settings.
package com.qiscus.sdk.chat.core;

public class QiscusCoreChatConfig {
    private boolean debugMode;

    public QiscusCoreChatConfig enableDebugMode(boolean enable) {
        this.debugMode = enable;
        return this;
    }
}
