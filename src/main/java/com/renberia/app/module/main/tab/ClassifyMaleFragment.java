/*
 * Shows story labels from StoryAPI as a vertical list of categories. Each row has a title over a
 * three-column grid of sub-labels, and tapping a sub-label opens ClassifyListActivity with that
 * sub-label as "title". queryHomeData wraps queryLabels. The API callbacks post back to the root
 * view, fill the list from the returned labels, and switch stateLayout between content and
 * errorView. The error view's positive button repeats the same query as a retry and ignores
 * further taps until the retry has answered.
 */
package com.renberia.app.module.main.tab;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.Label;
import com.dravavio.storyapi.StoryAPI;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.DictionaryManager;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.module.home.ClassifyItem;
import com.renberia.app.module.home.ClassifyListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the category tabs; the layout comes from getLayoutId and the views below are tagged
 * with the ids they come from.
 */
public class ClassifyMaleFragment extends BaseFragment {
    public static final String TAG = "ClassifyMaleFragment";
    @AutoFindViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;
    @AutoFindViewId(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;
    @AutoFindViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;
    @AutoFindViewId(id = R.id.errorView)
    private UniverseView errorView;

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        storyRecyclerView.setLayoutManager(linearLayoutManager);
        // The outer adapter holds one ClassifyItem per label group, and each of its rows carries
        // its own nested sub-label adapter.
        storyRecyclerView.setAdapter(new CommonAdapter<ClassifyItem>() {
            @Override
            protected Object getItemView(int viewType) {
                return R.layout.item_classify;
            }

            @Override
            protected void onItemViewCreated(CommonViewHolder commonViewHolder) {
                super.onItemViewCreated(commonViewHolder);
                // Three columns per row; the override makes children built without their own
                // params take MATCH_PARENT in both directions.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3) {
                    @Override
                    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                        return new RecyclerView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        );
                    }
                };
                // The nested adapter is created once per view holder here, so onItemViewConvert
                // only swaps its list and never builds a new adapter.
                commonViewHolder.getRecyclerView(R.id.home_classify_recycleview).setLayoutManager(gridLayoutManager);
                commonViewHolder.getRecyclerView(R.id.home_classify_recycleview).setAdapter(new CommonAdapter<String>() {
                    @Override
                    protected Object getItemView(int i) {
                        return R.layout.item_classify_recycleview;
                    }

                    @Override
                    protected void onItemViewConvert(CommonViewHolder commonViewHolder, final String s, int i) {
                        // The raw sub-label string is passed through DictionaryManager into the
                        // cell, while the untranslated value is what gets sent on click.
                        DictionaryManager.getInstance().translate(s, commonViewHolder.getTextView(R.id.titleView));
                        commonViewHolder.getTextView(R.id.titleView).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityUtils.startActivity(BundleUtil.newBuilder().putString("title", s).build(), ClassifyListActivity.class);
                            }
                        });

                    }
                });
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder commonViewHolder, ClassifyItem classifyItem, int i) {
                // A null subtitle list becomes an empty one, so a recycled row shows no sub-labels
                // instead of the grid of the row it last held.
                commonViewHolder.getTextView(R.id.home_classify_title).setText(classifyItem.getTitle());
                ((CommonAdapter) commonViewHolder.getRecyclerView(R.id.home_classify_recycleview).getAdapter())
                        .setItemList(classifyItem.getSubtitles() == null ? new ArrayList<>() : classifyItem.getSubtitles());
            }
        });
        // The list is loaded once, in full, when the fragment is created, so pull-to-refresh and
        // load-more are both turned off.
        refreshLoadView.setRefreshEnabled(false);
        refreshLoadView.setLoadmoreEnabled(false);
        errorView.getPositiveView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only count while the error view is showing.
                if (errorView.getVisibility() == View.VISIBLE) {
                    // Ignore further clicks until the retry has finished
                    errorView.getPositiveView().setOnClickListener(null);
                    // The listener is restored whatever the result, so a failed retry leaves the
                    // button ready for another tap.
                    queryHomeData(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) {
                            resetClickListener();
                        }
                    });
                }
            }

            // Inside this anonymous listener, this is the listener itself, so the very same
            // instance is put back on the button.
            private void resetClickListener() {
                errorView.getPositiveView().setOnClickListener(this);
            }
        });
        // First load when the fragment is created; nothing more is needed once the state layout
        // has been switched.
        queryHomeData(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) {

            }
        });
    }

    /**
     * Converts the label query's true/false into a view state, content or errorView, and only then
     * tells the caller.
     */
    private void queryHomeData(Consumer<Boolean> callback) {
        queryLabels(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) {
                if (result) {
                    stateLayout.showView(ResourceUtils.getString(R.string.state_tag_content));
                } else {
                    // On failure queryLabels has already shown the error state tag; this then puts
                    // errorView itself in front.
                    stateLayout.showView(errorView);
                }
                callback.accept(result);
            }
        });
    }

    /**
     * Both API callbacks hand their work to getRootView().post, so view changes and the caller's
     * callback run on the UI thread, one after the other.
     */
    private void queryLabels(final Consumer<Boolean> callback) {
        QiWuService.getInstance().getRequestAPI(StoryAPI.class).queryLabel(new APICallback<List<Label>>() {
            @Override
            public void onSuccess(List<Label> labels) {
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        // initViewPageAndTab posts once more, so the rows are filled on a later
                        // pass, after callback.accept(true) has already switched to the content
                        // state.
                        initViewPageAndTab(labels);
                        callback.accept(true);
                    }
                });
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastUtils.show(errorInfo.getInfo());
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        stateLayout.showView(ResourceUtils.getString(R.string.state_tag_error));
                        callback.accept(false);
                    }
                });
            }
        });
    }

    private void initViewPageAndTab(List<Label> labels) {
        storyRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // An empty result leaves whatever the list already held and is still reported as
                // success. For example, two labels give two rows, each titled with getTypename and
                // holding getLabels as sub-labels.
                if (!labels.isEmpty()) {
                    List<ClassifyItem> classifyItems = new ArrayList<>();
                    ClassifyItem classifyItem;
                    for (int i = 0; i < labels.size(); i++) {
                        classifyItem = new ClassifyItem();
                        classifyItem.setTitle(labels.get(i).getTypename());
                        classifyItem.setSubtitles(labels.get(i).getLabels());
                        classifyItems.add(classifyItem);
                    }
                    ((CommonAdapter<ClassifyItem>) storyRecyclerView.getAdapter()).setItemList(classifyItems);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_classify_male;
    }
}
