/*
 * Starts the app's screens with the extras each one reads, and runs the startup sequence that
 * follows a login. Story chats first open LoadingActivity with the story name and a request code.
 * jumpToLoadEndActivity opens ChatActivity directly and reads the send time and background from
 * the LoadChatManager singleton. JumpToMainActivity initialises the local data actions, then
 * chains the role card, config and physical power managers through callbacks. Only at the end of
 * that chain, on the UI thread, does it choose between VirtualImageChooseActivity and MainActivity
 * and finish the caller. At the same time it fetches the role-show config and preloads head
 * portraits, appending each decoded bitmap to MainActivity.mainPortraitBitmap.
 */
package com.renberia.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.chatapi.ChatMessage;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.registry.RegistryManager;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.renberia.app.App;
import com.renberia.app.api.model.AgreementConfig;
import com.renberia.app.api.model.RoleShowListEntity;
import com.renberia.app.dao.action.FateLoveAction;
import com.renberia.app.dao.action.PhysicalPowerAction;
import com.renberia.app.dao.action.RoleCardDaoAction;
import com.renberia.app.dao.action.VirtualImageAction;
import com.renberia.app.dao.action.WorkBGMDaoAction;
import com.renberia.app.dao.entity.VirtualImageDaoEntity;
import com.renberia.app.manager.AppManager;
import com.renberia.app.manager.FateSettingManager;
import com.renberia.app.manager.PhysicalPowerManager;
import com.renberia.app.manager.RoleCardManager;
import com.renberia.app.manager.TipsSwitchSettingManager;
import com.renberia.app.manager.config.AppConfigManager;
import com.renberia.app.manager.config.NewImmerseConfigManager;
import com.renberia.app.module.main.MainActivity;
import com.renberia.app.module.story.chat.ChatActivity;
import com.renberia.app.module.story.load.LoadChatManager;
import com.renberia.app.module.story.load.LoadingActivity;
import com.renberia.app.module.user.card.UserCardActivity;
import com.renberia.app.module.user.card.UserCardShowActivity;
import com.renberia.app.module.user.fate.FateActivity;
import com.renberia.app.module.user.login.LoginActivity;
import com.renberia.app.module.user.login.LoginEntranceActivity;
import com.renberia.app.module.user.virtual.VirtualImageChooseActivity;
import com.taobao.sophix.SophixManager;

import java.util.ArrayList;
import java.util.List;

public class JumpActivityUtil {
    public static int FATE_JUMP_USER_CARD = 5;//查看用户卡片的标签

    //登录成功之后跳转到主页需做初始化
    public static void JumpToMainInit(){
        // Each data action singleton is initialised here before any screen that reads it is
        // started. JumpToMainActivity calls this first, before RoleCardManager starts. The patch
        // query comes last, after the local initialisers.
        VirtualImageAction.getInstance().init();
        PhysicalPowerAction.getInstance().init();
        RoleCardDaoAction.getInstance().init();
        FateLoveAction.getInstance().init();
        WorkBGMDaoAction.getInstance().init();
        SophixManager.getInstance().queryAndLoadNewPatch();
    }

    public static void jumpToChatActivity(Activity activity, String storyName){
        // Passes -1 as the request code. jumpToLoadEndActivity treats any code <= 0 as a plain
        // start rather than a start for result.
        jumpToLoadChatActivity(activity,storyName,-1);
    }



    /**
     * A requestCode <= 0 gives a plain start from the given activity. A positive code starts
     * ChatActivity for result from ActivityUtils.getTopActivity() rather than from the activity
     * argument, so the result goes to whichever activity is on top. Both branches send the same
     * four extras (StoryName, ChatMessage, send_chat_time, background_pos), so a key added to one
     * branch must be added to the other too.
     */
    public static void jumpToLoadEndActivity(final Activity activity, String storyName,ChatMessage chatMessage,int requestCode){
        if (requestCode<=0){
            Intent intent = new Intent(activity, ChatActivity.class);
            Bundle bundle = new Bundle();
            LogUtils.d("获取背景图",LoadChatManager.getInstance().normalBackGround);
            bundle.putString("StoryName", storyName);
            bundle.putSerializable("ChatMessage", chatMessage);

            //单纯发送时间
            bundle.putLong("send_chat_time",LoadChatManager.getInstance().send_chat_time);
            bundle.putString("background_pos",LoadChatManager.getInstance().chatBackgroundStr);

            intent.putExtras(bundle);
            ActivityUtils.startActivity(intent);
        }else{
            Bundle bundle = BundleUtil.newBuilder()
                    .putLong("send_chat_time",LoadChatManager.getInstance().send_chat_time)
                    .putString("StoryName", storyName)
                    .putSerializable("ChatMessage", chatMessage)
                    .putString("background_pos",LoadChatManager.getInstance().chatBackgroundStr)
                    .build();
            ActivityUtils.startActivityForResult(bundle,ActivityUtils.getTopActivity(),ChatActivity.class,requestCode);
        }
    }

