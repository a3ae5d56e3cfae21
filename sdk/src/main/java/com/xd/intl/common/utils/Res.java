/*
 * Holds the SDK language code in an enum singleton and offers static helpers for density
 * conversion, screen size and resource lookup by name. init sets the language code. getStringValue
 * then resolves strings through updateContextLanguage, which switches to a configuration in that
 * language when the context's locale language differs. Lookups go through getIdentifier in the
 * context's own package, so names must match resources declared there.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.xd.intl.common.base.Lang;

import java.util.Locale;

public enum Res {
    /********************     单例     *******************/
    INSTANCE;

    /**
     * 当前SDK的多语言类型
     */
    private int mLangType = 0;

    /********************  接口配置   初始化 ***********************/

    public synchronized void init(int langType) {
        // Writes are synchronized on the instance, while getLang and updateContextLanguage read
        // the field without locking; the code stays 0 until init runs.
        mLangType = langType;
    }

    public String getLang() {
        // Its result is compared case-insensitively with the context's language in
        // updateContextLanguage.
        return Lang.langDefToLocale(mLangType);
    }

    /********************** 静态方法 ************************/

    public static int dip2px(Context context, float dpValue) {
        // Adds 0.5 before truncating, which rounds non-negative values to the nearest pixel: 3dp
        // at density 2.75 gives 8.25 + 0.5 = 8.75, so 8.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        // Same rounding in the other direction: 100px at density 3 gives 33.33 + 0.5 = 33.83, so
        // 33.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }

    public static int getColor(Context context, String resName) {
        // Returns the color resource id, not the color value. As with every getIdentifier helper
        // below, it returns 0 when no resource has that name.
        return context.getResources().getIdentifier(resName, "color", context.getPackageName());
    }

    public static int getAnim(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "anim", context.getPackageName());
    }

    public static int getScreenWidth(Context pContext) {

        // Reads the metrics of the default display; widthPixels follows the current orientation.
        WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context pContext) {
        WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int getViewId(Context cx, String name) {
        return cx.getResources().getIdentifier(name, "id", cx.getPackageName());
    }

    public static int getLayoutId(Context cx, String name) {
        return cx.getResources().getIdentifier(name, "layout", cx.getPackageName());
    }

    public static int getDrawable(Context cx, String name) {
        return cx.getResources().getIdentifier(name, "drawable", cx.getPackageName());
    }

    public static int getDimen(Context cx, String name) {
        return cx.getResources().getIdentifier(name, "dimen", cx.getPackageName());
    }

    public static int getStyle(Context cx, String name) {
        return cx.getResources().getIdentifier(name, "style", cx.getPackageName());
    }

    public static int getStringResId(Context cx, String name) {
        return cx.getResources().getIdentifier(name, "string", cx.getPackageName());
    }

    public static String getStringValue(@NonNull Context context, String key) {
        try {
            Context localizedContext = updateContextLanguage(context);
            // A missing key gives id 0, getString then throws, and the catch logs it and returns
            // "".
            return localizedContext.getResources().getString(getStringResId(localizedContext, key));
        } catch (Exception e) {
            TDSLogger.w(e.getMessage() + "(param key:" + key + ")" + " not in string.xml");
            return "";
        }
    }

    public static String getStringValue(@NonNull Context context, String key, Object... obj) {
        try {
            // Formats with obj; the id is looked up in the passed context, while the text comes
            // from the localized one.
            return updateContextLanguage(context).getResources().getString(getStringResId(context, key), obj);
        } catch (Exception e) {
            TDSLogger.w(e.getMessage() + "(param key:" + key + ")" + " not in string.xml");
            return "";
        }
    }

    /**
     * Compares only the language part, so a country difference alone changes nothing. When the
     * language differs, a copy of the configuration gets the SDK locale and a new context is built
     * from it. updateConfiguration also rewrites the passed context's Resources in place, so later
     * lookups on it already match and skip this branch.
     */
    private static Context updateContextLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        String currLocaleLang = configuration.locale.getLanguage();
        if (!currLocaleLang.equalsIgnoreCase(Res.INSTANCE.getLang())) {
            Configuration copyConfig = new Configuration(configuration);
            Locale currLocale = Lang.createLocale(Res.INSTANCE.mLangType);
            // LocaleList exists only from API 24; older versions also set the locale field
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                copyConfig.setLocale(currLocale);
                copyConfig.setLocales(new LocaleList(currLocale));
            } else {
                copyConfig.locale = currLocale;
                copyConfig.setLocale(currLocale);
            }
            context = context.createConfigurationContext(copyConfig);
            resources.updateConfiguration(copyConfig, resources.getDisplayMetrics());
        }
        return context;
    }
}
