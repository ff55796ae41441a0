/*
 * Phone-number login screen: the user enters a phone number, asks for an SMS code, types the code,
 * ticks the agreement box and submits. onSupportCreate wires every click and text listener. Text
 * watchers keep the login view enabled only while both inputs look long enough, and tapping login
 * re-validates with toasts before calling the service. A successful code request starts a
 * 60-second countdown that locks the send view; it is held in the countDownTimer field and
 * cancelled on destroy. Agreement link taps and login success go to a LoginStateListener found
 * through getParentBehavior, and are skipped when none is found.
 */
package com.renberia.app.module.user.login;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.commondialog.dialog.LoadingDialog;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BarUtils;
import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.RegexUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.SpanUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.module.other.webview.WebViewActivity;
import com.renberia.app.utils.SPQueryFirstUtil;

public class LoginFragment extends BaseFragment {

    /**
     * Implemented by a host and found through getParentBehavior; every call site checks for null
     * first, so a host may leave it out. The first three are triggered by the clickable spans in
     * the agreement text.
     */
    public interface LoginStateListener {
        /**
         * 开始隐私协议
         */
        void onStartPrivacyAgreement();

        /**
         * 开始用户协议
         */
        void onStartUserAgreement();
        /**
         * 第三方信息共享清单
         */
        void onStartThirdAgreement();

        /**
         * Called from a runnable posted to the root view after the login request succeeds, before
         * the first-login flag is stored.
         */
        void onLoginSuccess();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_login;
    }

