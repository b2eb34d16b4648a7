/*
 * Builds the home screen: a fixed list of eight MainBean entries in a non-scrolling RecyclerView,
 * buttons that open other activities, and a switch that picks between the floating ring window and
 * the foreground service. AppConfig holds the shared state. onCreate reads and writes isShow and
 * copies the user's VIP fields from a user-info response. onResume redraws the switch, permission
 * hints, avatar and nickname from AppConfig. SettingActivity and UnusualActivity are started with
 * request code 1, and a RESULT_OK coming back restarts the app from its launch intent.
 */
package com.mivarex.pose.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.zhxu.okhttps.OkHttps

import com.mivarex.pose.App
import com.mivarex.pose.R
import com.mivarex.pose.adapter.MainAdapter
import com.mivarex.pose.floatwindow.FloatRingWindow
import com.mivarex.pose.model.MainBean
import com.mivarex.pose.model.UserBean
import com.mivarex.pose.model.Version
import com.mivarex.pose.service.ForegroundService
import com.mivarex.pose.ui.view.CircleImageView
import com.mivarex.pose.ui.view.SwitchButton

import net.ApiUrls
import net.ImageLoader

import web.BrowserLauncher

import app.permission.FloatingWindowDialog

import app.service.ApiRequestBuilder
import app.service.AppConfig
import app.service.NotificationHelper

import x2.InstallDialogManager

class MainActivity : BaseActivity() {


