/*
 * Shows the settings screen and binds each row to an action: opening accessibility settings, two
 * switches backed by AppConfig, an update check, sharing, a web page and the about screen. The
 * photo switch writes AppConfig.isPhoto at once. When AccService is not running, it also offers a
 * dialog that leads to the accessibility settings or a tutorial. The recents switch stores nothing
 * itself: it flips back and asks for confirmation. Only the confirm button stores
 * AppConfig.isRecents and finishes the activity with RESULT_OK.
 */
package com.mivarex.pose.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import app.service.AccessibilityHelper
import app.service.AppConfig
import app.service.UpdateAndPayManager
import com.mivarex.pose.R
import com.mivarex.pose.service.AccService
import com.mivarex.pose.ui.view.SwitchButton
import web.BrowserLauncher
import app.permission.ShareHelper

class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setToolbarTitle("设置")

        findViewById<LinearLayout>(R.id.notset).setOnClickListener {
            AccessibilityHelper.openAccessibilitySettings(this)
        }
        // The photo option is cleared whenever the service is not running, before the switch reads
        // it. The switches are set before their listeners are attached, so this initial state
        // fires nothing.
        if(!AccService.isRunning()){
            AppConfig.isPhoto = false
        }
        findViewById<SwitchButton>(R.id.switchYincang).isChecked = AppConfig.isRecents
        findViewById<SwitchButton>(R.id.switchPhoto).isChecked = AppConfig.isPhoto

        findViewById<SwitchButton>(R.id.switchPhoto).setOnCheckedChangeListener(null)
        findViewById<SwitchButton>(R.id.switchYincang).setOnCheckedChangeListener(null)
        // The new value is saved even when the service is off. The dialog only prompts the user to
        // enable it, and none of its buttons changes isPhoto again.
        findViewById<SwitchButton>(R.id.switchPhoto).setOnCheckedChangeListener { _, isChecked ->
            AppConfig.isPhoto = isChecked
            if(!AccService.isRunning()){
                val mydialog = AlertDialog.Builder(this)
                    .setNegativeButton("操作教程", TutorialClickListener(this))
                    .setNeutralButton("取消", NoOpClickListener())
                    .setPositiveButton("打开", AccessibilitySettingsClickListener(this)).create()
                mydialog.setTitle("打开辅助功能，进入相机应用自动打开")
                mydialog.setMessage("")
                mydialog.show()
            }
        }

        // A tap here does not commit the change. The switch is put back to its previous state, and
        // the confirmation dialog decides whether AppConfig.isRecents changes.
        findViewById<SwitchButton>(R.id.switchYincang).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

                findViewById<SwitchButton>(R.id.switchYincang).isChecked = !isChecked
                // Detaching the listener keeps programmatic changes to the switch from reopening
                // the dialog while it is showing.
                findViewById<SwitchButton>(R.id.switchYincang).setOnCheckedChangeListener(null)
                val mydialog = AlertDialog.Builder(this@SettingActivity)
                    .setNegativeButton("操作教程", ImageActivityClickListener(this@SettingActivity))
                    .setNeutralButton("取消", CancelClickListener())
                    .setPositiveButton("确定", RestartConfirmClickListener(isChecked,this@SettingActivity)).create()
                // Dismissal follows any button, including confirm, so the switch is reset to its
                // old value and this listener is attached again.
                mydialog.setOnDismissListener(DialogInterface.OnDismissListener { dialogInterface: DialogInterface? ->
                    restoreSwitchState(this@SettingActivity, isChecked, this, dialogInterface)
                })
                mydialog.setTitle("确定重启应用")
                mydialog.setMessage("确定近期任务中锁住APP")
                mydialog.show()
            }

            // Receives the anonymous listener as `this` so it can be attached again. The switch
            // has had no listener since the dialog opened, so setting it back here triggers
            // nothing.
            private fun restoreSwitchState(
                activity: SettingActivity,
                isChecked: Boolean,
                listener: CompoundButton.OnCheckedChangeListener,
                di: DialogInterface?
            ) {
                activity.findViewById<SwitchButton>(R.id.switchYincang).isChecked = !isChecked
                activity.findViewById<SwitchButton>(R.id.switchYincang).setOnCheckedChangeListener(null)
                activity.findViewById<SwitchButton>(R.id.switchYincang).setOnCheckedChangeListener(listener)
            }
        })
        findViewById<LinearLayout>(R.id.version).setOnClickListener {
            // The update check runs only after the user agreement has been accepted; otherwise the
            // tap does nothing.
            if (AppConfig.userAgreement) {
                UpdateAndPayManager.getInstance().checkUpdate(this, 2)
            }
        }
        findViewById<TextView>(R.id.shared).setOnClickListener {
            ShareHelper(this).show()
        }
        findViewById<LinearLayout>(R.id.third).setOnClickListener {
            BrowserLauncher.openUrl(this,"https://app.example/app/poseappsdk.html")
        }
        findViewById<TextView>(R.id.about).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }
    }
    /**
     * Negative button of the photo dialog; opens a tutorial page in the browser.
     */
    private class TutorialClickListener(private val activity: SettingActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            BrowserLauncher.openUrl(activity,"https://tutorial.example/romsetting/acc?appName=PoseApp&appLogo=https://tutorial.example/res/image/applogo/logo.png");
        }
    }
    private class NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {

        }
    }
    /**
     * Positive button of the photo dialog; opens the system accessibility settings screen.
     */
    private  class AccessibilitySettingsClickListener(private val activity: SettingActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        }
    }

    /**
     * Negative button of the recents dialog; opens ImageActivity rather than a web page.
     */
    private class ImageActivityClickListener(private val activity: SettingActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            activity.startActivity(Intent(activity, ImageActivity::class.java))
        }
    }

    private class CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // 不做任何操作，对话框取消
        }
    }

    /**
     * Carries the value the user chose so it is stored only on confirm. Cancelling or dismissing
     * the dialog leaves AppConfig.isRecents unchanged.
     */
    private class RestartConfirmClickListener(private val isChecked: Boolean, private val activity: SettingActivity)
        : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            AppConfig.isRecents = isChecked
            //修改状态值确定，取消时就不用改
            val intent = Intent()
            // 设置返回的数据
            activity.setResult(Activity.RESULT_OK, intent)
            // 结束并返回
            activity.finish()
        }
    }
}
