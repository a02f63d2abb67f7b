package nozero.apps1.data.model.packages

/** One package of the newer packages listing (NewPackageResponse.newData). */
data class NewDataPackage(
    val id: Int?,
    val name: String?,
    val packageType: String?,
    val priceTotal: Int?
)
