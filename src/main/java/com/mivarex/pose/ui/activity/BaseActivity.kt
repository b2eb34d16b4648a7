/*
 * Base for the app's screens: on creation it registers with ActivityTracker, makes the status bar
 * transparent and, depending on AppConfig flags, shows the agreement notice, runs the
 * runtime-permission check and starts an update check. A granted permission result can start an
 * APK download, whose DownloadManager callbacks become Handler messages: codes 0 to 100 drive a
 * progress notification, 200 installs the file and 404 ends the download. AppConfig.isDownload is
 * set when the download starts and cleared on 200 or 404, and onCreate skips the update check
 * while it is set. checkPayAccess gates paid features behind agreement, version, login and VIP
 * checks.
 */
package com.mivarex.pose.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.Nullable
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.service.AppConfig
import app.service.NotificationHelper
import app.service.UiUtils
import app.service.UpdateAndPayManager
import app.service.WxConfig
import com.mivarex.pose.App
import com.mivarex.pose.R.id
import com.mivarex.pose.model.UserBean
import com.mivarex.pose.R
import com.umeng.analytics.MobclickAgent
import java.io.File
import net.DownloadManager
import helper.ActivityTracker
import web.BrowserLauncher
import app.permission.FloatingWindowDialog
import app.permission.NoticeDialog
import app.permission.PayDialog

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    val permissionRequestCode =1
    /**
     * A var because onCreate and requestMissingPermissions reassign it; checkRequiredPermissions
     * reads whatever it holds at call time.
     */
    var requiredPermissions = arrayOf(
        android.Manifest.permission.ACCESS_NETWORK_STATE,
        android.Manifest.permission.READ_PHONE_STATE,
        android.Manifest.permission.POST_NOTIFICATIONS
    )

    /**
     * Names from requiredPermissions not granted at the last check, rebuilt on each check; the
     * same list object is handed to FloatingWindowDialog and returned by getMissingPermissions.
     */
    private val missingPermissions: MutableList<String?> =
        ArrayList()
    /**
     * Current pay dialog, kept so a repeated checkPayAccess dismisses the old one before showing a
     * new one.
     */
    private var payDialog: PayDialog?=null
    /**
     * Agreement notice created in onCreate, held so onDestroy can dismiss it along with the
     * activity.
     */
    private var noticeDialog: NoticeDialog?=null
    /**
     * Activities are constructed on the main thread, so this no-argument Handler binds to the main
     * looper, and download callbacks update notifications and start the installer there.
     */
    private var mHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            // Values 0 to 100 are progress percentages on notification 2; for example what = 37
            // shows 37 percent on a bar with max 100. The codes 200 and 404 are above 100, so they
            // skip this block.
            if (msg.what <= 100) {
                NotificationHelper.showProgress(
                    "拍照姿势",
                    "下载" + msg.what + "%",
                    2,
                    "拍照姿势下载服务",
                    msg.what,
                    100
                )
            }
            when (msg.what) {
                // Download finished: clear the in-progress flag and the progress notification,
                // forget the update URL, then install the file.
                200 -> {
                    AppConfig.isDownload = false
                    NotificationHelper.cancel(2)
                    //下载完成，弹出对话框提示用户安装
                    val apkPath = WxConfig.ROOT_FOLDER+getString(R.string.app_name) + ".apk"
                    //升级完成
                    App.instance.updateApkUrl = ""
                    // apkPath must equal the download directory plus app name plus .apk used in
                    // onRequestPermissionsResult, or the installer is pointed at a missing file.
                    installApk(this@BaseActivity, apkPath)
                }
                // Download failed: clearing the flag lets onCreate run update checks again, and
                // the progress notification is removed.
                404 -> {
                    AppConfig.isDownload = false
                    NotificationHelper.cancel(2)
                }
            }
        }
    }
    /**
     * Exposes mHandler to the download listener and to subclasses.
     */
    val handler: Handler
        get() = mHandler

    /**
     * Returns true only for a logged-in VIP; each earlier gate shows its own prompt and returns
     * false. Order: agreement notice, then update check when AppConfig.Version is set, then the
     * login screen when openid is empty, then the VIP test, and finally the pay dialog.
     */
    protected open fun checkPayAccess(): Boolean {
        if (!AppConfig.userAgreement) {
            NoticeDialog(this@BaseActivity).showIfNeeded()
            return false
        }
        if (AppConfig.Version) {
            UpdateAndPayManager.getInstance().checkUpdate(this@BaseActivity, 3)
            return false
        }
        if (TextUtils.isEmpty(UserBean.openid())) {
            startActivity(Intent(this@BaseActivity, MineActivity::class.java))
            App.showToast("请先登录账号")
            return false
        }
        if (UserBean.isVIP()) {
            App.showToast("您已经开通永久VIP")
            return true
        }
        // Logs a pay event to analytics, then replaces any open pay dialog with a fresh one.
        MobclickAgent.onEvent(this@BaseActivity, "pay")
        if (payDialog != null) {
            payDialog!!.dismissDialog()
        }
        payDialog = PayDialog(this@BaseActivity)
        payDialog!!.show()
        return false
    }

    /**
     * Depth-first delete: children are removed before their directory because File.delete only
     * removes empty directories; a path that does not exist is ignored.
     */
    private fun deleteRecursively(file: File) {
        if (file.exists()) {
            if (file.isFile) {
                file.delete()
            } else if (file.isDirectory) {
                val files = file.listFiles()
                for (file1 in files) {
                    deleteRecursively(file1)
                }
            }
            file.delete()
        }
    }

    /**
     * Turns each DownloadManager callback into a message on mHandler so all UI work runs on its
     * looper. Progress values must stay within 0 to 100, since 200 and 404 are the completion and
     * error codes.
     */
    private fun downloadFile(url: String, path: String, fileName: String) {
        DownloadManager.getInstance().download(
            url,
            path,
            fileName,
            object : DownloadManager.DownloadListener {
                override fun onProgress(progress: Int) {
                    // 在这里更新UI显示下载进度
                    val message = handler.obtainMessage()
                    message.what = progress
                    handler.sendMessage(message)
                }

                override fun onError(e: Exception) {
                    // 在这里处理错误
                    val message = handler.obtainMessage()
                    // Error code 404 ends the download in mHandler; the exception travels in obj.
                    message.what = 404
                    message.obj = e
                    handler.sendMessage(message)
                }

                override fun onComplete(file: File) {
                    val message = handler.obtainMessage()
                    message.what = 200
                    handler.sendMessage(message)
                }
            },
        )
    }

    /**
     * Returns the live list itself, so its contents change on the next permission check.
     */
    public fun getMissingPermissions(): List<String?> {
        return missingPermissions
    }

    fun installApk(context: Context, apkPath: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val file = File(apkPath)
            uri = FileProvider.getUriForFile(
                context, App.instance
                    .getPackageName() + ".fileprovider", file
            )
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(
                uri,
                "application/vnd.android.package-archive"
            )
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(
                Uri.fromFile(File(apkPath)),
                "application/vnd.android.package-archive"
            )
        }
        context.startActivity(intent)
    }

    /**
     * Needs a layout with a title1 TextView already set by setContentView; otherwise findViewById
     * finds nothing and setText fails.
     */
    public open fun setToolbarTitle(title: String) {
        (findViewById<TextView>(id.title1)).setText(title)
    }

    /**
     * The View parameter gives it the signature that XML onClick handlers need.
     */
    fun onClick1(view: View) {
        finish()
    }
    private val enabledListenersKey = "enabled_notification_listeners"
    private val opPostNotificationName = "OP_POST_NOTIFICATION"
    private val opNoThrowMethod = "checkOpNoThrow"


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister call in onDestroy.
        ActivityTracker.getInstance().register(this)
        // Transparent status bar whose background the window draws itself; LAYOUT_FULLSCREEN below
        // lets content extend behind it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        }

        //实现状态栏透明并且黑色字体
        if (!UiUtils.isDarkMode()) {
            // Only in light mode are dark status and navigation icons requested, so they stay
            // visible on a light background.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        if (AppConfig.userAgreement) {
            requiredPermissions = arrayOf(
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.POST_NOTIFICATIONS
            )
        }
        // Until the agreement is accepted, the notice appears on every screen except MainActivity
        // and SplashActivity1.
        if (!AppConfig.userAgreement && javaClass != MainActivity::class.java && javaClass != SplashActivity1::class.java) {
            noticeDialog = NoticeDialog(this@BaseActivity)
            noticeDialog!!.showIfNeeded()
        }
        if (AppConfig.userAgreement) {
            if (javaClass == SplashActivity::class.java||javaClass == SplashActivity1::class.java) {
                if (!AppConfig.isFirstPerm&& javaClass == MainInfoActivity::class.java)
                    checkRequiredPermissions(this@BaseActivity)
            } else {
                // The first non-splash screen created after agreement runs the permission check
                // once, clearing the flag first so later screens skip it. If overlay drawing is
                // not allowed, a FloatingWindowDialog about the floating window is also shown.
                if (AppConfig.isFirstPerm) {
                    AppConfig.isFirstPerm = false
                    checkRequiredPermissions(this@BaseActivity)
                    if (!Settings.canDrawOverlays(this)) {
                        val floatingWindowDialog = FloatingWindowDialog(this)
                        floatingWindowDialog.show("悬浮窗功能\n用于提供拍照姿势功能\n\n",missingPermissions)
                    }
                }
            }
        }
        // Runs an update check with argument 1 on each screen creation, except while an APK
        // download is in progress.
        if (AppConfig.userAgreement && !AppConfig.isDownload) {
            UpdateAndPayManager.getInstance().checkUpdate(this@BaseActivity, 1)
        }
    }

    fun requestMissingPermissions() {
        requiredPermissions = arrayOf()
        missingPermissions.clear()
        for (i in requiredPermissions.indices) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    requiredPermissions[i]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                missingPermissions.add(requiredPermissions[i])
            }
        }
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                missingPermissions.toTypedArray(), permissionRequestCode
            )
        } else {
            // With nothing missing, a SplashActivity goes straight to the main screen and closes
            // itself.
            if (javaClass == SplashActivity::class.java) {
                BrowserLauncher.goToMain(this)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed here so the dialog does not outlive its activity's window; only the notice
        // dialog is tracked this way.
        if (noticeDialog != null) {
            noticeDialog!!.dismiss()
            noticeDialog = null
        }
        ActivityTracker.getInstance().unregister(this)
    }

    protected override fun onResume() {
        super.onResume()
    }

    protected override fun onPause() {
        super.onPause()
    }

    protected override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        @Nullable data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Acts only on this class's request code, and only when the first result was granted.
        if (requestCode == permissionRequestCode) {
            if (grantResults.size > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    for (s in permissions) {
                        // A granted WRITE_EXTERNAL_STORAGE plus a pending update URL starts the
                        // APK download; any other permission name in the result clears the pending
                        // URL.
                        if (s == android.Manifest.permission.WRITE_EXTERNAL_STORAGE && !TextUtils.isEmpty(
                                App.instance
                                    .updateApkUrl
                            )
                        ) {
                            // Old .apk and .apk.temp copies under the app's name are deleted
                            // before downloading to the same path the 200 handler installs from.
                            val downloadDir = WxConfig.ROOT_FOLDER
                            deleteRecursively(
                                File(
                                    downloadDir + getString(R.string.app_name) + ".apk"
                                )
                            )
                            deleteRecursively(
                                File(
                                    downloadDir + getString(R.string.app_name) + ".apk.temp"
                                )
                            )
                            downloadFile(
                                App.instance
                                    .updateApkUrl, downloadDir, getString(R.string.app_name) + ".apk"
                            )
                            // Marks the download as running until mHandler receives 200 or 404.
                            AppConfig.isDownload = true
                        } else {
                            App.instance.updateApkUrl = ""
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds missingPermissions against the given activity. For example, if only
     * READ_PHONE_STATE is denied, the list becomes that one name, isPermiss is set false and the
     * explanation dialog receives it. With all granted, isPermiss is true and no dialog appears.
     */
    public open fun checkRequiredPermissions(activity: Activity) {
        missingPermissions.clear()
        for (i in requiredPermissions.indices) {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    requiredPermissions[i]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                missingPermissions.add(requiredPermissions[i])
            }
        }
        if (!missingPermissions.isEmpty()) {
            AppConfig.isPermiss = false
            val floatingWindowDialog = FloatingWindowDialog(this)
            floatingWindowDialog.show(
                "获取读写信息、手机(电话)状态、设备信息、发送通知权限\n用于应用更新，存储错误日志,统计设备信息等功能；小圆点隐藏，通知栏显示\n\n",
                missingPermissions
            )
        } else {
            AppConfig.isPermiss = true
        }
    }
}
