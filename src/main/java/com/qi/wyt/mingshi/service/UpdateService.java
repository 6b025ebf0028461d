/*
 * Runs the update flow across three threads: the version check answers through an OkGo callback,
 * the download runs on a plain thread started by the dialog's update button, and every change to
 * the dialog is posted back to the main looper. The dismiss listener and the download loop share
 * the volatile cancelled flag. offer sets the dialog field before any download can start.
 */
package com.qi.wyt.mingshi.service;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.qi.wyt.mingshi.bean.AppUpdateBean;
import com.qi.wyt.mingshi.view.UpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.ApiUrls;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Asks the API server for the newest version. A newer one than this app's is offered in
 * UpdateDialog; "update now" downloads it with the progress shown, checks its md5 and hands it to
 * the package installer. A failed download or a wrong md5 shows the dialog's error; closing the
 * dialog stops the download.
 */
public class UpdateService extends Service {
    /**
     * Bound to the main looper so that showProgress and showError can update the dialog's views
     * from the download thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UpdateDialog dialog;
    /**
     * Written on the main thread when the dialog closes and read on the download thread between
     * buffers; volatile makes the write visible there.
     */
    private volatile boolean cancelled;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OkGo.<String>get(ApiUrls.appUpdateUrl)
                .tag(this)
                .cacheKey("appupdate")
                .cacheMode(CacheMode.NO_CACHE)
                .params("service_type", "get_appversion")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        AppUpdateBean update = new Gson().fromJson(response.body(), AppUpdateBean.class);
                        // An empty body parses to null and is ignored, and only a server version
                        // strictly higher than the installed one is offered.
                        if (update != null && update.getVersion() > versionCode()) {
                            offer(update);
                        }
                    }
                });
        // After killing the service, the system does not recreate it unless a start is still
        // waiting to be delivered.
        return START_NOT_STICKY;
    }

    @SuppressWarnings("deprecation")
    private int versionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falling back to 0 means any positive server version is then offered.
            return 0;
        }
    }

    private void offer(final AppUpdateBean update) {
        dialog = new UpdateDialog(this);
        // A service has no activity window, so the dialog is shown as a system overlay. That needs
        // the draw-over-other-apps permission, and from API 26 only TYPE_APPLICATION_OVERLAY is
        // accepted for it.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cancelled = true;
            }
        });
        dialog.setUpdateListener(new UpdateDialog.UpdateListener() {
            @Override
            public void onUpdate() {
                // download blocks on the network, which Android forbids on the main thread, so it
                // runs on a thread of its own.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download(update);
                    }
                }).start();
            }
        });
        dialog.show();
    }

    private void download(AppUpdateBean update) {
        // The same cache file is used every time, and FileOutputStream overwrites it on each
        // attempt.
        File file = new File(getCacheDir(), "update.apk");
        try {
            // The digest is fed the same buffers as the file, so the md5 is ready when the stream
            // ends, without reading the file again.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            Request request = new Request.Builder().url(update.getUrl()).build();
            try (okhttp3.Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute();
                 OutputStream out = new FileOutputStream(file)) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                // contentLength is -1 when the server sends no length. Then done < total never
                // holds, and no progress shows until the final 100.
                long total = body.contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                InputStream in = body.byteStream();
                for (int n; (n = in.read(buffer)) != -1; ) {
                    // Returning here closes the response and the file through try-with-resources,
                    // leaving a partial file and showing neither the error nor the installer.
                    if (cancelled) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    digest.update(buffer, 0, n);
                    done += n;
                    // The done < total check keeps 100 from showing before the md5 check; for
                    // example, 5,000,000 of 20,000,000 bytes shows 25.
                    if (done < total) {
                        showProgress(done * 100f / total);
                    }
                }
            }
            // BigInteger with signum 1 reads the digest as a positive number, and %032x puts back
            // leading zeros, so a digest whose first byte is 0x0a still gives 32 hex digits. The
            // server's value is compared ignoring case.
            String md5 = String.format("%032x", new BigInteger(1, digest.digest()));
            if (md5.equalsIgnoreCase(update.getMd5())) {
                showProgress(100f);
                install(file);
            } else {
                showError();
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            showError();
        }
    }

    private void showProgress(final float progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.setProgress(progress);
            }
        });
    }

    private void showError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.showError();
            }
        });
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared for this package whose paths cover the
        // cache directory, or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a service, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
