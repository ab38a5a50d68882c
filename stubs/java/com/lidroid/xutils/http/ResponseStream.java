// Stand-in for xUtils' ResponseStream: the body of a request sent with HttpUtils.sendSync.
package com.lidroid.xutils.http;

public class ResponseStream {

    private final String body;

    public ResponseStream(String body) {
        this.body = body;
    }

    public String readString() {
        return body;
    }
}
