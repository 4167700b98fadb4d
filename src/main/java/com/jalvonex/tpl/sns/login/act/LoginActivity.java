/*
 * Runs the login screen, which offers a phone number plus verification-code login and, when the
 * platform list returned by ShareSDKWrapper includes them, WeChat, QQ and Sina Weibo logins. Text
 * watchers on the two inputs enable the send-code and login buttons, and all clicks route through
 * onClick by view id. A successful code send sets the shared countdown field, and timerCallback
 * ticks it down once a second through UIHandler, relabelling the send button. Phone and social
 * logins share one callback that caches the user in SnsCache, then either asks the user to
 * complete their profile or opens MainActivity. An app update check runs at start unless the
 * intent's "checkUpdate" extra is false.
 */
package com.jalvonex.tpl.sns.login.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.news.common.utils.statusbar.StatusBarUtils;
import com.jalvonex.tpl.core.CoreFacade;
import com.jalvonex.tpl.core.ListenerAdapter;
import com.jalvonex.tpl.core.manager.exception.UpdateException;
import com.jalvonex.tpl.core.model.AppUpdate;
import com.jalvonex.tpl.sns.MainActivity;
import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.biz.SnsCache;
import com.jalvonex.tpl.sns.common.type.ResultStatus;
import com.jalvonex.tpl.sns.common.ui.base.act.MBaseActivity;
import com.jalvonex.tpl.sns.common.ui.dia.TipDialog;
import com.jalvonex.tpl.sns.component.LoadingDialog;
import com.jalvonex.tpl.sns.user.act.UserInfoActivity;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.UIHandler;
import com.mob.ums.OperationCallback;
import com.mob.ums.SocialNetwork;
import com.mob.ums.UMSSDK;
import com.mob.ums.User;
import com.mob.ums.datatype.Gender;
import com.mob.wrappers.ShareSDKWrapper;

import java.util.Arrays;
import java.util.HashMap;

