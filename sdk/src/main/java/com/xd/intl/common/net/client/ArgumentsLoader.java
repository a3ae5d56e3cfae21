/*
 * Collects client, app and device values through the nested Builder and turns them into a map of
 * short request keys on demand. Each Builder setter stores one value and returns the same builder,
 * so calls can be chained; build() then hands the builder to the constructor, which copies every
 * field into a final field. convertToQueryMap reads those fields and the optional ArgumentsMethod,
 * which supplies the time and ad id. Null or empty strings and the -1 version code are left out of
 * the map. Callers only ever see the returned map, never the raw fields.
 */
package com.xd.intl.common.net.client;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Immutable set of client and device values that convertToQueryMap turns into short request keys
 * such as "chn" and "did".
 */
public class ArgumentsLoader {

    /**
     * Held by reference, not copied; it stays null when the builder's setter was never called or
     * was given null.
     */
    public final     ArgumentsMethod argumentsMethod;

    /**
     * Sent under the key "clientId", the only key that matches its field name apart from "did",
     * "origDid", "cpu" and "brand".
     */
    public final String clientId;
    public final String channel;
    /**
     * sdk版本号
     */
    public final String sdkVersion;
    /**
     * Filled from Builder.appVersionNum and sent as "appVerCode", e.g. 42 becomes "42".
     */
    public final int    appVersionCode;
    public final String appVersionName;
    public final String location;
    public final String language;
    /**
     * did and origDid are checked on their own, so either one can appear in the map without the
     * other.
     */
    public final String did;
    public final String origDid;
    /**
     * Sent under the short key "anid".
     */
    public final String androidId;
    public final String resolution;
    public final String cpu;
    public final String memory;

    /**
     * Sent as "pt"; model below is sent as "mod".
     */
    public final String platform;
    public final String osVersion;
    public final String brand;
    public final String model;
    public final String packageName;
    public final String packageSignature;

    /**
     * Copies every Builder field; argumentsMethod may stay null, and then convertToQueryMap adds no
     * "time" or "adid".
     */
    public ArgumentsLoader(Builder builder) {
        // The nested Builder's private fields can be read directly here. Later setter calls on the
        // same builder do not change this object, because each value is copied at construction.
        argumentsMethod = builder.argumentsMethod;
        clientId = builder.clientId;
        channel = builder.channel;
        sdkVersion = builder.sdkVersion;
        appVersionCode = builder.appVersionNum;
        appVersionName = builder.appVersionName;
        location = builder.location;
        language = builder.language;
        did = builder.did;
        origDid = builder.origDid;
        androidId = builder.androidId;
        resolution = builder.resolution;
        cpu = builder.cpu;
        memory = builder.memory;
        platform = builder.platform;
        osVersion = builder.osVersion;
        brand = builder.brand;
        model = builder.model;
        packageName = builder.packageName;
        packageSignature = builder.packageSignature;
    }


    /**
     * Builds a new map on each call; null or empty strings are left out, so only set values
     * appear. The time and ad id are read from argumentsMethod during the call, so a caller that
     * keeps the returned map keeps those values as they were then.
     */
    public Map<String, String> convertToQueryMap() {
        // HashMap gives no fixed iteration order, so anything that walks this map, such as
        // appending query parameters, sees the keys in no set order.
        Map<String, String> queryMap = new HashMap<>();
        if (argumentsMethod != null) {
            // Divides by 1000 and truncates, e.g. 12345678 gives "12345".
            queryMap.put("time", String.valueOf(argumentsMethod.getTimestamp() / 1000));
            // A null or empty ad id leaves out only "adid"; "time" has already been added by the
            // line above.
            if (!TextUtils.isEmpty(argumentsMethod.getGoogleAdsId())) {
                queryMap.put("adid", argumentsMethod.getGoogleAdsId());
            }
        }
        if (!TextUtils.isEmpty(clientId)) {
            queryMap.put("clientId", clientId);
        }
        if (!TextUtils.isEmpty(channel)) {
            queryMap.put("chn", channel);
        }
        if (!TextUtils.isEmpty(sdkVersion)) {
            queryMap.put("sdkVer", sdkVersion);
        }
        // -1 is the Builder default and means "not set"; 0 and other negative codes are still
        // sent.
        if (appVersionCode != -1) {
            queryMap.put("appVerCode", String.valueOf(appVersionCode));
        }
        if (!TextUtils.isEmpty(appVersionName)) {
            queryMap.put("appVer", appVersionName);
        }
        if (!TextUtils.isEmpty(location)) {
            queryMap.put("loc", location);
        }
        if (!TextUtils.isEmpty(language)) {
            queryMap.put("lang", language);
        }
        if (!TextUtils.isEmpty(did)) {
            queryMap.put("did", did);
        }
        if (!TextUtils.isEmpty(origDid)) {
            queryMap.put("origDid", origDid);
        }
        if (!TextUtils.isEmpty(androidId)) {
            queryMap.put("anid", androidId);
        }
        if (!TextUtils.isEmpty(resolution)) {
            queryMap.put("res", resolution);
        }
        if (!TextUtils.isEmpty(cpu)) {
            queryMap.put("cpu", cpu);
        }
        if (!TextUtils.isEmpty(memory)) {
            queryMap.put("mem", memory);
        }
        if (!TextUtils.isEmpty(platform)) {
            queryMap.put("pt", platform);
        }
        if (!TextUtils.isEmpty(osVersion)) {
            queryMap.put("os", osVersion);
        }
        if (!TextUtils.isEmpty(brand)) {
            queryMap.put("brand", brand);
        }
        if (!TextUtils.isEmpty(model)) {
            queryMap.put("mod", model);
        }
        if (!TextUtils.isEmpty(packageName)) {
            queryMap.put("pkgName", packageName);
        }
        if (!TextUtils.isEmpty(packageSignature)) {
            queryMap.put("pkgSignature", packageSignature);
        }
        return queryMap;
    }

