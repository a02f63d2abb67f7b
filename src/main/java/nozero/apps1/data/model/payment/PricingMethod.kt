package nozero.apps1.data.model.payment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Payment methods, grouped by kind (card, e-wallet, bank transfer...). */
@Parcelize
data class PricingMethod(
    val data: List<DataResult>,
    val message: String?,
    val status: Boolean?
) : Parcelable {
    @Parcelize
    data class DataResult(
        val id: Int?,
        val name: String?,
        val identifier: String?,
        val type: String?,
        val top: Int?,
        val methods: List<DataMethod>
    ) : Parcelable

    @Parcelize
    data class DataMethod(
        val id: Int,
        val name: String?,
        val identifier: String?,
        val logoLink: String?,
        var selected: Boolean? = false,
        /** The identifier of the method's group (DataResult), set when the method is picked. */
        var identifier2: String? = null
    ) : Parcelable
}
