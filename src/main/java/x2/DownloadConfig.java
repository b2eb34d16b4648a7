package x2;

import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * Whether loaded GDT ads get a download-confirm hook, and which one. Off: the SDK's own prompt is used.
 */
public class DownloadConfig {
    /**
     * Static and mutable, so it has to be set before ads load.
     */
    public static boolean enabled = false;
    /**
     * Read together with enabled; it may stay null.
     */
    public static DownloadConfirmListener confirmListener;
}
