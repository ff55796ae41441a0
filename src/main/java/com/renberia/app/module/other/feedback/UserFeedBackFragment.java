/*
 * Feedback form. The user picks one of two categories, writes a description with a live character
 * count, fills in at least one contact field, and can pick images shown in a horizontal strip.
 * Submit checks the fields, shows a loading dialog, and calls FeedbackAPI. The API result is
 * posted back to the UI thread, which closes the screen on success or shows a toast on failure.
 * Image picking runs through a temporary UtilsTransActivity. Its callback waits in a static map
 * under a random id while the chosen file is copied into the app cache on a background thread. The
 * callback is then removed from the map and called with the path, or with null if the copy fails.
 */
package com.renberia.app.module.other.feedback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravavio.commondialog.dialog.LoadingDialog;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.feedback.FeedbackAPI;
import com.dravavio.tool.utils.CollectionUtils;
import com.dravavio.tool.utils.FileIOUtils;
import com.dravavio.tool.utils.PathUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.tool.utils.UtilsTransActivity;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BaseRecyclerAdapter;
import com.renberia.app.base.BaseViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 反馈内容
 */
public class UserFeedBackFragment extends BaseFragment {

    /**
     * Because the field is static, the last choice is shared by all instances; onSupportCreate
     * sets it back to 0. It indexes the two-entry bugType array, so it must stay 0 or 1.
     */
    private static int bugTypeId = 0;//建议类型
    /**
     * Folder in the external app cache that receives copies of picked images. The path is computed
     * once, when the class loads.
     */
    private static final String PARENT_PATH = PathUtils.getExternalAppCachePath() + File.separator + "Feedback";
    /**
     * Image-pick callbacks that are still waiting, keyed by UUID. Each entry is removed when its
     * pick finishes, whether the copy succeeds or fails.
     */
    private static final Map<String, Consumer<String>> consumerMap = new TreeMap<>();

    @AutoFindViewId(id = R.id.mSubmitFeedbackTv)
    TextView mSubmitFeedbackTv;

    @AutoFindViewId(id = R.id.mAppBugTypeTv)
    TextView mAppBugTypeTv;
    @AutoFindViewId(id = R.id.mOtherBugTypeTv)
    TextView mOtherBugTypeTv;

    @AutoFindViewId(id = R.id.mFeedbackQuestionEt)
    EditText mFeedbackQuestionEt;//问题描述
    @AutoFindViewId(id = R.id.mWordNumberTv)
    TextView mWordNumberTv;//问题描述字数

    @AutoFindViewId(id = R.id.recyclerView)
    RecyclerView recyclerView;

    @AutoFindViewId(id = R.id.mEmailEt)
    FeedBackItemView mEmailEt;//邮箱

    @AutoFindViewId(id = R.id.mWXEt)
    FeedBackItemView mWXEt;//微信

