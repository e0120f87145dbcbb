package com.pelmebex.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelmebex.voaenglish.application.VoaApplication;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

/** App-level helpers: package facts, update file, market, PDF viewer, restart, EventBus. */
public class AppUtil {

    /** A null context falls back to the application's. */
    public static String getAppPackageName(Context context) {
        return (context != null ? context : VoaApplication.getAppContext()).getPackageName();
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Where the update downloaded from url is kept: the last part of the url, in the app's download folder. */
    public static File apkFile(Context context, String url) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                Uri.parse(url).getLastPathSegment() + "");
    }

    /** True when the update from url is already downloaded and is a readable package. */
    public static boolean checkAPKFile(Context context, String url) {
        if (url == null || url.isEmpty()) return false;
        File file = apkFile(context, url);
        return file.isFile() && context.getPackageManager()
                .getPackageArchiveInfo(file.getPath(), 0) != null;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) return true;
        }
        return false;
    }

    /** Opens this app's page in an app market. */
    public static void gotoMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /** Hands the PDF at path to a viewer, through the app's FileProvider ("<package>.fileprovider"). */
    public static void openPdf(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未找到可以打开PDF的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows message, then after delay ms starts the app afresh from its launcher screen in a new process. */
    public static void restartForThis(final Activity activity, String message, long delay) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
                activity.finish();
                Process.killProcess(Process.myPid());
            }
        }, delay);
    }

    public static void saveRegisterEventBus(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber);
    }

    public static void saveUnregisterEventBus(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber);
    }
}
