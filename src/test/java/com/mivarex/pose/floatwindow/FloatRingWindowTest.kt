/*
 * Exercises FloatRingWindow through the views Overlay records. The ball appears only with overlay
 * permission, and tapping it opens a panel whose tabs and pose grid come from the raw poses
 * resource. A free pose shows its two images, marks its row and sends a posephoto event. A
 * members-only pose needs a login, then the backend's VIP answer, which is stored before the pose
 * shows. Overlay and the analytics events are cleared around each test, so single() sees only this
 * test's event.
 */
package com.mivarex.pose.floatwindow

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.service.AppConfig
import com.google.gson.JsonParser
import com.mivarex.pose.App
import com.mivarex.pose.R
import com.mivarex.pose.TestSupport
import com.mivarex.pose.TestSupport.glideModel
import com.mivarex.pose.adapter.ImageAdapter
import com.mivarex.pose.adapter.ImageTextAdapter
import com.umeng.analytics.MobclickAgent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The floating ball and its pose panel, as App and AccService drive FloatRingWindow. */
@RunWith(RobolectricTestRunner::class)
class FloatRingWindowTest {

    /**
     * A getter, so it reads a fresh window after destroy() replaces the old one.
     */
    private val window get() = FloatRingWindow.instance

    @Before
    fun setUp() {
        Overlay.setUp()
        MobclickAgent.sentEvents.clear()
    }

    @After
    fun tearDown() {
        Overlay.tearDown()
        MobclickAgent.sentEvents.clear()
    }

    /** Runs the main looper (frames, diff results, HTTP answers) until [done] holds. */
    private fun await(what: String, done: () -> Boolean) = assertTrue(what, TestSupport.idleUntil(5000) {
        // Each round also moves the looper clock 20 ms. RecyclerView frames and diff results are
        // posted with delays that a plain idle() would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        done()
    })

    private fun openPanel(): View {
        ShadowSettings.setCanDrawOverlays(true)
        FloatRingWindow.showIfAllowed()
        Overlay.ball()!!.performClick()
        val panel = Overlay.panel()!!
        // The panel can be used only once the pose list has bound children.
        await("panel laid out") { panel.requireViewById<RecyclerView>(R.id.float_poses).childCount > 0 }
        return panel
    }

    private fun poses(panel: View) = panel.requireViewById<RecyclerView>(R.id.float_poses)
    private fun images(panel: View) = poses(panel).adapter as ImageAdapter
    /**
     * Throws if no holder is bound at that position.
     */
    private fun tap(list: RecyclerView, pos: Int) = list.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    /**
     * The row background's resource id is what tells a marked row from an unmarked one.
     */
    private fun rowBg(panel: View, pos: Int) =
        shadowOf(poses(panel).findViewHolderForAdapterPosition(pos)!!.itemView.background).createdFromResId

