/*
 * Holds the process's Application in a static field. init sets it, or the first getApp call
 * without init looks it up by reflection on the platform's ActivityThread. The first Application
 * stored wins, and later init calls leave it unchanged.
 */
package com.xd.intl.common.utils;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LifeUtil {
    private LifeUtil() {
        throw new UnsupportedOperationException("can't instantiate!");
    }

    private static Application sApplication;

    /**
     * Reflection calls the hidden static currentActivityThread, then getApplication on its result.
     * A null result or any reflection failure ends in a NullPointerException, so callers never get
     * null back.
     */
    public static Application getApp() {
        if (null != sApplication) {
            return sApplication;
        }
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getMethod("currentActivityThread");
            Object activityThreadObj = currentActivityThread.invoke(null);
            Method getApplication = activityThread.getMethod("getApplication");
            Object app = getApplication.invoke(activityThreadObj);
            if (null == app) {
                throw new NullPointerException("your should init LifeUtil first!");
            }
            init((Application) app);
            return sApplication;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            e.printStackTrace();
            TDSLogger.w("LifeUtil getApp exception: " + e.getMessage());
        }
        throw new NullPointerException("your should init LifeUtil first!");
    }


    public static void init(Application application) {
        if (sApplication == null) {
            sApplication = application;
        }
    }

    public static void init(Context context) {
        // Casts the application context; a context whose application context is not an Application
        // throws ClassCastException.
        init((Application) context.getApplicationContext());
    }

}
