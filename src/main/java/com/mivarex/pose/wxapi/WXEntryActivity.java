/*
 * Receives the WeChat OpenSDK response after a login authorization, exchanges the returned auth
 * code at the app's login endpoint and stores the resulting session in AppConfig. onCreate and
 * onNewIntent hand the incoming intent to the SDK, which calls back into onResp. onResp posts the
 * code asynchronously; handleLoginResult or handleLoginError then updates AppConfig, refreshes
 * MineActivity and closes this activity. It also closes on SDK errors, when a token is already
 * stored, and for share responses.
 */
package com.mivarex.pose.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zhxu.okhttps.HttpResult;
import cn.zhxu.okhttps.OkHttps;

import com.mivarex.pose.App;
import com.mivarex.pose.model.UserBean;
import com.mivarex.pose.R;
import com.mivarex.pose.ui.activity.MineActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;

import net.ApiUrls;

import app.service.WxConfig;
import app.service.DeviceIdHelper;
import app.service.AppConfig;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
  /**
   * Created in onCreate; onNewIntent uses it, so it must be set before a new intent arrives.
   */
  public IWXAPI api;
  public int authState = 0;

  /**
   * The exception is not read, so handleLoginResult can pass null for a non-200 code; it logs the
   * user out, blanks the openid and closes.
   */
  private void handleLoginError(IOException e) {
    App.Companion.showToast("登录失败");
    UserBean.logOut();
    AppConfig.INSTANCE.setOpenid("");
    finish();
  }

  private void handleLoginResult(HttpResult result) {
    try {
      UserBean res = result.getBody().toBean(UserBean.class);
      // Only code 200 counts as success; each returned field is copied into AppConfig before
      // MineActivity is told to show the logged-in state.
      if (res.getCode() == 200) {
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
        MineActivity.Companion.getInstance().showLoggedInState();
        App.Companion.showToast("登录成功");
        finish();
      } else {
        handleLoginError(null);
      }
    } catch (Exception e) {
      App.Companion.showToast("登录失败");
      UserBean.logOut();
      AppConfig.INSTANCE.setOpenid("");
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wx_entry);
    // The app id is registered with the SDK before handleIntent, which dispatches the launching
    // intent to onReq or onResp.
    api = WXAPIFactory.createWXAPI(this, WxConfig.APP_ID, false);
     api.registerApp(WxConfig.APP_ID);
     api.handleIntent(getIntent(), this);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the stored intent lets later getIntent calls see the newest one.
    setIntent(intent);
    api.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq req) {
  }

  @Override
  public void onResp(BaseResp resp) {
    int type = resp.getType();
    // Any non-OK code, such as a cancelled or denied authorization, closes the activity without
    // touching stored login state.
    if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
      finish();
    } else if (type == ConstantsAPI.COMMAND_SENDAUTH) {
      SendAuth.Resp authResp = (SendAuth.Resp) resp;
      String code = authResp.code;
      // When a token is already stored, the existing session is kept and the new code is
      // discarded.
      if (!TextUtils.isEmpty(AppConfig.INSTANCE.getToken())) {
        finish();
        return;
      }
      HashMap params = new HashMap();
      params.put("code", code);
      params.put("androidId", DeviceIdHelper.getAndroidId(this));
      params.put("logintype", 1);
      // The request is bound to MineActivity's instance, and its callbacks run after onResp has
      // returned.
      OkHttps.async(ApiUrls.LOGIN)
      .bind(MineActivity.Companion.getInstance())
      .addBodyPara(params)
      .setOnResponse(it -> handleLoginResult(it))
      .setOnException(error -> handleLoginError(error))
      .post();
   } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
         // Responses to messages sent to WeChat need no handling beyond closing.
         finish();
   }
   }
}
