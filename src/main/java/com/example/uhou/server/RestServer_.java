/*
 * Runs RestServer's AreaRequest and LoginRequest handlers on a BackgroundExecutor worker instead
 * of on the caller's thread. Each call just delegates to the superclass method inside a task. A
 * failure in a handler cannot reach the caller, so it is passed to the default uncaught exception
 * handler. intent() returns a builder for starting this subclass as a service.
 */
package com.example.uhou.server;

import android.content.Context;

import com.app.uhou.event.request.AreaRequest;
import com.app.uhou.event.request.LoginRequest;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class RestServer_
        extends RestServer
{



    public static RestServer_.IntentBuilder_ intent(Context context) {
        return new RestServer_.IntentBuilder_(context);
    }

    public void onEvent(final AreaRequest request) {
        // Task id "request" with a delay of 0; both handlers use the same id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("request", 0, "") {


            @Override
            public void execute() {
                try {
                    RestServer_.super.onEvent(request);
                } catch (Throwable e) {
                    // Hands the failure to the process-wide handler as if it had escaped this
                    // worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void onEvent(final LoginRequest request) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("request", 0, "") {
            @Override

            public void execute() {

                try {

                    RestServer_.super.onEvent(request);

                } catch (Throwable e) {

                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);

                }

            }
        });
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<RestServer_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, RestServer_.class);
        }

    }

}
