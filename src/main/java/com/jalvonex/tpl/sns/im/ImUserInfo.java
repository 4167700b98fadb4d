package com.jalvonex.tpl.sns.im;

import com.mob.imsdk.model.IMUser;
import com.mob.ums.User;

public class ImUserInfo {

    private String userId;
    private User user;
    private IMUser imUser;

    public IMUser getImUser() {
        return imUser;
    }

    public void setImUser(IMUser imUser) {
        this.imUser = imUser;
    }

    public void setUser(User user) {
        this.user = user;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public static ImUserInfo fromUser(User user){
        ImUserInfo ui = new ImUserInfo();
        ui.setUserId(user.id.get());
        ui.setUser(user);
        IMUser imUser = new IMUser();
        imUser.setId(user.id.get());
        imUser.setAvatar(user.avatar.get()[0]);
        imUser.setNickname(user.nickname.get());
        ui.setImUser(imUser);
        return  ui;
    }
}
