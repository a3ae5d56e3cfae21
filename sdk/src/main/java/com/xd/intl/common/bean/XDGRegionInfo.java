/*
 * Carries a player's country code, time zone and location source as public fields; toString quotes
 * all three, so a null field prints as 'null'.
 */
package com.xd.intl.common.bean;

/**
 * 玩家地区信息。locationInfoType 标明来源："ip"（IP 查询）或 "local"（设备语言地区）
 */
public class XDGRegionInfo {

    public String countryCode;

    public String timeZone;

    public String locationInfoType;

    @Override
    public String toString() {
        return "XDGRegionInfo{" +
                "countryCode='" + countryCode + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", locationInfoType='" + locationInfoType + '\'' +
                '}';
    }
}
