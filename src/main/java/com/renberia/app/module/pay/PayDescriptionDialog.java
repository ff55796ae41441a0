/*
 * Builds a description dialog for a paid item, with a title, name, description, optional image and
 * a flexbox-wrapped list of card rows. Each setter stores its value and updates its view when the
 * view exists. onCreate resolves the views by resource name and replays every stored value. This
 * keeps the setters chainable before or after creation. ItemEntity is the row model, and its label
 * is the card name.
 */
package com.renberia.app.module.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavio.commondialog.bean.ItemBehavior;
import com.dravavio.commondialog.dialog.base.BaseListDialog;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.renberia.app.R;

import java.io.Serializable;

public class PayDescriptionDialog extends BaseListDialog<PayDescriptionDialog> {

    private TextView mPayWorkNameTv;
    private TextView mPayWorkDesTv;
    private ImageView mWorkImageRiv;

    private View cancelView;

    private String desTitle;
    private String workName;
    private String workDes;
    private String imageUrl;


    public PayDescriptionDialog(Context context) {
        super(context);


        // Unlike the payment picker, this uses the two-argument form and passes no item count.
        setCustomView(R.layout.layout_pay_des, R.layout.item_pay_choose);
        setWidth((int) (ScreenUtils.getAppScreenWidth() * 0.8F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setStyle(R.style.TranslucentDialog);

        // The same extra-small spacing dimension is used for both decoration arguments.
        setItemDecoration(new CommonItemDecoration((int) ResourceUtils.getDimension(R.dimen.spacing_extra_small), (int) ResourceUtils.getDimension(R.dimen.spacing_extra_small)));


    }


    public PayDescriptionDialog setDesTitle(String desTitle) {

        this.desTitle = desTitle;
        // titleView is inherited from the base dialog, not bound in this class.
        setText(titleView, desTitle, View.GONE);
        return this;
    }

    public PayDescriptionDialog setWorkName(String workName) {

        this.workName = workName;
        setText(mPayWorkNameTv, workName, View.GONE);
        return this;
    }

    public PayDescriptionDialog setWorkDes(String workDes) {

        this.workDes = workDes;
        setText(mPayWorkDesTv, workDes, View.GONE);
        return this;
    }

    /**
     * Before onCreate, mWorkImageRiv is null, so only the URL is stored and onCreate does the
     * loading.
     */
    public PayDescriptionDialog setWorkImage(String imageUrl) {

        this.imageUrl = imageUrl;

        if (mWorkImageRiv != null) {
            // A null URL hides the image view, and the loader is still called with ic_default_npc
            // as the fallback.
            mWorkImageRiv.setVisibility(imageUrl == null ? View.GONE : View.VISIBLE);
            ImageLoader.loadImage(getContext(), imageUrl, R.mipmap.ic_default_npc, mWorkImageRiv);
        }
        return this;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each view is looked up by resource name in the app package, which yields id 0 if the
        // name is absent.
        mPayWorkNameTv = getView(getContext().getResources().getIdentifier("pay_work_name", "id", getContext().getPackageName()));
        mPayWorkDesTv = getView(getContext().getResources().getIdentifier("pay_work_des", "id", getContext().getPackageName()));
        mWorkImageRiv = getView(getContext().getResources().getIdentifier("work_image_riv", "id", getContext().getPackageName()));
        cancelView = getView(getContext().getResources().getIdentifier("cancelView", "id", getContext().getPackageName()));
        // Replays setter values stored before these views were resolved.
        setText(titleView, desTitle, View.GONE);
        setText(mPayWorkNameTv, workName, View.GONE);
        setText(mPayWorkDesTv, workDes, View.GONE);


        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancel();
            }
        });

        // Mirrors setWorkImage: null hides the image, and otherwise the view is shown and loaded
        // with the default placeholder.
        if (imageUrl == null) {
            mWorkImageRiv.setVisibility(View.GONE);
        } else {
            mWorkImageRiv.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(getContext(), imageUrl, R.mipmap.ic_default_npc, mWorkImageRiv);
        }

        // A row-direction flexbox with wrapping lets card items flow left to right onto new lines
        // instead of stacking one per row.
        recyclerView.setLayoutManager(new FlexboxLayoutManager(getContext(), FlexDirection.ROW, FlexWrap.WRAP));
    }

    /**
     * One card row: getTitle returns cardName for display, cardPrice is kept alongside it, and
     * getTag returns null, so the row carries no tag object.
     */
    public static class ItemEntity implements Serializable, ItemBehavior {
        private String cardName;
        private String cardPrice;

        public ItemEntity(String cardName, String cardPrice) {
            this.cardName = cardName;
            this.cardPrice = cardPrice;
        }

        public String getCardName() {
            return cardName;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public String getCardPrice() {
            return cardPrice;
        }

        public void setCardPrice(String cardPrice) {
            this.cardPrice = cardPrice;
        }

        @Override
        public CharSequence getTitle() {
            return cardName;
        }

        @Override
        public Object getTag() {
            return null;
        }
    }

}
