/*
 * Shows a message group's conversation and lets the user send into it with Jetpack Compose. The
 * first MessagesScreen looks a message up by id and, once it is found, hands its group identifier
 * to the second overload. The second overload gets a MessagesViewModel for that group, collects
 * its messages and group state, and turns send results into a snackbar or a cleared input.
 * Messages lays out the top bar, the message list and the input bar. The input text, sending flag
 * and scroll target are MutableState objects created by the caller, so the child composables and
 * the send callbacks all read and write the same values.
 */
package com.zenmebex.android.features.messages.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.zenmebex.android.R
import com.zenmebex.android.features.core.ui.application
import com.zenmebex.android.features.core.ui.components.Avatar
import com.zenmebex.android.features.core.ui.components.designColorFor
import com.zenmebex.android.features.core.ui.components.feature
import com.zenmebex.android.features.core.ui.themes.PreviewTheme
import com.zenmebex.android.features.messages.model.Message
import com.zenmebex.android.features.messages.model.MessageGroup
import com.zenmebex.android.features.messages.model.MessageParticipant
import com.zenmebex.android.features.messages.service.MessageGroupsService
import com.zenmebex.android.features.messages.ui.Screen
import com.zenmebex.android.features.messages.ui.LocalMessagesNavigation
import com.zenmebex.android.features.messages.ui.messagesRepo
import com.zenmebex.android.features.messages.ui.components.Input
import com.zenmebex.android.features.messages.ui.components.WebViewMessageList
import com.zenmebex.android.features.messages.ui.components.placeholderColor
import com.zenmebex.android.features.messages.ui.themes.topAppBarColors
import com.zenmebex.android.features.messages.viewmodel.MessagesViewModel
import java.time.Instant
import kotlinx.coroutines.launch

@Composable
fun MessagesScreen(
  messageId: String
) {
  val repo = messagesRepo()
  val groupMessagesState = remember { mutableStateOf<List<Message>>(emptyList()) }
  val messageState: MutableState<Message?> = remember { mutableStateOf(null) }

  // Load the message first, then the messages of its group.
  LaunchedEffect(messageId) {
    // The also block runs only when find returns a message, and it fills the group list before the
    // assignment. When no message matches, messageState stays null and nothing below is composed.
    messageState.value =
      repo.messages.find(messageId)?.also {
        groupMessagesState.value = it.groupIdentifier.messages(repo)
      }
  }

  messageState.value?.let {
    // The loaded message is passed in as scrollState, so it becomes the initial target value given
    // to WebViewMessageList.
    MessagesScreen(identifier = it.groupIdentifier, scrollState = messageState)
  }
}

/**
 * The view model key contains the identifier, so each group gets its own MessagesViewModel in the
 * store, and recomposing with the same group reuses that instance.
 */
