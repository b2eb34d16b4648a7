/*
 * Downloads a URL to a file through OkHttp asynchronously and reports progress, completion or
 * error to a DownloadListener. getInstance lazily creates one shared manager, so every download
 * uses the same OkHttpClient. Listener calls run on OkHttp's background callback thread, not on
 * the main thread.
 */
package net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    public static DownloadManager instance;
    public final OkHttpClient client = new OkHttpClient();

    public static DownloadManager getInstance(){
        if(instance == null){
            instance = new DownloadManager();
        }
        return instance;
    }
    //添加一个下载任务
    public void download(String url, final String dirPath, final String fileName, final DownloadListener listener) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport failures arrive here. An HTTP error status reaches onResponse,
                // which reports it as an error too.
                listener.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                long current = 0;
                // The target directory is created before the status check, so even a failed
                // request leaves it behind.
                File dir = new File(dirPath);
                if(!dir.exists()){
                    dir.mkdirs();
                }
                // An existing file with this name is overwritten, because the stream below opens
                // without append.
                File file = new File(dir, fileName);
                try {
                    is = response.body().byteStream();
                    // A non-success status is thrown here and caught below as an onError call; the
                    // file is opened only after this check, so it is not touched.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The length is -1 when the server gives none; progress is then not reported.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        current += len;
                        if (total > 0) {
                            // Float division gives the percentage; for example, 1024 of 4096 bytes
                            // gives 25, where integer division would give 0 until the end.
                            listener.onProgress((int) (((float) current / total) * 100));
                        }
                    }
                    fos.flush();
                    // onComplete is called after the flush but before the streams are closed in
                    // the finally block.
                    listener.onComplete(file);
                } catch (Exception e) {
                    listener.onError(e);
                } finally {
                    // Errors while closing are ignored, and the listener is not told about them.
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {

                    }
                }
            }
        });
    }
    public interface DownloadListener {
        void onProgress(int progress);
        void onComplete(File file);
        void onError(Exception e);
    }
}
