/*
 * Property delegate that builds a value on demand but holds it only through a WeakReference, so
 * valueBuilder runs again once the garbage collector clears it. Reads are serialized on the given
 * lock, or on the delegate itself when none is passed.
 */
package app.service

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class WeakLazy<T : Any>(
    private val valueBuilder: () -> T,
    lockParam: Any?,
) {
    private val lock = lockParam ?: this

    var cachedRef: WeakReference<T>? = null

    /**
     * Starts at -1, so it is 0 after the first build and then counts rebuilds.
     */
    var computeCount = -1

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return synchronized(lock) {
            var value = cachedRef?.get()
            if (value == null) {
                computeCount++
                value = valueBuilder()
                cachedRef = WeakReference(value)
            }
            value
        }
    }

}

fun <T : Any> weakLazy(
    lock: Any? = null,
    valueBuilder: () -> T
): WeakLazy<T> {
    return WeakLazy(valueBuilder, lock)
}
