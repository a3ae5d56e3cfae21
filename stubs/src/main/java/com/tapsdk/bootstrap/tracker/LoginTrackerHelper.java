package com.tapsdk.bootstrap.tracker;

import com.taptap.sdk.tracker.event.AuthorizationBackEvent;
import com.taptap.sdk.tracker.event.AuthorizationOpenEvent;
import com.tds.common.tracker.TdsTrackerManager;

/**
 * Stand-in for the platform SDK's sign-in step tracker: each step is tracked on the user-event
 * tracker (type 0) of TdsTrackerManager as an event with action "authorization_STEP" (message:
 * the failure reason for "authorization_fail", else null).
 */
public class LoginTrackerHelper {
    private static final int USER_EVENT_TRACKER = 0;

    private static void track(String step, String message) {
        TdsTrackerManager.getInstance().withTrackerType(USER_EVENT_TRACKER)
                .withTrackerEvent(new TdsTrackerManager.TrackerEvent().withAction("authorization_" + step, message))
                .track();
    }

    public static void authorizationStart() {
        track("start", null);
    }

    public static void authorizationOpen(AuthorizationOpenEvent event) {
        track("open", null);
    }

    public static void authorizationBack(AuthorizationBackEvent event) {
        track("back", null);
    }

    public static void authorizationToken() {
        track("token", null);
    }

    public static void authorizationProfile() {
        track("profile", null);
    }

    public static void authorizationSuccess() {
        track("success", null);
    }

    public static void authorizationFail(String message) {
        track("fail", message);
    }

    public static void authorizationCancel() {
        track("cancel", null);
    }
}
