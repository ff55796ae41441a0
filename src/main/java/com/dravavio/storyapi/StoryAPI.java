/*
 * Wraps the works, labels, history, favourite and feedback-free story endpoints: each method packs
 * its arguments into a query map or a JSON body map and passes the HTTP method, path, those maps,
 * the reply type and the callback to the inherited request, returning the String that request
 * returns. Lists and search send paging as numbers in the body, while history and favourites send
 * it as text query parameters built by pageQuery. Replies that are lists use a TypeToken so the
 * element type survives.
 */
package com.dravavio.storyapi;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.BaseAPI;
import com.dravavio.qiwuservice.QiWuService;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works, labels, and the user's history and favourites. Pages count from 1.
 */
public class StoryAPI extends BaseAPI {

    public StoryAPI(QiWuService qiWuService) {
        super(qiWuService);
    }

    /**
     * labels goes into the body as given, and queryStory reuses this call with null labels.
     */
    public String queryStoryWithLabels(int pageSize, int page, List<String> labels, APICallback<StoryList> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("pageSize", pageSize);
        body.put("page", page);
        body.put("labels", labels);
        // No query map here; everything travels in the body.
        return request("POST", "/api/v2/works/list", null, body, StoryList.class, callback);
    }

    public String queryStory(int pageSize, int page, APICallback<StoryList> callback) {
        return queryStoryWithLabels(pageSize, page, null, callback);
    }

    /** Works whose name, author, intro or a label holds the keyword. */
    public String searchStory(int pageSize, int page, String keyword, APICallback<StoryList> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("pageSize", pageSize);
        body.put("page", page);
        body.put("keyword", keyword);
        return request("POST", "/api/v2/works/search", null, body, StoryList.class, callback);
    }

    public String queryStoryInfo(String workName, APICallback<StoryInfo> callback) {
        return request("GET", "/api/v2/works/info", Collections.singletonMap("workName", workName), null,
                StoryInfo.class, callback);
    }

    /**
     * The anonymous TypeToken subclass keeps the full List<StoryListItem> type, which a Class
     * literal such as List.class cannot carry.
     */
    public String queryStoryListById(List<String> botIds, APICallback<List<StoryListItem>> callback) {
        return request("POST", "/api/v2/works/by-ids", null, Collections.singletonMap("botIds", botIds),
                new TypeToken<List<StoryListItem>>() {
                }.getType(), callback);
    }

    /**
     * Takes no arguments; the reply is decoded as a list of Label groups.
     */
    public String queryLabel(APICallback<List<Label>> callback) {
        return request("GET", "/api/v2/works/labels", null, null, new TypeToken<List<Label>>() {
        }.getType(), callback);
    }

    public String queryHistoryStory(int pageSize, int page, APICallback<StoryList> callback) {
        // Query values are strings, hence pageQuery instead of the numeric body used by the list
        // calls.
        return request("GET", "/api/v2/user/history", pageQuery(pageSize, page), null, StoryList.class, callback);
    }

    public String queryFavouriteStory(int pageSize, int page, APICallback<StoryList> callback) {
        return request("GET", "/api/v2/user/favourite", pageQuery(pageSize, page), null, StoryList.class, callback);
    }

    public String addFavouriteStory(String workName, APICallback<Void> callback) {
        // The body holds a single name, while deletion below always sends a list.
        return request("POST", "/api/v2/user/favourite/add", null, Collections.singletonMap("workName", workName),
                Void.class, callback);
    }

    public String deleteFavouriteStory(String workName, APICallback<Void> callback) {
        // Wraps the one name in a one-element list and reuses the batch delete endpoint.
        return deleteFavouriteStoryList(Collections.singletonList(workName), callback);
    }

    public String deleteFavouriteStoryList(List<String> workNames, APICallback<Void> callback) {
        return request("POST", "/api/v2/user/favourite/delete", null, Collections.singletonMap("workNames", workNames),
                Void.class, callback);
    }

    public String deleteHistoryStoryList(List<String> workNames, APICallback<Void> callback) {
        return request("POST", "/api/v2/user/history/delete", null, Collections.singletonMap("workNames", workNames),
                Void.class, callback);
    }

    /**
     * For example pageSize 20 and page 1 give {"pageSize": "20", "page": "1"}.
     */
    private static Map<String, String> pageQuery(int pageSize, int page) {
        Map<String, String> query = new HashMap<>();
        query.put("pageSize", String.valueOf(pageSize));
        query.put("page", String.valueOf(page));
        return query;
    }
}
