/*
 * Owns the IM connection for the whole process: onCreate starts MobSDK and MobIM and listens to
 * connection events, each connect registers the message receiver, and every incoming message goes
 * first to UserManager and then to the listener list chosen by its type. loginout and onTerminate
 * undo these registrations.
 */
package com.mob.demo.mobim;

import android.app.Application;

import com.mob.MobSDK;
import com.mob.demo.mobim.biz.UserManager;
import com.mob.demo.mobim.model.MsgReceiverListener;
import com.mob.imsdk.MobIM;
import com.mob.imsdk.MobIMMessageReceiver;
import com.mob.imsdk.MobIMReceiver;
import com.mob.imsdk.model.IMMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  The IM app's base: sets up the IM; once a user is signed in and the IM session starts, regMsgRev()
 *  listens for messages and hands chats with users to the addMsgRever screens, group chats to the
 *  addGroupMsgRever ones.
 */
public class MainApplication extends Application {
    /**
     * Copy-on-write lists let a screen add or remove itself while a message is being dispatched,
     * since each loop walks a snapshot.
     */
    private final List<MsgReceiverListener> msgRevers = new CopyOnWriteArrayList<MsgReceiverListener>();
    private final List<MsgReceiverListener> groupMsgRevers = new CopyOnWriteArrayList<MsgReceiverListener>();

    private final MobIMMessageReceiver msgReceiver = new MobIMMessageReceiver() {
        @Override
        public void onMessageReceived(IMMessage msg) {
            UserManager.onMessage(msg);
            // Type 3 goes to the group listeners; every other type goes to the one-to-one list.
            for (MsgReceiverListener rever : msg.getType() == 3 ? groupMsgRevers : msgRevers) {
                rever.onMsgReceived(msg);
            }
        }
    };

    private final MobIMReceiver imReceiver = new MobIMReceiver() {
        @Override
        public void onConnected() {
            regMsgRev();
        }

        @Override
        public void onDisconnected(int code) {
            // Only a sign-in from another device is acted on; other disconnect codes are ignored
            // here.
            if (code == MobIM.ERROR_LOGIN_ANOTHER_DEVICE) {
                UserManager.onLoginAnotherDevice();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        MobSDK.init(this);
        MobIM.init();
        MobIM.addGeneralReceiver(imReceiver);
    }

    public void regMsgRev() {
        MobIM.addMessageReceiver(msgReceiver);
    }

    public void loginout() {
        // The message receiver is removed before logging out; the general receiver stays, so a
        // later connect registers it again.
        MobIM.removeMessageReceiver(msgReceiver);
        MobIM.logout();
    }

    @Override
    public void onTerminate() {
        MobIM.removeGeneralReceiver(imReceiver);
        MobIM.removeMessageReceiver(msgReceiver);
        MobIM.release();
        super.onTerminate();
    }

    public void addMsgRever(MsgReceiverListener msgRever) {
        msgRevers.add(msgRever);
    }

    public void removeMsgRever(MsgReceiverListener msgRever) {
        msgRevers.remove(msgRever);
    }

    public void addGroupMsgRever(MsgReceiverListener msgRever) {
        groupMsgRevers.add(msgRever);
    }

    public void removeGroupMsgRever(MsgReceiverListener msgRever) {
        groupMsgRevers.remove(msgRever);
    }
}
