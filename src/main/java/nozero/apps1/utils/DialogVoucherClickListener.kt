package nozero.apps1.utils

/** Buttons of Helper.showDialogVoucher. */
interface DialogVoucherClickListener {
    fun onClickPositiveVoucher()
    fun onClickNegativeVoucher()
}
