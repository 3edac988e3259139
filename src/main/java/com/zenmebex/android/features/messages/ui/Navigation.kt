/*
 * Builds the messages feature's navigation graph and provides two composition locals to every
 * screen in it: a Repo made from the gathering and the context's content resolver, and a navigate
 * callback. Screens read the repo through messagesRepo and move between destinations by passing a
 * Screen to the callback, or null to go up. Each route maps to one screen composable, and route
 * arguments are read from the back stack entry.
 */
package com.zenmebex.android.features.messages.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import com.zenmebex.android.features.core.ui.gathering
import com.zenmebex.android.features.messages.model.MessageGroup
import com.zenmebex.android.features.messages.repo.Repo
import com.zenmebex.android.features.messages.ui.screens.MessageGroupsScreen
import com.zenmebex.android.features.messages.ui.screens.MessagesScreen
import com.zenmebex.android.features.messages.ui.screens.ParticipantsFormScreen
import com.zenmebex.android.features.messages.ui.screens.ParticipantsScreen

/**
 * The default callback ignores its argument, so navigating outside MessagesNavHost does nothing,
 * whereas the repo default below throws.
 */
internal val LocalMessagesNavigation = compositionLocalOf<(Screen?) -> Unit> { { screen -> } }
internal val LocalMessagesRepo = compositionLocalOf<Repo> { error("No repo found") }

@Composable
internal fun messagesRepo(): Repo {
    // Fails with "No repo found" when called outside MessagesNavHost's provider.
    return LocalMessagesRepo.current
}

@Composable
fun MessagesNavHost(navController: NavHostController) {
    val gathering = gathering()
    val contentResolver = LocalContext.current.contentResolver
    // A null screen navigates back
    val navigate: (Screen?) -> Unit = remember(navController) {
        { screen: Screen? ->
            if (screen == null) {
                navController.navigateUp()
            } else {
                navController.navigate(screen.route)
            }
        }
    }
    CompositionLocalProvider(
        LocalMessagesRepo provides Repo(gathering, contentResolver),
        LocalMessagesNavigation provides navigate
    ) {
        NavHost(
            navController = navController,
            startDestination = Screen.MessageGroups.route
        ) {
            composable(Screen.MessageGroups.route) { MessageGroupsScreen() }
            // Creating a group reuses the participants form with a null identifier, while
            // EditParticipants passes one parsed from its route.
            composable(Screen.NewMessageGroup.route) { ParticipantsFormScreen(identifier = null) }
            composable(Screen.Message().route) { backStackEntry ->
                val messageId = backStackEntry.arguments!!.getString("messageId")!!
                MessagesScreen(messageId = messageId)
            }
            composable(Screen.Messages().route) { backStackEntry ->
                val identifier = MessageGroup.Identifier.fromBundle(backStackEntry.arguments!!)
                MessagesScreen(identifier = identifier)
            }
            composable(Screen.Participants().route) { backStackEntry ->
                val identifier = MessageGroup.Identifier.fromBundle(backStackEntry.arguments!!)
                ParticipantsScreen(identifier = identifier)
            }
            composable(Screen.EditParticipants().route) { backStackEntry ->
                val identifier = MessageGroup.Identifier.fromBundle(backStackEntry.arguments!!)
                ParticipantsFormScreen(identifier = identifier)
            }
        }
    }
}