    /**
     * Only request code 1 with RESULT_OK is handled, and both SettingActivity and UnusualActivity
     * use code 1, so either one can trigger the restart. isRecents decides whether the task is
     * also removed from the recents list before the launch intent is started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (AppConfig.isRecents == false) {
                finish()
                // finish() only schedules this activity's teardown, so the package manager and
                // startActivity still work after it.
                val launchIntent: Intent? = packageManager.getLaunchIntentForPackage(packageName)
                if (launchIntent != null) {
                    // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of
                    // the launch activity in the task.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                startActivity(launchIntent)

            } else {
                // finishAndRemoveTask drops the whole task from recents, unlike the plain finish
                // in the branch above.
                finishAndRemoveTask()
                val launchIntent: Intent? = packageManager.getLaunchIntentForPackage(packageName)
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                startActivity(launchIntent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // adapter is lateinit, so it must be assigned here before submitList uses it.
        adapter = MainAdapter(this)

        // Returning false stops the RecyclerView from scrolling vertically, however many rows it
        // holds.
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // Entries are built in display order, and each one carries two drawable resource ids,
        // image and image2.
        val list: MutableList<MainBean> = ArrayList<MainBean>()

        val item: MainBean = MainBean()
        item.title = "自拍"
        item.content = "拍照不再尴尬，瞬间提升时尚感"
        item.image = R.drawable.zipai
        item.image2 = R.drawable.zipai2

        list.add(item)

        val item2: MainBean = MainBean()
        item2.title = "日常"
        item2.content = "日常瞬间，独特视角，捕捉生活之美"
        item2.image = R.drawable.riChang
        item2.image2 = R.drawable.riChang2

        list.add(item2)

        val item3: MainBean = MainBean()
        item3.title = "型男"
        item3.content = "时尚先锋，品质男士，打造个性魅力。"
        item3.image = R.drawable.leixiong
        item3.image2 = R.drawable.leixiong2

        list.add(item3)

        val item4: MainBean = MainBean()
        item4.title = "情侣"
        item4.content = "爱情长存，甜蜜相伴，你我携手共度人生。"
        // This entry and the ones after it reuse the first entry's zipai drawables; only their
        // title and content differ.
        item4.image = R.drawable.zipai
        item4.image2 = R.drawable.zipai2

        list.add(item4)

        val item5: MainBean = MainBean()
        item5.title = "朋友"
        item5.content = "友情长存，快乐相随，你我同行共度风雨。"
        item5.image = R.drawable.zipai
        item5.image2 = R.drawable.zipai2

        list.add(item5)

        val item6: MainBean = MainBean()
        item6.title = "探店"
        item6.content = "发现美好，品味生活，探店之旅，收获无限惊喜！"
        item6.image = R.drawable.zipai
        item6.image2 = R.drawable.zipai2

        list.add(item6)


        val item7: MainBean = MainBean()
        item7.title = "校园"
        item7.content = "书香满园，青春无悔，校园生活，梦想起航！"
        item7.image = R.drawable.zipai
        item7.image2 = R.drawable.zipai2

        list.add(item7)

        val item8: MainBean = MainBean()
        item8.title = "旅行"
        item8.content = "游历世界，领略风光，旅行开启，心灵之旅！"
        item8.image = R.drawable.zipai
        item8.image2 = R.drawable.zipai2

        list.add(item8)

        adapter.submitList(list)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The user-info request runs only for a logged-in user, with AppConfig.userId as the body
        // parameter.
        if (UserBean.isLogin()) {


            OkHttps.async(ApiUrls.USER_INFO).setBodyPara(AppConfig.userId)
                .setOnResponse { result ->
                    try {
                        // A null body, a failed parse or missing data throws inside the try and is
                        // swallowed, which leaves the earlier AppConfig values unchanged.
                        val userBean = result?.body?.toBean(UserBean::class.java)
                        // Only code 200 copies the six VIP and invite fields into AppConfig; any
                        // other code leaves them as they were.
                        if (userBean!!.code == 200) {
                            AppConfig.isVip = userBean!!.data.isVip
                            AppConfig.vip1 = userBean!!.data.vip1
                            AppConfig.vipExpireDate = userBean!!.data.vipExpireDate
                            AppConfig.inviteCodes = userBean!!.data.inviteCodes
                            AppConfig.vipBean = userBean!!.data.vipBean
                            AppConfig.isInvite = userBean!!.data.isInvite
                        }
                    } catch (e: Exception) {
                    }
                }
                .post()
        }

        findViewById<RelativeLayout>(R.id.login).setOnClickListener {

            startActivity(Intent(this, MineActivity::class.java))

        }


        // Request code 1 routes a RESULT_OK from this page through onActivityResult, which
        // restarts the app.
        findViewById<LinearLayout>(R.id.yemian1).setOnClickListener {
            startActivityForResult(
                Intent(
                    this,
                    UnusualActivity::class.java
                ), 1
            )

        }


        // Uses the same request code 1 as the page above, so a RESULT_OK from settings also
        // restarts the app.
        findViewById<ImageView>(R.id.setting).setOnClickListener {
            startActivityForResult(
                Intent(
                    this,
                    SettingActivity::class.java
                ), 1
            )

        }

        //前往备案管理系统查看备案
        findViewById<TextView>(R.id.record).setOnClickListener {
            val url = "https://beian.miit.gov.cn"
            BrowserLauncher.openUrl(this, url)

        }


        findViewById<SwitchButton>(R.id.switch_button)
            .setOnCheckedChangeListener { view, isChecked ->
                // 只有用户主动点击时才触发
                if (!view.isPressed) return@setOnCheckedChangeListener
                // isShow is saved before the permission check, so it stays true even while overlay
                // permission is missing.
                AppConfig.isShow = isChecked
                if (isChecked) {
                    // The dialog lists getMissingPermissions(). The code does not wait for it, and
                    // goes on to stop the service and try the ring window straight away.
                    if (!Settings.canDrawOverlays(this)) {
                        val dialog = FloatingWindowDialog(this)
                        dialog.show("悬浮窗功能\n用于提供拍照姿势功能\n\n", getMissingPermissions())
                    }
                    val intent = Intent(this, ForegroundService::class.java)
                    stopService(intent)
                    // Whether the ring actually appears is left to showIfAllowed.
                    FloatRingWindow.showIfAllowed()
                } else {

                    // Switching off reverses the on branch: the service is started from the
                    // application context and the ring window is hidden.
                    val context = App.instance

                    // Start ForegroundService
                    val intent = Intent(context, ForegroundService::class.java)
                    // From API 26, a service started this way must use startForegroundService,
                    // which expects the service to call startForeground soon after.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent)
                    } else {
                        context.startService(intent)
                    }

                    FloatRingWindow.hide()
                }
            }

        //更新
        if (AppConfig.userAgreement) {

            // The version check is built only after the user has accepted the agreement, and its
            // parameters come from ApiRequestBuilder.
            val builder = ApiRequestBuilder(this)
            OkHttps.async(ApiUrls.CHECK_VERSION).setBodyPara(builder.buildParams())
                .setOnResponse { result ->
                    val fixVersion = result?.body?.toBean(Version::class.java)

                    // Any code other than 200 shows a toast, opens the store page, stops the
                    // foreground service and ends the process with System.exit(0).
                    if (fixVersion!!.code != 200) {

                        App.showToast("请使用正版软件，软件即将退出")
                        BrowserLauncher.openAppStore(
                            this,
                            "https://sj.qq.com/appdetail/com.mivarex.pose"
                        )
                        val intent = Intent(this, ForegroundService::class.java)
                        stopService(intent)
                        // 使用System.exit()来退出应用
                        System.exit(0)

                    }
                }
        }

        // The startup state follows the same stored isShow that the switch listener writes.
        if (AppConfig.isShow) {
            FloatRingWindow.showIfAllowed()
        } else {
            // Same steps as the switch-off branch, so at startup either the ring window or the
            // foreground service is active, matching the stored isShow.
            val context = App.instance

            // Start ForegroundService
            val intent = Intent(context, ForegroundService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }

            FloatRingWindow.hide()
        }

    }


    /**
     * Assigned in onCreate before any other use.
     */
    lateinit var adapter: MainAdapter


