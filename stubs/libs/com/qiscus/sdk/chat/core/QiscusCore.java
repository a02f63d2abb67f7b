// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): setup, the signed-in account and the local store.
package com.qiscus.sdk.chat.core;

import android.app.Application;

import com.qiscus.sdk.chat.core.data.local.QiscusDataStore;
import com.qiscus.sdk.chat.core.data.model.QiscusAccount;
import com.qiscus.sdk.chat.core.data.remote.QiscusMemoryServer;
import com.qiscus.sdk.chat.core.event.QiscusMqttStatusEvent;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public final class QiscusCore {
    private static Application application;
    private static String appId;
    private static final QiscusCoreChatConfig chatConfig = new QiscusCoreChatConfig();
    private static final QiscusDataStore dataStore = new QiscusDataStore();
    /**
     * The account lives only in this field, so it is lost when the process ends, unlike the SDK,
     * which keeps it in shared preferences.
     */
    private static volatile QiscusAccount account;

    private QiscusCore() {
    }

    public static void setup(Application app, String qiscusAppId) {
        application = app;
        appId = qiscusAppId;
    }

    public static QiscusCoreChatConfig getChatConfig() {
        return chatConfig;
    }

    public static QiscusDataStore getDataStore() {
        return dataStore;
    }

    public static QiscusAccount getQiscusAccount() {
        return account;
    }

    /** Starts a sign-in: userId is the user's email, userKey its chat password. */
    public static SetUserBuilder setUser(String userId, String userKey) {
        return new SetUserBuilder(userId, userKey);
    }

    /** Signs out: forgets the account and the locally stored rooms and comments. */
    public static void clearUser() {
        account = null;
        dataStore.clear();
        EventBus.getDefault().post(QiscusMqttStatusEvent.DISCONNECTED);
    }

    public static class SetUserBuilder {
        private final String userId;
        private final String userKey;
        private String username;

        private SetUserBuilder(String userId, String userKey) {
            this.userId = userId;
            this.userKey = userKey;
        }

        public SetUserBuilder withUsername(String username) {
            this.username = username;
            return this;
        }

        public Observable<QiscusAccount> save() {
            return Observable.fromCallable(() -> {
                // Signs in against the in-process QiscusMemoryServer, not the Qiscus REST API, so
                // no network call is made.
                QiscusAccount signedIn = QiscusMemoryServer.login(userId, userKey, username, null);
                QiscusAccount previous = account;
                if (previous != null && !previous.getEmail().equalsIgnoreCase(signedIn.getEmail())) {
                    dataStore.clear();
                }
                account = signedIn;
                EventBus.getDefault().post(QiscusMqttStatusEvent.CONNECTED);
                return signedIn;
            });
        }
    }
}
