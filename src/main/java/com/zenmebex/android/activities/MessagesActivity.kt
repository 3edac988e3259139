package com.zenmebex.android.activities

import android.os.Bundle
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.compose.rememberNavController
import com.zenmebex.android.features.messages.ui.MessagesNavHost
import com.zenmebex.android.features.messages.ui.Screen

class MessagesActivity : ComposeFeatureActivity("messages", true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // without an explicit route, open the message screen when a message id was passed
        val composeRoute = intent.getStringExtra("composeRoute") ?: run {
            val pushBundle = intent.extras
            // Without the extra, getLong returns the -1 default, which is treated as "no message".
            val messageId = pushBundle?.getLong("message_id", -1)
            if (messageId != null && messageId != -1L) {
                // For example, message_id 42 opens Screen.Message("42").
                Screen.Message(messageId.toString()).route
            } else {
                null
            }
        }

        setContent {
            val navController = rememberNavController()
            MessagesNavHost(navController)
            // Navigates once, not on each recomposition, and not again when the activity is
            // recreated with its saved back stack.
            if (composeRoute != null && savedInstanceState == null) {
                LaunchedEffect(composeRoute) { navController.navigate(composeRoute) }
            }
        }
    }
}
