/*
 * Shows a single horizontal row of tappable suggestion phrases taken from a chat message.
 * setHintTextFormChatMessage parses the message's recommendation list in a task, orders it by
 * score and passes the texts to setHintText. setHintText hides the row and loads the adapter built
 * in initView. The row appears again only when showTelePrompter finds items, so initView must run
 * before any list is set or shown. Tapping a phrase hides the row and passes its text to the
 * registered OnTelePrompterClickListener.
 */
package com.renberia.app.module.story.chat.ui;

import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dravavio.chatapi.ChatMessage;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.renberia.app.R;
import com.renberia.app.api.model.TeleprompterBean;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseUI;
import com.renberia.app.manager.TipsSwitchSettingManager;
import com.renberia.app.utils.JsonPathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class TelePrompterUI extends BaseUI {
    private static final String TAG = "TelePrompterUI";
    @AutoFindViewId(id = R.id.hintRecyclerView)
    RecyclerView hintRecyclerView;
    private OnTelePrompterClickListener mOnTelePrompterClickListener;


    /**
     * Set to true only when showTelePrompter reveals a non-empty row, and to false when it hides
     * an empty one; the other paths that hide the row leave it unchanged.
     */
    public Boolean isOpenUI = false;

    public interface OnTelePrompterClickListener {
        void onClickTelePrompter(String msg);
    }

    public TelePrompterUI(View itemView) {
        super(itemView);
    }

    public void setHintTextFormChatMessage(ChatMessage chatmsg) {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<List<TeleprompterBean>>() {
            @Override
            public List<TeleprompterBean> doInBackground() throws Throwable {
                // Reads the string at data/recommendMsgList inside the message's intent data and
                // parses it as a JSON array of TeleprompterBean.
                return JsonConverter.fromJsonArray(JsonPathUtils.getStringValue(chatmsg.getIntentData(), "data/recommendMsgList"), TeleprompterBean.class);
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
            }

            @Override
            public void onSuccess(List<TeleprompterBean> teleprompterBeans) {
                // Orders by score, highest first, so the best suggestion comes first in the row:
                // scores 3, 9 and 5 come out as 9, 5, 3.
                Collections.sort(teleprompterBeans, new Comparator<TeleprompterBean>() {
                    @Override
                    public int compare(TeleprompterBean o1, TeleprompterBean o2) {
                        return o2.score - o1.score;
                    }
                });
                List<String> teleprompterStrings = new ArrayList<>();
                for (TeleprompterBean teleprompter : teleprompterBeans) {
                    LogUtils.d("提示词", teleprompter.msg);
                    teleprompterStrings.add(teleprompter.msg);
                }
                // Only loads the list; the row stays hidden until showTelePrompter is called.
                setHintText(teleprompterStrings);
            }
        });
    }

    @Override
    protected void initView(View rootView) {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rootView.getContext(), DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_extra_small));
        hintRecyclerView.addItemDecoration(dividerItemDecoration);
        // One span laid out horizontally gives a single scrolling row, and the divider drawable
        // set above spaces the items apart.
        hintRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        hintRecyclerView.setAdapter(new CommonAdapter<String>() {
            @Override
            protected Object getItemView(int position) {
                return R.layout.item_chat_hint;
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, String item, int position) {
                holder.getTextView(R.id.textView).setText(item);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is hidden first, and then the listener, if any, receives the
                        // tapped text; with no listener the tap only hides the row.
                        hintRecyclerView.setVisibility(View.GONE);
                        LogUtils.i(TAG, "hintRecyclerView onItemViewConvert");
                        if (mOnTelePrompterClickListener != null) {
                            mOnTelePrompterClickListener.onClickTelePrompter(item);
                        }
                    }
                });
            }
        });
    }

    public void setOnTelePrompterClickListener(OnTelePrompterClickListener listener) {
        this.mOnTelePrompterClickListener = listener;
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Always hides the row first, then replaces the adapter's items only when the tips switch is
     * open. With the switch off, the previous list stays in the adapter and showTelePrompter still
     * counts it.
     */
    public void setHintText(List<String> res) {
        hintTelePrompter();
        if (hintRecyclerView != null && TipsSwitchSettingManager.getInstance().isOpen) {
            // The cast relies on initView having installed a CommonAdapter<String>.
            CommonAdapter<String> itemModelCommonAdapter = (CommonAdapter<String>) hintRecyclerView.getAdapter();
            itemModelCommonAdapter.setItemList(res);
        }
    }

    public void showTelePrompter() {
        // Visibility follows the adapter's current item count: 0 hides the row and clears
        // isOpenUI, and any positive count shows the row and sets isOpenUI.
        int size = Objects.requireNonNull((CommonAdapter<String>) hintRecyclerView.getAdapter()).getItemList().size();
        LogUtils.i(TAG, "showTelePrompter:" + size);
        if (size > 0) {
            isOpenUI = true;
            hintRecyclerView.setVisibility(View.VISIBLE);
        } else {
            isOpenUI = false;
            hintRecyclerView.setVisibility(View.GONE);
        }
    }

    public View getTelePrompterView() {
        return this.hintRecyclerView;
    }

    /**
     * Hides the row without touching its items or isOpenUI.
     */
    public void hintTelePrompter() {
        hintRecyclerView.setVisibility(View.GONE);
    }
}
