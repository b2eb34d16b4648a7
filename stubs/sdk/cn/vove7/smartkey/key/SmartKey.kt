// Stand-in for the SmartKey settings library's property delegate: a var backed by the owner's preferences file.
package cn.vove7.smartkey.key

import cn.vove7.smartkey.Store
import cn.vove7.smartkey.configName
import kotlin.reflect.KProperty

/**
 * Stores under [key], or the property's name when [key] is null. [encrypt] is accepted for the
 * callers' sake; values are stored unencrypted.
 */
class SmartKey<T>(
    private val default: T,
    private val cls: Class<*>,
    encrypt: Boolean,
    private val key: String?
) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T =
        Store.read(configName(thisRef), key ?: property.name, default, cls)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        Store.write(configName(thisRef), key ?: property.name, value)
    }
}
