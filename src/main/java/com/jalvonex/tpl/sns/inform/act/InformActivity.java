/*
 * Shows a form for reporting another user: one of five reasons picked through paired radio buttons
 * and labels, an optional description and an optional single photo. initContent reads the target
 * user's id and nickname from the launching intent, builds the views, preselects the first reason
 * and then wires every clickable view to onClick, which dispatches by view id. pickPhoto uploads a
 * chosen image and stores its remote address in photoUrl. submitReport later sends that address
 * with the reason and text through SnsDataApi and closes the screen with RESULT_OK on success.
 */
package com.jalvonex.tpl.sns.inform.act;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvonex.news.NewsDialogConfig;
import com.jalvonex.news.common.utils.statusbar.StatusBarUtils;
import com.jalvonex.news.user.photo.PhotoItem;
import com.jalvonex.news.user.photo.PhotoPickerDialog;
import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.common.type.ReportType;
import com.jalvonex.tpl.sns.common.type.ResultStatus;
import com.jalvonex.tpl.sns.common.data.SnsDataApi;
import com.jalvonex.tpl.sns.common.util.AvatarUploader;
import com.jalvonex.tpl.sns.common.util.ImageLoader;
import com.jalvonex.tpl.sns.common.util.StringSorter;
import com.jalvonex.tpl.sns.common.ui.base.act.MBaseActivity;
import com.jalvonex.tpl.sns.common.ui.dia.TipDialog;
import com.jalvonex.tpl.sns.component.NoNetWorkView;
import com.jalvonex.tpl.sns.component.SNSToolbar;
import com.jalvonex.tpl.sns.user.dia.DeleteDialog;
import com.mob.tools.utils.ResHelper;
import com.mob.ums.OperationCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 举报页面
 */
public class InformActivity extends MBaseActivity implements View.OnClickListener {

    /** 目标用户ID */
    private String targetUserId;
    /** 目标用户昵称 */
    private String targetUserNick;
    private TipDialog tipDialog;

    private TextView submitText;

    private RadioButton radioOne;
    private RadioButton radioTwo;
    private RadioButton radioThree;
    private RadioButton radioFour;
    private RadioButton radioFive;

    private TextView textOne;
    private TextView textTwo;
    private TextView textThree;
    private TextView textFour;
    private TextView textFive;
    private EditText contentInput;
    private ImageView photoView;

    /**
     * Index into radioButtons of the checked reason, or -1 before any is chosen; selectReason
     * keeps it in step with the checked state, and submitReport passes it to ReportType.fromCode.
     */
    private int selectedIndex = -1;
    /**
     * Remote address of the uploaded photo; null or empty means no photo, which makes a tap on the
     * image open the picker instead of the delete dialog.
     */
    private String photoUrl;
    private DeleteDialog deleteDialog;
    /**
     * Photos from the last successful pick, handed back to the picker so it opens with them
     * already selected.
     */
    private List<PhotoItem> selectedPhotos = new ArrayList<PhotoItem>();
    /**
     * Holds the buttons in reason order so that an index from 0 to 4 maps straight to its button.
     */
    private RadioButton[] radioButtons;

