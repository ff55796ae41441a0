/*
 * Runs the app's launch screen. It sizes the splash image to the screen width, then picks one of
 * three paths from the current AppManager model. With no login, it shows a two-step agreement
 * dialog whose choices lead to the login page, a guest login, a CRUISE (browse-mode) guest login,
 * or process exit. In CRUISE mode it makes sure a guest session exists and opens the main screen.
 * When logged in, it fetches splash ad configs and plays a launch ad through adStrategy. The ad
 * paths that leave the screen call toMainActivity, which compares stored agreement versions with
 * the server config and may ask for consent again before opening the main screen.
 */
package com.renberia.app.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.dravavio.adapi.ADAPI;
import com.dravavio.adapi.ADConfig;
import com.dravavio.adapi.SplashAD;
import com.dravavio.adcontroller.AbsADBehavior;
import com.dravavio.adcontroller.BaseADStrategy;
import com.dravavio.adcontroller.NormalADStrategy;
import com.dravavio.adcontroller.bean.ADResultBean;
import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.commondialog.dialog.LoadingDialog;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.commondialog.dialog.base.BaseNormalDialog;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.SpanUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.api.model.AgreementConfig;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.manager.AppManager;
import com.renberia.app.manager.PhoneNumAuthManager;
import com.renberia.app.manager.ProtocolManager;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.utils.JumpActivityUtil;
import com.renberia.app.utils.SPQueryFirstUtil;
import com.taobao.sophix.SophixManager;

import java.util.Arrays;

public class LaunchActivity extends BaseActivity {

    private static final String TAG = "LaunchActivity";

    /**
     * Bound by annotation to R.id.adContainerView; the launch ad is loaded into this container,
     * and its post queue moves the ad setup onto the UI thread.
     */
    @AutoFindViewId(id = R.id.adContainerView)
    private ViewGroup adContainerView;

    /**
     * Splash image whose height is recomputed in the global layout listener so the picture keeps
     * its aspect ratio at full screen width.
     */
    @AutoFindViewId(id = R.id.imageView)
    ImageView imageView;

