/*
 * Reads a whole asset into a String, and logs and returns null on any I/O failure.
 */
package com.xd.intl.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * 读取 assets 中的文本文件，读取失败返回 null
     */
    public static String getJsonFromAssetsFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4 KB chunks until read returns -1, so an asset of any size is read in
            // full.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are decoded only after the whole file is read, so a UTF-8 character split
            // across two chunks stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            TDSLogger.e("read assets file " + fileName + " error: " + e.getMessage());
            return null;
        }
    }
}
