/*
 * Renders one editable row per journal detail in a RecyclerView and writes each answer straight
 * back into that detail's mutable reactions list. onBindViewHolder passes the detail and the user
 * id to ModelHolder.bind. bind shows the description and then, by reactionType, builds a text
 * field ("t"), a radio group ("r") or a column of checkboxes ("c"). Each of these gets listeners
 * that add, update or remove Reaction objects. The radio and checkbox layouts also get an extra
 * "more" entry with its own free-text field, told apart from option answers by an empty or null
 * journalOptionId. For those two layouts, listeners are attached before the saved answers are
 * restored, so restoring replays through the same write paths.
 */
package nozero.apps1.ui.journal.adapter

import android.content.res.ColorStateList
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_edit_reaction.view.*

import nozero.apps1.R
import nozero.apps1.data.model.journal.JournalFinishReaction

/**
 * The adapter keeps the list reference it is given and edits the Detail objects inside it in
 * place, so the answers live on the models rather than in the adapter. userId is stamped into
 * every Reaction this adapter creates.
 */
class EditReactionAdapter(
    private val mModelList: List<JournalFinishReaction.Data.Detail>,
    private val userId: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * There is a single view type, so every row inflates item_edit_reaction and every holder is a
     * ModelHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.item_edit_reaction, parent, false)
        return ModelHolder(view)
    }

    /**
     * The cast always succeeds because onCreateViewHolder only ever returns ModelHolder. The
     * adapter's userId is passed to bind explicitly.
     */
    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        val holder = h as ModelHolder
        val model = mModelList[position]
        holder.bind(model, userId)
    }

    /**
     * One row per detail; an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return mModelList.size
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holds the watcher added by the latest "t" bind so that a later bind of this recycled
         * holder can detach it first. Without that, old watchers would keep writing this field's
         * text into earlier items.
         */
        private var textWatcher: TextWatcher? = null


        fun bind(item: JournalFinishReaction.Data.Detail, userId: Int) {
            with(itemView) {
                tv_desc.text = item.journalDetail?.description

                // For any other value, including null, only tv_desc is updated, and the three
                // inputs keep whatever visibility the previous bind left.
                when (item.journalDetail?.reactionType) {
                    "t" -> {
                        // The old watcher is removed before setText, and the new one is only added
                        // after it. Restoring the saved text therefore writes into no item's
                        // reactions.
                        textWatcher?.let { et_reaction.removeTextChangedListener(it) }
                        et_reaction.setText(item.reactions?.firstOrNull()?.reaction ?: "")
                        et_reaction.visibility = View.VISIBLE
                        ll_input.visibility = View.GONE
                        rg_input.visibility = View.GONE

                        // Each edit updates the first reaction if one exists. Otherwise it creates
                        // the first one, built with item.id and a null fourth argument. If
                        // reactions is null, nothing is written.
                        textWatcher = object : TextWatcher {
                            override fun afterTextChanged(s: Editable?) {
                                if (item.reactions?.isEmpty() == true) {
                                    val param = JournalFinishReaction.Data.Detail.Reaction(
                                        "",
                                        item.id,
                                        item.journalHistoryId,
                                        null,
                                        s.toString(),
                                        userId
                                    )
                                    item.reactions!!.add(param)
                                } else {
                                    item.reactions?.first()?.reaction = s.toString()
                                }
                            }

                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {

                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {

                            }

                        }.also { et_reaction.addTextChangedListener(it) }
                    }
                    "r" -> {
                        // Radio mode. The "more" row sits inside a RelativeLayout rather than
                        // directly in the RadioGroup, so exclusivity between it and the options is
                        // kept by hand in the listeners below.
                        et_reaction.visibility = View.GONE
                        ll_input.visibility = View.GONE
                        rg_input.visibility = View.VISIBLE
                        // True when the list is empty, meaning the next selection must create the
                        // first reaction. False when an answer exists and should be overwritten.
                        // Null when reactions is null, in which case neither path writes.
                        var isOptionChange = item.reactions?.isEmpty()

                        // One LayoutParams instance is shared by every option button in this row.
                        val params = RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.MATCH_PARENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT
                        )

                        params.setMargins(
                            0,
                            resources.getDimension(R.dimen.margin_very_small).toInt(),
                            0,
                            0
                        )

                        // Drops the buttons and the "more" row built by the previous bind of this
                        // recycled holder before rebuilding.
                        rg_input.removeAllViews()
                        // Throws if journalDetail or its options list is null; options are turned
                        // into buttons in list order.
                        for (i in 0 until item.journalDetail!!.options?.size!!) {
                            val rb =
                                RadioButton(context)

                            rb.layoutParams = params
                            // RadioGroup tracks and reports the checked child by id, so each
                            // generated button needs a unique one.
                            rb.id = View.generateViewId()
                            rb.text = item.journalDetail!!.options!![i].option
                            rb.gravity = Gravity.TOP
                            rb.setTextAppearance(context, R.style.TextViewSmallOpenRegular)
                            rb.setTextColor(
                                ContextCompat.getColorStateList(context, R.color.radio_text_selected)
                            )
                            rb.buttonDrawable =
                                resources.getDrawable(R.drawable.custom_radio_button_journal)
                            // A raw pixel value, not a dimension resource.
                            rb.compoundDrawablePadding = 10
                            rb.setPadding(
                                (resources.getDimension(R.dimen.margin_very_small)).toInt(),
                                (resources.getDimension(R.dimen.margin_tiny)).toInt(),
                                0,
                                0
                            )
                            rg_input.addView(rb)
                        }

                        // Extra "more" option with a free-text field
                        val inflater = LayoutInflater.from(context)
                        val rbMoreView = inflater.inflate(R.layout.custom_more_radio_button_small, null)

                        val rbBtnMore = rbMoreView.findViewById<RadioButton>(R.id.rb_more_rb)
                        val etBtnMore = rbMoreView.findViewById<EditText>(R.id.et_more_rb)

                        // The more button draws its indicator as a left compound drawable instead
                        // of a button drawable.
                        rbBtnMore.setPadding(0, 0, 0, 0)
                        rbBtnMore.buttonDrawable = null
                        rbBtnMore.setCompoundDrawablesWithIntrinsicBounds(
                            resources.getDrawable(R.drawable.custom_radio_button_journal),
                            null,
                            null,
                            null
                        )
                        rg_input.addView(rbMoreView)

                        // The row, the button and the field all route to the same selection.
                        // clearCheck unchecks any option and reports -1 to the group listener,
                        // which records the free-text answer.
                        rbMoreView.setOnClickListener {
                            rg_input.clearCheck()
                            rbBtnMore.isChecked = true
                        }

                        rbBtnMore.setOnClickListener {
                            rg_input.clearCheck()
                            rbBtnMore.isChecked = true
                        }

                        etBtnMore.setOnClickListener {
                            rg_input.clearCheck()
                            rbBtnMore.isChecked = true
                        }

                        // Focusing the text field selects "more", so that typing goes into the
                        // free-text answer.
                        etBtnMore.setOnFocusChangeListener { v, _ ->
                            if (v.isFocused) {
                                rg_input.clearCheck()
                                rbBtnMore.isChecked = true
                            }
                        }

                        // Text is stored only while "more" is selected. The empty journalOptionId
                        // written here marks the entry as free text, which the restore step below
                        // relies on.
                        etBtnMore.addTextChangedListener(object : TextWatcher {
                            override fun afterTextChanged(s: Editable?) {
                                if (rbBtnMore.isChecked) {
                                    item.reactions?.first()?.reaction = s.toString()
                                    item.reactions?.first()?.journalOptionId = ""
                                }
                            }

                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {

                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {

                            }

                        })

                        // checkedId is -1 when clearCheck was called, meaning "more" was chosen.
                        // Otherwise it is the id of the tapped option button.
                        rg_input.setOnCheckedChangeListener { _, checkedId ->
                            val rb = findViewById<RadioButton>(rg_input.checkedRadioButtonId)

                            // An option was picked, so "more" is unchecked and its field loses
                            // focus, keeping only one choice visible.
                            if (checkedId != -1) {
                                rbBtnMore.isChecked = false
                                etBtnMore.clearFocus()
                                // Matches the tapped button by label. Example with options A, B,
                                // C, no saved answer, and C tapped: at A the flag is true, so a
                                // reaction for A is added and the flag turns false. B does not
                                // match and does nothing. C matches with the flag false and
                                // overwrites the first reaction with C's id and text.
                                item.journalDetail!!.options?.forEach { option ->
                                    if (option.option == rb.text.toString() && isOptionChange == false) {
                                        option.id.let { id ->
                                            option.option.let { optionText ->
                                                item.reactions?.first()?.journalOptionId = id
                                                item.reactions?.first()?.reaction = optionText
                                            }
                                        }
                                    } else {
                                        // Only the first iteration can reach this while the flag
                                        // is true, so at most one reaction is ever added per
                                        // selection.
                                        if (isOptionChange == true) {
                                            option.id.let { id ->
                                                option.option.let { optionText ->
                                                    val obj =
                                                        JournalFinishReaction.Data.Detail.Reaction(
                                                            "",
                                                            "",
                                                            item.journalHistoryId,
                                                            id,
                                                            optionText,
                                                            userId
                                                        )
                                                    item.reactions?.add(obj)
                                                    isOptionChange = false
                                                }
                                            }
                                        }
                                    }

                                }
                            } else {
                                // Free text chosen with no saved answer yet: the first reaction is
                                // created with an empty option id and the field's current text.
                                if (isOptionChange == true) {
                                    item.reactions?.add(
                                        JournalFinishReaction.Data.Detail.Reaction(
                                            "",
                                            "",
                                            item.journalHistoryId,
                                            "",
                                            etBtnMore.text.toString(),
                                            userId
                                        )
                                    )
                                    isOptionChange = false
                                }
                                // Whether newly added or pre-existing, the first reaction is
                                // turned into a free-text answer with the field's current text.
                                item.reactions?.first()?.journalOptionId = ""
                                item.reactions?.first()?.reaction =
                                    etBtnMore.text.toString()
                            }

                        }

                        // Restores a saved state after all listeners are attached, so each
                        // isChecked and setText here also runs those listeners and writes back
                        // into item.reactions. A saved option is matched by its label and needs a
                        // non-null journalOptionId. A free-text entry is recognised only by a null
                        // or empty journalOptionId.
                        for (i in 0 until rg_input.childCount) {
                            // Children are the option RadioButtons followed by the RelativeLayout
                            // "more" row. Throws below if reactions is null.
                            val getView = rg_input.getChildAt(i)

                            when (getView) {
                                is RadioButton -> {
                                    for (reaction in item.reactions!!) {
                                        // Labels are compared with the saved reaction text.
                                        // Checking a direct child fires the group listener, which
                                        // rewrites the first reaction with the same option.
                                        if (getView.text.toString() == reaction.reaction) {
                                            if (reaction.journalOptionId != null) {
                                                getView.isChecked = true
                                            }
                                        }
                                    }
                                }
                                is RelativeLayout -> {
                                    for (reaction in item.reactions!!) {
                                        // Checking rbBtnMore does not go through the group
                                        // listener. The setText that follows fires the field
                                        // watcher, which writes the text back because "more" is
                                        // now checked.
                                        if (reaction.reaction != null && reaction.journalOptionId.isNullOrEmpty()) {
                                            rbBtnMore.isChecked = true
                                            etBtnMore.setText(reaction.reaction)
                                        }
                                    }
                                }
                            }

                        }


                    }
                    "c" -> {
                        // Checkbox mode: any number of options may be chosen, each kept as its own
                        // reaction keyed by journalOptionId.
                        et_reaction.visibility = View.GONE
                        ll_input.visibility = View.VISIBLE
                        rg_input.visibility = View.GONE

                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )

                        params.setMargins(
                            0,
                            resources.getDimension(R.dimen.margin_very_small).toInt(),
                            0,
                            0
                        )

                        // Clears the checkboxes and the "more" row from the previous bind of this
                        // holder.
                        ll_input.removeAllViews()
                        // Throws if journalDetail or its options list is null.
                        for (i in 0 until item.journalDetail!!.options?.size!!) {
                            val cb =
                                CheckBox(context)
                            cb.text = item.journalDetail!!.options!![i].option
                            cb.layoutParams = params
                            cb.buttonTintList = ColorStateList.valueOf(
                                resources.getColor(R.color.neutral_level4)
                            )
                            cb.background = null
                            cb.gravity = Gravity.TOP
                            cb.setPadding(
                                0,
                                (resources.getDimension(R.dimen.margin_very_small).toInt()),
                                0,
                                0
                            )
                            cb.setTextColor(resources.getColor(R.color.neutral_level2))
                            cb.setTextAppearance(context, R.style.TextViewSmallOpenRegular)
                            // The listener captures i, so each checkbox always builds a reaction
                            // for its own option, whatever its current label.
                            cb.setOnCheckedChangeListener { compoundButton, b ->
                                val reaction = JournalFinishReaction.Data.Detail.Reaction(
                                    "",
                                    "",
                                    item.journalHistoryId,
                                    item.journalDetail!!.options?.get(i)?.id,
                                    item.journalDetail!!.options?.get(i)?.option,
                                    userId
                                )
                                // An existing answer is detected by option id alone, not by text.
                                var isContain = false

                                for (r in item.reactions!!) {
                                    if (r.journalOptionId == reaction.journalOptionId) isContain = true
                                }

                                // Checked adds the option only once. For example, re-checking an
                                // option that is already saved adds nothing and only recolors the
                                // box.
                                if (b) {
                                    if (!isContain) {
                                        item.reactions!!.add(reaction)
                                    }

                                    cb.buttonTintList = ColorStateList.valueOf(
                                        resources.getColor(R.color.primary_main)
                                    )
                                    compoundButton.setTextColor(
                                        resources.getColor(R.color.neutral_level2)
                                    )
                                }

                                // Unchecked removes every reaction carrying this option's id,
                                // using removeIf on API 24 and up and the Kotlin collection
                                // extension otherwise.
                                if (!b) {
                                    if (isContain) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            item.reactions!!.removeIf { it.journalOptionId == reaction.journalOptionId }
                                        } else {
                                            item.reactions!!.removeAll { it.journalOptionId == reaction.journalOptionId }
                                        }
                                    }

                                    cb.buttonTintList = ColorStateList.valueOf(
                                        resources.getColor(R.color.neutral_level4)
                                    )
                                    compoundButton.setTextColor(
                                        resources.getColor(R.color.neutral_level2)
                                    )
                                }
                            }

                            ll_input.addView(cb)
                        }

                        // Extra "more" option with a free-text field
                        val inflater = LayoutInflater.from(context)
                        // The "more" row for checkboxes is a RelativeLayout holding cb_more_cb and
                        // et_more_cb.
                        val cbMoreView =
                            inflater.inflate(R.layout.custom_more_check_box_small, null)

                        val cbBtnMore = cbMoreView.findViewById<CheckBox>(R.id.cb_more_cb)
                        val etBtnMore = cbMoreView.findViewById<EditText>(R.id.et_more_cb)

                        cbBtnMore.buttonTintList = ColorStateList.valueOf(
                            resources.getColor(R.color.neutral_level4)
                        )
                        cbBtnMore.background = null
                        cbBtnMore.setTextColor(resources.getColor(R.color.neutral_level2))
                        cbBtnMore.setTextAppearance(context, R.style.TextViewSmallOpenRegular)
                        ll_input.addView(cbMoreView)

                        // Tapping the row or the field, or focusing the field, only ever checks
                        // the box and never unchecks it.
                        cbMoreView.setOnClickListener {
                            cbBtnMore.isChecked = true
                        }

                        etBtnMore.setOnClickListener {
                            cbBtnMore.isChecked = true
                        }

                        etBtnMore.setOnFocusChangeListener { v, _ ->
                            if (v.isFocused) {
                                cbBtnMore.isChecked = true
                            }
                        }

                        // Only updates an existing free-text entry and never creates one. That
                        // entry is added by the cbBtnMore checked listener.
                        etBtnMore.addTextChangedListener(object : TextWatcher {
                            override fun afterTextChanged(s: Editable?) {
                                if (cbBtnMore.isChecked) {
                                    // filter returns a new list of the same Reaction objects, so
                                    // setting reaction on its first element changes the entry
                                    // stored in item.reactions.
                                    item.reactions?.filter {
                                        it.journalOptionId == "" || it.journalOptionId == null
                                    }?.apply {
                                        if (this.isNotEmpty()) {
                                            this.first().reaction = s.toString()
                                        }
                                    }
                                }
                            }

                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {

                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {

                            }

                        })

                        // Builds a free-text reaction from the field's text at the moment of
                        // checking. Any entry with a null or empty journalOptionId counts as the
                        // existing free-text answer.
                        cbBtnMore.setOnCheckedChangeListener { compoundButton, b ->
                            val reaction = JournalFinishReaction.Data.Detail.Reaction(
                                "",
                                "",
                                item.journalHistoryId,
                                "",
                                etBtnMore.text.toString(),
                                userId
                            )
                            var isContain = false

                            for (r in item.reactions!!) {
                                if (r.journalOptionId == "" || r.journalOptionId == null) isContain =
                                    true
                            }

                            // Checking adds the free-text entry only when none exists; a later
                            // edit of the field then updates that same entry through the watcher.
                            if (b) {
                                if (!isContain) {
                                    item.reactions!!.add(reaction)
                                }

                                cbBtnMore.buttonTintList = ColorStateList.valueOf(
                                    resources.getColor(R.color.colorPrimary)
                                )
                                compoundButton.setTextColor(resources.getColor(R.color.neutral_level2))
                            }

                            // Unchecking removes every free-text entry, but only when running on
                            // API 24 or above.
                            if (!b) {
                                if (isContain) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        item.reactions?.removeIf { it.journalOptionId == "" || it.journalOptionId == null }
                                    }
                                }

                                cbBtnMore.buttonTintList = ColorStateList.valueOf(
                                    resources.getColor(R.color.neutral_level4)
                                )
                                compoundButton.setTextColor(resources.getColor(R.color.neutral_level2))
                            }
                        }

                        // Restores saved answers after all listeners are attached. Checking a
                        // saved option runs its listener, which finds the option already present
                        // and only recolors the box.
                        for (i in 0 until ll_input.childCount) {
                            val getView = ll_input.getChildAt(i)

                            when (getView) {
                                is CheckBox -> {
                                    for (reaction in item.reactions!!) {
                                        // A checkbox is restored when its label equals a saved
                                        // reaction's text and that reaction has a non-null option
                                        // id.
                                        if (getView.text.toString() == reaction.reaction) {
                                            if (reaction.journalOptionId != null) {
                                                getView.isChecked = true
                                            }
                                        }
                                    }
                                }
                                is RelativeLayout -> {
                                    for (reaction in item.reactions!!) {
                                        // For a saved free-text entry, checking the box finds the
                                        // entry already present. The setText then runs the
                                        // watcher, which writes the same text back into it.
                                        if (reaction.reaction != null && reaction.journalOptionId.isNullOrEmpty()) {
                                            cbBtnMore.isChecked = true
                                            etBtnMore.setText(reaction.reaction)
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }
}
