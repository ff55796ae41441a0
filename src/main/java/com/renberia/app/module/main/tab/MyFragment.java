/*
 * Drives the profile tab: it fills in the nickname, stamina, fate meter and player figure, and
 * places role portraits into four fixed image slots from a remote "roleShow/roleShow" config
 * string. Each time the fragment becomes visible it reloads the stored virtual-image record,
 * refreshes the user info and requests the role config. The config callback then either runs the
 * one-time scripted guide (startGuide) or places the portraits directly (setRoleImage), and it
 * queries the bulletin board before or after that step. The guide and the direct placement both
 * use playShowRole_Screen and the same index-to-slot mapping. The isStartGuide flag blocks
 * portrait taps while the guide is on screen, and a user-info listener, registered in
 * onSupportCreate and removed in onSupportDestroy, re-runs the nickname and fate refresh.
 */
package com.renberia.app.module.main.tab;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.listener.OnPageChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.bumptech.glide.Glide;
import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.qiwuservice.UserInfo;
import com.dravavio.registry.RegistryManager;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.renberia.app.R;
import com.renberia.app.api.model.RoleShowListEntity;
import com.renberia.app.api.model.UnLockScore;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.dao.action.VirtualImageAction;
import com.renberia.app.dao.entity.RoleCardDaoEntity;
import com.renberia.app.dao.entity.VirtualImageDaoEntity;
import com.renberia.app.manager.AppManager;
import com.renberia.app.manager.FateSettingManager;
import com.renberia.app.manager.PhysicalPowerManager;
import com.renberia.app.manager.RoleCardManager;
import com.renberia.app.module.main.MainActivity;
import com.renberia.app.module.other.setting.UserSettingActivity;
import com.renberia.app.module.story.history.StoryHistoryActivity;
import com.renberia.app.module.user.info.UserInfoDetailActivity;
import com.renberia.app.module.user.vip.UserVipCenterActivity;
import com.renberia.app.module.user.virtual.model.VirtualImageConfig;
import com.renberia.app.utils.BulletinBoardUtils;
import com.renberia.app.utils.JumpActivityUtil;
import com.renberia.app.utils.SoundPoolUtils;
import com.renberia.app.widget.Exp_WaveView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的界面
 */
public class MyFragment extends BaseFragment {

    private static final String TAG = "MyFragment";

    @AutoFindViewId(id = R.id.use_nick_name)
    private TextView user_nick_name;
    @AutoFindViewId(id = R.id.user_vip_btn)
    private ImageView user_vip;
    @AutoFindViewId(id = R.id.physical_power_text)
    private TextView physical_power_text;
    @AutoFindViewId(id = R.id.user_collect)
    private View user_collect;
    @AutoFindViewId(id = R.id.user_history)
    private View history;
    @AutoFindViewId(id = R.id.setting_view)
    private View setting;

    @AutoFindViewId(id = R.id.user_player_setting)
    private ImageView user_player_setting;
    @AutoFindViewId(id = R.id.player_image)
    private ImageView player_image;
    /**
     * Stored virtual-image record, read again on every visibility. Its sex id decides whether the
     * guide may start and whether the boy or the girl entry of each role config is shown.
     */
    private VirtualImageDaoEntity currentUserVirtual;
    @AutoFindViewId(id = R.id.user_love_btn)
    private Exp_WaveView user_love_btn;

    @AutoFindViewId(id = R.id.player_left_1)
    private ImageView role_left_1;
    @AutoFindViewId(id = R.id.player_left_2)
    private ImageView role_left_2;
    @AutoFindViewId(id = R.id.player_right_1)
    private ImageView role_right_1;
    @AutoFindViewId(id = R.id.player_right_2)
    private ImageView role_right_2;

    @AutoFindViewId(id = R.id.user_card)
    private ImageView user_card;


    @AutoFindViewId(id = R.id.exp_text)
    private TextView exp_text;
    @AutoFindViewId(id = R.id.love_text)
    private TextView love_text;
    @AutoFindViewId(id = R.id.love_text_box)
    private View love_text_box;
    @AutoFindViewId(id = R.id.user_love_point)
    private View user_love_point;

    /**
     * 是否是玩家引导
     */
    private Boolean isUserGuide;


