/*
 * Drives the VIP purchase screen: it shows the user's name and remaining membership, lists
 * purchasable cards in a horizontal RecyclerView, lets the user pick WeChat or Alipay, and opens
 * the shared pay dialog from the pay button. Card prices come from cached or freshly requested
 * SkillPayData, merged in getDataList with an optional remote tag list. VipCardAdapter records the
 * chosen card's position, displayed price and term, and the pay button reads them. Remote config
 * switches decide whether the agreement checkbox is enforced and which state flag goes to the pay
 * dialog. A confirmed payment refreshes the membership display and notifies the listener given to
 * setPay.
 */
package com.renberia.app.module.user.vip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.pay.PayManager;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.qiwuservice.UserInfo;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.SpanUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.renberia.app.R;
import com.renberia.app.api.MobileAPI;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseUI;
import com.renberia.app.manager.PhysicalPowerManager;
import com.renberia.app.manager.ProtocolManager;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.manager.UserInfoManager;
import com.renberia.app.module.main.recommend.UnloginPay;
import com.renberia.app.module.pay.PayBusiness;
import com.renberia.app.module.pay.SkillPayData;
import com.renberia.app.utils.BaseTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserVipCenterUI  extends BaseUI  {

    @AutoFindViewId(id = R.id.ivBack)
    private ImageView ivBack;

    @AutoFindViewId(id = R.id.llAliContent)
    private LinearLayout llAliContent;
    @AutoFindViewId(id = R.id.llWxContent)
    private LinearLayout llWxContent;


    @AutoFindViewId(id = R.id.tvVipContent)
    private TextView tvVipContent;


    @AutoFindViewId(id = R.id.cbSelectWx)
    private CheckBox cbSelectWx;
    @AutoFindViewId(id = R.id.cbSelectAli)
    private CheckBox cbSelectAli;

    @AutoFindViewId(id = R.id.tvVipCenterName)
    private TextView tvVipCenterName;

    @AutoFindViewId(id = R.id.btPayForVip)
    private ImageView btPayForVip;
    @AutoFindViewId(id = R.id.rvVip)
    RecyclerView rvVip;
    @AutoFindViewId(id = R.id.tvUserName)
    private TextView tvUserName;
    @AutoFindViewId(id = R.id.vip_icon)
    private ImageView vip_icon;
    /**
     * Payment channel for the next purchase. It starts as WeChat to match the WeChat row that
     * initEvent selects, and only the two row clicks change it.
     */
    PayManager.PayWay mPayWay = PayManager.PayWay.WX;


    @AutoFindViewId(id = R.id.agreementTextView)
    TextView agreementTextView;

    @AutoFindViewId(id = R.id.agreementView)
    CheckBox agreementView;

    /**
     * Set through setPay. A confirmed payment calls it without a null check, so setPay must run
     * before any payment is confirmed.
     */
    PayBusiness.OnStartPayListener payListener;

    /**
     * workName and send_model are sent as story_name and send_model with the
     * Inputmodecheck_VIP_Paid event. They stay empty unless the constructor is given other values.
     */
    String workName="";

    String send_model="";


    /**
     * Stores the analytics values and reports AccountCheck_VIP_page. Account is "2" when the
     * current user has no phone number and "1" otherwise, and the same mapping is reused after
     * payment.
     */
    public UserVipCenterUI(View rootView,String workName,String send_model) {
        super(rootView);
        this.workName=workName;
        this.send_model=send_model;

        HashMap<String, String> _map = new HashMap<>();

        if (QiWuService.getInstance().getUserInfo().getUserPhone()== null){
            _map.put("Account","2");
        }else {
            _map.put("Account","1");
        }
        UpdateManager.updateAction("AccountCheck_VIP_page",_map);
    }

    @Override
    protected void initView(View rootView) {
        // 刷新用户会员状态
        refreshVipState();

        // The LinkMovementMethod must be set for the clickable span to receive taps. The span
        // opens the member service agreement, and the result consumer ignores its Boolean.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTextView.setText(new SpanUtils()
                .append("开通前请阅读")
                .setForegroundColor(Color.BLACK)
                .append("《会员开通协议》")
                .setForegroundColor(Color.parseColor("#FF507C"))
                .setClickSpan(Color.parseColor("#FF507C"),false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProtocolManager.getInstance().starMemberServiceActivity(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) {

                            }
                        },false);
                    }
                })
                .create());

    }

    /**
     * Shared by all instances. It stays false until the functionSwitch/VIPcheckbox_isOpen switch
     * answers in initEvent, so until then checkAgreement lets payment through without the
     * checkbox.
     */
    static Boolean isCheckVipAgreemnet=false;

    /**
     * Returns true when enforcement is off or the box is ticked. Otherwise it shows a centred
     * toast and returns false, which ends the pay click before any config or dialog work.
     */
    private boolean checkAgreement() {
       if (!isCheckVipAgreemnet){
           return true;
       }
       if (!agreementView.isChecked()){
           ToastUtils.make()
                   .setGravity(Gravity.CENTER, 0, 0)
                   .setBgColor(Color.parseColor("#C8000000"))
                   .setTextColor(Color.WHITE)
                   .customShow("请阅读并勾选协议");
        return false;
       }
       return true;
    }

    /**
     * Wires the payment-method rows and reads the agreement switch. Both checkboxes are disabled
     * and left checked, so selection shows only through which checkbox is visible and which row is
     * selected.
     */
    @Override
    protected void initEvent() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch updates both rows and both checkboxes so only one method looks
                // selected, then records that method in mPayWay.
                switch (view.getId()) {
                    case R.id.llWxContent:
                        //点击微信
                        LogUtils.d("点击微信");
                        llAliContent.setSelected(false);
                        cbSelectAli.setVisibility(View.INVISIBLE);
                        llWxContent.setSelected(true);
                        cbSelectWx.setVisibility(View.VISIBLE);
                        mPayWay = PayManager.PayWay.WX;
                        break;

                    case R.id.llAliContent:
                        //点击支付宝
                        LogUtils.d("点击微信");
                        llAliContent.setSelected(true);
                        cbSelectAli.setVisibility(View.VISIBLE);
                        llWxContent.setSelected(false);
                        cbSelectWx.setVisibility(View.INVISIBLE);
                        mPayWay = PayManager.PayWay.ALI;
                        break;
                }
            }
        };
        // When the switch is off, the agreement text and box are removed from the layout, which
        // matches checkAgreement skipping the check.
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class)
                .takeBooleanValue("functionSwitch/VIPcheckbox_isOpen", new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        LogUtils.d("是否检测协议",aBoolean);
                        isCheckVipAgreemnet=aBoolean;
                        LogUtils.d("是否检测协议1",isCheckVipAgreemnet);
                        if (!isCheckVipAgreemnet){
                            agreementTextView.setVisibility(View.GONE);
                            agreementView.setVisibility(View.GONE);
                        }
                    }
                });

        llWxContent.setOnClickListener(onClickListener);
        llAliContent.setOnClickListener(onClickListener);

        cbSelectWx.setEnabled(false);
        cbSelectAli.setEnabled(false);

        cbSelectAli.setChecked(true);
        cbSelectWx.setChecked(true);

        // Starts with the WeChat row selected and its checkbox shown. The Alipay checkbox keeps
        // its layout visibility until a row is tapped.
        llWxContent.setSelected(true);
        cbSelectWx.setVisibility(View.VISIBLE);


    }


    public void setBackListener(View.OnClickListener backListener) {

        this.ivBack.setOnClickListener(backListener);

    }

    public void setPay(PayBusiness.OnStartPayListener payListener) {
        this.payListener = payListener;
    }


    /**
     * Creates a fresh adapter and fills rvVip from the cached SkillPayData, or requests it with
     * buyVip when nothing is cached. On success the setup is posted to the root view so the
     * RecyclerView is configured on its UI thread. On error only a toast and a log happen and the
     * list stays unset. The pay button is bound at once to the same adapter, so a tap before cards
     * arrive finds no selection and shows the choose-a-card toast.
     */
    public void setAdapterData(Context context) {

        VipCardAdapter vipCardAdapter = new VipCardAdapter();
        if (PayBusiness.getSkillPayData()==null) {
            QiWuService.getInstance().getRequestAPI(MobileAPI.class)
                    .buyVip(new APICallback<SkillPayData>() {
                        @Override
                        public void onSuccess(SkillPayData result) {

                            getRootView().post(()->{
                                getDataList(result, new Consumer<List<VipCardEntity>>() {
                                    @Override
                                    public void accept(List<VipCardEntity> cards) {
                                        vipCardAdapter.setItemList(cards);
                                    }
                                });
                                rvVip.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                                rvVip.setAdapter(vipCardAdapter);
                            });

                        }

                        @Override
                        public void onError(ErrorInfo error) {

                            ToastUtils.show(error.toString());
                            LogUtils.e(error);
                        }
                    });
        }else {
            getDataList(PayBusiness.getSkillPayData(), new Consumer<List<VipCardEntity>>() {
                @Override
                public void accept(List<VipCardEntity> cards) {
                    vipCardAdapter.setItemList(cards);
                }
            });
            LogUtils.d("获取支付信息",JsonConverter.toJson(PayBusiness.getSkillPayData()));
            rvVip.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            rvVip.setAdapter(vipCardAdapter);
        }

        setBtPayForVipListener(context, vipCardAdapter);

    }

   /**
    * Caches the price data, then builds the card list from the AdditionalTagofVIP config. With a
    * non-empty config, each tag's cardTime is looked up in the merged prices, and only tags with a
    * price become cards, in config order. An empty config falls back to fixed keys. If a non-empty
    * config parses to null, listConsumer is never called and the adapter keeps its old items.
    */
   final void getDataList(SkillPayData skillPayData,Consumer<List<VipCardEntity>> listConsumer){
       PayBusiness.addSkillPayData(skillPayData);
        List<VipCardEntity> cards = new ArrayList<>();
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class)
                .takeStringValue("AdditionalTagofVIP", new Consumer<String>() {
                    @Override
                    public void accept(String s) {

                        LogUtils.d("获取数据",s);
                        if (!TextUtils.isEmpty(s)) {
                            List<AdditionalTagofVIPEnity> additionalTags = JsonConverter.fromJsonArray(s, AdditionalTagofVIPEnity.class);
                            if (additionalTags!=null) {
                                LogUtils.d("获取数据", JsonConverter.toJson(additionalTags));
                                for (AdditionalTagofVIPEnity entity : additionalTags) {
                                    SkillPayData.MergedSkillPrices mergedSkillPrices = skillPayData.getMergedSkillPrice(entity.getCardTime());
                                    if (mergedSkillPrices != null) {

                                        // Card name and price come from the server prices. The
                                        // label, star format, discount text and tip settings come
                                        // from the tag.
                                        cards.add(new VipCardEntity(mergedSkillPrices.getCardName(), entity.getCardName(), entity.getCardName_format(), mergedSkillPrices.getPrice(), entity.getDiscountDesc(),entity.getTips(),entity.getTips_scribe(),entity.getTips_isopen()));
                                    }
                                }
                                listConsumer.accept(cards);
                            }
                        } else {

                            // Fallback lookups by fixed keys. Cards are added in the order dayOff,
                            // monthSpecial, month, threeMouth, quarter, year, skipping any key
                            // without a price. Each gets format 0, no discount and no tips, so the
                            // adapter shows the two side stars and hides the badge and the tip.
                            SkillPayData.MergedSkillPrices year = skillPayData.getMergedSkillPrice("525600");
                            SkillPayData.MergedSkillPrices quarter = skillPayData.getMergedSkillPrice("263520");
                            SkillPayData.MergedSkillPrices month = skillPayData.getMergedSkillPrice("44640");
                            SkillPayData.MergedSkillPrices monthSpecial = skillPayData.getMergedSkillPrice("10080");
                            SkillPayData.MergedSkillPrices dayOff = skillPayData.getMergedSkillPrice("1440");
                            SkillPayData.MergedSkillPrices threeMouth = skillPayData.getMergedSkillPrice("132480");

                            if (dayOff != null) {
                                cards.add(new VipCardEntity(dayOff.getCardName(), dayOff.getCardName(), 0, dayOff.getPrice(), "", "", false, false));
                            }
                            if (monthSpecial != null) {
                                cards.add(new VipCardEntity(monthSpecial.getCardName(), monthSpecial.getCardName(), 0, monthSpecial.getPrice(), "", "", false, false));
                            }
                            if (month != null) {
                                cards.add(new VipCardEntity(month.getCardName(), month.getCardName(), 0, month.getPrice(), "", "", false, false));
                            }
                            if (threeMouth != null) {
                                cards.add(new VipCardEntity(threeMouth.getCardName(), threeMouth.getCardName(), 0, threeMouth.getPrice(), "", "", false, false));
                            }
                            if (quarter != null) {
                                cards.add(new VipCardEntity(quarter.getCardName(), quarter.getCardName(), 0, quarter.getPrice(), "", "", false, false));
                            }
                            if (year != null) {
                                cards.add(new VipCardEntity(year.getCardName(), year.getCardName(), 0, year.getPrice(), "", "", false, false));
                            }

                            listConsumer.accept(cards);
                        }

                    }
                });

    }



    /**
     * The pay click runs in this order: agreement check, a selected card, a 300 ms double-click
     * guard, then the functionSwitch/unloginPay config, and only then the pay dialog. Card name
     * and price are read at click time, so they reflect the latest selection.
     */
    private void setBtPayForVipListener(Context context, VipCardAdapter vipCardAdapter) {
        btPayForVip.setOnClickListener(view -> {
            if (!checkAgreement()){
                return;
            }
            if (vipCardAdapter.getCurrentSelectPosition() >= 0) {
                if(BaseTools.isFastDoubleClick(300,"")){
                    return;
                }
                String cardName = vipCardAdapter.getCurrentSelectCardName();
                LogUtils.dTag("currentSelectCardName", cardName);
                QiWuService.getInstance().getRequestAPI(AppConfigAPI.class)
                            .takeStringValue("functionSwitch/unloginPay", new Consumer<String>() {
                                @Override
                                public void accept(String s) {
                                    UnloginPay unloginPay;
                                    if (!TextUtils.isEmpty(s)) {
                                        unloginPay = JsonConverter.fromJson(s,UnloginPay.class);
                                    }else {
                                        unloginPay=new UnloginPay();
                                    }
                                    // The config version is an operator (>=, <= or ==) followed by
                                    // a version, compared to this fixed version with
                                    // String.compareTo, character by character. For example,
                                    // ">=1.3.0" gives "1.3.9".compareTo("1.3.0") = 9, so isCheck
                                    // is true. "==1.4.0" gives a negative result, so isCheck is
                                    // false. A value with none of the operators leaves isCheck
                                    // false.
                                    String currentversion="1.3.9";
                                    String codeversion=unloginPay.getVersion();
                                    Boolean isCheck=false;
                                    if (codeversion.contains(">=")) {
                                        int code = currentversion.compareTo(codeversion.replace(">=", ""));
                                        if (code >= 0) {
                                            isCheck = true;
                                        } else {
                                            isCheck = false;
                                        }
                                    } else if (codeversion.contains("<=")) {
                                        int code = currentversion.compareTo(codeversion.replace("<=", ""));
                                        if (code <= 0) {
                                            isCheck = true;
                                        } else {
                                            isCheck = false;
                                        }
                                    } else if (codeversion.contains("==")) {
                                        int code = currentversion.compareTo(codeversion.replace("==", ""));
                                        if (code == 0) {
                                            isCheck = true;
                                        } else {
                                            isCheck = false;
                                        }
                                    }
                                    // Whenever the version rule does not match, state is forced to
                                    // true. When it matches, the state keeps whatever was parsed
                                    // or constructed.
                                    if (isCheck != true){
                                        //当前版本要不值判断下配置项，不为空且不为1.3.9 等于false 隐藏游客支付，其他情况不隐藏
                                        unloginPay.setState(true);
                                    }

                                    LogUtils.d("当前版本是:1.3.9  配置信息为："+unloginPay.getVersion()+"  执行代码："+isCheck);


                                    boolean state = unloginPay.getState();
                                    LogUtils.d("是否支持游客支付",state);

                                    // The state flag goes to the dialog together with the selected
                                    // card name, displayed price and pay method. The query and
                                    // start-pay callbacks here only log or do nothing.
                                    PayBusiness.showPayDialog(context, cardName, vipCardAdapter.getCurrentSelectPrice(), mPayWay, unloginPay.getState(), new PayBusiness.OnQueryPayStateListener() {
                                                @Override
                                                public void onQueryPaySuccess(String data) {
                                                    LogUtils.e("会员支付成功");

                                                }

                                                @Override
                                                public void onPayFail(ErrorInfo error) {

                                                    LogUtils.e(error.toString());
                                                }

                                                @Override
                                                public void onPayTimeOut(String data) {

                                                }
                                            }, new PayBusiness.OnStartPayListener() {
                                                @Override
                                                public void onPayFail(ErrorInfo error) {

                                                }

                                                @Override
                                                public void onPaySucceed() {

                                                }
                                            },
                                            new PayBusiness.OnPayResultDiaLogListener() {
                                                @Override
                                                public void dialogClick(Boolean isOk) {

                                                    // Only a positive dialog result counts as a
                                                    // completed purchase. It reports both paid events,
                                                    // reloads the membership display, and then notifies
                                                    // payListener.
                                                    if (isOk) {
                                                        HashMap<String, String> _map = new HashMap<>();
                                                        _map.put("send_model", send_model);
                                                        _map.put("story_name", workName);
                                                        UpdateManager.updateAction("Inputmodecheck_VIP_Paid", _map);

                                                        refreshVipState();


                                                        HashMap<String, String> _map1 = new HashMap<>();
                                                        if (QiWuService.getInstance().getUserInfo().getUserPhone()== null){
                                                            _map1.put("Account","2");
                                                        }else {
                                                            _map1.put("Account","1");
                                                        }
                                                        UpdateManager.updateAction("AccountCheck_VIP_Paid",_map1);
                                                        payListener.onPaySucceed();


                                                    }

                                                }
                                            });
                                }
                            });
            } else {

                ToastUtils.show("请选择需要开通的会员");
            }
        });

    }


    /**
     * 查询会员状态
     */
    public void queryVipState(Consumer<String> queryVIPState) {

        // Treats i as seconds: it is multiplied by 1000 and then divided by the milliseconds in a
        // day to get days remaining.
        UserInfoManager.getInstance().queryVIP(new Consumer<Integer>() {
            @Override
            public void accept(Integer i) {
                String vipStartTime;
                double diff = i * 1000L;
                LogUtils.d("查询vip时间", i);
                // Zero or negative means no membership. For example, i = 172800 gives 2.0 days and
                // the text for 2 days. i = 43200 gives 0.5, which the under-one-day branch shows
                // as 1 day instead of the rounded 0.
                if (diff > 0) {
                    // 时间差
                    diff = diff / 24.0 / 60.0 / 60.0 / 1000.0;
                    // The # pattern drops the fraction using DecimalFormat's default half-even
                    // rounding, so 2.5 becomes 2 and 3.5 becomes 4.
                    DecimalFormat format = new DecimalFormat("#");
                    vipStartTime = format.format(diff);
                    LogUtils.d("查询vip时间", vipStartTime);
                    if (diff > 0 && diff < 1) {
                        String call = "会员剩余：1天";
                        queryVIPState.accept(call);
                    } else {
                        String call = "会员剩余：" + vipStartTime + "天";
                        queryVIPState.accept(call);
                    }
                } else {
                    String call = "未开通会员";
                    queryVIPState.accept(call);
                }
            }
        });

    }

    /**
     * 刷新当前用户会员状态
     */
    public void refreshVipState() {
        // The name is set directly. The state text is applied in a post on tvVipContent, so the
        // update runs on that view's UI thread whatever thread the callback arrives on.
        UserInfo userInfo = QiWuService.getInstance().getUserInfo();
        tvUserName.setText(userInfo.getNickName());
        queryVipState(new Consumer<String>() {
            @Override
            public void accept(String vipState) {
                tvVipContent.post(new Runnable() {
                    @Override
                    public void run() {
                        tvVipContent.setText(vipState);
                        // Opened state is detected by the prefix text that queryVipState produces,
                        // so changing that wording there breaks this check. Only in the opened
                        // state is PhysicalPowerManager told about the VIP, and only if its isOpen
                        // flag is set.
                        if (vipState.contains("会员剩余")) {
                            //设置已开通
                            btPayForVip.setImageResource(R.mipmap.vip_card_pay_btn_1);
                            vip_icon.setImageResource(R.mipmap.user_vip_panel_icon);
                            if (PhysicalPowerManager.getInstance().isOpen) {
                                PhysicalPowerManager.getInstance().putUpdateVIP();
                            }
                        } else {
                            //设置未开通
                            vip_icon.setImageResource(R.mipmap.user_vip_panel_grey_icon);
                            btPayForVip.setImageResource(R.mipmap.vip_card_pay_btn);
                        }
                    }
                });
            }
        });
    }


    /**
     * Holds the card list and a single selection. It is its own OnItemClickListener through
     * mItemClickListener, so both taps and the first-bind default selection go through
     * onItemClick.
     */
    public static class VipCardAdapter extends CommonAdapter<VipCardEntity> implements OnItemClickListener {

        /**
         * -99 means nothing is selected yet. The pay button treats any negative value as no
         * choice.
         */
        private int mCurrentSelectPosition = -99;
        /**
         * First-bind flag. It stays -1 until the first bind schedules the default selection, and
         * afterwards holds the latest selected position.
         */
        int getmCurrentSelectPosition = -1;
        public OnItemClickListener mItemClickListener = this;

        /**
         * Last bound view per adapter position, used by onItemClick to clear and restyle views.
         * Entries are only added or overwritten, never removed.
         */
        private HashMap<Integer, View> mItemList = new HashMap<>();

        public HashMap<Integer, View> getItemListView() {
            return this.mItemList;

        }

        public int getCurrentSelectPosition() {

            return mCurrentSelectPosition;
        }

        private String mCurrentSelectPrice;

        public String getCurrentSelectPrice() {

            return mCurrentSelectPrice;
        }

        private String mCurrentSelectCardName;

        public String getCurrentSelectCardName() {

            return mCurrentSelectCardName;
        }

        @Override
        protected Object getItemView(int viewType) {
            return R.layout.item_vip_card;
        }

        @Override
        protected void onItemViewConvert(CommonViewHolder holder, VipCardEntity item, int position) {
            TextView tvAverage = holder.itemView.findViewById(R.id.tvAverage);
            TextView tvCardName = holder.itemView.findViewById(R.id.tvCardName);
            TextView tvPrice = holder.itemView.findViewById(R.id.tvPrice);

            TextView tvIconCard = holder.itemView.findViewById(R.id.icon_card);
            ImageView star_middle = (ImageView) holder.itemView.findViewById(R.id.star_middle);
            ImageView star_start = (ImageView) holder.itemView.findViewById(R.id.star_start);
            ImageView star_end = (ImageView) holder.itemView.findViewById(R.id.star_end);

            if (item.getCardName_format() == 0) {
                star_middle.setVisibility(View.GONE);
                star_start.setVisibility(View.VISIBLE);
                star_end.setVisibility(View.VISIBLE);
            } else {
                star_middle.setVisibility(View.VISIBLE);
                star_start.setVisibility(View.GONE);
                star_end.setVisibility(View.GONE);
            }
            tvCardName.setText(item.getTvCardName());
            tvPrice.setText(item.getTvPrice());

            if (TextUtils.isEmpty(item.getDiscount())) {
                tvIconCard.setVisibility(View.INVISIBLE);
            } else {
                tvIconCard.setText(item.getDiscount());
                tvIconCard.setVisibility(View.VISIBLE);
            }

            // The tip shows only when it is non-empty and tips_isopen is set. tips_scribe adds or
            // clears the strike-through paint flag; clearing is needed because the view is reused.
            if (!TextUtils.isEmpty(item.getTips())) {

                tvAverage.setText(item.getTips());
                if (item.getTips_isopen()) {
                    tvAverage.setVisibility(View.VISIBLE);
                    if (item.getTips_scribe()){
                        tvAverage.setPaintFlags(tvAverage.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        tvAverage.setPaintFlags(tvAverage.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    tvAverage.setText(item.getTips());
                }else {
                    tvAverage.setVisibility(View.INVISIBLE);
                }

            } else {
                tvAverage.setVisibility(View.INVISIBLE);
            }


            // Selection style is reapplied on every bind from mCurrentSelectPosition, so a
            // recycled view does not keep another card's look.
            mItemList.put(position, holder.itemView);
            holder.itemView.setSelected(position == mCurrentSelectPosition);
            applySelectStyle(holder.itemView, position == mCurrentSelectPosition);
            holder.itemView.setOnClickListener(view -> {
                if (mItemClickListener != null) {

                    // Position is read from the holder at click time rather than the bound
                    // position. The price is the displayed text, and that text is what the pay
                    // dialog receives.
                    mCurrentSelectPosition = holder.getAdapterPosition();
                    mCurrentSelectPrice = tvPrice.getText().toString();
                    mCurrentSelectCardName = item.getTerm();
                    mItemClickListener.onItemClick(mCurrentSelectPosition);
                }
            });


            // 首次绑定时默认选中
            if (getmCurrentSelectPosition == -1) {
                getmCurrentSelectPosition = 0;
                tvAverage.post(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentSelectPosition = holder.getAdapterPosition();
                        mCurrentSelectPrice = tvPrice.getText().toString();
                        mCurrentSelectCardName = item.getTerm();
                        mItemClickListener.onItemClick(mCurrentSelectPosition);
                    }

                });

            }

        }


        /**
         * Selected cards get white text and a pink tip on the highlighted background, while
         * unselected ones share a muted colour. All three star views get the icon, so hidden stars
         * are already right if their visibility changes.
         */
        private void applySelectStyle(View v, boolean selected) {
            int color = Color.parseColor(selected ? "#FFFFFF" : "#5E5574");
            ((TextView) v.findViewById(R.id.tvCardName)).setTextColor(color);
            ((TextView) v.findViewById(R.id.tvPrice)).setTextColor(color);
            ((TextView) v.findViewById(R.id.tvPrice_title)).setTextColor(color);
            TextView tvAverage = v.findViewById(R.id.tvAverage);
            tvAverage.setTextColor(Color.parseColor(selected ? "#FF3288" : "#5E5574"));
            tvAverage.setBackgroundResource(selected ? R.drawable.bg_item_buy_text_1 : R.drawable.bg_item_buy_text);
            int star = selected ? R.mipmap.vip_text_icon_0 : R.mipmap.vip_text_icon_1;
            ((ImageView) v.findViewById(R.id.star_start)).setImageResource(star);
            ((ImageView) v.findViewById(R.id.star_end)).setImageResource(star);
            ((ImageView) v.findViewById(R.id.star_middle)).setImageResource(star);
        }

        /**
         * First clears every stored view, then returns on a negative position such as
         * RecyclerView.NO_POSITION. Otherwise it styles the views by iteration index and marks the
         * view stored at position as selected.
         */
        @Override
        public void onItemClick(int position) {
            HashMap<Integer, View> itemListView = getItemListView();

            for (View v : itemListView.values()) {
                v.setSelected(false);
            }
            if (position < 0)return;

            getmCurrentSelectPosition = position;
            int i = 0;
            for (View v : itemListView.values()) {
                applySelectStyle(v, i == position);
                i++;

            }

            itemListView.get(position).setSelected(true);
            // Rebinding redraws the items, and onItemViewConvert reapplies the selection styles
            // from the selected position.
            notifyDataSetChanged();

        }
    }

    /**
     * Selection callback for cards. VipCardAdapter implements it and registers itself as the
     * listener.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);
    }


}