    /**
     * Created in onSupportCreate only after the task-root check passes. queryConfigInfo feeds it
     * the ad configs through putADConfig before calling loadLaunchAD, so that order must be kept.
     */
    private BaseADStrategy adStrategy;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        login();
    }

    /**
     * Widens an int to float by boxing it; the result equals (float) value, for example 1000 gives
     * 1000.0f. It exists so the aspect ratio below uses float division rather than int division.
     */
    private float intToFloat(int value) {
        return (new Integer(value)).floatValue();
    }


    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        // Runs once after the first layout, when the drawable's bounds are known, to scale the
        // image to the screen width.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before setLayoutParams because that call triggers
                // another layout pass; if it stayed registered, it would run again on every later
                // layout.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // 获得imageView中Image的真实宽高，
                int dw = imageView.getDrawable().getBounds().width();
                int dh = imageView.getDrawable().getBounds().height();
                float imgWidth = intToFloat(dw);
                float imgHight = intToFloat(dh);
                // Aspect ratio as a float. For a 1000x600 drawable, wh is 1.666…, whereas int
                // division would give 1 and stretch the image.
                float wh = imgWidth / imgHight;
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageView.getLayoutParams());
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                // Height equals the screen width divided by the ratio. With a 1080 px screen and
                // wh 1.666…, the height becomes 648 px, which keeps the picture's proportions at
                // full width.
                lp.height = (int) (ScreenUtils.getScreenWidth() / wh);
                imageView.setLayoutParams(lp);
            }
        });

        // The page view is reported before the task-root check, so it is still sent when the
        // duplicate launch finishes right away.
        UpdateManager.updateAction("page_view", "page_name", "启动页");
        if (!isTaskRoot()) { //当前页面不是任务栈根部且由桌面图标启动时，直接结束当前页面
            final Intent launcherIntent = getIntent();
            final String action = launcherIntent.getAction();
            if (launcherIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                // The return also skips creating adStrategy and the model routing, so the
                // finishing instance starts no login, ad or navigation work.
                return;
            }
        }
        adStrategy = new NormalADStrategy(getContext(), this);
        AppManager.APPModel model = AppManager.getInstance().getNowModel();
        // Exactly one branch runs for NO_LOGIN, CRUISE or LOGIN. Any other value of the model
        // leaves the screen with no further action.
        if (model == AppManager.APPModel.NO_LOGIN) {
            login();
        } else if (model == AppManager.APPModel.CRUISE) {
            cruiseLaunch();
        } else if (model == AppManager.APPModel.LOGIN) {
            // The phone auth manager is initialised here for the LOGIN path. queryConfigInfo may
            // still fall back to login(), and from there toLoginActivity initialises it again
            // before opening the page.
            PhoneNumAuthManager.getInstance().init(this.getContext());
            queryConfigInfo();
        }

        // One-time event: when queryIsFirst returns false for this key, the key is stored as true
        // in SPUtils and the event is reported.
        if (!SPQueryFirstUtil.queryIsFirst("Initial_Enter_Startup")){
            SPUtils.getInstance().put("Initial_Enter_Startup",true);
            UpdateManager.updateAction("Initial_Enter_Startup");
        }

    }

    private void queryConfigInfo() {
        // A null user id, or the literal "Activate", counts as not logged in and sends the user to
        // the agreement dialog instead of loading ads.
        if (QiWuService.getInstance().getCurrentUserId() == null || QiWuService.getInstance().getCurrentUserId().equals("Activate")) {
            // 未登录，执行登录
            login();
        } else {
            QiWuService.getInstance().getRequestAPI(ADAPI.class)
                    .querySplashAD(new APICallback<SplashAD>() {
                        @Override
                        public void onSuccess(SplashAD splashAD) {
                            // The API result is posted onto the ad container so the ad strategy
                            // runs on the UI thread and works with a view that is already
                            // attached.
                            adContainerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("chenTT", "config--04: " + splashAD.getConfigs().size());
                                    // Configs must be stored before loadLaunchAD, which loads from
                                    // the configs held by the strategy.
                                    adStrategy.putADConfig(splashAD.getConfigs());
                                    adStrategy.loadLaunchAD(adContainerView, new BaseADStrategy.OnTotalADCallback() {
                                                @Override
                                                public void onADSuccess(ADConfig config, ADResultBean result) {
                                                    // Same one-time reporting pattern as the startup
                                                    // event, keyed to the first splash ad that loads.
                                                    if (!SPQueryFirstUtil.queryIsFirst("Initial_Enter_Splash_Ad")){
                                                        SPUtils.getInstance().put("Initial_Enter_Splash_Ad",true);
                                                        UpdateManager.updateAction("Initial_Enter_Splash_Ad");
                                                    }
                                                    UpdateManager.updateAction("query_launch_ad", "ad_avaliable", "has_ad");
                                                }

                                                @Override
                                                public void onADError(ADConfig config, String code, String msg) {
                                                    UpdateManager.updateAction("query_launch_ad", "ad_avaliable", "no_ad");
                                                }

                                                @Override
                                                public void onTotalADError() {
                                                    toMainActivity();
                                                }
                                            },
                                            new AbsADBehavior.OnLaunchADEventListener() {
                                                @Override
                                                public void onAdShow() {
                                                    UpdateManager.updateAction("show_splash_ad", "result", "succeed");
                                                }

                                                @Override
                                                public void onAdClicked() {
                                                    toMainActivity();
                                                }

                                                @Override
                                                public void onAdDismiss() {
                                                    toMainActivity();
                                                }

                                                @Override
                                                public void onAdShowFail(String code, String msg) {
                                                    UpdateManager.updateAction("show_splash_ad", "result", "failed");
                                                }

                                                @Override
                                                public void onAdSkip() {
                                                    toMainActivity();
                                                }
                                            });
                                }
                            });
                        }

                        @Override
                        public void onError(ErrorInfo info) {
                            // For any error source code other than "30001" and "30007" the screen
                            // moves on to main and reports no_ad. For those two codes this
                            // callback does nothing, so the user stays on the launch screen.
                            if (!Arrays.asList("30001", "30007").contains(info.getSourceCode())) {
                                toMainActivity();
                                UpdateManager.updateAction("query_launch_ad", "ad_avaliable", "no_ad");
                            }
                        }
                    });
        }

    }

    private void cruiseLaunch() {
        // Same not-logged-in test as queryConfigInfo. In CRUISE mode a guest session is created
        // first if none exists.
        if (QiWuService.getInstance().getCurrentUserId() == null || QiWuService.getInstance().getCurrentUserId().equals("Activate")) {
            QiWuService.getInstance().guestLogin(new APICallback<Void>() {
                @Override
                public void onSuccess(Void value) {
                    // The jump is posted to the root view so navigation happens on the UI thread
                    // after the asynchronous guest login returns.
                    getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            JumpActivityUtil.JumpToMainActivity(LaunchActivity.this);
                        }
                    });
                }

                @Override
                public void onError(ErrorInfo info) {
                    // On failure only a toast is shown; the activity stays on the launch screen
                    // with no retry.
                    ToastUtils.show(info.getInfo());
                }
            });
        } else {
            JumpActivityUtil.JumpToMainActivity(this);
        }
    }

    /**
     * Shows the first agreement dialog. Agreeing opens the login page. Declining opens a second
     * dialog that offers full mode (the same as agreeing), browse mode (CRUISE guest login), or
     * exiting the process. Both dialogs cannot be cancelled by back or outside taps, so one of the
     * buttons must be pressed.
     */
    private void login() {
        // The anonymous subclass's instance initializer sets layout, style, size and
        // non-cancelable flags before the chained builder calls run.
        new BaseNormalDialog(getContext()) {
            {
                setCustomView(R.layout.layout_login_agreement);
                setStyle(R.style.TranslucentDialog);
                setGravity(Gravity.CENTER);
                // The dialog takes 80% of the screen width, for example 864 px on a 1080 px
                // screen.
                setWidth((int) (ScreenUtils.getScreenWidth() * 0.8f));
                setHeightWrap();
                setCancelable(false);
                setCanceledOnTouchOutside(false);
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // LinkMovementMethod is needed for the click spans in the content text to receive
                // taps and open the agreement pages.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                negativeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                TextView outBtn = getCustomView().findViewById(R.id.out_btn);
                // The exit button in the shared layout is hidden in this first dialog; only the
                // second dialog shows it and wires it to kill the process.
                outBtn.setVisibility(View.GONE);
            }
        }.setPositiveText("同意")
                .setPositiveListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        // Each button listener dismisses its own dialog before acting, so the next
                        // dialog or page does not open on top of a visible one.
                        dialog.dismiss();
                        UpdateManager.updateAction("Agreement_Agree");
                        toLoginActivity();
                    }
                })
                .setNegativeText("不同意")
                .setNegativeListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        dialog.dismiss();
                        // The second dialog reuses the same layout and configuration; it differs
                        // by showing the out_btn exit action and a browse-mode choice.
                        new BaseNormalDialog(getContext()) {
                            {
                                setCustomView(R.layout.layout_login_agreement);
                                setStyle(R.style.TranslucentDialog);
                                setGravity(Gravity.CENTER);
                                setWidth((int) (ScreenUtils.getScreenWidth() * 0.8f));
                                setHeightWrap();
                                setCancelable(false);
                                setCanceledOnTouchOutside(false);
                            }

                            @Override
                            public void onCreate(Bundle savedInstanceState) {
                                super.onCreate(savedInstanceState);
                                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                                TextView outBtn = getCustomView().findViewById(R.id.out_btn);
                                outBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                negativeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                outBtn.setText("不同意，退出");
                                outBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Exiting ends the whole app process through
                                        // killProcessSafely rather than just finishing this
                                        // activity.
                                        SophixManager.getInstance().killProcessSafely();
                                    }
                                });
                            }
                        }.setPositiveText("同意，进入完整功能模式")
                                .setPositiveListener(new BaseDialog.OnDialogClickListener() {
                                    @Override
                                    public void onClick(BaseDialog dialog) {
                                        dialog.dismiss();
                                        UpdateManager.updateAction("Agreement_Agree");
                                        toLoginActivity();
                                    }
                                }).setNegativeText("不同意，进入浏览模式")
                                .setNegativeListener(new BaseDialog.OnDialogClickListener() {
                                    @Override
                                    public void onClick(BaseDialog dialog) {
                                        dialog.dismiss();
                                        // The model is switched to CRUISE before the guest
                                        // request, so the rest of the app sees browse mode even
                                        // while that request is in flight.
                                        AppManager.getInstance().setNowModel(AppManager.APPModel.CRUISE);
                                        sendCruiseGuestLoginRequest(getContext());
                                    }
                                }).setTitle("温馨提醒")
                                .setContent(new SpanUtils()
                                        .append("若您不同意")
                                        .append(String.format("《%s》", ResourceUtils.getString(R.string.qiwu_user_protocol)))
                                        .setForegroundColor(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary))
                                        .setClickSpan(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary), false, v -> {
                                            // Opens the user agreement page. The empty callback
                                            // ignores the result, so returning from that page
                                            // leaves this dialog as it was.
                                            ProtocolManager.getInstance().startUserAgreementActivity(aBoolean -> {
                                            }, true);
                                        })
                                        .append("与")
                                        .append(String.format("《%s》", ResourceUtils.getString(R.string.qiwu_private_protocol)))
                                        .setForegroundColor(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary))
                                        .setClickSpan(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary), false, v -> {
                                            ProtocolManager.getInstance().startPrivacyAgreementActivity(aBoolean -> {
                                            }, true);
                                        })
                                        .append("，您可以选择使用浏览模式。浏览模式下，我们仅获取联网权限，不会收集可能直接识别到您个人身份的信息。浏览模式仅支持作品页面的浏览，以下功能/服务将无法在浏览模式下使用：\n" +
                                                "注册与登录\n" +
                                                "交互剧情\n" +
                                                "会员服务\n" +
                                                "个人设置\n" +
                                                "\n" +
                                                "点击“同意，进入完整功能模式”，体验更多产品乐趣。")
                                        .create()
                                )
                                .show();
                    }
                })
                .setTitle("用户协议和隐私政策")
                .setContent(new SpanUtils()
                        .append("本APP属于有声读物类型，主要功能为交互式电子书阅读服务，必要个人信息为：\n\n" +
                                "用户基本信息\n" +
                                "-手机号码\n" +
                                "收集方式：用户选填\n" +
                                "使用目的：注册账号，客服\n" +
                                "\n" +
                                "设备信息\n" +
                                "-AndroidID\n" +
                                "收集方式：本机采集\n" +
                                "使用目的：绑定账号唯一性以提供内容服务，提高用户使用时的账号安全性\n\n" +
                                "请您在使用我们的服务前仔细阅读")
                        .append(String.format("《%s》", ResourceUtils.getString(R.string.qiwu_private_protocol)))
                        .setClickSpan(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary), false, v -> {
                            ProtocolManager.getInstance().startPrivacyAgreementActivity(aBoolean -> {

                            }, true);
                        })
                        .append("与")
                        .append(String.format("《%s》", ResourceUtils.getString(R.string.qiwu_user_protocol)))
                        .setForegroundColor(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary))
                        .setForegroundColor(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary))
                        .setClickSpan(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary), false, v -> {
                            ProtocolManager.getInstance().startUserAgreementActivity(aBoolean -> {

                            }, true);
                        })
                        .append("。请您知悉，您同意隐私政策仅代表您已了解应用提供的功能，以及功能运行所需要的必要个人信息，并不代表您已同意我们可以收集非必要个人信息，非必要个人信息会根据您使用过程中的授权情况单独征求您的同意")
                        .create()


                )
                .show();
    }

    /**
     * Opens the phone-number login page. Its callback string picks the next step: "AuthLogin"
     * completes login, and "GuestLogin" starts a guest session. Any other value is ignored by the
     * switch, and nothing further happens from this callback.
     */
    private void toLoginActivity() {
        // init is called here too, because this method can be reached from the NO_LOGIN path,
        // where onSupportCreate never initialised the auth manager.
        PhoneNumAuthManager.getInstance().init(this.getContext());
        PhoneNumAuthManager.getInstance().openLoginPage(this, new APICallback<String>() {
            @Override
            public void onSuccess(String value) {
                LogUtils.d("返回内容", value);
                switch (value) {
                    case "AuthLogin":
                        // The top activity is passed, not this one, because the login page may be
                        // in front when the callback arrives.
                        JumpActivityUtil.LoginSucceed(ActivityUtils.getTopActivity());
                        break;
                    case "GuestLogin":
                        sendGuestLoginRequest();
                        break;
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                ToastUtils.show(info.getInfo());
                // On an error the agreement dialog is shown again on the UI thread, so the user
                // goes back to the consent step and can retry.
                getRootView().post(() -> login());
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_launch;
    }


    /**
     * Gate before the main screen: it reads the "agreement" string config and, if any stored
     * agreement version is older than the server's, shows showLaunchAgreementDiaLog instead of
     * opening the main screen.
     */
    private void toMainActivity() {
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("agreement", new Consumer<String>() {
            @Override
            public void accept(String value) {
                // An empty or missing config skips the version check and goes straight to the main
                // screen.
                if (!TextUtils.isEmpty(value)) {
                    final AgreementConfig agreementConfig = JsonConverter.fromJson(value, AgreementConfig.class);
                    // -1 is the default when no version is stored yet.
                    int kprivacyAgreementVersion = SPUtils.getInstance().getInt("privacyAgreementVersion", -1);
                    int kthird_partyAgreementVersion = SPUtils.getInstance().getInt("third_partyAgreementVersion", -1);
                    int kuserAgreementVersion = SPUtils.getInstance().getInt("userAgreementVersion", -1);
                    Boolean isAgreementUpdate = false;
                    // The comparison only runs when a privacy version is already stored. On a
                    // first run (privacy -1) isAgreementUpdate stays false, and the user goes
                    // straight to main.
                    if (kprivacyAgreementVersion >= 0) {
                        isAgreementUpdate = agreementConfig.getPrivacy().getVersion() > kprivacyAgreementVersion;
                        // The non-short-circuit | evaluates all three comparisons. For example,
                        // stored 2/1/3 against server 3/1/3 gives true from privacy alone. A
                        // stored privacy version with a missing third-party version (-1) gives
                        // true for any server third-party version of 0 or above.
                        isAgreementUpdate = isAgreementUpdate | agreementConfig.getThird_party().getVersion() > kthird_partyAgreementVersion;
                        isAgreementUpdate = isAgreementUpdate | agreementConfig.getUser().getVersion() > kuserAgreementVersion;
                    }
                    if (isAgreementUpdate) {
                        showLaunchAgreementDiaLog(getContext(), agreementConfig);
                    } else {
                        JumpActivityUtil.JumpToMainActivity(LaunchActivity.this);
                    }
                } else {
                    JumpActivityUtil.JumpToMainActivity(LaunchActivity.this);
                }
            }
        });
    }

    /**
     * Same two-step consent flow as login(), titled as an agreement update. Agreeing records the
     * server versions through setAgreementVersion before opening the main screen, so the next
     * launch's comparison in toMainActivity sees them as current. The context parameter builds the
     * second dialog and the browse-mode request, while the first dialog uses getContext().
     */
    public void showLaunchAgreementDiaLog(Context context, final AgreementConfig config) {
        new BaseNormalDialog(getContext()) {
            {
                setCustomView(R.layout.layout_login_agreement);
                setStyle(R.style.TranslucentDialog);
                setGravity(Gravity.CENTER);
                setWidth((int) (ScreenUtils.getScreenWidth() * 0.8f));
                setHeightWrap();
                setCancelable(false);
                setCanceledOnTouchOutside(false);
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                TextView outBtn = getCustomView().findViewById(R.id.out_btn);
                // The exit button stays hidden in this first dialog, as in login(), and appears
                // only in the decline follow-up.
                outBtn.setVisibility(View.GONE);
                negativeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
        }.setPositiveText("同意")
                .setPositiveListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        dialog.dismiss();
                        UpdateManager.updateAction("Agreement_Agree");
                        // The versions are saved before the jump, so the main screen and later
                        // launches read the accepted versions.
                        AppManager.getInstance().setAgreementVersion(config);
                        JumpActivityUtil.JumpToMainActivity(LaunchActivity.this);
                    }
                }).setNegativeText("不同意")
                .setNegativeListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        dialog.dismiss();
                        new BaseNormalDialog(context) {
                            {
                                setCustomView(R.layout.layout_login_agreement);
                                setStyle(R.style.TranslucentDialog);
                                setGravity(Gravity.CENTER);
                                setWidth((int) (ScreenUtils.getScreenWidth() * 0.8f));
                                setHeightWrap();
                                setCancelable(false);
                                setCanceledOnTouchOutside(false);
                            }

                            @Override
                            public void onCreate(Bundle savedInstanceState) {
                                super.onCreate(savedInstanceState);
                                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                                TextView outBtn = getCustomView().findViewById(R.id.out_btn);
                                outBtn.setText("不同意，退出");
                                outBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SophixManager.getInstance().killProcessSafely();
                                    }
                                });
                                outBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                negativeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            }
                        }.setPositiveText("同意，进入完整功能模式")
                                .setPositiveListener(new BaseDialog.OnDialogClickListener() {
                                    @Override
                                    public void onClick(BaseDialog dialog) {
                                        dialog.dismiss();
                                        UpdateManager.updateAction("Agreement_Agree");
                                        // The full-mode choice in the follow-up dialog has the
                                        // same effect as agreeing in the first dialog, saving
                                        // versions before the jump.
                                        AppManager.getInstance().setAgreementVersion(config);
                                        JumpActivityUtil.JumpToMainActivity(LaunchActivity.this);
                                    }
                                }).setNegativeText("不同意，进入浏览模式")
                                .setNegativeListener(new BaseDialog.OnDialogClickListener() {
                                    @Override
                                    public void onClick(BaseDialog dialog) {
                                        dialog.dismiss();
                                        // Browse mode is chosen here without saving the agreement
                                        // versions. Only the full-mode and agree paths call
                                        // setAgreementVersion.
                                        AppManager.getInstance().setNowModel(AppManager.APPModel.CRUISE);
                                        sendCruiseGuestLoginRequest(context);
                                    }
                                }).setTitle("温馨提醒")
                                .setContent(new SpanUtils()
                                        .append("若您不同意")
                                        .append(String.format("《%s》", ResourceUtils.getString(R.string.qiwu_user_protocol)))
                                        .setForegroundColor(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary))
                                        .setClickSpan(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary), false, v -> {
                                            ProtocolManager.getInstance().startUserAgreementActivity(aBoolean -> {
                                            }, true);
                                        })
                                        .append("与")
                                        .append(String.format("《%s》", ResourceUtils.getString(R.string.qiwu_private_protocol)))
                                        .setForegroundColor(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary))
                                        .setClickSpan(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary), false, v -> {
                                            ProtocolManager.getInstance().startPrivacyAgreementActivity(aBoolean -> {
                                            }, true);
                                        })
                                        .append("，您可以选择使用浏览模式。浏览模式下，我们仅获取联网权限，不会收集可能直接识别到您个人身份的信息。浏览模式仅支持作品页面的浏览，以下功能/服务将无法在浏览模式下使用：\n" +
                                                "注册与登录\n" +
                                                "交互剧情\n" +
                                                "会员服务\n" +
                                                "个人设置\n" +
                                                "\n" +
                                                "点击“同意，进入完整功能模式”，体验更多产品乐趣。")
                                        .create()
                                )
                                .show();
                    }
                }).setTitle("协议有更新")
                .setContent(new SpanUtils()
                        .append("本APP属于有声读物类型，主要功能为交互式电子书阅读服务，必要个人信息为：\n\n" +
                                "用户基本信息\n" +
                                "-手机号码\n" +
                                "收集方式：用户选填\n" +
                                "使用目的：注册账号，客服\n" +
                                "\n" +
                                "设备信息\n" +
                                "-AndroidID\n" +
                                "收集方式：本机采集\n" +
                                "使用目的：绑定账号唯一性以提供内容服务，提高用户使用时的账号安全性\n\n" +
                                "请您在使用我们的服务前仔细阅读")
                        .append(String.format("《%s》", ResourceUtils.getString(R.string.qiwu_private_protocol)))
                        .setClickSpan(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary), false, v -> {
                            ProtocolManager.getInstance().startPrivacyAgreementActivity(aBoolean -> {

                            }, true);
                        })
                        .append("与")
                        .append(String.format("《%s》", ResourceUtils.getString(R.string.qiwu_user_protocol)))
                        .setForegroundColor(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary))
                        .setForegroundColor(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary))
                        .setClickSpan(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary), false, v -> {
                            ProtocolManager.getInstance().startUserAgreementActivity(aBoolean -> {

                            }, true);
                        })
                        .append("。请您知悉，您同意隐私政策仅代表您已了解应用提供的功能，以及功能运行所需要的必要个人信息，并不代表您已同意我们可以收集非必要个人信息，非必要个人信息会根据您使用过程中的授权情况单独征求您的同意")
                        .create()
                )
                .show();
    }

    /**
     * Starts a browse-mode guest session while a loading dialog blocks the screen. On success it
     * moves to the top activity's browse-mode destination. On an error it closes the loader and
     * shows a toast, leaving the user on the current screen.
     */
    private void sendCruiseGuestLoginRequest(Context context) {
        LoadingDialog dialog = new LoadingDialog(context).setLoadingText("Loading...");
        dialog.show();
        QiWuService.getInstance().CruiseGuestLogin(new APICallback<Void>() {
            @Override
            public void onSuccess(Void value) {
                // The success callback switches to the UI thread before dismissing the dialog and
                // navigating.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        LogUtils.d("打开浏览模式界面");
                        JumpActivityUtil.CruiseLoginSucceed(ActivityUtils.getTopActivity());
                    }
                });
            }

            @Override
            public void onError(ErrorInfo info) {
                dialog.dismiss();
                ToastUtils.show(info.getInfo());
            }
        });
    }

    /**
     * Guest login taken from the login page. On success the model becomes LOGIN before navigation,
     * so later screens treat the guest as logged in. On an error the login page is opened again.
     */
    private void sendGuestLoginRequest() {
        LoadingDialog dialog = new LoadingDialog(getContext()).setLoadingText("Loading...");
        dialog.show();
        QiWuService.getInstance().guestLogin(new APICallback<Void>() {
            @Override
            public void onSuccess(Void value) {
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // The model is set inside the posted runnable, after the dialog is
                        // dismissed and just before LoginSucceed, so the switch happens on the UI
                        // thread.
                        AppManager.getInstance().setNowModel(AppManager.APPModel.LOGIN);
                        JumpActivityUtil.LoginSucceed(ActivityUtils.getTopActivity());
                    }
                });
            }

            @Override
            public void onError(ErrorInfo info) {
                ToastUtils.show(info.getInfo());
                // The login page is reopened right away, while the loader's dismissal is posted to
                // the root view and runs afterwards on the UI thread.
                toLoginActivity();
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
