// Stand-in for the QQ SDK's result listener (sign-in, share, user info): one answer per request.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