    /**
     * Gives the same value as a plain float cast; it is used so the ratio below uses float
     * division rather than integer division.
     */
    private float intToFloat(int i) {
        return  (new Integer(i)).floatValue();
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        // The measured size is only known after layout, so the image is resized from a one-shot
        // global layout listener.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that the setLayoutParams call below, which triggers another
                // layout pass, does not run this again.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = imageView.getMeasuredWidth();
                int height = imageView.getMeasuredHeight();
                LogUtils.d("login",width + " " + height);
                // Aspect ratio of the image as measured, e.g. 360 by 240 gives 1.5.
                float ratio = intToFloat(width)/intToFloat(height);
                LogUtils.dTag("login",ratio);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageView.getLayoutParams());
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                // Keeps that ratio at full screen width: with a 1080 px screen and a ratio of 1.5
                // the height becomes 720. A measured height of 0 gives an infinite ratio and so a
                // height of 0.
                layoutParams.height = (int) (ScreenUtils.getScreenWidth()/ratio);
                LogUtils.d("login",layoutParams.width + " " + layoutParams.height);
                imageView.setLayoutParams(layoutParams);
                LogUtils.d("login",imageView.getMeasuredWidth() + " " + imageView.getMeasuredHeight());
            }
        });

        // Pads the title bar by the status bar height so its content sits below the status bar.
        BarUtils.addPaddingTopEqualStatusBarHeight(findViewById(R.id.titleLayout));
        findViewById(R.id.titleLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        beian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read asynchronously from app config under this key; the page opens
                // only once the consumer receives it.
                QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("agreement/beianhao/url", new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        ActivityUtils.startActivity(BundleUtil.newBuilder()
                                .putString("Url", s)
                                .putString("Title", "备案号 粤ICP备2023001764号-19A")
                                .build(), WebViewActivity.class);
                    }
                });
            }
        });
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is validated, with a toast on failure, before any SMS request
                // is made.
                if (phoneValidInputCheck()) {
                    getCaptchaRequest();
                }
            }
        });
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login runs only when the phone, code and agreement checks all pass, in that
                // order.
                if (loginVerified()) {
                    loginRequest();
                }
            }
        });

        // Without LinkMovementMethod the click spans below would not receive taps.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTextView.setText(new SpanUtils()
                .append("我已阅读并同意以下协议：")
                .append("《隐私政策》")
                .setForegroundColor(Color.parseColor("#EE534D"))
                .setClickSpan(Color.parseColor("#EE534D"), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        if (getParentBehavior(LoginStateListener.class) != null) {
                            getParentBehavior(LoginStateListener.class).onStartPrivacyAgreement();
                        }
                    }
                })
                .append("《用户协议》")
                .setForegroundColor(Color.parseColor("#EE534D"))
                .setClickSpan(Color.parseColor("#EE534D"), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        if (getParentBehavior(LoginStateListener.class) != null) {
                            getParentBehavior(LoginStateListener.class).onStartUserAgreement();
                        }
                    }
                })
                .append("《第三方信息共享清单》")
                .setForegroundColor(Color.parseColor("#EE534D"))
                .setClickSpan(Color.parseColor("#EE534D"), false, new View.OnClickListener() {
                @Override
                public void onClick(View widget) {
                    if (getParentBehavior(LoginStateListener.class) != null) {
                        getParentBehavior(LoginStateListener.class).onStartThirdAgreement();
                    }
                }
                })
                .create());

        // The login view starts disabled; the two watchers below re-evaluate it after every edit.
        setLoginViewEnabled(false);
        inputCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkChangeLoginViewStatus();
            }
        });
        inputPhoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkChangeLoginViewStatus();
            }
        });
    }

    /**
     * Counts raw, untrimmed text length: a phone of 2 or more characters and a code of 4 or more
     * enable login. For example, phone "13" with code "1234" enables it, while code "123" does
     * not. The full format checks still run when login is tapped.
     */
    private void checkChangeLoginViewStatus() {
        if (inputPhoneView.getText().length() > 1 && inputCodeView.getText().length() >= 4) {
            setLoginViewEnabled(true);
        } else {
            setLoginViewEnabled(false);
        }
    }

    /**
     * Below Android M this does nothing, since View.setForeground needs that API level. On M and
     * later a translucent white foreground dims the view while it is disabled.
     */
    private void setLoginViewEnabled(boolean b) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            loginView.setEnabled(b);
            if (b) {
                loginView.setForeground(null);
            } else {
                loginView.setForeground(new ColorDrawable(Color.parseColor("#90FFFFFF")));
            }
        }
    }

    @Override
    public void onSupportDestroy() {
        super.onSupportDestroy();
        // Cancelling here stops pending ticks from updating sendCodeView after the fragment is
        // destroyed.
        stopCountDownTimer();
    }

    /**
     * Holds the latest countdown, which may be running, cancelled or finished; it stays null until
     * the first successful code request.
     */
    private CountDownTimer countDownTimer;

    private void startCountDownTimer() {
        // Cancels any earlier timer so that only one countdown drives sendCodeView.
        stopCountDownTimer();
        // Runs 60 seconds in 1-second ticks; each tick rewrites the label, and onFinish re-enables
        // sending.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                formatSendCodeView(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                enableRetrySend();
            }
        };
        countDownTimer.start();
    }

    private void enableRetrySend() {
        sendCodeView.setText(ResourceUtils.getString(R.string.qiwu_send_verification_code));
        sendCodeView.setEnabled(true);
    }

    /**
     * Disabled while the request is in flight, so repeated taps can't start several SMS requests.
     */
    private void disableRetrySend() {
        sendCodeView.setText("...");
        sendCodeView.setEnabled(false);
    }

    /**
     * Integer division truncates to whole seconds: 45800 ms left is shown as 45.
     */
    private void formatSendCodeView(long e) {
        sendCodeView.setText(String.format(ResourceUtils.getString(R.string.qiwu_re_send), e / 1000));
    }

    /**
     * Cancels the timer but leaves the field set.
     */
    private void stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Locks the send view, then requests an SMS code for the trimmed phone number. Success starts
     * the countdown; failure re-enables sending at once.
     */
    private void getCaptchaRequest() {
        disableRetrySend();
        QiWuService.getInstance().sendSmsCaptcha(inputPhoneView.getText().toString().trim(), null, new APICallback<Void>() {
            // The dialog is created and shown in the callback's initializer, so it appears while
            // the callback is constructed, before sendSmsCaptcha is called.
            final LoadingDialog dialog = new LoadingDialog(getContext()).setLoadingText("Loading...");
            {
                dialog.show();
            }

            @Override
            public void onSuccess(Void result) {
                dialog.dismiss();
                ToastUtils.show(String.format(ResourceUtils.getString(R.string.qiwu_operate_success), ResourceUtils.getString(R.string.qiwu_send_verification_code)));
                // View updates are posted to the root view so that they run on the UI thread's
                // queue.
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        startCountDownTimer();
                    }
                });
            }

            @Override
            public void onError(ErrorInfo error) {
                dialog.dismiss();
                ToastUtils.show(error.getInfo());
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        enableRetrySend();
                    }
                });
            }
        });
    }

    /**
     * Sends the trimmed phone number and the untrimmed code. The loading dialog is shown when the
     * callback is constructed and is dismissed in a posted runnable on either outcome.
     */
    private void loginRequest() {
        QiWuService.getInstance().loginByPhone(inputPhoneView.getText().toString().trim(), inputCodeView.getText().toString(), new APICallback<Void>() {
            final LoadingDialog dialog = new LoadingDialog(getContext()).setLoadingText("Loading...");
            {
                dialog.show();
            }

            @Override
            public void onSuccess(Void result) {
                ToastUtils.show(String.format(ResourceUtils.getString(R.string.qiwu_operate_success), ResourceUtils.getString(R.string.qiwu_login)));
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // The first-login flag is only recorded when a listener is present.
                        if (getParentBehavior(LoginStateListener.class) != null) {
                            getParentBehavior(LoginStateListener.class).onLoginSuccess();
                            // When queryIsFirst returns false for the key, true is stored under it
                            // and updateAction is called with the same key.
                            if (!SPQueryFirstUtil.queryIsFirst("Initial_Login_Phone")) {
                                SPUtils.getInstance().put("Initial_Login_Phone", true);
                                UpdateManager.updateAction("Initial_Login_Phone");
                            }
                        }
                    }
                });

            }

            @Override
            public void onError(ErrorInfo error) {
                ToastUtils.show(error.getInfo());
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Short-circuits, so only the first failing check shows a toast.
     */
    private boolean loginVerified() {
        return phoneValidInputCheck()
                && codeValidInputCheck()
                && checkAgreement();
    }

    /**
     * Empty input and a failed mobile-format check each get their own toast.
     */
    private boolean phoneValidInputCheck() {
        String inputInfo = inputPhoneView.getText().toString().trim();
        if (TextUtils.isEmpty(inputInfo)) {
            ToastUtils.show(ResourceUtils.getString(R.string.qiwu_input_phone));
            return false;
        }
        if (!RegexUtils.isMobileSimple(inputInfo)) {
            ToastUtils.show(ResourceUtils.getString(R.string.qiwu_input_valid_phone));
            return false;
        }
        return true;
    }

    /**
     * Rejects only empty or all-space input; length is not checked here.
     */
    private boolean codeValidInputCheck() {
        String inputInfo = inputCodeView.getText().toString().trim();
        if (TextUtils.isEmpty(inputInfo)) {
            ToastUtils.show(ResourceUtils.getString(R.string.qiwu_input_verification_code));
            return false;
        }
        return true;
    }

    private boolean checkAgreement() {
        if (!agreementView.isChecked()) {
            // Builds one message by putting the user and privacy protocol names and the
            // third-party list title into the agree-protocol format, then putting that result into
            // the checked-page format.
            ToastUtils.show(String.format(ResourceUtils.getString(R.string.qiwu_checked_page_content),
                    String.format(ResourceUtils.getString(R.string.qiwu_agree_protocol),
                            ResourceUtils.getString(R.string.qiwu_user_protocol),
                            ResourceUtils.getString(R.string.qiwu_private_protocol),
                            "第三方信息共享清单")));
            return false;
        }
        return true;
    }

    /**
     * These view fields are tagged only with their layout ids. The listeners set up in
     * onSupportCreate read them, so they must be set before it runs.
     */
    @AutoFindViewId(id = R.id.imageView)
    ImageView imageView;

    @AutoFindViewId(id = R.id.titleLayout)
    View back_titleLayout;

    @AutoFindViewId(id = R.id.beian)
    TextView beian;

    @AutoFindViewId(id = R.id.inputPhoneView)
    EditText inputPhoneView;

    @AutoFindViewId(id = R.id.inputCodeView)
    EditText inputCodeView;

    @AutoFindViewId(id = R.id.sendCodeView)
    TextView sendCodeView;

    @AutoFindViewId(id = R.id.loginView)
    View loginView;

    @AutoFindViewId(id = R.id.agreementView)
    CheckBox agreementView;

    @AutoFindViewId(id = R.id.agreementTextView)
    TextView agreementTextView;
}
