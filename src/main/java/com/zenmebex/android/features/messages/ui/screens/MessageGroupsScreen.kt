/*
 * Shows the user's message groups as a scrollable list with a top bar, a refresh control,
 * pull-to-refresh and an optional button for starting a new group. MessageGroupsScreen gets a
 * MessageGroupsViewModel, collects its group list as state and passes it with the model's
 * callbacks to the stateless MessageGroups. MessageGroups keeps only a local refreshing flag and
 * hands onRefresh a callback that clears it. Each row, and the add button, navigate through the
 * Screen handler from LocalMessagesNavigation: a tap opens the group's messages and a long press
 * opens its participants.
 */
package com.zenmebex.android.features.messages.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Badge
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonColors
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.zenmebex.android.features.core.ui.application
import com.zenmebex.android.features.core.ui.components.Avatar
import com.zenmebex.android.features.core.ui.components.feature
import com.zenmebex.android.features.core.ui.components.LocalSlidingMenuManager
import com.zenmebex.android.features.core.ui.themes.PreviewTheme
import com.zenmebex.android.features.messages.model.Message
import com.zenmebex.android.features.messages.model.MessageGroup
import com.zenmebex.android.features.messages.model.MessageParticipant
import com.zenmebex.android.features.messages.ui.LocalMessagesNavigation
import com.zenmebex.android.features.messages.ui.messagesRepo
import com.zenmebex.android.features.messages.ui.Screen
import com.zenmebex.android.features.messages.ui.themes.topAppBarColors
import com.zenmebex.android.features.messages.viewmodel.MessageGroupsViewModel
import com.zenmebex.android.widget.SlidingMenuManager

import java.time.Instant

/**
 * Names and avatar come only from participants that isAuthor rejects. For example, with
 * participants [John (author), Smith], the headline is "Smith Doe" and Smith's avatar is shown. If
 * every participant matches isAuthor, the headline is empty and no avatar is drawn. The default
 * onNavigate is read from the composition local at the call site.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessageGroupListItem(
  messageGroup: MessageGroup,
  isAuthor: (MessageParticipant) -> Boolean,
  onNavigate: (Screen) -> Unit = LocalMessagesNavigation.current
) {
  ListItem(
    headlineContent = {
      Text(text = messageGroup.participants.filterNot(isAuthor).joinToString(", ") { it.name })
    },
    modifier = Modifier
      .fillMaxWidth()
      .combinedClickable(
        onClick = { onNavigate(Screen.Messages(MessageGroup.Identifier.Id(messageGroup.id))) },
        onLongClick = { onNavigate(Screen.Participants(MessageGroup.Identifier.Id(messageGroup.id))) }
      ),
    supportingContent = {
      messageGroup.lastMessage?.let {
        // Nothing is shown here when lastMessage is null. The summary turns semibold whenever
        // unreadCount is not exactly zero.
        Text(
          text = it.summary,
          fontSize = 10.sp,
          fontWeight = if (messageGroup.unreadCount == 0) FontWeight.Normal else FontWeight.SemiBold
        )
      }
    },
    leadingContent = {
      val participant = messageGroup.participants.filterNot(isAuthor).firstOrNull()
      if (participant != null) {
        Avatar(
          fullName = participant.name,
          imageUrl = participant.avatar
        )
      }
    },
    trailingContent = {
      if (messageGroup.unreadCount > 0) {
        // The badge appears only for positive counts. For example, unreadCount 2 shows "2".
        Badge {
          Text(messageGroup.unreadCount.toString())
        }
      }
    }
  )
}

/**
 * Tapping opens the new-group screen through the same navigation handler the rows use.
 */
@Composable
fun AddMessageGroupFAB(onNavigate: (Screen) -> Unit = LocalMessagesNavigation.current) {
  FloatingActionButton(onClick = { onNavigate(Screen.NewMessageGroup) }) {
    Text("New")
  }
}

