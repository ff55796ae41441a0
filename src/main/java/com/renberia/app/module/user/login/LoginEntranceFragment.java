/*
 * Builds the login entrance screen: a header image scaled to the screen width, a guest login
 * button gated by an agreement checkbox, a phone login button and a line of tappable agreement
 * links. Every action that needs the host goes through LoginEntranceStateListener, fetched from
 * the parent with getParentBehavior, so the hosting activity decides where to navigate. Guest and
 * cruise login requests show a loading dialog, call the service asynchronously, and post their
 * results to the root view so the dialog is dismissed and the listener notified on the UI thread.
 * Several actions report analytics events through UpdateManager.
 */
package com.renberia.app.module.user.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavio.commondialog.dialog.LoadingDialog;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.SpanUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.manager.AppManager;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.utils.SPQueryFirstUtil;

public class LoginEntranceFragment extends BaseFragment{

    @AutoFindViewId(id = R.id.imageView)
    ImageView imageView;
    @AutoFindViewId(id = R.id.firstTypeLoginView)
    View firstTypeLoginView;
    @AutoFindViewId(id = R.id.secondTypeLoginView)
    View secondTypeLoginView;
    /**
     * Must be checked for the guest login button to do anything; see checkAgreement.
     */
    @AutoFindViewId(id = R.id.agreementView)
    CheckBox agreementView;
    @AutoFindViewId(id = R.id.agreementTextView)
    TextView agreementTextView;

    PhoneNumberAuthHelper phoneNumberAuthHelper;
    private static final String POSITIVE_AGREEMENT = "PositiveAgreement";

    /**
     * Multiplies by display density and rounds to the nearest pixel; 10 dp at density 2.75 gives
     * 27.5, rounded to 28.
     */
    private int dpToPx(int dp)
    {
        return Math.round((float)dp * this.getResources().getDisplayMetrics().density);
    }

