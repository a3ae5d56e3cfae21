/*
 * Static entry points that hand client setup to the SkynetInitiator singleton. Resetting does not
 * clear anything first; it runs the same full setup as initSkynet again with the given arguments.
 */
package com.xd.intl.common.net.rest;

import android.content.Context;

public class ApiHelper {

    public static void initSkynet(Context context, String clientId, String channel) {
        SkynetInitiator.getInstance().initSkynet(context, clientId, channel);
    }

    /**
     * 重置Retrofit
     *
     * @param context   Context
     * @param clientId  ClientId
     * @param channelId 渠道号
     */
    public synchronized static void resetRetrofit(Context context, String clientId, String channelId) {
        initSkynet(context, clientId, channelId);
    }

    public static void initNoDeviceInfoRetrofit() {
        SkynetInitiator.getInstance().initNoDeviceInfoRetrofit();
    }
}
