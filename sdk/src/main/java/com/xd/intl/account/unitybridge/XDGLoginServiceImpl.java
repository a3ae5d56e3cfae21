/*
 * Exposes the account SDK to a bridge layer that speaks in strings. Each method takes a login-type
 * name and a BridgeCallback, forwards the request to XDGAccount, XDLoginTokenManager or
 * TDSGlobalAccountComponent, and reports back a JSON string that BridgeJsonHelper builds from a
 * map. Login-type names are turned into LoginEntryType values through LoginEntriesHelper. getUser,
 * login and loginByType all format their replies with constructorUserForBridge, so they share one
 * JSON shape. The class holds no instance state, so calls may come in any order.
 */
package com.xd.intl.account.unitybridge;

import android.text.TextUtils;
import android.util.Log;

import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.impl.TDSGlobalAccountComponent;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.account.utils.XDLoginTokenManager;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDGLoginServiceImpl implements XDGLoginService {
    private static final String TAG = XDGLoginService.class.getSimpleName();

    /**
     * Builds the JSON for a user reply. "user" is added only when userData is non-null and "error"
     * only when error is non-null, so the result may hold both, either or neither; with both null
     * it is "{}". The login type is turned back into a name with getLoginEntryTypeByType, which
     * throws IllegalArgumentException for an unknown code or for DEFAULT's code.
     */
    private String constructorUserForBridge(XDGUser userData, XDGError error) {
        Map<String, Object> dataMap = new HashMap<>(2);
        if (userData != null) {
            Map<String, Object> xdgUserMap = new HashMap<>(4);
            xdgUserMap.put("userId", userData.getId());
            xdgUserMap.put("name", userData.getName());
            xdgUserMap.put("loginType", LoginEntriesHelper.getLoginEntryTypeByType(userData.getLoginType()).getName());
            // A null bound-account list becomes an empty list, so "boundAccounts" is always a JSON
            // array.
            List<String> boundAccounts = userData.getBoundAccounts() == null ? new ArrayList<String>() : userData.getBoundAccounts();
            xdgUserMap.put("nickName", userData.getNickName());
            xdgUserMap.put("avatar", userData.getAvatar());
            xdgUserMap.put("boundAccounts", boundAccounts);

            Map<String, String> accessTokenData = new HashMap<>(5);
            accessTokenData.put("kid", userData.getAccessToken().getKid());
            accessTokenData.put("accessToken", userData.getAccessToken().getKid());
            accessTokenData.put("tokenType", userData.getAccessToken().getTokenType());
            accessTokenData.put("macKey", userData.getAccessToken().getMacKey());
            accessTokenData.put("macAlgorithm", userData.getAccessToken().getMacAlgorithm());

            xdgUserMap.put("token", accessTokenData);
            dataMap.put("user", xdgUserMap);
        }
        if (error != null) {
            // This error object uses the keys "error_msg" and "extra_data", while the bind,
            // Facebook-token, sync and third-party replies use "errorMsg".
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("code", error.getCode());
            errorMap.put("error_msg", error.getMessage());
            errorMap.put("extra_data", error.getErrorDataMap());
            dataMap.put("error", errorMap);
        }
        return BridgeJsonHelper.object2JsonString(dataMap);
    }

    @Override
    public void accountCancellation() {
        XDGAccount.accountCancellation();
    }

    @Override
    public void addUserStatusChangeCallback(final BridgeCallback callback) {
        Log.i(TAG, "addUserStatusChangeCallback");
        XDGAccount.addUserStatusChangeCallback(new XDGUserStatusChangeCallback() {
            @Override
            public void userStatusChange(int code, String message) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("code", code);
                dataMap.put("message", message);
                callback.onResult(BridgeJsonHelper.object2JsonString(dataMap));
            }
        });
    }

    @Override
    public void bindByType(String loginConfigName, final BridgeCallback callback) {
        if (!TextUtils.isEmpty(loginConfigName)) {
            XDGAccount.bindByType(LoginEntriesHelper.getLoginTypeForLogin(loginConfigName), new XDGBindResultCallback() {
                @Override
                public void onBindResult(boolean success, XDGError error) {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("success", success);
                    // The error object is attached only on failure with a non-null error, and it
                    // carries the detailed debug message rather than the plain message.
                    if (!success && error != null) {
                        Map<String, Object> errorMap = new HashMap<>(2);
                        errorMap.put("code", error.getCode());
                        errorMap.put("errorMsg", error.getDetailDebugMsg());
                        dataMap.put("error", errorMap);
                    }
                    callback.onResult(BridgeJsonHelper.object2JsonString(dataMap));
                }
            });
        }
    }

    @Override
    public void getFacebookToken(BridgeCallback callback) {
        Map<String, String> fbTokenValueMap = XDLoginTokenManager.getFBTokenValueMap();
        if (fbTokenValueMap != null) {
            callback.onResult(BridgeJsonHelper.object2JsonString(fbTokenValueMap));
        } else {
            Map<String, Object> errorMap = new HashMap<>(2);
            errorMap.put("code", "-1");
            errorMap.put("errorMsg", "error get facebook token.");
            callback.onResult(BridgeJsonHelper.object2JsonString(Collections.singletonMap("error", errorMap)));
        }
    }

    @Override
    public void getUser(final BridgeCallback callback) {
        Log.i(TAG, "getUser");
        XDGAccount.getUser(new Callback<XDGUser>() {
            @Override
            public void onCallback(XDGUser xdgUser, XDGError xdgError) {
                callback.onResult(constructorUserForBridge(xdgUser, xdgError));
            }
        });
    }

    @Override
    public void isTokenActiveWithType(String loginConfigName, BridgeCallback callback) {
        if (!TextUtils.isEmpty(loginConfigName)) {
            callback.onResult(BridgeJsonHelper.object2JsonString(
                    Collections.singletonMap("success", XDLoginTokenManager.isTokenActiveWithType(
                            LoginEntriesHelper.getLoginTypeForLogin(loginConfigName)))
            ));
        }
    }


    @Override
    public void login(String loginConfigName, final BridgeCallback callback) {
        Log.i(TAG, "login");
        // The raw input is logged only in debuggable builds.
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("loginConfigName = " + loginConfigName);
        }

        if (!TextUtils.isEmpty(loginConfigName)) {
            String[] configs = loginConfigName.split(",");
            // This check matters: for input like ",," split drops the trailing empty strings and
            // returns a zero-length array, so no login starts and the callback is never called.
            if (configs.length > 0) {
                LoginEntriesConfig.Builder builder = new LoginEntriesConfig.Builder();
                for (String config : configs) {
                    LoginEntryType entryType = null;
                    // Unknown names, and the DEFAULT name, make getLoginEntryTypeByName throw. The
                    // exception is printed and that piece is skipped. If no piece matches, login
                    // still runs with an empty builder.
                    try {
                        entryType = LoginEntriesHelper.getLoginEntryTypeByName(config.trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (entryType != null) {
                        builder.addLoginEntry(entryType);
                    }
                }
                XDGAccount.login(builder.build(), new Callback<XDGUser>() {
                    @Override
                    public void onCallback(XDGUser xdgUser, XDGError xdgError) {
                        callback.onResult(constructorUserForBridge(xdgUser, xdgError));
                    }
                });
            }
        }
    }

    @Override
    public void loginByType(String loginConfigName, final BridgeCallback callback) {
        if (!TextUtils.isEmpty(loginConfigName)) {
            XDGAccount.loginByType(LoginEntriesHelper.getLoginTypeForLogin(loginConfigName), new Callback<XDGUser>() {
                @Override
                public void onCallback(XDGUser xdgUser, XDGError xdgError) {
                    callback.onResult(constructorUserForBridge(xdgUser, xdgError));
                }
            });
        }
    }

    @Override
    public void logout() {
        Log.i(TAG, "logout");
        XDGAccount.logout();
    }

    @Override
    public void showUserCenter() {
        Log.i(TAG, "showUserCenter");
        XDGAccount.openUserCenter();
    }

    @Override
    public void syncTDSAccount(final BridgeCallback callback) {
        TDSGlobalAccountComponent.INSTANCE.connectTDSServer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new Callback<TapSessionToken>() {
                    @Override
                    public void onCallback(TapSessionToken tapSessionToken, XDGError xdgError) {
                        // A null token or an empty sessionToken counts as failure even when
                        // xdgError is null. When xdgError is present, its message and debug detail
                        // replace the default "result is empty" text.
                        if (tapSessionToken == null || TextUtils.isEmpty(tapSessionToken.sessionToken)) {
                            Map<String, Object> errorMap = new HashMap<>(3);
                            errorMap.put("success", false);
                            errorMap.put("code", -1);
                            String errMsg = "fetch tap session token result is empty: obj=" +
                                    (tapSessionToken == null ? "null" : (", v=" + tapSessionToken.sessionToken));
                            if (xdgError != null) {
                                errMsg = "fetch tap session token result error: " + xdgError.getMessage() + ", detail: " + xdgError.getDetailDebugMsg();
                            }
                            errorMap.put("errorMsg", errMsg);
                            callback.onResult(BridgeJsonHelper.object2JsonString(Collections.singletonMap("error", errorMap)));
                            return;
                        }
                        // On success the only key is "sessionToken".
                        Map<String, Object> dataMap = new HashMap<>(1);
                        dataMap.put("sessionToken", tapSessionToken.sessionToken);
                        callback.onResult(BridgeJsonHelper.object2JsonString(dataMap));
                    }
                }));
    }

    @Override
    public void updateThirdPlatformTokenWithCallback(final BridgeCallback callback) {
        XDLoginTokenManager.updateThirdPlatformTokenWithCallback(new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean success, XDGError error) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("success", success);
                if (!success && error != null) {
                    Map<String, Object> errorMap = new HashMap<>(2);
                    errorMap.put("code", error.getCode());
                    errorMap.put("errorMsg", error.getDetailDebugMsg());
                    dataMap.put("error", errorMap);
                }
                callback.onResult(BridgeJsonHelper.object2JsonString(dataMap));
            }
        });
    }
}
