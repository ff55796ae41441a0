/*
 * Shows the detail screen for one story. It reads a work name from the fragment arguments and asks
 * the story service for that work's info. On success it fills the header views and the label
 * strip, then starts a label-filtered query for related stories, which it shows in a two-column
 * grid. The labels from the info response are kept in a field and reused as the filter, so the
 * related query only runs after the info call succeeds. Service results are posted to the root
 * view so their view work runs on the UI thread. Tapping start or a related story passes a work
 * name to the parent's OnStartStoryListener.
 */
package com.renberia.app.module.story.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.StoryAPI;
import com.dravavio.storyapi.StoryInfo;
import com.dravavio.storyapi.StoryList;
import com.dravavio.storyapi.StoryListItem;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.renberia.app.DictionaryManager;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.module.story.ListLoadHelper;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.module.story.StoryUtils;

import java.util.List;
import java.util.Map;

public class StoryDetailFaragment extends BaseFragment {

    /**
     * Key under which the caller stores the work name in this fragment's argument bundle;
     * onSupportCreate reads it back.
     */
    public static final String KEY_DATA = "WorkName";

    @AutoFindViewId(id = R.id.detailBack)
    ImageView detailBack;
    @AutoFindViewId(id = R.id.detail_work_icon)
    ImageView detail_work_icon;
    @AutoFindViewId(id = R.id.detail_work_name)
    TextView detail_work_name;
    @AutoFindViewId(id = R.id.detail_start)
    ImageView detail_start;
    @AutoFindViewId(id = R.id.detail_storyrecycleview)
    RecyclerView detail_storyrecycleview;
    @AutoFindViewId(id = R.id.author_name)
    TextView author_name;
    @AutoFindViewId(id = R.id.detail_des)
    TextView detail_des;
    @AutoFindViewId(id = R.id.tipRecyclerView)
    RecyclerView tipRecyclerView;

    /**
     * Pages the related-story list; its query listener and adapter provider are wired in
     * onSupportCreate, and the first load only begins when refreshStoryInfo calls refresh.
     */
    private final ListLoadHelper<StoryListItem> listLoadHelper = new ListLoadHelper<>();

