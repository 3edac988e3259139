/*
 * Holds a mutable user identifier, empty by default.
 */
package com.brisario.mobileprotect.frauddetection

data class UserData(
    var userIdentifier: String = ""
)
