/*
 * Renders a chat message list inside an Android WebView that hosts a bundled HTML page, while
 * Compose supplies the data. Messages are grouped by local calendar day, turned into MessageData,
 * labelled with a relative date string, and sent as JSON through Client.setMessages once the page
 * has loaded. A remembered loaded flag tracks page load. When it is set, theme CSS variables, a
 * locale object and an event dispatcher are injected, and the page reports viewed message ids back
 * through the AndroidBridge interface. A separate effect scrolls the page to the message held in
 * scrollState once that message is present and the page is ready.
 */
package com.zenmebex.android.features.messages.ui.components

import android.graphics.Color
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView

import com.zenmebex.android.R
import com.zenmebex.android.features.core.ui.gathering
import com.zenmebex.android.features.core.ui.components.DesignColor
import com.zenmebex.android.features.core.ui.components.designColorFor
import com.zenmebex.android.features.core.ui.themes.blackOrWhite
import com.zenmebex.android.features.core.ui.themes.surfaceVariant
import com.zenmebex.android.features.messages.model.Message

import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.add

/**
 * One shared default Json instance handles both whole-string encoding and building the per-day
 * JSON elements.
 */
val json = Json

// Text color for incoming messages, chosen to contrast with the surface variant background.
val incomingTextColor = DesignColor { _, getColor ->
    blackOrWhite(getColor(surfaceVariant))
}

/**
 * Flattens a Message into the serializable shape the page uses; the creation instant is rendered
 * as text in the given zone, so the page gets a display string rather than a timestamp.
 */
fun messageToData(message: Message, tz: ZoneId, format: DateTimeFormatter): MessageData = MessageData(
    message.id,
    message.body,
    message.author.name,
    message.author.avatar,
    message.createdAt.atZone(tz).format(format),
    message.isAuthor,
    message.viewed,
    message.contentType,
)

/**
 * scrollState holds the message to scroll to, and viewMessage receives message ids that the page
 * reports through the bridge.
 */
@Composable
fun WebViewMessageList(
    messages: State<List<Message>>,
    modifier: Modifier = Modifier,
    scrollState: MutableState<Message?>,
    viewMessage: (String) -> Unit = {},
) {

    // The zone from gathering() drives both day grouping and time formatting.
    val zoneId = gathering().timeZone.toZoneId()
    // Patterns come from string resources, so the formats follow the app's localized resources.
    val timeFormatter = DateTimeFormatter.ofPattern(stringResource(R.string.hour_minute))
    val dayOfWeekFormatter = DateTimeFormatter.ofPattern("EEE")
    val dayAndMonthFormatter = DateTimeFormatter.ofPattern(stringResource(R.string.weekday_month_day))
    val dayMonthYearFormatter = DateTimeFormatter.ofPattern(stringResource(R.string.weekday_month_day_year))

    // Create a webview that we can remember. This allows us to add stored settings (including
    // pre-loading data.) This is basically an initializer.
    //
    // We also have a "loaded" flag so we don't do certain operations on the data before the webview
    // is loaded enough to receive them.
    val loaded = remember { mutableStateOf(false) }
    // The theme CSS is rebuilt on every composition but reaches the page only when loading
    // completes.
    val theme = cssVars()
    val webAppLocale = WebAppLocale(
        newMessage = stringResource(R.string.label_new),
        unreadMessages = stringResource(R.string.unread_messages),
    )

    val context = LocalContext.current
    // Keyed on context, so the same WebView, with its injected scripts and loaded state, survives
    // recomposition; a new context builds a fresh one.
    val webView = remember(context) {
        WebView(context).apply {
            setBackgroundColor(Color.TRANSPARENT) // make the background transparent
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // progress is the WebView's own value read when the callback fires; the
                    // injections below need the page's DOM and globals, so they wait for 100.
                    if (progress >= 100) {
                        loaded.value = true

                        // This is boilerplate for handling a platform call
                        view?.evaluateJavascript(
                            """
                                window.dispatchPlatformEvent = function(eventName, payload) {
                                  if(eventName === "messages:view") {
                                    AndroidBridge.viewMessage(payload);
                                  }
                                };
                            """.trimIndent(), null
                        )

                        // Copy over the theme css into the web view.
                        view?.evaluateJavascript("document.querySelector('style#theme').innerHTML='$theme'", null)

                        // Locale strings are serialized to a JSON object literal and assigned as a
                        // global the page script can read.
                        view?.evaluateJavascript("window.MESSAGES_LOCALE=${json.encodeToString(webAppLocale)}", null)
                    }
                }
            }
            // Exposes viewMessage to page JavaScript under the name AndroidBridge; the annotation
            // makes the method callable from scripts, and the injected dispatchPlatformEvent
            // forwards "messages:view" payloads here.
            addJavascriptInterface(object {
                @JavascriptInterface
                fun viewMessage(messageId: String) = viewMessage.invoke(messageId)
            }, "AndroidBridge")
            // Scripts must be enabled for the loaded page and for every evaluateJavascript call to
            // run.
            settings.javaScriptEnabled = true
        }
    }

    // Re-runs whenever the target, load flag or list changes, so a scroll requested before
    // loading, or before its message arrives, is applied later.
    LaunchedEffect(webView, scrollState.value, loaded.value, messages.value) {
        if(scrollState.value != null && loaded.value && messages.value.any { it.id == scrollState.value?.id }) {
            webView.evaluateJavascript("Client.scrollTo('${scrollState.value!!.id}')", null)
        }
    }

    // We must group the messages by their day descending within that day.
    val messageByDate = messages.value.fold(ArrayList<Pair<Message, ZonedDateTime>>(
        messages.value.size
    )) { acc, message ->
        val previousCreatedAt = acc.lastOrNull()?.second
        // Each message either starts a new day with its own zoned time or reuses the previous
        // entry's ZonedDateTime, so consecutive same-day messages share one key for groupBy. For
        // example, 09:00 and 17:00 on one day followed by 08:00 the next day give the keys 09:00,
        // 09:00 and next-day 08:00.
        val previousLocalDate = previousCreatedAt?.toLocalDate()
        val createdDate = if (previousLocalDate == null || message.createdAt.atZone(zoneId)
                .toLocalDate().toEpochDay() != previousLocalDate.toEpochDay()
        ) {
            message.createdAt.atZone(zoneId)
        } else {
            previousCreatedAt
        }

        acc.add(message to (createdDate ?: message.createdAt.atZone(zoneId)))
        acc
    }.reversed()
        .groupBy { it.second }.mapValues { m -> m.value.map { messageToData(it.first, zoneId, timeFormatter) } }
        .toSortedMap(remember {
            compareBy<ZonedDateTime> {
                yearDay(it)
            }.reversed()
        })

    // Render the messages when it changes into a JSON array. The style that this library wants
    // follows. The strings are the human-formatted date stamps.
    //
    // [
    //   ["yesterday", [ ... ]],
    //   ["today", [ ... ]]
    // ]
    //
    val nativeMessages = json.encodeToString(messageByDate.map {
        // Each entry becomes a two-element array holding the day key's relative label, then that
        // day's messages.
        kotlinx.serialization.json.buildJsonArray {
            add(relativeTimestamp(it.key, timeFormatter, dayOfWeekFormatter, dayAndMonthFormatter, dayMonthYearFormatter))
            add(json.encodeToJsonElement(ListSerializer(MessageData.serializer()).nullable, it.value))
        }
    })

    // update re-runs when the state it reads changes. Its first call loads the page, and once
    // onProgressChanged sets loaded it pushes the JSON. Nothing happens while the list is empty,
    // and onRelease destroys the WebView when it leaves composition.
    AndroidView(
        factory = {
            webView
        },
        modifier = modifier,
        onRelease = WebView::destroy,
        update = {
            if(messages.value.isNotEmpty()) {
                // Until the load flag is set, the page itself is (re)requested instead of
                // receiving data.
                if(!loaded.value) {
                    it.loadUrl("file:///android_asset/messages/index.html")
                } else {
                    it.evaluateJavascript("Client.setMessages(${nativeMessages})", null)
                }
            }
        }
    )
}

