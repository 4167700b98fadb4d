/*
 * Splash screen with a light status bar and a set display time. When the splash finishes, it opens
 * the main screen with an update check if a user is logged in, or the login screen otherwise, and
 * closes itself in both cases.
 */
package com.jalvonex.tpl.sns;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jalvonex.news.common.utils.statusbar.StatusBarUtils;
import com.jalvonex.tpl.core.launch.CommonSplashActivity;
import com.jalvonex.tpl.sns.login.act.LoginActivity;
import com.mob.ums.UMSSDK;

public class SNSSplashActivity extends CommonSplashActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtils.setLightStatusBar(this, true);
        // Set before super.onCreate so that the parent splash logic sees this duration when it
        // starts.
        setSplashTime(3);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSplashFinished() {
        if (UMSSDK.amILogin()) {
            MainActivity.startWithUpdateCheck(SNSSplashActivity.this, true);
            finish();
        } else {
            System.out.println("OnFinishSplash>>>login");
            LoginActivity.startLogin(SNSSplashActivity.this);
            finish();
        }

    }
}
