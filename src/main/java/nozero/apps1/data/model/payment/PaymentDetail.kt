/*
 * Models the payment list reply. Each PaymentData links to the package it buys, the packages of a
 * bundle (each wrapping a PackagePayment) and the method the user paid with, whose chargeData
 * keeps the gateway's reply. Every nested type is Parcelable, so a whole payment can be written to
 * a Parcel in one call. Only ChargeData and VaNumber map snake_case keys with SerializedName; all
 * other fields are read under their Kotlin names.
 */
package nozero.apps1.data.model.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The user's payments (pending ones when asked with status=pending) as the server lists them. */
@Parcelize
data class PaymentDetail(
    val data: List<PaymentData>,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class PaymentData(
        val id: Int,
        val userId: Int?,
        val status: String?,
        val packageId: Int?,
        val purpose: String?,
        val grandTotal: Int,
        val priceTotal: Int?,
        val discountValue: Int?,
        val voucher: String?,
        val createdAt: String?,
        val expiredPayment: String,
        val midtransUrl: String?,
        val midtransOrderId: String?,
        val subscriptionId: String?,
        val subscriptionStatus: String?,
        val packagePayment: PackagePayment,
        val detailPackage: List<PackageList>,
        val userPayMethod: UserPayMethod
    ) : Parcelable

    /** The package a single-package payment buys. */
    @Parcelize
    data class PackagePayment(
        val id: Int?,
        val name: String,
        val description: String,
        val packageType: String,
        val expiredDays: Int,
        val priceTotal: Int?,
        val isInstant: Boolean?
    ) : Parcelable

    /** One package of a bundle payment. */
    @Parcelize
    data class PackageList(
        val id: Int?,
        val packageId: Int?,
        val packageDetail: PackagePayment
    ) : Parcelable

    /**
     * payMethod is non-nullable while chargeData may be null, so code that reads the charge must
     * check it first.
     */
    @Parcelize
    data class UserPayMethod(
        val id: Int?,
        val payMethod: PayMethod,
        val chargeData: ChargeData?
    ) : Parcelable

    /**
     * identifier is the only non-nullable text here; name and logoLink may be absent.
     */
    @Parcelize
    data class PayMethod(
        val id: Int?,
        val identifier: String,
        val name: String?,
        val logoLink: String?
    ) : Parcelable

    /**
     * What the payment gateway answered when the charge was made, stored as the gateway sent it
     * (the same snake_case keys the charge reply carries, see CheckoutActivity.setupCheckout).
     */
    @Parcelize
    data class ChargeData(
        @SerializedName("actions") val actionsList: List<Action>?,
        @SerializedName("redirect_url") val redirectUrl: String,
        @SerializedName("va_numbers") val vaNumbers: List<VaNumber>,
        @SerializedName("payment_code") val paymentCode: String?,
        @SerializedName("permata_va_number") val permataVaNumber: String?,
        @SerializedName("masked_card") val maskedCard: String,
        @SerializedName("biller_code") val billerCode: String?,
        @SerializedName("bill_key") val billKey: String?
    ) : Parcelable

    /**
     * One step attached to the charge. url is non-nullable, while name and method may be null.
     */
    @Parcelize
    data class Action(
        val name: String?,
        val method: String?,
        val url: String
    ) : Parcelable

    /**
     * Pairs a bank with the number read from the "va_number" key, which is mapped through
     * SerializedName because it is snake_case.
     */
    @Parcelize
    data class VaNumber(
        val bank: String?,
        @SerializedName("va_number") val vaNumber: String?
    ) : Parcelable
}