    /**
     * Labels of the shown story; null until queryStoryInfo succeeds, then passed as the filter to
     * queryStoryWithLabels.
     */
    private List<String> labels;

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // The same work name feeds both the start button's listener and the info request below.
        String workName = getArguments().getString(KEY_DATA);
        detail_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launching is not done here; it is handed to whichever parent behavior provides
                // OnStartStoryListener.
                getParentBehavior(OnStartStoryListener.class).onStartStory(workName);
            }
        });
        QiWuService.getInstance().getRequestAPI(StoryAPI.class)
                .queryStoryInfo(workName, new APICallback<StoryInfo>() {
                    @Override
                    public void onSuccess(StoryInfo storyInfo) {
                        // Assigned in the callback before the post, so the field is already set
                        // when the posted refreshStoryInfo triggers the labels query.
                        labels = storyInfo.getLabels();
                        // Posting to the root view runs the header update on the UI thread.
                        getRootView().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshStoryInfo(storyInfo);
                            }
                        });
                    }


                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // On failure only a toast appears; refreshStoryInfo is never called, so
                        // the related-story list is never loaded.
                        ToastUtils.show(errorInfo.getInfo());
                    }
                });

        detailBack.setOnClickListener(v -> back());
        // Two-column grid for the related stories.
        detail_storyrecycleview.setLayoutManager(new GridLayoutManager(getContext(), 2));
        detail_storyrecycleview.setAdapter(new CommonAdapter<StoryListItem>() {
            @Override
            protected void onItemViewCreated(CommonViewHolder holder) {
                // Each grid cell holds its own horizontal tag list. Its adapter is created once
                // per view holder here, and each bind only swaps that adapter's list.
                super.onItemViewCreated(holder);
                holder.getRecyclerView(R.id.tagRecyclerView)
                        .setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                holder.getRecyclerView(R.id.tagRecyclerView).setAdapter(new CommonAdapter<String>() {
                    @Override
                    protected Object getItemView(int position) {
                        return R.layout.item_detail_story_labels;
                    }

                    @Override
                    protected void onItemViewConvert(CommonViewHolder holder, String text, int position) {
                        // The label and its TextView are both passed to
                        // DictionaryManager.translate, which is given the view to fill.
                        DictionaryManager.getInstance().translate(text, holder.getTextView(R.id.detail_tag_label));
                    }
                });
            }

            @Override
            protected Object getItemView(int position) {
                return R.layout.item_story_v_white;
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, final StoryListItem text, int position) {
                // Falls back to the default placeholder image while the story image loads or when
                // it is missing.
                ImageLoader.loadImage(getContext(), text.getImage(), R.mipmap.ic_default_npc, holder.getImageView(R.id.imageView));
                holder.getTextView(R.id.nameView).setText(text.getWorkName());
                DictionaryManager.getInstance().translate(text.getIntro(), holder.getTextView(R.id.text_desc));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captures this bind's item, so a recycled cell always starts the story it
                        // currently shows.
                        getParentBehavior(OnStartStoryListener.class).onStartStory(text.getWorkName());
                    }
                });
                // The cast depends on onItemViewCreated having installed a String CommonAdapter on
                // this holder's tag list.
                CommonAdapter<String> tipAdapter = (CommonAdapter<String>) holder.getRecyclerView(R.id.tagRecyclerView).getAdapter();
                tipAdapter.setItemList(text.getLabels());
            }
        });

        // The helper calls this with a page number and a result consumer, and the consumer must be
        // called back with a success flag.
        listLoadHelper.setOnQueryListListener(new ListLoadHelper.OnQueryListListener<StoryListItem>() {
            @Override
            public void onQueryList(int page,
                                    Map<String, ?> extras,
                                    Consumer<Pair<Boolean, ListLoadHelper.ListData<StoryListItem>>> result) {

                QiWuService.getInstance().getRequestAPI(StoryAPI.class)
                        .queryStoryWithLabels(StoryUtils.getPageSize(), page, labels, new APICallback<StoryList>() {
                            @Override
                            public void onSuccess(StoryList storyList) {
                                getRootView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success reports true with this page's works and the
                                        // server's total page count, posted so the helper runs on
                                        // the UI thread.
                                        result.accept(new Pair<>(true, new ListLoadHelper.ListData<>(storyList.getWorks(), storyList.getPageCount())));
                                    }
                                });
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                ToastUtils.show(errorInfo.getInfo());
                                // The error is still reported through the consumer, so the helper
                                // gets an answer for every query.
                                getRootView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Failure reports false with no list data.
                                        result.accept(new Pair<>(false, null));
                                    }
                                });
                            }
                        });
            }
        });
        listLoadHelper.setAdapterDataProvider(new ListLoadHelper.AdapterDataProvider<StoryListItem>() {
            // The refresh result is truncated with Math.min, so ten items show the first three,
            // two items show both, and an empty list clears the grid.
            @Override
            public void onRefreshData(Map<String, ?> extras, List<StoryListItem> items) {
                // Show at most the first three related stories
                ((CommonAdapter<StoryListItem>) detail_storyrecycleview.getAdapter()).setItemList(items.subList(0, Math.min(3, items.size())));
            }

            @Override
            public void onLoadMoreData(Map<String, ?> extras, List<StoryListItem> items, int pageCount) {

            }
        });

        // Called last, after the adapter and both helper callbacks are set on the grid.
        listLoadHelper.setup(detail_storyrecycleview);
    }

    /**
     * Runs on the UI thread from the posted runnable. It starts the related-story refresh first,
     * then fills the header from the info.
     */
    private void refreshStoryInfo(StoryInfo info) {
        listLoadHelper.refresh();
        DictionaryManager.getInstance().translate(info.getWorkName(), detail_work_name);
        // The fixed label prefix and the author name are joined before translation, so they are
        // translated as one string.
        DictionaryManager.getInstance().translate("作者: " + info.getAuthorName(), author_name);
        DictionaryManager.getInstance().translate(info.getIntro(), detail_des);
        ImageLoader.loadImage(getContext(), info.getImage(), R.mipmap.ic_default_npc, detail_work_icon);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext()) {
            @Override
            public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
                super.onItemsMoved(recyclerView, from, to, itemCount);
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
            }

        };
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        // The label strip is a single horizontal row.
        tipRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The adapter is built straight from the info's label list, which is the same list stored
        // in the labels field.
        tipRecyclerView.setAdapter(new CommonAdapter<String>(info.getLabels()) {
            @Override
            protected Object getItemView(int position) {
                return R.layout.item_detail_story_labels;
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, String item, int position) {
                // Each label uses the same item layout as the tags inside the grid cells.
                TextView tagLabel = holder.getTextView(R.id.detail_tag_label);
                DictionaryManager.getInstance().translate(item, tagLabel);
            }
        });

    }


    @Override
    public int getLayoutId() {
        return R.layout.layout_story_detail;
    }

    //自定义分割线
  private class  RecycleViewDivider extends RecyclerView.ItemDecoration {
        /**
         * Pixel thickness of both the gap reserved under each item and the drawn divider; 2 unless
         * a constructor changes it.
         */
        private int mDividerWidth = 2;
        /**
         * Single-entry attribute array used to read the theme's listDivider drawable.
         */
        private final int[] ATTRS = new int[]{
                android.R.attr.listDivider
        };
        /**
         * Set only by the color constructor. onDraw paints with whichever of mDivider and mPaint
         * is non-null, so both can be drawn.
         */
        private Paint mPaint;
        private int mOrientation;
        private Drawable mDivider;

        /**
         * Rejects any orientation other than the two LinearLayoutManager constants, then loads the
         * theme's list divider as the default drawable.
         */
        public RecycleViewDivider(Context context, int orientation) {
            if (orientation != LinearLayoutManager.VERTICAL &&
                    orientation != LinearLayoutManager.HORIZONTAL) {
                throw new IllegalArgumentException();
            }
            this.mOrientation = orientation;
            TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
            mDivider = typedArray.getDrawable(0);
            typedArray.recycle();
        }

        /**
         * Replaces the theme drawable with the given resource and takes the thickness from its
         * intrinsic height.
         */
        public RecycleViewDivider(Context context, int orientation, int drawableId) {
            this(context, orientation);
            mDivider = ContextCompat.getDrawable(context, drawableId);
            mDividerWidth = mDivider.getIntrinsicHeight();
        }

        /**
         * Keeps the theme drawable from the base constructor and adds a filled paint, so a color
         * divider is drawn together with the theme drawable.
         */
        public RecycleViewDivider(Context context, int orientation, int mDividerWidth, int dividerColor) {
            this(context, orientation);
            this.mDividerWidth = mDividerWidth;
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(dividerColor);
            mPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item gets only a bottom offset, whatever the orientation; with a thickness of
            // 2, each item has 2 px of space below it.
            outRect.set(0, 0, 0, mDividerWidth);
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // VERTICAL goes to drawVertical; any other accepted value goes to drawHorizontal.
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }

        /**
         * Draws a full-width line under each visible child, from the parent's left padding to its
         * width minus the right padding.
         */
        private void drawHorizontal(Canvas c, RecyclerView parent) {
            int left = parent.getPaddingLeft();
            int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            final int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {

                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line begins below the child's bottom margin. For example, bottom 100, margin
                // 4 and thickness 2 give a line from 104 to 106.
                int top = child.getBottom() + layoutParams.bottomMargin;
                int bottom = top + mDividerWidth;
                if (mDivider != null) {
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
                if (mPaint != null) {
                    c.drawRect(left, top, right, bottom, mPaint);
                }
            }
        }

        private void drawVertical(Canvas c, RecyclerView parent) {
            // Holds the child count, not a coordinate.
            final int bottom = parent.getChildCount();
            for (int i = 0; i < bottom; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Draws a bar to the right of each child, inset at top and bottom by half the
                // bottom margin. For example, a child at top 0 and bottom 100 with margin 10 gets
                // a bar from y 5 to 95.
                int top = child.getBottom() - layoutParams.bottomMargin / 2;
                int bottomValue = child.getTop() + layoutParams.bottomMargin / 2;

                // The bar starts past the child's right margin and is mDividerWidth wide.
                int left = child.getRight() + layoutParams.rightMargin;
                int right = left + mDividerWidth;
                if (mDivider != null) {
                    mDivider.setBounds(left, bottomValue, right, top);
                    mDivider.draw(c);
                }
                if (mPaint != null) {
                    c.drawRect(left, bottomValue, right, top, mPaint);
                }
            }
        }
    }
}
