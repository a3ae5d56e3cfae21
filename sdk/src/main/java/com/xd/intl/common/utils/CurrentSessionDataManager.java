/*
 * Keeps session data in a lazily created, process-wide singleton: a region info object set by
 * callers and a guest id computed on first request. Nothing here is persisted, so both are lost
 * when the process ends.
 */
package com.xd.intl.common.utils;

import android.text.TextUtils;

import com.xd.intl.common.bean.XDGRegionInfo;

public class CurrentSessionDataManager {
    private volatile static CurrentSessionDataManager instance;

    private CurrentSessionDataManager(){

    }

    /**
     * Double-checked locking; the volatile field stops other threads from seeing a partly built
     * instance.
     */
    public static CurrentSessionDataManager getInstance() {
        if (instance == null) {
            synchronized (CurrentSessionDataManager.class) {
                if (instance == null) {
                    instance = new CurrentSessionDataManager();
                }
            }
        }
        return instance;
    }

    private XDGRegionInfo curSessionRegionInfo;
    private String guestUniqueID;

    public XDGRegionInfo getCurSessionRegionInfo() {
        return curSessionRegionInfo;
    }

    /**
     * Recomputes only while the cached value is empty, so an empty result is retried on the next
     * call; without locking, two threads may both compute it.
     */
    public String getGuestUniqueID() {
        if (TextUtils.isEmpty(guestUniqueID)) {
            guestUniqueID = DeviceUtils.getUniqueIdForGuestUser(LifeUtil.getApp());
        }
        return guestUniqueID;
    }

    public void setCurrentRegionInfo(XDGRegionInfo info) {
        curSessionRegionInfo = info;
    }

}
