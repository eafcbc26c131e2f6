/*
 * Holds a request's URL and parameter map; the map is kept as given, not copied, so later changes
 * to it show through getParams.
 */
package com.quavavia.sdklib.utils.network.request;

import java.util.Map;

public class Request {
    private final String url;
    private final Map<String, String> params;

    public Request(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
