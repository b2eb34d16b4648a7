/*
 * Runs two server-driven flows over asynchronous OkHttps calls: version checks that feed an update
 * dialog and the app's update-available flag, and in-app purchases through Alipay or WeChat Pay. A
 * purchase starts with pay, which posts to PAY_URL to get a secondKey, then asks ORDER_URL for an
 * order and passes the signed order to the chosen payment SDK. The app's session key carries the
 * order's tradeNo between steps. AppConfig supplies the user key and id for each request and,
 * after a recorded Alipay payment, is rewritten with the returned user profile.
 */
package app.service;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.mivarex.pose.App;
import com.mivarex.pose.model.AppVersion;
import com.mivarex.pose.model.OrderInfo;
import com.mivarex.pose.model.PayResult;
import com.mivarex.pose.model.UserBean;
import com.mivarex.pose.model.Version;
import com.mivarex.pose.ui.activity.MineActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.ApiUrls;

import app.permission.UpdateDialog;

public class UpdateAndPayManager {
    /**
     * Shared instance, set lazily by getInstance and also overwritten by every constructor call,
     * so the most recently built object is the one getInstance returns.
     */
    public static UpdateAndPayManager instance;

    public UpdateAndPayManager() {
        instance = this;
    }

    public static synchronized UpdateAndPayManager getInstance() {
        if (instance == null)
            instance = new UpdateAndPayManager();
        return instance;
    }

    /**
     * Queries the version endpoint for the given channel and reports only to the callback; unlike
     * checkUpdate it does not parse AppVersion or touch the update dialog.
     */
    public void fetchVersion(String channel, final net.HttpCallback callback) {
        cn.zhxu.okhttps.OkHttps
                .async(net.ApiUrls.VERSION_URL)
                .addUrlPara("channel", channel)
                .setOnResponse(http -> onVersionResponse(callback, http))
                .setOnException(ex -> onVersionFailure(callback, ex))
                .get();
    }

    /**
     * Success needs both a parsable body and code 200; a non-200 code and a parse error both reach
     * the callback as a message-less Exception, so the caller cannot tell them apart.
     */
    public static void onVersionResponse(net.HttpCallback callback, cn.zhxu.okhttps.HttpResult http) {
        try {
            Version ver = http.getBody().toBean(Version.class);
            if (ver.getCode() == 200) {
                callback.notifySuccess(ver);
            } else {
                callback.notifyFailure(new Exception());
            }
        } catch (Exception e) {
            callback.notifyFailure(new Exception());
        }
    }

    /**
     * The transport IOException is dropped and replaced by the same empty Exception used for bad
     * responses.
     */
    public static void onVersionFailure(net.HttpCallback callback, IOException e) {
        callback.notifyFailure(new Exception());
    }

    /**
     * mode drives both the dialog mode and the feedback: only mode 2 shows the already-latest
     * toast when no update is offered.
     */
    public void checkUpdate(Activity activity, final int mode) {
        cn.zhxu.okhttps.OkHttps
                .async(ApiUrls.VERSION_URL)
                .setOnResponse(result -> handleVersionResponse(activity, mode, result))
                .setOnException(ex -> handleVersionError(mode, ex))
                .get();
    }

