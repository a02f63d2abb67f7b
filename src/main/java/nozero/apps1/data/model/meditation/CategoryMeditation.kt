package nozero.apps1.data.model.meditation

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import nozero.apps1.data.model.view.DetailMeditation

/** A meditation topic (category) with its classes; type is set on the client ("meditasi"/"lelap"). */
@Parcelize
class CategoryMeditation(
    @SerializedName("id") @Expose var id: Int = 0,
    @SerializedName("name") @Expose var name: String = "",
    @SerializedName("description") @Expose var description: String? = null,
    @SerializedName("statusActive") @Expose var statusActive: Boolean = false,
    @SerializedName("color") @Expose var color: String? = null,
    @SerializedName("link") @Expose var link: String? = null,
    @SerializedName("image2Link") @Expose var image2Link: String? = null,
    @SerializedName("playImage") @Expose var playImage: String? = null,
    @SerializedName("typeId") @Expose var typeId: Int? = null,
    @SerializedName("type") @Expose var type: String? = null,
    @SerializedName("classes") @Expose var classesMeditasi: List<DetailMeditation> = ArrayList()
) : Parcelable
