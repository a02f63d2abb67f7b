/*
 * Models the journal list with @Parcelize: data is a MutableList so entries can be changed in
 * place, each DataResult holds its pages as Detail, and each page its Options.
 */
package nozero.apps1.data.model.journal

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Journal list (journal/index, journal/recommendation). DataResult's properties stay in
 * alphabetical order: JourneyFragment builds one positionally.
 */
@Parcelize
data class JournalIndex(
    val data: MutableList<DataResult>?,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    /**
     * All 20 properties are nullable and have no defaults, so a positional call must pass every
     * one; since most are Strings, a misplaced argument compiles and lands in the wrong field.
     */
    @Parcelize
    data class DataResult(
        val background: String?,
        val backgroundLink: String?,
        val banner: String?,
        val bannerLink: String?,
        val categoryId: String?,
        val color: String?,
        val createdAt: String?,
        val details: List<Detail>?,
        val goal: String?,
        val id: String?,
        val image: String?,
        val imageLink: String?,
        val isRecommended: Boolean?,
        val latestHistory: String?,
        val motivation: String?,
        val position: Int?,
        val status: String?,
        val title: String?,
        val totalHistory: Int?,
        val totalPages: Int?
    ) : Parcelable {

        /** One page of a journal; reactionType is "t" (text), "r" (radio), "c" (checkboxes) or null. */
        @Parcelize
        data class Detail(
            val description: String?,
            val descriptionType: String?,
            val id: String?,
            val journalId: String?,
            val linkImage: String?,
            val notes: String?,
            val options: List<Option>?,
            val position: Int?,
            val reactionType: String?,
            val title: String?
        ) : Parcelable

        /**
         * journalDetailId links the option back to its page.
         */
        @Parcelize
        data class Option(
            val id: String?,
            val journalDetailId: String?,
            val option: String?
        ) : Parcelable
    }
}
