/*
 * Holds one share request: a link uri, a message, bitmaps, an image Uri and a numeric share type,
 * exposed through getters only. The nested Builder collects the fields step by step, and build
 * copies its current values into a new holder.
 */
package com.xd.intl.common.component.share;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ShareHolder {

    private String uri, message;
    /**
     * Type codes as set by ShareTask: 1 link, 2 bitmap, 3 text with link, 4 image Uri. The value
     * stays 0 if no content method was called.
     */
    private int shareType;
    private List<Bitmap> bitmaps;
    private Uri imageUri;

    public ShareHolder(String uri, String message, List<Bitmap> bitmaps, int shareType, Uri imageUri) {
        this.uri = uri;
        this.message = message;
        this.bitmaps = bitmaps;
        this.shareType = shareType;
        this.imageUri = imageUri;
    }

    /**
     * Returns the list passed in by the builder, or null if no bitmap was ever added.
     */
    public List<Bitmap> getBitmap() {
        return bitmaps;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public String getMessage() {
        return message;
    }

    public int getShareType() {
        return shareType;
    }

    public String getUri() {
        return uri;
    }

    public static class Builder {

        private String uri, message;
        private int type;
        private List<Bitmap> bitmaps;
        private Uri imageUri = null;

        public Builder addBitmap(Bitmap bitmap) {
            // The list is created on the first add, so bitmaps stays null until then. Duplicates
            // are kept in insertion order.
            if(bitmaps == null){
                bitmaps = new ArrayList<>();
            }
            bitmaps.add(bitmap);
            return this;
        }

        public ShareHolder build() {
            // Each call creates a new holder, but all of them share the builder's bitmap list. A
            // bitmap added later therefore also shows up in holders built earlier.
            return new ShareHolder(uri, message, bitmaps, type, imageUri);
        }

        public Builder setImageUri(Uri uri) {
            this.imageUri = uri;
            return this;
        }

        public Builder setLinkUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder shareContentType(int type) {
            // The last call wins, and the value is not checked.
            this.type = type;
            return this;
        }
    }

}