    /**
     * Runs on every return to this screen, so permissions granted elsewhere are reflected in the
     * switch and the hint texts.
     */
    override fun onResume() {
        super.onResume()
        // The notificationShown flag on the application object makes the notification be created
        // once per process, not on every resume.
        if (!App.instance.notificationShown) {
            if (AppConfig.userAgreement) {
                App.instance.notificationShown = true
                // Id 3 is passed both here and to showNotification, so the two calls must keep
                // using the same id.
                NotificationHelper.createNotification(
                    getString(R.string.app_name),
                    "",
                    3,
                    "拍照姿势",
                    100,
                    100
                )
                NotificationHelper.showNotification(3)
            }
        }
        // The switch listener ignores this programmatic change because the view is not pressed, so
        // isShow is not written back.
        findViewById<SwitchButton>(R.id.switch_button).isChecked = AppConfig.isShow

        if (AppConfig.userAgreement) {
            // The ready state needs overlay permission and all three of tips2, tips4 and tips5; if
            // any one is false, the warning branch runs.
            if (Settings.canDrawOverlays(this) && AppConfig.tips2 && AppConfig.tips4 && AppConfig.tips5) {
                findViewById<ImageView>(R.id.permission).setImageResource(R.drawable.icon_square)
                findViewById<AppCompatTextView>(R.id.textView1).setTextColor(resources.getColor(R.color.colorText))
                findViewById<AppCompatTextView>(R.id.textView2).setTextColor(resources.getColor(R.color.colorI))
                findViewById<AppCompatTextView>(R.id.tips1).setText("")
            } else {
                findViewById<AppCompatTextView>(R.id.tips1).setText("权限未打开，不能正常使用")
                // Both labels get the same fixed warning colour, and tips1 gets the warning text.
                findViewById<AppCompatTextView>(R.id.textView1).setTextColor(Color.parseColor("#d81e06"))
                findViewById<AppCompatTextView>(R.id.textView2).setTextColor(Color.parseColor("#d81e06"))


            }
            // The overlay warning is added once to or removed from the text already shown, so the text
            // is never built from scratch. Removing it can leave the view empty, which the check
            // below fills with a default message.
            if (!Settings.canDrawOverlays(this)) {
                // The phrase is stripped and then appended, so it appears exactly once. Starting
                // from "A", the text becomes "A" plus the phrase, and the next resume strips it
                // and adds it back, leaving still one copy.
                findViewById<AppCompatTextView>(R.id.textView2).setText(
                    findViewById<AppCompatTextView>(R.id.textView2).text.toString().replace("浮窗权限未打开", "") + "浮窗权限未打开"
                )
            } else {
                findViewById<AppCompatTextView>(R.id.textView2).setText(
                    findViewById<AppCompatTextView>(R.id.textView2).text.toString()
                        .replace("浮窗权限未打开", "")
                )

            }



            // Covers the case where removing the overlay phrase left textView2 empty.
            if (TextUtils.isEmpty(findViewById<AppCompatTextView>(R.id.textView2).text)) {
                findViewById<AppCompatTextView>(R.id.textView2).setText("需要必要权限保证软件正常使用")
            }
            // The avatar and nickname are refreshed only after the user has accepted the
            // agreement, using the URL and name stored in AppConfig.
            ImageLoader.loadImage(
                this,
                AppConfig.imageUrl,
                findViewById<CircleImageView>(R.id.image),
                R.drawable.icon_head
            )
            findViewById<TextView>(R.id.nick_name).text = AppConfig.nickname
        }
    }

    override fun onBackPressed() {
        // finish() is passed as a callback. Once this call returns, isRecents picks between normal
        // back handling and removing the task from recents.
        InstallDialogManager.getInstance().tryShowInstallDialogWhenExit(
            this
        ) { finish() }
        if (AppConfig.isRecents == false) {
            super.onBackPressed()
        } else {
            finishAndRemoveTask()
        }
    }


}
