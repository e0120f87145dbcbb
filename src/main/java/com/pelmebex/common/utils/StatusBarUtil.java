package com.pelmebex.common.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/** Status bar colour and icon shade. Light mode: dark icons on a light bar; dark mode: light icons. */
public class StatusBarUtil {
    private static final String TRANSLUCENT_TAG = "StatusBarUtil.translucent";

    /** colorRes in light mode, black in dark mode. */
    public static void setStatus(boolean isLight, Activity activity, int colorRes) {
        setStatus(isLight, activity, colorRes, android.R.color.black);
    }

    public static void setStatus(boolean isLight, Activity activity, int colorRes, int nightColorRes) {
        setBarColor(activity.getWindow(), ContextCompat.getColor(activity, isLight ? colorRes : nightColorRes));
        if (isLight) setLightMode(activity); else setDarkMode(activity);
    }

    /** The bar takes the theme's background colour, with icons that read on it. */
    public static void setStatusBar(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        int color = a.getColor(0, Color.WHITE);
        a.recycle();
        setBarColor(activity.getWindow(), color);
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (luminance > 0.5) setLightMode(activity); else setDarkMode(activity);
    }

    public static void setBarColor(Window window, int color) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** color darkened by alpha (0 keeps it as it is, 255 gives black). */
    public static void setColor(Activity activity, int color, int alpha) {
        float f = 1 - alpha / 255f;
        setBarColor(activity.getWindow(), Color.rgb((int) (Color.red(color) * f),
                (int) (Color.green(color) * f), (int) (Color.blue(color) * f)));
    }

    /** Dark icons, for a light bar. */
    public static void setLightMode(Activity activity) {
        setLightIcons(activity, false);
    }

    /** Light icons, for a dark bar. */
    public static void setDarkMode(Activity activity) {
        setLightIcons(activity, true);
    }

    private static void setLightIcons(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** A transparent bar with the content drawn beneath it. */
    public static void setTransparentForWindow(Activity activity) {
        Window window = activity.getWindow();
        setBarColor(window, Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** A black layer of the given alpha (0..255) over the status bar area. */
    public static void addTranslucentView(Activity activity, int alpha) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View view = decor.findViewWithTag(TRANSLUCENT_TAG);
        if (view == null) {
            view = new View(activity);
            view.setTag(TRANSLUCENT_TAG);
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        view.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
    }
}