    @Override
    protected void initContent() {
        setContentView(R.layout.act_inform);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), true);
        // Either extra may be absent; submitReport then returns without sending anything.
        targetUserId = getIntent().getStringExtra("target_user_id");
        targetUserNick = getIntent().getStringExtra("target_user_nick");
        // initViews has to run before selectDefaultReason, because selectReason indexes
        // radioButtons, which initViews creates.
        initViews();
        selectDefaultReason();
        bindListeners();
    }

    @Override
    protected View createNetworkView() {
        NoNetWorkView noNetWorkView = new NoNetWorkView(this);
        // Retrying from the no-network view reruns the base class's network refresh.
        noNetWorkView.setOnNetWorkActionListener(new NoNetWorkView.OnNetWorkActionListener() {
            @Override
            public void onAction() {
                refreshNetworkView();
            }
        });
        return noNetWorkView;
    }

    private void initViews() {
        SNSToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.tt_white_back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitText = findViewById(R.id.tvSubmit);

        radioOne = findViewById(R.id.rbOne);
        textOne = findViewById(R.id.tvOne);

        radioTwo = findViewById(R.id.rbTwo);
        textTwo = findViewById(R.id.tvTwo);

        radioThree = findViewById(R.id.rbThree);
        textThree = findViewById(R.id.tvThree);

        radioFour = findViewById(R.id.rbFour);
        textFour = findViewById(R.id.tvFour);

        radioFive = findViewById(R.id.rbFive);
        textFive = findViewById(R.id.tvFive);

        contentInput = findViewById(R.id.etContent);
        photoView = findViewById(R.id.iv);

        radioButtons = new RadioButton[] { radioOne, radioTwo, radioThree, radioFour, radioFive };
    }

    private void selectDefaultReason() {
        selectReason(0);
    }

    private void bindListeners() {
        submitText.setOnClickListener(this);
        radioOne.setOnClickListener(this);
        textOne.setOnClickListener(this);

        radioTwo.setOnClickListener(this);
        textTwo.setOnClickListener(this);

        radioThree.setOnClickListener(this);
        textThree.setOnClickListener(this);

        radioFour.setOnClickListener(this);
        textFour.setOnClickListener(this);

        radioFive.setOnClickListener(this);
        textFive.setOnClickListener(this);

        photoView.setOnClickListener(this);
    }

    @Override
    protected void refreshNetworkView() {
        super.refreshNetworkView();
    }

    /**
     * Unchecks the previously selected button and checks the one at index, so at most one of the
     * five stays checked; picking the current index again does nothing. Example: with
     * selectedIndex 0, selectReason(3) unchecks radioOne, checks radioFour and stores 3.
     */
    private void selectReason(int index) {
        if (selectedIndex != index) {
            if (selectedIndex != -1) {
                radioButtons[selectedIndex].setChecked(false);
            }
            radioButtons[index].setChecked(true);
            selectedIndex = index;
        }
    }

    private void submitReport() {
        // Without the target's id and nickname the report has no subject, so the tap is ignored
        // with no message.
        if (TextUtils.isEmpty(targetUserId) || TextUtils.isEmpty(targetUserNick)) {
            return;
        }
        if (selectedIndex < 0) {
            showIconToast(getString(R.string.select_inform_reason), ResultStatus.WARNING);
        } else {
            // The reason goes out as display text: the index is mapped through ReportType to a
            // resource key, which ResHelper turns into a string id. photoUrl may be null or empty
            // when no photo was added.
            SnsDataApi.reportUser(
                    targetUserId,
                    targetUserNick,
                    getString(ResHelper.getStringRes(this,
                        ReportType.fromCode(selectedIndex).getKey())),
                    photoUrl,
                    contentInput.getText().toString(),
                    new OperationCallback<ArrayList<String>>() {
                        @Override
                        public void onSuccess(ArrayList<String> result) {
                            super.onSuccess(result);
                            // RESULT_OK tells the launching screen that the report was accepted.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            super.onFailed(e);
                            showIconToast(e.getMessage(), ResultStatus.FAILED);
                        }
                    }
            );
        }
    }

    private void pickPhoto() {
        // Opens the picker seeded with the previous selection; a non-empty pick is uploaded before
        // anything on screen changes.
        PhotoPickerDialog dialog = new PhotoPickerDialog(new NewsDialogConfig(), 1);
        dialog.setResultCallback(new OperationCallback<List<PhotoItem>>() {
            @Override
            public void onSuccess(List<PhotoItem> result) {
                super.onSuccess(result);
                // A cancelled or empty pick keeps the earlier photo and selection as they were.
                if (result == null || result.size() == 0) {
                    return;
                }
                selectedPhotos = result;
                // Collects the local file paths of the picked photos for the upload call.
                String[] urls = new String[result.size()];
                for (int i = 0; i < result.size(); i ++) {
                    urls[i] = result.get(i).getPath();
                }
                AvatarUploader.uploadImages(urls, new AvatarUploader.UploadCallback() {
                    @Override
                    public void onSuccess(List<HashMap<String, Object>> result) {
                        if (result == null || result.size() == 0) {
                            return;
                        }
                        // The first map of the upload result holds the uploaded addresses under
                        // the avatar key. After sorting with StringSorter, the last entry is both
                        // shown rounded in photoView and kept as photoUrl for the report.
                        String[] photoUrls = (String[]) result.get(0).get(
                                "avatar");
                        photoUrls = StringSorter
                                .sortStrings(photoUrls);
                        ImageLoader.loadRoundImage(InformActivity.this,
                                photoView,
                                photoUrls[photoUrls.length - 1],
                                R.drawable.tt_default_avatar, 0);
                        photoUrl = photoUrls[photoUrls.length - 1];
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // An upload failure leaves photoUrl and the image unchanged and only shows
                        // the error.
                        showIconToast(t.getMessage(), ResultStatus.FAILED);
                    }
                });
            }

            @Override
            public void onFailed(Throwable e) {
                showIconToast(e.getMessage(), ResultStatus.FAILED);
            }
        });
        // The picker gets a new list built from selectedPhotos rather than the field itself; the
        // field is replaced only when a pick succeeds.
        dialog.setSelectedPhotos(new ArrayList<PhotoItem>(selectedPhotos));
        dialog.show(this, null);
    }

    /**
     * Reuses one DeleteDialog. On the positive button it either clears the photo or replaces it
     * through pickPhoto, depending on what isDelete reports. Clearing puts back the add
     * placeholder and empties photoUrl, so the next tap opens the picker directly. Any button
     * dismisses the dialog.
     */
    public void showPhotoDialog() {
        if (deleteDialog == null) {
            deleteDialog = new DeleteDialog(this, true);
        }
        deleteDialog.setOnClickListener(new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (deleteDialog.isDelete()) {
                        photoView.setImageResource(R.drawable.comm_add_photo);
                        photoUrl = "";
                    } else {
                        pickPhoto();
                    }
                }
                dialog.dismiss();
            }

        });
        deleteDialog.show();
    }

    /**
     * Each reason's label and radio button lead to the same index, so tapping either one selects
     * that reason.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubmit:
                submitReport();
                break;

            case R.id.tvOne:
            case R.id.rbOne:
                selectReason(0);
                break;

            case R.id.tvTwo:
            case R.id.rbTwo:
                selectReason(1);
                break;

            case R.id.tvThree:
            case R.id.rbThree:
                selectReason(2);
                break;

            case R.id.tvFour:
            case R.id.rbFour:
                selectReason(3);
                break;

            case R.id.tvFive:
            case R.id.rbFive:
                selectReason(4);
                break;

            // A tap on the image adds a photo when none is set; otherwise it asks whether to
            // delete or replace the current one.
            case R.id.iv:
                if (TextUtils.isEmpty(photoUrl)) {
                    pickPhoto();
                } else {
                    showPhotoDialog();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Dismisses any dialog still showing so it does not outlive the activity's window, then drops
     * the references.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
        }
    }

}
