/*
 * Shows a payment-method picker dialog and a small model for its list rows. The constructor sets
 * the size, layouts and one-item list. The price and description setters store their values and
 * push them into text views, and onCreate binds those views by resource name and applies the
 * stored values again. So the setters may be chained either before or after the dialog is created.
 */
package com.renberia.app.module.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravavio.commondialog.bean.ItemBehavior;
import com.dravavio.commondialog.dialog.base.BaseListDialog;
import com.dravavio.pay.PayManager;
import com.dravavio.tool.utils.CollectionUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.renberia.app.R;

import java.io.Serializable;

public class ChoosePaymentDialog extends BaseListDialog<ChoosePaymentDialog> {

    private TextView mGoodsPriceTv;
    private TextView mGoodsDescriptionTv;
    private View cancelView;

    /**
     * Cached so that onCreate can apply values that were set before the text views were looked up.
     */
    private String price;
    private String description;


    public ChoosePaymentDialog(Context context) {
        super(context);

        // The width is 80% of the app screen width, truncated to int; for example, 1080 px gives
        // 864 px.
        setWidth((int) (ScreenUtils.getAppScreenWidth() * 0.8F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setStyle(R.style.TranslucentDialog);

        setCustomView(R.layout.layout_pay_choose, R.layout.layout_pay_choose_item, 1);
        // The list holds a single WX entry, so the picker offers exactly one payment method.
        setItemList(CollectionUtils.newArrayList(new PayTypeEntity(R.mipmap.wxpay, "微信支付", PayManager.PayWay.WX)));

        setOnItemViewCustomize(new OnItemViewCustomize() {

            @Override
            public void onItemViewCustomize(BaseListDialog dialog, View itemView, ItemBehavior itemBehavior) {

                // The cast holds because the only list set on this dialog contains PayTypeEntity
                // instances.
                PayTypeEntity payTypeEntity = (PayTypeEntity) itemBehavior;
                // The callback is called per item view, so the id check picks which child receives
                // which part of the entity.
                if (itemView.getId() == R.id.iconView) {
                    ((ImageView) itemView).setImageResource(payTypeEntity.getIcon());
                }
                // Every row's radio button is checked, which with a single row leaves that row
                // preselected.
                if (itemView.getId() == R.id.payCheck) {
                    RadioButton payCheck = itemView.findViewById(R.id.payCheck);
                    payCheck.setChecked(true);
                }


            }
        });
    }


    /**
     * Until onCreate runs, the price view field is still null, so the stored value is what
     * onCreate later shows.
     */
    public ChoosePaymentDialog setPrice(String price) {

        this.price = price;
        setText(mGoodsPriceTv, price, View.GONE);
        return this;
    }

    public ChoosePaymentDialog setDescription(String description) {

        this.description = description;
        setText(mGoodsDescriptionTv, description, View.GONE);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IDs are resolved by name at runtime within the app's package; getIdentifier returns 0
        // when no resource has that name.
        mGoodsPriceTv = getView(getContext().getResources().getIdentifier("pay_choose_price", "id", getContext().getPackageName()));
        mGoodsDescriptionTv = getView(getContext().getResources().getIdentifier("pay_choose_workname", "id", getContext().getPackageName()));
        cancelView = getView(getContext().getResources().getIdentifier("cancelView", "id", getContext().getPackageName()));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // Reapplies values from setters called before creation, when the views did not yet exist.
        setText(mGoodsPriceTv, price, View.GONE);
        setText(mGoodsDescriptionTv, description, View.GONE);
    }


    /**
     * One list row: getTitle supplies its label from des, and getTag returns the entity itself so
     * the entity can be recovered from the row.
     */
    public static class PayTypeEntity implements Serializable, ItemBehavior {

        private int icon;
        private String des;
        private PayManager.PayWay payWay;

        public PayTypeEntity(int icon, String des, PayManager.PayWay payWay) {
            this.icon = icon;
            this.des = des;
            this.payWay = payWay;
        }

        public PayManager.PayWay getPayWay() {
            return payWay;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        @Override
        public CharSequence getTitle() {
            return des;
        }

        @Override
        public Object getTag() {
            PayTypeEntity payTypeEntity = this;
            return payTypeEntity;
        }
    }

}
