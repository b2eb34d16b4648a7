/*
 * Runs QQ login through the Tencent auth SDK and then exchanges the result for an app session on
 * the backend. login stores the HttpCallback and starts the SDK login with authListener. On
 * completion the SDK token is saved to the Tencent client and AppConfig, and the openid, token,
 * device id and expiry are posted to ApiUrls.LOGIN. A body code of 200 copies the user data into
 * AppConfig, requests QQ user info and sends success; any other outcome sends a failure with a
 * null exception, and cancellation is ignored. The listeners use the callback field, so login must
 * run before any of them fires.
 */
package net;

import android.app.Activity;
import android.content.Context;

import com.mivarex.pose.model.UserBean;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.service.AppConfig;
import app.service.DeviceIdHelper;
import app.service.WxConfig;

public class LoginHelper {

    public Activity activity;
    public IUiListener authListener;
    /**
     * Passed to the request built in requestUserInfo, which runs after the server login succeeds.
     * This can send a failure to a callback that has already received sendSuccess.
     */
    public IUiListener userInfoListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            // A nonzero ret or a response that cannot be read sends a failure; a ret of 0 sends
            // nothing further.
            try {
                JSONObject userInfo = (JSONObject) response;
                int ret = userInfo.getInt("ret");
                if (ret!=0) {
                    callback.sendFailure(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.sendFailure(null);
            }

        }
        // SDK errors from the user info request are dropped, and the callback is not told about
        // them.
        @Override
        public void onError(UiError e) {
        }
    };
    public com.tencent.tauth.Tencent authClient;

    public HttpCallback callback;
    public LoginHelper(Context context) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
        initClients();
    }

    public void requestUserInfo() {
        // Uses the QQ token that saveLoginInfo stored on authClient.
        new com.tencent.connect.UserInfo(activity, authClient.getQQToken()).getUserInfo(userInfoListener);
    }

    public void initClients() {
        // The SDK client is created once per helper from the configured QQ app id and the
        // application context.
        authClient = com.tencent.tauth.Tencent.createInstance(WxConfig.qqAppId, activity.getApplicationContext());
        authListener = new IUiListener() {

            @Override
            public void onError(UiError e) {
                e.toString();
                // An SDK login error reaches the caller as a failure with a null exception, so no
                // detail from the UiError is passed on.
                callback.sendFailure(null);
            }

            @Override
            public void onComplete(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    // saveLoginInfo runs before ret is checked, so the token is stored even when
                    // ret is nonzero.
                    saveLoginInfo(jsonObject);
                    int ret = jsonObject.getInt("ret");
                    if (ret == 0) {
                        // If any of these fields is missing, the JSONException is caught below and
                        // reported as a failure.
                        String token = jsonObject.getString("access_token");
                        String expires = jsonObject.getString("expires_in");
                        String openid = jsonObject.getString("openid");

                        Map<String, Object> params = new HashMap<>();
                        // The server receives the QQ openid under "code", together with the token,
                        // device id, expiry and logintype 2.
                        params.put("code", openid);
                        params.put("access_token", token);
                        params.put("androidId", DeviceIdHelper.getAndroidId(activity));
                        params.put("expires_in", expires);
                        params.put("logintype", 2);

                        // Sends the params as an asynchronous form POST; parsed responses go to
                        // setOnResponse and request exceptions go to setOnException.
                        cn.zhxu.okhttps.OkHttps.async(ApiUrls.LOGIN).bind(activity)
                                .addBodyPara(params)
                                .setOnResponse(result ->
                                {
                                    try {
                                        UserBean baseResult = result.getBody().toBean(UserBean.class);
                                        // Success is judged by the code in the response body, not
                                        // by the HTTP status.
                                        if (baseResult.getCode() == 200) {
                                            AppConfig.INSTANCE.setToken(baseResult.getData().getToken());
                                            AppConfig.INSTANCE.setOpenid(baseResult.getData().getOpenId());
                                            AppConfig.INSTANCE.setRefreshToken(baseResult.getData().getRefreshToken());
                                            AppConfig.INSTANCE.setNickname(baseResult.getData().getUserName());
                                            AppConfig.INSTANCE.setUserId(baseResult.getData().getUserId());
                                            AppConfig.INSTANCE.setImageUrl(baseResult.getData().getAvatarUrl());
                                            AppConfig.INSTANCE.setExpiresTime(baseResult.getData().getExpiresTime());
                                            AppConfig.INSTANCE.setReExpiresTime(baseResult.getData().getReExpiresTime());
                                            AppConfig.INSTANCE.setVip1(baseResult.getData().getVip1());
                                            AppConfig.INSTANCE.setIsVip(baseResult.getData().getIsVip());
                                            AppConfig.INSTANCE.setUserKey(baseResult.getData().getKey());
                                            AppConfig.INSTANCE.setInviteCodes(baseResult.getData().getInviteCodes());
                                            AppConfig.INSTANCE.setVipBean(baseResult.getData().getVipBean());
                                            AppConfig.INSTANCE.setMineInviteCode(baseResult.getData().getMineInviteCode());
                                            AppConfig.INSTANCE.setNoticeInfo(baseResult.getData().getNoticeInfo());
                                            AppConfig.INSTANCE.setVipExpireDate(baseResult.getData().getVipExpireDate());
                                            AppConfig.INSTANCE.setAndroidId(baseResult.getData().getAndroidId());
                                            AppConfig.INSTANCE.setIsInvite(baseResult.getData().getIsInvite());
                                            // requestUserInfo runs before sendSuccess. If it or any
                                            // setter throws, the catch sends a failure instead of
                                            // success.
                                            requestUserInfo();
                                            callback.sendSuccess(baseResult);
                                        } else {
                                            callback.sendFailure(null);
                                        }
                                    } catch (Exception exception) {
                                        callback.sendFailure(null);
                                    }
                                }).setOnException(e ->
                        {
                            callback.sendFailure(null);
                        }).post();
                    } else {
                        // A nonzero ret from the SDK ends the login as a failure without
                        // contacting the server.
                        callback.sendFailure(null);
                    }

                } catch (JSONException e) {
                    callback.sendFailure(null);
                }
            }

            @Override
            public void onCancel() {
            }
        };
    }

    /**
     * All three fields are read before any setter runs, so a missing field leaves AppConfig and
     * authClient untouched rather than half updated.
     */
    public final void saveLoginInfo(JSONObject jsonObject) {
        try {
            String openId = jsonObject.getString("openid");
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            AppConfig.INSTANCE.setOpenid(openId);
            authClient.setOpenId(openId);
            authClient.setAccessToken(token, expires);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void login(HttpCallback callback) {
        // Each call replaces the stored callback, so results from an earlier login that is still
        // running go to the newest callback.
        this.callback = callback;
        // Requests the "all" scope and reports the outcome to authListener.
        authClient.login(activity, "all", authListener);
    }

}
