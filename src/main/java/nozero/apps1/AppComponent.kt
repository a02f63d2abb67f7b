package nozero.apps1

import android.app.Application
import com.qiscus.sdk.chat.core.QiscusCore
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom
import com.qiscus.sdk.chat.core.data.remote.QiscusApi
import nozero.apps1.data.model.auth.User
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/** Chat repositories over the Qiscus chat SDK. */
class AppComponent(application: Application) {
    val chatRoomRepository: ChatRoomRepository = ChatRoomRepository()
    val userRepository: UserRepository = UserRepository()

    /** The signed-in user's chat rooms. */
    class ChatRoomRepository {
        fun getChatRooms(onSuccess: (List<QiscusChatRoom>) -> Unit, onError: (Throwable) -> Unit) {
            QiscusApi.getInstance().getAllChatRooms(true, false, true, 1, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ rooms -> onSuccess(rooms) }, { error -> onError(error) })
        }
    }

    /**
     * Signs the app user in to the chat service (email as user id, the chat password as key) and
     * hands back the chat account as a User (name, email, avatar).
     */
    class UserRepository {
        fun login(
            email: String?, password: String?, name: String?,
            onSuccess: (User) -> Unit, onError: (Throwable) -> Unit
        ) {
            QiscusCore.setUser(email, password)
                .withUsername(name)
                .save()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ account ->
                    onSuccess(User(name = account.username, email = account.email, image = account.avatar, qiscusId = account.email))
                }, { error -> onError(error) })
        }
    }
}