    @Test
    fun ballShowsOnlyWithOverlayPermissionAndHidesAndDestroysOnRequest() {
        // No overlay permission yet, so nothing is added.
        FloatRingWindow.showIfAllowed()
        assertTrue(Overlay.views().isEmpty())

        ShadowSettings.setCanDrawOverlays(true)
        FloatRingWindow.showIfAllowed()
        // A second show with the ball already up adds no view, as the count of one confirms.
        window.showWhenPermitted()
        val ball = Overlay.ball()!!
        assertEquals(1, Overlay.views().size)
        ball.performClick()
        assertNotNull(Overlay.panel())

        // hide() removes the views but keeps the window. The next show reuses the same ball and
        // comes back without the panel.
        FloatRingWindow.hide()
        assertTrue(Overlay.views().isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        window.showWhenPermitted()
        assertSame(ball, Overlay.ball())
        assertNull(Overlay.panel())

        // destroy() drops the window, so the next show builds a new ball.
        window.destroy()
        assertTrue(Overlay.views().isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        window.showWhenPermitted()
        assertNotSame(ball, Overlay.ball())
    }

    @Test
    fun panelHasOneTabPerCategoryAndATabFiltersThePoses() {
        // Expected tabs and poses come from the same raw resource the panel loads, so the test
        // follows the data.
        val data = JsonParser.parseString(App.instance.resources.openRawResource(R.raw.poses).bufferedReader().readText()).asJsonObject
        val categories = data["categories"].asJsonArray.map { it.asJsonObject["text"].asString to it.asJsonObject["key"].asString }
        val poseData = data["poses"].asJsonArray.map { it.asJsonObject }
        fun url1sOf(key: String) = poseData.filter { it["titleKey"].asString == key }.map { it["url1"].asString }

        val panel = openPanel()
        val tabs = panel.requireViewById<RecyclerView>(R.id.float_tabs)
        assertEquals(categories, (tabs.adapter as ImageTextAdapter).currentList.map { it.text to it.key })
        assertEquals(url1sOf(categories[0].second), images(panel).currentList.map { it.url1 })
        // The first cell's thumbnail request is for the first pose's url1.
        assertEquals(url1sOf(categories[0].second)[0], glideModel(poses(panel).getChildAt(0).requireViewById<View>(R.id.roundImage)))
        fun tabColor(pos: Int) = (tabs.findViewHolderForAdapterPosition(pos)!!.itemView.requireViewById<TextView>(R.id.text)).currentTextColor
        // The selected tab's text is white and the others light grey. Tab 0 starts selected.
        assertEquals(Color.WHITE, tabColor(0))
        assertEquals(Color.parseColor("#c3c0c0"), tabColor(1))

        tap(tabs, 1)
        val key = categories[1].second
        // Both the list and the bound children must match, because the diff lands asynchronously.
        await("thumbnails of $key") { images(panel).currentList.map { it.url1 } == url1sOf(key) && poses(panel).childCount == url1sOf(key).size }
        await("tab 1 marked") { tabColor(1) == Color.WHITE }
        assertEquals(Color.parseColor("#c3c0c0"), tabColor(0))
        // The close control closes the panel and leaves the ball.
        panel.requireViewById<View>(R.id.float_close).performClick()
        assertNull(Overlay.panel())
        assertNotNull(Overlay.ball())
    }

    @Test
    fun freePoseTapShowsItMarksItsRowAndSendsTheEvent() {
        val panel = openPanel()
        // The first pose whose isvip is N. The test needs at least one such pose.
        val pos = images(panel).currentList.indexOfFirst { it.isvip == "N" }
        val pose = images(panel).currentList[pos]
        tap(poses(panel), pos)

        // url2 goes to the large image and url1 to the drag view.
        assertEquals(pose.url2, glideModel(panel.requireViewById<View>(R.id.float_image)))
        assertEquals(pose.url1, glideModel(panel.requireViewById<View>(R.id.float_drag)))
        await("row marked") { rowBg(panel, pos) == R.drawable.comm_select_module_bg }
        (0 until images(panel).itemCount).filter { it != pos }
            .forEach { assertEquals(R.drawable.comm_un_select_module_bg, rowBg(panel, it)) }
        // single() also proves that the tap sent exactly one event.
        val event = MobclickAgent.sentEvents.single()
        assertEquals("posephoto", event.id)
        assertEquals(mapOf("titleKey" to pose.titleKey, "pos" to "$pos"), event.params)
    }

    @Test
    fun membersOnlyPoseNeedsLoginThenVipStateFromTheBackend() {
        val panel = openPanel()
        // Every pose whose isvip is not N. The test uses the first two.
        val members = images(panel).currentList.withIndex().filter { it.value.isvip != "N" }
        val drag = panel.requireViewById<View>(R.id.float_drag)

        tap(poses(panel), members[0].index)
        // Not logged in: only the login toast appears and nothing is shown.
        assertEquals("请登录账号", ShadowToast.getTextOfLatestToast())

        // Logged in, VIP only locally: the backend's answer (not VIP) is stored and decides.
        val userA = TestSupport.signIn().userId
        // The local flag does not decide. The backend's not-VIP answer overwrites it, and the drag
        // view stays empty.
        AppConfig.isVip = true
        tap(poses(panel), members[0].index)
        await("VIP toast") { ShadowToast.getTextOfLatestToast() == "需要开通VIP会员才能使用" }
        assertFalse(AppConfig.isVip)
        assertNull(glideModel(drag))

        // Made a permanent VIP through the backend's own pay flow: the pose shows.
        assertEquals(200, TestSupport.payOrder(userA, -1))
        tap(poses(panel), members[0].index)
        await("pose shown for VIP") { glideModel(drag) == members[0].value.url1 }
        assertTrue(AppConfig.isVip)
        assertEquals(members[0].value.url2, glideModel(panel.requireViewById<View>(R.id.float_image)))
        await("row marked") { rowBg(panel, members[0].index) == R.drawable.comm_select_module_bg }
        // single() shows the refused taps before this one sent no event.
        assertEquals(mapOf("titleKey" to members[0].value.titleKey, "pos" to "${members[0].index}"), MobclickAgent.sentEvents.single().params)

        // A 30-day member (vip1) also gets the pose; its fields are stored.
        val userB = TestSupport.signIn().userId
        // A 30-day order sets vip1 with a future expiry while isVip stays false.
        assertEquals(200, TestSupport.payOrder(userB, 30))
        tap(poses(panel), members[1].index)
        await("pose shown for vip1") { glideModel(drag) == members[1].value.url1 }
        assertTrue(AppConfig.vip1)
        assertFalse(AppConfig.isVip)
        assertTrue(AppConfig.vipExpireDate > System.currentTimeMillis())
    }
}
