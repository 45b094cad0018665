/*
 * Builds a non-cancelable upgrade dialog entirely in code, sized from a portrait or landscape set
 * of dp values, then asks an update endpoint for the latest version. The dialog is shown only when
 * the reported version is newer than the app's BRISATO_VERSION meta-data. Pressing the update
 * button does one of two things. If apkPath/<newVersion>.apk already exists, it installs that
 * file. Otherwise it enqueues a DownloadManager job, swaps the button for a progress bar and polls
 * progress every 250 ms through a Handler. A completion broadcast then either installs the APK and
 * finishes the activity, or restores the button on failure. mTaskId of -1 means no download is
 * active.
 */
package com.brisato.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级对话框
 * 包含下载APK功能
 */
public class UpgradeDialog {

    private static final String TAG = "UpgradeDialog";

    /**
     * Host activity: it supplies the context for every view, the download service and receiver
     * registration, and it is finished once an install is launched.
     */
    private Activity activity;

    /**
     * Directory where the click handler and the success branch look for <newVersion>.apk; it is
     * set only by init.
     */
    private String apkPath = "";
    /**
     * Stays -1 until the update response arrives; it also names the APK file, so a version of 13
     * gives 13.apk.
     */
    private long newVersion = -1;
    private String apkUrl = "";
    private String updateMessage = "";
    /**
     * When true, show() removes the cancel button; since the dialog also ignores back and outside
     * touches, updating is then the only way out.
     */
    private boolean isForce = false;

    //整体布局
    private LinearLayout linearOut = null;
    //内布局
    private LinearLayout linearInner = null;

    //Dialog
    private Dialog dialog = null;
    //进度条
    private ProgressBar progressBar = null;
    //进度显示
    private TextView txtProgress = null;
    //下载进度
    private RelativeLayout relativeLayout = null;
    private Button btnOk = null;
    private Button btnCancel = null;
    //更新信息
    private TextView txtContent = null;
    //更新进度Handler
    private Handler progressHandler = null;

    //下载管理器
    private DownloadManager downloadManager = null;

    //下载任务ID
    public long mTaskId = -1;


