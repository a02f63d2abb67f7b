package nozero.apps1.ui.counseling

import rx.Observable
import rx.subjects.PublishSubject

/**
 * Base of the chat presenters: holds the view and lets Rx chains stop once the presenter is
 * detached (bindToLifecycle).
 */
abstract class QiscusPresenter<V : QiscusPresenter.View?>(view: V) {
    protected var view: V & Any = view!!

    private val detached = PublishSubject.create<Boolean>()

    /** Ends every chain composed with bindToLifecycle. */
    open fun detachView() {
        detached.onNext(true)
    }

    /** Completes the stream when the presenter is detached, so no callback reaches a closed screen. */
    protected fun <T> bindToLifecycle(): Observable.Transformer<T, T> =
        Observable.Transformer { source -> source.takeUntil(detached) }

    /** What every chat screen can show for its presenter. */
    interface View {
        fun showError(errorMessage: String)
        fun showLoading()
        fun dismissLoading()
    }
}
