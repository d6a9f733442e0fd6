/*
 * Runs a blocking HTTP download on its own thread. Once started, run keeps calling download until
 * an attempt succeeds or retries + 1 attempts are spent, then logs the target on success or the
 * URL on failure. Each attempt opens a fresh connection with 10-second connect and read timeouts
 * and copies the body in 4 KB chunks.
 */
package cn.draritro.sdk.download;

import android.content.Context;

import cn.draritro.sdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到目标位置: 先写临时文件, 完成后改名; 失败时重试retries次
 */
public class FileDownloader extends Thread {
    private String url;
    private File target;
    private int retries;

    public FileDownloader(Context context, String url, File target, int retries) {
        this.url = url;
        this.target = target;
        this.retries = retries;
    }

    @Override
    public void run() {
        // The loop makes retries + 1 attempts: with retries = 2, i takes 0, 1 and 2, so three
        // downloads are tried before giving up.
        for (int i = 0; i <= retries; i++) {
            if (download()) {
                LogUtil.logObject("下载完成 ---> " + target);
                return;
            }
        }
        LogUtil.logObject("下载失败 ---> " + url);
    }

    private boolean download() {
        // The temp path is the target path plus .tmp, and it sits in the same folder, so the final
        // rename stays within one directory.
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            // Creates any missing parent folders before the temp file is opened in that same
            // folder.
            target.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 counts as a failed attempt, and run moves on to the next
            // try.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            // Success depends on the rename; if the rename returns false, run starts the whole
            // download again.
            return temp.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
            temp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
