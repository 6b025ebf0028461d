// Stand-in for Huawei push kit's RemoteMessage (com.huawei.hms.push), not served by any registry.
package com.huawei.hms.push;

public class RemoteMessage {

    private final String data;

    /**
     * Built from a string here; HMS builds it from a Bundle.
     */
    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
