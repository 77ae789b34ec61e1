// Stand-in for AllenVersionChecker v2: runs the mission. executeMission GETs the request URL (OkHttp)
// and hands the body to the RequestVersionListener on the main thread. When it returns UIData,
// the app's version dialog is shown; its versionchecklib_version_dialog_commit view downloads the
// APK (into the app's cache, versionCheckLib/) with the app's downloading dialog and a progress
// notification, then asks Android to install it. With setSilentDownload(true) the APK is
// downloaded first, without a dialog, and the version dialog's commit installs it.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.allenliu.versionchecklib.v2.ui.VersionService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadBuilder {
    private static final String TAG = "AllenVersionChecker";
    private static final String CHANNEL_ID = "version_check";
    private static final int NOTIFICATION_ID = 0x7e57;
    private static final OkHttpClient sClient = new OkHttpClient();

    private final String requestUrl;
    private final RequestVersionListener requestVersionListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CustomVersionDialogListener customVersionDialogListener;
    private CustomDownloadingDialogListener customDownloadingDialogListener;
    private boolean silentDownload;
    /**
     * Starts false, so there is no progress notification unless setShowNotification(true) is
     * called; the library shows one by default.
     */
    private boolean showNotification;

    DownloadBuilder(String requestUrl, RequestVersionListener requestVersionListener) {
        this.requestUrl = requestUrl;
        this.requestVersionListener = requestVersionListener;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.customVersionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setCustomDownloadingDialogListener(CustomDownloadingDialogListener listener) {
        this.customDownloadingDialogListener = listener;
        return this;
    }

    public DownloadBuilder setSilentDownload(boolean silentDownload) {
        this.silentDownload = silentDownload;
        return this;
    }

    public DownloadBuilder setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public void executeMission(Context context) {
        VersionService.isServiceAlive = true;
        Request request;
        try {
            request = new Request.Builder().url(requestUrl).get().build();
        } catch (RuntimeException e) {
            requestFailed("bad request url: " + requestUrl);
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requestFailed(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String result = body == null ? "" : body.string();
                if (!response.isSuccessful()) {
                    requestFailed("HTTP " + response.code());
                    return;
                }
                mainHandler.post(() -> onVersion(context, result));
            }
        });
    }

    private void requestFailed(String message) {
        mainHandler.post(() -> {
            finish();
            requestVersionListener.onRequestVersionFailure(message);
        });
    }

    private void onVersion(Context context, String result) {
        UIData uiData = requestVersionListener.onRequestVersionSuccess(result);
        if (uiData == null || uiData.getDownloadUrl() == null) {
            finish();
            return;
        }
        if (silentDownload) {
            download(context, uiData, false);
        } else {
            showVersionDialog(context, uiData, null);
        }
    }

    /** apk: the downloaded file (silent download), or null: commit starts the download. */
    private void showVersionDialog(Context context, UIData uiData, File apk) {
        // With no custom version dialog this stub commits at once, so the download, or the install
        // after a silent download, starts without asking; the library shows its own default
        // dialog.
        if (customVersionDialogListener == null) {
            commit(context, uiData, apk);
            return;
        }
        Dialog dialog = customVersionDialogListener.getCustomVersionDialog(context, uiData);
        boolean[] committed = {false};
        dialog.setOnDismissListener(d -> {
            if (!committed[0]) {
                finish();
            }
        });
        dialog.show();
        View commitView = findView(context, dialog, "versionchecklib_version_dialog_commit");
        if (commitView != null) {
            commitView.setOnClickListener(v -> {
                committed[0] = true;
                dialog.dismiss();
                commit(context, uiData, apk);
            });
        } else {
            Log.w(TAG, "version dialog has no versionchecklib_version_dialog_commit view");
        }
        View cancelView = findView(context, dialog, "versionchecklib_version_dialog_cancel");
        if (cancelView != null) {
            cancelView.setOnClickListener(v -> dialog.dismiss());
        }
    }

    private void commit(Context context, UIData uiData, File apk) {
        if (apk != null) {
            install(context, apk);
        } else {
            download(context, uiData, true);
        }
    }

    private static View findView(Context context, Dialog dialog, String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return id == 0 ? null : dialog.findViewById(id);
    }

    /** withDialog: the user asked for it, show the progress and install when done. */
    private void download(Context context, UIData uiData, boolean withDialog) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        dir = new File(dir, "versionCheckLib");
        dir.mkdirs();
        File apk = new File(dir, apkName(uiData.getDownloadUrl()));

        Request request;
        try {
            request = new Request.Builder().url(uiData.getDownloadUrl()).get().build();
        } catch (RuntimeException e) {
            Log.e(TAG, "bad download url: " + uiData.getDownloadUrl());
            finish();
            return;
        }
        Call call = sClient.newCall(request);
        Dialog progressDialog = null;
        // With no custom downloading dialog nothing but the notification shows progress; the
        // library falls back to its own downloading dialog.
        if (withDialog && customDownloadingDialogListener != null) {
            progressDialog = customDownloadingDialogListener.getCustomDownloadingDialog(context, 0, uiData);
            progressDialog.setOnCancelListener(d -> call.cancel());
            progressDialog.show();
        }
        final Dialog shown = progressDialog;
        NotificationManager manager = showNotification
                ? (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) : null;
        NotificationCompat.Builder notification = manager == null ? null : notification(context, manager, uiData);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                mainHandler.post(() -> downloadFailed(String.valueOf(e.getMessage()), shown, manager));
            }

            @Override
            public void onResponse(Call c, Response response) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    mainHandler.post(() -> downloadFailed("HTTP " + response.code(), shown, manager));
                    return;
                }
                long total = body.contentLength();
                long read = 0;
                int lastProgress = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        read += n;
                        int progress = total > 0 ? (int) (read * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            mainHandler.post(() -> onProgress(uiData, progress, shown, manager, notification));
                        }
                    }
                } catch (IOException e) {
                    mainHandler.post(() -> downloadFailed(String.valueOf(e.getMessage()), shown, manager));
                    return;
                }
                mainHandler.post(() -> {
                    onProgress(uiData, 100, shown, manager, notification);
                    if (shown != null) {
                        shown.dismiss();
                    }
                    if (manager != null) {
                        manager.cancel(NOTIFICATION_ID);
                    }
                    if (withDialog) {
                        install(context, apk);
                    } else {
                        showVersionDialog(context, uiData, apk);
                    }
                });
            }
        });
    }

    private void onProgress(UIData uiData, int progress, Dialog dialog, NotificationManager manager,
                            NotificationCompat.Builder notification) {
        if (dialog != null && dialog.isShowing() && customDownloadingDialogListener != null) {
            customDownloadingDialogListener.updateUI(dialog, progress, uiData);
        }
        if (manager != null) {
            notification.setProgress(100, progress, false).setContentText(progress + "%");
            manager.notify(NOTIFICATION_ID, notification.build());
        }
    }

    /**
     * A failed download is only logged and the mission ended; the library shows a download-failed
     * dialog that offers a retry.
     */
    private void downloadFailed(String message, Dialog dialog, NotificationManager manager) {
        Log.e(TAG, "download failed: " + message);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
        finish();
    }

    private static NotificationCompat.Builder notification(Context context, NotificationManager manager, UIData uiData) {
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(uiData.getTitle() == null ? "正在下载新版本" : uiData.getTitle())
                .setOnlyAlertOnce(true)
                .setOngoing(true);
    }

    private void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot start the installer for " + apk, e);
        }
        finish();
    }

    private static void finish() {
        VersionService.isServiceAlive = false;
    }

    private static String apkName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name != null && name.endsWith(".apk") ? name : "update.apk";
    }
}
