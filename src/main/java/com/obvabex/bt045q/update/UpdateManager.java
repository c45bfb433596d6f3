/*
 * Checks a remote XML descriptor for a newer app version, offers it in a full-screen dialog,
 * downloads the package and starts the system installer. UpdateChecker runs on its own thread and
 * fills versionInfo, description and serverVersion. It posts message 4 to the handler when the
 * server version is newer and differs from the one stored under "apphulueversion"; message 2
 * starts ApkDownloader. The downloader writes the file into downloadDir, posts message 1 as the
 * percentage changes and message 3 when the stream ends, and the handler then installs only a
 * package matching this app's name and signatures. All UI work happens in the handler, while
 * worker threads share progress, cancelUpdate and versionInfo with it through plain fields.
 */
package com.obvabex.bt045q.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LogUtils;
import androidx.core.content.FileProvider;

import com.obvabex.bt045q.R;

import app.remote.ActionClickListener;
import app.update.DialogClickListener;
import app.update.DialogKeyListener;
import app.update.UpdateXmlParser;
import prefs.PrefsHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/* OTA 升级功能 */
public class UpdateManager {
    @SuppressLint("StaticFieldLeak")
    public static UpdateManager instance;

    public final String logTag = "升级的UpdateManager ";
    public final String checkUrl = "http://updates.example/ssuBt045/version313.xml";

    public final Context context;

    /* 下载对话框 */
    public AlertDialog.Builder builder = null;
    public AlertDialog dialog = null;

    public ProgressBar progressBar;
    public TextView progressText;

    /**
     * Percentage written by ApkDownloader and read by the handler on message 1; lastProgress holds
     * the last value posted, so only changes send a message.
     */
    public int progress;
    public int lastProgress = 0;

    /**
     * Parsed from the server XML; the keys read here are "version", "description", "url" and
     * "name". It stays null until UpdateChecker succeeds.
     */
    public HashMap<String, String> versionInfo;
    /**
     * Set by ApkDownloader to the download folder on external storage; the install step looks for
     * the package here under the descriptor's "name".
     */
    public String downloadDir;
    public String description = "";
    public String serverVersion;
    /**
     * When set, the download loop stops after its current chunk and message 3 does nothing.
     */
    public boolean cancelUpdate = false;
    public boolean dialogReady = false;

