package app.service

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class Lazy2<T : Any>(
    private val valueBuilder: () -> T,
    lockParam: Any?,
) {
    /**
     * Without a lock argument, each instance synchronizes on itself.
     */
    private val lock = lockParam ?: this

    var cachedRef: WeakReference<T>? = null

    /**
     * Starts at -1, so it is 0 after the first build and then counts rebuilds.
     */
    var computeCount = -1

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return synchronized(lock) {
            var q = cachedRef?.get()
            // The value is only weakly held, so once collected it is built again here.
            if (q == null) {
                computeCount++
                q = valueBuilder()
                cachedRef = WeakReference(q)
            }
            q
        }
    }

}
