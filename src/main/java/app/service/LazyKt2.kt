package app.service

/**
 * Passing null for lock makes the returned instance lock on itself.
 */
fun <T : Any> weakLazy(
    lock: Any? = null,
    valueBuilder: () -> T
): Lazy2<T> {
    return Lazy2(valueBuilder, lock)
}
