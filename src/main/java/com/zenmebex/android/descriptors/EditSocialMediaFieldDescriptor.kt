/*
 * Lets the user edit a list of social media entries that arrive as one JSON string. createView
 * makes an empty container, and bindView decodes the string and adds one labelled text row per
 * entry, keeping each EditText by type. getMergedSocialMedia reads those fields back for both
 * saved state and getFieldValue, so rows must be bound before input is read.
 */
package com.zenmebex.android.descriptors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.zenmebex.android.Activity
import com.zenmebex.android.R
import com.zenmebex.android.data.configuration.ColorMap
import com.zenmebex.android.data.configuration.GatheringDesign
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import kotlinx.serialization.builtins.ListSerializer

class EditSocialMediaFieldDescriptor(
    columnName: String,
    viewGroupId: Int
) : EditFieldDescriptor(columnName, viewGroupId) {
    /**
     * Replaced wholesale by bindView or onRestoreInstanceState; entries are never merged with a
     * previous list.
     */
    private var socialMedia = listOf<SocialMediaDefinitionForm>()
    /**
     * Keyed by definition type; if two definitions share a type, the later row overwrites the
     * earlier here, so both read back the later row's text.
     */
    private val editFields = HashMap<String, EditText>()

    // Copies the text currently entered in each edit field into its definition.
    private fun getMergedSocialMedia(): List<SocialMediaDefinitionForm> = socialMedia.toMutableList().also {
        for (socialMedia in it) {
            // A definition whose type has no edit field gets null, so merging before bindView has
            // built rows clears every value.
            socialMedia.value = editFields[socialMedia.type]?.text?.toString()
        }
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle?) {
        // Column "links" gives key "field_descriptor.links", the same key onRestoreInstanceState
        // reads.
        savedInstanceState?.putString("field_descriptor." + columnName, socialMediaJson.encodeToString(
            ListSerializer(SocialMediaDefinitionForm.serializer()), getMergedSocialMedia()
        ))
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.run{ getString("field_descriptor." + columnName)?.let {
            socialMedia = socialMediaJson.decodeFromString(ListSerializer(SocialMediaDefinitionForm.serializer()), it)
            for (socialMedia in socialMedia) {
                // Only rows already built are refilled; otherwise the restored values live only in
                // the list.
                editFields[socialMedia.type]?.setText(socialMedia.value)
            }
        }}
    }

    override fun getFieldValue(): Any {
        return JsonArray().apply {
            for (socialMedia in getMergedSocialMedia()) {
                this.add(
                    JsonParser.parseString(socialMediaJson.encodeToString(SocialMediaDefinitionForm.serializer(), socialMedia))
                )
            }
        }
    }

    override fun createView(inflater: LayoutInflater, viewGroup: ViewGroup): View {
        // Starts with no children; bindView appends one row per definition.
        return LinearLayout(inflater.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
        }
    }

    private fun buildSocialMediaForm(
        socialMediaDefinition: SocialMediaDefinitionForm,
        activity: Activity?,
        gatheringDesign: GatheringDesign?,
        viewGroup: ViewGroup?
    ): View? {
        // Without both, no row is built and no edit field is registered, so this entry's value
        // later merges as null.
        if (activity == null || gatheringDesign == null) {
            return null
        }

        val inflater = LayoutInflater.from(activity)
        return inflater.inflate(R.layout.edit_text_field_descriptor, viewGroup, false).apply {
            val textView = findViewById<TextView>(R.id.label)
            textView.setTextColor(gatheringDesign.colors.getColor(ColorMap.TextColor.TERTIARY))
            textView.text = socialMediaDefinition.label

            val editText = findViewById<EditText>(R.id.value)
            editText.setText(socialMediaDefinition.value)
            editText.setTextColor(gatheringDesign.colors.getColor(ColorMap.TextColor.BODY))
            editText.setHintTextColor(
                ColorUtils.setAlphaComponent(
                    gatheringDesign.colors.getColor(ColorMap.TextColor.BODY),
                    Math.round(255F / 2)
                )
            )
            editText.hint = socialMediaDefinition.placeholder

            editFields[socialMediaDefinition.type] = editText
        }
    }

    override fun bindView(activity: Activity?, gatheringDesign: GatheringDesign?, view: View?, value: String?) {
        // A null or empty value leaves the current list and rows as they are.
        value?.run{ if (value.isNotEmpty()) {
            socialMedia = socialMediaJson.decodeFromString(ListSerializer(SocialMediaDefinitionForm.serializer()), value)

            for (socialMediaDefinition in socialMedia) {
                val socialMediaForm = buildSocialMediaForm(
                    socialMediaDefinition, activity, gatheringDesign, view as ViewGroup
                )

                if (socialMediaForm != null) view.addView(socialMediaForm)
            }
        }}
    }
}
