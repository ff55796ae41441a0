/*
 * Runs a VIP purchase page. It shows the user's name and remaining VIP days, loads configurable
 * background and button images, lets the user pick a membership card from a horizontal list and a
 * pay channel, and opens the payment dialog. initView fills the VIP state and the agreement link.
 * initEvent wires the banner, the channel rows and the agreement switch. setAdapterData fetches
 * server prices through buyVip, merges them with the "AdditionalTagofVIP" config in getDataList,
 * fills VipCardAdapter and wires the pay button. mPayWay is written by the channel rows and read
 * at pay time, and the static isCheckVipAgreemnet is set asynchronously from config and read by
 * checkAgreement. setPay must be called before a payment can finish, because the success path
 * calls payListener.
 */
package com.renberia.app.module.user.vip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.pay.PayManager;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.qiwuservice.UserInfo;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.SpanUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.orhanobut.logger.Logger;
import com.renberia.app.R;
import com.renberia.app.api.MobileAPI;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseUI;
import com.renberia.app.manager.PhoneNumAuthManager;
import com.renberia.app.manager.PhysicalPowerManager;
import com.renberia.app.manager.ProtocolManager;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.manager.UserInfoManager;
import com.renberia.app.manager.config.AppConfigManager;
import com.renberia.app.manager.config.VipPayPageManager;
import com.renberia.app.manager.config.bean.VipPayPageBean;
import com.renberia.app.module.main.recommend.UnloginPay;
import com.renberia.app.module.pay.PayBusiness;
import com.renberia.app.module.pay.SkillPayData;
import com.renberia.app.utils.BaseTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Page controller on top of BaseUI. Each field tagged with AutoFindViewId carries the layout id of
 * the view it is used as. initView and initEvent treat those fields as already filled.
 */
public class UserVipCustomUI extends BaseUI {

    @AutoFindViewId(id = R.id.cbSelectAli)
    private CheckBox cbSelectAli;
    @AutoFindViewId(id = R.id.cbSelectWx)
    private CheckBox cbSelectWx;
    @AutoFindViewId(id = R.id.btPayForVip)
    private ImageView btPayForVip;
    @AutoFindViewId(id = R.id.llAliContent)
    private LinearLayout llAliContent;
    @AutoFindViewId(id = R.id.llWxContent)
    private LinearLayout llWxContent;
    @AutoFindViewId(id = R.id.tvVipContent)
    private TextView tvVipContent;
    @AutoFindViewId(id = R.id.tvUserName)
    private TextView tvUserName;
    @AutoFindViewId(id = R.id.vip_icon)
    private ImageView vip_icon;
    @AutoFindViewId(id = R.id.ivBack)
    private ImageView ivBack;
    @AutoFindViewId(id = R.id.agreementTextView)
    TextView agreementTextView;
    @AutoFindViewId(id = R.id.agreementView)
    CheckBox agreementView;
    @AutoFindViewId(id = R.id.tvVipCenterName)
    private TextView tvVipCenterName;
    @AutoFindViewId(id = R.id.vBanner)
    private View vBanner;
    @AutoFindViewId(id = R.id.rootBg)
    private ImageView rootBg;
    @AutoFindViewId(id = R.id.ivCardBg)
    private ImageView ivCardBg;
    @AutoFindViewId(id = R.id.ivBottom)
    private ImageView ivBottom;

    @AutoFindViewId(id = R.id.scrollView)
    NestedScrollView scrollView;

    /**
     * Starts as WX to match the Wx row that initEvent marks selected. The channel listener
     * switches it, and the pay button passes its value to PayBusiness.showPayDialog when the
     * dialog opens.
     */
    PayManager.PayWay mPayWay = PayManager.PayWay.WX;
    /**
     * Set through setPay and called only when the result dialog reports success, so it must be set
     * before any payment completes.
     */
    PayBusiness.OnStartPayListener payListener;
    @AutoFindViewId(id = R.id.rvVip)
    RecyclerView rvVip;

    /**
     * Static, so one value is shared by every instance and survives reopening the page. It starts
     * false, which lets checkAgreement pass until the config answer arrives.
     */
    static Boolean isCheckVipAgreemnet = false;

