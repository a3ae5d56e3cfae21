/*
 * Reports device, OS, package and screen facts as strings and builds a guest device id.
 * getUniqueIdForGuestUser tries the Android ID first, then the value from
 * GoogleAdsIdUtils.getGoogleAdsIdSync, then a UUID built from the build serial and a network MAC,
 * and last a random UUID kept in a file under the app's files directory so it survives restarts.
 * CPU ABI and screen resolution are cached in static fields after the first computation;
 * everything else is read on each call. Failures are mostly logged and turned into an empty
 * string, "unknown", null or 0 rather than thrown.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils {
    /**
     * The fallback guest id is stored at <filesDir>/.tds_GUIDHelper/GUID.
     */
    private static final String CACHE_DEVICE_ID_DIR = ".tds_GUIDHelper";

    private static final String DEVICE_FILE_NAME = "GUID";


    /**
     * Screen size cache for getScreenResolution; both zero means not yet measured.
     */
    private static int _height = 0;
    private static int _width = 0;


    /**
     * Upper-cases the first letter after the start or after whitespace and keeps every other
     * character as is: "acme x1" gives "Acme X1". Empty or null input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }


    /**
     * Returns "" only when reading the setting throws SecurityException; otherwise it returns
     * whatever Settings gives back.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (SecurityException e) {
            TDSLogger.e(e.getMessage());
        }

        return androidId;
    }

    /**
     * Creates the cache directory if needed. The returned File may not exist yet, and null means
     * building the path threw.
     */
    private static File getAppDeviceFile(Context context) {
        File deviceFile = null;
        try {
            File appCacheDir = new File(context.getFilesDir(), CACHE_DEVICE_ID_DIR);
            if (!appCacheDir.exists()) {
                appCacheDir.mkdirs();
            }
            deviceFile = new File(appCacheDir, DEVICE_FILE_NAME);
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
        return deviceFile;
    }

    private static String cpuAbi = "";

    /**
     * Runs getprop once and reduces its output to one of four names. "x86" is tested first, so
     * "x86_64" also becomes "x86". Any unrecognised value, a failed command or a null line (the
     * NullPointerException is caught) becomes "armeabi".
     */
    public static String getCPUAbi() {

        if (TextUtils.isEmpty(cpuAbi)) {
            try {
                Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                cpuAbi = br.readLine();
                if (cpuAbi.contains("x86")) {
                    cpuAbi = "x86";
                } else if (cpuAbi.contains("armeabi-v7a")) {
                    cpuAbi = "armeabi-v7a";
                } else if (cpuAbi.contains("arm64-v8a")) {
                    cpuAbi = "arm64-v8a";
                } else {
                    cpuAbi = "armeabi";
                }
            } catch (Exception e) {
                cpuAbi = "armeabi";
            }
        }

        return cpuAbi;

    }


    /**
     * Returns "unknown" when there is no TelephonyManager or the operator name is empty, but null
     * when the lookup throws.
     */
    public static String getCarrier(Context context) {
        String carrierName = "unknown";

        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

            if (null != telephonyManager && !TextUtils.isEmpty(telephonyManager.getNetworkOperatorName())) {
                carrierName = telephonyManager.getNetworkOperatorName();
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            return null;
        }

        return carrierName;
    }


    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }


    public static String getCpuInfo() {
        return Build.CPU_ABI;
    }


    /**
     * Uses the first entry of the user's locale list on Android N and later. The result is
     * language and country joined by a dash, e.g. "en-US"; a locale without a country ends in "-".
     */
    public static String getCurLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }


    public static String getDeviceBrand() {
        return !TextUtils.isEmpty(Build.BRAND) ? Build.BRAND : "";
    }


    public static String getDeviceModel() {
        return !TextUtils.isEmpty(Build.MODEL) ? Build.MODEL : "";
    }


    /**
     * The prefix test is case-sensitive. Manufacturer "acme" with model "acme x1" gives "Acme X1";
     * with model "x1" it gives "Acme x1", where the model is not capitalized.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Tries interface "eth1", then "wlan0", and returns "" when neither exists or on
     * SocketException.
     */
    private static String getLocalMacAddress() {
        String mac = "";
        StringBuffer buf = new StringBuffer();
        NetworkInterface networkInterface = null;
        try {
            networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "";
            }
            byte[] addr = networkInterface.getHardwareAddress();
            // null when the app may not read the address: the MAC is then empty.
            if (addr == null) {
                return "";
            }
            for (byte b : addr) {
                // Each byte becomes two upper-case hex digits plus a colon; negative bytes print
                // unsigned, so {0x0A, (byte) 0xFF} gives "0A:FF:" before the last colon is
                // removed.
                buf.append(String.format(Locale.US, "%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            mac = buf.toString();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return mac;
    }


    public static String getOS() {
        return Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE;
    }


    /**
     * The release string followed by the build codename in parentheses, e.g. "<release>(REL)" on a
     * release build.
     */
    public static String getOSVersion() {
        return getOS() + "(" + Build.VERSION.CODENAME + ")";
    }


    /**
     * Joins the string forms of the package's Signature objects in brackets; returns "" when the
     * package is not found.
     */
    public static String getPackageSignature(Context context) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            TDSLogger.e(e.getMessage());
            return "";
        }

        return Arrays.toString(packageInfo.signatures);
    }


    public static String getPackageVersion(Context context) {
        String packageVersionName = "";
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            TDSLogger.e(e.getMessage());
        }

        return packageVersionName;
    }


    /**
     * Returns 0 when the app's own package cannot be found.
     */
    public static int getPackageVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            TDSLogger.e(e.getMessage());
            return 0;
        }

    }


    public static String getPlatform() {
        return "Android";
    }


    /**
     * Measures only while both cached values are zero, so later calls return the first result even
     * after a rotation. A 1080x2400 portrait screen gives "2400_1080".
     */
    public static String getScreenResolution(Context context) {
        if (_width == 0 && _height == 0) {
            WindowManager windowManager = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE));
            Display display = windowManager.getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // the longer side is always reported as the width
            final boolean displayHorizontal = metrics.widthPixels > metrics.heightPixels;
            if (displayHorizontal) {
                _width = metrics.widthPixels;
                _height = metrics.heightPixels;
            } else {
                _width = metrics.heightPixels;
                _height = metrics.widthPixels;
            }
        }

        return _width + "_" + _height;
    }


    /**
     * Same orientation rule as getScreenResolution, but measured on every call and not cached:
     * index 0 holds the longer side and index 1 the shorter.
     */
    public static int[] getScreenSize(Context context) {
        WindowManager windowManager = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        final boolean displayHorizontal = metrics.widthPixels > metrics.heightPixels;
        int[] result = new int[2];
        int width;
        int height;
        if (displayHorizontal) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            result[0] = width;
            result[1] = height;
            return result;
        } else {
            width = metrics.heightPixels;
            height = metrics.widthPixels;
            result[0] = width;
            result[1] = height;
            return result;
        }
    }


    /**
     * Reads only the first line of /proc/meminfo and keeps the last run of digits, taken as
     * kilobytes. The largest unit whose value exceeds 1 is chosen, e.g. "MemTotal: 3891208 kB"
     * gives 3891208 / 1048576 ≈ 3.71, so "3.71 GB". Returns "" on IOException.
     */
    public static String getTotalRAM() {
        RandomAccessFile reader = null;
        String load;
        DecimalFormat twoDecimalForm = new DecimalFormat("#.##");
        double totRam;
        String lastValue = "";
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            totRam = Double.parseDouble(value);

            double mb = totRam / 1024.0;
            double gb = totRam / 1048576.0;
            double tb = totRam / 1073741824.0;

            if (tb > 1) {
                lastValue = twoDecimalForm.format(tb).concat(" TB");
            } else if (gb > 1) {
                lastValue = twoDecimalForm.format(gb).concat(" GB");
            } else if (mb > 1) {
                lastValue = twoDecimalForm.format(mb).concat(" MB");
            } else {
                lastValue = twoDecimalForm.format(totRam).concat(" KB");
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    TDSLogger.e(e.getMessage());
                }

            }
        }
        return lastValue;
    }


    /**
     * Each source is tried only when every earlier one gave an empty result; the file-based id is
     * the final fallback.
     */
    public static String getUniqueIdForGuestUser(Context context) {

        String uniqueID = getAndroidId(context);

        if (TextUtils.isEmpty(uniqueID)) {
            uniqueID = GoogleAdsIdUtils.getGoogleAdsIdSync();
        }

        if (TextUtils.isEmpty(uniqueID)) {
            uniqueID = makeUniqueDeviceIdByManual();
        }

        if (TextUtils.isEmpty(uniqueID)) {
            uniqueID = makeCacheRandomId(context);
        }

        return uniqueID;
    }


    /**
     * Reuses the first line of the GUID file when it has one. Otherwise it stores a new random
     * UUID there, so later calls return the same id for as long as the file remains. If the file
     * path cannot be built, a new UUID is returned on every call.
     */
    public static String makeCacheRandomId(Context context) {
        File deviceFile = getAppDeviceFile(context);
        String deviceId = "";
        if (deviceFile != null) {
            deviceId = readDeviceInfoFromFile(deviceFile.getAbsolutePath());
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            if (deviceFile != null) {
                writeDeviceInfoToFile(deviceFile.getAbsolutePath(), deviceId);
            }
        }

        return deviceId;
    }


    /**
     * The serial's hash fills the high 64 bits and the MAC's hash, sign-extended, fills the low 64
     * bits. Since first is 0, the shifted OR adds nothing. Any exception leaves the id empty, so
     * the caller falls back to the file-based id.
     */
    public static String makeUniqueDeviceIdByManual() {
        String uniqueId = "";
        try {
            String serialNo = Build.SERIAL;
            String mac = getLocalMacAddress();

            long first = 0;
            UUID deviceUuid = new UUID(serialNo.hashCode(), mac.hashCode() | first << 32);
            uniqueId = deviceUuid.toString();

        } catch (Exception e) {
            TDSLogger.e("makeUniqueDeviceIdByManual error " + e.getMessage());
        }
        return uniqueId;
    }

    /**
     * Returns only the first line, or null when the file is missing or unreadable.
     */
    private static String readDeviceInfoFromFile(String filePath) {
        BufferedReader reader = null;
        String fileText = null;
        try {
            reader = new BufferedReader(new FileReader(filePath));
            if (reader != null) {
                fileText = reader.readLine();
            }
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileText;
    }

    /**
     * Replaces any existing content; write errors are logged and otherwise ignored.
     */
    private static void writeDeviceInfoToFile(String filePath, String content) {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(filePath);
            if (fileWriter != null) {
                fileWriter.write(content);
                fileWriter.close();
            }
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
