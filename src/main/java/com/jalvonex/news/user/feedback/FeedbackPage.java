/*
 * Page holding an optional User set by the caller; FeedbackPageAdapter reads it for the user id
 * and nickname, or sends blanks when it is null.
 */
package com.jalvonex.news.user.feedback;

import com.mob.jimu.gui.Page;
import com.mob.jimu.gui.Theme;
import com.mob.ums.User;

/**
 * 意见反馈界面
 */
public class FeedbackPage extends Page<FeedbackPage> {

    private User user;

    public FeedbackPage(Theme theme) {
        super(theme);
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

}