/**
 * The refresh flow needs onRefresh to call the function it is given once loading ends. Until then,
 * the spinner stays visible and the Refresh button stays disabled.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessageGroups(
  title: String,
  messageGroups: List<MessageGroup>,
  isAuthor: (MessageParticipant) -> Boolean,
  onRefresh: (() -> Unit) -> Unit = {},
  onMenuClick: () -> Unit = {},
  canCreateMessageGroups: Boolean = true
) {
  // The Refresh button and the pull gesture both set this one flag. They never call onRefresh
  // directly.
  val isRefreshing = remember { mutableStateOf(false) }
  // The effect restarts whenever the flag changes. When it turns true, onRefresh runs once. Its
  // callback sets the flag back to false, and that restart does nothing. A second pull while
  // refreshing sets the same value, so no second refresh starts.
  LaunchedEffect(isRefreshing.value) {
    if (isRefreshing.value) {
      onRefresh { isRefreshing.value = false }
    }
  }
  // The title text and the menu icon both trigger onMenuClick.
  Scaffold(
    topBar = {
      TopAppBar(
        title = {
          Text(text = title, modifier = Modifier.clickable { onMenuClick() })
        },
        navigationIcon = {
          Icon(Icons.Filled.Menu, "Menu", Modifier.clickable { onMenuClick() })
        },
        actions = {
          IconButton(
            onClick = { isRefreshing.value = true },
            enabled = !isRefreshing.value,
            colors = IconButtonColors(
              containerColor = Color.Transparent,
              contentColor = MaterialTheme.colorScheme.primaryContainer,
              disabledContainerColor = Color.Transparent,
              disabledContentColor = Color.Transparent
            )
          ) {
            // While refreshing, the disabled content color is transparent, so this label
            // disappears until the refresh completes.
            Text("Refresh", fontSize = 10.sp)
          }
        },
        colors = topAppBarColors()
      )
    },
    floatingActionButton = {
      if (canCreateMessageGroups) {
        // The add button is left out entirely when creation is not allowed.
        AddMessageGroupFAB()
      }
    },
    containerColor = MaterialTheme.colorScheme.surface
  ) { innerPadding ->
    PullToRefreshBox(
      isRefreshing = isRefreshing.value,
      onRefresh = { isRefreshing.value = true },
      modifier = Modifier.padding(innerPadding)
    ) {
      // One row is drawn per group, in the order given by the list.
      LazyColumn(modifier = Modifier.fillMaxSize()) {
        items(messageGroups) { group ->
          MessageGroupListItem(
            messageGroup = group,
            isAuthor = isAuthor
          )
        }
      }
    }
  }
}

@Preview
@Composable
fun MessageGroupsPreview() {
  // Only currentUser is marked as the current user. The other two serve as the non-author
  // participants.
  val currentUser = MessageParticipant(id = "0", avatar = null, name = "John Doe", isCurrentUser = true)
  val otherUser = MessageParticipant(id = "1", avatar = null, name = "Smith Doe")
  val otherUser2 = MessageParticipant(id = "2", avatar = null, name = "Jane Doe")
  PreviewTheme {
    // The groups cover the main row cases. Group 1 is unread with a badge. Group 2 has no last
    // message and no author, so both names are listed. Groups 3 and 4 have multi-line and HTML
    // bodies.
    val messageGroups = listOf(
      MessageGroup(
        id = "1",
        participants = mutableListOf(currentUser, otherUser),
        lastMessage =
        Message(
          id = "0",
          author = currentUser,
          createdAt = Instant.now(),
          body = "Hello",
          contentType = "type/text"
        ),
        unreadCount = 2
      ),
      MessageGroup(
        id = "2",
        participants = mutableListOf(otherUser, otherUser2),
        lastMessage = null
      ),
      MessageGroup(
        id = "3",
        participants = mutableListOf(currentUser, otherUser2),
        lastMessage = Message(
          id = "1",
          author = otherUser,
          createdAt = Instant.now(),
          body = "I am a very \n long message that so so long long long long long message",
          contentType = "text"
        ),
        unreadCount = 4
      ),
      MessageGroup(
        id = "4",
        participants = mutableListOf(currentUser, otherUser, otherUser2),
        lastMessage = Message(
          id = "1",
          author = otherUser,
          createdAt = Instant.now(),
          body = "<div>I am a very</div> \n long message that so so long long long long long message",
          contentType = "text/html"
        ),
        unreadCount = 1
      )
    )
    // isAuthor treats any participant equal to currentUser as the author, so that participant is
    // left out of the headlines.
    MessageGroups(
      title = "Messages",
      messageGroups = messageGroups,
      isAuthor = { it == currentUser }
    )
  }
}

/**
 * The keyed viewModel call reuses one instance per key in the current ViewModel store owner. The
 * initializer runs only when no instance exists yet.
 */
@Composable
fun MessageGroupsScreen(
  model: MessageGroupsViewModel = viewModel(
    key = "messageGroups",
    factory = viewModelFactory {
      // The application and repository are looked up when the factory is built, before the
      // initializer needs them.
      val gatherApp = application()
      val messagesRepository = messagesRepo()
      initializer {
        MessageGroupsViewModel(
          application = gatherApp,
          repo = messagesRepository
        )
      }
    }
  ),
  manager: SlidingMenuManager = LocalSlidingMenuManager.current
) {
  // The screen recomposes whenever the model publishes a new list.
  val messageGroups by model.messageGroups.collectAsState()

  // The model's reload receives the completion callback from MessageGroups, so the refresh
  // indicator ends when reload calls it. canCreateMessageGroups is queried again on every
  // recomposition.
  MessageGroups(
    title = feature().label,
    messageGroups = messageGroups,
    isAuthor = model::isAuthor,
    onRefresh = model::reload,
    onMenuClick = { manager.show() },
    canCreateMessageGroups = model.canCreateMessageGroups()
  )
}
