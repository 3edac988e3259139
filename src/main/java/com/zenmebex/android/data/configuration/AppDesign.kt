/*
 * Base design whose colours are the ColorMap defaults; GatheringDesign overrides them.
 */
package com.zenmebex.android.data.configuration

open class AppDesign {
    open val colors: ColorMap = ColorMap()
}
