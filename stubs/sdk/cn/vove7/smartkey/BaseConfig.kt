// Stand-in for the SmartKey settings library's BaseConfig: keyed values in the SharedPreferences file named by the object's @Config.
package cn.vove7.smartkey

import cn.vove7.smartkey.android.AndroidSettings
import cn.vove7.smartkey.annotation.Config
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

interface BaseConfig {

    fun contains(key: String): Boolean = AndroidSettings.prefs(configName(this)).contains(key)

    fun set(key: String, value: Any?) = Store.write(configName(this), key, value)

    operator fun <T> get(key: String, default: T): T =
        Store.read(configName(this), key, default, default?.javaClass ?: String::class.java)
}

/** The preferences file of a config object: its @Config name, or "default". */
internal fun configName(owner: Any?): String =
    owner?.javaClass?.getAnnotation(Config::class.java)?.name ?: "default"

/** Boolean, Int, Long and String are stored as themselves, anything else as Gson JSON; null removes the key. */
internal object Store {

    private val gson = Gson()

    fun write(file: String, key: String, value: Any?) {
        val editor = AndroidSettings.prefs(file).edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is String -> editor.putString(key, value)
            else -> editor.putString(key, gson.toJson(value))
        }
        editor.apply()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> read(file: String, key: String, default: T, cls: Class<*>): T {
        val stored = AndroidSettings.prefs(file).all[key] ?: return default
        if (stored !is String || cls == String::class.java) return stored as T
        return gson.fromJson<Any>(stored, jsonType(default, cls)) as T
    }

    /** A Pair keeps the element types of its default, so Pair(0, 0) reads back as Ints, not Doubles. */
    private fun jsonType(default: Any?, cls: Class<*>): Type =
        if (default is Pair<*, *> && default.first != null && default.second != null) {
            TypeToken.getParameterized(Pair::class.java, default.first!!.javaClass, default.second!!.javaClass).type
        } else {
            cls
        }
}
