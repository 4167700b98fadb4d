/*
 * Shows one user's profile on a pull-to-zoom screen. When the viewer is that user, or is
 * completing a profile, it also lets them edit nickname, gender, birthday, location, tags and
 * avatar. The static starters put isMe, isComplete and supportDeleteMatch into the intent, and
 * initContent reads them before building the toolbar and views. fillUserData, called from
 * refreshNetworkView, fills the fields, chooses owner or visitor controls and then binds
 * listeners. Every edit dialog writes only to pendingChanges, keyed by User field names, and
 * saving passes that map plus the photo adapter's added URLs and deleted ids to UserInfoUpdater.
 */
package com.jalvonex.tpl.sns.user.act;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvonex.news.common.utils.statusbar.StatusBarUtils;
import com.jalvonex.news.user.photo.PhotoItem;
import com.jalvonex.tpl.sns.MainActivity;
import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.biz.SnsBiz;
import com.jalvonex.tpl.sns.biz.UserInfoUpdater;
import com.jalvonex.tpl.sns.common.data.SnsDataApi;
import com.jalvonex.tpl.sns.common.bean.UserPhoto;
import com.jalvonex.tpl.sns.common.type.ResultStatus;
import com.jalvonex.tpl.sns.common.util.ConstellationUtil;
import com.jalvonex.tpl.sns.common.util.ImageLoader;
import com.jalvonex.tpl.sns.common.util.StringSorter;
import com.jalvonex.tpl.sns.common.ui.base.act.MBaseActivity;
import com.jalvonex.tpl.sns.common.ui.dia.ReportDialog;
import com.jalvonex.tpl.sns.common.ui.dia.TipCancelDialog;
import com.jalvonex.tpl.sns.common.ui.dia.TipDialog;
import com.jalvonex.tpl.sns.common.ui.thumb.act.ThumbActivity;
import com.jalvonex.tpl.sns.component.NoNetWorkView;
import com.jalvonex.tpl.sns.component.PullToZoom.PullToZoomScrollViewEx;
import com.jalvonex.tpl.sns.component.SNSToolbar;
import com.jalvonex.tpl.sns.component.SingleChoiceView;
import com.jalvonex.tpl.sns.component.TagView;
import com.jalvonex.tpl.sns.inform.act.InformActivity;
import com.jalvonex.tpl.sns.user.photo.PhotoAdapter;
import com.jalvonex.tpl.sns.user.dia.GenderDialog;
import com.jalvonex.tpl.sns.user.dia.ModifyNickNameDialog;
import com.jalvonex.tpl.sns.user.dia.PhotoOptionDialog;
import com.jalvonex.tpl.sns.user.dia.UserTagsDialog;
import com.jalvonex.tpl.sns.util.DateChoiceHelper;
import com.jalvonex.tpl.sns.util.ViewAnimUtils;
import com.mob.tools.utils.ResHelper;
import com.mob.ums.OperationCallback;
import com.mob.ums.User;
import com.mob.ums.datatype.Area;
import com.mob.ums.datatype.City;
import com.mob.ums.datatype.Country;
import com.mob.ums.datatype.Gender;
import com.mob.ums.datatype.Province;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves as the click and long-click listener for all profile views. onClick
 * dispatches on the view id and drops every click while offline. onLongClick reacts only to the
 * ivLogo view.
 */
