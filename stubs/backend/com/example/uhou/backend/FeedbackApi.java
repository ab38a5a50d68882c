// Stand-in for the backend's feedback API: keeps each feedback or report text with its sender.
package com.example.uhou.backend;

public class FeedbackApi {

    FeedbackApi(Backend backend) {
        backend.on("POST", "/feedback/", call -> {
            if (call.user == null) {
                return backend.tokenError();
            }
            backend.feedback.add(call.user.uid + ": " + call.param("text"));
            return backend.ok();
        });
    }
}
