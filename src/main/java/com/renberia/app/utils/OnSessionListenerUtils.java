/*
 * Merges several session listeners into one, so a single session can notify more than one party.
 * addToFirst puts one listener ahead of an array, and concat wraps such an array. concat copies
 * the non-null entries into a private list once. The returned object forwards each callback, with
 * the same arguments, to that list in array order. Changing the array after concat returns does
 * not change who is called.
 */
package com.renberia.app.utils;

import com.dravavio.chatapi.ChatMessage;
import com.dravavio.chatapi.Dialogue;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwusession.SessionManager.ACCESS;
import com.dravavio.qiwusession.SessionManager.OnSessionListener;
import com.dravavio.qiwusession.SessionManager.STEP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Chains session listeners: the result of concat passes every callback to each listener in order.
 */
public class OnSessionListenerUtils {

    /**
     * first followed by the others, in order.
     */
    public static OnSessionListener[] addToFirst(OnSessionListener first, OnSessionListener... others) {
        // One slot more than others, for first; for example, two others give an array of three
        // with first at index 0.
        OnSessionListener[] listeners = new OnSessionListener[others.length + 1];
        listeners[0] = first;
        // Copies others into slots 1 to n in their order; first is not checked, so a null first
        // stays in the array until concat drops it.
        System.arraycopy(others, 0, listeners, 1, others.length);
        return listeners;
    }

    /**
     * One listener that calls each non-null listener in turn.
     */
    public static OnSessionListener concat(OnSessionListener... listeners) {
        // Built once per concat call; the returned listener only reads it and never adds or
        // removes entries.
        final List<OnSessionListener> list = new ArrayList<>();
        for (OnSessionListener listener : listeners) {
            // Nulls are dropped here, so the forwarding loops need no checks; for example,
            // concat(a, null, b) calls a and then b.
            if (listener != null) {
                list.add(listener);
            }
        }
        // Every callback below loops over list in order and passes its arguments through
        // unchanged. An exception thrown by one listener ends that loop, so the listeners after it
        // miss that event.
        return new OnSessionListener() {
            @Override
            public void onRecognizeBegin(Map<STEP, Map<ACCESS, Object>> stepDataMap) {
                // Every listener gets the same stepDataMap object, so a change one listener makes
                // to it is seen by the listeners after it.
                for (OnSessionListener listener : list) {
                    listener.onRecognizeBegin(stepDataMap);
                }
            }

            @Override
            public void onVolumeChanged(int volume) {
                for (OnSessionListener listener : list) {
                    listener.onVolumeChanged(volume);
                }
            }

            @Override
            public void onSpeechBegin() {
                for (OnSessionListener listener : list) {
                    listener.onSpeechBegin();
                }
            }

            @Override
            public void onSpeechEnd() {
                for (OnSessionListener listener : list) {
                    listener.onSpeechEnd();
                }
            }

            @Override
            public void onRecognizePartial(String partial) {
                for (OnSessionListener listener : list) {
                    listener.onRecognizePartial(partial);
                }
            }

            @Override
            public void onRecognizeResult(Map<STEP, Map<ACCESS, Object>> stepDataMap, String result) {
                for (OnSessionListener listener : list) {
                    listener.onRecognizeResult(stepDataMap, result);
                }
            }

            @Override
            public void onRecognizeError(Map<STEP, Map<ACCESS, Object>> stepDataMap, ErrorInfo errorInfo) {
                for (OnSessionListener listener : list) {
                    listener.onRecognizeError(stepDataMap, errorInfo);
                }
            }

            @Override
            public void onRecognizeIntercept(ACCESS access, Map<STEP, Map<ACCESS, Object>> stepDataMap) {
                // The ACCESS value is forwarded unchanged together with the step map, as in the
                // other intercept callbacks.
                for (OnSessionListener listener : list) {
                    listener.onRecognizeIntercept(access, stepDataMap);
                }
            }

            @Override
            public void onUnderstandBegin(Map<STEP, Map<ACCESS, Object>> stepDataMap) {
                for (OnSessionListener listener : list) {
                    listener.onUnderstandBegin(stepDataMap);
                }
            }

            @Override
            public void onUnderstandResult(Map<STEP, Map<ACCESS, Object>> stepDataMap, ChatMessage chatMessage) {
                for (OnSessionListener listener : list) {
                    listener.onUnderstandResult(stepDataMap, chatMessage);
                }
            }

            @Override
            public void onUnderstandError(Map<STEP, Map<ACCESS, Object>> stepDataMap, ErrorInfo errorInfo) {
                for (OnSessionListener listener : list) {
                    listener.onUnderstandError(stepDataMap, errorInfo);
                }
            }

            @Override
            public void onUnderstandIntercept(ACCESS access, Map<STEP, Map<ACCESS, Object>> stepDataMap) {
                for (OnSessionListener listener : list) {
                    listener.onUnderstandIntercept(access, stepDataMap);
                }
            }

            @Override
            public void onQueueDialoguePlayBegin(Map<STEP, Map<ACCESS, Object>> stepDataMap, List<Dialogue> dialogueList) {
                // dialogueList is shared in the same way, and an empty list is still forwarded
                // because the loop never looks inside it.
                for (OnSessionListener listener : list) {
                    listener.onQueueDialoguePlayBegin(stepDataMap, dialogueList);
                }
            }

            @Override
            public void onIndexDialoguePlayBegin(Map<STEP, Map<ACCESS, Object>> stepDataMap, List<Dialogue> dialogueList, int index) {
                for (OnSessionListener listener : list) {
                    listener.onIndexDialoguePlayBegin(stepDataMap, dialogueList, index);
                }
            }

            @Override
            public void onQueueDialoguePlayComplete(Map<STEP, Map<ACCESS, Object>> stepDataMap, List<Dialogue> dialogueList) {
                for (OnSessionListener listener : list) {
                    listener.onQueueDialoguePlayComplete(stepDataMap, dialogueList);
                }
            }

            @Override
            public void onQueueDialoguePlayIncomplete(int playIndex) {
                // With an empty list, as from concat() or concat(null), every callback does
                // nothing.
                for (OnSessionListener listener : list) {
                    listener.onQueueDialoguePlayIncomplete(playIndex);
                }
            }

            @Override
            public void onQueueDialoguePlayIntercept(ACCESS access, Map<STEP, Map<ACCESS, Object>> stepDataMap) {
                for (OnSessionListener listener : list) {
                    listener.onQueueDialoguePlayIntercept(access, stepDataMap);
                }
            }
        };
    }
}
