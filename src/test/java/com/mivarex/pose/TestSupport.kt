package com.mivarex.pose

import android.os.Looper
import backend.BackendServer
import net.ApiUrls
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.security.Permission

/**
 * What the app's tests share: the backend stand-in on the address ApiUrls is built from, a guard
 * that turns the app's System.exit into a recorded attempt, and a main-looper wait.
 */
object TestSupport {
    /** Exit attempts the guard stopped (the genuineness check's exit path). */
    @Volatile
    var exitAttempts = 0

    val backend: BackendServer by lazy {
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) {
                // Only the app's own exit is stopped; the test runner's exit at the end goes through.
                if (Thread.currentThread().stackTrace.none { it.className.startsWith("com.mivarex.pose.") && !it.className.startsWith("com.mivarex.pose.TestSupport") }) return
                exitAttempts++
                throw SecurityException("exit($status) stopped by the test guard")
            }
        })
        BackendServer.start(URI(ApiUrls.BASE).port)
    }

    /** Runs the main looper until [done] holds or [timeoutMs] passes; a stopped exit is swallowed. */
    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        backend
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            try {
                shadowOf(Looper.getMainLooper()).idle()
            } catch (e: SecurityException) {
                if (e.message?.startsWith("exit(") != true) throw e
            }
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }
}
