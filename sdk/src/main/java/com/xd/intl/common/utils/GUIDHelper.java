/*
 * Keeps one identifier string in two plain files, one under the app's files directory and one on
 * shared external storage, and mirrors it between them so either copy can restore the other. init
 * creates the directories and the empty files, and it must run before getUID. Without init, getUID
 * finds both file fields null and returns an empty string. getUID reads the external copy first,
 * then the internal one, and writes any value it finds into the other file. The single enum
 * constant holds both File fields, so every caller shares the same paths.
 */
package com.xd.intl.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public enum GUIDHelper {
    /********************     单例     *******************/
    INSTANCE;

    private static final String GUID_KEY = "GUID";
    /**
     * Evaluates to ".tds_GUIDHelper", a hidden directory name used both under the app files
     * directory and under the external storage root.
     */
    private static final String GUID_DIR_NAME = TextUtils.concat(".tds_", GUIDHelper.class.getSimpleName()).toString();

    /**
     * Stays null when storage permission is missing or the directory can't be made, and getUID
     * then skips the external copy.
     */
    private File mExternalCacheFile;
    private File mInternalCacheFile;

    /**
     * Both write and read permissions must be granted; if either is missing, initExternalFile
     * creates no external file.
     */
    private boolean checkWriteReadPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    private void initExternalFile(Context context, String fileName) {
        if (checkWriteReadPermission(context)) {
            String externalPath = Environment.getExternalStorageDirectory() + File.separator + GUID_DIR_NAME;
            try {
                File externalFileDir = new File(externalPath);
                if (externalFileDir.exists() || externalFileDir.mkdirs()) {
                    // The external file is named GUID_ plus the caller's fileName; for example,
                    // fileName "game" gives <external root>/.tds_GUIDHelper/GUID_game. The
                    // internal file is just GUID.
                    mExternalCacheFile = new File(externalPath + File.separator + GUID_KEY + "_" + fileName);
                    if (mExternalCacheFile.exists()) {
                        TDSLogger.i("GUID external file is exists");
                    } else {
                        TDSLogger.i("GUID external file createNewFile result: " + mExternalCacheFile.createNewFile());
                    }
                }
            } catch (Exception e) {
                TDSLogger.e("GUIDHelper init externalFile error: " + e.getMessage());
            }
        } else {
            TDSLogger.i("No write and read storage permission!");
        }
    }

    private void initInternalFile(Context context) {
        String internalPath = context.getFilesDir() + File.separator + GUID_DIR_NAME;
        try {
            File internalFileDir = new File(internalPath);
            if (internalFileDir.exists() || internalFileDir.mkdirs()) {
                mInternalCacheFile = new File(internalPath + File.separator + GUID_KEY);
                if (mInternalCacheFile.exists()) {
                    TDSLogger.i("GUID internal file is exists");
                } else {
                    TDSLogger.i("GUID internal file createNewFile result: " + mInternalCacheFile.createNewFile());
                }
            }
        } catch (Exception e) {
            TDSLogger.e("GUIDHelper init internalFile error: " + e.getMessage());
        }
    }

    /**
     * Returns only the first line. An empty file yields null, and an IOException is logged and
     * also yields null; getUID treats both like an empty value.
     */
    private String readGUIDFromFile(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
        }
        return null;
    }

    /**
     * FileWriter without append truncates the file, so it ends up holding exactly the given text.
     */
    private void writeGUIDToFile(String path, String text) {
        try (Writer writer = new FileWriter(path)) {
            writer.write(text);
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
        }
    }


    /**
     * Example: if external holds "abc" and internal is empty, this returns "abc" and writes it to
     * internal. If external is empty and internal holds "xyz", it returns "xyz" and restores
     * external. If both are empty, it returns "".
     */
    public String getUID() {
        String uid = "";
        if (mExternalCacheFile != null) {
            uid = readGUIDFromFile(mExternalCacheFile.getAbsolutePath());
            TDSLogger.i("read external cache uid: " + uid);
        }
        if (!TextUtils.isEmpty(uid)) {
            if (mInternalCacheFile != null) {
                writeGUIDToFile(mInternalCacheFile.getAbsolutePath(), uid);
            }
            return uid;
        }

        if (mInternalCacheFile != null) {
            uid = readGUIDFromFile(mInternalCacheFile.getAbsolutePath());
            TDSLogger.i("read internal cache uid: " + uid);
        }
        if (!TextUtils.isEmpty(uid)) {
            if (mExternalCacheFile != null) {
                writeGUIDToFile(mExternalCacheFile.getAbsolutePath(), uid);
            }
            return uid;
        }
        return "";
    }

    /**
     * Returns at once if either file field already points to an existing file, so a later call
     * keeps the first paths even with a different fileName. The internal file is set up first, so
     * it exists even when external permission is missing.
     */
    public void init(Context context, String fileName) {
        if ((mExternalCacheFile != null && mExternalCacheFile.exists())
                || (mInternalCacheFile != null && mInternalCacheFile.exists())){
            return;
        }
        initInternalFile(context);
        initExternalFile(context, fileName);
    }
}
