package com.tapsdk.bootstrap.account;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import io.reactivex.Observable;

/**
 * Stand-in for the platform SDK's session user. Local state only, no server: createWithSessionToken
 * makes the current user (server data "objectId", "sessionToken"); fetchInBackground answers the
 * user as held here; associateWithAuthData stores the map under server data "authData"/platform.
 * A test chooses a server error with failWith: while set, those three calls fail with it.
 */
public class TDSUser extends LCUser {
    private static volatile TDSUser sCurrentUser;
    private static volatile LCException sError;

    /** The test's choice: the error the server calls fail with, or null for none. */
    public static void failWith(LCException error) {
        sError = error;
    }

    public static TDSUser getCurrentUser() {
        return sCurrentUser;
    }

    public static <T extends TDSUser> T createWithSessionToken(Class<T> clazz, String objectId, String sessionToken)
            throws LCException {
        if (sError != null) {
            throw sError;
        }
        T user;
        try {
            user = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new LCException("cannot create " + clazz.getName() + ": " + e);
        }
        user.serverData.put("objectId", objectId);
        user.serverData.put("sessionToken", sessionToken);
        sCurrentUser = user;
        return user;
    }

    public Observable<LCObject> fetchInBackground() {
        return Observable.fromCallable(new Callable<LCObject>() {
            @Override
            public LCObject call() throws Exception {
                if (sError != null) {
                    throw sError;
                }
                return TDSUser.this;
            }
        });
    }

    @SuppressWarnings("unchecked")
    public Observable<LCUser> associateWithAuthData(final Map<String, Object> authData, final String platform) {
        return Observable.fromCallable(new Callable<LCUser>() {
            @Override
            public LCUser call() throws Exception {
                if (sError != null) {
                    throw sError;
                }
                synchronized (TDSUser.this) {
                    Object all = serverData.get("authData");
                    if (!(all instanceof Map)) {
                        all = new HashMap<String, Object>();
                        serverData.put("authData", all);
                    }
                    ((Map<String, Object>) all).put(platform, new HashMap<>(authData));
                }
                return TDSUser.this;
            }
        });
    }
}
