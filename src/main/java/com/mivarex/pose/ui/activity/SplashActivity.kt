/*
 * Shows a launch splash ad before the app moves on, first through the CSJ SDK and, if that ad
 * fails to load, through the com.qq.e SplashAD as a fallback. onCreate (when
 * AppConfig.userAgreement holds) or a granted permission request fetches a version. A positive
 * version closes and finishes at once. A zero, unparsable or failed response creates ttAdNative
 * and calls loadCsjSplashAd. CSJ closing runs through SplashAdCallback, SplashGuard and goToMain,
 * while ClickEyeListener and ClickEyeManager drive the shrunken click-eye view. The fallback path
 * reports to this activity's own SplashADZoomOutListener callbacks, where the resumed, zoomedOut
 * and canFinish flags make tryFinish wait until the activity is in the foreground.
 */
package com.mivarex.pose.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.mivarex.pose.App
import com.mivarex.pose.R
import com.mivarex.pose.model.Version
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.ads.splash.SplashADZoomOutListener
import com.qq.e.comm.util.AdError
import com.qq.e.union.adapter.tt.util.TTAdManagerHolder

import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

import app.service.AdParamsFactory
import app.service.AppConfig
import app.service.UpdateAndPayManager
import app.service.WxConfig

import net.HttpCallback

import web.BrowserLauncher

import u2.ViewHelper

import x2.BiddingHelper
import x2.ClickEyeManager
import x2.DownloadConfig
import x2.ScreenUtils
import x2.SplashGuard
import x2.ZoomOutManager

class SplashActivity : BaseActivity(), SplashADZoomOutListener {

    /**
     * Created only by loadAd on the fallback path; the !! reads in onADLoaded, tryFinish and the
     * zoom-out animation callback depend on loadAd having run first.
     */
    private var splashAD: SplashAD? = null
    /**
     * Holds the view returned by ZoomOutManager.startZoomOut in onZoomOut; onADDismissed detaches
     * it when present.
     */
    private var zoomOutContainer: ViewGroup? = null
    /**
     * Nothing in this class sets this to true. While false, loadAd uses fetchAndShowIn and
     * createSplashAd skips the developer logo.
     */
    private var isFullScreen = false

    /**
     * Wall-clock start of the fallback fetch, stamped by loadAd and read by onNoAD.
     */
    private var loadStartTime: Long = 0

    /**
     * True while the activity is in the foreground, or when a finish was requested in the
     * background. In the second case the next onResume sees true and calls tryFinish, which then
     * finishes.
     */
    private var resumed = false

    /**
     * Set by onZoomOut; tryFinish hands the view to ZoomOutManager only when this and canFinish
     * are both true.
     */
    private var zoomedOut = false
    private var canFinish = false
    private var supportsZoomOut = false

    private lateinit var csjSplashAd: CSJSplashAd
    private lateinit var splashClickEyeListener: CSJSplashAd.SplashClickEyeListener
    private lateinit var splashClickEyeManager: ClickEyeManager
    /**
     * Milliseconds. Passed to SplashAD as its fetch delay, and onNoAD keeps the splash up for at
     * least this long from loadStartTime.
     */
    private val minDisplayTime = 1500
    /**
     * Main-looper handler for the delayed close in onNoAD; onDestroy clears it so a pending
     * closeAfterDelay cannot run after destruction.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var posCodeId = "YOUR_CSJ_SPLASH_CODE_ID"
    /**
     * When true, the CSJ ad slot is sized from R.id.container instead of R.id.splash_main, and the
     * rendered view is shown inside that container.
     */
    private var useContainerSize: Boolean = true
    /**
     * When true, tryFinish calls BrowserLauncher.close before finishing.
     */
    private val clearOnFinish: Boolean = true
    /**
     * Passed to ClickEyeListener and SplashAdCallback, and checked by goToMain before it dismisses
     * the click-eye state.
     */
    private var clickEyeEnabled: Boolean = true
    /**
     * Timeout in milliseconds handed to TTAdNative.loadSplashAd.
     */
    private var fetchTimeout: Int = 3500