public class UserInfoActivity extends MBaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Opens the profile with the user passed as a serializable map. NEW_TASK lets a non-Activity
     * context launch it. isMe decides whether owner edit controls or visitor like and dislike
     * controls are shown.
     */
    public static void start(Context context, HashMap<String, Object> user, boolean isMe) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("IS_ME", isMe);
        intent.putExtra("user", user);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as start, but also passes SUPPORT_DELETE_MATCH. For a visitor this hides the like and
     * dislike pair, and it is handed to ReportDialog, which is what makes the delete-match
     * confirmation reachable.
     */
    public static void startWithDeleteMatch(Context context, HashMap<String, Object> user, boolean isMe, boolean supportDeleteMatch) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("IS_ME", isMe);
        intent.putExtra("SUPPORT_DELETE_MATCH", supportDeleteMatch);
        intent.putExtra("user", user);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the profile-completion flow. IS_ME is not put here, so it reads as false, but
     * initContent forces isMe on when IS_COMPLETE is true. Leaving in this mode opens MainActivity
     * through notifyMainIfComplete.
     */
    public static void startComplete(Context context, HashMap<String, Object> user, boolean isComplete) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("IS_COMPLETE", isComplete);
        intent.putExtra("user", user);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Hosts the zooming avatar, the square header and the scrolling content. It is looked up in
     * initToolbar and used in initViews, which fixes the order of those two calls.
     */
    private PullToZoomScrollViewEx zoomScrollView;
    private ImageView avatarView;
    private ImageView openButton;
    private ImageView loveButton;
    private ImageView noLoveButton;
    private ImageView moreButton;
    private RelativeLayout birthdayLayout;
    private RelativeLayout genderLayout;
    private FrameLayout headerLayout;
    private LinearLayout ageLayout;
    private RelativeLayout locationLayout;
    private RelativeLayout nickNameLayout;
    private LinearLayout tagsLayout;
    private LinearLayout detailLayout;
    private LinearLayout contentLayout;
    /**
     * Hint shown over the header when there is no avatar. It is hidden once an avatar loads or a
     * new one is picked.
     */
    private LinearLayout addAvatarLayout;
    private TextView birthdayText;
    private EditText nameEdit;
    private TextView genderText;
    private TextView titleView;
    private TextView locationText;
    private TextView locationKeyText;
    private ImageView genderIcon;
    private TextView genderTopText;
    private TextView ageText;
    private TextView nameText;
    private TextView constellationText;
    private TextView tagText;
    private TagView tagView;
    private TextView tagKeyText;
    private TextView saveView;
    private ReportDialog reportDialog;
    /**
     * True only when the activity was started through startWithDeleteMatch with the flag set. It
     * is read once in initContent.
     */
    private boolean supportDeleteMatch;

    @Override
    protected View createNetworkView() {
        // The retry action of this no-network view calls refreshNetworkView again, so the profile
        // is filled once the user asks to retry.
        NoNetWorkView noNetWorkView = new NoNetWorkView(this);
        noNetWorkView.setOnNetWorkActionListener(new NoNetWorkView.OnNetWorkActionListener() {
            @Override
            public void onAction() {
                refreshNetworkView();
            }
        });
        return noNetWorkView;
    }

    @Override
    protected void refreshNetworkView() {
        // user is assigned in initContent, so after that this branch fills the views directly
        // without checking connectivity. The base refresh and the connectivity check only run
        // while user is still null.
        if(user != null){
            fillUserData();
        } else {
            super.refreshNetworkView();

            if (isNetworkConnected()) {
                fillUserData();
            }
        }
    }

    /**
     * Built in initViews with the isMe value of that moment. Its added URLs and deleted ids count
     * as unsaved work alongside pendingChanges.
     */
    private PhotoAdapter photoAdapter;
    private UserTagsDialog tagsDialog;
    private ModifyNickNameDialog nickNameDialog;
    private GenderDialog genderDialog;
    /**
     * Collects the photos returned by getUserPhotos. After each fetch the whole list is passed to
     * the adapter.
     */
    private ArrayList<UserPhoto> photos = new ArrayList<UserPhoto>();
    /**
     * Tags split from the loaded user's signature. When no tag change is pending, they preselect
     * the tags dialog. The field stays null if the signature is null.
     */
    private List<String> tags;
    private RecyclerView photoRecycler;
    private PhotoOptionDialog photoDialog;
    /**
     * Date wheel built on first use by showBirthdayDialog and reused. getBirthdayIndexes reads its
     * choices, so it must exist before that call.
     */
    private SingleChoiceView birthdayChoice;
    private SingleChoiceView locationChoice;
    private List<PhotoItem> modifiedPhotos;
    private TipCancelDialog tipCancelDialog;
    private TipDialog tipDialog;
    private ImageView locationArrow;
    private ImageView tagArrow;

    private RotateAnimation openRotateAnim;
    private RotateAnimation closeRotateAnim;
    /**
     * Target state of the detail panel. onClick sets it from the panel's current visibility just
     * before toggleDetail runs. The shared animation listener reads it to show the panel when an
     * expand starts or hide it when a collapse ends.
     */
    private boolean expanded;
    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;
    /**
     * Height the detail panel wants for its content, measured once in initViews. Both height
     * animators run between 0 and this value.
     */
    private int detailHeight;
    /**
     * Created lazily by createExpandListener and attached to both arrow rotations.
     */
    private Animation.AnimationListener animationListener;
    private User user;
    private boolean isMe;
    private boolean isComplete;

    /**
     * Unsaved edits keyed by the User field name, for example user.birthday.getName(). Values are
     * typed objects such as Date, Gender, Province, City, a comma-joined tag String, or an avatar
     * String array. Every editor and badge reads this map first and falls back to the loaded User.
     * A non-empty map makes the toolbar back arrow ask before leaving.
     */
    private HashMap<String, Object> pendingChanges = new HashMap<String, Object>();

    @Override
    protected void initContent() {
        setContentView(R.layout.act_user_info);

        // Tints the status bar with the primary colour before any view is built.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), true);
        // Extras are read before the views are built because initViews passes isMe to
        // PhotoAdapter.
        isMe = getIntent().getBooleanExtra("IS_ME", false);
        isComplete = getIntent().getBooleanExtra("IS_COMPLETE", false);
        supportDeleteMatch = getIntent().getBooleanExtra("SUPPORT_DELETE_MATCH", false);

        // The user arrives as a map. A missing or empty map leaves a fresh User with nothing
        // parsed into it.
        HashMap<String, Object> map = (HashMap<String, Object>)getIntent().getSerializableExtra("user");
        user = new User();
        if(map != null && !map.isEmpty()){
            user.parseFromMap(map);
        }

        // Completion mode edits one's own profile. Forcing isMe here, before initViews, puts
        // PhotoAdapter, fillUserData and bindClickListeners on the owner path.
        if(isComplete){
            isMe = true;
        }

        // initToolbar must run first because initViews uses zoomScrollView, which is found there.
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        SNSToolbar toolbar = (SNSToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.tt_white_back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any pending field edit, newly added photo URL or deleted photo id counts as
                // unsaved work. Action 1 of showTipCancel then saves on confirm, or leaves without
                // saving on cancel.
                if ((pendingChanges.size() > 0 || (photoAdapter.getUrlValues() != null && photoAdapter.getUrlValues().length > 0) || (photoAdapter.getDeletedIds() != null && photoAdapter.getDeletedIds().length > 0))) {
                    showTipCancel("", getString(R.string.modify_user_info_save_tip), getString(R.string.save_back), getString(R.string.nosave_back), 1);
                } else {
                    // With nothing to save, the screen closes, after opening MainActivity only in
                    // completion mode.
                    notifyMainIfComplete();
                    finish();
                }
            }
        });
        // Save button and title live in the toolbar layout, not the scroll content. fillUserData
        // shows or hides saveView per mode.
        saveView = (TextView) findViewById(R.id.tvSave);
        titleView = (TextView) findViewById(R.id.tvTitle);
        zoomScrollView = (PullToZoomScrollViewEx) findViewById(R.id.dampView);
        moreButton = (ImageView) findViewById(R.id.ivOptionMore);
    }

    private void initViews() {
        // Three inflated parts go into the pull-to-zoom view: the avatar as the zooming image, a
        // header frame, and the scrolling content that holds every profile row.
        avatarView = (ImageView) LayoutInflater.from(this).inflate(R.layout.layout_user_info_avatar, null);
        headerLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.layout_user_info_scroll_header, null);
        contentLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_user_info_content, null);
        zoomScrollView.setZoomView(avatarView);
        zoomScrollView.setHeaderView(headerLayout);
        zoomScrollView.setScrollContentView(contentLayout);
        avatarView.setImageResource(R.color.grey_bg);
        contentLayout.setBackgroundColor(getResources().getColor(R.color.grey_bg));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) headerLayout.getLayoutParams();
        // Makes the header square by using the screen width as its height. For example, a display
        // 1080 pixels wide gives a header 1080 pixels tall.
        lp.height = outMetrics.widthPixels;
        addAvatarLayout = (LinearLayout) headerLayout.findViewById(R.id.llAddAvatar);

        openButton = (ImageView) contentLayout.findViewById(R.id.ivOpen);
        loveButton = (ImageView) contentLayout.findViewById(R.id.ivLove);
        noLoveButton = (ImageView) contentLayout.findViewById(R.id.ivNoLove);
        detailLayout = (LinearLayout) contentLayout.findViewById(R.id.llUserDetail);
        tagKeyText = (TextView) contentLayout.findViewById(R.id.tvTagKey);
        tagText = (TextView) contentLayout.findViewById(R.id.tvTag);
        tagView = (TagView) contentLayout.findViewById(R.id.tagView);
        photoRecycler = (RecyclerView) contentLayout.findViewById(R.id.recyclerView);

        birthdayLayout = (RelativeLayout) contentLayout.findViewById(R.id.rlBrithday);
        nickNameLayout = (RelativeLayout) contentLayout.findViewById(R.id.rlNickName);
        locationLayout = (RelativeLayout) contentLayout.findViewById(R.id.rlLocation);
        tagsLayout = (LinearLayout) contentLayout.findViewById(R.id.llTags);
        ageLayout = (LinearLayout) contentLayout.findViewById(R.id.llUserAge);

        nameEdit = (EditText) contentLayout.findViewById(R.id.etName);
        genderLayout = (RelativeLayout) contentLayout.findViewById(R.id.rlGender);
        genderText = (TextView) contentLayout.findViewById(R.id.tvGender);
        birthdayText = (TextView) contentLayout.findViewById(R.id.tvBrithday);
        locationKeyText = (TextView) contentLayout.findViewById(R.id.tvLocationKey);
        locationText = (TextView) contentLayout.findViewById(R.id.tvLocation);

        genderIcon = (ImageView) contentLayout.findViewById(R.id.ivGender);
        genderTopText = (TextView) contentLayout.findViewById(R.id.tvGenderTop);
        ageText = (TextView) contentLayout.findViewById(R.id.tvAge);
        nameText = (TextView) contentLayout.findViewById(R.id.tvName);
        constellationText = (TextView) contentLayout.findViewById(R.id.tvConstellation);
        locationArrow = (ImageView) contentLayout.findViewById(R.id.ivLocationRight);
        tagArrow = (ImageView) contentLayout.findViewById(R.id.ivTagRight);

        // Measuring with UNSPECIFIED specs makes the panel report the height its content wants.
        // That cached value is the target of the expand animation.
        detailLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        detailHeight = detailLayout.getMeasuredHeight();

        photoRecycler.setHasFixedSize(true);
        // Photos are laid out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        photoRecycler.setLayoutManager(layoutManager);
        photoAdapter = new PhotoAdapter(isMe);
        photoRecycler.setAdapter(photoAdapter);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {//每个item占据的列数{position,item所在的item数据的位置}
                // View type 0 spans all three columns and takes a full row. Every other type takes
                // one cell.
                if (UserInfoActivity.this.photoAdapter.getItemViewType(position) == 0) {
                    return 3;
                }
                return 1;
            }
        });
    }

    /**
     * Owner and completion modes wire the editors and the save button, and a long press on the
     * avatar leads to the photo picker. Visitors only get like, dislike, the more-options menu and
     * a tap on the avatar. The method is called at the end of each fillUserData run, so listeners
     * are set again on every refill.
     */
    private void bindClickListeners(){
        if(isComplete || isMe){
            openButton.setOnClickListener(this);
            birthdayLayout.setOnClickListener(this);
            genderLayout.setOnClickListener(this);
            nickNameLayout.setOnClickListener(this);
            nameEdit.setOnClickListener(this);
            genderText.setOnClickListener(this);
            birthdayText.setOnClickListener(this);
            locationText.setOnClickListener(this);
            avatarView.setOnLongClickListener(this);

            tagsLayout.setOnClickListener(this);
            locationLayout.setOnClickListener(this);
            saveView.setOnClickListener(this);
        } else {
            loveButton.setOnClickListener(this);
            noLoveButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            avatarView.setOnClickListener(this);
        }
    }

    /**
     * Copies the loaded User into the views, then chooses owner or visitor controls and binds
     * listeners. It reads only the User, not pendingChanges, so a refill shows stored values in
     * the text fields even while edits are pending.
     */
    private void fillUserData() {
        titleView.setText(user.nickname.isNull() ? "" : user.nickname.get());
        nameEdit.setText(user.nickname.isNull() ? "" : user.nickname.get());
        if (user.nickname.isNull()) {
            nameText.setText(R.string.input_user_info);
        } else {
            nameText.setText(user.nickname.get());
        }
        if (!user.avatar.isNull()) {
            addAvatarLayout.setVisibility(View.INVISIBLE);
            // The avatar field holds several URLs. After sorting, the last entry is loaded, the
            // same choice the full-size viewer makes.
            String[] sortUrls = StringSorter.sortStrings(user.avatar.get());
            ImageLoader.loadRoundImage(this, avatarView, sortUrls[sortUrls.length - 1], R.drawable.tt_default_avatar, 0);
        }
        if (!user.gender.isNull()) {
            // A Secret gender clears the text and leaves the icon untouched. Any other gender
            // shows its name and an icon, and anything not Male gets the female icon.
            if (user.gender.get() == Gender.Secret.INSTANCE)
                genderText.setText("");
            else {
                genderText.setText(getString(ResHelper.getStringRes(this, user.gender.get().resName())));
                genderIcon.setImageResource(user.gender.get() == Gender.Male.INSTANCE ? R.drawable.tt_male : R.drawable.tt_female);
            }
        }
        if (!user.birthday.isNull()) {
            birthdayText.setText(ResHelper.longToTime(user.birthday.get().getTime(), Calendar.DATE));

            // Only the year part of the birthday is passed to calcAge. The constellation is worked
            // out from the full date.
            int age = Integer.valueOf(ResHelper.longToTime(user.birthday.get().getTime(), Calendar.YEAR));
            ageText.setText(String.valueOf(UserInfoUpdater.calcAge(age)));
            constellationText.setText(ResHelper.getStringRes(UserInfoActivity.this, ConstellationUtil.getConstellation(user.birthday.get()).resName()));
        } else {
            constellationText.setText(getString(R.string.unknow));
        }

        updateGenderViews();

        if (!user.province.isNull()) {
            // A city whose code equals the province code is not treated as a separate city. In
            // that case the province name is shown, otherwise the city name.
            boolean hasCity = !user.city.isNull() && user.city.get().code() != user.province.get().code();
            locationText.setText(hasCity ? getString(ResHelper.getStringRes(this, user.city.get().resName())) : getString(ResHelper.getStringRes(this, user.province.get().resName())));
        } else {
            // Without a province, the label is switched to the must-fill wording and the value
            // stays empty.
            locationKeyText.setText(R.string.must_location);
        }
        // Tag display and the remote photo fetch are started on every fill.
        loadTagsAndPhotos();

        // Owner view: the add-avatar hint appears when there is no avatar. Like, dislike and the
        // more button are hidden, while the expand button, the row arrows and the save button are
        // shown.
        if (isComplete || isMe) {
            if (user.avatar.isNull()) {
                addAvatarLayout.setVisibility(View.VISIBLE);
                avatarView.setImageResource(R.color.grey_bg);
            }
            loveButton.setVisibility(View.GONE);
            noLoveButton.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);
            tagArrow.setVisibility(View.VISIBLE);
            locationArrow.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
            saveView.setVisibility(View.VISIBLE);
        } else {
            if (user.avatar.isNull()) {
                addAvatarLayout.setVisibility(View.VISIBLE);
                avatarView.setImageResource(R.color.grey_bg);
            }
            // When matches can be deleted, the like and dislike pair is hidden. The more menu then
            // offers deletion instead.
            if (supportDeleteMatch) {
                noLoveButton.setVisibility(View.GONE);
                loveButton.setVisibility(View.GONE);
            } else {
                loveButton.setVisibility(View.VISIBLE);
                noLoveButton.setVisibility(View.VISIBLE);
            }
            openButton.setVisibility(View.GONE);
            tagArrow.setVisibility(View.GONE);
            locationArrow.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            saveView.setVisibility(View.GONE);
        }
        // Binding uses the same isComplete or isMe test as the visibility choice above, so each
        // mode's controls get their handlers.
        bindClickListeners();
    }

    /**
     * Plays the arrow rotation and height animation for the direction already stored in expanded.
     * Each direction's rotation and animator are created on first use and reused later, so
     * detailHeight must be measured before the first call.
     */
    private void toggleDetail() {
        if(animationListener == null){
            createExpandListener();
        }

        if (expanded) {
            if (openRotateAnim == null) {
                // The arrow turns from 0 to 180 degrees while the panel grows from 0 to its
                // measured height.
                openRotateAnim = ViewAnimUtils.createRotateAnimation(0, 180);
                openRotateAnim.setAnimationListener(animationListener);

                expandAnimator = ViewAnimUtils.createHeightAnimator(detailLayout, 0, detailHeight);
            }
            openButton.startAnimation(openRotateAnim);
            expandAnimator.start();
        } else {
            if (closeRotateAnim == null) {
                // Reverse pair: the arrow turns back from 180 to 0 and the height shrinks from
                // detailHeight to 0.
                closeRotateAnim = ViewAnimUtils.createRotateAnimation(180, 0);
                closeRotateAnim.setAnimationListener(animationListener);

                collapseAnimator = ViewAnimUtils.createHeightAnimator(detailLayout, detailHeight, 0);
            }
            openButton.startAnimation(closeRotateAnim);
            collapseAnimator.start();
        }
    }

    /**
     * One listener serves both rotations and reads expanded when each callback fires. The panel
     * becomes visible as an expand starts, so it can be seen while it grows. It is set GONE only
     * when a collapse ends, so it disappears after shrinking.
     */
    private void createExpandListener() {
        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (expanded) {
                    detailLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!expanded) {
                    detailLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    /**
     * Refreshes the gender and age badge from both the User and pendingChanges, so it can run
     * right after an edit. The badge background is blue only for Male; a female, Secret or absent
     * gender gets pink.
     */
    private void updateGenderViews() {
        // With no birthday saved or pending, the age shows the unknown text and the top text is
        // hidden.
        if (user.birthday.isNull() && !pendingChanges.containsKey(user.birthday.getName())) {
            genderTopText.setVisibility(View.GONE);
            ageText.setText(getString(R.string.unknow));

        }

        Gender gender = null;

        // The && binds tighter than ||, so the icon shows when a non-Secret gender is stored or
        // any gender is pending. Otherwise the top text shows unknown, but only if a birthday
        // exists. A profile with neither shows no gender indicator.
        if (!user.gender.isNull() && user.gender.get() != Gender.Secret.INSTANCE || pendingChanges.containsKey(user.gender.getName())) {
            genderIcon.setVisibility(View.VISIBLE);
            genderTopText.setVisibility(View.GONE);
        } else {
            genderIcon.setVisibility(View.GONE);
            if(user.birthday.isNull() && !pendingChanges.containsKey(user.birthday.getName())){
                genderTopText.setVisibility(View.GONE);
                genderIcon.setVisibility(View.GONE);
            } else {
                genderTopText.setVisibility(View.VISIBLE);
                genderTopText.setText(getString(R.string.unknow));
                genderIcon.setVisibility(View.GONE);
            }
        }

        // A pending gender takes priority over the stored one when choosing the badge colour.
        if (pendingChanges.containsKey(user.gender.getName())) {
            gender = (Gender) pendingChanges.get(user.gender.getName());
        } else if (!user.gender.isNull() && user.gender.get() != Gender.Secret.INSTANCE) {
            gender = user.gender.get();
        }
        if (gender == Gender.Male.INSTANCE)
            ageLayout.setBackgroundResource(R.drawable.tt_user_info_tag_blue_bg);
        else
            ageLayout.setBackgroundResource(R.drawable.tt_user_info_tag_pink_bg);
    }

    /**
     * Chooses the wheel positions to preselect: a pending birthday first, then the stored one,
     * else a fixed default date. DateChoiceHelper maps that date to indices within the dialog's
     * choices.
     */
    private int[] getBirthdayIndexes() {
        ArrayList<SingleChoiceView.Choice> choices = birthdayChoice.getChoices();
        int[] indices;
        if (pendingChanges.containsKey(user.birthday.getName())) {
            indices = DateChoiceHelper.findDateIndices(choices, (Date) pendingChanges.get(user.birthday.getName()));
        } else if (!user.birthday.isNull()) {
            indices = DateChoiceHelper.findDateIndices(choices, user.birthday.get());
        } else {
            // Users without a birthday open the wheel at this fixed date rather than at the first
            // entry.
            Calendar c = Calendar.getInstance();
            c.set(1986, Calendar.FEBRUARY, 1);
            indices = DateChoiceHelper.findDateIndices(choices, c.getTime());
        }

        return indices;
    }

    /**
     * Returns {provinceIndex, cityIndex} for the location wheels, reading pending values first.
     * Matching is by code, not by object identity. Index 0 is the fallback for each slot, so no
     * province or an unknown province gives {0,0}. For example, a province at position 4 whose
     * city is its second child gives {4,1}.
     */
    private int[] getLocationIndexes() {
        ArrayList<SingleChoiceView.Choice> choices = locationChoice.getChoices();
        Province province;
        City city;
        // The location dialog stores province and city together, so a pending province comes with
        // a pending city.
        if (pendingChanges.containsKey(user.province.getName())) {
            province = (Province) pendingChanges.get(user.province.getName());
            city = (City) pendingChanges.get(user.city.getName());
        } else {
            province = user.province.isNull() ? null : user.province.get();
            city = user.city.isNull() ? null : user.city.get();
        }
        int[] indices = new int[2];
        if (province == null) {
            return indices;
        }
        for (int i = 0; i < choices.size(); i++) {
            if (province.code() == ((Province) choices.get(i).data).code()) {
                indices[0] = i;
                ArrayList<SingleChoiceView.Choice> children = choices.get(i).children;
                if (city == null) {
                    return indices;
                }
                for (int j = 0; j < children.size(); j++) {
                    if (city.code() == ((City) children.get(j).data).code()) {
                        indices[1] = j;
                        return indices;
                    }
                }
                return indices;
            }
        }
        return indices;
    }

    /**
     * Builds the date wheel once and reuses it. Each open resets the preselection from
     * getBirthdayIndexes.
     */
    private void showBirthdayDialog() {
        if (birthdayChoice == null) {
            ArrayList<SingleChoiceView.Choice> list = DateChoiceHelper.buildDateChoices(this);
            birthdayChoice = new SingleChoiceView(this, "modify_brithday", list);
            birthdayChoice.setOnDialogSelectedListener(new SingleChoiceView.OnDialogSelectedListener() {
                @Override
                public void onSelectionMade() {
                    SingleChoiceView.Choice[] selections = birthdayChoice.getDialogSelections();
                    if (selections != null && selections.length > 0) {
                        Calendar c = Calendar.getInstance();
                        // Selections hold year, month and day. The month value is reduced by one
                        // to fit Calendar's 0-based months, so a selected 3 becomes
                        // Calendar.MARCH.
                        c.set(Calendar.YEAR, ((Integer) selections[0].data).intValue());
                        c.set(Calendar.MONTH, ((Integer) selections[1].data).intValue() - 1);
                        c.set(Calendar.DAY_OF_MONTH, ((Integer) selections[2].data).intValue());
                        // The previous value is the pending birthday, else the stored one, else
                        // none. The comparison uses the formatted day string, so picking the same
                        // day again records nothing.
                        Date oldDate = pendingChanges.containsKey(user.birthday.getName()) ? (Date) pendingChanges.get(user.birthday.getName()) : user.birthday.isNull() ? null : user.birthday.get();
                        String oldNumber = oldDate == null ? null : ResHelper.longToTime(oldDate.getTime(), Calendar.DATE);
                        String number = ResHelper.longToTime(c.getTime().getTime(), Calendar.DATE);

                        if (!number.equals(oldNumber)) {
                            // A date later than now is rejected with a warning and nothing is
                            // recorded.
                            if (c.getTimeInMillis() > System.currentTimeMillis()) {
                                showIconToast(getString(ResHelper.getStringRes(UserInfoActivity.this, "umssdk_default_beyond_current_date")), ResultStatus.WARNING);
                            } else {
                                birthdayText.setText(number);
                                ageText.setText(String.valueOf(UserInfoUpdater.calcAge((Integer) selections[0].data)));
                                constellationText.setText(ResHelper.getStringRes(UserInfoActivity.this, ConstellationUtil.getConstellation(c.getTime()).resName()));
                                // Birthday and the age derived from its year are stored as a pair
                                // so both are saved together. The badge is refreshed because its
                                // age and gender text depend on a birthday being present.
                                pendingChanges.put(user.birthday.getName(), c.getTime());
                                pendingChanges.put(user.age.getName(), UserInfoUpdater.calcAge((Integer) selections[0].data));
                                updateGenderViews();
                            }
                        }
                    }
                }
            });
        }
        birthdayChoice.setSelections(getBirthdayIndexes(), user.birthday.isNull() && !pendingChanges.containsKey(user.birthday.getName()));
        birthdayChoice.show();
    }

    /**
     * Builds the province and city wheel from Country once and reuses it. Each open preselects
     * from getLocationIndexes.
     */
    private void showLocationDialog() {
        if (locationChoice == null) {
            ArrayList<SingleChoiceView.Choice> list = SingleChoiceView.createChoice(Country.class);
            locationChoice = new SingleChoiceView(this, "modify_location", list);
            locationChoice.setOnDialogSelectedListener(new SingleChoiceView.OnDialogSelectedListener() {
                @Override
                public void onSelectionMade() {
                    SingleChoiceView.Choice[] selections = locationChoice.getDialogSelections();
                    if (selections != null && selections.length > 0) {
                        Province province = selections[0] == null ? null : (Province) selections[0].data;
                        City city = selections[1] == null ? null : (City) selections[1].data;
                        // Only a complete province and city pick is applied. The label follows the
                        // same code rule as fillUserData and shows the province when the city code
                        // matches it.
                        if (province != null && city != null) {
                            locationText.setText(province.code() == city.code() ? getString(ResHelper.getStringRes(UserInfoActivity.this, province.resName())) : getString(ResHelper.getStringRes(UserInfoActivity.this, city.resName())));
                            City oldCity = pendingChanges.containsKey(user.city.getName()) ? (City) pendingChanges.get(user.city.getName()) : user.city.isNull() ? null : user.city.get();
                            // A change is recorded only when the city code differs from the
                            // pending or stored city. Country, province and city are then written
                            // together, with the country set to Area.China, so the three location
                            // fields stay in step.
                            if (oldCity == null || (city.code() != oldCity.code())) {
                                pendingChanges.put(user.country.getName(), Area.China.INSTANCE);
                                pendingChanges.put(user.province.getName(), province);
                                pendingChanges.put(user.city.getName(), city);
                            }
                        }
                    }
                }
            });
        }
        locationChoice.setSelections(getLocationIndexes(), false);
        locationChoice.show();
    }

    /**
     * Saving straight away is allowed only when nickname, gender, birthday, province and
     * signature, which holds the tags, each exist on the User or as a pending change. Missing any
     * one of them leads to the action-2 prompt instead.
     */
    private boolean isProfileComplete() {
        return user != null && (!user.nickname.isNull() || pendingChanges.containsKey(user.nickname.getName())) && (!user.gender.isNull() || pendingChanges.containsKey(user.gender.getName())) &&
                (!user.birthday.isNull() || pendingChanges.containsKey(user.birthday.getName())) && (!user.province.isNull() || pendingChanges.containsKey(user.province.getName())) && (!user.signature.isNull() || pendingChanges.containsKey(user.signature.getName()));
    }

    @Override
    public void onClick(View v) {
        // While offline every click is ignored, including like, dislike and save.
        if (!isNetworkConnected()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ivOpen: {
                // The desired state is derived from the current visibility, so repeated taps
                // alternate between expand and collapse.
                expanded = detailLayout.getVisibility() != View.VISIBLE;
                toggleDetail();
            }
            break;
            case R.id.tvGender:
            case R.id.rlGender: {
                showGenderDialog();
            }
            break;
            case R.id.ivOptionMore: {
                showReportDialog();
            }
            break;
            case R.id.tvBrithday:
            case R.id.rlBrithday: {
                showBirthdayDialog();
            }
            break;
            case R.id.rlNickName:
            case R.id.tvName: {
                showNickNameDialog();
            }
            break;
            case R.id.llTags: {
                showTagsDialog();
            }
            break;
            case R.id.ivLogo: {
                // Only visitors open the full-size viewer. It uses the last URL after sorting, the
                // same image the header loads.
                if (!isMe) {
                    if(!user.avatar.isNull()) {
                        String[] sortUrls = StringSorter.sortStrings(user.avatar.get());
                        ThumbActivity.startWithUrl(v.getContext(), sortUrls[sortUrls.length - 1], 0);
                    }
                }
            }
            break;
            case R.id.rlLocation:
            case R.id.tvLocation: {
                showLocationDialog();
            }
            break;
            case R.id.ivLove: {
                // Like and dislike send the same broadcast action, with doit set to 1 or 0, and
                // close the screen. Whoever registered for that action handles the choice.
                Intent intent = new Intent("com.jalvonex.tpl.sns.dothepeople");
                intent.putExtra("doit",1);
                sendBroadcast(intent);
                finish();
            }
            break;
            case R.id.ivNoLove: {
                Intent intent = new Intent("com.jalvonex.tpl.sns.dothepeople");
                intent.putExtra("doit",0);
                sendBroadcast(intent);
                finish();
            }
            break;
            case R.id.tvSave:
                // With no pending edits, no added photo URLs and no deleted ids, the screen
                // reports success and leaves. Otherwise a complete profile is saved directly, and
                // an incomplete one gets the action-2 prompt.
                if ((pendingChanges == null || pendingChanges.isEmpty()) && (photoAdapter.getUrlValues() == null || photoAdapter.getUrlValues().length == 0) && (photoAdapter.getDeletedIds() == null || photoAdapter.getDeletedIds().length == 0)) {
                    showIconToast(getString(R.string.saveok), ResultStatus.SUCCESS);
                    notifyMainIfComplete();
                    finish();
                } else {
                    if (isProfileComplete()) {
                        // The user, the pending map, the added photo URLs, the deleted ids and the
                        // completion flag all go to UserInfoUpdater. This branch does not finish
                        // the activity itself.
                        UserInfoUpdater.updateUserAndImages(user, this, pendingChanges, photoAdapter.getUrlValues(), photoAdapter.getDeletedIds(), isComplete);
                    } else {
                        showTipCancel("", getResources().getString(R.string.user_info_not_complete_tip), getResources().getString(R.string.think), getResources().getString(R.string.save_back), 2);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tags come from the signature field as one comma-joined string, the format showTagsDialog
     * writes. Photos are fetched asynchronously and appended to the shared list.
     */
    private void loadTagsAndPhotos() {
        if (!user.signature.isNull()) {
            // For example, a signature of "a,b,c" becomes three tags.
            String[] tagsArrayStr = user.signature.get().split(",");
            tags = Arrays.asList(tagsArrayStr);
            tagView.setDatas(tags);
            if (tagsArrayStr != null && tagsArrayStr.length > 0) {
                tagView.setVisibility(View.VISIBLE);
                tagText.setVisibility(View.GONE);
            } else {
                tagText.setVisibility(View.VISIBLE);
                tagView.setVisibility(View.GONE);
                tagKeyText.setText(R.string.must_tag);
            }
        } else {
            tagText.setVisibility(View.VISIBLE);
            tagView.setVisibility(View.GONE);
            tagKeyText.setText(R.string.must_tag);
        }

        // Photos are requested only when connected. When offline, this call never hands the
        // adapter a list.
        if (isNetworkConnected()) {
            SnsDataApi.getUserPhotos(user.id.get(), new OperationCallback<ArrayList<UserPhoto>>() {

                @Override
                public void onSuccess(ArrayList<UserPhoto> userPhotos) {
                    // A successful fetch appends to photos and passes the full list with isMe, so
                    // owners get the adapter's edit mode. On failure the error message is shown
                    // and the list is passed with edit mode off.
                    if (userPhotos != null) {
                        photos.addAll(userPhotos);
                    }
                    photoAdapter.addPhotos(photos, isMe);

                }

                @Override
                public void onFailed(Throwable e) {
                    showIconToast(e.getMessage(), ResultStatus.WARNING);
                    photoAdapter.addPhotos(photos, false);
                }
            });
        }
    }

    /**
     * One-button notice reused across calls. Its listener is replaced each time and only
     * dismisses.
     */
    private void showTip(String title, String message, String cancelTip) {
        if (tipDialog == null) {
            tipDialog = new TipDialog(this);
        }
        tipDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        tipDialog.setTipBtn(message, title, cancelTip);
        tipDialog.show();
    }

    /**
     * Shared confirm and cancel prompt whose meaning depends on action. Action 1 is the
     * unsaved-changes prompt: confirm saves and cancel leaves. Action 2 is the incomplete-profile
     * prompt: confirm only closes it and cancel saves anyway. Action 3 is delete-match: confirm
     * deletes. The listener is replaced on every call so it captures the current action.
     */
    private void showTipCancel(String title, String msg, String confirm, String cancel, final int action) {
        if (tipCancelDialog == null) {
            tipCancelDialog = new TipCancelDialog(this);
        }
        tipCancelDialog.setContent(title, msg, confirm, cancel);
        tipCancelDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (action == 1) {
                        UserInfoUpdater.updateUserAndImages(user, UserInfoActivity.this, pendingChanges, photoAdapter.getUrlValues(), photoAdapter.getDeletedIds(), isComplete);
                    } else if (action == 3) {
                        // Deletes the match with the viewed user's id and reports the result as a
                        // toast. The screen stays open either way.
                        SnsBiz.deleteMatches(user.id.get(), new OperationCallback<Void>() {
                            @Override
                            public void onFailed(Throwable throwable) {
                                super.onFailed(throwable);
                                showIconToast(throwable.getMessage(), ResultStatus.FAILED);
                            }

                            @Override
                            public void onSuccess(Void aVoid) {
                                super.onSuccess(aVoid);
                                showIconToast(getString(R.string.delete_match_success), ResultStatus.SUCCESS);
                            }
                        });
                    }
                    dialog.dismiss();
                } else {
                    // For action 1 the negative button discards pending edits by leaving. For
                    // action 2 it saves despite the missing fields. Action 3 does nothing on this
                    // button.
                    if (action == 1) {
                        dialog.dismiss();
                        notifyMainIfComplete();
                        finish();
                    } else if (action == 2) {
                        UserInfoUpdater.updateUserAndImages(user, UserInfoActivity.this, pendingChanges, photoAdapter.getUrlValues(), photoAdapter.getDeletedIds(), isComplete);
                    }
                }
            }
        });
        tipCancelDialog.show();
    }

    /**
     * Reached from a long press on the avatar once the camera permission is granted or not needed.
     * The dialog is built once, and each open passes the current avatar URL if there is one.
     */
    private void showPhotoDialog() {
        if (photoDialog == null) {
            photoDialog = new PhotoOptionDialog(this, true, 1);
            photoDialog.setModifyImageCallback(new PhotoOptionDialog.ModifyImageCallback() {
                @Override
                public void onPhotosChanged(List<HashMap<String, Object>> albumList, List<PhotoItem> photoItems) {
                    modifiedPhotos = photoItems;
                    if (albumList != null && albumList.size() != 0) {
                        HashMap<String, Object> newAvatarMap = albumList.get(0);
                        if (newAvatarMap != null && newAvatarMap.containsKey("id")) {
                            String id = (String) newAvatarMap.get("id");
                            String[] sortUrls;
                            // URLs come from the first album entry, or from the second entry when
                            // the first has none. The id always comes from the first entry. The
                            // first URL is shown at once, and the URLs and id are stored as
                            // pending so the new avatar is saved with the rest.
                            if (newAvatarMap.containsKey("avatar")) {
                                sortUrls = (String[]) newAvatarMap.get("avatar");
                            } else if (albumList.size() > 1) {
                                sortUrls = (String[]) albumList.get(1).get("avatar");
                            } else {
                                sortUrls = null;
                            }

                            if (sortUrls != null && sortUrls.length > 0) {
                                ImageLoader.loadRoundImage(UserInfoActivity.this, avatarView, sortUrls[0], R.drawable.tt_default_avatar, 0);
                                if (addAvatarLayout.getVisibility() == View.VISIBLE) {
                                    addAvatarLayout.setVisibility(View.GONE);
                                }
                                pendingChanges.put(user.avatar.getName(), sortUrls);
                                pendingChanges.put(user.avatarId.getName(), id);
                            }
                        }
                    }
                }

                @Override
                public void onBitmapGot(Bitmap bitmap) {
                }
            });
        }
        ArrayList<String> imageUrls = new ArrayList<String>();

        if (!user.avatar.isNull()) {
            String[] sortUrls = StringSorter.sortStrings(user.avatar.get());
            imageUrls.add(sortUrls[sortUrls.length - 1]);
        }

        photoDialog.setList(imageUrls, null, 0);
        photoDialog.show();
    }

    /**
     * The dialog is built once, but its listener is replaced on every open. The preselection is
     * the pending gender, else a stored non-Secret one, else none.
     */
    private void showGenderDialog() {
        if (genderDialog == null) {
            genderDialog = new GenderDialog(this);
        }
        genderDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm applies a choice unless that same instance is already pending. The
                // reference comparison works because each gender is a single INSTANCE value.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Gender gender = genderDialog.getGender();
                    if (gender != null && (!pendingChanges.containsKey(user.gender.getName()) || pendingChanges.get(user.gender.getName()) != gender)) {
                        genderText.setText(ResHelper.getStringRes(UserInfoActivity.this, gender.resName()));
                        genderIcon.setImageResource(gender == Gender.Male.INSTANCE ? R.drawable.tt_male : R.drawable.tt_female);
                        pendingChanges.put(user.gender.getName(), gender);
                        updateGenderViews();
                    }
                } else if (user.gender.isNull() || user.gender.get() == Gender.Secret.INSTANCE) {
                    Gender gender = genderDialog.getGender();
                    if (gender != null && !pendingChanges.containsKey(user.gender.getName())) {
                        genderText.setText(ResHelper.getStringRes(UserInfoActivity.this, gender.resName()));
                        genderIcon.setImageResource(gender == Gender.Male.INSTANCE ? R.drawable.tt_male : R.drawable.tt_female);
                        pendingChanges.put(user.gender.getName(), gender);
                        updateGenderViews();
                    }
                }
                dialog.dismiss();
            }
        });
        Gender receiveGender = null;
        if (pendingChanges.containsKey(user.gender.getName()))
            receiveGender = (Gender) pendingChanges.get(user.gender.getName());
        else if (!user.gender.isNull() && user.gender.get() != Gender.Secret.INSTANCE)
            receiveGender = user.gender.get();
        genderDialog.setGender(receiveGender);
        genderDialog.show();
    }

    /**
     * Confirming with an empty name returns before dismiss is called. A non-empty name updates
     * both name views, and it is recorded only when it differs from the stored nickname or none is
     * stored.
     */
    private void showNickNameDialog() {
        if (nickNameDialog == null) {
            nickNameDialog = new ModifyNickNameDialog(this);
            nickNameDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (TextUtils.isEmpty(nickNameDialog.getNickName()))
                            return;
                        nameText.setText(nickNameDialog.getNickName());
                        nameEdit.setText(nickNameDialog.getNickName());
                        if (!TextUtils.isEmpty(nickNameDialog.getNickName()) && (user.nickname.isNull() || !nickNameDialog.getNickName().equals(user.nickname.get()))) {
                            pendingChanges.put(new User().nickname.getName(), nickNameDialog.getNickName());
                        }
                    }
                    dialog.dismiss();
                }
            });
        }
        // The prefill prefers the pending name over the stored one. With neither, the dialog keeps
        // whatever it last held.
        if (pendingChanges.containsKey(user.nickname.getName())) {
            nickNameDialog.setNickName((String) pendingChanges.get(user.nickname.getName()));
        } else if (!user.nickname.isNull()) {
            nickNameDialog.setNickName(user.nickname.get());
        }
        nickNameDialog.show();
    }

    /**
     * Selected tags are shown at once and stored under the signature field as one comma-joined
     * string. An empty or null selection changes nothing.
     */
    private void showTagsDialog() {
        if (tagsDialog == null) {
            tagsDialog = new UserTagsDialog(this);
            tagsDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ArrayList<String> selectedTags = tagsDialog.getSelectTags();
                        if (selectedTags != null && selectedTags.size() != 0) {
                            tagView.setDatas(selectedTags);
                            tagView.setVisibility(View.VISIBLE);
                            tagText.setVisibility(View.GONE);
                            String tags = "";
                            for (String tag : selectedTags) {
                                tags += tag + ",";
                            }
                            // Drops the trailing comma. For example, the tags a and b build "a,b,"
                            // and "a,b" is stored.
                            String newTagsStr = tags.substring(0, tags.length() - 1);
                            pendingChanges.put(user.signature.getName(), newTagsStr);
                        }
                    }
                    dialogInterface.dismiss();
                }
            });
        }
        // The preselection splits the pending string back into a list, or else uses the tags
        // parsed at load.
        if (pendingChanges.containsKey(user.signature.getName())) {
            List<String> changeTags = Arrays.asList(((String) pendingChanges.get(user.signature.getName())).split(","));
            tagsDialog.setSelectTags(changeTags);
        } else {
            tagsDialog.setSelectTags(tags);
        }
        tagsDialog.show();
    }

    /**
     * ReportDialog is told whether delete-match is offered. Confirm either opens InformActivity
     * for the viewed user with request code 10, or asks for delete confirmation through action 3
     * of showTipCancel.
     */
    private void showReportDialog() {
        if (reportDialog == null) {
            reportDialog = new ReportDialog(this, supportDeleteMatch);
        }
        reportDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (reportDialog.isInform()) {
                        Intent intent = new Intent(UserInfoActivity.this, InformActivity.class);
                        intent.putExtra("target_user_id", user.id.get());
                        intent.putExtra("target_user_nick", user.nickname.get());
                        UserInfoActivity.this.startActivityForResult(intent, 10);
                    } else {
                        showTipCancel(getString(R.string.delete_match), getString(R.string.delete_match_tip), getString(R.string.sure_delete_match), "", 3);
                    }
                }
                dialog.dismiss();
            }
        });
        reportDialog.show();
    }

    /**
     * Dismisses the report, tags, nickname, gender, photo and tip dialogs if they are showing,
     * then clears their references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reportDialog != null) {
            if (reportDialog.isShowing())
                reportDialog.dismiss();
            reportDialog = null;
        }
        if (tagsDialog != null) {
            if (tagsDialog.isShowing())
                tagsDialog.dismiss();
            tagsDialog = null;
        }
        if (nickNameDialog != null) {
            if (nickNameDialog.isShowing())
                nickNameDialog.dismiss();
            nickNameDialog = null;
        }
        if (genderDialog != null) {
            if (genderDialog.isShowing())
                genderDialog.dismiss();
            genderDialog = null;
        }
        if (photoDialog != null) {
            if (photoDialog.isShowing())
                photoDialog.dismiss();
            photoDialog = null;
        }
        if (tipCancelDialog != null) {
            if (tipCancelDialog.isShowing())
                tipCancelDialog.dismiss();
            tipCancelDialog = null;
        }
        if (tipDialog != null) {
            if (tipDialog.isShowing())
                tipDialog.dismiss();
            tipDialog = null;
        }
    }

    /**
     * On API level M and later the camera permission is checked first. If it is missing, it is
     * requested with code 1, and the picker opens later from onRequestPermissionsResult. Returning
     * false leaves the long-click event unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if ((v.getId() == R.id.ivLogo)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = checkSelfPermission(Manifest.permission.CAMERA);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    showPhotoDialog();
                }
            } else {
                showPhotoDialog();
            }

        }
        return false;
    }

    /**
     * Opens MainActivity through startWithUpdateCheck with false, but only in completion mode. It
     * is called from the exits that leave without saving.
     */
    private void notifyMainIfComplete() {
        if(isComplete){
            MainActivity.startWithUpdateCheck(this, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result shows the inform-success tip.
        if (resultCode == Activity.RESULT_OK) {
            showTip(getString(R.string.inform_success), getString(R.string.inform_success_tip), getString(R.string.i_know));
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves directly, without the unsaved-changes check of the toolbar arrow. Completion
        // mode still opens MainActivity first.
        notifyMainIfComplete();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A granted first result replays the long press on the avatar. That press now passes the
        // permission check and opens the photo picker.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            avatarView.performLongClick();
        }
    }
}
