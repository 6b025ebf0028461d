/*
 * Holds a list of package names, each with a status text. There are only getters, so the fields
 * stay null unless something fills them by reflection, as a JSON parser does.
 */
package com.qi.wyt.wechatvideo.bean;

import java.util.List;

/** The server's allow/deny state of the device's apps. */
public class AppStatusBean {
    private List<AppStatus> data;

    public List<AppStatus> getData() {
        return data;
    }

    public static class AppStatus {
        private String pkgname;
        private String pkgstatus;

        public String getPkgname() {
            return pkgname;
        }

        public String getPkgstatus() {
            return pkgstatus;
        }
    }
}
