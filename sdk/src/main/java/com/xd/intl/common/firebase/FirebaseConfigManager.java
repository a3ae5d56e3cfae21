/*
 * Exposes one lazily created singleton that stores a per-user push-message flag in a single SP
 * file; writes and reads build the same key from the user id.
 */
package com.xd.intl.common.firebase;

import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.SP;

/**
 * 按用户 id 保存的推送开关
 */
public class FirebaseConfigManager {

    private static final String SP_NAME_FIREBASE_CONFIG = "sp_firebase_config";
    private static final String KEY_MESSAGE_ENABLE = "key_firebase_message_enable_";

    private FirebaseConfigManager() {
    }

    public static FirebaseConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The JVM initialises Holder on the first getInstance call, which gives a lazy singleton
     * without explicit locking.
     */
    private static class Holder {
        static final FirebaseConfigManager INSTANCE = new FirebaseConfigManager();
    }

    public void enableFirebaseMessage(String uid, boolean enable) {
        // The key is the prefix plus uid, so uid "42" gives key_firebase_message_enable_42, and a
        // null uid gives a key ending in "null".
        SP.getSP(SP_NAME_FIREBASE_CONFIG).putBoolean(KEY_MESSAGE_ENABLE + uid, enable);
    }

    /**
     * 该用户未设置过时，沿用协议弹窗中保存的推送选择（默认开启）
     */
    public boolean isFirebaseMessageEnabled(String uid) {
        return SP.getSP(SP_NAME_FIREBASE_CONFIG).getBoolean(KEY_MESSAGE_ENABLE + uid,
                LocalCacheManager.isCurrentAgreementPushServiceEnable());
    }
}
