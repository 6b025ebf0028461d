// Stand-in for Huawei's DeviceApplicationManager (com.huawei.android.app.admin), a device API not served by any registry: keeps the disallowed-app list in memory.
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DeviceApplicationManager {

    private static final Set<String> DISALLOWED = new LinkedHashSet<>();

    public DeviceApplicationManager() {
    }

    public void addDisallowedRunningApp(ComponentName admin, List<String> packageNames) {
        if (packageNames == null) {
            return;
        }
        synchronized (DISALLOWED) {
            for (String name : packageNames) {
                if (name != null) {
                    DISALLOWED.add(name);
                }
            }
        }
    }

    public void removeDisallowedRunningApp(ComponentName admin, List<String> packageNames) {
        if (packageNames == null) {
            return;
        }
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