public class LoginActivity extends MBaseActivity implements View.OnClickListener {
    private TextView cancelText;
    private EditText phoneInput;
    private EditText vCodeInput;
    private ImageView deleteIcon;
    private TextView sendVCodeText;
    private TextView loginText;
    private LinearLayout wechatLayout;
    private LinearLayout qqLayout;
    private LinearLayout sinaLayout;
    private LinearLayout loginLayout;
    private LoadingDialog loadingDialog;
    private TextView titleText;
    private TipDialog tipDialog;
    /**
     * Read from the "checkUpdate" intent extra, defaulting to true, so an intent without the extra
     * still triggers the update check.
     */
    private boolean needUpdateCheck;
    /**
     * Seconds left before another code may be requested. It is set to 60 on a successful send and
     * reset to 0 on send failure, on the delete icon and in onDestroy, and the send button is
     * ignored while it is above 0.
     */
    private int countdown = 0;
    private User user;
    /**
     * Loaded lazily on the first tick and kept for later ticks.
     */
    private String sendVCodeFormat = null;
    /**
     * Built on the first loginWith call and reused for every later phone or social login.
     */
    private OperationCallback<User> loginCallback;
    /**
     * Each tick shows the current value, decrements it and queues the next tick one second later.
     * From 60 the label shows 60 down to 1, and the tick that finds 0 restores the send-code text
     * and queues nothing more.
     */
    private Handler.Callback timerCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (countdown > 0) {
                if (TextUtils.isEmpty(sendVCodeFormat)) {
                    sendVCodeFormat = getString(R.string.vcode_sended);
                }
                sendVCodeText.setText(String.format(sendVCodeFormat, countdown));
                countdown--;
                UIHandler.sendEmptyMessageDelayed(0, 1000, timerCallback);
            } else {
                sendVCodeText.setText(getString(R.string.send_vcode));
            }
            return false;
        }
    };

    /**
     * 启动登录界面
     *
     * @param context the context
     */
    public static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Marks this as a normal start so initContent runs the update check.
        intent.putExtra("checkUpdate", true);
        // NEW_TASK lets callers pass a non-Activity context, which Android requires for starting
        // an activity from outside an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initContent() {
        // The layout must be inflated before bindViews looks up the views, and views must be bound
        // before the social setup and the click listeners use them.
        setContentView(R.layout.act_login);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        bindViews();
        initSocialViews();
        bindClickListeners();
        needUpdateCheck = getIntent().getBooleanExtra("checkUpdate", true);
        if (needUpdateCheck) {
            checkAppUpdate();
        }
    }

    @Override
    protected View createNetworkView() {
        // Supplies no network-state view to the base class.
        return null;
    }

    private void bindViews() {
        cancelText = (TextView) findViewById(R.id.tvCancel);
        phoneInput = (EditText) findViewById(R.id.etPhone);
        vCodeInput = (EditText) findViewById(R.id.etVCode);
        deleteIcon = (ImageView) findViewById(R.id.ivDelete);
        sendVCodeText = (TextView) findViewById(R.id.tvSendVCode);
        loginText = (TextView) findViewById(R.id.tvLogin);
        wechatLayout = (LinearLayout) findViewById(R.id.llWechat);
        qqLayout = (LinearLayout) findViewById(R.id.llQQ);
        sinaLayout = (LinearLayout) findViewById(R.id.llSina);
        loginLayout = (LinearLayout) findViewById(R.id.llLogin);
        titleText = (TextView) findViewById(R.id.tvTitle);
    }

    /**
     * 初始化第三方登录相关的view
     */
    private void initSocialViews() {
        titleText.setText(getPackageManager().getApplicationLabel(getApplicationInfo()));
        // The code field stays disabled until the phone watcher sees exactly 11 characters.
        vCodeInput.setEnabled(false);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon shows whenever the phone field has any text and hides when it is
                // empty.
                if (s.toString().length() > 0) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.INVISIBLE);
                }
                // At exactly 11 characters, sending and code entry are enabled, and login is
                // enabled only if the code already has 4 or 6 characters. For example, an
                // 11-character phone with a 5-character code leaves login disabled.
                if (s.toString().length() == 11) {
                    sendVCodeText.setEnabled(true);
                    vCodeInput.setEnabled(true);
                    if (vCodeInput.getText().toString().length() == 6 || vCodeInput.getText().toString().length() == 4) {
                        loginText.setEnabled(true);
                    } else {
                        loginText.setEnabled(false);
                    }
                } else {
                    // Any other phone length disables all three, even if a code was typed earlier.
                    loginText.setEnabled(false);
                    sendVCodeText.setEnabled(false);
                    vCodeInput.setEnabled(false);
                }
            }
        });

        vCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the phone watcher's rule, so login becomes enabled whichever field is
                // completed last.
                if ((s.toString().length() == 6 || s.toString().length() == 4) && phoneInput.getText().toString().length() == 11) {
                    loginText.setEnabled(true);
                } else {
                    loginText.setEnabled(false);
                }
            }
        });
        // All three entries start hidden, and only the platforms matched below are shown again.
        qqLayout.setVisibility(View.GONE);
        sinaLayout.setVisibility(View.GONE);
        wechatLayout.setVisibility(View.GONE);
        // Configured platform names are matched against the SocialNetwork names, and unmatched
        // names are dropped. When the list is null, all three entries stay hidden and loginLayout
        // keeps its layout default.
        String[] platforms = ShareSDKWrapper.getPlatformList();
        if (platforms != null) {
            SocialNetwork[] platformList = new SocialNetwork[platforms.length];
            int count = 0;
            for (int i = 0; i < platforms.length; i++) {
                if (SocialNetwork.QQ.getName().equals(platforms[i])) {
                    platformList[count++] = SocialNetwork.QQ;
                } else if (SocialNetwork.WECHAT.getName().equals(platforms[i])) {
                    platformList[count++] = SocialNetwork.WECHAT;
                } else if (SocialNetwork.SINA_WEIBO.getName().equals(platforms[i])) {
                    platformList[count++] = SocialNetwork.SINA_WEIBO;
                }
            }
            // Trims the array to the matched entries, so four names of which two match give an
            // array of length two.
            platformList = Arrays.copyOf(platformList, count);
            // When no platform matches, the whole social-login section is hidden.
            if (platformList == null || platformList.length <= 0) {
                loginLayout.setVisibility(View.GONE);
            } else {
                loginLayout.setVisibility(View.VISIBLE);
                for (SocialNetwork network : platformList) {
                    // 不支持的平台没有对应的条目
                    if (network == null) {
                        continue;
                    }
                    if (network.getId() == SocialNetwork.QQ.getId()) {
                        qqLayout.setVisibility(View.VISIBLE);
                    } else if (network.getId() == SocialNetwork.WECHAT.getId()) {
                        wechatLayout.setVisibility(View.VISIBLE);
                    } else if (network.getId() == SocialNetwork.SINA_WEIBO.getId()) {
                        sinaLayout.setVisibility(View.VISIBLE);
                    }
                }
                // With all three platforms shown, the WeChat entry aligns left and Sina aligns
                // right.
                if (platformList != null && platformList.length >= 3) {
                    wechatLayout.setGravity(Gravity.LEFT);
                    sinaLayout.setGravity(Gravity.RIGHT);
                }
            }
        }
    }

    private void bindClickListeners() {
        cancelText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        sendVCodeText.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
    }

    /**
     * Creates and shows the dialog on first use. After that it is only reshown when it has an
     * owner activity and is not already visible.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        } else if (loadingDialog.getOwnerActivity() != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * A dialog with no owner activity is dismissed and dropped, so the next showLoading builds a
     * fresh one. Otherwise it is only dismissed and kept for reuse.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.getOwnerActivity() == null) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            } else {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    private void checkAppUpdate() {
        // Both overrides just defer to ListenerAdapter's default behaviour.
        CoreFacade.checkUpdate(this, new ListenerAdapter() {
            @Override
            public boolean isUpdateAllowed(AppUpdate update) {
                return super.isUpdateAllowed(update);
            }

            @Override
            public void onUpdateError(UpdateException e) {
                super.onUpdateError(e);
            }
        });
    }

    /**
     * One TipDialog is reused, but its listener is replaced on each call so the latest user and
     * flag apply. When needToComplete is true, user must not be null, because the positive button
     * calls tabulate() on it.
     */
    private void showTipDialog(String title, String content, User user, boolean needToComplete) {
        if (tipDialog == null) {
            tipDialog = new TipDialog(this);
        }
        // Copied into finals so the anonymous listener can capture them.
        final boolean goComplete = needToComplete;
        final User userInfo = user;
        tipDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (goComplete) {
                        // Opens profile completion with the user's tabulated fields, then closes
                        // the login screen.
                        UserInfoActivity.startComplete(LoginActivity.this, userInfo.tabulate(), true);
                        dialog.dismiss();
                        LoginActivity.this.finish();
                    } else {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        tipDialog.setTipBtn(title, content);
        tipDialog.show();
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        showLoading();
        // 请求发送短信验证码
        UMSSDK.sendVerifyCode("86", phoneInput.getText().toString(), new OperationCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                //验证码发送成功
                hideLoading();
                countdown = 60;
                // Fires the first tick at once, so the label shows 60 before any delay.
                UIHandler.sendEmptyMessage(0, timerCallback);
            }

            @Override
            public void onFailed(Throwable t) {
                hideLoading();
                Hashon hashon = new Hashon();
                // The failure message is parsed as JSON. Its "description" entry is shown when
                // present, and otherwise a generic failure toast is used.
                HashMap<String, Object> hash = hashon.fromJson(t.getMessage());
                if (hash != null && hash.containsKey("description")) {
                    showToast(hash.get("description").toString());
                } else {
                    showToast(getString(R.string.send_vcode_failed));// 验证码发送失败
                }
                // Resetting the countdown lets the user tap send again right away.
                countdown = 0;
            }
        });
    }

    //登录请求
    private void loginWith(SocialNetwork network) {
        showLoading();
        if (loginCallback == null) {
            loginCallback = new OperationCallback<User>() {
                @Override
                public void onSuccess(User data) {
                    hideLoading();
                    // A successful call that returns no user is treated as a failure and shows the
                    // retry tip.
                    if (data == null) {
                        showTipDialog(getResources().getString(R.string.login_failed_tip), getResources().getString(R.string.go_login), null, false);
                        return;
                    }
                    user = data;
                    // The user is cached before the completeness check, so incomplete profiles are
                    // stored too.
                    SnsCache.saveUser(user);
                    // A missing avatar, age, province, country or signature, or a gender that is
                    // missing or Secret, sends the user to profile completion instead of the main
                    // screen.
                    if (user.avatar.isNull() || user.gender.get() == Gender.Secret.INSTANCE || user.gender.isNull() || user.age.isNull()
                            || user.province.isNull() || user.country.isNull() || user.signature.isNull()) { // 信息不完全需要补全
                        showTipDialog(getResources().getString(R.string.login_success_complete), getResources().getString(R.string.go_complete), user, true);
                    } else {
                        showIconToast(LoginActivity.this.getString(R.string.login_success), ResultStatus.SUCCESS);
                        // Passes false for the update check, since this screen may already have
                        // run one.
                        MainActivity.startWithUpdateCheck(LoginActivity.this, false);
                        finish();
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling only removes the spinner and shows no message.
                    hideLoading();
                }

                @Override
                public void onFailed(Throwable t) {
                    hideLoading();
                    String message = t.getMessage();
                    // The whole error message must equal the localized error-440 text plus the "
                    // (error: 440)" suffix. An exact match shows the wrong-code tip that points
                    // back to the input.
                    String wrongCodeMessage = getResources().getString(R.string.umssdk_error_440) + " (error: 440)";
                    if (!TextUtils.isEmpty(wrongCodeMessage) && wrongCodeMessage.equals(message)) {
                        showTipDialog(getResources().getString(R.string.login_failed), getResources().getString(R.string.go_input), null, false);
                        return;
                    }
                    // 以括号前的错误描述作为提示
                    if (!TextUtils.isEmpty(message) && message.contains("(")) {
                        // Uses the text before the first parenthesis, so "Some text (detail)"
                        // gives the title "Some text ". A message that starts with "(" gives an
                        // empty description and falls back to the generic tip.
                        String description = message.substring(0, message.indexOf('('));
                        if (TextUtils.isEmpty(description)) {
                            showTipDialog(getResources().getString(R.string.login_failed_tip), getResources().getString(R.string.go_login), null, false);
                        } else {
                            showTipDialog(description, getResources().getString(R.string.go_input), null, false);
                        }
                    } else {
                        showTipDialog(getResources().getString(R.string.login_failed_tip), getResources().getString(R.string.go_login), null, false);
                    }
                }
            };
        }
        // A null network means phone login, which sends the phone, the code and the SIM serial
        // number from DeviceHelper.
        if (network == null) { // 手机号登录
            UMSSDK.loginWithPhoneVCode("86", phoneInput.getText().toString(), vCodeInput.getText().toString(),
                    DeviceHelper.getInstance(this).getSimSerialNumber(), loginCallback);
        } else { // 第三方登录
            UMSSDK.loginWithSocialAccount(network, loginCallback);
        }
    }

    @Override
    public void onClick(View v) {
        // 除了点击取消和删除按钮，其他都需要判断网络是否可用
        if (!isNetworkConnected() && (v.getId() != R.id.tvCancel && v.getId() != R.id.ivDelete)) {
            showIconToast(getString(R.string.no_network_tip), ResultStatus.FAILED);
            return;
        }
        switch (v.getId()) {
            case R.id.tvCancel: {
                finish();
            }
            break;
            case R.id.ivDelete: {
                // Clearing the phone makes its watcher disable sending, code entry and login. With
                // the countdown at 0, the next queued tick restores the send-code label and stops
                // the timer.
                phoneInput.setText("");
                countdown = 0;
            }
            break;
            case R.id.tvSendVCode:
                if (countdown <= 0) { // 倒计时结束前不允许重新发送验证码
                    sendVerifyCode();
                }
                break;
            case R.id.tvLogin: {
                loginWith(null);
            }
            break;
            case R.id.llWechat:
                loginWith(SocialNetwork.WECHAT);
                break;
            case R.id.llQQ:
                loginWith(SocialNetwork.QQ);
                break;
            case R.id.llSina:
                loginWith(SocialNetwork.SINA_WEIBO);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed and their references dropped, so nothing holds a window after
        // the activity is gone.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
        // A tick already queued then finds 0, takes the reset branch and schedules no further
        // tick.
        countdown = 0;
        timerCallback = null;
    }

    @Override
    public void onBackPressed() {
        // Result code 10 marks a back-press exit, while the cancel button finishes without setting
        // a result.
        setResult(10);
        finish();
    }
}
