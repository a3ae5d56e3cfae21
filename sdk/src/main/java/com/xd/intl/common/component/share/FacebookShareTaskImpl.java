/*
 * A share task whose share step only builds the ShareHolder from the task. It keeps neither
 * constructor argument, calls no callback, and does nothing on result or release.
 */
package com.xd.intl.common.component.share;

import android.content.Intent;

public class FacebookShareTaskImpl implements IShareTask{

    public FacebookShareTaskImpl(ShareFragment shareFragment,XDGShareCallback xdgShareCallback){

    }

    @Override
    public void share(ShareTask shareTask) {
        shareTask.holder();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {

    }
}
