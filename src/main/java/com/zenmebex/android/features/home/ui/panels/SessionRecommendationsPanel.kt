/*
 * Renders a home-screen panel that lists recommended sessions as tappable rows. The stateful
 * SessionRecommendationsPanel gets a SessionRecommendationsViewModel under a fixed key and
 * collects its events flow. It hands the list to the stateless overload inside GatheringTheme and
 * turns each tap into an EventActivity launch. The stateless overload derives its colours from the
 * panel's hex strings and draws one Event row plus a hairline divider per item. Each Event row
 * combines an optional date/time column, the name, and optional capacity, location, category and
 * speaker lines built from the small label composables.
 */
package com.zenmebex.android.features.home.ui.panels

import android.content.Intent
import android.graphics.Color.parseColor
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.zenmebex.android.R
import com.zenmebex.android.activities.EventActivity
import com.zenmebex.android.features.core.ui.application
import com.zenmebex.android.features.core.ui.components.Avatar
import com.zenmebex.android.features.core.ui.themes.GatheringTheme
import com.zenmebex.android.features.core.ui.themes.brightnessAdjustedContrast
import com.zenmebex.android.features.home.ui.components.FixedSizeBox
import com.zenmebex.android.features.home.ui.components.ListItem
import com.zenmebex.android.features.home.ui.components.PanelContainer
import com.zenmebex.android.features.home.viewmodel.panels.SessionRecommendationsViewModel
import com.zenmebex.android.widget.PhonePanel
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Bold bodySmall text in the caller's colour; Event only calls it for a non-blank capacity status.
 */