@Composable
fun MessagesScreen(
  identifier: MessageGroup.Identifier,
  scrollState: MutableState<Message?> = remember { mutableStateOf(null) },
  model: MessagesViewModel =
    viewModel(
      key = "messageGroup-${identifier}",
      factory =
        viewModelFactory {
          // application and repo are captured when the factory is built; the initializer uses them
          // only when the store has no model for the key yet.
          val application = application()
          val repo = messagesRepo()
          initializer {
            MessagesViewModel(
              application = application,
              repo = repo,
              messageGroupIdentifier = identifier
            )
          }
        }
    )
) {
  // This is kept as a State rather than unwrapped with by, because Messages takes a State, and the
  // success callback reads messages.value when it runs, not at composition time.
  val messages = model.messages.collectAsState()
  val messageGroup by model.messageGroup.collectAsState()
  val snackbarHostState = remember { SnackbarHostState() }
  val messageInput =
    remember { mutableStateOf("") }
  val sending = remember { mutableStateOf(false) }
  val coroutineScope = rememberCoroutineScope()
  // The messages strings are resolved during composition because the send callbacks run later,
  // where stringResource cannot be called. The !! means composition throws if messagesFeature is
  // null.
  val tooLongError = stringResource(R.string.message_too_long_error, model.messagesFeature!!.bodyCharLimit)
  val networkError = stringResource(R.string.network_send_error)
  val sendError = stringResource(R.string.message_send_error)

  Messages(
    title = feature().label,
    messages = messages,
    participants = messageGroup.participants,
    identifier = identifier,
    scrollState = scrollState,
    viewMessage = model::viewMessage,
    onSendMessage = { body ->
      sending.value = true
      model.sendMessage(
        message = body,
        onSendMessageError = { error ->
          coroutineScope.launch {
            // Errors other than BodyTooLong and Network fall back to the generic send error.
            // Material3's showSnackbar suspends until the snackbar is dismissed or times out, so
            // sending is reset only after that.
            snackbarHostState.showSnackbar(
              message =
                when (error) {
                  is MessageGroupsService.PostMessageResponse.Error.BodyTooLong -> tooLongError
                  is MessageGroupsService.PostMessageResponse.Error.Network -> networkError
                  else -> sendError
                }
            )
            // Until this runs, the input field and send icon stay disabled.
            sending.value = false
          }
        },
        onSendMessageSuccess = {
          coroutineScope.launch {
            // On success the input is cleared, sending is re-enabled and the scroll target moves
            // to the last message of the list as it stands at that moment.
            messageInput.value = ""
            sending.value = false
            scrollState.value = messages.value.lastOrNull()
          }
        }
      )
    },
    snackbarHostState = snackbarHostState,
    text = messageInput,
    sending = sending,
    canSend = messageGroup.canSend
  )
}

/**
 * Lays out the conversation without its own data source; callers supply the state holders and
 * callbacks. When canSend is false the bottom bar is left out entirely, so no input is shown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Messages(
  title: String,
  messages: State<List<Message>>,
  participants: List<MessageParticipant>,
  identifier: MessageGroup.Identifier,
  scrollState: MutableState<Message?>,
  onNavigate: (Screen) -> Unit = LocalMessagesNavigation.current,
  snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
  text: MutableState<String> = remember { mutableStateOf("") },
  sending: MutableState<Boolean> = remember { mutableStateOf(false) },
  canSend: Boolean = true,
  viewMessage: (String) -> Unit = {},
  onSendMessage: (String) -> Unit = {}
) {
  Scaffold(
    topBar = {
      CenterAlignedTopAppBar(
        modifier = Modifier.statusBarsPadding(),
        navigationIcon = {
          Row(
            modifier =
              Modifier.clickable {
                // The back arrow and the title text share this one click target, which goes to the
                // group list.
                onNavigate(Screen.MessageGroups)
              },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
          ) {
            Icon(
              modifier = Modifier.align(Alignment.CenterVertically),
              imageVector = Icons.AutoMirrored.Filled.ArrowBack,
              contentDescription = "Back"
            )

            Text(
              text = title,
              fontSize = 22.sp,
              modifier = Modifier.padding(start = 4.dp)
            )
          }
        },
        title = {
          MessageGroupSummary(participants, identifier)
        },
        colors = topAppBarColors()
      )
    },
    bottomBar = {
      if (canSend) {
        // imePadding together with the navigation bar insets keeps the input above the keyboard
        // and the system navigation bar.
        MessageInput(
          modifier =
            Modifier
              .imePadding()
              .windowInsetsPadding(WindowInsets.navigationBars),
          text = text,
          sending = sending,
          onSend = onSendMessage
        )
      }
    },
    snackbarHost = { SnackbarHost(snackbarHostState) }
  ) { innerPadding ->
    WebViewMessageList(
      modifier =
        Modifier
          .fillMaxSize()
          .background(MaterialTheme.colorScheme.surface)
          .padding(innerPadding),
      messages = messages,
      scrollState = scrollState,
      viewMessage = viewMessage
    )
  }
}

/**
 * Shows a short participant header; tapping anywhere on it goes to the participants screen for
 * this group identifier.
 */
