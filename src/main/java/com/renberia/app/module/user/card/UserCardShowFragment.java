/*
 * Shows one role card in detail: the large image for its status, a welcome voice clip, a
 * declaration button, a story button, a chat-bot button and, at status 0 or below, a lock box with
 * the remaining fate count. onInitParam reads role_id and source from the arguments.
 * onSupportVisible reloads the card from RoleCardManager each time the page appears and calls
 * refresh, which rebuilds the views and listeners from that card. The chat-bot button is set up
 * inside a callback that receives the remote Card_setting string. One MediaPlayer field serves
 * every clip: starting a clip releases the previous player, and hiding the page releases the
 * current one.
 */
package com.renberia.app.module.user.card;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.util.Consumer;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.R;
import com.renberia.app.api.model.CardSettingEntity;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.dao.entity.RoleCardDaoEntity;
import com.renberia.app.manager.FateSettingManager;
import com.renberia.app.manager.RoleCardManager;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.manager.UserInfoManager;
import com.renberia.app.utils.JumpActivityUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

public class UserCardShowFragment extends BaseFragment {

    @AutoFindViewId(id = R.id.declaration)
    ImageView declaration;
    @AutoFindViewId(id = R.id.back_btn)
    ImageView back_btn;
    @AutoFindViewId(id = R.id.card_image)
    ImageView card_image;
    @AutoFindViewId(id = R.id.role_bot)
    TextView role_bot;
    @AutoFindViewId(id = R.id.card_btn)
    View card_btn;
    @AutoFindViewId(id = R.id.fate_unlock)
    private ImageView fate_unlock;
    @AutoFindViewId(id = R.id.card_btn_gray)
    View card_btn_gray;
    @AutoFindViewId(id = R.id.changeCard)
    View changeCard;

    @AutoFindViewId(id = R.id.lock_box)
    private View lock_box;
    @AutoFindViewId(id = R.id.fate_text)
    private TextView fate_text;

    @AutoFindViewId(id = R.id.chatBtnInfo)
    LinearLayout chatBtnInfo;
    @AutoFindViewId(id = R.id.storyBtnInfo)
    LinearLayout storyBtnInfo;
    @AutoFindViewId(id = R.id.storyBtnInfoText)
    TextView storyBtnInfoText;
    @AutoFindViewId(id = R.id.root)
    ConstraintLayout root;
    @AutoFindViewId(id = R.id.chatBtnInfoText)
    TextView chatBtnInfoText;

    /**
     * The single active player, or null when none exists. SinglePlayOnce replaces it; onCompletion
     * and onSupportInvisible release it and set it back to null.
     */
    MediaPlayer singleMediaPlayer;

    /**
     * Replaced in onInitParam and onSupportVisible. getRoleCard may return null, which
     * onSupportVisible checks before calling refresh.
     */
    private RoleCardDaoEntity roleCardDaoEntity = new RoleCardDaoEntity();


