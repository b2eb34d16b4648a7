/*
 * Handles the WeChat OpenSDK payment result and, on success, runs a two-step server exchange
 * before refreshing the stored user profile. onResp reads a time value from AppConfig, builds a
 * parameter map and, for errCode 0, posts to the pay URL. requestSecondKey then adds the first
 * response's data to that same map as secondKey and posts the map to the pay callback.
 * handleUserInfo copies the returned user fields into AppConfig and closes. For any other errCode,
 * onResp reports the trade to the pay-fail endpoint and closes at once.
 */
package com.mivarex.pose.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.zhxu.okhttps.HttpResult;
import cn.zhxu.okhttps.OkHttps;

import com.mivarex.pose.App;
import com.mivarex.pose.model.UserBean;
import com.mivarex.pose.R;
import com.mivarex.pose.model.Version;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.ApiUrls;

import app.service.ApiRequestBuilder;
import app.service.AppConfig;
import app.service.WxConfig;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * Holds -1 until onResp copies AppConfig's time1 into it.
     */
    public long payStartTime = -1L;
    public IWXAPI api;

    /**
     * Only code 200 updates AppConfig and closes; any other code leaves the stored state unchanged
     * and shows nothing.
     */
    private void handleUserInfo(HttpResult it){
        try {
            UserBean res = it.getBody().toBean(UserBean.class);
            if(res.getCode() == 200){
                AppConfig.INSTANCE.setToken(res.getData().getToken());
                AppConfig.INSTANCE.setOpenid(res.getData().getOpenId());
                AppConfig.INSTANCE.setRefreshToken(res.getData().getRefreshToken());
                AppConfig.INSTANCE.setNickname(res.getData().getUserName());
                AppConfig.INSTANCE.setUserId(res.getData().getUserId());
                AppConfig.INSTANCE.setImageUrl(res.getData().getAvatarUrl());
                AppConfig.INSTANCE.setExpiresTime(res.getData().getExpiresTime());
                AppConfig.INSTANCE.setReExpiresTime(res.getData().getReExpiresTime());
                AppConfig.INSTANCE.setVip1(res.getData().getVip1());
                AppConfig.INSTANCE.setIsVip(res.getData().getIsVip());
                AppConfig.INSTANCE.setUserKey(res.getData().getKey());
                AppConfig.INSTANCE.setInviteCodes(res.getData().getInviteCodes());
                AppConfig.INSTANCE.setVipBean(res.getData().getVipBean());
                AppConfig.INSTANCE.setMineInviteCode(res.getData().getMineInviteCode());
                AppConfig.INSTANCE.setNoticeInfo(res.getData().getNoticeInfo());
                AppConfig.INSTANCE.setVipExpireDate(res.getData().getVipExpireDate());
                AppConfig.INSTANCE.setAndroidId(res.getData().getAndroidId());
                AppConfig.INSTANCE.setIsInvite(res.getData().getIsInvite());
                // Evaluated after the new fields are stored; when UserBean.isVIP() returns false,
                // the new VIP expiry date is passed to scheduleVipExpiry.
                if (!UserBean.isVIP()) {
                    App.instance.scheduleVipExpiry(res.getData().getVipExpireDate());
                }
                App.Companion.showToast("成功开通vip");
                finish();
            }
        }catch (Exception e){
            App.Companion.showToast("请联系客服反馈");
            finish();
        }
    }

    /**
     * Mutates the caller's map, so the callback request carries every field from onResp plus
     * secondKey, read as the Version data of the first response.
     */
    private void requestSecondKey(HashMap params, HttpResult result){
        params.put("secondKey", result.getBody().toBean(Version.class).getData());
        OkHttps.async(ApiUrls.PAY_CALLBACK).addBodyPara(params).setOnResponse(it -> handleUserInfo(it)).post();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_entry);

        api = WXAPIFactory.createWXAPI(this, WxConfig.APP_ID);

        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Read before branching, although only the success path sends it, under the key "time".
        this.payStartTime = AppConfig.INSTANCE.getTime1();
        String logMessage = "onPayFinish, errCode = " + baseResp.errCode;
        // errCode 0 is BaseResp.ErrCode.ERR_OK, the same check the login activity makes.
        if (baseResp.errCode == 0) {
            // Records a "paysuccess" analytics event tagged with the install channel.
            MobclickAgent.onEvent(this, "paysuccess", AnalyticsConfig.getChannel(this));
            HashMap params = new HashMap();

            params.put("cer", (new ApiRequestBuilder(this)).getCer());
            params.put("key", AppConfig.INSTANCE.getUserKey());
            params.put("time", this.payStartTime);
            // tradeNo comes from the App session key and price from getRetryLimit, both taken as
            // they stand.
            params.put("tradeNo", App.Companion.getInstance().getSessionKey());
            params.put("price", App.Companion.getInstance().getRetryLimit());
            params.put("userId", AppConfig.INSTANCE.getUserId());

            // The map is not attached as a body here; the lambda captures it and hands it to
            // requestSecondKey together with the response.
            OkHttps.async(ApiUrls.PAY_URL).setOnResponse(it -> requestSecondKey(params, it)).post();
        } else {
            // The failure report sends only cer, key and tradeNo, and finish is called right after
            // posting without waiting for the reply.
            App.Companion.showToast("遇到支付问题，请联系客服！");
            HashMap params = new HashMap();
            params.put("cer", (new ApiRequestBuilder(this)).getCer());
            params.put("key", AppConfig.INSTANCE.getUserKey());
            params.put("tradeNo", App.Companion.getInstance().getSessionKey());
            OkHttps.async(ApiUrls.PAY_FAIL).addBodyPara(params).setOnResponse(it -> handleResponse(it)).post();
            finish();
        }

    }

    public static void handleResponse(HttpResult it){

    }
}
