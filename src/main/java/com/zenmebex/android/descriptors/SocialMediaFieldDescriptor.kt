/*
 * Shows a field whose stored string is a JSON list of social media entries as one tappable label
 * and value row per entry. createView supplies an empty vertical LinearLayout, and bindView
 * decodes the list and fills that container through buildSocialFieldView. isEmpty decodes the same
 * JSON with socialMediaJson, so malformed text throws from decodeFromString in both paths.
 */
package com.zenmebex.android.descriptors

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.zenmebex.android.Activity
import com.zenmebex.android.R
import com.zenmebex.android.data.configuration.ColorMap
import com.zenmebex.android.data.configuration.GatheringDesign
import com.zenmebex.android.util.UI

import kotlinx.serialization.decodeFromString

class SocialMediaFieldDescriptor(columnName: String, viewGroupId: Int) :
    FieldDescriptor(columnName, viewGroupId) {

    /**
     * A null string or an empty list counts as empty, and so does a list whose entries all have
     * null or "" values.
     */
    override fun isEmpty(value: String?): Boolean =
        value?.let {
            // The comparison with false makes a null value count as empty: null != false is true.
            socialMediaJson
                .decodeFromString<List<SocialMediaDefinition>>(
                    it
                )
        }.orEmpty().all { it.value?.isEmpty() != false }

    override fun createView(inflater: LayoutInflater, viewGroup: ViewGroup): View =
        LinearLayout(inflater.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
        }

    private fun buildSocialFieldView(
        socialMedia: SocialMediaDefinition, activity: Activity?,
        gatheringDesign: GatheringDesign?, viewGroup: ViewGroup?
    ): View? {
        // Entries without a value are skipped, and nothing is built if the activity or design is
        // missing.
        if (socialMedia.value == null || activity == null || gatheringDesign == null) return null
        val socialField: View = LayoutInflater.from(activity)
            .inflate(
                R.layout.text_field_descriptor,
                viewGroup, false
            )
        val label = socialField.findViewById<TextView>(R.id.label)
        label.text = socialMedia.label
        val colors = gatheringDesign.colors
        UI.setTextColor(colors, label, ColorMap.TextColor.TERTIARY)
        val value = socialField.findViewById<TextView>(R.id.value)
        value.text = socialMedia.value
        value.setSingleLine(true)
        value.ellipsize = TextUtils.TruncateAt.END
        UI.setTextColor(colors, value, ColorMap.TextColor.ACTION)
        socialField.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.value))
            // Failures are swallowed, so a value no app can open does nothing on tap.
            runCatching {
                activity.startActivity(browserIntent)
            }
        }
        return socialField
    }

    override fun bindView(activity: Activity?, gatheringDesign: GatheringDesign?, view: View?, value: String?) {
        if (value == null) return
        val socialMedia: ArrayList<SocialMediaDefinition> = socialMediaJson
            .decodeFromString<ArrayList<SocialMediaDefinition>>(
                value
            )
        for (socialMediaDefinition in socialMedia) {
            // The cast runs only when the list has entries, so an empty list never checks the
            // view's type.
            val containerView = view as ViewGroup
            val socialField = buildSocialFieldView(socialMediaDefinition, activity, gatheringDesign, containerView)
            if (socialField != null) {
                // Rows are appended; existing children are not cleared first.
                containerView.addView(socialField)
            }
        }
    }
}
