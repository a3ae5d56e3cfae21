package com.tds.common.reactor.functions;

/**
 * Stand-in for the platform SDK's one-argument action. It extends RxJava 1's Action1 (relocated to
 * com.taptap.reactor.functions.Action1 in the jar) so it can be handed to subscribe().
 */
public interface Action1<T> extends rx.functions.Action1<T> {
}
