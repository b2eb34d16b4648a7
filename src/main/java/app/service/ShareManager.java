/*
 * Shares the app through the WeChat and QQ SDKs. The WeChat path registers the configured app id
 * on each call and checks that the client is installed. It then sends a webpage message titled
 * with the app name to chat or moments. The QQ paths fill a Bundle with share keys and pass it to
 * a Tencent instance made from the QQ app id, and results return through the caller's IUiListener.
 * getInstance lazily creates one stateless instance under a lock.
 */
package app.service;

import android.app.Activity;
import android.os.Bundle;

import com.mivarex.pose.App;
import com.mivarex.pose.R;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import com.tencent.tauth.IUiListener;

/** Shares the app's link to WeChat (chat or moments) and QQ. */
public class ShareManager {
    private static ShareManager instance;

    public static synchronized ShareManager getInstance() {
        if (instance == null) instance = new ShareManager();
        return instance;
    }

    public void shareLinkToWeChatSession(Activity activity, String url) {
        shareLinkToWeChat(activity, url, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareLinkToWeChatTimeline(Activity activity, String url) {
        shareLinkToWeChat(activity, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void shareLinkToWeChat(Activity activity, String url, int scene) {
        // A new API object is created for each share, and registration runs every time before the
        // install check.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WxConfig.APP_ID);
        api.registerApp(WxConfig.APP_ID);
        // When the client is missing, the user gets a toast and nothing is sent.
        if (!api.isWXAppInstalled()) {
            App.Companion.showToast("请先安装微信");
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = activity.getString(R.string.app_name);
        // The description is a fixed prefix followed by the app name, and the QQ summary uses the
        // same text.
        message.description = "推荐你用" + message.title;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A timestamp-based tag that identifies this request in the WeChat response.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    public void shareLinkToQQ(Activity activity, IUiListener listener, String url) {
        String name = activity.getString(R.string.app_name);
        Bundle params = new Bundle();
        // The default type shares a link card built from the title, summary and target url.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, name);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "推荐你用" + name);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, name);
        shareToQQ(activity, params, listener);
    }

    /** url is the image to share: a local path, or a web address. */
    public void shareImageToQQ(Activity activity, IUiListener listener, String url) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        // Any url starting with "http", which includes "https", is sent as a remote image;
        // anything else is treated as a local file path.
        params.putString(url.startsWith("http") ? QQShare.SHARE_TO_QQ_IMAGE_URL : QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name));
        shareToQQ(activity, params, listener);
    }

    private void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // The Tencent instance is created from the application context, while the share itself is
        // launched from the activity.
        Tencent.createInstance(WxConfig.qqAppId, activity.getApplicationContext()).shareToQQ(activity, params, listener);
    }
}
