// Stand-in for Huawei's DeviceApplicationManager (com.huawei.android.app.admin), a device API not served by any registry: keeps the disallowed-app list in memory.
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DeviceApplicationManager {

    /**
     * All instances share this static set and ignore admin, unlike Huawei's system-held policy.
     */
    private static final Set<String> DISALLOWED = new LinkedHashSet<>();

    public DeviceApplicationManager() {
    }

    public void addDisallowedRunningApp(ComponentName admin, List<String> packageNames) {
        synchronized (DISALLOWED) {
            DISALLOWED.addAll(packageNames);
        }
    }

    public void removeDisallowedRunningApp(ComponentName admin, List<String> packageNames) {
        synchronized (DISALLOWED) {
            DISALLOWED.removeAll(packageNames);
        }
    }

    public List<String> getDisallowedRunningApp(ComponentName admin) {
        synchronized (DISALLOWED) {
            return new ArrayList<>(DISALLOWED);
        }
    }
}