    /**
     * Assigned on every path just before loadCsjSplashAd, which reads it without a check.
     */
    private lateinit var ttAdNative: TTAdNative
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        App.instance.notifyEnabled = !App.instance.notifyEnabled
        // On API 28 and above the window is allowed to draw into the display cutout area, so the
        // ad can fill the whole screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp: WindowManager.LayoutParams = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        // Full screen with a transparent, translucent status bar, so the ad covers the status bar
        // area too.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // When the agreement flag is false, no fetch or ad load starts here, and the activity
        // simply stays on its layout.
        if (AppConfig.userAgreement){
            UpdateAndPayManager.getInstance().fetchVersion("SplashActivity",object : HttpCallback() {
                override fun onFailure(e: Exception) {
                    // The network failure path still shows the CSJ ad, so ttAdNative must be
                    // created here before loadCsjSplashAd reads it; loadCsjSplashAd would throw on
                    // the uninitialized lateinit otherwise.
                    ttAdNative = TTAdManagerHolder.get().createAdNative(this@SplashActivity)

                    loadCsjSplashAd()
                }

                override fun onSuccess(response: Any) {
                    super.onSuccess(response)
                    try {
                        // A response that is not a Version, or data that is not numeric, throws.
                        // The catch then loads the ad just as a zero version would.
                        val version = (response as Version).data.toInt()

                        // Example: data "1" gives 1 > 0, so the activity closes and finishes with
                        // no ad; data "0" gives the CSJ load.
                        if (version > 0) {
                            BrowserLauncher.close(this@SplashActivity)
                            finish()
                        } else {
                            ttAdNative = TTAdManagerHolder.get().createAdNative(this@SplashActivity)

                            loadCsjSplashAd()
                        }
                    } catch (e: Exception) {
                        ttAdNative = TTAdManagerHolder.get().createAdNative(this@SplashActivity)

                        loadCsjSplashAd()
                    }
                }
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the delayed close that onNoAD may have posted.
        mainHandler.removeCallbacksAndMessages(null)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes these key presses, so back does not leave the splash while an ad is pending.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Runs from onNoAD's delayed post. It returns early if the activity is already finishing,
         * so a late post does nothing.
         */
        fun closeAfterDelay(activity: SplashActivity) {
            if (activity.isFinishing) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BrowserLauncher.close(activity)
                activity.finish()
            } else {
                BrowserLauncher.close(activity)
                activity.finish()
            }
        }
    }


    override fun isSupportZoomOut(): Boolean {
        return supportsZoomOut
    }

    override fun onADTick(millisUntilFinished: Long) {
        Log.d("SplashADFetch", "SplashADTick ${millisUntilFinished}ms")
    }

    override fun onADClicked() {

    }

    override fun onZoomOutPlayFinish() {
    }

    /**
     * Fallback ad dismissed: removes any zoom-out view, then finishes now or, when in the
     * background, on the next resume through tryFinish.
     */
    override fun onADDismissed() {

        zoomOutContainer?.let { ViewHelper.detach(it) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tryFinish()
        } else {
            tryFinish()
        }
    }

    /**
     * Keeps the splash up for whatever remains of minDisplayTime after a fallback miss. Example: a
     * failure 600 ms after loadStartTime gives 1500 - 600 = 900 ms of delay; a failure after 2000
     * ms gives 0.
     */
    override fun onNoAD(error: AdError) {
        var leftTime = System.currentTimeMillis() - loadStartTime
        if (leftTime > minDisplayTime) {
            leftTime = 0
        } else {
            leftTime = minDisplayTime - leftTime
        }
        mainHandler.postDelayed(
            { closeAfterDelay(activity = this@SplashActivity) }, leftTime.toLong()
        )
    }

    override fun onADPresent() {
    }

    override fun onADExposure() {
    }

    /**
     * In the foreground it finishes, first handing the splash view to ZoomOutManager when a
     * zoom-out is pending. In the background it only sets resumed, so the next onResume finishes.
     */
    private fun tryFinish() {
        if (resumed) {
            if (clearOnFinish) {
                BrowserLauncher.close(this)
            }
            if (zoomedOut && canFinish) {
                splashAD!!.zoomOutBitmap
                    ZoomOutManager.instance.zoomOut(splashAD, findViewById<FrameLayout>(R.id.container).getChildAt(0),  window.decorView)
                setResult(Activity.RESULT_OK)
            }
            finish()
        } else {
            resumed = true
        }
    }

    /**
     * Fallback ad loaded: logs its eCPM data, sets the download confirm listener when
     * DownloadConfig allows it, then applies the bidding setup.
     */
    override fun onADLoaded(expireTimestamp: Long) {
        Log.d(
            "SplashADFetch", "SplashADFetch expireTimestamp: $expireTimestamp"
                +    ", eCPMLevel = " + splashAD!!.ecpmLevel + ", ECPM: " + splashAD!!.ecpm
                    + ", testExtraInfo:" + splashAD!!.extraInfo["mp"]
        )
        if (DownloadConfig.enabled) {
            splashAD!!.setDownloadConfirmListener(DownloadConfig.confirmListener)
        }
        splashAD!!.configureBidding()
    }

    /**
     * If canFinish already holds, it finishes through tryFinish. Otherwise it animates the first
     * child of R.id.container into the content view and hides the skip control.
     */
    override fun onZoomOut() {
        zoomedOut = true
        if (canFinish) {
            tryFinish()
        } else {
            val contentView = findViewById<ViewGroup>(android.R.id.content)
            zoomOutContainer = ZoomOutManager.instance.startZoomOut(
                findViewById<FrameLayout>(R.id.container).getChildAt(0),
                contentView,
                contentView,
                object : ZoomOutManager.Callback {
                    override fun onAnimationStart(animationTime: Int) {
                        Log.d("animationStart", "animationStart:$animationTime")
                    }

                    override fun onAnimationEnd() {
                        // Tells SplashAD the zoom animation has ended, once the ZoomOutManager
                        // animation completes.
                        splashAD!!.zoomOutAnimationFinish()
                    }
                })
            findViewById<View>(R.id.skipContainer).visibility = View.GONE
        }
    }


    override fun onResume() {
        // A true flag here means tryFinish was called while paused, so the deferred finish runs
        // now. The flag is then set for the foreground.
        super.onResume()
        if (resumed) {
            tryFinish()
        }
        resumed = true
    }

    override fun onPause() {
        // Makes a tryFinish arriving while in the background defer the finish instead of finishing
        // now.
        super.onPause()
        resumed = false
    }

    /**
     * Returns false on the first PERMISSION_DENIED entry; an empty array yields true. Example:
     * [GRANTED, DENIED] gives false.
     */
    protected fun allPermissionsGranted(grantResults: IntArray): Boolean {
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Request code 1 with every permission granted repeats onCreate's version check and ad
        // load. Any other result skips the ad, calling tryFinish and then goToMain.
        if (requestCode == 1 && allPermissionsGranted(grantResults)) {
            UpdateAndPayManager.getInstance().fetchVersion("SplashActivity",object : HttpCallback() {
                override fun onFailure(e: Exception) {
                    ttAdNative = TTAdManagerHolder.get().createAdNative(this@SplashActivity)

                    loadCsjSplashAd()
                }

                override fun onSuccess(response: Any) {
                    super.onSuccess(response)
                    try {
                        val version = (response as Version).data.toInt()

                        if (version > 0) {
                            BrowserLauncher.close(this@SplashActivity)
                            finish()
                        } else {
                            ttAdNative = TTAdManagerHolder.get().createAdNative(this@SplashActivity)

                            loadCsjSplashAd()
                        }
                    } catch (e: Exception) {
                        ttAdNative = TTAdManagerHolder.get().createAdNative(this@SplashActivity)

                        loadCsjSplashAd()
                    }
                }
            })
        } else {
            permissions[0]
            tryFinish()
            goToMain()
        }
    }


    /**
     * Fallback loader: stamps loadStartTime, builds a SplashAD with minDisplayTime as the fetch
     * delay and no bidding token, and fetches straight into adContainer.
     */
    private fun loadAd(
        activity: Activity, adContainer: ViewGroup, posId: String,
        adListener: SplashADListener
    ) {
        loadStartTime = System.currentTimeMillis()
        splashAD = createSplashAd(activity, posId, adListener, minDisplayTime, "")

        if (isFullScreen) {
            splashAD!!.fetchFullScreenAndShowIn(adContainer)
        } else {
            splashAD!!.fetchAndShowIn(adContainer)
        }
    }


    /**
     * A non-empty token selects the SplashAD constructor that takes it; a null fetchDelay becomes
     * 0. The developer_logo extra defaults to 0 when the launching intent lacks it.
     */
    private fun createSplashAd(activity: Activity,posId: String, adListener: SplashADListener,fetchDelay: Int?,token: String): SplashAD {
        Log.d( "getSplashAd: ", "BiddingToken $token")
        val ad = if (!TextUtils.isEmpty(token)) {
            SplashAD(activity, posId, adListener, fetchDelay ?: 0, token)
        } else {
            SplashAD(activity, posId, adListener, fetchDelay ?: 0)
        }
        if (isFullScreen) {
            ad.setDeveloperLogo(getIntent().getIntExtra("developer_logo", 0))
        }
        ad.setLoadAdParams(AdParamsFactory.create("splash"))
        return ad
    }

    /**
     * Runs BiddingHelper.prepare on the ad, then sets a bid eCPM of 300 only when AdParamsFactory
     * reports bidding enabled.
     */
    private fun SplashAD.configureBidding() {
        BiddingHelper.prepare(this)
        if (AdParamsFactory.isBiddingEnabled()) {
            setBidECPM(300)
        }
    }
    private fun goToMain() {
        // Leaves without finishing while SplashGuard blocks, or while click-eye is enabled and its
        // view is active. It finishes this activity rather than starting MainActivity.
        if (SplashGuard.getInstance().isBlocked()) return
        val clickEyeShowing = ClickEyeManager.getInstance().isActive
        if (clickEyeEnabled) {
            if (clickEyeShowing) return
            ClickEyeManager.getInstance().dismiss()
        }
        BrowserLauncher.close(this)
        // Clears the ad views from the container before finishing.
        if (findViewById<FrameLayout>(R.id.container)!= null){
            findViewById<FrameLayout>(R.id.container).removeAllViews()
        }
        finish()
    }

    private fun showSplashAd(mergeCsjSplashAd: CSJSplashAd?, splashView: View?) {
        // Needs both the ad and its view. It stores the click-eye listener and manager in the
        // lateinit fields and attaches the view to the window's decor view.
        if (mergeCsjSplashAd == null || splashView == null) return
        splashClickEyeListener = ClickEyeListener(
            this, mergeCsjSplashAd,  findViewById<FrameLayout>(R.id.container),
            splashView, clickEyeEnabled
        )
        mergeCsjSplashAd.setSplashClickEyeListener(splashClickEyeListener)
        splashClickEyeManager = ClickEyeManager.getInstance()
        splashClickEyeManager.attach(mergeCsjSplashAd, splashView, window.decorView)
    }
    private fun loadCsjSplashAd() {
        // Clears the click-eye ready flag; ClickEyeListener sets it again when the SDK reports the
        // view ready to show.
        ClickEyeManager.getInstance().setReady(false)
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(dm)
        val screenWidth = ScreenUtils.getScreenWidthDp(this)
        val screenWidthPx = ScreenUtils.getPixelScreenWidth(this)
        var height = findViewById<RelativeLayout>(R.id.splash_main).height
        var screenPhysicalHeight = ScreenUtils.px2dip(height)
        // The express size is given in dp (width from ScreenUtils, height converted with px2dip),
        // while the image size stays in pixels.
        if (useContainerSize) {
            Log.d(
                "SplashActivity",
                "container.height" + findViewById<FrameLayout>(R.id.container).height + "  " + height
            )
            screenPhysicalHeight =
                ScreenUtils.px2dip(findViewById<FrameLayout>(R.id.container).height)
            height = findViewById<FrameLayout>(R.id.container).height
        }

        val adSlot = AdSlot.Builder()
            .setCodeId(posCodeId) //广告位id
            .setExpressViewAcceptedSize(screenWidth.toFloat(), screenPhysicalHeight.toFloat())
            .setImageAcceptedSize(screenWidthPx,height)
            .build()

        val listener: CSJSplashAd.SplashAdListener = SplashAdCallback(this, clickEyeEnabled)

        ttAdNative.loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
            override fun onSplashLoadSuccess() {
            }

            // CSJ load failed: clears the container and falls back to SplashAD with
            // WxConfig.splashPosId, with this activity as listener, so onADLoaded, onNoAD and
            // onADDismissed take over.
            override fun onSplashLoadFail(error: CSJAdError) {
                Log.d("onSplashLoadFail", "onSplashLoadFail" + error.msg)
                if (findViewById<FrameLayout>(R.id.container) != null) {
                    findViewById<FrameLayout>(R.id.container).removeAllViews()
                }

                 loadAd(this@SplashActivity, findViewById<FrameLayout>(R.id.container), WxConfig.splashPosId, this@SplashActivity)
            }

            override fun onSplashRenderSuccess(ad: CSJSplashAd) {
                // Stored in the lateinit field before use.
                csjSplashAd = ad
                // With useContainerSize false, the ad view is not added here, and showSplashAd
                // only attaches it through ClickEyeManager.
                if (useContainerSize) {
                    csjSplashAd.showSplashView( findViewById<FrameLayout>(R.id.container))
                }
                csjSplashAd.setSplashAdListener(listener)
                // Only download-type ads get MyAppDownloadListener.
                if (ad.interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    csjSplashAd.setDownloadListener(MyAppDownloadListener())
                }
                // SplashGuard's close callback ends the splash through goToMain, which itself
                // defers to SplashGuard.isBlocked.
                SplashGuard.getInstance().attach(this@SplashActivity, csjSplashAd, csjSplashAd.splashView, object : SplashGuard.Listener {
                    override fun onStart() {
                    }

                    override fun onClose() {
                        goToMain()

                    }
                })
                showSplashAd(csjSplashAd, ad.splashView)
            }

            // A render failure goes straight to goToMain, with no SplashAD fallback.
            override fun onSplashRenderFail(ad: CSJSplashAd, csjAdError: CSJAdError) {
                Log.d("onSplashRenderFail ", csjAdError.msg)
                goToMain()

            }
        }, fetchTimeout)
    }

    /**
     * Reacts to the CSJ click-eye events. It holds the activity by a SoftReference and finishes it
     * only when the click-eye flow started from the splash.
     */
    private class ClickEyeListener(
        activity: Activity?,
        private val splashAd: CSJSplashAd,
        private val splashContainer: ViewGroup?,
        private val splashView: View,
        private var fromSplashClickEye: Boolean
    ) : CSJSplashAd.SplashClickEyeListener {
        private val activityRef: SoftReference<Activity>
        /**
         * Finishes the activity only when click-eye was enabled and its view is active, and always
         * dismisses the manager afterwards.
         */
        override fun onSplashClickEyeClose() {
            val clickEyeManager = ClickEyeManager.getInstance()
            val clickEyeShowing = clickEyeManager.isActive
            if (fromSplashClickEye && clickEyeShowing) {
                finishActivity()
            }
            clickEyeManager.dismiss()
        }

        /**
         * Marks click-eye ready before showing it, matching the reset in loadCsjSplashAd.
         */
        override fun onSplashClickEyeReadyToShow(csjSplashAd: CSJSplashAd) {
            ClickEyeManager.getInstance().setReady(true)
            showClickEyeView(csjSplashAd)
        }

        override fun onSplashClickEyeClick() {}
        private fun finishActivity() {
            if (activityRef.get() == null) return
            val activity = activityRef.get()!!
            activity.finish()
        }

        private fun showClickEyeView(csjSplashAd: CSJSplashAd?) {
            // Returns quietly once the activity is gone, the ad or container is missing, or
            // click-eye is disabled.
            if (activityRef.get() == null || csjSplashAd == null || splashContainer == null) return
            if (!fromSplashClickEye) return
            ClickEyeManager.getInstance().showClickEye(
                splashView, splashContainer, object : ClickEyeManager.Callback {
                    override fun onAnimationEnd() {
                        // The SDK call must come after the animation finishes.
                        csjSplashAd.showSplashClickEyeView(splashContainer) // 在动画执行完毕回调中调用此方法
                        ClickEyeManager.getInstance().dismiss()
                    }

                    override fun onAnimationStart(animationTime: Int) {}
                })
        }

        init {
            activityRef = SoftReference(activity)
        }
    }

    /**
     * Download progress callbacks for download-type CSJ ads. Only the first active report flips
     * downloadActive; every other event is ignored.
     */
    private class MyAppDownloadListener : TTAppDownloadListener {
        private var downloadActive = false

        override fun onIdle() {
        }

        override fun onDownloadActive(
            totalBytes: Long,
            currBytes: Long,
            fileName: String,
            appName: String
        ) {
            if (!downloadActive) {
                downloadActive = true
            }
        }

        override fun onDownloadPaused(
            totalBytes: Long,
            currBytes: Long,
            fileName: String,
            appName: String
        ) {
        }

        override fun onDownloadFailed(
            totalBytes: Long,
            currBytes: Long,
            fileName: String,
            appName: String
        ) {
        }

        override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
        }

        override fun onInstalled(fileName: String, appName: String) {
        }
    }
    /**
     * Handles CSJ show, click and close events. It holds the activity by a WeakReference and moves
     * to MainActivity on close.
     */
    private inner class SplashAdCallback(activity: Activity?,isClickEye: Boolean) :
        CSJSplashAd.SplashAdListener {
        private val isClickEye: Boolean
        private val activityRef: WeakReference<Activity>

        init {
            this.isClickEye = isClickEye
            activityRef = WeakReference(activity)
        }
        /**
         * Does nothing once the activity has been collected or while SplashGuard blocks. Otherwise
         * it dismisses the click-eye state, then starts MainActivity and finishes the splash, in
         * that order.
         */
        private fun navigateToMain(isSplashClickEye: Boolean) {
            if (activityRef.get() == null) {
                return
            }
            if (SplashGuard.getInstance().isBlocked()) {
                return
            }
            val clickEyeShowing = ClickEyeManager.getInstance().isActive
            // With click-eye enabled and its floating view showing the splash stays to host it;
            // otherwise the click-eye state is dismissed before moving to MainActivity.
            if (isSplashClickEye && clickEyeShowing) return
            ClickEyeManager.getInstance().dismiss()
            val intent = Intent(activityRef.get(), MainActivity::class.java)
            activityRef.get()!!.startActivity(intent)
            activityRef.get()!!.finish()
        }

        private fun logMessage(context: Context?, msg: String) {
            if (context != null) {
                TextUtils.isEmpty(msg)
            }
        }

        override fun onSplashAdShow(ad: CSJSplashAd) {
            logMessage(activityRef.get(), "开屏广告展示")
        }

        override fun onSplashAdClick(ad: CSJSplashAd) {
            logMessage(activityRef.get(), "开屏广告点击")
        }

        override fun onSplashAdClose(ad: CSJSplashAd, closeType: Int) {
            // Every close type, listed or not, ends in navigateToMain.
            when (closeType) {
                1 -> logMessage(activityRef.get(), "开屏广告点击跳过 ")
                2 -> logMessage(activityRef.get(), "开屏广告点击倒计时结束")
                3 -> logMessage(activityRef.get(), "点击跳转")
            }
            navigateToMain(isClickEye)
        }


    }
}