    /**
     * Yields the same value as a plain (float) cast; used so the aspect ratio below is float
     * division, since 3 / 2 in ints gives 1 but 3f / 2f gives 1.5.
     */
    private float intToFloat(int i)
    {
        return new Integer(i).floatValue();
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState)
    {
        super.onSupportCreate(savedInstanceState);
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // Scale the image to the screen width while keeping the drawable's aspect ratio
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removed first so the resize runs only on the first layout pass; setLayoutParams
                // below triggers another layout that would otherwise call this again.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Uses the drawable's bounds, not the view's size, so the ratio comes from the
                // image itself.
                int w = imageView.getDrawable().getBounds().width();
                int h = imageView.getDrawable().getBounds().height();
                LogUtils.d("login",w + " " + h);
                // Aspect ratio width over height; bounds of 1080 by 540 give 2.0.
                float rite = intToFloat(w) / intToFloat(h);
                LogUtils.dTag("login",rite);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageView.getLayoutParams());
                // The width follows the parent.
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                // Height is screen width divided by the ratio, so a ratio of 2.0 on a 1440 px wide
                // screen gives 720. A drawable of height 0 gives an infinite ratio and so a height
                // of 0.
                params.height = (int)(ScreenUtils.getScreenWidth() / rite);
                LogUtils.d("login",params.width + " " + params.height);
                imageView.setLayoutParams(params);
                // The measured size logged here is still from the previous pass, because the new
                // params take effect on the next layout.
                LogUtils.d("login",imageView.getMeasuredWidth() + " " + imageView.getMeasuredHeight());
            }
        });
        firstTypeLoginView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // An unchecked agreement box stops the guest flow, and checkAgreement explains why
                // in a toast.
                if (checkAgreement()) {
                    sendGuestLoginRequest();
                    UpdateManager.updateAction("Guest_Login");
                    // The first-guest event is reported only when queryIsFirst returns false for
                    // this key, after which true is stored under the same key.
                    if(!SPQueryFirstUtil.queryIsFirst("Initial_Login_Guest"))
                    {
                        SPUtils.getInstance().put("Initial_Login_Guest", true);
                        UpdateManager.updateAction("Initial_Login_Guest");
                    }
                }
            }
        });
        secondTypeLoginView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Phone login goes straight to the host without the agreement check that the guest
                // button applies.
                getParentBehavior(LoginEntranceStateListener.class).onStartPhoneLogin();
                UpdateManager.updateAction("Phone_Login");
            }
        });
        // Needed for the click spans set below to receive taps; without it the links render but do
        // nothing when touched.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Each setClickSpan applies to the segment appended just before it, so each bracketed
        // title opens its own agreement page through the host.
        agreementTextView.setText(new SpanUtils().append("我已阅读并同意以下协议：")
                .append("《隐私政策》")
                .setForegroundColor(Color.parseColor("#F2C076"))
                .setClickSpan(Color.parseColor("#FFF2C076"), false
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Skips the call when the parent does not provide the listener.
                                if(getParentBehavior(LoginEntranceStateListener.class)!=null){
                                    getParentBehavior(LoginEntranceStateListener.class).onStartPrivacyAgreement();
                                }

                            }
                        })
                .append("《用户协议》")
                .setForegroundColor(Color.parseColor("#FFF2C076"))
                .setClickSpan(Color.parseColor("#FFF2C076"), false
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(getParentBehavior(LoginEntranceActivity.class)!=null){
                                    getParentBehavior(LoginEntranceStateListener.class).onStartUserAgreement();
                                }

                            }
                        })
                .append("《第三方信息共享清单》")
                .setForegroundColor(Color.parseColor("#FFF2C076"))
                .setClickSpan(Color.parseColor("#FFF2C076"), false
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(getParentBehavior(LoginEntranceActivity.class)!=null){
                                    getParentBehavior(LoginEntranceStateListener.class).onStartThirdAgreement();
                                }
                            }
                        })
                .create());

        // Recorded once per creation, after all views are wired.
        UpdateManager.updateAction("Enter_Login_Page");
    }
    /**
     * On success sets the LOGIN model and notifies the host; on error it toasts the service
     * message and only dismisses the dialog, leaving the user on this screen to try again.
     */
    private void sendGuestLoginRequest()
    {
        LoadingDialog dialog = new LoadingDialog(getContext()).setLoadingText("Loading...");
        dialog.show();
        QiWuService.getInstance().guestLogin(new APICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Posted to the root view so the dismissal and listener call run on the UI thread,
                // whatever thread the callback arrives on.
                getRootView().post(new Runnable()
                {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        AppManager.getInstance().setNowModel(AppManager.APPModel.LOGIN);
                        if(getParentBehavior(LoginEntranceStateListener.class)!=null){
                            getParentBehavior(LoginEntranceStateListener.class).onGuestLoginSuccess();
                        }

                    }
                });
            }

            @Override
            public void onError(ErrorInfo info) {
                // The toast is shown at once, before the dismissal is posted.
                ToastUtils.show(info.getInfo());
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
     * Same flow as sendGuestLoginRequest, but calls the cruise guest endpoint, sets the CRUISE
     * model and notifies onCruiseLoginSuccess.
     */
    private void sendCruiseGuestLoginRequest()
    {
        LoadingDialog dialog = new LoadingDialog(getContext()).setLoadingText("Loading...");
        dialog.show();
        QiWuService.getInstance().CruiseGuestLogin(new APICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                getRootView().post(new Runnable()
                {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        AppManager.getInstance().setNowModel(AppManager.APPModel.CRUISE);
                        if(getParentBehavior(LoginEntranceStateListener.class)!=null){
                            getParentBehavior(LoginEntranceStateListener.class).onCruiseLoginSuccess();
                        }

                    }
                });
            }

            @Override
            public void onError(ErrorInfo info) {
                ToastUtils.show(info.getInfo());
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        });
    }
    private boolean checkAgreement() {
        if (!agreementView.isChecked()) {
            // The inner format fills the agreement template with the user protocol name, the
            // privacy protocol name and the third-party list label; the outer format puts that
            // sentence into the checked-page template.
            String protocolText = String.format(
                    ResourceUtils.getString(R.string.qiwu_checked_page_content),
                    String.format(ResourceUtils.getString(R.string.qiwu_agree_protocol),
                            ResourceUtils.getString(R.string.qiwu_user_protocol),
                            ResourceUtils.getString(R.string.qiwu_private_protocol),
                            "第三方信息共享清单")
            );

            // Returns false after the toast so the caller skips the login request.
            ToastUtils.show(protocolText);
            return false;
        }
        return true;
    }


    @Override
    public int getLayoutId() {
        return R.layout.layout_login_entrance;
    }

    /**
     * Implemented by the hosting activity and resolved through getParentBehavior; the fragment
     * routes every navigation and agreement page through it rather than starting activities
     * itself.
     */
    public interface LoginEntranceStateListener{
        void onGuestLoginSuccess();
        void onStartUserAgreement();
        void onStartThirdAgreement();
        void onStartPrivacyAgreement();
        void onStartPhoneLogin();
        void onCruiseLoginSuccess();
    }
}
