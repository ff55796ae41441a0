/*
 * Wraps the two feedback endpoints: submitFeedback builds a JSON body from its arguments and posts
 * it, and queryFeedbackList fetches the user's earlier feedback as Feedback objects. Both hand
 * their path, body and reply type to the inherited request and return its String result.
 */
package com.dravavio.storyapi.feedback;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.BaseAPI;
import com.dravavio.qiwuservice.QiWuService;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends a user's feedback with the contact details given, and lists what the user has sent.
 */
public class FeedbackAPI extends BaseAPI {

    public FeedbackAPI(QiWuService qiWuService) {
        super(qiWuService);
    }

    public String submitFeedback(String content, String type, String subType, String email, String wechat,
                                 String qq, List<String> images, APICallback<Void> callback) {
        // Every argument is put in the body as given, null contact fields included, so the server
        // sees which ones were left out.
        Map<String, Object> body = new HashMap<>();
        body.put("content", content);
        body.put("type", type);
        body.put("subType", subType);
        body.put("email", email);
        body.put("wechat", wechat);
        body.put("qq", qq);
        body.put("images", images);
        // Void.class: only success or failure matters, no reply data is read.
        return request("POST", "/api/v2/feedback", null, body, Void.class, callback);
    }

    /** The user's own feedback, newest first. */
    public String queryFeedbackList(APICallback<List<Feedback>> callback) {
        // The TypeToken subclass keeps the List<Feedback> element type that a Class literal would
        // lose.
        return request("GET", "/api/v2/feedback/list", null, null, new TypeToken<List<Feedback>>() {
        }.getType(), callback);
    }
}