    /**
     * Together with send_model, only used as values in the "Inputmodecheck_VIP_Paid" report sent
     * after a successful payment.
     */
    String workName = "";  //故事名字
    String send_model = "";  //创作方式

    /**
     * Stores the story name and creation mode for the paid report. It then reports
     * "AccountCheck_VIP_page" with Account "1" when the user has a phone number, or "2" when
     * getUserPhone returns null.
     */
    public UserVipCustomUI(View rootView,String workName,String send_model) {
            super(rootView);
            this.workName = workName;
            this.send_model = send_model;
        HashMap<String, String> infoMap = new HashMap<>();
        if (QiWuService.getInstance().getUserInfo().getUserPhone() == null) {
            infoMap.put("Account", "2");//未绑定手机
        } else {
            infoMap.put("Account", "1");//已绑定手机
        }
        UpdateManager.updateAction("AccountCheck_VIP_page", infoMap);
    }


    @Override
    protected void initView(View view) {
        // Runs first so the name and VIP text fill in as soon as the view is created. The VIP text
        // arrives later through a callback posted onto tvVipContent.
        refreshVipState();

        //这里一定要设置，否者点击span 不触发点击事件
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Builds a black lead-in followed by a pink clickable span that opens the member service
        // page. The Consumer passed there ignores its result, so nothing on this page reacts when
        // that page closes.
        agreementTextView.setText(new SpanUtils()
                .append("开通前请阅读").setForegroundColor(Color.BLACK)
                .append("《会员开通协议》").setForegroundColor(Color.parseColor("#FF507C"))
                .setClickSpan(Color.parseColor("#FF507C"), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProtocolManager.getInstance().starMemberServiceActivity(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) {

                            }
                        },false);
                    }
                }).create());
        // Image loading comes last, after the agreement text, and does not depend on the VIP
        // query.
        loadConfigSource();
    }


    /**
     * Loads three layered images from addresses supplied by VipPayPageManager, using rootBg's
     * context for all three. Each falls back to a bundled mipmap if Glide fails to load it.
     */
    private void loadConfigSource() {
        //背景
        Glide.with(rootBg.getContext()).load(VipPayPageManager.getBackground()).error(R.mipmap.pay_bg).into(rootBg);
        //表层背景
        Glide.with(rootBg.getContext()).load(VipPayPageManager.getLayerTable()).error(R.mipmap.vip__bgcard).into(ivCardBg);
        //底层背景
        Glide.with(rootBg.getContext()).load(VipPayPageManager.getLayerBottom()).error(R.mipmap.item_vip_card).into(ivBottom);

    }


    /**
     * When the agreement switch is off, it returns true without looking at the checkbox. That
     * includes the time before the config answer arrives, since the flag starts false. When the
     * switch is on and the box is unchecked, it shows a centered dark toast and returns false so
     * the pay click stops.
     */
    private boolean checkAgreement(){
        if (!isCheckVipAgreemnet){
            return true;
        }
        if (!agreementView.isChecked()) {
            ToastUtils.make()
                    .setGravity(Gravity.CENTER, 0, 0)
                    .setBgColor(Color.parseColor("#C8000000"))
                    .setTextColor(Color.WHITE)
                    .customShow("请阅读并勾选协议");
            return false;
        }
        return true;
    }


    @Override
    protected void initEvent() {
        // Banner clicks only act when the config bean exists and getBannerButton is TRUE. A null
        // Boolean counts as off.
        vBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VipPayPageBean vipPayPageBean = AppConfigManager.getInstance().getVipPayPageBean();
                if (vipPayPageBean==null||vipPayPageBean.getBannerButton()==null||vipPayPageBean.getBannerButton()==false){
                    return;
                }

                // With no bound phone, a toast explains why, then the bind page opens.
                // querySubscriptions only runs if binding succeeds, and a binding error is
                // ignored.
                if (QiWuService.getInstance().getUserInfo().getUserPhone() == null) {
                    ToastUtils.show("为了您的虚拟财产安全,需要手机号绑定才能领取");
                    PhoneNumAuthManager.getInstance().openBindPage(
                            ActivityUtils.getTopActivity(), QiWuService.getInstance().getCurrentUserId(), QiWuService.getInstance().getAccessToken(),
                            new APICallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    querySubscriptions();
                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {

                                }
                            });
                } else {
                    querySubscriptions();
                }

            }

        });
        //选择器的点击监听
        View.OnClickListener selectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch marks its own row selected, shows its own tick, hides the other
                // row's tick and sets mPayWay. Clicks on any other id change nothing.
                switch (v.getId()) {
                    case R.id.llAliContent:
                        LogUtils.d("点击微信");
                        llAliContent.setSelected(true);
                        cbSelectAli.setVisibility(View.VISIBLE);
                        llWxContent.setSelected(false);
                        cbSelectWx.setVisibility(View.INVISIBLE);
                        mPayWay = PayManager.PayWay.ALI;
                        break;
                    case R.id.llWxContent:
                        LogUtils.d("点击微信");
                        llAliContent.setSelected(false);
                        cbSelectAli.setVisibility(View.INVISIBLE);
                        llWxContent.setSelected(true);
                        cbSelectWx.setVisibility(View.VISIBLE);
                        mPayWay = PayManager.PayWay.WX;
                        break;
                }
            }
        };
        // The switch answer comes back asynchronously. It is stored in the static flag, and both
        // agreement views are hidden when it is false. When it is true, nothing is touched, so the
        // views keep their layout visibility.
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeBooleanValue("functionSwitch/VIPcheckbox_isOpen", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                //这是VIP的时候检测协议是否打开
                LogUtils.d("是否检测协议",aBoolean);
                isCheckVipAgreemnet = aBoolean;
                LogUtils.d("是否检测协议1",isCheckVipAgreemnet);
                if (!isCheckVipAgreemnet){
                    agreementTextView.setVisibility(View.GONE);
                    agreementView.setVisibility(View.GONE);
                }
            }
        });

        llWxContent.setOnClickListener(selectClickListener);
        llAliContent.setOnClickListener(selectClickListener);
        // The checkboxes are disabled so they act only as indicators. Selection is driven by
        // clicks on the surrounding rows.
        cbSelectWx.setEnabled(false);
        cbSelectAli.setEnabled(false);
        //一开始默认选择微信支付，首次启动为色板选中状态
        cbSelectAli.setChecked(true);
        cbSelectWx.setChecked(true);
        llWxContent.setSelected(true);
        cbSelectWx.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the user's phone number. On success, the body is parsed as JSON and its "data" field
     * is opened as a URI with ACTION_VIEW. Parse or launch exceptions are caught and printed. On
     * error, a toast shows the error code.
     */
    private void querySubscriptions() {
        QiWuService.getInstance().getRequestAPI(MobileAPI.class).querySubscriptions(QiWuService.getInstance().getUserInfo().getUserPhone(),new APICallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d("查询订阅信息", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String dataUrl = jsonObject.optString("data");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(dataUrl));
                    ActivityUtils.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastUtils.show("很遗憾您不符合领取条件" + errorInfo.getCode());
                LogUtils.e(errorInfo);
            }

        });
    }


    /**
     * Only the back icon gets this listener; the page itself does not handle back.
     */
    public void setBackListener(View.OnClickListener onClickListener){
        ivBack.setOnClickListener(onClickListener);
    }

    /**
     * Must be set before a purchase succeeds, since the result dialog callback calls it without a
     * null check.
     */
    public void setPay(PayBusiness.OnStartPayListener startPayListener){
        this.payListener = startPayListener;
    }


    /**
     * The adapter is created right away and the pay button is wired to it before any price
     * arrives. A click before the list fills therefore sees position -99 and gets the "select a
     * card" toast. On a buyVip success, the work is posted onto the root view's thread. On error,
     * the error text is toasted.
     */
    public void setAdapterData(Context context){
        VipCardAdapter adapter = new VipCardAdapter();
        QiWuService.getInstance().getRequestAPI(MobileAPI.class).buyVip(new APICallback<SkillPayData>() {
            @Override
            public void onSuccess(SkillPayData skillPayData) {
                getRootView().post(()->{
                    //需要将配置项数据与后台合并
                    getDataList(skillPayData, new Consumer<List<VipCardEntity>>() {
                        @Override
                        public void accept(List<VipCardEntity> vipCardEntities) {
                            adapter.setItemList(vipCardEntities);
                        }
                    });
                    // The layout manager and adapter are set right after getDataList is called.
                    // The items themselves reach the adapter later, when the config callback runs
                    // setItemList.
                    rvVip.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                    rvVip.setAdapter(adapter);
                });
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastUtils.show(errorInfo.toString());
                LogUtils.e(errorInfo);
            }
        });
        setBtPayForVipListener(context,adapter);
    }



    /**
     * 将配置项中的会员卡信息与后台价格合并
     * @param skillPayData
     * @param callback
     */
    final void getDataList(SkillPayData skillPayData, Consumer<List<VipCardEntity>> callback) {
        // The list is filled inside the config callback, in the order of the config array rather
        // than the server's. If the config string is empty, or parses to null, the callback is
        // never invoked and the adapter stays empty.
        List<VipCardEntity> itemList = new ArrayList<>();
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("AdditionalTagofVIP", new Consumer<String>() {
            @Override
            public void accept(String s) {
                String str = s;
                Logger.d("配置数据：" + s);
                if (TextUtils.isEmpty(str)) {
                    return;
                }
                List<AdditionalTagofVIPEnity> enityList = JsonConverter.fromJsonArray(str, AdditionalTagofVIPEnity.class);
                if (enityList == null) return;
                for (AdditionalTagofVIPEnity enity : enityList) {
                    //如果服务器数据为空的话，跳过
                    SkillPayData.MergedSkillPrices getprice = skillPayData.getMergedSkillPrice(enity.getCardTime());
                    if (getprice == null) {
                        continue;
                    }
                    // The server supplies the card name and the price. The display name, format,
                    // discount text and tip settings all come from config.
                    itemList.add(new VipCardEntity(
                            getprice.getCardName(),
                            enity.getCardName(),
                            enity.getCardName_format(),
                            getprice.getPrice(),
                            enity.getDiscountDesc(),
                            enity.getTips(),
                            enity.getTips_scribe(),
                            enity.getTips_isopen()));
                }
                callback.accept(itemList);
            }
        });
    }


    /**
     * A click passes four checks in order: agreement, a selected card, double-click filtering,
     * then the guest-pay config fetch. Only after all of them does the payment dialog open.
     */
    private void setBtPayForVipListener(Context context, VipCardAdapter adapter){
        btPayForVip.setOnClickListener((v) -> {
            //添加阅读协议的设置
            if(!checkAgreement()){
                return;
            }
            // mCurrentSelectPosition stays -99 until the first bound card auto-selects itself or a
            // card is clicked.
            if (adapter.getCurrentSelectPosition()>=0) {
                //防止多次点击
                if(BaseTools.isFastDoubleClick(300,"")){
                    return;
                }
                String currentSelectCardName = adapter.getCurrentSelectCardName();
                LogUtils.dTag("currentSelectCardName",currentSelectCardName);
                QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("functionSwitch/unloginPay", new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        boolean state = false;
                        UnloginPay unloginPay;
                        // An empty config string falls back to a default UnloginPay instead of
                        // being parsed.
                        if(!TextUtils.isEmpty(s)){
                            unloginPay = (UnloginPay) JsonConverter.fromJson(s, UnloginPay.class);
                        }else{
                            unloginPay = new UnloginPay();
                        }
                        // The rule's operator is tested in the order ">=", "<=", "==". The
                        // remaining text is compared with "1.3.9" using String.compareTo. For
                        // example, ">=1.3.8" leaves "1.3.8", and "1.3.9".compareTo("1.3.8") gives
                        // 1, which is ≥ 0, so state becomes true. A version with none of these
                        // operators leaves state false.
                        String version = unloginPay.getVersion();
                        if(version.contains(">=")){
                            String tempversion = version.replace(">=","");
                            if("1.3.9".compareTo(tempversion)>=0){
                                state = true;
                            }
                        }else if(version.contains("<=")){
                            String tempversion = version.replace("<=","");
                            if("1.3.9".compareTo(tempversion)<=0){
                                state = true;
                            }
                        }else if(version.contains("==")){
                            String tempversion = version.replace("==","");
                            if("1.3.9".compareTo(tempversion)==0){
                                state = true;
                            }
                        }
                        // When no rule matches, guest payment is forced on. When a rule matches,
                        // getState keeps whatever value the config gave.
                        if(!state){
                            unloginPay.setState(true);
                        }
                        LogUtils.d("当前版本是:1.3.9  配置信息为："+unloginPay.getVersion()+"  执行代码："+state);
                        LogUtils.d("是否支持游客支付",unloginPay.getState());
                        // Passes the selected term, the displayed price text, the chosen channel
                        // and the guest-pay flag. The query and start listeners only log or do
                        // nothing; all page work happens in the result dialog listener.
                        PayBusiness.showPayDialog(context, currentSelectCardName, adapter.getCurrentSelectPrice(), mPayWay, unloginPay.getState(), new PayBusiness.OnQueryPayStateListener() {
                            @Override
                            public void onQueryPaySuccess(String msgTips) {
                                LogUtils.e("会员支付成功");
                            }

                            @Override
                            public void onPayFail(ErrorInfo failedMessage) {
                                LogUtils.e(failedMessage.toString());
                            }

                            @Override
                            public void onPayTimeOut(String tipsMsg) {
                            }
                        }, new PayBusiness.OnStartPayListener() {
                            @Override
                            public void onPayFail(ErrorInfo failedMessage) {
                            }

                            @Override
                            public void onPaySucceed() {
                            }
                        }, new PayBusiness.OnPayResultDiaLogListener() {
                            @Override
                            public void dialogClick(Boolean state) {
                                // Only a true dialog result counts as a purchase. It reports the
                                // paid story event, reloads the VIP display, reports the
                                // phone-binding state, and finally notifies payListener.
                                if (state) {
                                    HashMap<String, String> infoMap2 = new HashMap<>();
                                    infoMap2.put("send_model", send_model);//创作模式
                                    infoMap2.put("story_name", workName);
                                    UpdateManager.updateAction("Inputmodecheck_VIP_Paid", infoMap2);
                                    refreshVipState();
                                    HashMap<String, String> infoMap = new HashMap<>();
                                    if (QiWuService.getInstance().getUserInfo().getUserPhone() == null) {
                                        infoMap.put("Account", "2");//未绑定手机
                                    } else {
                                        infoMap.put("Account", "1");//已绑定手机
                                    }
                                    UpdateManager.updateAction("AccountCheck_VIP_Paid", infoMap);
                                    //支付回调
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
     * Converts the VIP seconds to milliseconds as a long, so large second counts don't overflow
     * int, then to fractional days. DecimalFormat("#") rounds to a whole number using HALF_EVEN.
     * For example, 129600 s is 1.5 days and shows "2", while 216000 s is 2.5 days and also shows
     * "2". Zero or negative time gives "未开通会员".
     */
    public void queryVipState(Consumer<String> callback) {
        UserInfoManager.getInstance().queryVIP(new Consumer<Integer>() {
            @Override
            public void accept(Integer seconds) {
                long lms = seconds * 1000L;
                LogUtils.d("查询vip时间", seconds);
                if (lms > 0) {
                    double day = lms / 24.0 / 60 / 60 / 1000;
                    String df = new DecimalFormat("#").format(day);
                    LogUtils.d("查询vip时间", df);
                    // Times under one day would round to "0" or "1", so they are always reported
                    // as one day.
                    if (day > 0 && day < 1) {
                        callback.accept("会员剩余：1天");
                    } else {
                        callback.accept("会员剩余：" + df + "天");
                    }
                } else {
                    callback.accept("未开通会员");
                }
            }
        });
    }


    /**
     * The nickname is set directly on the calling thread. The VIP text is posted onto tvVipContent
     * because queryVipState answers through a callback.
     */
    public void refreshVipState() {
        UserInfo info = QiWuService.getInstance().getUserInfo();
        tvUserName.setText(info.getNickName());
        queryVipState(new Consumer<String>() {
            @Override
            public void accept(String s) {
                tvVipContent.post(new Runnable() {
                    @Override
                    public void run() {
                        tvVipContent.setText(s);
                        // Only the positive-time messages contain "会员剩余". That branch picks the
                        // reactivate button and the coloured icon, and pushes a VIP update to
                        // PhysicalPowerManager when that manager's isOpen is set.
                        if (s.contains("会员剩余")) {
                            Glide.with(btPayForVip.getContext()).load(VipPayPageManager.getReactivateButton()).error(R.mipmap.vip_card_pay_btn_1).into(btPayForVip);
                            vip_icon.setImageResource(R.mipmap.user_vip_panel_icon);
                            if (PhysicalPowerManager.getInstance().isOpen) {
                                PhysicalPowerManager.getInstance().putUpdateVIP();
                            }
                        } else {
                            // Not a member: the activate button image with its bundled fallback,
                            // and the grey icon.
                            Glide.with(btPayForVip.getContext()).load(VipPayPageManager.getActivateButton()).error(R.mipmap.vip_card_pay_btn).into(btPayForVip);
                            vip_icon.setImageResource(R.mipmap.user_vip_panel_grey_icon);
                        }
                    }
                });
            }
        });
    }


    /**
     * Implemented by VipCardAdapter itself, which routes card taps back into its own restyling.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    /**
     * Adapter for the card list, holding the current selection for the pay button. Selection
     * changes go through onItemClick, which restyles the stored views and then rebinds every item.
     */
    public static class VipCardAdapter extends CommonAdapter<VipCardEntity> implements OnItemClickListener {
        /**
         * -99 means nothing is selected yet. The pay button only proceeds when this value is 0 or
         * more.
         */
        private int mCurrentSelectPosition = -99;
        private String mCurrentSelectPrice;
        private String mCurrentSelectCardName;
        /**
         * -1 marks that the first-bind auto-selection has not run yet. It is set to 0 on the first
         * bind, and to the clicked position in onItemClick.
         */
        int getmCurrentSelectPosition = -1;
        /**
         * Defaults to the adapter itself, so card clicks reach onItemClick unless the field is
         * replaced.
         */
        public OnItemClickListener mItemClickListener = this;
        /**
         * Holds, for each adapter position, the last item view bound there. onItemClick walks
         * these entries to restyle cards.
         */
        private HashMap<Integer, View> mItemList = new HashMap<>();

        public HashMap<Integer, View> getItemListView() {
            return mItemList;
        }

        public int getCurrentSelectPosition() {
            return mCurrentSelectPosition;
        }

        public String getCurrentSelectPrice() {
            return mCurrentSelectPrice;
        }

        public String getCurrentSelectCardName() {
            return mCurrentSelectCardName;
        }

        @Override
        protected Object getItemView(int i) {
            // Every item uses the same card layout.
            return R.layout.item_vip_card;
        }

        @Override
        protected void onItemViewConvert(CommonViewHolder holder, VipCardEntity item, int position) {
            TextView tvDiscount = holder.itemView.findViewById(R.id.icon_card);
            TextView tvCardName = holder.itemView.findViewById(R.id.tvCardName);
            TextView tvPrice = holder.itemView.findViewById(R.id.tvPrice);
            TextView tvAverage = holder.itemView.findViewById(R.id.tvAverage);

            ImageView star_middle = holder.itemView.findViewById(R.id.star_middle);
            ImageView star_start = holder.itemView.findViewById(R.id.star_start);
            ImageView star_end = holder.itemView.findViewById(R.id.star_end);

            // Format 0 shows the two side stars; any other value shows the single middle star.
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

            // An empty discount hides the label with INVISIBLE, so the card keeps its layout
            // space.
            if (TextUtils.isEmpty(item.getDiscount())) {
                tvDiscount.setVisibility(View.INVISIBLE);
            } else {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(item.getDiscount());
            }

            // Tips are shown only when non-empty and tips_isopen is true. The strike-through flag
            // is added or cleared explicitly because recycled views keep the paint flags from
            // their previous item.
            if (TextUtils.isEmpty(item.getTips())) {
                tvAverage.setVisibility(View.INVISIBLE);
            } else {
                tvAverage.setText(item.getTips());
                if (item.getTips_isopen()) {
                    tvAverage.setVisibility(View.VISIBLE);
                    if (item.getTips_scribe()) {
                        tvAverage.setPaintFlags(tvAverage.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        tvAverage.setPaintFlags(tvAverage.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    tvAverage.setText(item.getTips());
                }else {
                    tvAverage.setVisibility(View.INVISIBLE);
                }


            }
            // Records this view under its position, then applies selection state and styling.
            // Rebinding through notifyDataSetChanged therefore redraws the chosen card from
            // mCurrentSelectPosition.
            mItemList.put(position, holder.itemView);
            holder.itemView.setSelected(position == mCurrentSelectPosition);
            applySelectStyle(holder.itemView, position == mCurrentSelectPosition);
            // Stores the position, the displayed price text and the card term, then calls the
            // listener. The pay button reads those three values later.
            holder.itemView.setOnClickListener((v) -> {
                if (mItemClickListener != null) {
                    mCurrentSelectPosition = holder.getAdapterPosition();
                    mCurrentSelectPrice = tvPrice.getText().toString();
                    mCurrentSelectCardName = item.getTerm();
                    mItemClickListener.onItemClick(mCurrentSelectPosition);
                }
            });

            // Runs only on the first bind the adapter ever performs. It posts a selection of the
            // item being bound, so the first card shown starts preselected without waiting for a
            // tap. Posting defers the work until the current bind pass is over.
            if(getmCurrentSelectPosition==-1){
                getmCurrentSelectPosition=0;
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
         * Selected cards get white text, a pink tip on the alternate background, the first star
         * icon and the config "selected" card image. Unselected cards get #5E5574 text and the
         * default variants. Glide falls back to bundled mipmaps for both card images.
         */
        private void applySelectStyle(View view, boolean selected) {
            int color = Color.parseColor(selected ? "#FFFFFF" : "#5E5574");
            ((TextView) view.findViewById(R.id.tvCardName)).setTextColor(color);
            ((TextView) view.findViewById(R.id.tvPrice)).setTextColor(color);
            ((TextView) view.findViewById(R.id.tvPrice_title)).setTextColor(color);
            TextView tvAverage = view.findViewById(R.id.tvAverage);
            tvAverage.setTextColor(Color.parseColor(selected ? "#FF3288" : "#5E5574"));
            tvAverage.setBackgroundResource(selected ? R.drawable.bg_item_buy_text_1 : R.drawable.bg_item_buy_text);
            int star = selected ? R.mipmap.vip_text_icon_0 : R.mipmap.vip_text_icon_1;
            ((ImageView) view.findViewById(R.id.star_start)).setImageResource(star);
            ((ImageView) view.findViewById(R.id.star_end)).setImageResource(star);
            ((ImageView) view.findViewById(R.id.star_middle)).setImageResource(star);
            Glide.with(getContext()).load(selected ? VipPayPageManager.getCardSelected() : VipPayPageManager.getCardDefault())
                    .error(selected ? R.mipmap.pay_card_selector : R.mipmap.pay_card_no_selector).into((ImageView) view.findViewById(R.id.ivBg));
        }

        /**
         * Clears the selected flag on every stored view before checking pos. A negative pos, such
         * as an unset adapter position, therefore leaves nothing selected. Otherwise it records
         * pos so the auto-selection does not run again. It then styles each stored view, selected
         * when its iteration index equals pos, marks the view stored at pos, and rebinds all
         * items.
         */
        @Override
        public void onItemClick(int pos) {

            HashMap<Integer, View> map = getItemListView();
            Iterator<View> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                View next = iterator.next();
                next.setSelected(false);
            }
            if (pos < 0) {
                return;
            }
            getmCurrentSelectPosition = pos;

            Iterator<Map.Entry<Integer, View>> iterator1 = map.entrySet().iterator();
            int index = 0;
            while (iterator1.hasNext()) {

                View view = iterator1.next().getValue();
                applySelectStyle(view, index == pos);
                index++;
            }

            map.get(pos).setSelected(true);
            notifyDataSetChanged();
        }
    }


}
