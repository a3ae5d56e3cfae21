/*
 * Keeps third-party login tokens in step with the account service: it reads the current Facebook
 * token into a map, reports whether a TapTap or Facebook token is active, and refreshes the
 * Facebook token. updateThirdPlatformToken is the throttled entry point: it needs TDSUser to load,
 * a current XDG user and a stored timestamp older than 24 hours, then calls
 * updateThirdPlatformTokenWithCallback. After a successful refresh, each bound Facebook account
 * triggers syncTDSUserData, which fetches the server user and writes the new token into its
 * "facebook" auth data via getFBTokenValueMap. The only state shared across calls is the
 * last-update timestamp in LocalCacheManager; failures are logged rather than thrown.
 */
package com.xd.intl.account.utils;

import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.tapsdk.bootstrap.account.TDSUser;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields; the SDK singletons and the cached timestamp carry all
 * state.
 */
public class XDLoginTokenManager {

    /**
     * Returns null when there is no current Facebook token or the lookup throws. Otherwise it
     * returns a map with only the non-empty keys among "access_token" and "userID".
     */
    public static Map<String, String> getFBTokenValueMap() {
        Map<String, String> fbTokenMap = null;
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                // The map exists before the token is read, so a throw from getToken or getUserId
                // still returns this map with whatever was put into it so far.
                fbTokenMap = new HashMap<>();
                String token = accessToken.getToken();
                // An empty token is left out rather than stored as "", so callers reading
                // "access_token" get null.
                if (!TextUtils.isEmpty(token)) {
                    fbTokenMap.put("access_token", token);
                }
                String userId = accessToken.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    fbTokenMap.put("userID", userId);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            TDSLogger.w("getFBToken error: " + t.getMessage());
        }
        return fbTokenMap;
    }

    /**
     * Only TapTap and Facebook are checked. Every other type, and a check that throws, ends in
     * true.
     */
    public static boolean isTokenActiveWithType(LoginEntryType type) {
        // Enum constants are compared by identity, so only these two exact types are checked.
        if (type == LoginEntryType.TAP_TAP) {
            // check tap token
            try {
                com.taptap.sdk.AccessToken accessToken = com.taptap.sdk.AccessToken.getCurrentAccessToken();
                // A token object whose access_token is empty counts as inactive, the same as no
                // token.
                return accessToken != null && !TextUtils.isEmpty(accessToken.access_token);
            } catch (Throwable t) {
                // No return in the catch, so control falls through to the warning below and the
                // method returns true.
                t.printStackTrace();
                TDSLogger.e("check TapTap token active error:" + t.getMessage());
            }
        } else if (type == LoginEntryType.FACEBOOK) {
            try {
                // The answer comes entirely from the Facebook SDK's own expiry check.
                return AccessToken.isCurrentAccessTokenActive();
            } catch (Throwable t) {
                t.printStackTrace();
                TDSLogger.e("check facebook token active error:" + t.getMessage());
            }
        }
        // Reached for every other type and after either catch block above.
        TDSLogger.w(type.getName() + " type is unsupported to check currently on Native SDK, default is true");
        return true;
    }

    /**
     * 同步fb的accessToken到租户云端
     */
    private static void syncTDSUserData() {
        // This try covers only the synchronous setup; errors raised inside the fetch chain arrive
        // at onError instead.
        try {
            final TDSUser tdsUser = TDSUser.getCurrentUser();
            if (tdsUser == null) {
                return;
            }
            // Fetches the latest server copy of the user before comparing, so the stored Facebook
            // auth data is current.
            tdsUser.fetchInBackground().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LCObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(LCObject lcObject) {
                            // Any other LCObject subtype is ignored with no log.
                            if (lcObject instanceof TDSUser) {
                                TDSUser newUser = (TDSUser) lcObject;
                                Map<String, Object> entityMap = newUser.getServerData();
                                String savedFBTokenStr = null;
                                String savedFBUserIDStr = null;
                                Object authObj = entityMap.get("authData");
                                if (authObj instanceof Map) {
                                    Map<String, Object> authDataMap = (Map<String, Object>) authObj;
                                    Object fbObj = authDataMap.get("facebook");
                                    if (fbObj instanceof Map) {
                                        Map<String, Object> fbMap = (Map<String, Object>) fbObj;
                                        // The server keeps the Facebook user id under "uid", while
                                        // the local map uses "userID".
                                        savedFBTokenStr = (String) fbMap.get("access_token");
                                        savedFBUserIDStr = (String) fbMap.get("uid");
                                        Map<String, String> fbTokenMap = getFBTokenValueMap();
                                        // A null map (no local Facebook token) or an empty one
                                        // (token with neither value) means there is nothing to
                                        // sync.
                                        if (fbTokenMap != null && !fbTokenMap.isEmpty()) {
                                            String latestFBToken = fbTokenMap.get("access_token");
                                            String latestFBUserID = fbTokenMap.get("userID");

                                            // The server copy is updated only when the locally
                                            // logged-in Facebook user is the same one bound on the
                                            // server.
                                            if (!TextUtils.equals(latestFBUserID, savedFBUserIDStr)) {
                                                return;
                                            }
                                            // Nothing is written when the server already holds the
                                            // current token.
                                            if (TextUtils.equals(savedFBTokenStr, latestFBToken)) {
                                                return;
                                            }
                                            // Reuses the server's Facebook auth map, keeping its
                                            // other fields such as "uid", and swaps in only the
                                            // new token.
                                            fbMap.put("access_token", latestFBToken);
                                            // Example: server uid "u1" with token "A", local
                                            // userID "u1" with token "B"; both checks pass, fbMap
                                            // gets "B" and is associated. If the local map has
                                            // only a userID, latestFBToken is null and, when the
                                            // server holds a token, null is written in its place.
                                            newUser.associateWithAuthData(fbMap, "facebook")
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Observer<LCUser>() {
                                                        @Override
                                                        public void onSubscribe(Disposable d) {

                                                        }

                                                        @Override
                                                        public void onNext(LCUser lcUser) {
                                                            // The full user is logged only in debuggable builds.
                                                            if (EnvHelper.isLogDebuggable()) {
                                                                TDSLogger.i("saveInBackground accept: " + lcUser.toString());
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            // A failed save is only logged; the timestamp has
                                                            // already been stored, so it is not retried until
                                                            // the next 24-hour window.
                                                            TDSLogger.e("saveInBackground error: " + e.getMessage());
                                                        }

                                                        @Override
                                                        public void onComplete() {

                                                        }
                                                    });
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed fetch is only logged; no comparison or write happens.
                            TDSLogger.e("fetchInBackground error: " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Throwable t) {
            t.printStackTrace();
            TDSLogger.e("syncTDSUserData error: " + t.getMessage());
        }
    }

    /**
     * Takes no callback and reports nothing, so it can be called on every launch; the stored
     * timestamp limits real work to once per day.
     */
    public static void updateThirdPlatformToken() {
        boolean isTDSServiceEnable = false;
        try {
            // Catching Throwable also covers NoClassDefFoundError when TDSUser is not present at
            // runtime; in that case nothing is refreshed.
            Class tdsUserClass = Class.forName(TDSUser.class.getName());
            // Class.forName either returns a class or throws, so the flag is true whenever TDSUser
            // loads.
            isTDSServiceEnable = tdsUserClass != null;
        } catch (Throwable t) {
            TDSLogger.w(t.getMessage());
        }
        if (!isTDSServiceEnable) {
            return;
        }
        // With no current user nothing runs and the timestamp is left unchanged.
        final XDGUser currentXDGUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (currentXDGUser != null) {
            final long latestTokenCheckTs = LocalCacheManager.getLastUpdateTokenTime();
            final long currentTs = System.currentTimeMillis();
            // The first call only records the time, so the first refresh happens at least a day
            // later.
            if (latestTokenCheckTs == 0L) {
                LocalCacheManager.setUpdateTokenTime(currentTs);
                return;
            }
            // 距离上次update时间间隔是否超过预设的24小时
            if (currentTs - latestTokenCheckTs > 24 * 3600 * 1000L) {
                // Example: last check at T and now T + 86,400,001 ms gives a difference above
                // 86,400,000, so a refresh starts; at exactly T + 86,400,000 it does not.
                updateThirdPlatformTokenWithCallback(new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean success, XDGError xdgError) {
                        // The timestamp is stored on failure as well, so a failed refresh is not
                        // retried for another day.
                        LocalCacheManager.setUpdateTokenTime(currentTs);
                        // Only a success with no error goes on to sync; failures stop after the
                        // timestamp is saved.
                        if (success && xdgError == null) {
                            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
                            if (xdConfig == null) {
                                return;
                            }
                            // Reads the bound accounts of the user captured when the refresh
                            // began, not one looked up again after it finished.
                            List<String> loginTypeList = currentXDGUser.getBoundAccounts();
                            if (loginTypeList == null || loginTypeList.isEmpty()) {
                                return;
                            }
                            for (String loginType : loginTypeList) {
                                // TapTap tokens are not synced here.
                                if (LoginEntryType.TAP_TAP.getName().equalsIgnoreCase(loginType)) {
                                    // Skipping TapTap matches the TAP_TAP entry by name, ignoring
                                    // case, before the Facebook check.
                                    continue;
                                } else if (LoginEntryType.FACEBOOK.getName().equalsIgnoreCase(loginType)) {
                                    if (xdConfig.facebookConfig == null) {
                                        // A missing Facebook config returns from the whole
                                        // callback, so later bound accounts are not examined.
                                        return;
                                    }
                                    // Runs once for each bound account whose name matches Facebook
                                    // ignoring case.
                                    syncTDSUserData();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Refreshes only an active Facebook token. When the token is inactive, the callback is never
     * invoked.
     */
    public static void updateThirdPlatformTokenWithCallback(final Callback<Boolean> tokenCallback) {
        try {
            TDSLogger.i("updateThirdPlatformToken check facebook token.");
            // When the token is inactive nothing is called back, so updateThirdPlatformToken
            // stores no timestamp and tries again on its next call past the 24-hour mark.
            if (AccessToken.isCurrentAccessTokenActive()) {
                TDSLogger.i("updateThirdPlatformToken start refresh facebook token.");
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        TDSLogger.i("refresh Facebook accessToken OnTokenRefreshed.");
                        if (tokenCallback != null) {
                            // Success is reported with a null error, which the success check in
                            // updateThirdPlatformToken requires.
                            tokenCallback.onCallback(true, null);
                        }
                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        // A null exception still yields a readable message, used as both the
                        // message and the detail of the error.
                        String msg = "refresh Facebook accessToken error, " + (exception == null ? "exception is null" : exception.getMessage());
                        TDSLogger.e(msg);
                        if (tokenCallback != null) {
                            tokenCallback.onCallback(false, new XDGError(-1, msg, msg));
                        }
                    }
                });
            }
        } catch (Throwable t) {
            // Reached when the Facebook SDK throws synchronously, for example from the active
            // check or the refresh request.
            t.printStackTrace();
            TDSLogger.w("refreshFBToken error: " + t.getMessage());
            if (tokenCallback != null) {
                // Failures thrown synchronously are reported with code -1; the exception message
                // is used for both error texts.
                tokenCallback.onCallback(false, new XDGError(-1, "refreshFBToken error: " + t.getMessage(), t.getMessage()));
            }
        }
    }
}
