package com.taptap.sdk.tracker.event;

/** Stand-in for the TapTap sign-in's bus event: posted on RxBus by the TapLoginHelper stand-in. */
public class AuthorizationProfileEvent {
}
