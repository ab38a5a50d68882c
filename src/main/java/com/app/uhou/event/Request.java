/*
 * Holds a request's url and its named string parameters, built by chaining add calls after the
 * constructor.
 */
package com.app.uhou.event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request posted on the EventBus for RestServer: its full url and its parameters, which are sent
 * as a form. A request without parameters is sent as a GET.
 */
public class Request extends Event {
    public final String url;
    /**
     * Parameters keep the order they were added in; adding a name twice replaces its value but
     * keeps its first position.
     */
    public final Map<String, String> params = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    public Request add(String name, String value) {
        params.put(name, value);
        return this;
    }
}
