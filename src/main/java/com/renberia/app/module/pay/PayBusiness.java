/*
 * Sells VIP cards and runs payment for them through two separate flows that share this class's
 * static state. In the first, vipPay fetches price data, showBuyGoodsDialog lets the user pick a
 * card and creates an order, showPaymentToPay gets WX prepay data and hands it to PayManager, and
 * confirmPay polls the order on one worker thread until a deadline, with every outcome reaching an
 * OnPayResultListener. In the second, addSkillPayData must first store the price data that
 * showPayDialog reads; showPayDialog then creates an order and starts two things side by side:
 * startPay, which runs the SDK and shows a result overlay, and queryPayState, which polls on the
 * main thread and stops early once interruptQueryPay is set. Both flows require a bound phone
 * number before ordering, unless showPayDialog is told that guest payment is allowed.
 */
package com.renberia.app.module.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.bumptech.glide.Glide;
import com.dravavio.commondialog.bean.ItemBehavior;
import com.dravavio.commondialog.dialog.NormalDialog;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.commondialog.dialog.base.BaseListDialog;
import com.dravavio.pay.IPay;
import com.dravavio.pay.PayManager;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.order.OrderAPI;
import com.dravavio.storyapi.order.OrderConfirm;
import com.dravavio.tool.threadknife.getting.Getting;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.api.MobileAPI;
import com.renberia.app.manager.PhoneNumAuthManager;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.manager.config.VipPayPageManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * All members are static, so the class is used without instances, and its static fields are shared
 * by every caller in the process: the card-name map, the single-slot price list, the interrupt
 * flag, the main-thread handler and the confirm executor.
 */
public class PayBusiness {


    /**
     * Filled once by the static initializer and read only by getCardNameByCardTime. Keys are time
     * strings such as "44640", the form that getCardTimeByCardName produces and createOrder
     * receives.
     */
    private static final Map<String, String> mapCardName = new HashMap<>();


    /**
     * Entry point of the first flow. It asks MobileAPI.buyVip for the price data and, on success,
     * hands it to showBuyGoodsDialogAndPay, which chains the card dialog, the payment dialog and
     * the confirmation.
     */
    public static void vipPay(Activity activity, OnPayResultListener listener, boolean createOrderManual) {
        QiWuService qiWuService = QiWuService.getInstance();
        MobileAPI mobileAPI = qiWuService.getRequestAPI(MobileAPI.class);
        mobileAPI.buyVip(new APICallback<SkillPayData>() {
            @Override
            public void onSuccess(SkillPayData skillPayData) {
                // The dialog chain creates views, so it is moved onto the activity's UI thread.
                // runOnUiThread runs it at once if the callback already arrives on that thread.
                activity.runOnUiThread(() -> showBuyGoodsDialogAndPay(activity, skillPayData, listener));
            }

            @Override
            public void onError(ErrorInfo error) {
                LogUtils.e(error);
                // A failed price request ends the flow here: the error's info and code go to the
                // caller and no dialog is shown.
                listener.onError(error.getInfo(), error.getCode());
            }
        });
    }

    /**
     * Bridges the card chooser to pay(). A chosen GoodsBean carries the card name, the new order
     * id and the price into the payment dialog. Cancel and error from the chooser go straight to
     * the caller's OnPayResultListener, and pay() reports to that same listener.
     */
    public static void showBuyGoodsDialogAndPay(Activity activity, SkillPayData skillPayData, OnPayResultListener listener) {
        showBuyGoodsDialog(activity, skillPayData, new OnChooseGoodsListener() {
            @Override
            public void onSuccess(GoodsBean goodsBean) {
                // A null bean is treated as an interrupted payment and reported as an error with
                // an empty second string, not as a cancel.
                if (goodsBean != null) {
                    pay(activity, goodsBean.goodsName, goodsBean.orderId, goodsBean.price, listener);
                } else {
                    listener.onError("支付中途被取消", "");
                }
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(String code, String info) {
                listener.onError(code, info);
            }

        });
    }

    /**
     * Shows the card picker and, once a card is confirmed, creates the order on the server. The
     * listener gets onSuccess with a GoodsBean only after the order id comes back, onCancel when
     * the negative button is pressed, and onError for a missing phone number or a failed order
     * request. Card names from the dialog are turned into time strings by getCardTimeByCardName
     * before they are sent.
     */
    public static void showBuyGoodsDialog(Activity activity, SkillPayData skillPayData, OnChooseGoodsListener listener) {
        // Only a null phone blocks the purchase. The check runs before any dialog is built, so
        // users without a bound phone never see the card list.
        if (QiWuService.getInstance().getUserInfo().getUserPhone() == null) {
            ToastUtils.show("为了您的虚拟财产安全,需要手机号登录才能购买VIP");
            // The error is reported before the bind page opens, so the caller's flow ends here and
            // the purchase has to be started again after binding.
            listener.onError("为了您的虚拟财产安全,需要手机号登录才能购买VIP", "-1");
            PhoneNumAuthManager.getInstance().openBindPage(activity, QiWuService.getInstance().getCurrentUserId(), QiWuService.getInstance().getAccessToken(), new APICallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Only a successful bind is recorded through UpdateManager; bind errors are
                    // ignored.
                    UpdateManager.updateAction("Immersion_Mode_Login_Phone");
                }

                @Override
                public void onError(ErrorInfo error) {

                }
            });
            // Returning here leaves the card dialog unbuilt; no order request is made on this
            // path.
            return;
        }


