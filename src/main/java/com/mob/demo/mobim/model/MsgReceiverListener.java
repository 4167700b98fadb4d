package com.mob.demo.mobim.model;

import com.mob.imsdk.model.IMMessage;

/**
 *  Hears the messages that arrive; the screens that show them register through MainApplication's
 *  addMsgRever (chats with users) and addGroupMsgRever (group chats).
 */
public interface MsgReceiverListener {
    void onMsgReceived(IMMessage msg);
}
