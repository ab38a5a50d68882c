// Stand-in for xUtils' RequestParams: form fields and files of a request body.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public void addBodyParameter(String name, String value) {
        // A repeated name replaces its value here, unlike xUtils, which keeps both pairs.
        fields.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    public Map<String, String> fields() {
        return fields;
    }

    public Map<String, File> files() {
        return files;
    }
}
