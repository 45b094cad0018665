/*
 * Static Android helpers that share no state. They cover screen size in dp, dp-to-pixel rounding,
 * bitmaps read from assets, opening an APK file with the package installer, reading the
 * application's manifest meta-data, and a plain HTTP GET. urlGet runs on a new thread per call and
 * reports through UrlCallBack on that same worker thread, so callers have to post any view work
 * back to the main thread.
 */
package com.brisato.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

    /**
     * onSuccess gets the whole response body decoded as UTF-8. onError gets either "HTTP "
     * followed by the status code, or the text of the IOException that was thrown.
     */
    public interface UrlCallBack {
        void onSuccess(String content);

        void onError(String error);
    }

    /**
     * 屏幕宽高 {宽dp, 高dp}
     */
    public static int[] getScreenDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels are divided by density and the result is truncated; for example, 1080 px at
        // density 3.0 gives 360 dp.
        return new int[]{(int) (dm.widthPixels / dm.density), (int) (dm.heightPixels / dm.density)};
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating; for
        // example, 11 dp at density 1.5 is 16.5 px and becomes 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 读取assets中的图片，失败返回null
     */
    public static Bitmap getAssetBitmap(Context context, String path) {
        // try-with-resources closes the asset stream after decoding. decodeStream also returns
        // null for data it cannot decode, so a null result can mean either a missing asset or a
        // bad image.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Without NEW_TASK, startActivity from a non-Activity context such as the application
        // context throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * application的meta-data，没有时返回null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all. toString also turns
            // numeric or boolean entries into text.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Handled the same way as a missing key.
            return null;
        }
    }

    /**
     * 在子线程中GET，结果回调也在子线程
     */
    public static void urlGet(final String url, final UrlCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // Each call gets its own thread and its own connection; nothing is pooled
                    // between requests.
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Five-second limits on connecting and on each read stop a stalled server from
                    // holding the thread; a timeout is an IOException and so ends in onError.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    int code = conn.getResponseCode();
                    // Any status other than 200, including other 2xx codes, is reported as an
                    // error and the body is never read.
                    if (code != HttpURLConnection.HTTP_OK) {
                        callBack.onError("HTTP " + code);
                        return;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        // Copies the body in 4 KB chunks until read returns -1 at end of stream.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    callBack.onSuccess(out.toString("UTF-8"));
                } catch (IOException e) {
                    callBack.onError(String.valueOf(e));
                } finally {
                    // conn stays null when opening the URL failed, so disconnect only runs on a
                    // connection that was actually opened.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
