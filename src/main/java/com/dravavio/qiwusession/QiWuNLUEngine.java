package com.dravavio.qiwusession;

import android.os.Handler;
import android.os.Looper;

import com.dravavio.chatapi.ChatAPI;
import com.dravavio.chatapi.ChatMessage;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;

import java.util.Map;

/**
 * Understanding: sends the query with its extras to the service's chat API and answers with the
 * ChatMessage. One request at a time; a new one or stop() drops the one before, whose listener is
 * not called any more.
 */
public class QiWuNLUEngine {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The request in flight; null when idle.
     */
    private Object current;
    private String requestId;

    QiWuNLUEngine() {
    }

    public boolean isWorking() {
        return current != null;
    }

    public void start(String query, Map<String, Object> extras, final OnNLUListener onNLUListener) {
        stop();
        final Object request = new Object();
        current = request;
        requestId = QiWuService.getInstance().getRequestAPI(ChatAPI.class).chat(query, extras, new APICallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage result) {
                if (finish(request)) {
                    onNLUListener.onUnderstandResult(result);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                if (finish(request)) {
                    onNLUListener.onUnderstandError(error);
                }
            }
        });
    }

    /**
     * Answers with the given message in place of the service's; nothing is sent.
     */
    public void startMock(String query, final ChatMessage chatMessage, Map<String, Object> extras, final OnNLUListener onNLUListener) {
        stop();
        final Object request = new Object();
        current = request;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (finish(request)) {
                    onNLUListener.onUnderstandResult(chatMessage);
                }
            }
        });
    }

    public void stop() {
        current = null;
        if (requestId != null) {
            QiWuService.getInstance().cancel(requestId);
            requestId = null;
        }
    }

    private boolean finish(Object request) {
        if (request != current) {
            return false;
        }
        current = null;
        requestId = null;
        return true;
    }
}