    /* 处理进度、下载、安装和弹窗消息 */
    @SuppressLint({"HandlerLeak"})
    public final Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            int i = msg.what;
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        if (i == 4) { /* Open Dialog 问询框 */
                            LogUtils.i(logTag + "OPEN_AUTO_UPDATE_DIALOG" + description);
                            final String string = description;
                            // The builder is kept across openings, but each message 4 creates and
                            // shows a new dialog from it.
                            if (builder == null) {
                                builder = new AlertDialog.Builder(context, R.style.CustomDialog1);
                            }
                            dialog = builder.create();
                            dialog.show();
                            // The dialog is shown first and its window content is then replaced
                            // with this layout, so the builder contributes only the style.
                            View inflate = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
                            TextView textView = (TextView) inflate.findViewById(R.id.description);
                            progressBar = (ProgressBar) inflate.findViewById(R.id.update_progress);
                            progressText = (TextView) inflate.findViewById(R.id.progressTv);
                            textView.setText(string);
                            Button backButton = (Button) inflate.findViewById(R.id.backButton);
                            Button update = (Button) inflate.findViewById(R.id.bt_update);
                            Button ignore = (Button) inflate.findViewById(R.id.bt_ignore);
                            dialogReady = false;
                            update.setOnClickListener(new DialogClickListener(0, UpdateManager.this));
                            ignore.setOnClickListener(new ActionClickListener(1, UpdateManager.this));

                            backButton.setOnClickListener(new DialogClickListener(1, UpdateManager.this));
                            dialog.setOnKeyListener(new DialogKeyListener(UpdateManager.this));

                            update.requestFocus();
                            dialog.getWindow().setContentView(inflate);
                            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                            // -1 is MATCH_PARENT for both sides, so the dialog fills the screen;
                            // the decor view padding is cleared so no inset remains around the
                            // layout.
                            layoutParams.width = -1;
                            layoutParams.height = -1;
                            dialog.getWindow().setAttributes(layoutParams);
                            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
                            dialog.show();
                        }
                    } else { // 安装软件
                        LogUtils.i(logTag + "INSTALL_APP cancelUpdate=" + cancelUpdate);
                        if (!cancelUpdate) {
                            // The file name comes from the server descriptor and must match the
                            // file ApkDownloader wrote under the same key.
                            File apkFile = new File(downloadDir, versionInfo.get("name"));
                            if (apkFile.exists()) {
                                // A package with another package name or different signatures is
                                // deleted and never handed to the installer.
                                if (!signedLikeThisApp(apkFile)) {
                                    LogUtils.i(logTag + " installApk refused, not this app's signed package: " + apkFile);
                                    apkFile.delete();
                                    return;
                                }
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                LogUtils.i(logTag + " installApk apkFile=" + apkFile);
                                // From API 24 a file Uri in an intent raises
                                // FileUriExposedException, so a content Uri from FileProvider with
                                // a read grant is used; the authority string must match the
                                // provider declared in the manifest.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri uriForFile = FileProvider.getUriForFile(context, "com.obvabex.bt045q.fileProvider", apkFile);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                                } else {
                                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                }
                                /* 关闭dialog */
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                context.startActivity(intent);
                            }
                        }
                    }
                } else { // 开线程下载安装
                    // The download runs off the main thread, and a new thread is started each time
                    // message 2 arrives.
                    new ApkDownloader().start();
                }
            } else {// 显示下载进度值
                // progressBar and progressText come from the dialog layout, so message 1 relies on
                // message 4 having run first.
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
            }
        }
    };

    /* 构造方法
     */
    public UpdateManager(Context context) {
        // Keeps only the context; nothing is checked or downloaded until UpdateChecker or message
        // 2 starts the work.
        this.context = context;
    }

    /* 下载的安装包须与本应用包名相同、签名相同, 否则不安装 */
    public final boolean signedLikeThisApp(File apkFile) {
        // getPackageArchiveInfo returns null for an unreadable or non-package file, which yields
        // false; the signature arrays are compared element by element in order, and an app that
        // cannot look itself up also gets false.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo archive = packageManager.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        try {
            PackageInfo installed = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /* 按数字逐段比较版本号, 如 1.10 > 1.9; 非数字段按文本比较 */
    public static int compareVersions(String first, String second) {
        // Splits on literal dots, and a missing segment counts as "0", so "1.0" equals "1".
        // Example: "1.10" against "1.9" compares 10 with 9 and returns positive. Segments like
        // "2a" and "2b" fall back to case-insensitive text order, and BigInteger keeps long digit
        // runs from overflowing.
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int result = x.matches("\\d+") && y.matches("\\d+")
                    ? new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y)) : x.compareToIgnoreCase(y);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /*  应用内版本检查 */
    public final class UpdateChecker extends Thread {
        @Override
        public final void run() {
            try {
                // Any network or parse exception in this block is caught at the end and only
                // logged, so no dialog is posted.
                String tag = UpdateManager.this.checkUrl;
                Context context = UpdateManager.this.context;
                String str = UpdateManager.this.logTag;
                HttpURLConnection openConnection = (HttpURLConnection) new URL(tag).openConnection();
                UpdateManager.this.versionInfo = UpdateXmlParser.parse(openConnection.getInputStream());
                LogUtils.i(str + "checkApk1111");
                if (UpdateManager.this.versionInfo != null) {
                    // String.valueOf turns a missing key into the text "null" rather than a null
                    // reference.
                    UpdateManager.this.serverVersion = String.valueOf(UpdateManager.this.versionInfo.get("version"));
                    UpdateManager.this.description = String.valueOf(UpdateManager.this.versionInfo.get("description"));
                    LogUtils.i(str + "服务器版本号=" + UpdateManager.this.serverVersion);
                    // This versionName is only logged; the comparison below reads it again.
                    String versionName;
                    try {
                        versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        versionName = null;
                    }
                    LogUtils.i(str + "本地版本号" + versionName);
                    boolean equals = false;
                    try {
                        // A server version equal to the one stored in preferences under
                        // "apphulueversion" is not offered; a failure reading preferences leaves
                        // equals false, so the check goes on.
                        equals = UpdateManager.this.serverVersion.equals(PrefsHolder.prefs.getString("apphulueversion", ""));
                    } catch (Exception ignored) { }
                    if (!equals) {
                        String localVersion = null;
                        try {
                            localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // A missing local version name throws here and ends the check through the
                        // outer catch.
                        Objects.requireNonNull(localVersion);
                        // Example: server "2.0.1" against local "2.0" gives 1, so message 4 is
                        // posted to the handler.
                        if (compareVersions(UpdateManager.this.serverVersion, localVersion) > 0) {
                            LogUtils.i(str + "弹出提示窗 openAutoUpdateAppDialog");
                            UpdateManager.this.handler.sendEmptyMessage(4);
                        }
                    }
                }
            } catch (Exception e) { // 解析Error or env Error
                e.printStackTrace();
                LogUtils.i(logTag + "checkApk failed" + e.getMessage());
            }
        }
    }

    /* 新版本下载安装 */
    public final class ApkDownloader extends Thread {
        @Override
        public final void run() {
            try {
                // "mounted" is the value of Environment.MEDIA_MOUNTED; without mounted external
                // storage nothing is downloaded and no message is sent.
                if (Environment.getExternalStorageState().equals("mounted")) {
                    downloadDir = Environment.getExternalStorageDirectory() + "/download";
                    HttpURLConnection openConnection = (HttpURLConnection) new URL(versionInfo.get("url")).openConnection();
                    openConnection.connect();
                    // Only a 302 response is followed, and only for one hop.
                    if (openConnection.getResponseCode() == 302) {
                        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(openConnection.getHeaderField("Location")).openConnection();
                        httpURLConnection.connect();
                        openConnection = httpURLConnection;
                    }
                    // This is -1 when the server sends no length, which the progress formula below
                    // handles by showing 0.
                    int contentLength = openConnection.getContentLength();
                    InputStream inputStream = openConnection.getInputStream();
                    File file = new File(downloadDir);
                    if (!file.exists()) {
                        // mkdir creates only the last folder, not any missing parents.
                        file.mkdir();
                    }
                    File file2 = new File(downloadDir, versionInfo.get("name"));
                    FileOutputStream fileOutputStream = new FileOutputStream(file2);
                    int downloadProgress = 0;
                    byte[] bArr = new byte[1024];
                    while (true) {
                        int read = inputStream.read(bArr);
                        int i = downloadProgress + read;
                        // 服务器未给出长度 (-1) 时不显示进度
                        progress = contentLength > 0 ? (int) ((((float) i) / ((float) contentLength)) * 100.0f) : 0;
                        /* UI */
                        if (lastProgress != progress) {  // 显示下载进度值
                            handler.sendEmptyMessage(1);
                            lastProgress = progress;
                        }
                        // read returns -1 at end of stream. Progress is then forced to 100 and
                        // message 3 is sent; this is the only place the install message is sent,
                        // so a cancelled or failed download never installs.
                        if (read <= 0) { // 版本检测下载完
                            progress = 100;
                            handler.sendEmptyMessage(1);
                            handler.sendEmptyMessage(3);
                            break;
                        }
                        fileOutputStream.write(bArr, 0, read);
                        downloadProgress = i;
                        // Checked after each chunk is written; stopping here closes the streams
                        // and leaves the partial file without sending an install message.
                        if (cancelUpdate) {
                            break;
                        }
                    }
                    fileOutputStream.close();
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(logTag + "downloadApkThread failed" + e.getMessage());
            }
        }
    }
}
