/*
 * Maps rewards with Gson as nested mutable classes: each Data is one voucher holding a list of
 * VoucherContent, and each content pairs a value with a Package. Every property is nullable and
 * starts null.
 */
package nozero.apps1.data.model.finishmeditation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** Voucher rewards won by the user (lucky spin), shown on the voucher screen. */
class Reward {
    @SerializedName("data")
    @Expose
    var data: List<Data>? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    class Data {
        @SerializedName("id") @Expose var id: Int? = null
        @SerializedName("code") @Expose var code: String? = null
        /**
         * Kept as a raw String; nothing here parses it as a date.
         */
        @SerializedName("expired") @Expose var expired: String? = null
        @SerializedName("isRedeemed") @Expose var isRedeemed: Boolean? = null
        /**
         * A voucher may hold several contents, one per package.
         */
        @SerializedName("voucherContent") @Expose var voucherContent: List<VoucherContent>? = null
    }

    class VoucherContent {
        @SerializedName("value") @Expose var value: Int? = null
        /**
         * Backticks are needed because package is a keyword; the JSON key is still "package".
         */
        @SerializedName("package") @Expose var `package`: Package? = null
    }

    class Package {
        @SerializedName("id") @Expose var id: Int? = null
        @SerializedName("name") @Expose var name: String? = null
    }
}