    public static void handleVersionResponse(Activity activity, int mode, cn.zhxu.okhttps.HttpResult result) {
        try {
            Version ver = result.getBody().toBean(Version.class);
            if (ver.getCode() == 200) {
                AppVersion version = new Gson().fromJson(ver.getData(), AppVersion.class);
                // A build is offered only if its channel string contains this install's analytics
                // channel or "all"; for example, channel "ch1,ch2" with this install on "ch3" is
                // treated as no update.
                if (!version.getChannel().contains(AnalyticsConfig.getChannel(App.Companion.getInstance())) && !version.getChannel().contains("all")) {
                    if (mode == 2) {
                        App.Companion.showToast("已是最新版");
                    }
                    App.Companion.getInstance().setUpdateAvailable(false);
                    return;
                }
                // The download URL is saved before the version comparison, so it is stored even
                // when no dialog is shown.
                AppConfig.INSTANCE.setAppUrl(version.getUrl());
                // Only a strictly greater version_i than the installed version code counts as an
                // update; equal codes take the else branch.
                if (version.getVersion_i() > FileSizeUtils.getVersionCode()) {
                    // target_size must be a decimal string; if Long.parseLong throws, the catch
                    // below handles it like any other failure.
                    String msg = "最新版本：" + version.getVersion() + "\n最新版本大小：" + FileSizeUtils.formatSize(Long.parseLong(version.getTarget_size())) + "\n\n更新内容\n" + version.getUpdate_log();
                    App.Companion.getInstance().setUpdateAvailable(true);
                    // Dismissing first closes a dialog that may already be up before it is shown
                    // again with the new text and URL.
                    UpdateDialog.getInstance(activity).dismiss();
                    // mode 1 is resolved to forced (1) or optional (2) by the server flag
                    UpdateDialog.getInstance(activity).show(mode == 1 ? (version.isIsforce() ? 1 : 2) : mode, msg, version.getUrl());
                } else {
                    if (mode == 2) {
                        App.Companion.showToast("已是最新版");
                    }
                    App.Companion.getInstance().setUpdateAvailable(false);
                }
            } else {
                // Unlike the branches above, a non-200 code clears the update flag only in mode 2;
                // other modes keep the previous value, as do the catch below and
                // handleVersionError.
                if (mode == 2) {
                    App.Companion.getInstance().setUpdateAvailable(false);
                    App.Companion.showToast("已是最新版");
                }
            }
        } catch (Exception e) {
            if (mode == 2) {
                App.Companion.getInstance().setUpdateAvailable(false);
                App.Companion.showToast("已是最新版");
            }
        }
    }

    public static void handleVersionError(int mode, IOException e) {
        if (mode == 2) {
            App.Companion.getInstance().setUpdateAvailable(false);
            App.Companion.showToast("已是最新版");
        }
    }

    /**
     * Response handler that does nothing; the outcome of the Alipay failure report is not used.
     */
    public static void ignoreResponse(cn.zhxu.okhttps.HttpResult r) {
    }

