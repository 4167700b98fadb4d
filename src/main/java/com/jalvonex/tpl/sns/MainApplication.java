/*
 * Initialises the SDKs, a blacklist store and share callbacks when the process starts, keeps a
 * list of live activities and reacts to IM user events. onCreate fills activityStack, which the
 * login-elsewhere handler in regMsgRev later empties on a worker thread. An incoming friend
 * message goes from onCompareOk through an optional un-blacklist step into handleFriendMessage. If
 * the sender is already matched, a greeting gets a reply; otherwise acceptFriendRequest adds the
 * sender as a friend and contact and sends the reply messages. When the account logs in on another
 * device, every tracked activity is finished, a logout broadcast is sent and the login screen
 * opens.
 */
package com.jalvonex.tpl.sns;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.jalvonex.tpl.core.CoreFacade;
import com.jalvonex.tpl.sns.biz.SnsBiz;
import com.jalvonex.tpl.sns.blacklist.BlacklistManager;
import com.jalvonex.tpl.sns.im.ImUserInfo;
import com.jalvonex.tpl.sns.common.util.ShareCallbacks;
import com.jalvonex.tpl.sns.common.ui.dia.ReportDialog;
import com.jalvonex.tpl.sns.common.ui.dia.TipCancelDialog;
import com.jalvonex.tpl.sns.inform.act.InformActivity;
import com.jalvonex.tpl.sns.user.act.UserInfoActivity;
import com.mob.MobSDK;
import com.mob.demo.mobim.biz.UserManager;
import com.mob.demo.mobim.model.MsgReceiverListener;
import com.mob.imsdk.MobIM;
import com.mob.imsdk.MobIMCallback;
import com.mob.imsdk.model.IMMessage;
import com.mob.ums.OperationCallback;
import com.mob.ums.UMSSDK;
import com.mob.ums.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainApplication extends com.mob.demo.mobim.MainApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		// The list is synchronized because lifecycle callbacks add to it on the main thread while
		// the login-elsewhere worker thread removes from it.
		activityStack = Collections.synchronizedList(new ArrayList<Activity>());
		MobSDK.init(this);
		CoreFacade.init("MOBIM", MobIM.SDK_VERSION_CODE, true);
		BlacklistManager.init(getBaseContext(), "sns_user");
		// onShare opens the report screen for the original sender with request code 3. onResult
		// fetches that sender and opens their profile.
		ShareCallbacks.setCallbacks(new ShareCallbacks.ShareListener() {
			@Override
			public void onShare(Activity activity, String origSenderId, String origSenderName) {
				Intent intent = new Intent(activity, InformActivity.class);
				intent.putExtra("target_user_id", origSenderId);
				intent.putExtra("target_user_nick", origSenderName);
				activity.startActivityForResult(intent, 3);
			}

			@Override
			public void onResult(String origSenderId, final boolean existContacts) {
				UMSSDK.getUserListByIDs(new String[]{origSenderId}, new OperationCallback<ArrayList<User>>() {
					@Override
					public void onSuccess(ArrayList<User> list) {
						if (list != null && list.size() > 0) {
							// Only the first user returned is shown, and an empty or null result
							// does nothing. The profile is started from the application context.
							UserInfoActivity.startWithDeleteMatch(MainApplication.this, list.get(0).tabulate(), false, existContacts);
						}
					}
				});
			}
		});
        // The lifecycle callbacks are registered only on KitKat or later; on older versions
        // activityStack stays empty and currentActivity stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Keeps the most recently resumed activity through a weak reference, so this
                    // field does not keep a destroyed activity in memory.
                    currentActivity = new WeakReference(activity);
                    // An activity resumes many times, so the contains check keeps each one in the
                    // list only once.
                    if (!activityStack.contains(activity)) {
                        activityStack.add(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Removing the activity on destroy keeps the list limited to live activities.
                    activityStack.remove(activity);
                }
            });
        }
	}

	private WeakReference<Activity> currentActivity;
	private List<Activity> activityStack;
	private ReportDialog reportDialog = null;
	private TipCancelDialog tipCancelDialog = null;

	@Override
	public void regMsgRev() {
		super.regMsgRev();
		System.out.println("regMsgRev>>>>>>>>>>>>>>>>>>>>>>>");
		UserManager.setUserListener(new UserManager.IMUserListener() {
			@Override
			public void onRemove(String userId) {
				// Matches are deleted whether this user or the other side removed the friend; the
				// empty callback ignores the result.
				SnsBiz.deleteMatches(userId, new OperationCallback() {
				});
			}

			@Override
			public void onCompareOk(final String userId, final String message) {
				System.out.println("onCompareOk>>>>>>>>>>>>>>>>>>>>>>>");
				// If the sender is blacklisted, they are removed from the blacklist before the
				// message is handled. Every outcome, errors included, ends in handleFriendMessage,
				// so a failed check or removal does not drop the message.
				MobIM.getUserManager().checkBlack(userId, new MobIMCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						System.out.println("checkBlack>>>>>>>>>>>>>>>>>>>>>>>" + result);
						if (result)  {
							MobIM.getUserManager().removeFromBlacklist(userId, new MobIMCallback<Void>() {
								@Override
								public void onSuccess(Void aVoid) {
									System.out.println("removeFromBlacklist>>>>>>>>>>>>>>>>>>>>>>>true");
									handleFriendMessage(userId, message);
								}

								@Override
								public void onError(int i, String s) {
									handleFriendMessage(userId, message);
								}
							});
						} else {
							handleFriendMessage(userId, message);
						}
					}

					@Override
					public void onError(int i, String s) {
						handleFriendMessage(userId, message);
					}
				});

			}

			@Override
			public void onRemoveByOther(String userId) {
				SnsBiz.deleteMatches(userId, new OperationCallback() {
				});
			}

			@Override
			public void onAcountLoginAnotherDevice() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Joining the current thread with a timeout works as a pause of about
							// one second before the activities are closed.
							Thread.currentThread().join(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Takes activities from the front until the list is empty instead of
						// iterating over it, so the destroy callback removing entries at the same
						// time cannot break a loop.
						while (!activityStack.isEmpty()) {
							Activity activity = activityStack.remove(0);
							if (activity != null && !activity.isFinishing()) {
								activity.finish();
							}
						}
						// Receivers listening for this action learn of the forced logout.
						sendBroadcast(new Intent("com.jalvonex.tpl.sns.loginout"));
						com.jalvonex.tpl.sns.login.act.LoginActivity.startLogin(MainApplication.this);
					}
				}).start();
				// The toast shows at once on the calling thread, before the worker thread finishes
				// its one-second pause.
				Toast.makeText(MainApplication.this, R.string.account_other_device_login, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * For a matched user, a reply goes out only if the message contains ">>sayhi" but not
	 * ">>sayhiback<<". So ">>sayhi" gets a reply and ">>sayhiback<<" does not, which stops two
	 * clients from replying to each other forever. An unmatched sender's request is accepted, and
	 * a failed match lookup does nothing.
	 */
	private void handleFriendMessage(final String userId, final String message) {
		SnsBiz.isMatched(userId, new OperationCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean matched) {
				super.onSuccess(matched);
				if (matched) {
					if (message.contains(">>sayhi") && !message.contains(">>sayhiback<<")) {   //("你向我打招呼，我即向你打招呼")
						sendSayHiBack(userId);
					}
				} else {
					acceptFriendRequest(userId, message);
				}
			}

			@Override
			public void onFailed(Throwable throwable) {
				super.onFailed(throwable);
			}
		});
	}

	/**
	 * Fetches the logged-in user, then the sender. It then blocks the sender in BlacklistManager,
	 * adds them as an IM friend, adds contacts in both directions and sends ">>sayhiback<<". A
	 * ">>sayhi" message then also goes through sendSayHiBack, so two ">>sayhiback<<" messages and
	 * one ">>greet<<" go out. If the sender lookup returns no user, nothing happens.
	 */
	private void acceptFriendRequest(final String userId, final String message) {
		UMSSDK.getLoginUser(new OperationCallback<User>() {
			@Override
			public void onSuccess(final User loginUser) {
				UMSSDK.getUserListByIDs(new String[]{userId}, new OperationCallback<ArrayList<User>>() {
					@Override
					public void onSuccess(ArrayList<User> list) {
						if (list != null && list.size() > 0) {
							ImUserInfo info = ImUserInfo.fromUser(list.get(0));
							BlacklistManager.blockUser(userId);
							UserManager.addFriend(info.getImUser(), new MobIMCallback<Boolean>() {
								@Override
								public void onSuccess(Boolean value) {

								}

								@Override
								public void onError(int i, String s) {
								}
							});
							// Adds a contact record for each direction, from this user to the
							// sender and from the sender to this user.
							SnsBiz.addContacts(loginUser.id.get(), userId);
                            SnsBiz.addContacts(userId, loginUser.id.get());
							IMMessage msg = MobIM.getChatManager().createTextMessage(userId, ">>sayhiback<<", 2);
							MobIM.getChatManager().sendMessage(msg, new MobIMCallback<Void>() {  // 通知对方sayhiback
								@Override
								public void onSuccess(Void aVoid) {
									// The same greeting check runs on success and on error, so a
									// failed send still leads to the reply.
									if (message.contains(">>sayhi") && !message.contains(">>sayhiback<<")) {   //("你向我打招呼，我即向你打招呼")
										sendSayHiBack(userId);
									}
								}

								@Override
								public void onError(int i, String s) {

									if (message.contains(">>sayhi") && !message.contains(">>sayhiback<<")) {   //("你向我打招呼，我即向你打招呼")
										sendSayHiBack(userId);
									}
								}
							});
						}
					}
				});
			}

			@Override
			public void onFailed(Throwable throwable) {
				throwable.printStackTrace();
			}
		});
	}

	/**
	 * Sends ">>sayhiback<<" and then always moves on to sendGreeting, whether the send succeeded
	 * or failed.
	 */
	private void sendSayHiBack(final String userId) {
		IMMessage msg = MobIM.getChatManager().createTextMessage(userId, ">>sayhiback<<", 2);
		MobIM.getChatManager().sendMessage(msg, new MobIMCallback<Void>() {  // 通知对方sayhiback
			@Override
			public void onSuccess(Void aVoid) {
				System.out.println("send sayhiback success>>>>>");
				sendGreeting(userId);
			}

			@Override
			public void onError(int i, String s) {
				System.out.println("send sayhiback error>>>>>" + s);
				sendGreeting(userId);
			}
		});
	}

	private void sendGreeting(final String userId) {
		// The result of the greeting send is only logged, and nothing comes after it.
		IMMessage msg = MobIM.getChatManager().createTextMessage(userId, ">>greet<<", 2);
		MobIM.getChatManager().sendMessage(msg, new MobIMCallback<Void>() {  // 通知对方greet
			@Override
			public void onSuccess(Void aVoid) {
				System.out.println("send greet success>>>>>");
			}

			@Override
			public void onError(int i, String s) {
				System.out.println("send greet error>>>>>" + s);
			}
		});
	}

	@Override
	public void loginout() {
		super.loginout();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void addMsgRever(final MsgReceiverListener msgRever) {
		super.addMsgRever(msgRever);
	}

	@Override
	public void removeMsgRever(MsgReceiverListener msgRever) {
		super.removeMsgRever(msgRever);
	}

	@Override
	public void addGroupMsgRever(final MsgReceiverListener msgRever) {
		super.addGroupMsgRever(msgRever);
	}

	@Override
	public void removeGroupMsgRever(MsgReceiverListener msgRever) {
		super.removeGroupMsgRever(msgRever);
	}

}
