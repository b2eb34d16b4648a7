/*
 * Drives MainActivity and the screens it opens: category rows and the detail page, status rows
 * rebuilt on resume, vip fields refreshed from the backend, navigation and the relaunch after an
 * OK result, the floating-window switch with its service and overlay, and leaving by back.
 * RemoveTaskShadow replaces Activity's shadow so that finishAndRemoveTask sets a static flag,
 * which before() clears. Overlay.setUp and tearDown make each test start with no overlay windows.
 * The v extension finds a view by id and fails at once if the layout lacks it.
 */
package com.mivarex.pose.main

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.service.AppConfig
import com.mivarex.pose.R
import com.mivarex.pose.TestSupport
import com.mivarex.pose.TestSupport.glideModel
import com.mivarex.pose.adapter.MainAdapter
import com.mivarex.pose.databinding.ItemMainBinding
import com.mivarex.pose.floatwindow.Overlay
import com.mivarex.pose.model.MainBean
import com.mivarex.pose.service.ForegroundService
import com.mivarex.pose.ui.activity.MainActivity
import com.mivarex.pose.ui.activity.MainInfoActivity
import com.mivarex.pose.ui.activity.MineActivity
import com.mivarex.pose.ui.activity.SettingActivity
import com.mivarex.pose.ui.activity.SplashActivity
import com.mivarex.pose.ui.activity.UnusualActivity
import com.mivarex.pose.ui.view.SwitchButton
import net.ApiUrls
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

/** Records finishAndRemoveTask, which Robolectric otherwise tells apart from finish by nothing. */
@Implements(Activity::class)
class RemoveTaskShadow : ShadowActivity() {
    /**
     * Robolectric calls this in place of Activity.finishAndRemoveTask. It sets the flag and then
     * runs the normal shadow behaviour, so the activity still finishes.
     */
    @Implementation
    override fun finishAndRemoveTask() {
        removed = true
        super.finishAndRemoveTask()
    }

    companion object {
        /**
         * Kept in the companion object so tests can read it without the shadow instance. It is not
         * reset between tests by itself, which is why before() clears it.
         */
        var removed = false
    }
}

