/*
 * Gives composables the app's Application and its active Gathering by casting the current
 * context's application context.
 */
package com.zenmebex.android.features.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.zenmebex.android.Application
import com.zenmebex.android.data.configuration.Gathering

@Composable
fun application() = LocalContext.current.applicationContext as Application

@Composable
fun gathering(): Gathering = application().activeGathering