    /**
     * Builds the whole view tree and starts the version request only at the end. show() is reached
     * later, from that request's callback, after updateMessage and isForce are filled in.
     * BRISATO_VERSION must parse as a long, or Long.valueOf throws.
     */
    public void init(Activity activity, String apkPath) {
        this.activity = activity;
        this.apkPath = apkPath;

        //创建一个对话框
        dialog = new Dialog(activity, R.style.pt_common_dialog);
        // With both set, the dialog closes only through the cancel button or the download outcome.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Screen size in dp, index 0 width and index 1 height; these values are used here only to
        // choose a layout set.
        int width = Utils.getScreenDp(activity)[0];//屏幕宽dp
        int height = Utils.getScreenDp(activity)[1];//屏幕高度dp
        LogUtils.d(TAG, "WIDTH : " + width);
        LogUtils.d(TAG, "HEIGHT : " + height);


        //竖屏尺寸参数
        int verticalLinearInnerWidthDp = 297;
        int verticalLinearInnerHeightDp = 181;
        int verticalTxtContentWidthDp = 182;
        int verticalButtonWidthDp = 244;
        int verticalButtonHeightDp = 45;
        int verticalMarginDp = 17;
        int verticalTitleSize = 17;
        int verticalContentSize = 11;
        int verticalContentMinHeight = 45;

        //横屏尺寸参数
        int horizontalLinearInnerWidthDp = 425;
        // Landscape values are about 1.43 times the portrait ones, for example 297 to 425 dp wide
        // and 181 to 259 dp high.
        int horizontalLinearInnerHeightDp = 259;
        int horizontalTxtContentWidthDp = 260;
        int horizontalButtonWidthDp = 349;
        int horizontalButtonHeightDp = 65;
        int horizontalMarginDp = 25;

        int horizontalTitleSize = 25;
        int horizontalContentSize = 16;
        int horizontalContentMinHeight = 65;

        int linearInnerWidthDp;
        int linearInnerHeightDp;
        int txtContentWidthDp;
        int buttonWidthDp;
        int buttonHeightDp;
        int marginDp;
        int titleSize;
        int contentSize;
        int contentMinHeight;
        //通过宽高 判断当前设备横竖屏方向
        if (height > width) {
            //竖屏
            LogUtils.d(TAG, "竖屏");
            // Reached only when height exceeds width; a square screen takes the landscape set
            // instead.
            linearInnerWidthDp = verticalLinearInnerWidthDp;
            linearInnerHeightDp = verticalLinearInnerHeightDp;
            txtContentWidthDp = verticalTxtContentWidthDp;
            buttonWidthDp = verticalButtonWidthDp;
            buttonHeightDp = verticalButtonHeightDp;
            marginDp = verticalMarginDp;
            titleSize = verticalTitleSize;
            contentSize = verticalContentSize;
            contentMinHeight = verticalContentMinHeight;
        } else {
            //横屏
            LogUtils.d(TAG, "横屏");
            linearInnerWidthDp = horizontalLinearInnerWidthDp;
            linearInnerHeightDp = horizontalLinearInnerHeightDp;
            txtContentWidthDp = horizontalTxtContentWidthDp;
            buttonWidthDp = horizontalButtonWidthDp;
            buttonHeightDp = horizontalButtonHeightDp;
            marginDp = horizontalMarginDp;
            titleSize = horizontalTitleSize;
            contentSize = horizontalContentSize;
            contentMinHeight = horizontalContentMinHeight;
        }

        //一个整体布局 垂直居中
        linearOut = new LinearLayout(activity);
        // linearOut stacks the tip panel and, below it, the cancel button, both centered.
        linearOut.setOrientation(LinearLayout.VERTICAL);
        linearOut.setGravity(Gravity.CENTER);//垂直居中，水平居中

        //应用提示布局
        linearInner = new LinearLayout(activity);
        // A fixed-size panel converted from dp to pixels, so the background image is stretched to
        // it, for example 297 x 181 dp in portrait.
        ViewGroup.LayoutParams linearLayoutParamsTip = new ViewGroup.LayoutParams(Utils.dp2px(activity, linearInnerWidthDp), Utils.dp2px(activity, linearInnerHeightDp));
        linearInner.setLayoutParams(linearLayoutParamsTip);
        //背景
        linearInner.setBackgroundDrawable(new BitmapDrawable(Utils.getAssetBitmap(activity, "brisato/pt_upgrade_popup.png")));

        linearInner.setOrientation(LinearLayout.VERTICAL);
        linearInner.setGravity(Gravity.CENTER);//垂直居中，水平居中

        //升级标题
        TextView txtTitle = new TextView(activity);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtTitle.setLayoutParams(params1);
        txtTitle.setText("游戏版本升级");
        txtTitle.setTextSize(titleSize);
        txtTitle.setTextColor(Color.BLACK);

        // Kept in a field because show() fills it with the server message later. It shows at most
        // three lines at 1.5 spacing and is never shorter than contentMinHeight dp, even for an
        // empty message.
        txtContent = new TextView(activity);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(Utils.dp2px(activity, txtContentWidthDp), ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.topMargin = Utils.dp2px(activity, marginDp);
        txtContent.setMinHeight(Utils.dp2px(activity, contentMinHeight));
        txtContent.setLayoutParams(params2);
        txtContent.setMaxLines(3);//最大显示3行
        txtContent.setTextSize(contentSize);
        txtContent.setLineSpacing(0, 1.5f);//行间距
        txtContent.setTextColor(Color.parseColor("#999999"));

        // btnOk and relativeLayout share one slot, with the same size and top margin. Only one of
        // them is inside linearInner at a time.
        btnOk = new Button(activity);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(Utils.dp2px(activity, buttonWidthDp), Utils.dp2px(activity, buttonHeightDp));
        params3.topMargin = Utils.dp2px(activity, marginDp);
        btnOk.setLayoutParams(params3);
        //背景
        btnOk.setBackgroundDrawable(new BitmapDrawable(Utils.getAssetBitmap(activity, "brisato/pt_upgrade_buttonN.png")));

        btnOk.setText("马上更新");
        btnOk.setTextSize(22);
        btnOk.setTextColor(Color.WHITE);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击升级按钮
                File f = new File(apkPath + "/" + newVersion + ".apk");
                // Matched by exact file name, so an APK already present for this version is
                // installed without downloading.
                if (f.exists()) {
                    //下载完成，安装
                    dialog.dismiss();
                    Utils.installApk(activity, f.getAbsolutePath());

                    BaseAdWrapper.isFirstEnter = true;
                    activity.finish();
                } else {
                    //未下载完成，开始下载
                    //隐藏立即更新按钮
                    linearInner.removeView(btnOk);
                    //显示进度布局
                    linearInner.addView(relativeLayout);
                    //下载
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
                    //是否允许漫游
                    request.setAllowedOverRoaming(false);
                    //文件类型
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    // The MIME type comes from the URL's extension; an unrecognized extension
                    // gives null.
                    String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(apkUrl));
                    request.setMimeType(mimeString);
                    //设置通知栏是否可见
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    //设置是否在系统下载界面显示
                    request.setVisibleInDownloadsUi(true);
                    //设置下载路径
                    request.setDestinationInExternalFilesDir(activity, "", newVersion + ".apk");

                    // Kept in a field because the cancel button, remove(), checkDownloadStatus and
                    // getDownloadPercent all query it by the enqueue id stored in mTaskId.
                    downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    //回调id
                    mTaskId = downloadManager.enqueue(request);

                    //注册广播
                    activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                    // Each message reads the percent and reposts itself 250 ms later, as long as a
                    // task id is set and the dialog is showing. Setting mTaskId to -1 or
                    // dismissing the dialog ends the loop.
                    progressHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            //设置进度 和显示信息
                            progressBar.setProgress(getDownloadPercent(mTaskId));
                            txtProgress.setText(getDownloadPercent(mTaskId) + "%");
                            if (mTaskId != -1 && dialog.isShowing())
                                progressHandler.sendMessageDelayed(new Message(), 250);
                        }
                    };
                    // The first message is handled without delay, so the bar starts from the
                    // current percent.
                    progressHandler.sendEmptyMessage(0);
                }
            }
        });

        //创建一个进度布局 升级按钮
        relativeLayout = new RelativeLayout(activity);
        // Same size and margin as btnOk, so swapping the two keeps the cancel button in place.
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(Utils.dp2px(activity, buttonWidthDp), Utils.dp2px(activity, buttonHeightDp));
        params4.topMargin = Utils.dp2px(activity, marginDp);
        relativeLayout.setLayoutParams(params4);

        // Horizontal style with a max of 100, matching the 0 to 100 values from
        // getDownloadPercent.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        //设置布局
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(Utils.dp2px(activity, buttonWidthDp), Utils.dp2px(activity, buttonHeightDp));
        progressBar.setLayoutParams(params5);
        progressBar.setMax(100);

        // The pressed button image, clipped at full level 10000, fills the whole bar as its
        // background. The normal image is clipped from the left by progress, so 40 shows the left
        // 40% of it.
        ClipDrawable bgClip = new ClipDrawable(new BitmapDrawable(Utils.getAssetBitmap(activity, "brisato/pt_upgrade_buttonP.png")), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        bgClip.setLevel(10000);
        ClipDrawable progressClip = new ClipDrawable(new BitmapDrawable(Utils.getAssetBitmap(activity, "brisato/pt_upgrade_buttonN.png")), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable[] drawable = {bgClip, progressClip, progressClip};
        LayerDrawable layer = new LayerDrawable(drawable);
        // These ids tell ProgressBar which layer is the background and which layers it scales by
        // progress and secondary progress.
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.secondaryProgress);
        layer.setId(2, android.R.id.progress);
        progressBar.setProgressDrawable(layer);

        txtProgress = new TextView(activity);
        // Same size as the bar and centered in the RelativeLayout, so the percent text sits over
        // the middle of the bar.
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(Utils.dp2px(activity, buttonWidthDp), Utils.dp2px(activity, buttonHeightDp));
        params6.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        txtProgress.setLayoutParams(params6);
        txtProgress.setTextColor(Color.WHITE);
        txtProgress.setTextSize(22);
        txtProgress.setGravity(Gravity.CENTER);

        //添加进度条
        relativeLayout.addView(progressBar);
        //进度显示
        relativeLayout.addView(txtProgress);

        btnCancel = new Button(activity);
        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(Utils.dp2px(activity, 32), Utils.dp2px(activity, 32));
        params7.topMargin = Utils.dp2px(activity, 25);
        btnCancel.setLayoutParams(params7);
        btnCancel.setBackgroundDrawable(new BitmapDrawable(Utils.getAssetBitmap(activity, "brisato/pt_upgrade_cancel.png")));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The test passes only while a download is enqueued; the receiver is registered in
                // that same click. Success and failure set mTaskId back to -1 after unregistering,
                // so it is never unregistered twice.
                if (downloadManager != null && mTaskId != -1) {
                    downloadManager.remove(mTaskId);
                    activity.unregisterReceiver(receiver);
                }
                // Dismissing also stops the progress loop, which checks dialog.isShowing().
                dialog.dismiss();
            }
        });

        //添加标题到应用布局
        linearInner.addView(txtTitle);
        linearInner.addView(txtContent);
        // Order gives title, then message, then the update button that later swaps with the
        // progress layout.
        linearInner.addView(btnOk);

        //添加整体布局
        linearOut.addView(linearInner);
        linearOut.addView(btnCancel);

        //添加布局
        dialog.setContentView(linearOut);
        // Package name, stat channel and the meta-data version become the update query.
        String packageName = activity.getPackageName();
        String channel = PmdasConfig.STAT_CHANNEL;
        long version = Long.valueOf(Utils.getMetaData(activity, "BRISATO_VERSION"));
        // Called last, after every view exists, because its callback may call show().
        update(packageName, channel, version);
    }

    /**
     * Returns the dialog to its pre-download state: puts btnOk back in place of the progress
     * layout, removes the job and its file through DownloadManager, and clears mTaskId so the
     * progress loop stops. It needs downloadManager to be set. The receiver must already be
     * unregistered, which the failure branch does first.
     */
    public void remove() {
        //隐藏进度布局
        linearInner.removeView(relativeLayout);
        //显示立即更新按钮
        linearInner.addView(btnOk);

        downloadManager.remove(mTaskId);
        mTaskId = -1;
    }

    /**
     * 显示升级对话框
     */
    private void show() {
        // A forced upgrade loses the cancel button before the dialog first appears.
        if (isForce) {
            linearOut.removeView(btnCancel);
        }
        //设置信息
        txtContent.setText(updateMessage);

        // Only reached through the main-looper post in update().
        dialog.show();
    }

    /**
     * 更新下载状态
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Registered only while a download runs. It ignores the intent's contents and re-reads
        // this task's own status.
        @Override
        public void onReceive(Context context, Intent intent) {
            checkDownloadStatus();
        }
    };

    /**
     * Looks up the row for mTaskId; if no row is found, nothing happens. Only SUCCESSFUL and
     * FAILED change any state; running, paused and pending only log.
     */
    private void checkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mTaskId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_RUNNING:
                    LogUtils.d(TAG, ">>>正在下载");
                    break;
                case DownloadManager.STATUS_PAUSED:
                    LogUtils.d(TAG, ">>>下载暂停");
                case DownloadManager.STATUS_PENDING:
                    LogUtils.d(TAG, ">>>下载延迟");
                    LogUtils.d(TAG, ">>>正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    LogUtils.d(TAG, ">>>下载完成");
                    // Unregisters before clearing mTaskId, so the cancel handler's mTaskId check
                    // cannot unregister again. It then restores btnOk, installs from
                    // apkPath/<newVersion>.apk and finishes the activity.
                    activity.unregisterReceiver(receiver);
                    //隐藏进度布局
                    linearInner.removeView(relativeLayout);
                    //显示立即更新按钮
                    linearInner.addView(btnOk);
                    mTaskId = -1;
                    Utils.installApk(activity, apkPath + "/" + newVersion + ".apk");
                    dialog.dismiss();

                    BaseAdWrapper.isFirstEnter = true;
                    activity.finish();
                    break;
                case DownloadManager.STATUS_FAILED:
                    // remove() does not unregister the receiver, so that happens here first.
                    // remove() then restores the button and drops the job, so pressing update
                    // starts a fresh download.
                    activity.unregisterReceiver(receiver);
                    remove();
                    LogUtils.d(TAG, ">>>下载失败");
                    break;
            }
        }
        // Closed after every status branch, including an empty result.
        c.close();
    }

    //获取下载进度
    private int getDownloadPercent(long downloadId) {
        // The percent is bytes so far times 100 divided by the total, truncated. For example,
        // 3,500,000 of 7,000,000 bytes gives 50. A total of zero or less, or a missing row, gives
        // 0.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int total = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                long total_size = cursor.getLong(total);
                long size = cursor.getLong(index);
                // The multiplication is done in long, so sizes above about 21 MB cannot overflow
                // int before the division.
                return total_size > 0 ? (int) (size * 100 / total_size) : 0;
            }
            return 0;
        } finally {
            // The cursor is closed on both return paths.
            cursor.close();
        }
    }

    /**
     * Builds a GET URL from the config host and update path with package and channel; version is
     * added only when it is not -1. The reply must be JSON with version, url, message and force. A
     * missing key throws JSONException, which is only printed, so no dialog appears.
     */
    private void update(String pkcName, String channel, long version) {
        String url = Global.AD_CONFIG_HOST + Global.NET_API_UPDATE + "?package="
                + pkcName + "&channel=" + channel;

        if (version != -1) {
            url += "&version=" + version;
        }

        Utils.urlGet(url, new Utils.UrlCallBack() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    // The fields are stored before the comparison, so they hold the server values
                    // even when no upgrade is shown.
                    newVersion = object.getLong("version");
                    apkUrl = object.getString("url");
                    updateMessage = object.getString("message");
                    isForce = object.getBoolean("force");

                    // Only a strictly newer version shows the dialog: current 12 with server 13
                    // shows it, while server 12 does not.
                    if (newVersion > version) {
                        //更新UI 必须在主线程
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Request errors are ignored, so the dialog simply never appears.
            @Override
            public void onError(String error) {

            }
        });
    }
}
