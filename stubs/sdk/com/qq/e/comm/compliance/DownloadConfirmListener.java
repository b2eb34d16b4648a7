// Stand-in for the GDT (Tencent ads) download-confirm hook: a marker type; with no ads no download is ever confirmed.
package com.qq.e.comm.compliance;

public interface DownloadConfirmListener {
}
