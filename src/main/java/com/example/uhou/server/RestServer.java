/*
 * Turns request events into HTTP calls and posts the filled response events back on the default
 * EventBus. It registers in onCreate and unregisters in onDestroy, so requests posted while the
 * service is not running reach no handler here. Each onEvent overload creates its own response
 * type and passes it to fill, which sends the request synchronously and stores either the parsed
 * body or the error message.
 */
package com.example.uhou.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.uhou.event.Request;
import com.app.uhou.event.Response;
import com.app.uhou.event.request.AreaRequest;
import com.app.uhou.event.request.LoginRequest;
import com.app.uhou.event.response.AreaResponse;
import com.app.uhou.event.response.LoginResponse;
import com.app.uhou.model.ApiError;
import com.app.uhou.model.ApiResult;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Takes the requests posted on the EventBus, sends them with HttpUtils and posts their responses.
 * RestServer_ runs each onEvent on a background thread.
 */
public class RestServer extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onEvent(AreaRequest request) {
        EventBus.getDefault().post(fill(new AreaResponse(null), request));
    }

    public void onEvent(LoginRequest request) {
        EventBus.getDefault().post(fill(new LoginResponse(null), request));
    }

    /**
     * The body goes into result.data; a body that is not JSON goes into result.error.
     */
    private Response fill(Response response, Request request) {
        RequestParams params = new RequestParams();
        // Every param goes into the request body, and request.params must not be null.
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            params.addBodyParameter(param.getKey(), param.getValue());
        }
        // An empty params map gives a GET with no body; a single param makes it a POST.
        HttpRequest.HttpMethod method = request.params.isEmpty() ? HttpRequest.HttpMethod.GET : HttpRequest.HttpMethod.POST;
        try {
            String body = new HttpUtils().sendSync(method, request.url, params).readString();
            ApiResult result = new ApiResult();
            try {
                // A body that Gson cannot parse throws a RuntimeException. In that case success is
                // never set here, and the raw body is added to error.
                result.data = JsonParser.parseString(body);
                result.success = true;
            } catch (RuntimeException e) {
                result.error.add(new ApiError(body));
            }
            response.result = result;
        } catch (HttpException e) {
            // On an HTTP failure result is never set, only errorMsg; String.valueOf turns a null
            // message into "null".
            response.errorMsg = String.valueOf(e.getMessage());
        }
        return response;
    }
}