@Composable
fun MessageGroupSummary(
  participants: List<MessageParticipant>,
  identifier: MessageGroup.Identifier,
  modifier: Modifier = Modifier,
  onNavigate: (Screen) -> Unit = LocalMessagesNavigation.current
) {
  Column(
    modifier =
      modifier.clickable {
        onNavigate(
          Screen.Participants(identifier)
        )
      },
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    LazyRow(modifier = Modifier.align(Alignment.CenterHorizontally)) {
      // At most three avatars are shown; with five participants, three avatars appear while the
      // count text still reports all five.
      for (participant in participants.take(3)) {
        item {
          Avatar(
            fullName = participant.name,
            imageUrl = participant.avatar,
            modifier = Modifier.padding(2.dp),
            size = 25.dp
          )
        }
      }
    }

    Row(
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
      modifier = Modifier.align(Alignment.CenterHorizontally)
    ) {
      // participants.size is passed both to choose the plural form and as the format argument, so
      // a list of 1 and a list of 4 pick different forms.
      Text(
        pluralStringResource(R.plurals.people_count, participants.size, participants.size),
        fontWeight = FontWeight.SemiBold,
        fontSize = 12.sp
      )

      Icon(
        modifier =
          Modifier
            .align(Alignment.CenterVertically)
            .size(12.dp),
        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
        contentDescription = "View participants"
      )
    }
  }
}

@Composable
fun MessageInput(
  modifier: Modifier = Modifier,
  text: MutableState<String>,
  sending: MutableState<Boolean>,
  onSend: (String) -> Unit = {}
) {
  Surface(
    contentColor = MaterialTheme.colorScheme.secondary,
    tonalElevation = 2.dp
  ) {
    Box(
      modifier = modifier,
      contentAlignment = Alignment.TopStart
    ) {
      // The field is controlled: its value comes from text and every edit is written back through
      // onValueChange. It is disabled while a send is in progress.
      Input(
        text.value,
        Modifier
          .padding(16.dp)
          .fillMaxWidth(),
        shape = MaterialTheme.shapes.extraLarge,
        placeholder = { Text("Message") },
        trailingIcon = {
          if (text.value.isNotEmpty()) {
            Icon(
              imageVector = Icons.AutoMirrored.Filled.Send,
              contentDescription = "Send",
              modifier =
                Modifier.clickable(enabled = !sending.value) {
                  onSend(text.value)
                },
              tint = designColorFor(placeholderColor)
            )
          }
        },
        onValueChange = { text.value = it },
        enabled = !sending.value
      )
    }
  }
}

/**
 * Renders Messages with fixed sample participants and messages and no view model.
 */
@Composable
fun MessagesPreview() {
  val first = MessageParticipant("0", "John Doe", null)
  val second = MessageParticipant("1", "Smith Doe", "https://www.gravatar.com/avatar/mp")
  val third = MessageParticipant("2", "Alex Example", null)
  val messages =
    remember {
      // All sample timestamps come from Instant.now() at first composition, and remember keeps
      // them across recompositions.
      mutableStateOf(
        listOf(
          Message("0", "Hello", first, Instant.now()),
          Message("1", "Hi", second, Instant.now()),
          Message("2", "How are you?", first, Instant.now()),
          Message("3", "Good, you?", second, Instant.now()),
          Message("4", "?", second, Instant.now())
        )
      )
    }

  PreviewTheme {
    // The send callback appends locally and uses the current list size as the new id, so with five
    // messages the next id is 5. sending is never set here, so the input stays enabled after each
    // send.
    Messages(
      title = "Messages",
      messages = messages,
      participants = listOf(first, second, third),
      identifier = MessageGroup.Identifier.Id("0"),
      scrollState = remember { mutableStateOf(null) },
      onSendMessage = {
        messages.value += Message(messages.value.size.toString(), it, first, Instant.now())
      }
    )
  }
}