    @AutoFindViewId(id = R.id.mQQEt)
    FeedBackItemView mQQEt;//QQ

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_feedback;
    }

    @Override
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        // Each new form starts on the first category, so bugTypeId is 0 and the first button is
        // highlighted.
        selectBugType(mAppBugTypeTv, mOtherBugTypeTv, 0);

        // Images sit in a single horizontal row, and the divider drawable adds the spacing between
        // items.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        divider.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_small));
        recyclerView.addItemDecoration(divider);
        // The list starts with one Title bean, the add-image tile. After each pick a new Title
        // bean is inserted at index 0, so the add tile stays first.
        recyclerView.setAdapter(new BaseRecyclerAdapter<Bean>(CollectionUtils.newArrayList(new Bean(Type.Title, "up_down_image"))) {
            @Override
            public int getItemViewType(int position) {
                // The view type depends only on imageName. Any non-empty name, including a picked
                // file path, gives the Title layout; only an empty name gives the URL layout.
                return !TextUtils.isEmpty(data.get(position).imageName) ? Type.Title.ordinal() : Type.URL.ordinal();
            }

            @NonNull
            @Override
            protected LayoutInflater onCreatingItemView(@NonNull ViewGroup parent, int type, Lifecycle.Event showReason) {
                // The Title type inflates item_upload_image, and every other type inflates
                // item_upload_image_result.
                return type == Type.Title.ordinal() ? inflaterInflate(R.layout.item_upload_image, parent, showReason) : inflaterInflate(R.layout.item_upload_image_result, parent, showReason);
            }

            @Override
            public void onBindViewHolder(BaseViewHolder<Bean> viewHolder, int position) {
                Bean bean = viewHolder.getBean();
                if (bean.type == Type.Title) {
                    viewHolder.getView(R.id.mDeleteImgIc).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Delete on the add tile does nothing unless the list holds exactly
                            // one item. In that case it replaces index 0 with a fresh add tile.
                            if (viewHolder.getAdapter().getItemCount() != 1) {
                                return;
                            }
                            bean.imageName = "";
                            data.set(0, new Bean(Type.Title, "up_down_image"));
                            notifyDataSetChanged();
                        }
                    });
                    viewHolder.addOnClickListener(R.id.mUploadImageLayout, new View.OnClickListener() {
                        @SuppressLint({"CheckResult", "UseCompatLoadingForDrawables"})
                        @Override
                        public void onClick(View view) {
                            // Picking is blocked once the list holds more than two items. Starting
                            // from 1 item, a pick makes 2, a second pick makes 3, and after that
                            // taps are ignored, so at most two images can be added.
                            if (data.size() > 2) {
                                return;
                            }
                            startTakePhotoActivity(new Consumer<String>() {
                                @Override
                                public void accept(String s) {
                                    // A failed copy delivers null, so the list is left as it was.
                                    if (TextUtils.isEmpty(s)) {
                                        return;
                                    }
                                    Glide.with(getContext()).load(s).error(getContext().getDrawable(R.drawable.up_down_image)).into((ImageView) viewHolder.getView(R.id.mUploadImageIv));
                                    viewHolder.getView(R.id.mDeleteImgIc).setVisibility(View.VISIBLE);
                                    // The tapped bean becomes the picked image and a new add tile
                                    // is inserted before it, so the list grows by one.
                                    bean.type = Type.URL;
                                    bean.imageName = s;
                                    data.add(0, new Bean(Type.Title, "up_down_image"));
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }

                // The type is checked at bind time. A bean that a pick turned into URL during an
                // earlier bind reaches this branch on the next rebind.
                if (bean.type == Type.URL) {
                    // Both branches load into the same ImageView with the same error drawable;
                    // only the source string differs.
                    if (bean.imageName.equals("file:///android_asset/up_down_image")) {
                        Glide.with(getContext()).load("file:///android_asset/up_down_image").error(getContext().getDrawable(R.drawable.up_down_image)).into((ImageView) viewHolder.getView(R.id.mUploadImageIv));
                    } else {
                        Glide.with(getContext()).load(bean.imageName).error(getContext().getDrawable(R.drawable.up_down_image)).into((ImageView) viewHolder.getView(R.id.mUploadImageIv));
                    }
                    viewHolder.getView(R.id.mDeleteImgIc).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.mDeleteImgIc).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Bean does not override equals, so remove drops this exact instance
                            // even when another bean has the same name.
                            data.remove(bean);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        // Tapping a category highlights it, greys out the other, and stores 0 or 1 in bugTypeId.
        mAppBugTypeTv.setOnClickListener(view -> selectBugType(mAppBugTypeTv, mOtherBugTypeTv, 0));
        mOtherBugTypeTv.setOnClickListener(view -> selectBugType(mOtherBugTypeTv, mAppBugTypeTv, 1));
        mFeedbackQuestionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length over 500, for example "42/500". This listener only
                // displays the count; it does not cut the text.
                mWordNumberTv.setText(mFeedbackQuestionEt.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mSubmitFeedbackTv.setOnClickListener(view -> {
            // The description is checked before the contacts, so only the first problem found is
            // reported.
            if (TextUtils.isEmpty(mFeedbackQuestionEt.getText())) {
                ToastUtils.show("请填写要反馈的问题描述");
                return;
            }

            // A contact counts as given if any one of WeChat, email or QQ is non-empty.
            if (TextUtils.isEmpty(mWXEt.getEditText()) && TextUtils.isEmpty(mEmailEt.getEditText()) && TextUtils.isEmpty(mQQEt.getEditText())) {
                ToastUtils.show("请填写其中一种联系方式，以便给您反馈");
                return;
            }

            // The dialog is dismissed in the submit callback for both success and failure, so it
            // never outlives the request.
            LoadingDialog loadingDialog = new LoadingDialog(getContext()).setLoadingText("Loading...");
            loadingDialog.show();
            submitFeedback(new ArrayList<>(), new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    loadingDialog.dismiss();
                    if (aBoolean) {
                        // On success the host activity is finished and the thank-you toast is
                        // shown after it.
                        getActivity().finish();
                        ToastUtils.show("问题反馈成功，感谢您的反馈，我们会尽快为您解决");
                        return;
                    }

                    ToastUtils.show("问题反馈失败，请重新尝试");
                }
            });
        });
    }

    /**
     * The chosen view gets white text on the positive background, and the other view gets gray
     * text on the gray background.
     */
    private void selectBugType(TextView textView, TextView otherTv, int type) {
        bugTypeId = type;
        textView.setTextColor(ResourceUtils.getColor(R.color.white));
        textView.setBackgroundResource(R.drawable.bg_button_dialog_positive);
        otherTv.setTextColor(ResourceUtils.getColor(R.color.gray));
        otherTv.setBackgroundResource(R.drawable.bg_search_gray_btn);
    }

    /**
     * 提交反馈内容
     */
    private void submitFeedback(List<String> images, Consumer<Boolean> consumer) {
        // All field values are read when submit is pressed, after the validation has passed.
        String content = mFeedbackQuestionEt.getText().toString();
        String contactEmail = mEmailEt.getEditText();
        String contactWeChatNumber = mWXEt.getEditText();
        String contactQQ = mQQEt.getEditText();
        // Category labels sent to the server. For example, bugTypeId 1 sends "其他问题和建议".
        String[] bugType = new String[]{"互动小说", "其他问题和建议"};

        QiWuService
                .getInstance()
                .getRequestAPI(FeedbackAPI.class)
                .submitFeedback(content, bugType[bugTypeId], null, contactEmail, contactWeChatNumber, contactQQ, new ArrayList<>(), new APICallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The API callback may arrive off the UI thread. Posting to the root view
                        // runs the consumer on the UI thread, where it dismisses the dialog and
                        // finishes the activity.
                        getRootView().post(new Runnable() {
                            @Override
                            public void run() {
                                consumer.accept(true);
                            }
                        });

                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        getRootView().post(new Runnable() {
                            @Override
                            public void run() {
                                consumer.accept(false);
                            }
                        });
                    }
                });
    }

    /**
     * The method is static and reaches the caller only through the consumer, which is saved under
     * a fresh UUID before the picker activity starts.
     */
    static public void startTakePhotoActivity(Consumer<String> consumer) {
        String id = UUID.randomUUID().toString();

        consumerMap.put(id, consumer);

        UtilsTransActivity
                .start(new UtilsTransActivity.TransActivityDelegate() {
                    @Override
                    public void onCreated(UtilsTransActivity activity, @Nullable Bundle savedInstanceState) {
                        super.onCreated(activity, savedInstanceState);
                        // Opens the system picker for any image type in external media storage,
                        // with request code 1.
                        Intent _Intent = new Intent(Intent.ACTION_PICK, null);
                        _Intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        activity.startActivityForResult(_Intent, 1);
                    }

                    @Override
                    public void onActivityResult(UtilsTransActivity activity, int requestCode, int resultCode, Intent data) {
                        // requestCode and resultCode are not checked. If a cancelled pick returns
                        // a null data Intent, data.getData() throws in doInBackground and the flow
                        // goes to onFail, so the consumer receives null.
                        super.onActivityResult(activity, requestCode, resultCode, data);
                        // The copy runs on a cached background thread so that file IO stays off
                        // the UI thread.
                        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<String>() {
                            @Override
                            public String doInBackground() throws Throwable {
                                Uri uri = data.getData();
                                DocumentFile documentFile = DocumentFile.fromSingleUri(activity, uri);
                                // The copy is named after the document's display name, so picking
                                // two files with the same name writes to the same path.
                                String dstFile = PARENT_PATH + File.separator + documentFile.getName();
                                String parentPath = new File(PARENT_PATH).getCanonicalPath();
                                // The resolved path must stay inside the Feedback folder. A
                                // display name with "../" that resolves outside it makes this
                                // throw, and the flow goes to onFail.
                                if (!new File(dstFile).getCanonicalPath().startsWith(parentPath + File.separator)) {
                                    throw new IOException("Invalid file name: " + documentFile.getName());
                                }
                                FileIOUtils.writeFileFromIS(new File(dstFile), activity.getContentResolver().openInputStream(uri));
                                return dstFile;
                            }

                            @Override
                            public void onFail(Throwable t) {
                                super.onFail(t);
                                // The map lookup makes sure each consumer is called at most once
                                // and that its entry is cleared.
                                if (consumerMap.containsKey(id)) {
                                    consumerMap.remove(id).accept(null);
                                }
                                // The temporary activity is finished on both the failure and the
                                // success path.
                                activity.finish();
                            }

                            @Override
                            public void onSuccess(String result) {
                                if (consumerMap.containsKey(id)) {
                                    consumerMap.remove(id).accept(result);
                                }
                                activity.finish();
                            }
                        });
                    }
                });

    }

    /**
     * Title marks the add-image tile and URL marks a picked image.
     */
    enum Type {
        Title,
        URL,
    }

    /**
     * This is an inner class with a mutable type, because a pick turns the tapped add tile into an
     * image entry in place.
     */
    class Bean {
        private Type type;
        String imageName;

        public Bean(Type type, String imageName) {
            this.type = type;
            this.imageName = imageName;
        }
    }
}
