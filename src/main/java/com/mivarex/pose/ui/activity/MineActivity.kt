/*
 * Shows the account screen in one of two states. onResume picks the logged-in or logged-out view
 * from UserBean, and showViews swaps the login buttons against the user id, VIP line and logout
 * button. WeChat login only sends an auth request, while QQ login through LoginHelper redraws the
 * logged-in state itself on success. The companion keeps the latest created instance so other code
 * can reach it, and onDestroy clears it only if no newer instance has replaced it.
 */
package com.mivarex.pose.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.permission.LogoutDialog
import app.service.AppConfig
import app.service.FileSizeUtils
import app.service.WxConfig
import com.mivarex.pose.App
import com.mivarex.pose.R
import com.mivarex.pose.model.UserBean
import com.mivarex.pose.ui.view.CircleImageView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import net.HttpCallback
import net.ImageLoader
import net.LoginHelper

/**
 * Account screen: WeChat and QQ login while logged out; nickname, avatar, user id and VIP state
 * once logged in; VIP purchase and account deletion.
 */
class MineActivity : BaseActivity() {

    /** Java reaches the open account screen as MineActivity.Companion.getInstance(). */
    companion object {
        /**
         * A static strong reference to the most recently created screen, cleared in onDestroy.
         */
        private var current: MineActivity? = null

        fun getInstance(): MineActivity? = current
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = this
        setContentView(R.layout.activity_mine)
        setToolbarTitle("我的")
        findViewById<View>(R.id.wxlogin).setOnClickListener { wxLogin() }
        findViewById<View>(R.id.qqlogin).setOnClickListener { qqLogin() }
        findViewById<View>(R.id.open_vip).setOnClickListener { checkPayAccess() }
        findViewById<View>(R.id.loginout).setOnClickListener { LogoutDialog(this).show() }
    }

    override fun onResume() {
        super.onResume()
        if (UserBean.isLogin()) showLoggedInState() else showLoggedOutState()
    }

    override fun onDestroy() {
        // This is an identity check. If a second instance was created before this one is
        // destroyed, current already points at the newer one and must stay.
        if (current === this) current = null
        super.onDestroy()
    }

    private fun wxLogin() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "pose_login"
        // Uses the app-wide API when one exists; otherwise it creates one and registers the app id
        // before sending.
        val api = App.instance.wxApi
            ?: WXAPIFactory.createWXAPI(this, WxConfig.APP_ID, false).also { it.registerApp(WxConfig.APP_ID) }
        if (!api.isWXAppInstalled) {
            App.showToast("请先安装微信")
        } else {
            // Nothing in this method waits for the answer. The screen redraws from UserBean on its
            // next onResume.
            api.sendReq(req)
        }
    }

    private fun qqLogin() {
        LoginHelper(this).login(object : HttpCallback() {
            override fun onSuccess(message: Any?) {
                showLoggedInState()
                App.showToast("登录成功")
            }

            override fun onFailure(error: Exception?) {
                App.showToast("登录失败")
            }
        })
    }

    private fun showLoggedOutState() {
        findViewById<CircleImageView>(R.id.head).setImageResource(R.drawable.icon_head)
        findViewById<TextView>(R.id.nick_name).text = AppConfig.nickname
        showViews(View.VISIBLE, R.id.wxlogin, R.id.qqlogin)
        showViews(View.GONE, R.id.user_id, R.id.vip1Text, R.id.loginout)
    }

    /**
     * Fills nickname, avatar, id and VIP text from AppConfig. Permanent VIP is checked before
     * dated VIP, so a user flagged as both shows the permanent text.
     */
    fun showLoggedInState() {
        findViewById<TextView>(R.id.nick_name).text = AppConfig.nickname
        ImageLoader.loadImage(this, AppConfig.imageUrl, findViewById<CircleImageView>(R.id.head), R.drawable.icon_head)
        findViewById<TextView>(R.id.user_id).text = "ID：" + AppConfig.userId
        findViewById<TextView>(R.id.vip1Text).text = when {
            UserBean.isVIP() -> "永久VIP"
            UserBean.isVip1() -> "VIP 到期 " + FileSizeUtils.format(AppConfig.vipExpireDate, "yyyy-MM-dd")
            else -> "未开通VIP"
        }
        showViews(View.GONE, R.id.wxlogin, R.id.qqlogin)
        showViews(View.VISIBLE, R.id.user_id, R.id.vip1Text, R.id.loginout)
    }

    /**
     * Applies the same visibility to every listed id. GONE, unlike INVISIBLE, lets hidden rows
     * take no space.
     */
    private fun showViews(visibility: Int, vararg ids: Int) {
        for (id in ids) findViewById<View>(id).visibility = visibility
    }
}
