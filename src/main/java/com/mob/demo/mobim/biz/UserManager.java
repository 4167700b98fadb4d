package com.mob.demo.mobim.biz;

import com.mob.demo.mobim.utils.Utils;
import com.mob.imsdk.MobIM;
import com.mob.imsdk.MobIMCallback;
import com.mob.imsdk.model.IMMessage;
import com.mob.imsdk.model.IMUser;

/**
 *  Friendships on the IM: a friend is a user out of the IM blacklist. Match messages, ended friendships and
 *  the account's sign-in on another device reach the app through IMUserListener.
 */
public class UserManager {
    /** The server's reminder to a user whom another has put in their blacklist. */
    private static final String BLACKLIST_REMINDER = "blacklist";

    public interface IMUserListener {
        void onRemove(String userId);

        void onCompareOk(String userId, String message);

        void onRemoveByOther(String userId);

        void onAcountLoginAnotherDevice();
    }

    private static IMUserListener listener;

    public static void setUserListener(IMUserListener userListener) {
        listener = userListener;
    }

    /**
     *  Makes the user a friend: out of the blacklist; the callback hears true.
     */
    public static void addFriend(IMUser user, final MobIMCallback<Boolean> callback) {
        MobIM.getUserManager().removeFromBlacklist(user.getId(), new MobIMCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     *  Ends the friendship: the user goes into the blacklist (the server tells them), then onRemove.
     */
    public static void removeFriend(final String userId) {
        MobIM.getUserManager().addToBlacklist(userId, new MobIMCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (listener != null) {
                    listener.onRemove(userId);
                }
            }

            @Override
            public void onError(int code, String message) {
                Utils.showLog("UserManager", "removeFriend " + userId + " >>> " + code + " " + message);
            }
        });
    }

    /**
     *  An arrived message: a match message (>>sayhi..., >>sayhiback<<) goes to onCompareOk, the server's
     *  reminder that the sender has ended the friendship to onRemoveByOther.
     */
    public static void onMessage(IMMessage msg) {
        if (listener == null) {
            return;
        }
        if (msg.getType() == 2 && msg.getBody() != null && msg.getBody().startsWith(Utils.SAY_HI)) {
            listener.onCompareOk(msg.getFrom(), msg.getBody());
        } else if (msg.getType() == 1 && BLACKLIST_REMINDER.equals(msg.getBody())) {
            listener.onRemoveByOther(msg.getFrom());
        }
    }

    public static void onLoginAnotherDevice() {
        if (listener != null) {
            listener.onAcountLoginAnotherDevice();
        }
    }
}
