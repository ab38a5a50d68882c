// Stand-in for xUtils' HttpHandler: the state of one request, which the caller may cancel.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

    public enum State {
        WAITING, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    public volatile State state = State.WAITING;

    public State getState() {
        return state;
    }

    /**
     * Only sets the state, unlike xUtils, which also aborts the request.
     */
    public void cancel() {
        state = State.CANCELLED;
    }
}