@Composable
fun CapacityStatusLabel(capacityStatus: String, color: Color) {
    Text(
        text = capacityStatus,
        color = color,
        style = MaterialTheme.typography.bodySmall,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Pairs a 12dp pin icon with the name, both tinted with the same colour so they read as one label.
 */
@Composable
fun LocationLabel(locationName: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Icons.Filled.LocationOn,
            contentDescription = "Location",
            tint = color,
            modifier = Modifier.size(12.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = locationName, color = color, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Same layout as LocationLabel, but the icon comes from the session_cell_tag drawable instead of a
 * material icon.
 */
@Composable
fun CategoryTermsLabel(categoryTerms: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            painterResource(R.drawable.session_cell_tag),
            contentDescription = "Category Terms",
            tint = color,
            modifier = Modifier.size(12.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = categoryTerms, color = color, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * One colour is used for every text, icon and tint in the row, and the date line comes from
 * formatting startsAt with the caller's formatter.
 */
@Composable
fun Event(
    event: SessionRecommendationsViewModel.Event,
    color: Color,
    formatter: DateTimeFormatter,
    onClick: () -> Unit
) {
    // The sizeContent lambda receives a sample "00:00am" label in labelSmall, the same style as
    // the real time lines drawn in the trailing lambda.
    ListItem(
        leadingContent = {
            FixedSizeBox(
                sizeContent = {
                    Text(text = "00:00am", style = MaterialTheme.typography.labelSmall)
                }
            ) {
                // With hideTimes true the box's content lambda renders nothing, so neither the
                // date nor the start and end times appear, although leadingContent is still
                // supplied.
                if(!event.hideTimes) {
                    Column(horizontalAlignment = Alignment.End) {
                        // Only the date is formatted here; startTime and endTime are already
                        // strings and are shown exactly as the model holds them.
                        Text(
                            text = event.startsAt.format(formatter),
                            color = color,
                            style = MaterialTheme.typography.labelSmall
                        )
                        Text(
                            text = event.startTime,
                            color = color,
                            style = MaterialTheme.typography.labelSmall
                        )
                        // endTime may be null or blank, in which case the column holds just two
                        // lines: the date and the start time.
                        if (!event.endTime.isNullOrBlank()) {
                            Text(
                                text = event.endTime,
                                color = color,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
            }
        },
        modifier = Modifier.clickable(onClick = onClick),
        headlineContent = {
            Text(
                text = event.name,
                color = color,
                style = MaterialTheme.typography.bodyMedium
            )
        },
        supportingContent = {
            Column(horizontalAlignment = Alignment.Start) {
                // Each optional line appears only when its value is non-null and non-blank, and
                // each brings its own 4dp spacer. For example, an event with only locationName set
                // shows one location line followed by one spacer.
                if (!event.capacityStatus.isNullOrBlank()) {
                    CapacityStatusLabel(event.capacityStatus, color)
                    Spacer(Modifier.height(4.dp))
                }
                if (!event.locationName.isNullOrBlank()) {
                    LocationLabel(event.locationName, color)
                    Spacer(Modifier.height(4.dp))
                }
                if (!event.categoryTerms.isNullOrBlank()) {
                    CategoryTermsLabel(event.categoryTerms, color)
                    Spacer(Modifier.height(4.dp))
                }
                // Speakers appear left to right in list order as 26dp avatars, each followed by a
                // 4dp gap, and the row adds 4dp of bottom padding.
                if (event.speakers.isNotEmpty()) {
                    Row(verticalAlignment = Alignment.Top, modifier = Modifier.padding(bottom = 4.dp)) {
                        event.speakers.forEach { speaker ->
                            Avatar(
                                fullName = speaker.fullName,
                                imageUrl = speaker.photoUrl,
                                size = 26.dp,
                            )
                            Spacer(Modifier.width(4.dp))
                        }
                    }
                }
            }
        }
    )
}

/**
 * Stateless overload, callable without a view model, as the preview does.
 */
@Composable
fun SessionRecommendationsPanel(
    panel: PhonePanel,
    events: List<SessionRecommendationsViewModel.Event>,
    onEventClick: (SessionRecommendationsViewModel.Event) -> Unit,
) {
    // An empty list returns before PanelContainer, so not even the title or container background
    // is drawn.
    if (events.isEmpty()) {
        return
    }
    // android.graphics.Color.parseColor throws IllegalArgumentException for a string it cannot
    // parse, such as one lacking the leading '#'.
    val primaryTextColor = Color(parseColor(panel.primary_text_color))
    val backgroundColor = Color(parseColor(panel.background_color))
    // Shifts the background by 0.04 using a predicate that treats colours with luminance below 0.5
    // as dark. The preview's #802700 works out to roughly 0.06, so it counts as dark. remember
    // keeps the same lambda instance across recompositions.
    val contentBackgroundColor = backgroundColor.brightnessAdjustedContrast(
        0.04f,
        remember { { color: Color -> color.luminance() < 0.5 } }
    )
    // The divider uses a stronger 0.2 shift and the function's default predicate.
    val dividerColor = backgroundColor.brightnessAdjustedContrast(amount = 0.2f)
    // The pattern comes from the localized month_day string, so the date's layout follows the
    // app's resources.
    val formatter = DateTimeFormatter.ofPattern(stringResource(R.string.month_day))

    PanelContainer(panel = panel) {
        Column(horizontalAlignment = Alignment.Start) {
            // The title is inset 68dp on both sides, while the rows below span the full width of
            // the tinted column.
            Text(
                panel.label,
                style = MaterialTheme.typography.titleMedium,
                color = primaryTextColor,
                modifier = Modifier.padding(horizontal = 68.dp, vertical = 6.dp),
            )
            Column(
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .background(contentBackgroundColor)
            ) {
                // A divider follows every row, including the last one.
                events.forEach { event ->
                    Event(
                        event,
                        primaryTextColor,
                        formatter,
                        onClick = { onEventClick(event) }
                    )
                    HorizontalDivider(
                        color = dividerColor,
                        thickness = Dp.Hairline,
                    )
                }
            }
        }
    }
}

/**
 * The default view model uses a fixed key, so the factory runs only when no instance exists under
 * that key in the current ViewModelStoreOwner. A later call with a different panel keeps the
 * existing view model.
 */
@Composable
fun SessionRecommendationsPanel(
    panel: PhonePanel,
    model: SessionRecommendationsViewModel = viewModel(
        key = "PanelSessionRecommendations",
        factory = viewModelFactory {
            // application() is called while the factory is being built, outside the initializer,
            // and the initializer captures the result.
            val application = application()
            initializer {
                SessionRecommendationsViewModel(application, panel)
            }
        }
    )
) {
    // collectAsState recomposes the panel each time the view model emits a new events list.
    val events = model.events.collectAsState()
    val context = LocalContext.current

    GatheringTheme {
        SessionRecommendationsPanel(
            panel,
            events.value
        ) { event ->
            kotlin.runCatching {
                // The event id travels as the "event_id" extra. runCatching discards any exception
                // from building or starting the intent, so a failed launch does nothing visible.
                val intent = Intent(context, EventActivity::class.java)
                intent.putExtra("event_id", event.id)
                context.startActivity(intent)
            }
        }
    }
}

/**
 * Sample data covers a very long title, a row with hideTimes true, single and double speaker
 * lists, and one speaker with a photo URL.
 */
@Preview
@Composable
fun SessionRecommendationsPanelPreview() {
    val speaker1 = SessionRecommendationsViewModel.Event.Speaker(
        fullName = "Sam Carter",
        photoUrl = null,
        organization = null,
    )
    val speaker2 = SessionRecommendationsViewModel.Event.Speaker(
        fullName = "Taylor",
        photoUrl = "https://i.pravatar.cc/300",
        organization = null,
    )
    // All three events share the current instant in the system zone, so their date lines match.
    val startsAt = Instant.now().atZone(ZoneId.systemDefault())
    val events = listOf (
        SessionRecommendationsViewModel.Event(
            id = 1,
            name = "A Deep Dive into the Future of Quantum Computing and Its Impact on Cryptography, AI, and Global Technological Advancements",
            hideTimes = false,
            capacityStatus = "Seats: Empty",
            startTime = "9:00am",
            endTime = "10:30am",
            startsAt = startsAt,
            speakers = listOf(speaker1, speaker2),
            locationName = "Main Stage",
            categoryTerms = "Quantum Tech"
        ),
        SessionRecommendationsViewModel.Event(
            id = 2,
            name = "AI",
            hideTimes = true,
            capacityStatus = "Seats: Full",
            startTime = "11:00am",
            endTime = "11:45am",
            startsAt = startsAt,
            speakers = listOf(speaker1),
            locationName = "Room 101",
            categoryTerms = "Artificial Intelligence"
        ),
        SessionRecommendationsViewModel.Event(
            id = 3,
            name = "The Evolution of Renewable Energy Sources: How Solar, Wind, and Hydropower Are Shaping the Future of Sustainable Living and Climate Change Mitigation",
            hideTimes = false,
            capacityStatus = "Seats: Partially Full",
            startTime = "1:00pm",
            endTime = "2:30pm",
            startsAt = startsAt,
            speakers = listOf(speaker2, speaker1),
            locationName = "Booth F",
            categoryTerms = "Green Energy"
        ),
    )
    // PhonePanel is built empty and then filled in through its mutable fields; the colours use the
    // #RRGGBB form that parseColor accepts.
    SessionRecommendationsPanel(
        panel = PhonePanel().also {
            it.label = "Session Recommendations"
            it.background_color = "#802700"
            it.primary_text_color = "#FFFFFF"
            it.margin_top = true
            it.margin_right = true
            it.margin_bottom = true
            it.margin_left = true
        },
        events = events,
        onEventClick = {},
    )
}
