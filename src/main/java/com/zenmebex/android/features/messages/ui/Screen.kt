/*
 * Navigation destinations as route strings. Fixed screens pass their route to the base
 * constructor. Screens with parameters override route: given an identifier they build a concrete
 * path, and built with no arguments they give a pattern with placeholders.
 */
package com.zenmebex.android.features.messages.ui

import com.zenmebex.android.features.messages.model.MessageGroup

sealed class Screen(
  private val _route: String? = null,
) {
  /**
   * Throws for any subclass that neither passes a route to the constructor nor overrides this
   * getter.
   */
  open val route: String get() = _route!!

  object NewMessageGroup : Screen("NEW_MESSAGE_GROUP")

  object MessageGroups : Screen("MESSAGE_GROUPS")

  data class Messages(
    val identifier: MessageGroup.Identifier? = null,
  ) : Screen() {
    /**
     * With no identifier this yields the placeholder pattern; otherwise the identifier's string
     * form and its type fill both slots.
     */
    override val route: String
      get() = identifier?.let { "MESSAGES/$it?type=${it.type}" } ?: "MESSAGES/{identifier}?type={type}"
  }

  data class Message(
    val messageId: String = "{messageId}",
  ) : Screen() {
    /**
     * Computed once at construction, so the default argument gives the "MESSAGE/{messageId}"
     * pattern.
     */
    override val route: String = "MESSAGE/$messageId"
  }

  data class Participants(
    val identifier: MessageGroup.Identifier? = null,
  ) : Screen() {
    override val route: String
      get() = identifier?.let { "PARTICIPANTS/$it?type=${it.type}" } ?: "PARTICIPANTS/{identifier}?type={type}"
  }

  data class EditParticipants(
    val identifier: MessageGroup.Identifier? = null,
  ) : Screen() {
    override val route: String
      get() = identifier?.let { "EDIT_PARTICIPANTS/$it?type=${it.type}" } ?: "EDIT_PARTICIPANTS/{identifier}?type={type}"
  }
}
