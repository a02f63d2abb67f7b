// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): EventBus event for the realtime connection state.
package com.qiscus.sdk.chat.core.event;

public enum QiscusMqttStatusEvent {
    CONNECTED, DISCONNECTED
}
