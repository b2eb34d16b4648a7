/*
 * Converts between screen pixels and dp using the display density.
 */
package x2

import android.content.Context
import com.mivarex.pose.App

object ScreenUtils {
    fun getScreenWidthDp(context: Context): Int {
        val dm = context.resources.displayMetrics
        // This truncates: 1080px at density 2.75 is 392.7, which gives 392dp.
        return (dm.widthPixels / dm.density).toInt()
    }

    fun getPixelScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** Pixels to dp with the app's display density, rounded. */
    fun px2dip(px: Int): Int = (px / App.instance.resources.displayMetrics.density + 0.5f).toInt()
}