    /**
     * Every chat start passes through LoadingActivity first. The story name and request code
     * travel under LoadingActivity's own key constants, not under the literal keys that
     * ChatActivity receives.
     */
    private static void jumpToLoadChatActivity(Activity activity,String storyName,int requestCode) {
        Intent intent = new Intent(activity, LoadingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(LoadingActivity.WOKE_NAME_KEY, storyName);
        bundle.putInt(LoadingActivity.REQUEST_CODE,requestCode);
        intent.putExtras(bundle);
        ActivityUtils.startActivity(intent);
    }

    public static void jumpToChatActivityResult(Activity activity, String storyName, int requestCode) {
        // Same route as jumpToChatActivity, but the caller's request code is passed on instead of
        // -1.
        jumpToLoadChatActivity(activity,storyName,requestCode);
    }

    public static void jumpFateActivity(Activity activity, String workName) {
        Intent intent = new Intent(activity, FateActivity.class);
        intent.putExtras(BundleUtil.newBuilder().putString("WorkName", workName).build());
        ActivityUtils.startActivity(intent, 0, 0);
    }

    public static void jumpFateActivityResult(Activity activity, String workName, int roleId, int requestCode) {
        // The request code is sent twice: as the start-for-result code and as the "requestCode"
        // extra that FateActivity can read. The start comes from the top activity, and the
        // activity parameter is not used.
        Bundle bundle = BundleUtil.newBuilder().putString("WorkName", workName)
                .putInt("role_id", roleId)
                .putInt("requestCode", requestCode)
                .build();
        ActivityUtils.startActivityForResult(bundle, ActivityUtils.getTopActivity(), FateActivity.class, requestCode);
    }

    public static void jumpToVirtualChooseActivity(final Activity activity, final String source) {

        // VirtualImageChooseActivity opens only after the "virtualImage" config string arrives in
        // this callback. That string is forwarded as the "config" extra, and source is passed
        // through unchanged, for example "Login" from JumpToMainActivity.
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("virtualImage", new Consumer<String>() {
            @Override
            public void accept(String s) {
                LogUtils.d("获取配置信息");
                Intent intent = new Intent(activity, VirtualImageChooseActivity.class);
                intent.putExtras(BundleUtil.newBuilder().putString("config", s).putString("source", source).build());
                ActivityUtils.startActivity(intent, 0, 0);
            }
        });

    }

    public static void jumpToUserCardActivity(Activity activity){
        Intent intent = new Intent(activity, UserCardActivity.class);
        ActivityUtils.startActivity(intent, 0, 0);
    }

    public static void jumpToUserCardShowActivity(Activity activity, int fromFragmentTag, String cardType){
        Intent intent = new Intent(activity, UserCardShowActivity.class);
        // The keys do not match the parameter names: fromFragmentTag is stored under "role_id" and
        // cardType under "source", so UserCardShowActivity has to read those keys.
        Bundle bundle = BundleUtil.newBuilder()
                .putInt("role_id",fromFragmentTag)
                .putString("source",cardType)
                .build();
        intent.putExtras(bundle);

        ActivityUtils.startActivity(intent, 0, 0);
    }

    public static void JumpToLoginActivity(Activity activity){
        // The activity starts directly with no flags, so the calling screen stays on the back
        // stack unless it finishes itself.
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public static void JumpToLoginEntranceActivity(Activity activity){
        activity.startActivity(new Intent(activity, LoginEntranceActivity.class));
    }

    /**
     * The agreement config request is asynchronous and is not awaited. The registry flag is set
     * and navigation starts at once, so the agreement version may be stored after MainActivity is
     * already showing. An empty string leaves the stored version unchanged.
     */
    public static void LoginSucceed(Activity activity) {
        //获取用户协议版本信息
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("agreement", new Consumer<String>() {
            @Override
            public void accept(String s) {

                LogUtils.d("获取卡片信息", s);
                if (!TextUtils.isEmpty(s)) {
                    AgreementConfig agreementConfig = JsonConverter.fromJson(s, AgreementConfig.class);
                    AppManager.getInstance().setAgreementVersion(agreementConfig);
                }

            }
        });
        RegistryManager.getInstance().put("/App/AgreementCompliance", true);
        // NEW_TASK | CLEAR_TASK replaces the current task, so the login screens are not left
        // behind the Back button.
        JumpToMainActivity(activity, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public static void CruiseLoginSucceed(Activity activity){
        // Same navigation as LoginSucceed, without the agreement fetch or the registry flag.
        JumpToMainActivity(activity,Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public static void JumpToMainActivity(Activity activity) {
        // Plain NEW_TASK, with no CLEAR_TASK, so the activities already in the task are kept.
        JumpToMainActivity(activity, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void JumpToMainActivity(final Activity activity, final int flag){
        //登录成功初始化角色卡片数据
        JumpToMainInit();
        // The Boolean passed to each init callback is never checked, so navigation goes ahead
        // whether or not a step succeeded. The order is fixed: role cards, then the config, fate
        // and tips managers, then physical power, and only then the jump.
        RoleCardManager.getInstance().Init(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                AppConfigManager.getInstance().init();
                NewImmerseConfigManager.getInstance().init();
                FateSettingManager.getInstance().Init();
                TipsSwitchSettingManager.getInstance().Init();

                PhysicalPowerManager.getInstance().Init(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // ThreadUtils.runOnUiThread moves the navigation and finish onto the main
                        // thread, whichever thread delivers the PhysicalPowerManager callback.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
//                登录成功且初始化完毕

                                //登录成功之后先判断有无配置身体  若已配置 跳转到主页面  若未配  先去配置身体
                                VirtualImageAction instance = VirtualImageAction.getInstance();
                                VirtualImageDaoEntity virtualImageDaoEntity = instance.queryCurrentData();
                                // A null or empty body id sends the user to
                                // VirtualImageChooseActivity with source "Login" instead of
                                // MainActivity.
                                if (virtualImageDaoEntity.getBodyId()==null||virtualImageDaoEntity.getBodyId().isEmpty()){
                                    JumpActivityUtil.jumpToVirtualChooseActivity(activity, "Login");
                                }else{
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    // A flag of 0 would leave the intent with no flags, so
                                    // NEW_TASK is used in that case.
                                    if (flag!=0){
                                        intent.setFlags(flag);
                                    }else{
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    ActivityUtils.startActivity(intent,0,0);
                                }
                                // The caller is finished in both branches, after the next screen
                                // has been started. In the VirtualImageChooseActivity branch that
                                // screen opens later, when its config callback fires.
                                activity.finish();
                            }

                        });
                    }
                });
            }
        });

        // This request starts straight after the init chain is kicked off and runs alongside it,
        // so portrait caching never delays navigation.
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("roleShow/roleShow", new Consumer<String>() {
            @Override
            public void accept(String s) {
                LogUtils.d("roleShow: " + s);

                // The loops below run only for a non-null, non-empty list.
                List<RoleShowListEntity> roleShowListEntityList = JsonConverter.fromJsonArray(s, RoleShowListEntity.class);

                // 缓存角色图片
                if (roleShowListEntityList!=null&&roleShowListEntityList.size()>0){
                    List<RoleShowListEntity.RoleShowInfo> roleShowInfoList = new ArrayList<>();

                    for (RoleShowListEntity roleShowListEntity : roleShowListEntityList){
                        // Only each entry's getBoy() info is collected, and the guide list of each
                        // one is walked below.
                        roleShowInfoList.add(roleShowListEntity.getBoy());
                    }

                    for (RoleShowListEntity.RoleShowInfo roleShowInfo : roleShowInfoList){
                        List<RoleShowListEntity.RoleShowInfo.Guide> guideList = roleShowInfo.getGuide();
                        for (RoleShowListEntity.RoleShowInfo.Guide guide : guideList){

                            // Each portrait URL is loaded twice. A preload with
                            // DiskCacheStrategy.ALL fills Glide's disk cache, and a bitmap load
                            // into a CustomTarget appends the result to
                            // MainActivity.mainPortraitBitmap. Bitmaps are appended in the order
                            // the loads complete, not in list order.
                            RequestBuilder<Drawable> simpleTarget = Glide.with(App.sContext)
                                    .load(guide.getHead_portrait())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL);
                            simpleTarget.preload();

                            Glide.with(App.sContext)
                                    .asBitmap()
                                    .load(guide.getHead_portrait())
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            LogUtils.d("roleShow: onResourceReady: "+ guide.getHead_portrait());

                                            MainActivity.mainPortraitBitmap.add(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                            // Only logged; nothing is removed from
                                            // mainPortraitBitmap here.
                                            LogUtils.d("roleShow: onLoadCleared: "+guide.getHead_portrait());
                                        }
                                    });
                        }

                    }
                }

            }
        });
    }
}
