/*
 * Builds region information without any network call: the country comes from the device's default
 * locale, the time zone from its default zone id, and the type is tagged "local".
 */
package com.xd.intl.common.utils;

import android.content.Context;

import com.xd.intl.common.bean.XDGRegionInfo;

import java.util.Locale;
import java.util.TimeZone;

public class LocationUtil {

    /**
     * 由设备的语言地区与时区得到地区信息（无 IP 结果与缓存时使用）；地区取手机自己的 Locale，
     * 而非 Res 改成 SDK 语言的资源配置
     */
    public static XDGRegionInfo getLocalLocationParam(Context context) {
        XDGRegionInfo regionInfo = new XDGRegionInfo();
        regionInfo.countryCode = Locale.getDefault().getCountry();
        regionInfo.timeZone = TimeZone.getDefault().getID();
        regionInfo.locationInfoType = "local";
        return regionInfo;
    }
}
