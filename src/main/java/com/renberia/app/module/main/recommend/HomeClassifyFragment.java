/*
 * Builds a category screen. On its first visibility it fetches the label groups from the story API
 * and keeps only the labels of one fixed type group. Each of those labels becomes a
 * StoryListFragment tab in a ViewPager and a chip in a four-column grid above it. The grid starts
 * with at most eight chips followed by a setting row that toggles between this short list and the
 * full list. Chips and pages are linked both ways: tapping a chip jumps the pager, and scrolling
 * the pager scrolls the grid and selects the chip at the same position, with the fields list and
 * single_booklabels shared by the adapter and these listeners.
 */
package com.renberia.app.module.main.recommend;

import android.os.Bundle;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.Label;
import com.dravavio.storyapi.StoryAPI;
import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.fragmentbean.FragmentBeans;
import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.utils.ColorUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.tool.wrapper.Wrapper3;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.module.main.StoryListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeClassifyFragment extends BaseFragment {
    public static final String KEY_LABELS = "Labels";

    @AutoFindViewId(id = R.id.label_recycleview)
    private RecyclerView label_recycleview;
    @AutoFindViewId(id = R.id.viewPager)
    private ViewPager viewPager;
    private List<String> labels;

    /**
     * The collapsed chip list: the first eight label entries at most, then the setting entry.
     */
    private List<ClassifyLabel> single_booklabels = new ArrayList<>();
    /**
     * The expanded chip list: every label entry in tab order, then the setting entry; it also
     * holds the selection state read when chips are bound.
     */
    private List<ClassifyLabel> list = new ArrayList<>();

    /**
     * Single adapter instance also consulted by the span lookup to find the setting row.
     */
    LabelAdapter adapter = new LabelAdapter();

    /**
     * One entry per tab, holding the label name twice and a FragmentBean with the tab's tag,
     * fragment class and arguments.
     */
    private final List<Wrapper3<String, String, FragmentBean>> tabFragmentBeans = new ArrayList<>();

    /**
     * Guards the label query so it runs only on the first visibility.
     */
    Boolean isFistOPen = true;

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (isFistOPen) {
            isFistOPen = false;
            // The result is ignored, and because the flag is already cleared a failed query is not
            // retried when the fragment becomes visible again.
            queryData(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {

                }
            });
        }
    }

    /**
     * Only forwards the outcome of queryLabels to the caller.
     */
    private void queryData(Consumer<Boolean> callback) {
        queryLabels(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) {
                callback.accept(success);
            }
        });
    }

    private void queryLabels(Consumer<Boolean> callback) {
        QiWuService.getInstance().getRequestAPI(StoryAPI.class)
                .queryLabel(new APICallback<List<Label>>() {
                    @Override
                    public void onSuccess(List<Label> labels) {
                        // Moves to the UI thread before the pager and grid are built from the
                        // labels.
                        getRootView().post(new Runnable() {
                            @Override
                            public void run() {
                                initViewPageAndTab(labels);

                                callback.accept(true);
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // Shows the error text, then reports false on the UI thread.
                        ToastUtils.show(errorInfo.getInfo());

                        getRootView().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.accept(false);
                            }
                        });
                    }
                });
    }

    @Override
    public void onInitParam(Bundle arguments) {
        super.onInitParam(arguments);
        if (arguments.containsKey(KEY_LABELS)) {
            labels = Arrays.asList(arguments.getStringArray(KEY_LABELS));
        } else {
            labels = new ArrayList<>();
        }
    }


    private void initViewPageAndTab(List<Label> labelList) {
        // Drops tabs from any earlier build before new ones are added.
        tabFragmentBeans.clear();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        // The setting row spans all four columns so it sits on its own line under the chips; every
        // chip takes one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //判断是标签+设置
                if (adapter.getItemViewType(position) == adapter.TYPE_setting) {
                    return 4;
                }
                return 1;
            }
        });
        label_recycleview.setLayoutManager(gridLayoutManager);
        label_recycleview.setAdapter(adapter);

        int num = 0;
        for (Label label : labelList) {
            // Only the group whose type name equals this fixed string contributes chips and tabs;
            // all other groups are skipped.
            if (!"\u7c7b\u578b".equals(label.getTypename())) {
                continue;
            } else {
                for (String labelName : label.getLabels()) {
                    // Each label becomes a type-1 chip entry and a tab, added in the same order,
                    // so chip positions match tab positions.
                    BookLabel booklabel = new BookLabel();
                    booklabel.setName(labelName);
                    ClassifyLabel classifyLabel = new ClassifyLabel();
                    classifyLabel.setData(booklabel);
                    classifyLabel.setType(1);
                    list.add(classifyLabel);
                    // num counts labels from 1, so the third label's fragment tag ends in ":3"
                    // after the pager id.
                    num = num + 1;
                    //每个标签里的fragment
                    tabFragmentBeans.add(new Wrapper3<>(labelName, labelName,
                            new FragmentBean<>("android:switcher:" + viewPager.getId() + ":" + num, StoryListFragment.class.getName(),
                                    BundleUtil.newBuilder()
                                            .putStringArray(StoryListFragment.KEY_LABELS, new String[]{labelName})
                                            .build())));
                }
            }
        }
        //8个标签
        for (int i = 0; i < 8 && i < list.size(); i++) {
            // With 12 labels the short list takes entries 0 to 7; with 5 labels it takes all 5.
            single_booklabels.add(list.get(i));
        }
        //设置
        ClassifyLabel classifyLabel = new ClassifyLabel();
        // The type-2 setting entry goes last in both lists, so 12 labels give a full list of 13
        // entries and a short list of 9.
        classifyLabel.setType(2);
        list.add(classifyLabel);
        single_booklabels.add(classifyLabel);
        // The grid starts collapsed, showing the short list.
        LabelAdapter labelAdapter = (LabelAdapter) label_recycleview.getAdapter();
        labelAdapter.setItemList(single_booklabels);

        // The offscreen limit equals the tab count, so pages once created are kept instead of
        // being destroyed when out of view.
        viewPager.setOffscreenPageLimit(tabFragmentBeans.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                return tabFragmentBeans.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Resolves the tab's fragment from its FragmentBean through the child fragment
                // manager.
                return FragmentBeans.findOrNewFragment(getChildFragmentManager(), tabFragmentBeans.get(position).getT3());
            }
        });
        /**
         * 标签联动翻页
         */
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires repeatedly during a swipe; each call scrolls the chip grid to the current
                // page and selects the chip with the same index.
                label_recycleview.smoothScrollToPosition(position);
                setChecknum(position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setChecknum(int position) {
        // Keeps a single selection by clearing every entry before marking the one at the position.
        for (ClassifyLabel classifyLabel : list) {
            classifyLabel.setSelected(false);
        }
        list.get(position).setSelected(true);
        // Redraws all chips so the old and new selection colors both update.
        adapter.notifyDataSetChanged();
    }

    protected LabelAdapter getLabelAdapter() {
        return (LabelAdapter) label_recycleview.getAdapter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_classify;
    }

    private abstract class AbstractLabelAdapter extends CommonAdapter<ClassifyLabel> {
        /**
         * View-type values match the ClassifyLabel types set when building the lists: 1 for a
         * label chip, 2 for the setting row.
         */
        protected int TYPE_lebel = 1;
        protected int TYPE_setting = 2;

        @Override
        public int getItemViewType(int position) {
            List<ClassifyLabel> list = getItemList();
            // An empty list falls back to the superclass view type.
            if (list.isEmpty()) {
                return super.getItemViewType(position);
            }

            ClassifyLabel data = list.get(position);
            if (data.getType() == 1) {
                return TYPE_lebel;
            } else if (data.getType() == 2) {
                return TYPE_setting;
            }

            // Any type other than 1 or 2 is drawn as a chip.
            return TYPE_lebel;
        }

        @Override
        protected Object getItemView(int viewType) {
            // Any view type other than the chip's uses the setting layout.
            if (viewType == TYPE_lebel) {
                return getLabelItemView();
            } else {
                return getLabelSettingItemView();
            }
        }

        protected abstract Object getLabelItemView();

        /**
         * 设置ui
         */
        protected abstract Object getLabelSettingItemView();


    }

    private class LabelAdapter extends AbstractLabelAdapter {
        @Override
        protected Object getLabelItemView() {
            return R.layout.home_classify_label;
        }

        @Override
        protected Object getLabelSettingItemView() {
            return R.layout.classify_label_1;
        }

        @Override
        protected void onItemViewConvert(CommonViewHolder holder, ClassifyLabel data, int position) {
            // Chip rows show the label name, jump the pager on tap, and color themselves by
            // selection.
            if (holder.getItemViewType() == TYPE_lebel) {
                BookLabel bookLabel = (BookLabel) data.getData();
                holder.getTextView(R.id.tv_classify).setText(bookLabel.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Jumps without animation; the adapter position is the tab index because
                        // chip entries come first, in tab order, in both lists.
                        viewPager.setCurrentItem(position, false);
                        setChecknum(position);
                    }
                });
                // Selection is read from the full list at this adapter position; selected chips
                // get the red text and orange background, others white text and a white
                // background.
                if (list.get(position).isSelected()) {
                    holder.getTextView(R.id.tv_classify).setTextColor(ColorUtils.string2Int("#EE534D"));
                    holder.getView(R.id.tagRl).setBackgroundResource(R.drawable.bg_orange_radius_dp6);
                } else {
                    holder.getTextView(R.id.tv_classify).setTextColor(getResources().getColor(R.color.white));
                    holder.getView(R.id.tagRl).setBackgroundResource(R.drawable.bg_white_radius_dp6);
                }
            } else {
                // The setting row toggles the grid between the short and full lists and swaps its
                // icon to match.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // More items than the short list means the full list is showing. A click then
                        // collapses to the short list with the "expand" icon; otherwise it expands
                        // to the full list with the "collapse" icon.
                        if (label_recycleview.getAdapter().getItemCount() > single_booklabels.size()) {
                            holder.getImageView(R.id.tagExtend).setImageResource(R.mipmap.btn_zhankai);
                            ((CommonAdapter<ClassifyLabel>) label_recycleview.getAdapter()).setItemList(single_booklabels);
                        } else {
                            holder.getImageView(R.id.tagExtend).setImageResource(R.mipmap.btn_shouqi);
                            ((CommonAdapter<ClassifyLabel>) label_recycleview.getAdapter()).setItemList(list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
