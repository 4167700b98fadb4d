/*
 * Pairs a UMSSDK User and its id with an IMUser built from the same user's id, avatar and
 * nickname.
 */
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
        ImUserInfo info = new ImUserInfo();
        info.setUserId(user.id.get());
        info.setUser(user);
        IMUser imUser = new IMUser();
        imUser.setId(user.id.get());
        // Uses only the first avatar entry, so user.avatar.get() must return a non-empty array or
        // this index throws.
        imUser.setAvatar(user.avatar.get()[0]);
        imUser.setNickname(user.nickname.get());
        info.setImUser(imUser);
        return  info;
    }
}
