/*
 * Core SDK API. The static instance() returns the single XDCommonCore, and subclasses implement
 * init, region info, event tracking, role reporting, push settings, language and store review.
 */
package com.xd.intl.common;

import android.app.Activity;

import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGInitCallback;

import java.util.Map;

/**
 * SDK 核心接口。instance() 返回进程内唯一的 XDCommonCore
 */
public abstract class AbstractTDS {

    /**
     * Holder idiom: the JVM creates INSTANCE once, thread-safely, the first time instance()
     * touches Holder, with no explicit locking.
     */
    private static class Holder {
        static final AbstractTDS INSTANCE = new XDCommonCore();
    }

    public static AbstractTDS instance() {
        return Holder.INSTANCE;
    }

    public abstract void eventCompletedTutorial();

    public abstract void eventCreateRole();

    public abstract void getRegionInfo(Callback<XDGRegionInfo> callback);

    public abstract void init(Activity activity, XDGInitCallback callback);

    public abstract void initWithConfig(Activity activity, XDConfig xdConfig, XDGInitCallback callback);

    public abstract boolean isCurrentUserPushServiceEnable();

    public abstract boolean isInitialized();

    public abstract void report(String serverId, String roleId, String roleName, String userId);

    public abstract void setAFCustomerId(String id);

    public abstract void setCurrentUserPushServiceEnable(boolean enable);

    public abstract void setLanguage(int language);

    public abstract void storeReview();

    public abstract void trackAchievement();

    public abstract void trackEvent(String event);

    public abstract void trackEvent(String event, Map<String, Object> params);

    public abstract void trackRole(String roleId, String roleName, String serverId, int level);

    public abstract void trackUser(String userId);
}
