package com.tds.common.tracker;

import com.tds.common.tracker.model.NetworkStateModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform SDK's log trackers. Nothing is sent: registered trackers and tracked
 * events are kept in memory, in order, and read back with getTracker and getTrackedEvents.
 * Type 0 is the user-event tracker (the login tracker stand-in writes there), 2 and 3 network
 * trackers.
 */
public class TdsTrackerManager {
    private static final TdsTrackerManager INSTANCE = new TdsTrackerManager(-1);
    private static final Map<Integer, TdsTrackerConfig> TRACKERS = new ConcurrentHashMap<>();
    private static final List<TrackerEvent> EVENTS = new ArrayList<>();

    private final int mTrackerType;
    private TrackerEvent mTrackerEvent;

    private TdsTrackerManager(int trackerType) {
        mTrackerType = trackerType;
    }

    public static void registerTracker(TdsTrackerConfig config) {
        TRACKERS.put(config.trackerType, config);
    }

    public static TdsTrackerManager getInstance() {
        return INSTANCE;
    }

    /** Starts one track request for the given tracker type (the shared instance is not changed). */
    public TdsTrackerManager withTrackerType(int trackerType) {
        return new TdsTrackerManager(trackerType);
    }

    public TdsTrackerManager withTrackerEvent(TrackerEvent trackerEvent) {
        mTrackerEvent = trackerEvent;
        return this;
    }

    public void track() {
        if (mTrackerEvent == null) {
            return;
        }
        mTrackerEvent.trackerType = mTrackerType;
        synchronized (EVENTS) {
            EVENTS.add(mTrackerEvent);
        }
    }

    /** Read-back: the tracker registered for the type, or null. */
    public static TdsTrackerConfig getTracker(int trackerType) {
        return TRACKERS.get(trackerType);
    }

    /** Read-back: every tracked event so far, oldest first. */
    public static List<TrackerEvent> getTrackedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static class TrackerEvent {
        public int trackerType;
        public NetworkStateModel networkStateModel;
        public String action;
        public String message;

        public TrackerEvent withNetworkStateModel(NetworkStateModel networkStateModel) {
            this.networkStateModel = networkStateModel;
            return this;
        }

        public TrackerEvent withAction(String action, String message) {
            this.action = action;
            this.message = message;
            return this;
        }
    }
}
