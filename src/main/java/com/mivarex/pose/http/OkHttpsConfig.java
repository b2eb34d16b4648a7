/*
 * Sets up the shared OkHttps client: JSON bodies, pooled connections with long timeouts, and
 * callbacks delivered on the main thread through mainHandler. Each request passes the logging
 * preprocessor, then the lifecycle binder, then the serial token step. The token step may hold the
 * request while ensureValidToken refreshes the session, and it calls proceed only once a token or
 * null is known. Responses are checked for session-ending codes and IO failures are logged; on
 * completion, the BoundWrapper that replaced the request's tag is detached. Token, refresh token
 * and both expiry times are read from and written to AppConfig.INSTANCE.
 */
package com.mivarex.pose.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import cn.zhxu.okhttps.Preprocessor;
import cn.zhxu.okhttps.Config;
import cn.zhxu.okhttps.HTTP;
import cn.zhxu.okhttps.HttpResult;
import cn.zhxu.okhttps.HttpTask;

import com.mivarex.pose.App;
import com.mivarex.pose.model.Respon;
import com.mivarex.pose.model.UserBean;
import com.mivarex.pose.ui.activity.MineActivity;

import app.service.AppConfig;
import app.service.FileSizeUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.ApiUrls;
import common.LogUtils;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import helper.ActivityTracker;

public class OkHttpsConfig implements Config {
    /**
     * Shared by callbacks and the logging step to move work onto the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void with(HTTP.Builder builder) {
        builder.bodyType("json")
                .config(OkHttpsConfig::configureBuilder)
                .callbackExecutor(this::postToMain)
                .addPreprocessor(this::logRequest)
                .addPreprocessor(OkHttpsConfig::bindRequestLifecycle)
                .addSerialPreprocessor(this::attachToken)
                .responseListener(OkHttpsConfig::checkResponse)
                .exceptionListener(OkHttpsConfig::handleNetworkError)
                .completeListener(OkHttpsConfig::handleErrorType);
    }

    public static void configureBuilder(OkHttpClient.Builder builder) {
        // Keeps up to 10 idle connections for 5 minutes each; reads, writes and connects each time
        // out after 100 seconds.
        builder.connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES));
        builder.readTimeout(100, TimeUnit.SECONDS);
        builder.writeTimeout(100, TimeUnit.SECONDS);
        builder.connectTimeout(100, TimeUnit.SECONDS);
        // Sends a ping every 60 seconds on HTTP/2 and web socket connections to keep them alive.
        builder.pingInterval(60, TimeUnit.SECONDS);
    }

    private void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void logRequest(Preprocessor.PreChain chain) {
        HttpTask<?> task = chain.getTask();
        if (task.getHeaders() != null) {
            LogUtils.log("xinxi", task.getHeaders().toString());
        }
        if (task.getUrlParas() != null) {
            for (Map.Entry<?, ?> entry : task.getUrlParas().entrySet()) {
                LogUtils.log("xinxi", entry.getKey() + "  " + entry.getValue());
            }
        }
        if (task.getBodyParas() != null) {
            for (Map.Entry<?, ?> entry : task.getBodyParas().entrySet()) {
                LogUtils.log("xinxi", entry.getKey() + "  " + entry.getValue());
            }
        }
        Object tag = task.getBound();
        // A raw Lifecycle tag is wrapped on the main thread, because Lifecycle observers are added
        // there. bindRequestLifecycle leaves such tags alone, so only one wrapper is made.
        if (tag instanceof Lifecycle) {
            mainHandler.post(() -> attachLifecycle(task, tag));
        }
        chain.proceed();
    }

    /**
     * Ties a request to its owner's lifecycle. It registers itself as an observer in the
     * constructor, cancels the request when the owner stops, and keeps the owner so resolveContext
     * can recover it.
     */
    public static class BoundWrapper implements LifecycleObserver {
        public Lifecycle lifecycle;
        public Object owner;
        public HttpTask<?> request;

        public BoundWrapper(HttpTask<?> httpRequest, Object owner) {
            this.request = httpRequest;
            // For an owner that is neither a LifecycleOwner nor a Lifecycle, lifecycle stays null
            // and the wrapper never observes or cancels anything.
            if (owner instanceof LifecycleOwner) {
                lifecycle = ((LifecycleOwner) owner).getLifecycle();
                lifecycle.addObserver(this);
            } else if (owner instanceof Lifecycle) {
                lifecycle = (Lifecycle) owner;
                lifecycle.addObserver(this);
            }
            this.owner = owner;
        }

        public void unbind() {
            if (lifecycle != null) {
                // The complete listener calls this on an IO thread; observers change on the main one.
                new Handler(Looper.getMainLooper()).post(() -> lifecycle.removeObserver(this));
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
            // Cancels the request if it is still running when the owner reaches ON_STOP; the
            // wrapper stays an observer until unbind runs on completion.
            request.cancel();

        }

    }