    /**
     * Posts the contact-support toast to the main thread when the payment-record request fails.
     */
    private void showServiceFeedback(Activity activity, IOException e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.Companion.showToast("请联系客服反馈");
            }
        });
    }

    /**
     * Second step after an Alipay payment with status 9000: the fresh PAY_URL response's data
     * becomes secondKey, tradeNo is the one saved when the order was created, and the reply goes
     * to handleLoginResponse. Trace: pay(price 30, total_fee 365) arrives here as paymentAmount
     * 365 and passCode 30, so time is 365 and price 30, the same pairing as the order request.
     */
    private void submitPayRecord(Activity activity, long paymentAmount, int passCode, cn.zhxu.okhttps.HttpResult resp) {
        Version ver = resp.getBody().toBean(Version.class);
        String secondKey = ver.getData();
        Map<String, Object> params = new HashMap<>();
        params.put("cer", new ApiRequestBuilder(activity).build());
        params.put("key", AppConfig.INSTANCE.getUserKey());
        params.put("time", paymentAmount);
        params.put("secondKey", secondKey);
        params.put("tradeNo", App.Companion.getInstance().getSessionKey());
        params.put("price", passCode);
        params.put("userId", AppConfig.INSTANCE.getUserId());
        cn.zhxu.okhttps.OkHttps
                .async(ApiUrls.PAY_RECORD_URL)
                .setBodyPara(params)
                .setOnResponse(r -> handleLoginResponse(activity, r))
                .setOnException(e -> showServiceFeedback(activity, e))
                .post();
    }

    /**
     * The PAY_URL response's data is used as secondKey; apart from isAlipay "Y" and nextOnIO, this
     * body matches requestWechatOrder's.
     */
    private void requestAlipayOrder(Activity activity, int paymentAmount, long passCode, cn.zhxu.okhttps.HttpResult resp) {
        Version ver = resp.getBody().toBean(Version.class);
        String secondKey = ver.getData();
        Map<String, Object> params = new HashMap<>();
        params.put("cer", new ApiRequestBuilder(activity).build());
        params.put("key", AppConfig.INSTANCE.getUserKey());
        params.put("secondKey", secondKey);
        params.put("price", paymentAmount);
        params.put("time", passCode);
        params.put("isAlipay", "Y");
        params.put("userId", AppConfig.INSTANCE.getUserId());
        // nextOnIO moves the response callback onto an IO thread, which handleAlipayOrder needs
        // because PayTask.payV2 blocks and must not run on the main thread.
        cn.zhxu.okhttps.OkHttps
                .async(ApiUrls.ORDER_URL)
                .setBodyPara(params)
                .nextOnIO()
                .setOnResponse(r -> handleAlipayOrder(activity, passCode, paymentAmount, r))
                .setOnException(e -> showPayError(activity, e))
                .post();
    }

    private void showPayError(Activity activity, IOException e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The caller passes its passCode as paymentAmount and its paymentAmount as passCode, so here
     * paymentAmount holds pay's total_fee and passCode holds pay's price.
     */
    private void handleAlipayOrder(Activity activity, long paymentAmount, int passCode, cn.zhxu.okhttps.HttpResult resp) {
        try {
            Version ver = resp.getBody().toBean(Version.class);
            if (ver.getCode() == 200) {
                OrderInfo form = new Gson().fromJson(ver.getData(), OrderInfo.class);
                // The tradeNo is stored before paying so both the success record and the failure
                // report can send it.
                App.Companion.getInstance().setSessionKey(form.getTradeNo());
                // payV2 blocks until the user finishes or leaves the Alipay flow, then returns the
                // result map; true asks the SDK to show its loading indicator.
                Map<String, String> map = new PayTask(activity).payV2(form.getSign(), true);
                map.toString();
                final PayResult payResult = new PayResult(map);
                final String result = payResult.getResult();
                final String resultStatus = payResult.getResultStatus();
                new StringBuilder().append(result).append(resultStatus);
                // Only status "9000" takes the success path: it logs a paysuccess analytics event
                // tagged with the channel and requests a new secondKey for submitPayRecord; every
                // other status is reported to ALIPAY_REPORT_URL with the tradeNo.
                if (TextUtils.equals(resultStatus, "9000")) {
                    MobclickAgent.onEvent(activity, "paysuccess", AnalyticsConfig.getChannel(activity));
                    cn.zhxu.okhttps.OkHttps
                            .async(ApiUrls.PAY_URL)
                            .setOnResponse(r -> submitPayRecord(activity, paymentAmount, passCode, r))
                            .post();
                } else {
                    Map<String, Object> payload = new HashMap<>();
                    payload.put("cer", new ApiRequestBuilder(activity).build());
                    payload.put("key", AppConfig.INSTANCE.getUserKey());
                    payload.put("tradeNo", App.Companion.getInstance().getSessionKey());
                    cn.zhxu.okhttps.OkHttps
                            .async(ApiUrls.ALIPAY_REPORT_URL)
                            .addBodyPara(payload)
                            .setOnResponse(r -> ignoreResponse(r))
                            .post();
                    // This callback runs on an IO thread, so the toast is posted to the main
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.Companion.showToast("请联系客服反馈");
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the same order body as requestAlipayOrder but with isAlipay "N", and without nextOnIO,
     * since launchWechatPay does not block.
     */
    private void requestWechatOrder(Activity activity, int paymentAmount, long passCode, cn.zhxu.okhttps.HttpResult resp) {
        Version ver = resp.getBody().toBean(Version.class);
        String secondKey = ver.getData();
        Map<String, Object> params = new HashMap<>();
        params.put("cer", new ApiRequestBuilder(activity).build());
        params.put("key", AppConfig.INSTANCE.getUserKey());
        params.put("secondKey", secondKey);
        params.put("price", paymentAmount);
        params.put("isAlipay", "N");
        params.put("time", passCode);
        params.put("userId", AppConfig.INSTANCE.getUserId());
        cn.zhxu.okhttps.OkHttps
                .async(ApiUrls.ORDER_URL)
                .setBodyPara(params)
                .setOnResponse(r -> launchWechatPay(activity, r))
                .setOnException(e -> showWechatPayError(activity, e))
                .post();
    }

    private void showWechatPayError(Activity activity, IOException e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Turns the order data into a WeChat PayReq: prepayId is sent both as is and inside
     * packageValue as "prepay_id=<id>", and tradeNo goes into the session key, the slot
     * submitPayRecord later reads. A non-200 code or any parse error ends with no feedback.
     */
    public static void launchWechatPay(Activity activity, cn.zhxu.okhttps.HttpResult resp) {
        try {
            Version ver = resp.getBody().toBean(Version.class);

            if (ver.getCode() == 200) {
                OrderInfo form = new Gson().fromJson(ver.getData(), OrderInfo.class);
                IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
                api.registerApp(WxConfig.appId);
                PayReq request = new PayReq();
                request.appId = WxConfig.appId;
                request.partnerId = "YOUR_PARTNER_ID";
                request.prepayId = form.getPrepayId();
                request.packageValue = "prepay_id=" + form.getPrepayId();
                request.nonceStr = form.getNonceStr();
                request.timeStamp = form.getTimeStamp();
                request.sign = form.getSign();
                App.Companion.getInstance().setSessionKey(form.getTradeNo());
                api.sendReq(request);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Purchase entry point: price is stored through setRetryLimit, then an empty PAY_URL post
     * fetches the secondKey, and isWxPay picks which order request consumes its response.
     */
    public void pay(Activity activity, boolean isWxPay, int price, long total_fee) {
        App.Companion.getInstance().setRetryLimit(price);
        if (isWxPay) {
            cn.zhxu.okhttps.OkHttps
                    .async(ApiUrls.PAY_URL)
                    .setOnResponse(r -> requestWechatOrder(activity, price, total_fee, r))
                    .post();
        } else {
            cn.zhxu.okhttps.OkHttps
                    .async(ApiUrls.PAY_URL)
                    .setOnResponse(r -> requestAlipayOrder(activity, price, total_fee, r))
                    .post();
        }
    }

    /**
     * Parses the payment-record reply as a UserBean; on code 200 it overwrites AppConfig's token,
     * keys, profile and VIP fields with the returned user data, then reports success on the main
     * thread.
     */
    private void handleLoginResponse(Activity activity, cn.zhxu.okhttps.HttpResult r) {
        try {
            UserBean user = r.getBody().toBean(UserBean.class);
            if (user.getCode() == 200) {
                AppConfig.INSTANCE.setToken(user.getData().getToken());
                AppConfig.INSTANCE.setOpenid(user.getData().getOpenId());
                AppConfig.INSTANCE.setRefreshToken(user.getData().getRefreshToken());
                AppConfig.INSTANCE.setNickname(user.getData().getUserName());
                AppConfig.INSTANCE.setUserId(user.getData().getUserId());
                AppConfig.INSTANCE.setImageUrl(user.getData().getAvatarUrl());
                AppConfig.INSTANCE.setExpiresTime(user.getData().getExpiresTime());
                AppConfig.INSTANCE.setReExpiresTime(user.getData().getReExpiresTime());
                AppConfig.INSTANCE.setVip1(user.getData().getVip1());
                AppConfig.INSTANCE.setIsVip(user.getData().getIsVip());
                AppConfig.INSTANCE.setUserKey(user.getData().getKey());
                AppConfig.INSTANCE.setInviteCodes(user.getData().getInviteCodes());
                AppConfig.INSTANCE.setVipBean(user.getData().getVipBean());
                AppConfig.INSTANCE.setMineInviteCode(user.getData().getMineInviteCode());
                AppConfig.INSTANCE.setNoticeInfo(user.getData().getNoticeInfo());
                AppConfig.INSTANCE.setVipExpireDate(user.getData().getVipExpireDate());
                AppConfig.INSTANCE.setAndroidId(user.getData().getAndroidId());
                AppConfig.INSTANCE.setIsInvite(user.getData().getIsInvite());
                // When the static UserBean.isVIP() check returns false after the update,
                // scheduleVipExpiry is called with the new vipExpireDate.
                if (!UserBean.isVIP())
                    App.instance.scheduleVipExpiry(user.getData().getVipExpireDate());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only MineActivity refreshes its logged-in view; other activities just
                        // get the "VIP activated" toast.
                        if (activity instanceof MineActivity) {
                            ((MineActivity) activity).showLoggedInState();
                        }
                        App.Companion.showToast("成功开通vip");
                    }
                });
            }
        } catch (Exception e) {
            // Any exception, such as missing user data, shows the contact-support toast, while a
            // non-200 code shows nothing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    App.Companion.showToast("请联系客服反馈");
                }
            });
        }
    }
}
