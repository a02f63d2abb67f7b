package nozero.apps1.data.model.finishmeditation

/** One page of the finish-meditation share slider: a badge, or (last page) a quote. */
class ImageSlider(
    var imageString: String? = null,
    var badgeName: String? = null,
    var badgeDescription: String? = null,
    var title: String? = null,
    var description: String? = null,
    var link: String? = null,
    var minutes: String? = null
)