    /**
     * Unset String fields default to "" and the version code to -1, which convertToQueryMap treats
     * as absent.
     */
    public static final class Builder {
        /**
         * Stays null unless the argumentsMethod setter is called, which turns off both "time" and
         * "adid" in the map.
         */
        private ArgumentsMethod argumentsMethod = null;

        /**
         * Each string starts as "", which TextUtils.isEmpty treats as absent, so a field that was
         * never set produces no key.
         */
        private String clientId = "";
        private String channel = "";
        private String sdkVersion = "";
        /**
         * Stored as appVersionCode on the built object.
         */
        private int    appVersionNum = -1;
        private String appVersionName = "";
        private String location = "";
        private String language = "";
        private String did = "";
        private String origDid = "";
        private String androidId = "";
        private String resolution = "";
        private String cpu = "";
        private String memory = "";
        private String platform = "";
        private String osVersion = "";
        private String brand = "";
        private String model = "";
        private String packageName = "";
        private String packageSignature = "";

        public Builder() {
        }

        /**
         * Passing null here has the same effect as never calling it.
         */
        public Builder argumentsMethod(ArgumentsMethod method) {
            this.argumentsMethod = method;
            return this;
        }


        /**
         * None of the setters check their input; a null is stored as given and is later skipped
         * just like "".
         */
        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }


        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }


        public Builder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        /**
         * Passing -1 here cannot be told apart from never calling this setter, because both leave
         * "appVerCode" out.
         */
        public Builder appVersionNum(int appVersionNum) {
            this.appVersionNum = appVersionNum;
            return this;
        }

        public Builder appVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
            return this;
        }

        public Builder location(String location) {
            this.location = location;
            return this;
        }

        public Builder language(String language) {
            this.language = language;
            return this;
        }


        public Builder did(String did) {
            this.did = did;
            return this;
        }

        /**
         * Unlike the other setters this one carries a "set" prefix; it fills origDid, sent as
         * "origDid".
         */
        public Builder setOrigDid(String origDid){
            this.origDid = origDid;
            return this;
        }

        public Builder androidId(String androidId) {
            this.androidId = androidId;
            return this;
        }

        public Builder resolution(String resolution) {
            this.resolution = resolution;
            return this;
        }

        public Builder cpu(String cpu) {
            this.cpu = cpu;
            return this;
        }

        public Builder memory(String memory) {
            this.memory = memory;
            return this;
        }

        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder osVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder brand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder model(String model) {
            this.model = model;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder packageSignature(String packageSignature) {
            this.packageSignature = packageSignature;
            return this;
        }

        /**
         * Makes a new object from the builder's current values on each call, so one builder can
         * produce several objects.
         */
        public ArgumentsLoader build() {
            return new ArgumentsLoader(this);
        }
    }

    /**
     * Supplies values that convertToQueryMap reads on each call, not once at build time.
     */
    public interface ArgumentsMethod {
        /**
         * Read once per convertToQueryMap call; the value is divided by 1000 and any remainder is
         * dropped before it is sent.
         */
        long getTimestamp();

        /**
         * Called up to twice per convertToQueryMap call: once for the empty check and once more
         * for the value that is put in the map.
         */
        String getGoogleAdsId();
    }
}
