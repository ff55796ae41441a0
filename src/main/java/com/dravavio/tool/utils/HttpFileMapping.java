/*
 * take names the local file after the MD5 hex of the URL, so a file already cached is reported at
 * once and anything else goes to download on utilcode's cached thread pool. download writes the
 * body into a temporary file and renames it to the cache name only after the whole body has
 * arrived, so take never sees a partial file. Every callback is posted to the main thread.
 */
package com.dravavio.tool.utils;

import com.blankj.utilcode.util.EncryptUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把 URL 映射到缓存目录中的本地文件: 已下载过的直接返回, 否则在后台下载. 回调都在主线程.
 */
public class HttpFileMapping {

    private final File cacheDir;

    public HttpFileMapping(String cacheDir) {
        this.cacheDir = new File(cacheDir);
    }

    public void take(final String url, final OnDownloadCallback callback) {
        final File file = new File(cacheDir, EncryptUtils.encryptMD5ToString(String.valueOf(url)));
        if (file.isFile()) {
            ThreadUtils.runOnUiThread(() -> callback.onDownloadSuccess(file));
            return;
        }
        com.blankj.utilcode.util.ThreadUtils.getCachedPool().execute(() -> download(url, file, callback));
    }

    private void download(String url, final File file, final OnDownloadCallback callback) {
        HttpURLConnection connection = null;
        // The thread id in the name keeps two downloads of the same URL, running on different
        // threads, from writing into one temporary file.
        File temp = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                final String message = connection.getResponseMessage();
                ThreadUtils.runOnUiThread(() -> callback.onDownloadError(String.valueOf(code), message));
                return;
            }
            if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
                throw new IOException("Cannot create " + cacheDir);
            }
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // For a total of 1000 bytes read 300 at a time, percents 30, 60, 90 and 100
                    // are each posted once, as 0.3 to 1.0; an unknown length of -1 keeps percent
                    // at -1, so no progress is posted.
                    final int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        ThreadUtils.runOnUiThread(() -> callback.onDownloadProgress(percent / 100f));
                    }
                }
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot rename " + temp + " to " + file);
            }
            ThreadUtils.runOnUiThread(() -> callback.onDownloadSuccess(file));
        } catch (final IOException e) {
            // Deleting the temporary file means a failed download leaves nothing behind; I/O
            // failures report code "-1", unlike the HTTP status used above.
            temp.delete();
            ThreadUtils.runOnUiThread(() -> callback.onDownloadError("-1", String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface OnDownloadCallback {
        void onDownloadSuccess(File file);

        void onDownloadProgress(float progress);

        void onDownloadError(String code, String msg);
    }
}
