package com.tds.common.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the platform SDK's image loader: get(context).load(url).into(view) downloads the
 * image on a background thread and sets it on the view on the view's thread. A failed download
 * leaves the view as it was.
 */
public class TdsImage {
    private static final String TAG = "TdsImage";
    private String mUrl;

    public static TdsImage get(Context context) {
        return new TdsImage();
    }

    public TdsImage load(String url) {
        mUrl = url;
        return this;
    }

    public void into(final ImageView view) {
        final String url = mUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    final Bitmap bitmap;
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (bitmap == null) {
                        Log.w(TAG, "not an image: " + url);
                        return;
                    }
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "load " + url + " failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, TAG).start();
    }
}