/**
 * The label depends on how many days the timestamp lies before today: 0 gives the time of day, 1–7
 * the weekday, 8–30 day and month, and anything older, or after today, the full date with year.
 * For example, 3 days back uses dayFormat and 10 days back uses dayMonthFormat.
 */
fun relativeTimestamp(timestamp: ZonedDateTime, timeFormat: DateTimeFormatter, dayFormat: DateTimeFormatter, dayMonthFormat: DateTimeFormatter, dayMonthYearFormat: DateTimeFormatter): String {
    // today uses the system default zone, while the timestamp's local date comes from the zone it
    // carries.
    val today = LocalDate.now()
    val todayEpochDay = today.toEpochDay()
    val epochDay = timestamp.toLocalDate().toEpochDay()

    return if(epochDay == todayEpochDay) {
        timestamp.format(timeFormat)
    } else if(epochDay in (todayEpochDay - 7) .. todayEpochDay) {
        timestamp.format(dayFormat)
    } else if(epochDay in (todayEpochDay - 30) .. todayEpochDay) {
        timestamp.format(dayMonthFormat)
    } else {
        timestamp.format(dayMonthYearFormat)
    }
}

// Compile a ZonedDateTime into a comparable int value.
fun yearDay(date: ZonedDateTime): Int = (date.year * 1000) + date.dayOfYear

/**
 * Builds a :root rule of CSS custom properties from the current composition's Material colors,
 * concatenating one CSSColor per variable with no separator; the result is written into the page's
 * style#theme element.
 */
@Composable
fun cssVars() = ":root{${
    arrayOf(
        CSSColor("--color-date", MaterialTheme.colorScheme.onSurfaceVariant),
        CSSColor("--color-incoming", MaterialTheme.colorScheme.surfaceVariant),
        CSSColor("--color-on-incoming", designColorFor(incomingTextColor)),

        CSSColor("--color-outgoing", MaterialTheme.colorScheme.primary),
        CSSColor("--color-on-outgoing", MaterialTheme.colorScheme.onPrimary),
        CSSColor("--color-author", MaterialTheme.colorScheme.onSurface),

        CSSColor("--color-author-bubble", MaterialTheme.colorScheme.primary),
        CSSColor("--color-on-author-bubble", MaterialTheme.colorScheme.primaryContainer),

        CSSColor("--color-unread", MaterialTheme.colorScheme.onSurface),
        CSSColor("--color-on-unread", MaterialTheme.colorScheme.surface)
    ).joinToString("")}}"