        // The card dialog receives the whole price data and tracks the current selection, which
        // the positive button reads back as a name and a price.
        BuyVipCardDialog buyVipCardDialog = new BuyVipCardDialog(activity, skillPayData);
        NormalDialog normalDialog = (NormalDialog) buyVipCardDialog.setPositiveText("解锁").setPositiveListener(new BaseDialog.OnDialogClickListener() {
            @Override
            public void onClick(BaseDialog dialog) {
                String cardName = buyVipCardDialog.getCurrentSelectCardName();
                // Example: a selected name of "月卡" becomes "44640"; a name outside
                // getCardTimeByCardName's list gives null.
                String cardTime = getCardTimeByCardName(cardName);
                // Without a recognized card the dialog stays open and no order is created, so the
                // user can pick again.
                if (cardTime == null) {
                    ToastUtils.show("请选择要解锁的VIP会员卡");
                    return;
                }
                // The dialog is dismissed before the order request starts, so a failed request
                // shows up only through listener.onError and not in the dialog.
                dialog.dismiss();
                QiWuService qiWuService = QiWuService.getInstance();
                OrderAPI orderAPI = qiWuService.getRequestAPI(OrderAPI.class);

                // The order is tied to the skill and skill type from the price data and to the
                // chosen card time. The server returns the new order id as a string.
                orderAPI.createOrder(skillPayData.getSkillId(), skillPayData.getSkillTypeId(), cardTime, new APICallback<String>() {
                    @Override
                    public void onSuccess(String orderId) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The price is read from the dialog when the order response
                                // arrives, after dismissal, so it reflects the last selection made
                                // before the button press.
                                GoodsBean goodsBean = new GoodsBean(cardName, orderId, buyVipCardDialog.getCurrentSelectPrice());
                                listener.onSuccess(goodsBean);
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        // Errors are delivered on the UI thread as well, so listener code can show
                        // dialogs or toasts in either case.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(error.getInfo(), error.getCode());
                            }
                        });
                    }
                });
            }
        }).setNegativeText("取消").setNegativeListener(new BaseDialog.OnDialogClickListener() {
            @Override
            public void onClick(BaseDialog dialog) {
                // Cancelling closes the picker and reports onCancel; no order exists yet at this
                // point.
                dialog.dismiss();
                listener.onCancel();
            }
        });
        // The button texts and listeners are set on the chain before create() and show(), so both
        // buttons are wired when the dialog appears.
        normalDialog.create();
        buyVipCardDialog.show();
    }

    static {
        // Four fixed entries, looked up by the exact key string: "44640" finds its name, while
        // "044640" or "44640 " find nothing.
        mapCardName.put("0", "单次体验");
        mapCardName.put("10080", "VIP周卡");
        mapCardName.put("44640", "VIP月卡");
        mapCardName.put("525600", "VIP年卡");

    }

    /**
     * Divides price by time with exact BigDecimal arithmetic and rounds the result to two decimal
     * places, half up. Example: price "30" and time "7" give 4.2857…, returned as "4.29". A time
     * of "0" makes divide throw ArithmeticException, and a string that is not a number makes the
     * BigDecimal constructor throw NumberFormatException.
     */
    private static String getAveragePrice(String price, String time) {
        BigDecimal bigDecimalPrice = new BigDecimal(price);
        BigDecimal bigDecimalTime = new BigDecimal(time);
        BigDecimal averagePrice = bigDecimalPrice.divide(bigDecimalTime, 2, BigDecimal.ROUND_HALF_UP);

        return String.valueOf(averagePrice);
    }

    /**
     * Works in the opposite direction from getCardTimeByCardName and is backed by mapCardName. An
     * unknown or null time returns null, because HashMap.get returns null for absent keys.
     */
    private static String getCardNameByCardTime(String time) {
        return mapCardName.get(time);
    }

    /**
     * Runs the payment dialog for an existing order, then confirms the order with the server
     * before reporting success. An SDK success does not end the flow on its own: confirmPay must
     * see the order marked paid within 30 seconds (30 * 1000 ms) before listener.onSuccess fires.
     * Cancels and errors from the dialog are passed through.
     */
    public static void pay(Activity activity, String goodsName, String orderId, String price, OnPayResultListener listener) {
        showPaymentToPay(activity, goodsName, orderId, price, new OnPaymentListener() {
            @Override
            public void onSuccess(PayManager.PayWay payWay) {
                // confirmPay posts success and timeout through mainHandler, so those two listener
                // calls reach the caller on the main thread.
                confirmPay(30 * 1000, orderId, new PayBusiness.OnConfirmListener() {
                    @Override
                    public void onSuccess() {
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        // Server errors from the confirmation are replaced by a message built from
                        // the order id, with code "-1"; the original ErrorInfo is dropped.
                        listener.onError(orderId + "is unvalid", String.valueOf(-1));
                    }

                    @Override
                    public void onTimeout() {
                        // A confirmation timeout is reported through onError with "Timeout" and
                        // "-1"; this flow does not call OnPayResultListener.onTimeOut.
                        listener.onError("Timeout", String.valueOf(-1));
                    }
                });
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(PayManager.PayWay way, String code, String info) {
                // The pay way is dropped and the two strings are forwarded in the same order.
                listener.onError(code, info);
            }
        });
    }


    /**
     * Shows a list of payment methods for one order. When the user confirms, it fetches WX prepay
     * data for the order and starts PayManager with it. The listener hears onSuccess(payWay) after
     * the SDK reports success, onCancel from the negative button or from the dialog's own cancel,
     * and onError for prepay or SDK failures or an unsupported pay way. The dialog stays up while
     * the prepay request is in flight and is dismissed once an outcome arrives.
     */
    public static void showPaymentToPay(Activity activity, String goodsName, String orderId, String price, OnPaymentListener listener) {
        ChoosePaymentDialog dialog = new ChoosePaymentDialog(activity);
        // The price and goods name are shown as given and are not formatted here, so callers pass
        // text ready for display.
        dialog.setTitle("请选择支付方式").setPrice("￥：" + price).setDescription("商品：" + goodsName).addOnCancelListener(new BaseDialog.OnDialogCancelListener() {
            @Override
            public void onCancel(BaseDialog dialog) {
                listener.onCancel();
            }
        }).
                setPositiveText("立即支付").setPositiveListener(new BaseListDialog.OnItemCompletedListener() {
            @Override
            public void onItemCompleted(BaseListDialog dialog, List<ItemBehavior> itemList) {
                // Inside this callback, dialog is the BaseListDialog parameter, which shadows the
                // local ChoosePaymentDialog; the dismiss calls below act on that parameter.
                if (itemList.size() > 0) {
                    // Only the first selected item is used, and it must be a PayTypeEntity,
                    // otherwise the cast throws ClassCastException.
                    ChoosePaymentDialog.PayTypeEntity payTypeEntity = (ChoosePaymentDialog.PayTypeEntity) itemList.get(0);
                    PayManager.PayWay payWay = payTypeEntity.getPayWay();
                    // Only WX has a prepay path here; every other pay way falls to default and is
                    // rejected.
                    switch (payWay) {
                        case WX:
                            QiWuService qiWuService = QiWuService.getInstance();
                            OrderAPI orderAPI = qiWuService.getRequestAPI(OrderAPI.class);
                            // prepayWX returns the payload that PayManager.startPay needs, so no
                            // SDK call happens until this request succeeds.
                            orderAPI.prepayWX(orderId, new APICallback<String>() {
                                @Override
                                public void onSuccess(String payInfo) {
                                    PayManager payManager = PayManager.getInstance();
                                    // Dismissal waits for the SDK result, so the dialog stays
                                    // under the payment screen until success or error is reported.
                                    payManager.startPay(activity, payWay, payInfo, new IPay.OnPayListener() {
                                        @Override
                                        public void onPaySuccess() {
                                            dialog.dismiss();
                                            listener.onSuccess(payWay);
                                        }

                                        @Override
                                        public void onPayError(String code, String error) {
                                            dialog.dismiss();
                                            listener.onError(payWay, code, error);
                                        }
                                    });

                                }

                                @Override
                                public void onError(ErrorInfo error) {
                                    // The prepay error is delivered to the listener on the
                                    // activity's UI thread.
                                    dialog.dismiss();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onError(payWay, error.getInfo(), error.getCode());

                                        }
                                    });
                                }
                            });
                            break;
                        // An unsupported pay way closes the dialog and reports an error that names
                        // the way, with null as the info.
                        default:
                            dialog.dismiss();
                            listener.onError(payWay, "No payment: " + payWay, null);
                            break;


                    }
                } else {
                    // With nothing selected, the dialog stays open and no request is made.
                    ToastUtils.show("请选择一种支付方式进行支付");
                }
            }
        }).setNegativeText("取消支付").setNegativeListener(new BaseDialog.OnDialogClickListener() {
            @Override
            public void onClick(BaseDialog dialog) {
                dialog.dismiss();
                listener.onCancel();
            }
        }).show();
    }

    /**
     * Single-slot holder for the price data used by showPayDialog; addSkillPayData keeps it at no
     * more than one element.
     */
    private static List<SkillPayData> list = new ArrayList<>();

    /**
     * Replaces any stored data with the argument, so the last call wins. A null argument is stored
     * too and read back later as null.
     */
    public static void addSkillPayData(SkillPayData skillPayData) {

        if (list.size() != 0) {
            list.clear();
        }
        list.add(skillPayData);
    }

    /**
     * Returns the stored data, or null when nothing has been added; showPayDialog treats null as
     * nothing to sell and returns silently.
     */
    public static SkillPayData getSkillPayData() {
        if (list.size() != 0) {
            return list.get(0);
        }
        return null;

    }

    /**
     * Maps the card names shown in the picker to the time strings sent to createOrder; for example
     * "年卡" becomes "525600". Matching uses String.equals on the exact text, and any other name,
     * including null, returns null, which showBuyGoodsDialog treats as no selection.
     */
    public static String getCardTimeByCardName(String cardName) {
        if ("周卡".equals(cardName)) {
            return "10080";
        } else if ("月卡".equals(cardName)) {
            return "44640";
        } else if ("年卡".equals(cardName)) {
            return "525600";
        } else if ("半年卡".equals(cardName)) {
            return "263520";
        }
        return null;
    }


    /**
     * Notified when the user closes the payment-result overlay from startPay; every call in this
     * file passes true.
     */
    public interface OnPayResultDiaLogListener {
        void dialogClick(Boolean doClick);
    }

    /**
     * Receives the SDK outcome in showPayDialog's flow; a failure to create the order is also
     * reported through onPayFail.
     */
    public interface OnStartPayListener {
        void onPaySucceed();

        void onPayFail(ErrorInfo errorInfo);
    }

    /**
     * Second purchase flow. After an optional phone check, it finds the card time for skillId in
     * the stored price data, creates an order, then starts payment and server polling together.
     * Inside onSuccess the newly created order id shadows the orderId parameter, so startPay and
     * queryPayState work on the new order. ifGuestPayment is unboxed by the check, so it must not
     * be null.
     */
    public static void showPayDialog(Context context, String skillId, String orderId, PayManager.PayWay payWay, Boolean ifGuestPayment, OnQueryPayStateListener onQueryPayStateListener, OnStartPayListener onPayListener, OnPayResultDiaLogListener onPayResultDiaLogListener) {

        LogUtils.d("是否支持游客支付", ifGuestPayment);

        // When guest payment is not allowed and the user has no phone, the bind page opens and the
        // method returns without calling any listener.
        if (!ifGuestPayment) {
            if (QiWuService.getInstance().getUserInfo().getUserPhone() == null) {
                ToastUtils.show("为了您的虚拟财产安全,需要手机号登录才能购买VIP");
                PhoneNumAuthManager.getInstance().openBindPage(ActivityUtils.getTopActivity(), QiWuService.getInstance().getCurrentUserId(), QiWuService.getInstance().getAccessToken(), new APICallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onError(ErrorInfo error) {

                    }
                });
                return;
            }
        }


        // Stays empty when no merged price entry matches skillId; the order is still requested
        // with that empty card time.
        String cardTime = "";

        SkillPayData skillPayData = getSkillPayData();

        // If addSkillPayData has supplied nothing, the method returns here and no listener is
        // called.
        if (skillPayData == null) {
            return;
        }


        List<SkillPayData.MergedSkillPrices> mergedSkillArray = skillPayData.getMergedSkillPrice();

        // skillId is compared with each entry's card name and the last match wins; if two entries
        // share a name, the second one's time is used.
        for (SkillPayData.MergedSkillPrices mergedSkill : mergedSkillArray) {
            if (skillId.equals(mergedSkill.getCardName())) {
                cardTime = mergedSkill.getCardTime();
            }
        }


        OrderAPI orderAPI = QiWuService.getInstance().getRequestAPI(OrderAPI.class);

        // As in showBuyGoodsDialog, the order uses the stored skill id and skill type id with the
        // chosen card time.
        orderAPI.createOrder(skillPayData.getSkillId(), skillPayData.getSkillTypeId(), cardTime, new APICallback<String>() {
            @Override
            public void onSuccess(String orderId) {
                LogUtils.i("支付方式 = " + payWay);
                // startPay only posts work to the UI thread, so the polling below starts at once
                // and runs alongside the SDK payment.
                startPay(context, orderId, payWay, onPayListener, onPayResultDiaLogListener);
                // Polls for up to 30 seconds in one-second steps. With these numbers the order is
                // queried at remaining budgets of 30000, 29000, … down to 0, at most 31 times,
                // before onPayTimeOut.
                queryPayState(30 * 1000, 1000, orderId, onQueryPayStateListener);
            }

            @Override
            public void onError(ErrorInfo error) {
                LogUtils.e("error = " + error);
                // Only the start-pay listener hears about a failed order; the query listener is
                // not called.
                onPayListener.onPayFail(error);
            }
        });
    }

    /**
     * Prepays the order for WX or ALI, runs the PayManager SDK, and shows a full-screen result
     * page built with NewbieGuide. One builder is shared by every outcome of a call, and each
     * outcome adds a success or failure page to it. Pay ways other than WX and ALI do nothing and
     * call no listener. onPaySucceed or onPayFail is called right after the page is posted, not
     * when the user closes it.
     */
    private static void startPay(Context context, String orderId, PayManager.PayWay payWay, OnStartPayListener onPayListener, OnPayResultDiaLogListener onPayResultDiaLogListener) {

        // The builder is created on the UI thread against whichever activity is on top at that
        // moment, and the page is later shown over that same activity.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // alwaysShow(true) makes the guide appear on each call instead of only once for
                // the "payResult" label.
                Builder builder = NewbieGuide.with(ActivityUtils.getTopActivity())
                        .alwaysShow(true)
                        .setLabel("payResult");
                if (payWay == PayManager.PayWay.WX) {
                    QiWuService qiWuService = QiWuService.getInstance();
                    OrderAPI orderAPI = qiWuService.getRequestAPI(OrderAPI.class);
                    // The prepay response is the payload PayManager expects for this pay way; the
                    // SDK is not started if the request fails.
                    orderAPI.prepayWX(orderId, new APICallback<String>() {
                        @Override
                        public void onSuccess(String payInfo) {
                            LogUtils.i("payInfo = " + payInfo);
                            PayManager payManager = PayManager.getInstance();
                            payManager.startPay(context, payWay, payInfo, new IPay.OnPayListener() {
                                @Override
                                public void onPaySuccess() {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Every outcome reuses one layout; success and failure
                                            // differ only in the images loaded and in which
                                            // buttons are visible and wired. The #AARRGGBB colour
                                            // gives a mostly opaque black backdrop, and with
                                            // everywhere-cancel off the page closes only through
                                            // the button handlers calling controller.remove().
                                            builder.addGuidePage(new GuidePage()
                                                    .setLayoutRes(R.layout.dialog_buy_vip_result)
                                                    .setBackgroundColor(Color.parseColor("#C8000000"))
                                                    .setEverywhereCancelable(false)
                                                    .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                                        @Override
                                                        public void onLayoutInflated(View view, Controller controller) {
                                                            ImageView contentImageView = (ImageView) view.findViewById(R.id.content);
                                                            ImageView negativeImageView = (ImageView) view.findViewById(R.id.negativeView);
                                                            ImageView positiveImageView = (ImageView) view.findViewById(R.id.positiveView);
                                                            // Users without a bound phone see a success page
                                                            // with two buttons: negativeView opens phone binding
                                                            // and positiveView just closes. Users with a phone
                                                            // get a single close button.
                                                            if (QiWuService.getInstance().getUserInfo().getUserPhone() == null) {
                                                                // Glide loads the configured image and falls back to
                                                                // the bundled mipmap if loading fails, so the page
                                                                // still has art without network.
                                                                Glide.with(context).load(VipPayPageManager.getSuccessImg()).error(R.mipmap.pay_result_1_bg).into(contentImageView);
                                                                Glide.with(context).load(VipPayPageManager.getBindButton()).error(R.mipmap.pay_result_btn_1).into(negativeImageView);
                                                                positiveImageView.setImageResource(R.mipmap.pay_result_btn_2);
                                                                negativeImageView.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        PhoneNumAuthManager.getInstance().openBindPage(ActivityUtils.getTopActivity(), QiWuService.getInstance().getCurrentUserId(), QiWuService.getInstance().getAccessToken(), new APICallback<String>() {
                                                                            @Override
                                                                            public void onSuccess(String result) {

                                                                            }

                                                                            @Override
                                                                            public void onError(ErrorInfo error) {

                                                                            }
                                                                        });
                                                                        // Binding closes the page without calling
                                                                        // dialogClick, so the caller is not told about this
                                                                        // way out.
                                                                        controller.remove();

                                                                    }
                                                                });

                                                                // On this branch, only this button reports the close
                                                                // to the caller.
                                                                positiveImageView.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        controller.remove();
                                                                        onPayResultDiaLogListener.dialogClick(true);
                                                                    }
                                                                });
                                                            } else {
                                                                // With a phone bound, the success art uses other
                                                                // fallbacks and the close button image comes from
                                                                // getSuccessButton.
                                                                Glide.with(context).load(VipPayPageManager.getSuccessImg()).error(R.mipmap.pay_result_0_bg).into(contentImageView);
                                                                Glide.with(context).load(VipPayPageManager.getSuccessButton()).error(R.mipmap.pay_result_btn_0).into(negativeImageView);
                                                                // The positive view is hidden, so only one button is
                                                                // available.
                                                                positiveImageView.setVisibility(View.GONE);
                                                                negativeImageView.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        controller.remove();
                                                                        onPayResultDiaLogListener.dialogClick(true);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }));

                                            // build().show() puts the page over the activity
                                            // captured when the builder was made.
                                            builder.build().show();

                                        }
                                    });
                                    // Runs on the SDK callback's thread right after the page is
                                    // posted, so the caller may act before the page is visible.
                                    onPayListener.onPaySucceed();
                                }

                                @Override
                                public void onPayError(String code, String error) {
                                    LogUtils.e("error =" + code);
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A payment failure shows the failure art with one
                                            // close button; the phone check is skipped.
                                            builder.addGuidePage(new GuidePage()
                                                    .setLayoutRes(R.layout.dialog_buy_vip_result)
                                                    .setBackgroundColor(Color.parseColor("#C8000000"))
                                                    .setEverywhereCancelable(false)
                                                    .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                                        @Override
                                                        public void onLayoutInflated(View view, Controller controller) {
                                                            ImageView contentImageView = (ImageView) view.findViewById(R.id.content);
                                                            ImageView negativeImageView = (ImageView) view.findViewById(R.id.negativeView);
                                                            ImageView positiveImageView = (ImageView) view.findViewById(R.id.positiveView);

                                                            Glide.with(context)
                                                                    .load(VipPayPageManager.getFailImg())
                                                                    .error(R.mipmap.pay_result_2_bg)
                                                                    .into(contentImageView);
                                                            Glide.with(context)
                                                                    .load(VipPayPageManager.getFailButton())
                                                                    .error(R.mipmap.pay_result_btn_4)
                                                                    .into(negativeImageView);

                                                            positiveImageView.setVisibility(View.GONE);
                                                            negativeImageView.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    controller.remove();
                                                                    onPayResultDiaLogListener.dialogClick(true);
                                                                }
                                                            });
                                                        }
                                                    }));

                                            builder.build().show();

                                        }
                                    });
                                    // The SDK's code and message are wrapped in a new ErrorInfo
                                    // whose remaining fields are null.
                                    onPayListener.onPayFail(new ErrorInfo(code, error, null, null));


                                }
                            });

                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            LogUtils.e("error =" + error.toString());
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed prepay shows the same failure page as an SDK error,
                                    // and the server's ErrorInfo is passed on unchanged.
                                    builder.addGuidePage(new GuidePage()
                                            .setLayoutRes(R.layout.dialog_buy_vip_result)
                                            .setBackgroundColor(Color.parseColor("#C8000000"))
                                            .setEverywhereCancelable(false)
                                            .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                                @Override
                                                public void onLayoutInflated(View view, Controller controller) {
                                                    ImageView contentImageView = (ImageView) view.findViewById(R.id.content);
                                                    ImageView negativeImageView = (ImageView) view.findViewById(R.id.negativeView);
                                                    ImageView positiveImageView = (ImageView) view.findViewById(R.id.positiveView);

                                                    Glide.with(context)
                                                            .load(VipPayPageManager.getFailImg())
                                                            .error(R.mipmap.pay_result_2_bg)
                                                            .into(contentImageView);
                                                    Glide.with(context)
                                                            .load(VipPayPageManager.getFailButton())
                                                            .error(R.mipmap.pay_result_btn_4)
                                                            .into(negativeImageView);

                                                    positiveImageView.setVisibility(View.GONE);
                                                    negativeImageView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            controller.remove();
                                                            onPayResultDiaLogListener.dialogClick(true);
                                                        }
                                                    });
                                                }
                                            }));

                                    builder.build().show();

                                }
                            });
                            onPayListener.onPayFail(error);

                        }
                    });
                } else if (payWay == PayManager.PayWay.ALI) {
                    QiWuService qiWuService = QiWuService.getInstance();
                    OrderAPI orderAPI = qiWuService.getRequestAPI(OrderAPI.class);
                    // The ALI branch mirrors the WX one; only the prepay call differs, taking an
                    // extra false argument.
                    orderAPI.prepayALi(orderId, false, new APICallback<String>() {
                        @Override
                        public void onSuccess(String payInfo) {
                            LogUtils.i("payInfo = " + payInfo);
                            PayManager payManager = PayManager.getInstance();
                            payManager.startPay(context, payWay, payInfo, new IPay.OnPayListener() {
                                @Override
                                public void onPaySuccess() {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            builder.addGuidePage(new GuidePage()
                                                    .setLayoutRes(R.layout.dialog_buy_vip_result)
                                                    .setBackgroundColor(Color.parseColor("#C8000000"))
                                                    .setEverywhereCancelable(false)
                                                    .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                                        @Override
                                                        public void onLayoutInflated(View view, Controller controller) {
                                                            ImageView contentImageView = (ImageView) view.findViewById(R.id.content);
                                                            ImageView negativeImageView = (ImageView) view.findViewById(R.id.negativeView);
                                                            ImageView positiveImageView = (ImageView) view.findViewById(R.id.positiveView);

                                                            // Same phone check as on the WX success page, with
                                                            // the same button roles.
                                                            if (QiWuService.getInstance().getUserInfo().getUserPhone() == null) {

                                                                Glide.with(context).load(VipPayPageManager.getSuccessImg()).error(R.mipmap.pay_result_1_bg).into(contentImageView);
                                                                Glide.with(context).load(VipPayPageManager.getBindButton()).error(R.mipmap.pay_result_btn_1).into(negativeImageView);
                                                                positiveImageView.setImageResource(R.mipmap.pay_result_btn_2);
                                                                negativeImageView.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        PhoneNumAuthManager.getInstance().openBindPage(ActivityUtils.getTopActivity(), QiWuService.getInstance().getCurrentUserId(), QiWuService.getInstance().getAccessToken(), new APICallback<String>() {
                                                                            @Override
                                                                            public void onSuccess(String result) {

                                                                            }

                                                                            @Override
                                                                            public void onError(ErrorInfo error) {

                                                                            }
                                                                        });
                                                                        controller.remove();
                                                                    }
                                                                });


                                                                positiveImageView.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        controller.remove();
                                                                        onPayResultDiaLogListener.dialogClick(true);
                                                                    }
                                                                });
                                                            } else {
                                                                Glide.with(context).load(VipPayPageManager.getSuccessImg()).error(R.mipmap.pay_result_0_bg).into(contentImageView);
                                                                Glide.with(context).load(VipPayPageManager.getSuccessButton()).error(R.mipmap.pay_result_btn_0).into(negativeImageView);
                                                                positiveImageView.setVisibility(View.GONE);
                                                                negativeImageView.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        controller.remove();
                                                                        onPayResultDiaLogListener.dialogClick(true);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }));

                                            builder.build().show();

                                        }
                                    });
                                    // As with WX, reported right after the page is posted.
                                    onPayListener.onPaySucceed();
                                }

                                @Override
                                public void onPayError(String code, String error) {
                                    LogUtils.e("error =" + code);
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            builder.addGuidePage(new GuidePage()
                                                    .setLayoutRes(R.layout.dialog_buy_vip_result)
                                                    .setBackgroundColor(Color.parseColor("#C8000000"))
                                                    .setEverywhereCancelable(false)
                                                    .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                                        @Override
                                                        public void onLayoutInflated(View view, Controller controller) {
                                                            ImageView contentImageView = (ImageView) view.findViewById(R.id.content);
                                                            ImageView negativeImageView = (ImageView) view.findViewById(R.id.negativeView);
                                                            ImageView positiveImageView = (ImageView) view.findViewById(R.id.positiveView);

                                                            Glide.with(context)
                                                                    .load(VipPayPageManager.getFailImg())
                                                                    .error(R.mipmap.pay_result_2_bg)
                                                                    .into(contentImageView);
                                                            Glide.with(context)
                                                                    .load(VipPayPageManager.getFailButton())
                                                                    .error(R.mipmap.pay_result_btn_4)
                                                                    .into(negativeImageView);

                                                            positiveImageView.setVisibility(View.GONE);
                                                            negativeImageView.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    controller.remove();
                                                                    onPayResultDiaLogListener.dialogClick(true);
                                                                }
                                                            });
                                                        }
                                                    }));

                                            builder.build().show();

                                        }
                                    });
                                    onPayListener.onPayFail(new ErrorInfo(code, error, null, null));


                                }
                            });

                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            LogUtils.e("error =" + error.toString());
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    builder.addGuidePage(new GuidePage()
                                            .setLayoutRes(R.layout.dialog_buy_vip_result)
                                            .setBackgroundColor(Color.parseColor("#C8000000"))
                                            .setEverywhereCancelable(false)
                                            .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                                @Override
                                                public void onLayoutInflated(View view, Controller controller) {
                                                    ImageView contentImageView = (ImageView) view.findViewById(R.id.content);
                                                    ImageView negativeImageView = (ImageView) view.findViewById(R.id.negativeView);
                                                    ImageView positiveImageView = (ImageView) view.findViewById(R.id.positiveView);

                                                    Glide.with(context)
                                                            .load(VipPayPageManager.getFailImg())
                                                            .error(R.mipmap.pay_result_2_bg)
                                                            .into(contentImageView);
                                                    Glide.with(context)
                                                            .load(VipPayPageManager.getFailButton())
                                                            .error(R.mipmap.pay_result_btn_4)
                                                            .into(negativeImageView);

                                                    positiveImageView.setVisibility(View.GONE);
                                                    negativeImageView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            controller.remove();
                                                            onPayResultDiaLogListener.dialogClick(true);
                                                        }
                                                    });
                                                }
                                            }));

                                    builder.build().show();

                                }
                            });
                            onPayListener.onPayFail(error);

                        }
                    });
                }

            }
        });


    }


    /**
     * Immutable value passed from the card chooser to pay(). The outer class reads its private
     * fields directly, which Java allows for nested classes.
     */
    public static class GoodsBean {

        private final String goodsName;
        private final String orderId;
        private final String price;

        public GoodsBean(String goodsName, String orderId, String price) {
            this.goodsName = goodsName;
            this.orderId = orderId;
            this.price = price;
        }
    }

    /**
     * Package-private callback for showPaymentToPay; the pay way it reports is the one selected in
     * the dialog.
     */
    interface OnPaymentListener {

        void onSuccess(PayManager.PayWay payWay);

        void onCancel();

        void onError(PayManager.PayWay payWay, String code, String info);
    }

    /**
     * Result of showBuyGoodsDialog; onSuccess comes only after the server has created the order.
     */
    public interface OnChooseGoodsListener {
        void onSuccess(GoodsBean GoodsBean);

        void onCancel();

        void onError(String code, String info);
    }

    /**
     * Outcome of confirmPay; onTimeout is called when the blocking wait yields no state before the
     * deadline.
     */
    interface OnConfirmListener {

        void onSuccess();

        void onError(ErrorInfo errorInfo);

        void onTimeout();
    }

    /**
     * Final result of the first flow, as seen by callers of vipPay and pay.
     */
    public interface OnPayResultListener {

        void onSuccess();

        void onCancel();

        void onTimeOut();

        void onError(String code, String info);
    }

    /**
     * Result of queryPayState. Each poll chain ends with at most one call: none fires if
     * interruptQueryPay stops it or the server returns a mark other than 0, 1 or 2.
     */
    public interface OnQueryPayStateListener {

        void onPayFail(ErrorInfo errorInfo);

        void onQueryPaySuccess(String orderId);

        void onPayTimeOut(String orderId);
    }

    /**
     * Read only by queryPayState, just before it schedules the next query. Setting it true stops
     * pending chains, and since nothing here clears it, it stays true until
     * setInterruptQueryPay(false).
     */
    public static boolean interruptQueryPay = false;

    /**
     * Callers must reset the flag to false before starting a new queryPayState chain, otherwise
     * the first "no result yet" answer ends that chain silently.
     */
    public static void setInterruptQueryPay(boolean value) {
        interruptQueryPay = value;
    }

    /**
     * Asks the server once for the order's state; for an undecided answer it schedules itself
     * again after the interval with the budget reduced by that interval. Each retry is a new
     * request placed on the UI thread's delayed queue, so nothing blocks while waiting. Example:
     * timeout 3000 and interval 1000 query at 3000, 2000, 1000 and 0, four requests, before
     * onPayTimeOut. An interval of zero never shrinks the budget, so polling goes on until the
     * mark changes or the flag is set.
     */
    public static void queryPayState(int timeout, int queryPayResultIntervalInMillis, String orderId, OnQueryPayStateListener onQueryPayResultListener) {

        QiWuService qiWuService = QiWuService.getInstance();
        OrderAPI mobileAPI = qiWuService.getRequestAPI(OrderAPI.class);
        mobileAPI.confirmPay(orderId, new APICallback<OrderConfirm>() {
            @Override
            public void onSuccess(OrderConfirm orderConfirm) {
                int mark = orderConfirm.getMark();
                // Any mark other than 0, 1 or 2 falls through every branch and ends the chain
                // without a callback.
                if (mark == 0) {
                    // 未支付
                    onQueryPayResultListener.onPayFail(new ErrorInfo("订单支付失败", null, null, null));
                } else if (mark == 1) {
                    // 支付成功
                    onQueryPayResultListener.onQueryPaySuccess(orderId);
                } else if (mark == 2) {
                    // 无结果
                    if (timeout > 0) {
                        // The flag is checked only here, so a decided answer (mark 0 or 1) is
                        // still reported after an interruption.
                        if (interruptQueryPay) return;

                        // The delay is in milliseconds, and the retry runs on the UI thread.
                        ThreadUtils.runOnUiThreadDelayed(() -> {
                            queryPayState(timeout - queryPayResultIntervalInMillis, queryPayResultIntervalInMillis, orderId, onQueryPayResultListener);
                        }, queryPayResultIntervalInMillis);
                    } else {
                        // Reached when the budget has dropped to zero or below and the order is
                        // still undecided.
                        onQueryPayResultListener.onPayTimeOut(orderId);
                    }
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                LogUtils.i("queryPayState error = " + error.getInfo());
                // A network error ends the chain at once and is not retried.
                onQueryPayResultListener.onPayFail(error);

            }
        });

    }

    /**
     * Used to post confirmPay's success, timeout and generic-error results to the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One core thread, at most one thread and an unbounded queue, so confirmPay loops run one at a
     * time and a second confirmation waits until the first returns. The 15 ms keep-alive applies
     * only to threads above the core count, which this pool never creates.
     */
    static final ExecutorService confirmThread = new ThreadPoolExecutor(1, 1, 15, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());

    /**
     * Polls the order on confirmThread until the server marks it paid, an error occurs, or the
     * deadline passes. Each pass blocks on a Getting for at most the time left, and a POLLING
     * answer starts the next request at once, with no pause. Example: timeout 30000 started at
     * time t gives a deadline of t + 30000; a pass that begins 12 seconds in waits at most 18000
     * ms.
     */
    public static void confirmPay(int timeout, String orderId, OnConfirmListener listener) {
        // The deadline is fixed once, so all passes share one overall budget instead of each
        // getting the full timeout.
        long maxTime = System.currentTimeMillis() + timeout;
        confirmThread.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // Recomputed on each pass so the wait shrinks as time is used up; the long is
                    // narrowed to int for get.
                    long intervalTime = maxTime - System.currentTimeMillis();
                    try {
                        // The anonymous Getting turns the callback-based confirmPay request into a
                        // blocking step: onAsyncWork starts the request, and the state handed to
                        // complete(...) in the callbacks is what this loop reads from get.
                        State state = new Getting<State>() {

                            String requestId;

                            @Override
                            public void onAsyncWork() {
                                QiWuService qiWuService = QiWuService.getInstance();
                                OrderAPI mobileAPI = qiWuService.getRequestAPI(OrderAPI.class);
                                // requestId is kept so onTimeOut can cancel this request through
                                // QiWuService.
                                requestId = mobileAPI.confirmPay(orderId, new APICallback<OrderConfirm>() {
                                    @Override
                                    public void onSuccess(OrderConfirm orderConfirm) {
                                        // Mark 1 ends the loop with success, mark 2 asks for
                                        // another pass, and any other mark is an error.
                                        if (orderConfirm.getMark() == 1) {
                                            complete(State.SUCCESS);
                                        } else if (orderConfirm.getMark() == 2) {
                                            complete(State.POLLING);
                                        } else {
                                            complete(State.ERROR);
                                            // The error text carries the unexpected mark value.
                                            listener.onError(new ErrorInfo("未知错误，orderConfirm.getMark() =" + orderConfirm.getMark(), null, null, null));
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorInfo error) {
                                        complete(State.ERROR);
                                        listener.onError(error);
                                    }
                                });
                            }

                            // When the wait runs out, the pending server request is cancelled
                            // before the loop acts on the missing state.
                            @Override
                            public void onTimeOut() {
                                super.onTimeOut();
                                QiWuService.getInstance().cancel(requestId);
                            }
                        }.get((int) intervalTime);
                        // POLLING skips this block, and the while loop starts another request
                        // straight away.
                        if (state != State.POLLING) {
                            // A null state counts as running out of time; the listener hears
                            // onTimeout on the main thread.
                            if (state == null) {
                                mainHandler.post(() -> listener.onTimeout());
                            } else if (state == State.SUCCESS) {
                                mainHandler.post(() -> listener.onSuccess());
                            } else if (state == State.ERROR) {
                                mainHandler.post(() -> listener.onError(new ErrorInfo("未知错误", null, null, null)));
                            }
                            // Returning ends the runnable and frees confirmThread for the next
                            // queued confirmation.
                            return;
                        }


                    } catch (InterruptedException e) {
                        // An interrupted wait is reported straight from the worker thread, not
                        // through mainHandler, and the loop then goes on with the next pass.
                        listener.onError(new ErrorInfo(e.getMessage(), null, null, null));
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Outcome of one confirmation pass inside confirmPay: SUCCESS and ERROR end the loop, POLLING
     * repeats it.
     */
    enum State {
        SUCCESS, ERROR, POLLING
    }

}
