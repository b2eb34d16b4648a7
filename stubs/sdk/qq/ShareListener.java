// Stand-in for the QQ SDK's result listener (sign-in, share, user info): one answer per request.
package qq;

public interface ShareListener {

    void onComplete(Object response);

    void onError(ShareError error);

    void onCancel();
}
