/*
 * Fragment that shows one image: on creation it loads url into virtual_image through ImageLoader,
 * and skips loading when url is empty.
 */
package com.renberia.app.module.user.virtual.tab;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dravavio.tool.imageloader.ImageLoader;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;

public class VirtualImageFragment extends BaseFragment {
    private static final String TAG = "MyFragment";
    /**
     * url must be assigned, non-null, before onSupportCreate runs. It is read only there, so
     * changing it afterwards does not reload the image.
     */
    public String url = "";
    @AutoFindViewId(id=R.id.virtual_image)
    private ImageView virtual_image;
    @Override
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        if(!url.isEmpty()) {
            ImageLoader.loadImage(getContext(), url, virtual_image);
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.layout_virtual_image;
    }


}
