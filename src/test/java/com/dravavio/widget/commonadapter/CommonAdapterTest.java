/*
 * Checks CommonAdapter's holder lifecycle. getItemView supplies the view, onItemViewCreated runs
 * once per created holder, and onItemViewConvert receives the item at the bound position along
 * with that position. setItemList followed by addItemList must leave all three items in order.
 */
package com.dravavio.widget.commonadapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonAdapterTest {

    @Test
    public void bindsTheItemAtThePositionOnceTheHolderIsCreated() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> created = new ArrayList<>();
        CommonAdapter<String> adapter = new CommonAdapter<String>() {
            @Override
            protected Object getItemView(int viewType) {
                return new TextView(context);
            }

            @Override
            protected void onItemViewCreated(CommonViewHolder holder) {
                super.onItemViewCreated(holder);
                created.add("holder");
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, String item, int position) {
                ((TextView) holder.itemView).setText(item + position);
            }
        };
        adapter.setItemList(new ArrayList<>(Arrays.asList("a", "b")));
        adapter.addItemList(Arrays.asList("c"));

        // Creating the holder directly, with no RecyclerView attached, runs onItemViewCreated
        // once; the FrameLayout only serves as the parent argument.
        CommonViewHolder holder = adapter.createViewHolder(new FrameLayout(context), 0);
        adapter.bindViewHolder(holder, 2);
        // Rebinding the same holder overwrites its text: position 2 writes "c2", then position 1
        // leaves "b1". created stays at one entry because no new holder was made.
        adapter.bindViewHolder(holder, 1);

        assertEquals("b1", ((TextView) holder.itemView).getText().toString());
        assertEquals(1, created.size());
        assertEquals(3, adapter.getItemCount());
    }
}
