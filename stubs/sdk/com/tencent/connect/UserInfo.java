// Stand-in for the QQ SDK's user-info request: there is no QQ app here, so it always reports cancel.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.Tencent;

import com.tencent.tauth.IUiListener;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    /**
     * The real SDK fetches the profile and answers with onComplete.
     */
    public void getUserInfo(IUiListener listener) {
        Tencent.cancel(listener);
    }
}
