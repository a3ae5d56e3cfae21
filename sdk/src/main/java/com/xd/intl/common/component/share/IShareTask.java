package com.xd.intl.common.component.share;

import android.content.Intent;

/**
 * One platform's share. ShareFragment starts it, forwards its activity results and releases it on
 * destroy.
 */
public interface IShareTask {

    void share(ShareTask shareTask);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();
}