    @Override
    public int getLayoutId() {
        return R.layout.layout_my_rebuild;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // Read here so the field is set before any tap handler can run. onSupportVisible reads it
        // again to pick up changes made while the fragment was hidden.
        this.currentUserVirtual = VirtualImageAction.getInstance().queryCurrentData();
        // Registry flag that defaults to false. It is stored as true just before the scripted
        // guide starts, so the guide starts at most once while that registry value persists.
        isUserGuide = RegistryManager.getInstance().getBoolean("isUserGuide_1", false);

        // In cruise mode the VIP, settings and nickname buttons show the cruise dialog instead of
        // opening their screens. The history, avatar and card buttons open their screens in every
        // mode.
        user_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppManager.getInstance().isCruiseModel()) {
                    AppManager.getInstance().showCruiseDiaLog(getContext());
                } else {
                    ActivityUtils.startActivity(BundleUtil.newBuilder()
                            .putString("WorkName", "成为VIP")
                            .build(), UserVipCenterActivity.class);
                }
            }
        });
        user_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(StoryHistoryActivity.class);
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppManager.getInstance().isCruiseModel()) {
                    AppManager.getInstance().showCruiseDiaLog(getContext());
                } else {
                    ActivityUtils.startActivity(UserSettingActivity.class);
                }
            }
        });

        user_player_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpActivityUtil.jumpToVirtualChooseActivity(ActivityUtils.getTopActivity(), "User");
            }
        });

        user_nick_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppManager.getInstance().isCruiseModel()) {
                    AppManager.getInstance().showCruiseDiaLog(getContext());
                } else {
                    ActivityUtils.startActivity(UserInfoDetailActivity.class);
                }
            }
        });

        user_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpActivityUtil.jumpToUserCardActivity(getActivity());

            }
        });

        // Registered here and removed in onSupportDestroy, so the listener lives exactly as long
        // as the fragment.
        QiWuService.getInstance().registerOnUserInfoChangedListener(onUserInfoChangedListener);
    }

    @Override
    public void onSupportDestroy() {
        super.onSupportDestroy();
        QiWuService.getInstance().unregisterOnUserInfoChangedListener(onUserInfoChangedListener);
    }

    /**
     * Runs on every show of the tab. The local views refresh first, then the role config request
     * decides between the scripted guide and direct slot placement.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        this.currentUserVirtual = VirtualImageAction.getInstance().queryCurrentData();
        refreshUserInfo();
        loadTopAreaState();
        setPlayerImage();

        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue
                ("roleShow/roleShow", new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        // The parsed list is used only when it is non-null and non-empty;
                        // otherwise the slots keep whatever they showed before.
                        List<RoleShowListEntity> roleShowListEntities = JsonConverter.fromJsonArray(s,
                                RoleShowListEntity.class);

                        if (roleShowListEntities != null && roleShowListEntities.size() > 0) {
                            roleList.clear();
                            roleList.addAll(roleShowListEntities);

                            // The guide is only for a user whose sex id is 0 and who has not had
                            // it yet. The flag is stored and set in memory before startGuide, so a
                            // repeat visibility during the guide takes the else branch and does
                            // not start a second guide.
                            if (!isUserGuide && currentUserVirtual.getSexId() == 0) {
                                if (currentUserVirtual.getSexId() == 0) {
                                    RegistryManager.getInstance().put("isUserGuide_1", true);
                                    isUserGuide = true;
                                    // The guide places its own portraits page by page, so
                                    // setRoleImage is not called on this path. The bulletin board
                                    // is queried only after the guide has been removed.
                                    startGuide(roleShowListEntities, new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) {
                                            BulletinBoardUtils.queryBulletinBoard(getActivity());
                                        }
                                    });
                                }
                            } else {
                                // On the first visibility the bulletin board is queried first and
                                // the portraits are laid out in its callback. Later visibilities
                                // lay them out directly.
                                if (isFistShow) {
                                    BulletinBoardUtils.queryBulletinBoard(getActivity(), new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) {
                                            setRoleImage(roleShowListEntities, 0);
                                        }
                                    });
                                } else {
                                    setRoleImage(roleShowListEntities, 0);
                                }
                            }
                        }
                    }
                });
        // Cleared right after the request is issued. The callback reads the field at the time it
        // runs, not the value it had when the request was made.
        isFistShow = false;
    }

    /**
     * Shows the stamina text only when the stamina feature is open. When the feature is closed,
     * the view keeps whatever visibility it already had.
     */
    private void loadTopAreaState() {
        LogUtils.i(TAG, "refreshVIP");
        if (PhysicalPowerManager.getInstance().isOpen) {
            String physicalPowerText = PhysicalPowerManager.getInstance().getPhysicalPowerText();
            physical_power_text.setVisibility(View.VISIBLE);
            physical_power_text.setText(" " + physicalPowerText);
        }
    }

    /**
     * Posting to the root view's queue runs the refresh on the UI thread, whatever thread the
     * service calls back from.
     */
    private QiWuService.OnUserInfoChangedListener onUserInfoChangedListener = new QiWuService.OnUserInfoChangedListener() {
        @Override
        public void onUserInfoChanged(UserInfo userInfo) {
            getRootView().post(new Runnable() {
                @Override
                public void run() {
                    refreshUserInfo();
                }
            });
        }
    };

    /**
     * Picks the nickname text in priority order: the cruise-mode login prompt, then the unknown
     * placeholder when there is no user info, then the first seven characters of the user id when
     * the nickname is empty, and otherwise the nickname. It then shows and fills the fate meter,
     * or hides it when the fate feature is closed.
     */
    private void refreshUserInfo() {
        UserInfo userInfo = QiWuService.getInstance().getUserInfo();
        if (AppManager.getInstance().isCruiseModel()) {
            user_nick_name.setText("立即登录");
            user_nick_name.setTextColor(Color.WHITE);
            user_nick_name.setBackgroundResource(R.mipmap.cruise_btn);
        } else if (userInfo == null) {
            user_nick_name.setText(ResourceUtils.getString(R.string.qiwu_unknow));
        } else if (TextUtils.isEmpty(userInfo.getNickName())) {
            // For the id "a1b2c3d4e5" this shows "a1b2c3d". TextUtils.substring copies exactly
            // seven characters, so the id needs at least that many.
            user_nick_name.setText(TextUtils.substring(userInfo.getId(), 0, 7));
        } else {
            user_nick_name.setText(userInfo.getNickName());
        }

        if (FateSettingManager.getInstance().isOpen) {
            user_love_btn.setVisibility(View.VISIBLE);
            user_love_btn.waveAnimation();

            // Shows the locally known fate count at once. The config query below then sets the
            // progress and the explanation text.
            int currentFateNum = FateSettingManager.getInstance().getCurrentFateNum();
            exp_text.setText(String.valueOf(currentFateNum));

            FateSettingManager.getInstance().queryChatNowConfig(new FateSettingManager.FataChatNumListener() {
                @Override
                public void chatNumExp(UnLockScore unLockScore, int FateNum) {
                    user_love_btn.setProgressValue(FateNum, unLockScore.getScore());
                    // A server intro that contains %d is used as a format string, with the fate
                    // count and then the bond score as arguments. Java ignores surplus format
                    // arguments, so an intro with a single %d shows only the fate count. An intro
                    // without %d is shown unchanged.
                    if (!TextUtils.isEmpty(FateSettingManager.getInstance().fateSettingEntity.getIntro())) {
                        if (FateSettingManager.getInstance().fateSettingEntity.getIntro().contains("%d")) {
                            love_text.setText(String.format(FateSettingManager.getInstance().fateSettingEntity.getIntro(), FateNum,
                                    unLockScore.getScore()));
                        } else {
                            love_text.setText(FateSettingManager.getInstance().fateSettingEntity.getIntro());
                        }
                    } else {
                        // An empty intro falls back to this built-in text. With FateNum 3 and a
                        // score of 10, it ends with "羁绊值：3/10".
                        love_text.setText(String.format("你的当前情缘数。\n" +
                                "每开启一个轮回故事消耗一点情缘。\n" +
                                "情缘每天恢复2点。\n" +
                                "重新进入已开启的轮回故事无需消耗情缘。\n" +
                                " 羁绊值：%d/%d", FateNum, unLockScore.getScore()));
                    }

                }
            });

            // The red dot stays visible until the first release on the fate button. That release
            // stores UserFateCLick, so later refreshes do not show the dot again.
            isFistClick = SPUtils.getInstance().getBoolean("UserFateCLick", false);
            if (!isFistClick) {
                user_love_point.setVisibility(View.VISIBLE);
            }

            // Pressing shows the explanation box, and releasing or cancelling hides it. The touch
            // listener is set again on each refresh and replaces the previous one.
            user_love_btn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            love_text_box.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            love_text_box.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_UP:
                            love_text_box.setVisibility(View.GONE);
                            if (!isFistClick) {
                                isFistClick = true;
                                SPUtils.getInstance().put("UserFateCLick", true);
                                user_love_point.setVisibility(View.GONE);
                            }

                            break;
                    }
                    // Returning true consumes every touch event, so the button's own click
                    // handling does not run and the box stays tied to the press.
                    return true;
                }
            });

        } else {
            user_love_btn.setVisibility(View.GONE);
        }
    }

    int lastSex = 0;

    /**
     * Fetches the "virtualImage" config and looks for the body image whose id equals the stored
     * body id: in the girls list for sex id 0, otherwise in the boys list. The first match is
     * sized to 250 x 366 dp and loaded. With no match, or with a null body id, the player image is
     * left unchanged.
     */
    public void setPlayerImage() {
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("virtualImage", new Consumer<String>() {
            @Override
            public void accept(String s) {
                VirtualImageConfig config = JsonConverter.fromJson(s, VirtualImageConfig.class);

                // Queried again inside the callback rather than taken from currentUserVirtual, so
                // the lookup uses the record as it is stored when the config arrives.
                VirtualImageDaoEntity virtualImageDaoEntity = VirtualImageAction.getInstance().queryCurrentData(true);
                LogUtils.d("设置身体图片", virtualImageDaoEntity.getBodyId());
                // Sex id 0 takes from the girls list here, while setRoleImage takes the boy entry
                // for the same sex id. The player figure and the shown roles therefore come from
                // opposite lists.
                if (virtualImageDaoEntity.getSexId() == 0) {
                    for (VirtualImageConfig.ImageModel item : config.getGirls()) {
                        if (item.getId() != null && virtualImageDaoEntity.getBodyId() != null) {
                            if (virtualImageDaoEntity.getBodyId().equals(item.getId())) {
                                // Posting moves the layout change and the image load onto the
                                // view's UI-thread queue, whichever thread delivered the config.
                                player_image.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) player_image.getLayoutParams();
                                        layoutParams.width = ScreenUtils.dp2px(250);
                                        layoutParams.height = ScreenUtils.dp2px(366);
                                        player_image.setLayoutParams(layoutParams);
                                        ImageLoader.loadImage(getActivity(), item.getImage(), player_image);
                                    }
                                });
                                // Stops at the first matching id, so any later entry with the same
                                // id is ignored.
                                break;
                            }
                        }
                    }
                } else {
                    for (VirtualImageConfig.ImageModel item : config.getBoys()) {
                        if (item.getId() != null && virtualImageDaoEntity.getBodyId() != null) {
                            if (virtualImageDaoEntity.getBodyId().equals(item.getId())) {
                                player_image.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) player_image.getLayoutParams();
                                        layoutParams.width = ScreenUtils.dp2px(250);
                                        layoutParams.height = ScreenUtils.dp2px(366);
                                        player_image.setLayoutParams(layoutParams);
                                        ImageLoader.loadImage(getContext(), item.getImage(), player_image);
                                    }
                                });
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * True until the first visibility has issued its role config request. It decides whether the
     * bulletin board is queried before the portraits are placed.
     */
    Boolean isFistShow = true;

    /**
     * Latest non-empty role config list, replaced as a whole on each successful fetch.
     */
    private List<RoleShowListEntity> roleList = new ArrayList<>();

    /**
     * In-memory copy of the stored UserFateCLick flag; it becomes true once the fate button has
     * been released at least once.
     */
    Boolean isFistClick = false;

    /**
     * True from the start of startGuide until the closing highlight page inflates. While it is
     * true, tapping a role portrait does not open its card page.
     */
    boolean isStartGuide = false;

    /**
     * Places one role config entry into its slot, then recurses with index + 1 until the list
     * ends, so the recursion depth equals the list length. Indexes 0, 1, 2 and 3 map to right_1,
     * left_2, right_2 and left_1. Entries from index 4 on get no slot but are still walked. For a
     * three-entry list, the calls fill right_1, left_2 and right_2 and leave left_1 as it was.
     */
    public void setRoleImage(List<RoleShowListEntity> roleShowListEntities, int index) {


        RoleShowListEntity.RoleShowInfo roleShowInfo;

        // Sex id 0 shows the boy entry of each role, and any other sex id shows the girl entry.
        if (currentUserVirtual.getSexId() == 0) {
            roleShowInfo = roleShowListEntities.get(index).getBoy();
        } else {
            roleShowInfo = roleShowListEntities.get(index).getGirl();
        }
        // Role id 0 marks an empty slot: the else branch collapses its view to 0 x 0 and clears
        // the image.
        if (roleShowInfo.getRole_id() != 0) {
            RoleCardDaoEntity roleCard = RoleCardManager.getInstance().getRoleCard(roleShowInfo.getRole_id());
            // Status only moves up. When the config lists a higher status than the stored card,
            // the card is raised and the manager is told with a key of role id and new status; for
            // example, role 12 raised to status 1 gives "12_1". A stored status above the config
            // value is left unchanged.
            if (roleCard.getRole_status() < roleShowInfo.getStatus()) {
                roleCard.setRole_status(roleShowInfo.getStatus());
                RoleCardManager.getInstance().updateRoleCardStatus(roleCard.getRole_id() + "_" + roleCard.getRole_status(), false);
            }

            // The width and height come from the config entry in dp and are converted inside
            // playShowRole_Screen.
            if (index == 0) {
                playShowRole_Screen(role_right_1, roleCard, roleShowInfo.getSize().getWidth(), roleShowInfo.getSize().getHeight());
            } else if (index == 1) {
                playShowRole_Screen(role_left_2, roleCard, roleShowInfo.getSize().getWidth(), roleShowInfo.getSize().getHeight());
            } else if (index == 2) {
                playShowRole_Screen(role_right_2, roleCard, roleShowInfo.getSize().getWidth(), roleShowInfo.getSize().getHeight());
            } else if (index == 3) {
                playShowRole_Screen(role_left_1, roleCard, roleShowInfo.getSize().getWidth(), roleShowInfo.getSize().getHeight());
            }

            LogUtils.d("设置信息", roleShowInfo.getGuide().size());
            Boolean show = RegistryManager.getInstance().getBoolean(roleShowInfo.getRole_id() + "_" +
                            roleCard.getRole_status() + "_" + "task_show_" + roleShowInfo.getShow_task_id(),
                    false);

            if (index + 1 < roleShowListEntities.size()) {
                setRoleImage(roleShowListEntities, index + 1);
            }
        } else {
            if (index == 0) {
                playShowRole_Screen(role_right_1);
            } else if (index == 1) {
                playShowRole_Screen(role_left_2);
            } else if (index == 2) {
                playShowRole_Screen(role_right_2);
            } else if (index == 3) {
                playShowRole_Screen(role_left_1);
            }

            // Both branches recurse in the same way, so an empty slot does not stop the later
            // entries from being placed.
            if (index + 1 < roleShowListEntities.size()) {
                setRoleImage(roleShowListEntities, index + 1);
            }
        }
    }


    /**
     * 播放得到角色动画
     */
    public void playShowRole(RoleShowListEntity.RoleShowInfo roleShowInfo, Consumer<Boolean> consumer) {
        LogUtils.d("设置角色信息", roleShowInfo.getRole_id() + "task_id_" + roleShowInfo.getShow_task_id());

        // Builds a guide labelled with the role id and the show task id, with one dialogue page
        // per configured guide line. alwaysShow lets the guide appear again even if the library
        // has already recorded that label as shown.
        Builder guide = NewbieGuide.with(this)
                .alwaysShow(true)
                .setLabel(roleShowInfo.getRole_id() + "_" + "task_id_" + roleShowInfo.getShow_task_id());

        for (RoleShowListEntity.RoleShowInfo.Guide show : roleShowInfo.getGuide()) {
            guide.addGuidePage(new GuidePage()
                    .setLayoutRes(R.layout.layout_user_guide, R.id.container)
                    .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                        @Override
                        public void onLayoutInflated(View view, Controller controller) {
                            // The container is set non-clickable, so it does not consume taps
                            // itself.
                            view.findViewById(R.id.container).setClickable(false);
                            // The line's audio plays once when the page inflates. Unlike in
                            // startGuide, its completion does not advance the page.
                            if (show.getAudio() != null && !show.getAudio().isEmpty()) {
                                SoundPoolUtils.SinglePlayOnce(show.getAudio(), new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) {

                                    }
                                });
                            }

                            // Scales the dialogue box from nothing to full size over 400 ms as
                            // each page appears.
                            ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1f);
                            scaleAnimation.setDuration(400);
                            view.findViewById(R.id.container).setAnimation(scaleAnimation);


                            ImageView touxiang = view.findViewById(R.id.touxiang);
                            TextView role_text = view.findViewById(R.id.role_text);
                            TextView name_view = view.findViewById(R.id.name_view);
                            ImageView bg = view.findViewById(R.id.bg);

                            // A null background name is replaced with an empty string first,
                            // because a Java switch on a null String throws. The replacement is
                            // written back into the guide entry itself. Empty and unknown names
                            // fall through to background 01.
                            if (show.getLocal_bg() == null) {
                                show.setLocal_bg("");
                            }
                            switch (show.getLocal_bg()) {
                                case "user_guide_bg_01":
                                    bg.setImageResource(R.mipmap.user_guide_bg_01);
                                    break;
                                case "user_guide_bg_02":
                                    bg.setImageResource(R.mipmap.user_guide_bg_02);
                                    break;
                                case "user_guide_bg_03":
                                    bg.setImageResource(R.mipmap.user_guide_bg_03);
                                    break;
                                case "user_guide_bg_04":
                                    bg.setImageResource(R.mipmap.user_guide_bg_04);
                                    break;
                                default:
                                    bg.setImageResource(R.mipmap.user_guide_bg_01);
                            }

                            ImageLoader.loadImage(getContext(), show.getHead_portrait(), touxiang);
                            role_text.setText(show.getText());
                            name_view.setText(show.getName());
                        }
                    }));
        }

        // When the guide is removed, the caller's consumer receives true 100 ms later on the UI
        // thread.
        guide.setOnGuideChangedListener(new OnGuideChangedListener() {
            @Override
            public void onShowed(Controller controller) {

            }

            @Override
            public void onRemoved(Controller controller) {
                LogUtils.d("演出结束");
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        consumer.accept(true);
                    }
                }, 100);
            }
        });
        // With no attached activity the guide is built but not shown.
        if (getActivity() != null) {
            guide.show();
        }
    }

    /**
     * Empty-slot form: a null role with size 0 collapses the view to 0 x 0 dp and clears its
     * drawable.
     */
    public void playShowRole_Screen(ImageView imageView) {
        playShowRole_Screen(imageView, null, 0, 0);

    }

    /**
     * Sizes the slot to width x height dp. For a real role, it then wires a tap to the role's card
     * page and loads the portrait. Status 0 loads the silhouette portrait_0 and any other status
     * loads the normal portrait. A null or empty URL leaves the previous image in place.
     */
    public void playShowRole_Screen(ImageView imageView, RoleCardDaoEntity role, int width, int height) {
        if (role == null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = ScreenUtils.dp2px(width);
            layoutParams.height = ScreenUtils.dp2px(height);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(null);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = ScreenUtils.dp2px(width);
            layoutParams.height = ScreenUtils.dp2px(height);
            imageView.setLayoutParams(layoutParams);
            // The tap is ignored while the guide runs and for role id 0; otherwise it opens the
            // card page with the source "userPanel".
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isStartGuide) {
                        if (role.getRole_id() != 0) {
                            JumpActivityUtil.jumpToUserCardShowActivity(getActivity(), role.getRole_id(), "userPanel");
                        }
                    }
                }
            });
            if (role.getRole_status() == 0) {
                LogUtils.d("设置阴影立绘", role.getRole_portrait_0());
                if (role.getRole_portrait_0() != null && !role.getRole_portrait_0().isEmpty()) {
                    ImageLoader.loadImage(getContext(), role.getRole_portrait_0(), imageView);
                }
            } else {
                LogUtils.d("设置正常立绘", role.getRole_portrait());
                if (role.getRole_portrait() != null && !role.getRole_portrait().isEmpty()) {
                    ImageLoader.loadImage(getContext(), role.getRole_portrait(), imageView);
                }
            }
        }
    }


    /**
     * Runs the one-time scripted guide over the boy entry of every role config. Each role yields
     * its dialogue pages followed by one reward page, and a final page highlights the user card
     * before the guide removes itself after 5 seconds. A page advances when its line's audio ends
     * or when it is tapped, and reward pages advance at once. The consumer receives true when the
     * guide is removed.
     */
    public void startGuide(List<RoleShowListEntity> roleShowListEntities, Consumer<Boolean> consumer) {
        isStartGuide = true;
        Builder guide = NewbieGuide.with(this)
                .setLabel("userGuide1")
                .alwaysShow(true);


        // Only boy entries are used. onSupportVisible starts the guide only for sex id 0, which is
        // also the sex id that setRoleImage maps to the boy entry.
        List<RoleShowListEntity.RoleShowInfo> roleShowInfos = new ArrayList<>();
        for (RoleShowListEntity roleShowListEntity : roleShowListEntities) {
            roleShowInfos.add(roleShowListEntity.getBoy());
        }

        // Flattens the roles into an ordered page list: pos is the running page index, and index
        // is the role's position, which later picks the portrait slot. With two roles having 2 and
        // 1 lines, the entries are pos 0 and 1 (role 0 lines), 2 (role 0 reward), 3 (role 1 line)
        // and 4 (role 1 reward). That leaves pos = 5, and the closing highlight page becomes page
        // 5.
        int index = -1;
        int pos = 0;
        List<GuidePageData> guidePageDatas = new ArrayList<>();
        for (RoleShowListEntity.RoleShowInfo s : roleShowInfos) {
            index++;
            for (RoleShowListEntity.RoleShowInfo.Guide guide1 : s.getGuide()) {
                pos++;
                // guideModel 0 marks a dialogue page that carries its line.
                guidePageDatas.add(new GuidePageData(pos - 1, 0, index, guide1, s));
            }
            pos++;
            // guideModel 1 with a null line marks the reward page. A role with no lines still gets
            // this page.
            guidePageDatas.add(new GuidePageData(pos - 1, 1, index, null, s));
        }

        // One-element arrays let the anonymous listeners read and change the value. guidePos
        // tracks the page on screen and stays -1 until the first page change.
        int[] guidePos = new int[1];
        guidePos[0] = -1;


        // Counts inflated dialogue pages and selects the matching preloaded portrait bitmap from
        // MainActivity for each. It increments on each inflate call, not once per page entry.
        int[] portraitIndex = new int[1];
        portraitIndex[0] = 0;
        for (GuidePageData guidePageData : guidePageDatas) {


            // Pages are added in the order of guidePageDatas, so each entry's pos equals its page
            // index in the guide.
            if (guidePageData.getGuide() != null) {
                // Captured total number of data pages, which is also the index of the closing
                // highlight page.
                int finalPos = pos;
                guide.addGuidePage(new GuidePage()
                        .setLayoutRes(R.layout.layout_user_guide, R.id.container)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, Controller controller) {

                                // Marks this role's show task as seen in the registry each time a
                                // dialogue page inflates. The key combines the role id, the
                                // configured status and the show task id.
                                RegistryManager.getInstance().put(guidePageData.info.getRole_id() + "_" +
                                                guidePageData.info.getStatus() + "_" + "task_show_" + guidePageData.info.getShow_task_id(),
                                        true);
                                view.findViewById(R.id.container).setClickable(false);
                                // Automatic advance is driven only by audio completion, so a line
                                // with no audio waits for a tap on the page.
                                if (guidePageData.guide.getAudio() != null && !guidePageData.guide.getAudio().isEmpty()) {
                                    SoundPoolUtils.SinglePlayOnce(guidePageData.guide.getAudio(), new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) {
                                            LogUtils.d(TAG,"播报： " + aBoolean);
                                            // After a 500 ms pause, the page advances only if the
                                            // fragment is visible, the guide is still showing and
                                            // the guide is still on this page. The last check
                                            // stops a late audio callback from skipping a page the
                                            // user already reached by tapping.
                                            view.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isVisible()) {
                                                        return;
                                                    }
                                                    if (!controller.isShowing()) {
                                                        return;
                                                    }

                                                    if(guidePos[0] != guidePageData.getPos()){
                                                        return;
                                                    }

                                                    // Both branches show the following page. From the
                                                    // last data page, pos finalPos - 1, that following
                                                    // page is the closing highlight page.
                                                    if (guidePos[0] < finalPos -1) {
                                                        controller.showPage(guidePos[0] + 1);
                                                    } else if (guidePos[0] == finalPos -1) {
                                                        controller.showPage(guidePos[0] + 1);
                                                    }
                                                }
                                            }, 500);
                                        }
                                    });
                                }

                                ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1f);
                                scaleAnimation.setDuration(400);
                                view.findViewById(R.id.container).setAnimation(scaleAnimation);


                                ImageView touxiang = view.findViewById(R.id.touxiang);
                                TextView role_text = view.findViewById(R.id.role_text);
                                TextView name_view = view.findViewById(R.id.name_view);
                                ImageView bg = view.findViewById(R.id.bg);

                                // Null background names become empty so the String switch does not
                                // throw, and unknown names fall through to background 01.
                                switch (guidePageData.guide.getLocal_bg() == null ? "" : guidePageData.guide.getLocal_bg()) {
                                    case "user_guide_bg_01":
                                        bg.setImageResource(R.mipmap.user_guide_bg_01);
                                        break;
                                    case "user_guide_bg_02":
                                        bg.setImageResource(R.mipmap.user_guide_bg_02);
                                        break;
                                    case "user_guide_bg_03":
                                        bg.setImageResource(R.mipmap.user_guide_bg_03);
                                        break;
                                    case "user_guide_bg_04":
                                        bg.setImageResource(R.mipmap.user_guide_bg_04);
                                        break;
                                    default:
                                        bg.setImageResource(R.mipmap.user_guide_bg_01);
                                }
                                // Uses the preloaded bitmap at the running counter when the
                                // collection has entries and that slot is non-null. Otherwise it
                                // loads the line's head portrait URL through Glide.
                                if (MainActivity.mainPortraitBitmap.size() > 0 && MainActivity.mainPortraitBitmap.get(portraitIndex[0]) != null) {
                                    touxiang.setImageBitmap(MainActivity.mainPortraitBitmap.get(portraitIndex[0]));
                                } else {
                                    Glide.with(getActivity())
                                            .load(guidePageData.guide.getHead_portrait())
                                            .into(touxiang);
                                }
                                portraitIndex[0]++;

                                role_text.setText(guidePageData.guide.getText());
                                name_view.setText(guidePageData.guide.getName());
                                LogUtils.d(TAG, "guidePageData: " + guidePageData.getRoleShowIndex());
                                // A tap on the page moves to the page after the current one,
                                // whether or not the audio has finished.
                                view.setOnClickListener(v -> {
                                    LogUtils.d(TAG,"viewClick");
                                    controller.showPage(guidePos[0] + 1);
                                });
                                // Each dialogue page also puts its role's portrait into the slot
                                // chosen by its role index, using the same slot order as
                                // setRoleImage. The stored status is raised first when the config
                                // status is higher.
                                RoleCardDaoEntity roleCard = RoleCardManager.getInstance().getRoleCard(guidePageData.info.getRole_id());
                                ImageView role = null;
                                if (guidePageData.getRoleShowIndex() == 0) {
                                    role = role_right_1;
                                } else if (guidePageData.getRoleShowIndex() == 1) {
                                    role = role_left_2;
                                } else if (guidePageData.getRoleShowIndex() == 2) {
                                    role = role_right_2;
                                } else if (guidePageData.getRoleShowIndex() == 3) {
                                    role = role_left_1;
                                }
                                if (roleCard != null) {
                                    if (roleCard.getRole_status() < guidePageData.info.getStatus()) {
                                        roleCard.setRole_status(guidePageData.info.getStatus());
                                        RoleCardManager.getInstance().updateRoleCardStatus(roleCard.getRole_id() + "_" + roleCard.getRole_status(), false);
                                    }
                                    LogUtils.d("设置立绘信息", roleCard.getRole_id());
                                    if (role != null) {
                                        playShowRole_Screen(role, roleCard, guidePageData.info.getSize().getWidth(), guidePageData.info.getSize().getHeight());
                                    }
                                }

                            }
                        }));
            } else {
                // Reward page: inflating it shows the role's portrait in its slot and then
                // schedules the same guarded advance with no delay. The page therefore passes on
                // the next queue turn unless the user has already moved on.
                int finalPos1 = pos;
                guide.addGuidePage(new GuidePage()
                        .setBackgroundColor(Color.parseColor("#00000001"))
                        .setLayoutRes(R.layout.layout_card_reward, R.id.container)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, Controller controller) {
                                RoleCardDaoEntity roleCardEntity = RoleCardManager.getInstance().getRoleCard(guidePageData.info.getRole_id());
                                ImageView role = null;
                                if (guidePageData.getRoleShowIndex() == 0) {
                                    role = role_right_1;
                                } else if (guidePageData.getRoleShowIndex() == 1) {
                                    role = role_left_2;
                                } else if (guidePageData.getRoleShowIndex() == 2) {
                                    role = role_right_2;
                                } else if (guidePageData.getRoleShowIndex() == 3) {
                                    role = role_left_1;
                                }
                                if (role != null) {
                                    playShowRole_Screen(role, roleCardEntity, guidePageData.info.getSize().getWidth(), guidePageData.info.getSize().getHeight());
                                }

                                // Posted through a slot view with a 0 ms delay, so the advance
                                // runs after the current inflate has finished.
                                role_right_1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isVisible()) {
                                            return;
                                        }
                                        if (!controller.isShowing()) {
                                            return;
                                        }

                                        if(guidePos[0] != guidePageData.getPos()){
                                            return;
                                        }

                                        if (guidePos[0] < finalPos1 -1) {
                                            controller.showPage(guidePos[0] + 1);
                                        } else if (guidePos[0] == finalPos1 -1) {
                                            controller.showPage(guidePos[0] + 1);
                                        }
                                    }
                                }, 0);


                            }
                        }));


            }
        }

        // Closing page: it clears isStartGuide so portrait taps work again, plays the sound effect
        // and places the highlight over the user card's screen position. After 5000 ms it removes
        // the whole guide, which fires onRemoved.
        guide.addGuidePage(GuidePage.newInstance()
                .setLayoutRes(R.layout.layout_user_guide_heigh_light_image, R.id.imageView)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        isStartGuide = false;
                        SoundPoolUtils.playOnce(R.raw.opening_sfx_06, new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) {
                            }
                        });
                        // The card's position is read in screen pixels, and the highlight is
                        // offset from it by -10 px horizontally and -40 px vertically.
                        int[] location = new int[2];
                        user_card.getLocationOnScreen(location);

                        //获取视图的x, y轴
                        int x = location[0];
                        int y = location[1];
                        LogUtils.d("获取屏幕坐标", x, y);

                        ImageView image_view = view.findViewById(R.id.image_view);
                        ImageView user_card_guide = view.findViewById(R.id.user_card_guide);
                        // Posting waits for the overlay views to be laid out before moving them.
                        // image_view keeps its laid-out x shifted by 10 px and takes the card's y
                        // minus 40.
                        user_card_guide.post(new Runnable() {
                            @Override
                            public void run() {
                                user_card_guide.setX(x - 10);
                                user_card_guide.setY(y - 40);
                                image_view.setX(image_view.getX() + 10);
                                image_view.setY(y - 40);
                            }
                        });

                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                controller.remove();
                            }
                        },5000);
                    }
                }));


        // Keeps guidePos in step with the page on screen. The automatic-advance checks compare
        // against this value.
        guide.setOnPageChangedListener(new OnPageChangedListener() {
            @Override
            public void onPageChanged(int page) {
                guidePos[0] = page;
            }
        });
        guide.setOnGuideChangedListener(new OnGuideChangedListener() {
            @Override
            public void onShowed(Controller controller) {

            }

            @Override
            public void onRemoved(Controller controller) {
                LogUtils.d("新手引导结束");
                // Runs the caller's follow-up; when called from onSupportVisible, this queries the
                // bulletin board.
                consumer.accept(true);

            }
        });


        guide.show();
    }

    /**
     * One flattened page entry built in startGuide: the page index, the page kind, the role index
     * that chooses the slot, the dialogue line (null for reward pages) and the role's config
     * entry. As a non-static inner class, each instance holds a reference to the fragment.
     */
    public class GuidePageData {
        private int pos;
        /**
         * 0 for a dialogue page, 1 for a reward page.
         */
        private int guideModel;
        private RoleShowListEntity.RoleShowInfo.Guide guide;
        private RoleShowListEntity.RoleShowInfo info;
        /**
         * The role's position in the config list; values 0 to 3 map to right_1, left_2, right_2
         * and left_1.
         */
        private int RoleShowIndex;

        public GuidePageData(int pos, int guideModel, int index, RoleShowListEntity.RoleShowInfo.Guide guide, RoleShowListEntity.RoleShowInfo info) {
            this.pos = pos;
            this.guideModel = guideModel;
            RoleShowIndex = index;
            this.guide = guide;
            this.info = info;
        }

        public int getRoleShowIndex() {
            return RoleShowIndex;
        }

        public int getPos() {
            return pos;
        }

        public int getGuideModel() {
            return guideModel;
        }

        public RoleShowListEntity.RoleShowInfo.Guide getGuide() {
            return guide;
        }

        public RoleShowListEntity.RoleShowInfo getInfo() {
            return info;
        }
    }

}
