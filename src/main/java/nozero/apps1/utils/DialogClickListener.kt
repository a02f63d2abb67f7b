package nozero.apps1.utils

/** Buttons of Helper.showDialogPaymentContext. */
interface DialogClickListener {
    fun onClickPositive()
    fun onClickNegative()
}