    /**
     * source decides which analytics event a story click sends ("userPanel" or "cardPanel") and
     * whether changeCard is shown; both fields keep these defaults only until onInitParam sets
     * them.
     */
    String source = "";
    int role_id = 10001;

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_card_show;
    }

    @Override
    public void onInitParam(Bundle arguments) {
        super.onInitParam(arguments);
        // Bundle.getInt yields 0 when role_id is absent from the arguments.
        role_id = arguments.getInt("role_id");
        source = arguments.getString("source");
        roleCardDaoEntity = RoleCardManager.getInstance().getRoleCard(role_id);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        roleCardDaoEntity = RoleCardManager.getInstance().getRoleCard(role_id);
        // When RoleCardManager finds no card, the views keep whatever they showed before.
        if(roleCardDaoEntity != null){
            refresh();
        }
    }

    /**
     * Rebuilds the page from roleCardDaoEntity. It runs on every visible event, so listeners are
     * reassigned and a welcome clip plays again each time. The card image depends on status: 0
     * shows the status-0 image, 1 the status-1 image and 100 the status-100 image.
     */
    public void refresh(){
        // sexId 0 selects the sex_0 declaration images and any other value the sex_1 ones. Status
        // 1 shows the gray image with no listener set; status 100 shows the active image, whose
        // tap plays the first declaration clip. Other statuses leave the image and listener
        // untouched.
        if(roleCardDaoEntity.getSexId()==0){
            if(roleCardDaoEntity.getRole_status()==1){
                declaration.setImageResource(R.mipmap.sex_0_declaration_gary);
            }else if(roleCardDaoEntity.getRole_status()==100){
                declaration.setImageResource(R.mipmap.sex_0_declaration);
                declaration.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(roleCardDaoEntity.getRole_boyfriend_declaration_1()!=null&&!roleCardDaoEntity.getRole_boyfriend_declaration_1().isEmpty()){
                            SinglePlayOnce(roleCardDaoEntity.getRole_boyfriend_declaration_1());
                        }
                    }
                });
            }
        }else{
            if(roleCardDaoEntity.getRole_status()==1){
                declaration.setImageResource(R.mipmap.sex_1_declaration_gary);
            }else if(roleCardDaoEntity.getRole_status()==100){
                declaration.setImageResource(R.mipmap.sex_1_declaration);
                declaration.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(roleCardDaoEntity.getRole_boyfriend_declaration_1()!=null&&!roleCardDaoEntity.getRole_boyfriend_declaration_1().isEmpty()){
                            SinglePlayOnce(roleCardDaoEntity.getRole_boyfriend_declaration_1());
                        }
                    }
                });
            }
        }
        // Card settings arrive as a JSON string through a callback, and nothing later in refresh
        // depends on them. An empty string skips all the setup below, leaving role_bot and the
        // hint texts as the layout defines them.
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("Card_setting", new Consumer<String>() {
            @Override
            public void accept(String cardSettingStr) {
                if(!TextUtils.isEmpty(cardSettingStr)){
                    CardSettingEntity cardSetting = JsonConverter.fromJson(cardSettingStr, CardSettingEntity.class);
                    role_bot.setText(cardSetting.getChat_bot_button());
                    LogUtils.d("获取当前配置: cardSetting： " ,cardSetting.toString() + " chatBot: "+roleCardDaoEntity.getChat_bot());
                    // ButtonPosition 1 moves both story buttons to the centred placement in
                    // setButtonPosition; any other value keeps the layout's positions.
                    if(cardSetting.getButtonPosition() == 1){
                        setButtonPosition();
                    }
                    chatBtnInfoText.setText(cardSetting.getChatButtonIvalid());
                    storyBtnInfoText.setText(cardSetting.getStoryButtonIvalid());
                    // Holding the gray story button shows the story hint until release. Returning
                    // true consumes the gesture, so the gray button never receives click events.
                    card_btn_gray.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    storyBtnInfo.setVisibility(View.VISIBLE);
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    storyBtnInfo.setVisibility(View.GONE);
                                    break;
                            }
                            return true;
                        }
                    });
                    // A null chat bot hides the button. An empty string shows the inactive
                    // hudong_2 image, and pressing it reveals the chat hint. A non-empty value
                    // becomes active only when the role status reaches Chat_bot_ActivateLV.
                    // Example: status 1 with level 100 stays inactive, while status 100 with level
                    // 100 opens the chat.
                    if(roleCardDaoEntity.getChat_bot()==null){
                        role_bot.setVisibility(View.GONE);
                    }else{
                        if(roleCardDaoEntity.getChat_bot().equals("")){
                            role_bot.setBackgroundResource(R.mipmap.hudong_2);
                            roleBtnListener();
                        }else{
                            if(roleCardDaoEntity.getRole_status()>=cardSetting.getChat_bot_ActivateLV()){
                                role_bot.setBackgroundResource(R.mipmap.hudong_1);
                                // Clears a touch listener that an earlier refresh may have set
                                // through roleBtnListener; that listener consumes every touch and
                                // would block this click.
                                role_bot.setOnTouchListener(null);
                                role_bot.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UpdateManager.updateAction("ChatBot_Button_Click");
                                        JumpActivityUtil.jumpToChatActivity(getActivity(), roleCardDaoEntity.getChat_bot());
                                    }
                                });
                            }else{
                                role_bot.setBackgroundResource(R.mipmap.hudong_2);
                                roleBtnListener();
                            }
                        }
                    }

                }
            }
        });

        // Any positive status plays a welcome clip. If both clips are non-empty, each has a 0.5
        // chance of playing. Otherwise the one non-empty clip plays, and if neither is set,
        // nothing plays.
        if(roleCardDaoEntity.getRole_status()>0){
            if(roleCardDaoEntity.getRole_welcome_speech_1()!=null&&!roleCardDaoEntity.getRole_welcome_speech_1().isEmpty()){
                if(roleCardDaoEntity.getRole_welcome_speech_2()!=null&&!roleCardDaoEntity.getRole_welcome_speech_2().isEmpty()){
                    double random = new Random().nextDouble();
                    if(random<0.5){
                        SinglePlayOnce(roleCardDaoEntity.getRole_welcome_speech_1());
                    }else{
                        SinglePlayOnce(roleCardDaoEntity.getRole_welcome_speech_2());
                    }
                }else{
                    SinglePlayOnce(roleCardDaoEntity.getRole_welcome_speech_1());
                }
            }else if(roleCardDaoEntity.getRole_welcome_speech_2()!=null&&!roleCardDaoEntity.getRole_welcome_speech_2().isEmpty()){
                SinglePlayOnce(roleCardDaoEntity.getRole_welcome_speech_2());
            }
        }

        // Stays empty for any status other than 0, 1 and 100.
        String bg_url = "";
        if(roleCardDaoEntity.getRole_status()==0){
            bg_url = roleCardDaoEntity.getRole_card_0_big();
        }else if(roleCardDaoEntity.getRole_status()==1){
            bg_url = roleCardDaoEntity.getRole_card_1_big();
            // The book-name check below overwrites these visibilities, so in the end only the book
            // name decides which story button shows.
            card_btn.setVisibility(View.VISIBLE);
            card_btn_gray.setVisibility(View.GONE);
        }else if(roleCardDaoEntity.getRole_status()==100){
            bg_url = roleCardDaoEntity.getRole_card_100_big();
        }

        // A non-empty book name shows the working story button; otherwise the gray one shows, with
        // its press-and-hold hint.
        if(roleCardDaoEntity.getBookName()!=null&&!roleCardDaoEntity.getBookName().isEmpty()){
            card_btn.setVisibility(View.VISIBLE);
            card_btn_gray.setVisibility(View.GONE);
        }else{
            card_btn.setVisibility(View.GONE);
            card_btn_gray.setVisibility(View.VISIBLE);
        }

        // changeCard is only ever made visible here and is never hidden again in this class.
        if(this.source.equals("userPanel")){
            changeCard.setVisibility(View.VISIBLE);
        }

        ImageLoader.loadImage(getActivity(),bg_url,card_image);

        // The listener reads roleCardDaoEntity when clicked, so it acts on the card loaded by the
        // most recent onSupportVisible.
        card_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(roleCardDaoEntity!=null&&roleCardDaoEntity.getBookName()!=null&&!roleCardDaoEntity.getBookName().isEmpty()){
                    HashMap properties = new HashMap<>();
                    properties.put("story_name",roleCardDaoEntity.getBookName());
                    // is_vip is sent as the Chinese words for "yes" or "no".
                    properties.put("is_vip",UserInfoManager.getInstance().isVIP()?"是":"不是");
                    properties.put("card_id",roleCardDaoEntity.getRole_id()+"");
                    // Only the userPanel and cardPanel sources send an event; with any other
                    // source the story still opens.
                    if(UserCardShowFragment.this.source.equals("userPanel")){
                        UpdateManager.updateAction("CLICK_CHARACTER_PAGE_STORY", properties);
                    }else if(UserCardShowFragment.this.source.equals("cardPanel")){
                        UpdateManager.updateAction("CLICK_CARD_PAGE_STORY", properties);
                    }
                    JumpActivityUtil.jumpToChatActivity(getActivity(),roleCardDaoEntity.getBookName());
                }
            }
        });

        lock_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the fate unlock screen only for a status-0 card that has a book name. It
                // passes the card's book name, role id and FATE_JUMP_USER_CARD.
                if(roleCardDaoEntity.getRole_status()==0&&!TextUtils.isEmpty(roleCardDaoEntity.getBookName())){
                    JumpActivityUtil.jumpFateActivityResult(getActivity(),
                            roleCardDaoEntity.getBookName(),
                            roleCardDaoEntity.getRole_id(),JumpActivityUtil.FATE_JUMP_USER_CARD);
                }
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // A positive status hides the lock box. Status 0 or below shows it, with the fate count
        // read from FateSettingManager at this moment.
        if(roleCardDaoEntity.getRole_status()>0){
            lock_box.setVisibility(View.GONE);
        }else{
            lock_box.setVisibility(View.VISIBLE);
            fate_text.setText("("+"当前余"+ FateSettingManager.getInstance().getCurrentFateNum()+")");
        }


    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Stops and releases the player so a clip does not continue after the page is hidden.
        // Setting the field to null lets SinglePlayOnce and the completion listener skip the
        // released instance.
        if(singleMediaPlayer!=null){
            if (singleMediaPlayer.isPlaying()) {
                singleMediaPlayer.stop();
            }
            singleMediaPlayer.reset();
            singleMediaPlayer.release();
            singleMediaPlayer = null;
        }
    }

    /**
     * Plays one clip from res_url asynchronously and replaces any clip already playing. The
     * previous player is stopped, reset and released before a new one is created; the new one
     * starts in onPrepared and releases itself in onCompletion. An IOException from setDataSource
     * is swallowed, leaving the unprepared player in the field until the next call or
     * onSupportInvisible.
     */
    public void SinglePlayOnce(String res_url){
        if(singleMediaPlayer!=null){
            if (singleMediaPlayer.isPlaying()) {
                singleMediaPlayer.stop();
            }
            singleMediaPlayer.reset();
            singleMediaPlayer.release();
        }
        singleMediaPlayer = new MediaPlayer();
        singleMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                singleMediaPlayer.start();
            }
        });
        singleMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(singleMediaPlayer!=null){
                    singleMediaPlayer.reset();
                    singleMediaPlayer.release();
                    singleMediaPlayer = null;
                }
            }
        });
        try {
            singleMediaPlayer.setDataSource(res_url);
            singleMediaPlayer.prepareAsync();
        } catch (IOException e) {
        }
    }

    @Override
    public void onSupportDestroy() {
        super.onSupportDestroy();

    }

    // Centre both story buttons horizontally and lift them off the bottom edge
    private void setButtonPosition(){
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning root first keeps every other view's constraints. Connecting both START and END
        // to the parent centres each button, the bottom margin is dp_56 converted to pixels, and
        // applyTo writes the edited set back to root.
        constraintSet.clone(root);
        int buttonBottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_56);
        constraintSet.connect(card_btn.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(card_btn.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(card_btn.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, buttonBottomMargin);

        constraintSet.connect(card_btn_gray.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(card_btn_gray.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(card_btn_gray.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, buttonBottomMargin);

        constraintSet.applyTo(root);
    }

    /**
     * Turns role_bot into a press-and-hold hint: the chat explanation shows from ACTION_DOWN until
     * ACTION_UP or ACTION_CANCEL. Returning true consumes the gesture, so a click listener set
     * earlier on role_bot no longer fires.
     */
    private void roleBtnListener(){
        role_bot.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    chatBtnInfo.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    chatBtnInfo.setVisibility(View.GONE);
                    break;
            }
            return true;
        });
    }
}