    /**
     * Replaces the tag with a wrapper, so later code must unwrap BoundWrapper to get the original
     * owner back; a Lifecycle tag is left to logRequest's wrapper on the main thread.
     */
    public static void bindRequestLifecycle(Preprocessor.PreChain chain) {
        HttpTask<?> task = chain.getTask();
        Object tag = task.getBound();
        if (!(tag instanceof Lifecycle)) {
            task.bind(new BoundWrapper(task, tag));
        }
        chain.proceed();
    }

    /**
     * Wraps a raw Lifecycle tag; the wrapper observes it and cancels the request on ON_STOP.
     */
    public static void attachLifecycle(HttpTask<?> task, Object lifecycle) {
        task.bind(new BoundWrapper(task, (Lifecycle) lifecycle));
    }


    private void attachToken(Preprocessor.PreChain chain) {
        HttpTask<?> request = chain.getTask();
        Context context = resolveContext(request);

        String token = AppConfig.INSTANCE.getToken();
        // Only whether a token exists is logged, never its value.
        LogUtils.log("xinxi", "token " + (token != null && !token.isEmpty() ? "present" : "absent"));
        // Requests to the public and unchecked endpoints, and any request made while logged out,
        // go on with no token header.
        if (!request.getUrl().equals(ApiUrls.PUBLIC_API)
                && !request.getUrl().equals(ApiUrls.UNCHECKED_API)
                && UserBean.isLogin()) {
            // ensureValidToken can finish asynchronously through a refresh request; the request
            // goes on only once it has.
            ensureValidToken(context, chain.getHttp(), currentToken -> {
                applyToken(request, currentToken);
                chain.proceed();
            });
        } else {
            chain.proceed();
        }
    }

    public static void applyToken(HttpTask<?> request, String currentToken) {
        // A null token means the refresh token is missing or near expiry, or the refresh failed.
        // The request still goes on without a header, and if any activity is tracked the account
        // screen is opened.
        if (currentToken != null) {
            LogUtils.log("xinxi", "token present");
            request.addHeader("token", currentToken);
        } else if (ActivityTracker.getInstance().getActivityCount() > 0) {
            App.Companion.getInstance()
                    .startActivity(new Intent(ActivityTracker.getInstance().getCurrentActivity(), MineActivity.class));
        }
    }

    public final Context resolveContext(HttpTask<?> request) {
        Object owner = request.getBound();
        // bindRequestLifecycle replaced the tag with a wrapper, so the original owner is read back
        // from it.
        if (owner instanceof BoundWrapper) {
            owner = ((BoundWrapper) owner).owner;
        }
        if (owner instanceof Context) {
            return (Context) owner;
        }
        if (owner instanceof Fragment) {
            // Fragment.getActivity returns null while the fragment is not attached.
            return ((Fragment) owner).getActivity();
        }
        // Lifecycle tags and any other owner give no context.
        return null;
    }

    public static boolean checkResponse(HttpTask<?> request, HttpResult response) {
        try {
            // cache() keeps the body readable, so it can be parsed here and read again as text on
            // the next line.
            Respon res = response.getBody().cache().toBean(Respon.class);

            String s = response.getBody().cache().toString();
            LogUtils.log("xinxi", request.getUrl());
            LogUtils.log("xinxi", s + "");

            if (request.getUrl().equals(ApiUrls.UNCHECKED_API)) {
                return true;
            }
            // These codes end the session. Returning false stops the request's own response
            // callback from running.
            if (res.getCode() == 1008
                    || res.getCode() == 2001
                    || res.getCode() == 2002
                    || res.getCode() == 2003
                    || res.getCode() == 2000) {
                // The whole stored user is cleared; the nickname goes back to the default display text.
                UserBean.logOut();
                // The response listener runs on an IO thread; the toast and the screen need the main one.
                new Handler(Looper.getMainLooper()).post(() -> {
                    App.Companion.showToast(res.getErrmsg());

                    App.Companion.getInstance()
                            .startActivity(new Intent(ActivityTracker.getInstance().getCurrentActivity(), MineActivity.class));
                });
                return false;
            }
        } catch (Exception e) {

            // Any failure to read or parse the body is logged, and the response is passed on as
            // usual.
            LogUtils.log("xinxi", e.toString());

        }
        return true;
    }

    public static boolean handleNetworkError(HttpTask<?> request, IOException e) {
        LogUtils.log("xinxi", request.getUrl() + "  " + e.getMessage());
        // Returning true lets the request's own exception callback still run.
        return true;
    }

