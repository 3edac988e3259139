/*
 * Checks that GatheringTheme picks Material's dark or light colour scheme from the design's
 * background colour, and that Avatar shows either an image or initials.
 */
package com.zenmebex.android.features.core.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import com.zenmebex.android.data.configuration.AppDesign
import com.zenmebex.android.data.configuration.ColorMap
import com.zenmebex.android.features.core.ui.components.Avatar
import com.zenmebex.android.features.core.ui.themes.GatheringTheme
import com.zenmebex.android.features.core.ui.themes.PreviewTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GatheringThemeTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Builds a design whose colour map answers "bg" with the given value and every other name from
     * the base ColorMap.
     */
    private fun design(background: Int) = object : AppDesign() {
        override val colors = object : ColorMap() {
            override fun getColor(name: String) = if (name == "bg") background else super.getColor(name)
        }
    }

    @Test
    fun darkBackgroundGivesTheDarkScheme() {
        var dark: Color? = null
        var light: Color? = null
        // Both themes are composed in one content block. Each captures the error colour of the
        // scheme it provides, and the assertions compare these with the library's default dark and
        // light schemes.
        compose.setContent {
            GatheringTheme(design(0xFF101010.toInt())) { dark = MaterialTheme.colorScheme.error }
            GatheringTheme(design(0xFFF0F0F0.toInt())) { light = MaterialTheme.colorScheme.error }
        }
        compose.waitForIdle()
        assertEquals(darkColorScheme().error, dark)
        assertEquals(lightColorScheme().error, light)
    }

    @Test
    fun avatarShowsTheImageOrTheInitials() {
        compose.setContent {
            PreviewTheme {
                // An avatar with an image URL is found by the full name as its content
                // description. One without an image URL falls back to initials, described as
                // "Initials".
                Avatar(fullName = "Ann Lee", imageUrl = "http://localhost/ann.png")
                Avatar(fullName = "Ben Ortiz", imageUrl = null)
            }
        }
        compose.onNodeWithContentDescription("Ann Lee").assertExists()
        compose.onNodeWithContentDescription("Initials").assertExists()
    }
}
