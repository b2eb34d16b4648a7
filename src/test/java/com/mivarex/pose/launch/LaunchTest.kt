/*
 * Exercises app start through the launcher intent: the splash screen and its agreement dialog, and
 * what agreeing or declining does. It also covers how the backend's splash flag chooses between
 * going straight to MainActivity and the no-ad fallback wait, and what App.onCreate does once the
 * agreement is stored. The tests share AppConfig and the TestSupport backend, and
 * restoreSplashFlag puts the flag back to "0" after each test so that one test's flag cannot reach
 * the next. Posted work waits on the paused main looper, so tests either idle it until a condition
 * holds or advance its clock.
 */
package com.mivarex.pose.launch

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import app.service.AppConfig
import com.mivarex.pose.App
import com.mivarex.pose.R
import com.mivarex.pose.TestSupport
import com.mivarex.pose.listener.AlarmReceiver
import com.mivarex.pose.ui.activity.MainActivity
import com.mivarex.pose.ui.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val looper get() = shadowOf(Looper.getMainLooper())

    @After
    fun restoreSplashFlag() = TestSupport.backend.setSplashFlag("0")

    private fun launchSplash(): SplashActivity {
        // The bare backend access is evaluated only for its effect, before the activity is built.
        TestSupport.backend
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
    }

    /** Takes the started activities off the record until MainActivity is found. */
    private fun startedMain(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }
        .any { it.component?.className == MainActivity::class.java.name }

    /**
     * Treated as registered when any broadcast the application sent carries this register action.
     * The tests use it as the sign that initSdks ran.
     */
    private fun wxRegistered() = shadowOf(app).broadcastIntents
        .any { it.action == "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER" }

    @Test
    fun freshInstallStartsSplashWithAgreementDialog() {
        TestSupport.backend
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class is taken from the launcher intent's component rather than named, so the
        // assertion below also checks that the manifest's launcher entry is SplashActivity.
        val cls = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        assertEquals(SplashActivity::class.java, activity.javaClass)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById<View>(R.id.checkbox))
    }

    @Test
    fun agreeWithBoxStoresAgreementStartsSdksAndGoesToMain() {
        val splash = launchSplash()
        val dialog = ShadowDialog.getLatestDialog()
        // The checkbox must be clicked before yes; the next test shows that without it the dialog
        // stays up.
        dialog.findViewById<View>(R.id.checkbox)!!.performClick()
        dialog.findViewById<View>(R.id.yes)!!.performClick()
        assertTrue(AppConfig.userAgreement)
        assertTrue(startedMain(splash))
        assertTrue(splash.isFinishing)
        assertTrue(wxRegistered()) // initSdks ran
        assertFalse(dialog.isShowing)
    }

    @Test
    fun agreementDialogWithoutBoxLinksAndDecline() {
        val splash = launchSplash()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.yes)!!.performClick()
        assertEquals("请点击我已经阅读用户协议、隐私政策", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // contains is checked rather than userAgreement, so "never stored" is told apart from
        // "stored as false"; after declining, the stored value reads back false.
        assertFalse(AppConfig.contains("userAgreement"))

        dialog.findViewById<View>(R.id.user)!!.performClick()
        assertEquals("https://vendor.example/app/user.html", shadowOf(splash).nextStartedActivity.dataString)
        dialog.findViewById<View>(R.id.owen)!!.performClick()
        assertEquals("https://vendor.example/app/privacy.html", shadowOf(splash).nextStartedActivity.dataString)

        dialog.findViewById<View>(R.id.no)!!.performClick()
        assertEquals("同意服务协议和隐私政策方可正常使用！", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        assertTrue(splash.isFinishing)
        // Null here means declining started nothing: the two link pages were already taken off the
        // record by the earlier nextStartedActivity calls.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(AppConfig.userAgreement)
    }

    @Test
    fun positiveSplashFlagGoesStraightToMain() {
        AppConfig.userAgreement = true
        TestSupport.backend.setSplashFlag("1")
        val splash = launchSplash()
        // the looper clock is not advanced: no ad and no minimum display time on this path
        assertTrue(TestSupport.idleUntil { startedMain(splash) })
        assertTrue(splash.isFinishing)
    }

    @Test
    fun otherSplashFlagsEndOnMainThroughNoAdFallbacks() {
        AppConfig.userAgreement = true
        // The third case stores an object whose toString throws IOException, so turning the splash
        // value into text fails; the zero and non-number cases sit alongside it.
        val failedRequest = object { override fun toString(): String = throw IOException("stand-in drops the request") }
        for ((case, flag) in listOf<Pair<String, Any>>("zero" to "0", "non-number" to "abc", "failed" to failedRequest)) {
            TestSupport.backend.data()["splash"] = flag
            val splash = launchSplash()
            // CSJ and then SplashAD report no ad; the close waits for the rest of the minimum display time
            assertTrue(case, TestSupport.idleUntil { looper.nextScheduledTaskTime > Duration.ZERO })
            // While the close is still waiting, MainActivity must not have been started.
            assertFalse(case, startedMain(splash))
            // Back and home are both reported as handled, and neither may finish the splash during
            // the wait.
            for (key in listOf(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME)) {
                assertTrue(splash.onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key)))
            }
            assertFalse(splash.isFinishing)
            // Running the looper clock on by 1500 ms uses up the remaining display time; after
            // that MainActivity is started and the splash finishes.
            looper.idleFor(Duration.ofMillis(1500))
            assertTrue(case, startedMain(splash))
            assertTrue(splash.isFinishing)
        }
    }

    /** Logs in a backend user whose paid order of [days] made it a vip1 account (0 days: lapsed). */
    private fun loggedInUserWithOrder(days: Int): String {
        val userId = TestSupport.signIn().userId
        TestSupport.payOrder(userId, days)
        return userId
    }

    /** App start with the agreement given: the genuineness exit stopped, then the delayed user fetch. */
    private fun startAgreedApp() {
        AppConfig.userAgreement = true
        val exits = TestSupport.exitAttempts
        // onCreate is called again on the running application, now that the agreement is stored,
        // so its agreed-start path runs.
        app.onCreate()
        // exitAttempts is read before the start, so only exit attempts caused by this start count.
        assertTrue(TestSupport.idleUntil { TestSupport.exitAttempts > exits })
        looper.idleFor(Duration.ofMillis(10))
    }

    @Test
    fun appStartOnceAgreedRunsInitSdks() {
        assertEquals(3, AppConfig["app_version_code", 0]) // stored by this fresh install's first start
        val userId = loggedInUserWithOrder(30)
        startAgreedApp()
        // An AlarmReceiver instance must be registered for the alarm action.
        assertTrue(shadowOf(app).getReceiversForIntent(Intent(AlarmReceiver.getAlarmAction())).any { it is AlarmReceiver })
        assertTrue(wxRegistered())
        assertTrue(ShadowToast.showedToast("请使用正版软件，软件即将退出"))

        assertTrue(TestSupport.idleUntil { AppConfig.vip1 })
        // lastRequest gives the most recent user/info request; its userId must be the signed-in
        // user.
        assertEquals(userId, TestSupport.backend.lastRequest("user/info")!!["userId"])
        assertTrue(AppConfig.vipExpireDate > System.currentTimeMillis())
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()
        // The alarm is set to fire exactly at the vip expiry time stored in AppConfig.
        assertEquals(AppConfig.vipExpireDate, alarm!!.triggerAtTime)
    }

    @Test
    fun appStartWithLapsedAccountSetsNoAlarm() {
        loggedInUserWithOrder(0)
        startAgreedApp()
        // vipExpireDate turning positive shows that the user fetch came back even though the
        // account is not vip1. Only after that do the false vip1 and the missing alarm mean
        // anything.
        assertTrue(TestSupport.idleUntil { AppConfig.vipExpireDate > 0 })
        assertFalse(AppConfig.vip1)
        assertNull(shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
    }
}
