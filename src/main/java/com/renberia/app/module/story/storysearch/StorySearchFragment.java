package com.renberia.app.module.story.storysearch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.StoryAPI;
import com.dravavio.storyapi.StoryList;
import com.dravavio.tool.utils.KeyboardUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.module.story.StoryUtils;
import com.renberia.app.module.story.history.StoryHistoryFragment;

/**
 * A search box above the works list: the search button (or the keyboard's search key) asks the
 * service for the works matching the typed keyword. An empty keyword only shows a hint.
 */
public class StorySearchFragment extends StoryHistoryFragment {

    @AutoFindViewId(id = R.id.searchEditText)
    private EditText searchEditText;
    @AutoFindViewId(id = R.id.searchButton)
    private TextView searchButton;

    /** The keyword of the last search; the list pages through its results. */
    private String keyword;

    @Override
    public int getLayoutId() {
        return R.layout.layout_story_search;
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // Nothing to reload before a search; a new search goes through the button.
        refreshLoadView.setRefreshEnabled(false);
        searchButton.setOnClickListener(v -> search());
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
    }

    private void search() {
        String text = searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(ResourceUtils.getString(R.string.story_search_empty_keyword));
            return;
        }
        keyword = text;
        KeyboardUtils.hideSoftInput(searchEditText);
        listLoadHelper.refresh();
    }

    @Override
    protected void queryPage(int page, APICallback<StoryList> callback) {
        QiWuService.getInstance().getRequestAPI(StoryAPI.class).searchStory(StoryUtils.getPageSize(), page, keyword, new APICallback<StoryList>() {
            @Override
            public void onSuccess(StoryList storyList) {
                if (page == 1 && storyList.getWorks().isEmpty()) {
                    ToastUtils.show(ResourceUtils.getString(R.string.story_search_no_result));
                }
                callback.onSuccess(storyList);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }
        });
    }

    @Override
    public void onSupportVisible() {
        // The results stay when the screen shows again; nothing loads before the first search.
    }
}
