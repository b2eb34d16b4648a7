// Stand-in for the SmartKey settings library's Android entry point: keeps the application context whose SharedPreferences hold every value.
package cn.vove7.smartkey.android

import android.content.Context
import android.content.SharedPreferences

object AndroidSettings {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    internal fun prefs(name: String): SharedPreferences {
        val app = context ?: throw IllegalStateException("AndroidSettings.init not called")
        return app.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
}
