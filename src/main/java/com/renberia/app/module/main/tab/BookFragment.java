/*
 * Shows the user's story list as a three-column grid that switches between the bookshelf
 * (favourites) and the history list, with a manage mode for multi-selecting and deleting works.
 * ListLoadHelper drives paging: its query listener picks the favourite or history request from
 * isOnBookFav, and its data provider feeds results into the MultiChooseAdapter. Selection is held
 * as adapter positions in the adapter's set. The checkboxes, the select-all button and the delete
 * button all read and write that set. A successful delete or a refresh clears the set, because
 * positions stop matching items once the list changes.
 */
package com.renberia.app.module.main.tab;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.commondialog.dialog.LoadingDialog;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.StoryAPI;
import com.dravavio.storyapi.StoryList;
import com.dravavio.storyapi.StoryListItem;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.renberia.app.DictionaryManager;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.manager.config.AppConfigManager;
import com.renberia.app.module.main.MainActivity;
import com.renberia.app.module.story.ListLoadHelper;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.module.story.StoryUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class BookFragment extends BaseFragment {

    /**
     * Decides which list both the paged query and the delete call target. Each tab click flips it
     * before calling refresh, so the next query already uses the new value.
     */
    private boolean isOnBookFav = true;//是否为书架
    /**
     * Read at bind time and in row clicks, so a change only shows on screen after the adapter is
     * notified.
     */
    private boolean isActionMode = false;

    @AutoFindViewId(id = R.id.book_bookshelf)
    private TextView bookshelf;
    @AutoFindViewId(id = R.id.book_classify)
    private TextView bookclassify;
    @AutoFindViewId(id = R.id.book_manage)
    private View book_manage;
    @AutoFindViewId(id = R.id.action_bar)
    private View action_bar;
    @AutoFindViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;
    @AutoFindViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;
    @AutoFindViewId(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;

    @AutoFindViewId(id = R.id.text_manage)
    private TextView text_manage;

    @AutoFindViewId(id = R.id.check_all)
    TextView check_all;

    @AutoFindViewId(id = R.id.delete)
    TextView delete;

    /**
     * Owns paging for the grid. It calls back into the query listener and data provider set up
     * below, and only starts once setup is called at the end of onSupportCreate.
     */
    private final ListLoadHelper<StoryListItem> listLoadHelper = new ListLoadHelper<>();

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        /*书架和分类的切换*/
        MainActivity mainActivity = (MainActivity) getActivity();

        bookshelf.setTextColor(this.getResources().getColor(R.color.text_strong));
        // Selecting a tab only restyles the two labels and reloads. Old rows stay until the
        // refresh result replaces them through onRefreshData.
        bookshelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOnBookFav = true;
                bookshelf.setTextColor(BookFragment.this.getResources().getColor(R.color.text_strong));
                bookshelf.setTextSize(20);
                bookclassify.setTextSize(16);
                bookclassify.setTextColor(BookFragment.this.getResources().getColor(R.color.text_sub_normal));
                listLoadHelper.refresh();
            }

        });
        bookclassify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOnBookFav = false;
                bookclassify.setTextSize(20);
                bookclassify.setTextColor(BookFragment.this.getResources().getColor(R.color.text_strong));
                bookshelf.setTextSize(16);
                bookshelf.setTextColor(BookFragment.this.getResources().getColor(R.color.text_sub_normal));
                listLoadHelper.refresh();
            }
        });


        /*管理/取消*/

        book_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles manage mode. The label change is posted to the root view, while the
                // action bar visibility changes at once.
                isActionMode = !isActionMode;
                if (isActionMode) {
                    getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            text_manage.setText("取消");
                        }
                    });
                    action_bar.setVisibility(View.VISIBLE);
                    UpdateManager.updateAction("History_Manage");
                } else {
                    getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            text_manage.setText("管理");
                        }
                    });
                    action_bar.setVisibility(View.GONE);
                }

                // A full rebind is needed so every visible row re-reads isActionMode and shows or
                // hides its checkbox.
                getStoryAdapter().notifyDataSetChanged();
            }
        });

        // Three columns per row. The vertical divider draws the spacing drawable between rows.
        storyRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_small));
        storyRecyclerView.addItemDecoration(itemDecoration);

        // Each row binds the cover, the modified date, the title, an optional VIP tag and a
        // checkbox. In manage mode a tap toggles the row's checkbox; outside it, a tap opens the
        // work.
        MultiChooseAdapter<StoryListItem> adapter = new MultiChooseAdapter<StoryListItem>() {
            @Override
            protected Object getItemView(int position) {
                return R.layout.book_item_story;
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, final StoryListItem item, final int position) {

                ImageLoader.loadImage(getContext(), item.getImage(), R.mipmap.ic_default_npc, holder.getImageView(R.id.imageView));
                LogUtils.d("获取信息", JsonConverter.toJson(item));
                // gmtModified is parsed as epoch milliseconds and formatted as two-digit
                // year/month/day. A value that is not a number makes Long.parseLong throw during
                // binding.
                Date date = new Date(Long.parseLong(item.getGmtModified()));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd");
                String d = simpleDateFormat.format(date); //获取时间
                DictionaryManager.getInstance().translate(d, holder.getTextView(R.id.nameView));

                DictionaryManager.getInstance().translate(item.getWorkName(), holder.getTextView(R.id.tv_title));

                final CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);

                /*是否VIP*/
                if (item.getLabels() != null) {
                    // The VIP tag needs both a "VIP" label on the item and the app config flag.
                    // Every path sets visibility explicitly, so a recycled row never keeps a tag
                    // from its last item.
                    if (isVip(item.getLabels()) && AppConfigManager.getInstance().isShowVipTag()) {
                        holder.getImageView(R.id.ivVIPTag).setVisibility(View.VISIBLE);
                    } else {
                        holder.getImageView(R.id.ivVIPTag).setVisibility(View.GONE);
                    }
                } else {
                    holder.getImageView(R.id.ivVIPTag).setVisibility(View.GONE);
                }


                /*管理模式下显示勾选框*/

                if (isActionMode) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.GONE);
                }

                // The listener is attached before setChecked below, so the state restored for this
                // position goes to this position's listener. Set in the other order, a recycled
                // checkbox would fire its previous listener and change the selection of the row it
                // showed before.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectData(position);
                            delete.setBackgroundResource(R.drawable.bg_button_delete);
                        } else {
                            unSelectData(position);

                            // The delete button only goes back to its disabled background when the
                            // last selected position is removed.
                            if (getStoryAdapter().getAllSelectionPosition().size() == 0) {
                                delete.setBackgroundResource(R.drawable.bg_button_undelete);
                            }
                        }
                    }
                });

                if (isSelect(position)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /*管理模式点击操作勾选框，非管理模式点击进入作品*/
                        if (isActionMode) {
                            checkBox.setChecked(!checkBox.isChecked());
                        } else {
                            getParentBehavior(OnStartStoryListener.class).onStartStory(item.getWorkName());
                            UpdateManager.updateAction("History_Enter_Work");
                        }
                    }
                });
            }

        };
        storyRecyclerView.setAdapter(adapter);


        /*全选/全不选*/
        check_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSelectAll is false for an empty list. Clicking then calls selectAll, which
                // adds nothing, but the label and button still switch to the selected state.
                if (!getStoryAdapter().isSelectAll()) {
                    getStoryAdapter().selectAll();
                    check_all.setText(ResourceUtils.getString(R.string.qiwu_deselect_all));
                    delete.setBackgroundResource(R.drawable.bg_button_delete);
                } else {
                    getStoryAdapter().unSelectAll();
                    check_all.setText(ResourceUtils.getString(R.string.qiwu_select_all));
                    delete.setBackgroundResource(R.drawable.bg_button_undelete);
                }
            }
        });


        /*删除*/
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions are copied into a TreeSet so names are collected in ascending order
                // and the rows can be removed later from highest to lowest.
                List<StoryListItem> storyItems = getStoryAdapter().getItemList();

                /*TreeSet是能排序的*/
                final TreeSet<Integer> sortSet = new TreeSet<>(getStoryAdapter().getAllSelectionPosition());
                final List<String> delWorkName = new ArrayList<>();

                for (Integer integer : sortSet) {
                    delWorkName.add(storyItems.get(integer).getWorkName());//获得成员的workname
                }

                // The dialog is dismissed on both success and failure, always inside a post to the
                // RecyclerView.
                final LoadingDialog loadingDialog = new LoadingDialog(getContext()).setLoadingText("Loading...");
                loadingDialog.show();

                // The same isOnBookFav flag that picked the loaded list decides whether the
                // selected works are removed from favourites or from history.
                if (isOnBookFav) {
                    QiWuService.getInstance()
                            .getRequestAPI(StoryAPI.class).deleteFavouriteStoryList(delWorkName, new APICallback<Void>() {

                        @Override
                        public void onSuccess(Void data) {
                            storyRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {

                                    loadingDialog.dismiss();
                                    // The selection set is cleared without per-row notifications
                                    // before removal, since its positions would no longer match
                                    // items once rows shift.
                                    getStoryAdapter().unSelectAllData();
                                    check_all.setText(ResourceUtils.getString(R.string.qiwu_select_all));
                                    delete.setBackgroundResource(R.drawable.bg_button_undelete);
                                    // Removing in descending order keeps the remaining indices
                                    // valid: for selected positions {1, 4}, removing 4 first
                                    // leaves the item at 1 in place. Removing 1 first would move
                                    // the item at 4 to 3.
                                    Iterator<Integer> iterator = sortSet.descendingIterator();
                                    while (iterator.hasNext()) {
                                        getStoryAdapter().removeItem(iterator.next());
                                    }

                                }
                            });
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            // The server's error text is shown right away, and the dialog is
                            // dismissed on the posted runnable.
                            ToastUtils.show(error.getInfo());
                            storyRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    });
                } else {
                    QiWuService.getInstance()
                            .getRequestAPI(StoryAPI.class).deleteHistoryStoryList(delWorkName, new APICallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            storyRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    getStoryAdapter().unSelectAllData();
                                    check_all.setText(ResourceUtils.getString(R.string.qiwu_select_all));
                                    delete.setBackgroundResource(R.drawable.bg_button_undelete);
                                    // Same descending removal as the favourite branch, for the
                                    // same index-shift reason.
                                    Iterator<Integer> iterator = sortSet.descendingIterator();
                                    while (iterator.hasNext()) {
                                        getStoryAdapter().removeItem(iterator.next());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            // This branch shows a fixed message to the user and only logs the
                            // server's error text.
                            ToastUtils.show("请选择一个作品进行删除");
                            LogUtils.i(error.getInfo());
                            storyRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    });
                }
            }
        });


        // Called by ListLoadHelper for each page. It requests StoryUtils.getPageSize() items of
        // the current list. Success posts true with the works and page count. Failure posts false
        // with null. Both results are posted to the root view, so the consumer runs on the main
        // thread.
        listLoadHelper.setOnQueryListListener(new ListLoadHelper.OnQueryListListener<StoryListItem>() {
            @Override
            public void onQueryList(final int page, Map<String, ?> param, final Consumer<Pair<Boolean, ListLoadHelper.ListData<StoryListItem>>> consumer) {
                if (isOnBookFav) {
                    QiWuService.getInstance()
                            .getRequestAPI(StoryAPI.class).queryFavouriteStory(StoryUtils.getPageSize(), page, new APICallback<StoryList>() {

                        @Override
                        public void onSuccess(final StoryList data) {
                            getRootView().post(new Runnable() {
                                @Override
                                public void run() {
                                    consumer.accept(new Pair<>(true, new ListLoadHelper.ListData<>(
                                            data.getWorks(), data.getPageCount())));
                                }
                            });

                        }

                        @Override
                        public void onError(ErrorInfo error) {

                            ToastUtils.show(error.getInfo());
                            getRootView().post(new Runnable() {
                                @Override
                                public void run() {
                                    consumer.accept(new Pair<>(false, null));
                                }
                            });
                        }
                    });
                } else {
                    QiWuService.getInstance()
                            .getRequestAPI(StoryAPI.class).queryHistoryStory(StoryUtils.getPageSize(), page, new APICallback<StoryList>() {


                        @Override
                        public void onSuccess(final StoryList data) {
                            getRootView().post(new Runnable() {
                                @Override
                                public void run() {
                                    consumer.accept(new Pair<>(true, new ListLoadHelper.ListData<>(
                                            data.getWorks(), data.getPageCount())));

                                }
                            });

                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            ToastUtils.show(error.getInfo());
                            getRootView().post(new Runnable() {
                                @Override
                                public void run() {
                                    consumer.accept(new Pair<>(false, null));

                                }
                            });
                        }
                    });
                }


            }
        });

        // Refresh replaces the whole list, so the selection, the select-all label and the delete
        // button are reset first; old positions would point at new items. Load-more only appends,
        // so existing positions stay valid and the selection is kept.
        listLoadHelper.setAdapterDataProvider(new ListLoadHelper.AdapterDataProvider<StoryListItem>() {
            @Override
            public void onRefreshData(Map<String, ?> param, List<StoryListItem> list) {
                getStoryAdapter().unSelectAll();
                check_all.setText(ResourceUtils.getString(R.string.qiwu_select_all));
                delete.setBackgroundResource(R.drawable.bg_button_undelete);
                getStoryAdapter().setItemList(list);

            }

            @Override
            public void onLoadMoreData(Map<String, ?> param, List<StoryListItem> list, int lastPosition) {
                getStoryAdapter().addItemList(list);
            }
        });


        listLoadHelper.setup(refreshLoadView, stateLayout, storyRecyclerView);

    }

    /**
     * Exact, case-sensitive match on "VIP". An empty list gives false. The caller handles a null
     * list before calling.
     */
    private boolean isVip(List<String> list) {
        for (String item : list) {
            if ("VIP".equals(item)) {
                return true;
            }
        }

        return false;

    }

    /**
     * Unchecked cast to the adapter installed in onSupportCreate. It is only valid after that
     * adapter is set.
     */
    private MultiChooseAdapter<StoryListItem> getStoryAdapter() {
        return ((MultiChooseAdapter<StoryListItem>) storyRecyclerView.getAdapter());
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // Reloads the current list every time the fragment becomes visible, which also resets any
        // selection through onRefreshData.
        listLoadHelper.refresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_book;
    }

    /**
     * Adds position-based multi-selection to CommonAdapter. Methods ending in Data change only the
     * set, while the Item/All variants also notify the affected rows so checkboxes redraw.
     */
    abstract class MultiChooseAdapter<T> extends CommonAdapter<T> {

        /**
         * 全选列表
         */
        public Set<Integer> allSelectPosition = new LinkedHashSet<>();

        public void selectData(int position) {
            allSelectPosition.add(position);
        }

        public void selectItem(int position) {
            allSelectPosition.add(position);
            notifyItemChanged(position);
        }

        public void unSelectData(int position) {
            allSelectPosition.remove(position);
        }

        public void unSelectItem(int position) {
            allSelectPosition.remove(position);
            notifyItemChanged(position);
        }

        public void selectAllData() {
            for (int i = 0; i < getItemCount(); i++) {
                if (!allSelectPosition.contains(i)) {
                    allSelectPosition.add(i);
                }
            }
        }

        /**
         * Only newly added positions are notified, so rows already selected are not rebound.
         */
        public void selectAll() {
            for (int i = 0; i < getItemCount(); i++) {
                if (!allSelectPosition.contains(i)) {
                    allSelectPosition.add(i);
                    notifyItemChanged(i);
                }
            }
        }

        public void unSelectAllData() {
            allSelectPosition.clear();
        }

        /**
         * The positions are copied before clearing so each formerly selected row can still be
         * notified.
         */
        public void unSelectAll() {
            List<Integer> list = new ArrayList<>(allSelectPosition);
            allSelectPosition.clear();
            for (Integer i : list) {
                notifyItemChanged(i);
            }
        }

        public boolean isSelectAll() {
            // Counts against getItemCount. For example, 3 items with 3 selected gives true, and an
            // empty list gives false.
            return allSelectPosition.size() > 0 && getItemCount() == allSelectPosition.size();
        }

        public boolean isSelect(int position) {
            return allSelectPosition.contains(position);
        }

        /**
         * Returns a copy, so callers can sort or iterate it while the set changes.
         */
        public Collection<Integer> getAllSelectionPosition() {
            return new ArrayList<>(allSelectPosition);
        }

        /**
         * Maps each selected position to the current item list. Positions beyond the list size
         * would throw, which is why selection is cleared whenever the list is replaced or shrinks.
         */
        public Collection<T> getAllSelection() {
            List<T> itemList = getItemList();
            Collection<T> allData = new ArrayList<>();

            for (Integer position : allSelectPosition) {
                allData.add(itemList.get(position));
            }

            return allData;
        }
    }
}