/** A view that the screen has. */
fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RemoveTaskShadow::class])
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun before() {
        TestSupport.backend
        RemoveTaskShadow.removed = false
        Overlay.setUp()
    }

    @After
    fun after() = Overlay.tearDown()

    /**
     * setup takes the activity through create, start and resume. The controller is returned so
     * tests can pause and resume the same activity.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Only windows of type TYPE_APPLICATION_OVERLAY are counted, so the activity's own window
     * never adds to the total.
     */
    private fun overlays() = Overlay.views().count { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

    /**
     * Takes the next started service off the record, so each call only sees a newer start; it
     * returns null once none is left.
     */
    private fun startedService() = shadowOf(app).nextStartedService?.component?.className

    @Test
    fun categoriesOpenTheirPoseDetail() {
        val activity = main().get()
        val list = activity.v<RecyclerView>(R.id.recyclerView)
        // The rows the RecyclerView laid out, read through their data bindings.
        val rows = (0 until list.childCount).map { DataBindingUtil.getBinding<ItemMainBinding>(list.getChildAt(it))!! }
        assertEquals(listOf("自拍", "日常", "型男", "情侣", "朋友", "探店", "校园", "旅行"), rows.map { it.titleView.text.toString() })
        assertEquals("日常瞬间，独特视角，捕捉生活之美", rows[1].subtitleView.text.toString())
        // The first three categories have their own images, and the remaining five all reuse
        // zipai, for eight rows in all.
        assertEquals(listOf(R.drawable.zipai, R.drawable.riChang, R.drawable.leixiong) + List(5) { R.drawable.zipai },
            rows.map { shadowOf(it.imageView.drawable).createdFromResId })
        // a recycled row bound to another category shows that one's texts
        activity.adapter.onBindViewHolder(list.getChildViewHolder(list.getChildAt(0)) as MainAdapter.ViewHolder, 1)
        assertEquals(listOf("日常", "日常瞬间，独特视角，捕捉生活之美"), listOf(rows[0].titleView.text.toString(), rows[0].subtitleView.text.toString()))

        rows[1].root.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(MainInfoActivity::class.java.name, open.component!!.className)
        // The category reaches MainInfoActivity as a Serializable MainBean under the key "data".
        val bean = open.getSerializableExtra("data") as MainBean
        assertEquals("日常", bean.title)
        val info = Robolectric.buildActivity(MainInfoActivity::class.java, open).setup().get()
        // Both detail images are expected to be loaded with their drawable resource ids, compared
        // as text.
        assertEquals(R.drawable.riChang.toString(), glideModel(info.v<View>(R.id.imageView)))
        assertEquals(R.drawable.riChang2.toString(), glideModel(info.v<View>(R.id.imageView2)))
    }

    @Test
    fun resumeShowsStatusRowsOnlyWithAgreement() {
        // These stored values are what resume reads: no first-permission prompt, a nickname and
        // avatar, the floating window off, and tips 2, 4 and 5 given.
        AppConfig.isFirstPerm = false
        AppConfig.nickname = "小明"
        AppConfig.imageUrl = ApiUrls.BASE + "avatar.png"
        AppConfig.isShow = false
        AppConfig.tips2 = true; AppConfig.tips4 = true; AppConfig.tips5 = true
        val nm = app.getSystemService(NotificationManager::class.java)!!

        // Without the agreement: no notification, rows left as laid out.
        val before = main().get()
        // Without the agreement nothing is posted, and the nickname row keeps its laid-out text.
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
        assertEquals("点击登录", before.v<TextView>(R.id.nick_name).text.toString())

        AppConfig.userAgreement = true
        val controller = main()
        val a = controller.get()
        val text1 = a.v<TextView>(R.id.textView1)
        val text2 = a.v<TextView>(R.id.textView2)
        val tips = a.v<TextView>(R.id.tips1)
        // With the agreement, setup posts notification id 3 under the app title.
        assertEquals("拍照姿势", shadowOf(shadowOf(nm).getNotification(3)).contentTitle)
        assertFalse(a.v<SwitchButton>(R.id.switch_button).isChecked)
        assertEquals("小明", a.v<TextView>(R.id.nick_name).text.toString())
        assertEquals(AppConfig.imageUrl, glideModel(a.v<View>(R.id.image)))
        // No overlay permission: red row, warning added once however often the screen resumes.
        nm.cancelAll()
        controller.pause().resume()
        assertNull(shadowOf(nm).getNotification(3))
        assertEquals("权限未打开，不能正常使用", tips.text.toString())
        // #d81e06 is the red used for a row with a missing permission.
        assertEquals(Color.parseColor("#d81e06"), text1.currentTextColor)
        assertEquals("浮窗权限未打开", text2.text.toString())

        // Overlay permission but a tip missing: still red; the warning goes and the default text fills in.
        ShadowSettings.setCanDrawOverlays(true)
        // Turning off tips5 alone keeps the row red, even with overlays allowed.
        AppConfig.tips5 = false
        controller.pause().resume()
        assertEquals(Color.parseColor("#d81e06"), text2.currentTextColor)
        assertEquals("需要必要权限保证软件正常使用", text2.text.toString())

        AppConfig.tips5 = true
        AppConfig.isShow = true
        // Once every tip is given and the window is on, the switch shows checked, the permission
        // icon is the square one, the colours return to the theme's and the warning text is
        // cleared.
        controller.pause().resume()
        assertTrue(a.v<SwitchButton>(R.id.switch_button).isChecked)
        assertEquals(R.drawable.icon_square, shadowOf(a.v<ImageView>(R.id.permission).drawable).createdFromResId)
        assertEquals(a.getColor(R.color.colorText), text1.currentTextColor)
        assertEquals(a.getColor(R.color.colorI), text2.currentTextColor)
        assertEquals("", tips.text.toString())
        assertEquals("需要必要权限保证软件正常使用", text2.text.toString())
    }

    @Test
    fun loggedInUserVipFieldsRefreshedFromBackend() {
        TestSupport.signIn()
        AppConfig.isVip = true
        AppConfig.vip1 = true

        main()
        // isInvite becoming "N" marks that the user/info reply has been applied. That reply also
        // clears both vip flags set above.
        assertTrue(TestSupport.idleUntil { AppConfig.isInvite == "N" })
        assertEquals(AppConfig.userId, TestSupport.backend.lastRequest("user/info")!!["userId"])
        assertFalse(AppConfig.isVip)
        assertFalse(AppConfig.vip1)
    }

    @Test
    fun rowsOpenScreensAndOkResultRelaunches() {
        val controller = main()
        val a = controller.get()
        a.v<View>(R.id.login).performClick()
        assertEquals(MineActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.v<View>(R.id.record).performClick()
        assertEquals("https://beian.miit.gov.cn", shadowOf(a).nextStartedActivity.dataString)
        a.v<View>(R.id.yemian1).performClick()
        val unusual = shadowOf(a).nextStartedActivityForResult
        assertEquals(UnusualActivity::class.java.name, unusual.intent.component!!.className)
        // Both screens are started for a result with request code 1.
        assertEquals(1, unusual.requestCode)
        a.v<View>(R.id.setting).performClick()
        val setting = shadowOf(a).nextStartedActivityForResult
        assertEquals(SettingActivity::class.java.name, setting.intent.component!!.className)
        assertEquals(1, setting.requestCode)

        // A cancelled result leaves the screen open. An OK result finishes it and starts
        // SplashActivity with FLAG_ACTIVITY_CLEAR_TOP, using plain finish while isRecents is off.
        shadowOf(a).receiveResult(unusual.intent, Activity.RESULT_CANCELED, null)
        assertFalse(a.isFinishing)
        shadowOf(a).receiveResult(setting.intent, Activity.RESULT_OK, Intent())
        assertTrue(a.isFinishing)
        assertFalse(RemoveTaskShadow.removed)
        val relaunch = shadowOf(a).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, relaunch.component!!.className)
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        // With isRecents set, the same OK result removes the whole task and still relaunches the
        // splash.
        AppConfig.isRecents = true
        val b = main().get()
        shadowOf(b).receiveResult(Intent(b, UnusualActivity::class.java), Activity.RESULT_OK, Intent())
        assertTrue(RemoveTaskShadow.removed)
        assertEquals(SplashActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
    }

    @Test
    fun floatingSwitchPressesOnlyStoreAndSwitchModes() {
        // With the window stored off, setup starts the foreground service instead of showing the
        // overlay.
        AppConfig.isShow = false
        val a = main().get()
        assertEquals(ForegroundService::class.java.name, startedService())
        val sw = a.v<SwitchButton>(R.id.switch_button)
        // press marks the switch as pressed around the click so that it counts as a user tap.
        // Clearing the flag afterwards leaves the switch unpressed for the later code-set check.
        fun press() { sw.isPressed = true; sw.performClick(); sw.isPressed = false }

        // On without overlay permission: stored, permission asked, service stopped, nothing shown.
        press()
        assertTrue(AppConfig.isShow)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.fw_text)!!.text.startsWith("悬浮窗功能"))
        // Turning the window on stops ForegroundService even though no overlay can be shown yet.
        assertEquals(ForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(0, overlays())

        ShadowSettings.setCanDrawOverlays(true)
        // With permission granted, a press while the window is on turns it off and starts the
        // service.
        press()
        assertFalse(AppConfig.isShow)
        assertEquals(ForegroundService::class.java.name, startedService())
        ShadowDialog.reset()
        // With permission granted, turning the window on asks nothing, stops the service and adds
        // exactly one overlay; resetting the dialog record first is what makes the null check
        // meaningful.
        press()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(ForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(1, overlays())
        press()
        assertEquals(ForegroundService::class.java.name, startedService())
        // The overlay is removed by posted work, so the main looper must idle before the count
        // drops back to zero.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, overlays())

        // Set in code: nothing stored, started or stopped.
        sw.isChecked = true
        assertFalse(AppConfig.isShow)
        assertNull(startedService())
        assertNull(shadowOf(app).nextStoppedService)
        assertEquals(0, overlays())
    }

    @Test
    fun storedValueAtStartShowsWindow() {
        // Overlay permission is granted before setup, so the stored switch value alone decides
        // that one overlay shows and no service starts.
        ShadowSettings.setCanDrawOverlays(true)
        main()
        assertEquals(1, overlays())
        assertNull(startedService())
    }

    @Test
    fun backLeavesNormallyOrRemovesTaskWithRecentsLock() {
        val a = main().get()
        a.onBackPressed()
        // Idling lets work posted by onBackPressed run before checking that the activity finished
        // normally.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.isFinishing)
        assertFalse(RemoveTaskShadow.removed)
        AppConfig.isRecents = true
        val b = main().get()
        b.onBackPressed()
        // With isRecents set, back finishes the activity by removing its task.
        assertTrue(RemoveTaskShadow.removed)
        assertTrue(b.isFinishing)
    }
}
