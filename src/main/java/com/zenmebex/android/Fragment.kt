package com.zenmebex.android

import androidx.loader.app.LoaderManager
import com.zenmebex.android.data.configuration.Gathering

/**
 * Base of the app's fragments; loader ids come from the hosting Activity so they never collide
 * with the activity's own loaders.
 */
open class Fragment : androidx.fragment.app.Fragment() {
    val activeGathering: Gathering
        get() = (requireActivity().application as Application).activeGathering

    val loaderManagerInstance: LoaderManager
        get() = LoaderManager.getInstance(this)

    /**
     * Throws when the fragment is not attached, or when its activity does not extend the app's
     * Activity.
     */
    fun generateLoaderId(): Int = (requireActivity() as Activity).generateLoaderId()
}
