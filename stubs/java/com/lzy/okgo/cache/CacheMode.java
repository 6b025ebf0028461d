// Stand-in for OkGo's CacheMode (com.lzy.okgo.cache), not served by any registry.
package com.lzy.okgo.cache;

public enum CacheMode {
    /**
     * Only NO_CACHE here; OkGo has more modes.
     */
    NO_CACHE
}
