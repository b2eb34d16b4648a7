// Stand-in for the QQ SDK's error: a code, a message and a detail.
package qq;

public class ShareError {

    public final int code;
    public final String message;
    public final String detail;

    public ShareError(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "ShareError " + code + ": " + message + " (" + detail + ")";
    }
}
