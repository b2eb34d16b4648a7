/*
 * One file part of a request, from a File, a byte array or a stream, turned into an OkHttp
 * RequestBody.
 */
package request;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import cn.zhxu.okhttps.internal.StreamRequestBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FilePara {

    public String type;
    public String fileName;
    public byte[] content;
    public File file;
    public InputStream stream;

    public String getFileName() {
        return fileName;
    }

    public String getType() {
        return type;
    }

    public RequestBody toRequestBody(MediaType mediaType) {
        // File wins over content, and content over stream, when several are set; with none set an
        // IllegalStateException is thrown.
        if (file != null) {
            return RequestBody.create(mediaType, file);
        }
        if (content != null) {
            return RequestBody.create(mediaType, content);
        }
        if (stream != null) {
            return new StreamRequestBody(mediaType, stream);
        }
        throw new IllegalStateException("Invalid FilePara");
    }

    @Override
    public String toString() {
        // Prints content byte by byte, so a large array gives a very long string.
        return "FilePara{" +
                "type='" + type + '\'' +
                ", fileName='" + fileName + '\'' +
                ", content=" + Arrays.toString(content) +
                ", file=" + file +
                ", stream=" + stream +
                '}';
    }
}