    public static boolean handleErrorType(HttpTask<?> task, HttpResult.State type) {
        Object tag = task.getBound();
        // Completion follows success, failure or cancel alike, so this is where the wrapper's
        // observer is removed.
        if (tag instanceof BoundWrapper) {
            ((BoundWrapper) tag).unbind();
        }
        switch (type) {
            case TIMEOUT:
            case NETWORK_ERROR:
                break;
            case EXCEPTION:
                break;
        }
        return true;
    }

    // 刷新token
    public final void ensureValidToken(Context context, HTTP client, Consumer<String> callback) {
        // Both expiries are compared in milliseconds against a threshold one minute ahead. With
        // now at 1,000,000 the threshold is 1,060,000, so a refresh token expiring at 1,030,000
        // gives null at once.
        String refreshToken = AppConfig.INSTANCE.getRefreshToken();
        long now = System.currentTimeMillis();
        long reExp = AppConfig.INSTANCE.getReExpiresTime();
        long threshold = now + 60L * 1000;

        if (reExp < threshold || refreshToken == null) {
            LogUtils.log("xinxi", "getReExpiresTime " + FileSizeUtils.format(AppConfig.INSTANCE.getReExpiresTime(), "yyyy-MM-dd HH:mm:ss") + " " + threshold);
            callback.accept(null);
            return;
        }
        String currentToken = AppConfig.INSTANCE.getToken();
        LogUtils.log("xinxi", "getExpiresTime " + (AppConfig.INSTANCE.getExpiresTime()));

        // An access token still valid past the threshold is used as is. One expiring at 1,050,000
        // instead falls through to a refresh.
        if (AppConfig.INSTANCE.getExpiresTime() > threshold && currentToken != null) {
            LogUtils.log("xinxi", "getExpiresTime >>>>>");
            callback.accept(currentToken);
            return;
        }

        // skipPreproc keeps the refresh request out of the preprocessors. It neither waits behind
        // the serial token step that is holding the current request nor asks for a token itself.
        client.async(ApiUrls.REFRESH_TOKEN)
                .skipPreproc()
                .addBodyPara("refreshToken", refreshToken)
                .setOnResponse(resp -> onRefreshResponse(callback, resp))
                .setOnException(e -> onRefreshFailure(callback, e))
                .post();
    }

    /**
     * Stores the refreshed session only when the code is 200; any other code hands on a null token.
     */
    public static void onRefreshResponse(Consumer<String> callback, HttpResult resp) {
        // A non-2xx HTTP status hands on null without reading the body.
        if (!resp.isSuccessful()) {
            callback.accept(null);
            return;
        }

        // The body's own code, not the HTTP status, decides whether the session is stored.
        UserBean bean = resp.getBody().cache().toBean(UserBean.class);
        if (bean.getCode() == 200) {
            // Every stored session field is replaced from the response, including both expiry
            // times that ensureValidToken checks next time.
            AppConfig.INSTANCE.setToken(bean.getData().getToken());
            AppConfig.INSTANCE.setOpenid(bean.getData().getOpenId());
            AppConfig.INSTANCE.setRefreshToken(bean.getData().getRefreshToken());
            AppConfig.INSTANCE.setNickname(bean.getData().getUserName());
            AppConfig.INSTANCE.setUserId(bean.getData().getUserId());
            AppConfig.INSTANCE.setImageUrl(bean.getData().getAvatarUrl());
            AppConfig.INSTANCE.setExpiresTime(bean.getData().getExpiresTime());
            AppConfig.INSTANCE.setReExpiresTime(bean.getData().getReExpiresTime());
            AppConfig.INSTANCE.setVip1(bean.getData().getVip1());
            AppConfig.INSTANCE.setIsVip(bean.getData().getIsVip());
            AppConfig.INSTANCE.setUserKey(bean.getData().getKey());
            AppConfig.INSTANCE.setInviteCodes(bean.getData().getInviteCodes());
            AppConfig.INSTANCE.setVipBean(bean.getData().getVipBean());
            AppConfig.INSTANCE.setMineInviteCode(bean.getData().getMineInviteCode());
            AppConfig.INSTANCE.setNoticeInfo(bean.getData().getNoticeInfo());
            AppConfig.INSTANCE.setVipExpireDate(bean.getData().getVipExpireDate());
            AppConfig.INSTANCE.setAndroidId(bean.getData().getAndroidId());
            AppConfig.INSTANCE.setIsInvite(bean.getData().getIsInvite());

        }
        callback.accept(bean.getCode() == 200 ? bean.getData().getToken() : null);
    }

    public static void onRefreshFailure(Consumer<String> callback, IOException e) {
        // A network failure during refresh also hands on null, so applyToken sends the request
        // without a header.
        callback.accept(null);
    }

}
