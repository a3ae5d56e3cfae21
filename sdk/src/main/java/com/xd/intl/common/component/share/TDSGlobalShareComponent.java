/*
 * A singleton entry point: share starts a new ShareTask for the given activity, and init does
 * nothing.
 */
package com.xd.intl.common.component.share;

import android.app.Activity;
import android.content.Context;

public enum TDSGlobalShareComponent {

    INSTANCE;

    public void init(Context context, String shareType) {
    }

    public ShareTask share(Activity activity) {
        return new ShareTask(activity);
    }
}
