/*
 * Fetches the package named by the start intent on a worker thread, streaming it into a ".part"
 * file beside the target and renaming it into place only after a full copy, so the target path
 * never holds half a download. The outcome (2 or 3) is posted to the main looper, where observers
 * are told and this start request is stopped.
 */
package com.pelmebex.common.update;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.pelmebex.common.utils.AppUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the app's new package (extra "downUrl") to AppUtil.apkFile, where MainView finds it
 * on the next start and offers to install it; reports 2 (done) or 3 (failed) to UpdateStateObservable.
 */
public class DownAPKService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("downUrl");
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(() -> {
            File file = AppUtil.apkFile(this, url);
            int state = 3;
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    File part = new File(file.getPath() + ".part");
                    try (InputStream in = response.body().byteStream()) {
                        Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    // If the rename fails, the state stays 3, as it does for an unsuccessful
                    // response or any exception.
                    if (part.renameTo(file)) state = 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int result = state;
            new Handler(Looper.getMainLooper()).post(() -> {
                UpdateStateObservable.getInstance().updateChangeState(result);
                // stopSelf(startId) stops the service only if no later start request has arrived,
                // so a newer download is not cut off.
                stopSelf(startId);
            });
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
