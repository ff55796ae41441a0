/*
 * Keeps the user's VIP state and tracks pending history-story requests, as one lazily created
 * instance reached through getInstance(). refreshVIP, refreshVIP(callBack) and queryVIP each send
 * the same queryVipState request through QiWuService. The two refreshVIP methods turn a positive
 * count into the shared isVIP flag that isVIP() reads, while queryVIP only hands the raw count on.
 * The callback variants repost themselves on BackgroundWorkThread one second after an error.
 * requestNewHistory records each request id in requestId until its callback runs, and cancel()
 * cancels every id still recorded.
 */
package com.renberia.app.manager;

import androidx.core.util.Consumer;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.StoryAPI;
import com.dravavio.storyapi.StoryList;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.api.MobileAPI;
import com.renberia.app.module.story.StoryUtils;
import com.renberia.app.module.story.chat.tool.BackgroundWorkThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserInfoManager {
    private static final String TAG = "UserInfoManager";

    public static UserInfoManager getInstance() {
        return UserInfoManagerHolder.instance;
    }

    /**
     * Holder idiom: the JVM builds instance the first time getInstance() touches this class,
     * giving lazy, once-only construction without locking.
     */
    private static final class UserInfoManagerHolder {
        private static final UserInfoManager instance = new UserInfoManager();
    }

    private UserInfoManager() {
    }

    /**
     * Starts false and changes only when a VIP query succeeds; a failed query leaves the last
     * value in place.
     */
    private boolean isVIP;

    public void init() {
        refreshVIP();
    }

    public boolean isVIP() {
        return isVIP;
    }

    public void refreshVIP() {
        QiWuService.getInstance().getRequestAPI(MobileAPI.class).queryVipState(new APICallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                // A count of 0 or less means not VIP, e.g. 3 gives true and 0 gives false.
                isVIP = integer > 0;
                LogUtils.i(TAG, "integer:" + integer + "  isVIP:" + isVIP);
            }

            // Errors are dropped with no retry, so isVIP keeps its previous value.
            @Override
            public void onError(ErrorInfo error) {
            }
        });
    }

    public void queryVIP(Consumer<Integer> callBack) {
        QiWuService.getInstance().getRequestAPI(MobileAPI.class).queryVipState(new APICallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                callBack.accept(integer);
            }

            @Override
            public void onError(ErrorInfo error) {
                // Re-runs the whole query with the same callBack after 1000 ms, repeating until a
                // query succeeds, so callBack only ever receives a successful count.
                BackgroundWorkThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        queryVIP(callBack);
                    }
                }, 1000);
            }
        });
    }

    /**
     * On error the retry goes through refreshVIP(callBack) again, so callBack runs once a later
     * attempt succeeds.
     */
    public void refreshVIP(Consumer<Boolean> callBack) {
        QiWuService.getInstance().getRequestAPI(MobileAPI.class).queryVipState(new APICallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                isVIP = integer > 0;
                LogUtils.i(TAG, "integer:" + integer + "  isVIP:" + isVIP);
                callBack.accept(isVIP);
            }

            @Override
            public void onError(ErrorInfo error) {
                BackgroundWorkThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshVIP(callBack);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Ids of history requests sent but not yet finished; copy-on-write lets cancel() iterate while
     * callbacks remove entries without a ConcurrentModificationException.
     */
    List<String> requestId = new CopyOnWriteArrayList<>();

    public void requestNewHistory(APICallback<StoryList> apiCallback) {
        // holds the id of this request so the callbacks can drop it once finished
        final String[] requestHolder = new String[1];
        // Queries history with StoryUtils.getPageSize() and 0; the returned id is stored below so
        // cancel() can reach it.
        String request = QiWuService.getInstance().getRequestAPI(StoryAPI.class).queryHistoryStory(StoryUtils.getPageSize(), 0, new APICallback<StoryList>() {
            @Override
            public void onSuccess(StoryList storyList) {
                LogUtils.i(TAG, "storyList:" + storyList);
                apiCallback.onSuccess(storyList);
                requestId.remove(requestHolder[0]);
            }

            @Override
            public void onError(ErrorInfo error) {
                // On error apiCallback is not called; only a toast with the error text is shown.
                ToastUtils.show(error.getInfo());
                requestId.remove(requestHolder[0]);
            }
        });
        requestHolder[0] = request;
        requestId.add(request);
    }
    /**
     * Ids are removed only by the callbacks, not here, so a cancelled id stays in the list.
     */
    public void cancel(){
        for (String id : requestId){
            QiWuService.getInstance().cancel(id);
        }
    }
}
