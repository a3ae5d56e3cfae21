/*
 * Keeps a ranked list of API base URLs and picks the one requests should use, demoting a host when
 * it fails. init builds a two-entry list for the release or test build and the region. poll
 * re-sorts the list, returns the top entry and remembers it as currentHost, and reduceWeight and
 * resetHostWeight then adjust that remembered entry. All four lock on HostManager.class, so
 * ranking and weight changes do not interleave.
 */
package com.xd.intl.common.net;

import android.util.Log;

import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HostManager {

    private final static String TAG = "HttpEventListener";

    /**
     * Empty until init replaces it with a fixed-size list, so poll before init fails on get(0).
     */
    List<HostInfo> hostPriorityList = new ArrayList<>(5);
    private boolean initialized = false;
    private HostComparator hostComparator = new HostComparator();
    private String currentHost;

    /**
     * Orders ascending by weight. On equal weight, a primary host sorts after a non-primary one,
     * and two hosts of the same kind fall back to defaultOrder. Callers reverse the result, so the
     * top entry has the highest weight, with primary winning ties.
     */
    static class HostComparator implements Comparator<HostInfo> {

        @Override
        public int compare(HostInfo o1, HostInfo o2) {
            if (o1.weight == o2.weight) {
                if (o1.isPrimary && o2.isPrimary) {
                    return o1.defaultOrder - o2.defaultOrder;
                }
                if (o1.isPrimary) {
                    return 1;
                } else if (o2.isPrimary) {
                    return -1;
                }
                return o1.defaultOrder - o2.defaultOrder;
            }

            return o1.weight - o2.weight;

        }
    }

    public static HostManager getInstance() {
        return HostManager.Holder.INSTANCE;
    }

    /**
     * Linear search that returns the first entry in current order whose baseUrl matches, or null;
     * it takes no lock itself and is only called here from locked methods.
     */
    public HostInfo getHost(final String host) {
        for (int i = 0; i < hostPriorityList.size(); i++) {
            HostInfo hostInfo = hostPriorityList.get(i);
            if (hostInfo != null && hostInfo.baseUrl.equals(host))
                return hostInfo;
        }
        return null;
    }

    public void init(boolean isRelease) {
        synchronized (HostManager.class) {
            // Later calls keep the existing list and weights, so the isRelease value of the first
            // call wins.
            if (initialized) {
                return;
            }
            boolean regionTypeCN = XDConfigManager.getInstance().isRegionTypeCN();
            if (isRelease) {
                if (regionTypeCN) {
                    hostPriorityList = Arrays.asList(
                            new HostInfo("https://api-cn.example", true, 0),
                            new HostInfo("https://api-cn.example", false, 0));
                } else {
                    hostPriorityList = Arrays.asList(
                            new HostInfo("https://api-global.example", true, 0),
                            new HostInfo("https://cdn-api-global.example", false, 0));
                }
            } else {
                if (regionTypeCN) {
                    hostPriorityList = Arrays.asList(
                            new HostInfo("https://test-api-cn.example", true, 0),
                            new HostInfo("https://test-api-cn.example", false, 0));
                } else {
                    hostPriorityList = Arrays.asList(
                            new HostInfo("https://test-api-global.example", true, 0),
                            new HostInfo("https://test-api-global.example", false, 0));
                }
            }

            // highest-priority host first
            hostComparator = new HostComparator();
            // Sort then reverse: with both weights 0, ascending gives backup then primary, so
            // after reversing the primary comes first.
            Collections.sort(hostPriorityList, hostComparator);
            Collections.reverse(hostPriorityList);
            initialized = true;
        }
    }

    public HostInfo poll() {
        synchronized (HostManager.class) {
            // Re-sorted on every poll because weights change between calls; e.g. primary at -1 and
            // backup at 0 sort to primary, backup, and reverse to backup first.
            Collections.sort(hostPriorityList, hostComparator);
            Collections.reverse(hostPriorityList);
            currentHost = hostPriorityList.get(0).baseUrl;
            Log.d(TAG, Arrays.toString(hostPriorityList.toArray()));

            return hostPriorityList.get(0);
        }
    }

    public void reduceWeight(String host) {
        synchronized (HostManager.class) {
            // Only demotes while the device has a network, so failures while offline do not move
            // traffic off a host; it acts on the host last returned by poll.
            if (NetworkStatusHelper.isNetworkAvailable(LifeUtil.getApp())) {
                HostInfo hostInfo = getHost(currentHost);
                Log.d(TAG, "reduce weight:" + currentHost);
                if (hostInfo != null) {
                    hostInfo.reduceWeight();
                }
            }
        }
    }

    public void resetHostWeight(String host) {
        synchronized (HostManager.class) {
            // Puts the last polled host back to weight 0, level again with hosts that were never
            // demoted.
            HostInfo hostInfo = getHost(currentHost);
            if (hostInfo != null) {
                hostInfo.resetWeight();
            }
        }
    }

    static class Holder {
        static HostManager INSTANCE = new HostManager();
    }

    public static class HostInfo {
        public final String baseUrl;
        public final boolean isPrimary;
        private int weight;
        private final int defaultOrder;

        public HostInfo(String baseUrl, boolean isPrimary, int defaultOrder) {
            this.baseUrl = baseUrl;
            this.isPrimary = isPrimary;
            this.defaultOrder = defaultOrder;
            weight = 0;
        }

        public void reduceWeight() {
            // Stops at Integer.MIN_VALUE so the decrement cannot wrap around to a large positive
            // weight.
            if (weight > Integer.MIN_VALUE) {
                weight--;
            }
        }

        public void resetWeight() {
            weight = 0;
        }

        @Override
        public String toString() {
            return "HostInfo{" +
                    "baseUrl='" + baseUrl + '\'' +
                    ", isPrimary=" + isPrimary +
                    ", weight=" + weight +
                    ", defaultOrder=" + defaultOrder +
                    '}';
        }
    }
}
