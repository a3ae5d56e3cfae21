/*
 * Delivers integer-coded messages with a map payload to at most one receiver per named manager,
 * calling it directly on the sender's thread. Managers stay for the life of the process in a
 * static map keyed by name.
 */
package com.xd.intl.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleLocalBroadcastManager {

    private static Map<String, SimpleLocalBroadcastManager> broadcastManagerMap = new ConcurrentHashMap<>();
    private BroadcastReceiver receiver;

    private SimpleLocalBroadcastManager() {
    }

    /**
     * Synchronized so that two callers asking for the same new key get one shared manager.
     */
    public synchronized static SimpleLocalBroadcastManager getBroadCastManager(String key) {
        if(broadcastManagerMap.containsKey(key)) {
            return broadcastManagerMap.get(key);
        }
        SimpleLocalBroadcastManager broadcastManager = new SimpleLocalBroadcastManager();
        broadcastManagerMap.put(key, broadcastManager);
        return broadcastManager;
    }

    public void registerReceiver(BroadcastReceiver receiver) {
        // Replaces any receiver already set; a send with no receiver is dropped.
        this.receiver = receiver;
    }

    public void sendBroadcast(int what) {
        if (this.receiver != null) {
            // Passes a fresh empty map, so this overload never hands the receiver null.
            this.receiver.onReceive(what, new HashMap<String, Object>());
        }
    }

    public void sendBroadcast(int what, Map<String, Object> data) {
        if (this.receiver != null) {
            // Passes data as given, so the receiver sees null if the sender passes null.
            this.receiver.onReceive(what, data);
        }
    }

    public void unRegisterReceiver() {
        this.receiver = null;
    }

    public interface BroadcastReceiver {
        void onReceive(int what, Map<String, Object> data);
    }

}
