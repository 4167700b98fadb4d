/*
 * Shows the signed-in user's type 2 conversations by display name and reloads them from MobIM's
 * chat manager on each resume, after each message the application passes to the registered
 * listener, and after each successful delete. The conversations list and the adapter's strings are
 * filled in the same loop, so a row's position picks the matching IMConversation for both the tap
 * handler and the long-press handler. A long press either deletes at once or first shows a dialog,
 * depending on the IMSPDB no-tip flag. A delete removes the friend through UserManager before
 * asking MobIM to delete the conversation.
 */
package com.mob.demo.mobim.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalvonex.tpl.sns.R;
import com.mob.demo.mobim.MainApplication;
import com.mob.demo.mobim.biz.IMSPDB;
import com.mob.demo.mobim.biz.UserManager;
import com.mob.demo.mobim.model.MsgReceiverListener;
import com.mob.imsdk.MobIM;
import com.mob.imsdk.MobIMCallback;
import com.mob.imsdk.model.IMConversation;
import com.mob.imsdk.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 *  The signed-in user's chats with other users, latest first. A tap opens the chat; a long press deletes
 *  it, which ends the friendship, after a prompt whose "don't ask again" is kept in IMSPDB.
 */
public class ConversationListActivity extends Activity {
    /**
     * Parallel to the adapter's strings: index i here is row i on screen, which both list
     * listeners rely on, and load() clears and refills both together to keep them aligned.
     */
    private final ArrayList<IMConversation> conversations = new ArrayList<IMConversation>();
    private ArrayAdapter<String> adapter;

    /**
     * Registered with the application in onCreate and removed in onDestroy, so incoming messages
     * trigger a full reload only while this activity exists.
     */
    private final MsgReceiverListener refresher = new MsgReceiverListener() {
        @Override
        public void onMsgReceived(IMMessage msg) {
            load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobim_conversation_list);
        setTitle(R.string.mobim_conversations);
        ListView list = (ListView) findViewById(R.id.mobim_list);
        // The empty view shows while the adapter holds no rows, for example before the first load
        // returns or when no conversation has type 2.
        list.setEmptyView(findViewById(R.id.mobim_empty));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes conversations directly because both containers were filled
                // in step, and the title passed on is the same name the row shows.
                IMConversation conversation = conversations.get(position);
                ChatActivity.start(ConversationListActivity.this, conversation.getId(), nameOf(conversation));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(conversations.get(position));
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        ((MainApplication) getApplication()).addMsgRever(refresher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up conversations that changed while another screen, such
        // as the chat, was in front.
        load();
    }

    @Override
    protected void onDestroy() {
        ((MainApplication) getApplication()).removeMsgRever(refresher);
        super.onDestroy();
    }

    private void load() {
        MobIM.getChatManager().getConversations(new MobIMCallback<List<IMConversation>>() {
            @Override
            public void onSuccess(List<IMConversation> result) {
                // Both containers are cleared before refilling, so repeated loads from resume, a
                // message or a delete do not duplicate rows; ArrayAdapter's clear and add notify
                // the list by default.
                conversations.clear();
                adapter.clear();
                for (IMConversation conversation : result) {
                    // Conversations of any other type go into neither container, so positions
                    // still line up.
                    if (conversation.getType() == 2) {
                        conversations.add(conversation);
                        adapter.add(nameOf(conversation));
                    }
                }
            }

            // On failure both containers keep what they held before.
            @Override
            public void onError(int code, String message) {
            }
        });
    }

    private void confirmDelete(final IMConversation conversation) {
        // Once the flag has been stored, every later long press deletes with no dialog.
        if (IMSPDB.getImDeleteNoTip()) {
            delete(conversation);
            return;
        }
        final CheckBox noTip = new CheckBox(this);
        noTip.setText(R.string.mobim_delete_no_tip);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.mobim_delete_prompt, nameOf(conversation)))
                .setView(noTip)
                .setPositiveButton(R.string.mobim_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved only when the user confirms with the box ticked;
                        // cancelling leaves it unchanged even if the box was ticked.
                        if (noTip.isChecked()) {
                            IMSPDB.setImDeleteNoTip(true);
                        }
                        delete(conversation);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void delete(IMConversation conversation) {
        // The friend is removed before, and regardless of the result of, the conversation delete;
        // the list reloads only when the SDK reports success.
        UserManager.removeFriend(conversation.getId());
        MobIM.getChatManager().deleteConversation(conversation.getId(), 2, new MobIMCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                load();
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    private static String nameOf(IMConversation conversation) {
        // Falls back to the conversation id when there is no other-party info or its nickname is
        // null, so a row never shows an empty name from a null.
        return conversation.getOtherInfo() == null || conversation.getOtherInfo().getNickname() == null
                ? conversation.getId() : conversation.getOtherInfo().getNickname();
    }
}
