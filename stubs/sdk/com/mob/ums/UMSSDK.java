/*
 * Stand-in for UMSSDK's facade com.mob.ums.UMSSDK. It makes the SDK's own client, UserApiClient, runs
 * its loadConfig first and hands each call on to it; the verification code is sent by the SMS
 * gateway stand-in and a social sign-in is first authorized through ShareSDKWrapper. Results reach the
 * OperationCallback on the main thread.
 */
package com.mob.ums;

import android.os.Handler;
import android.os.Message;

import com.mob.jimu.query.Condition;
import com.mob.jimu.query.Query;
import com.mob.jimu.query.data.Text;
import com.mob.tools.RxMob;
import com.mob.tools.utils.UIHandler;
import com.mob.ums.biz.ApiCallback;
import com.mob.ums.biz.SessionStore;
import com.mob.ums.biz.UserApiClient;
import com.mob.wrappers.ShareSDKWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class UMSSDK {
	public static final int SDK_VERSION_CODE = 1;
	private static final String SMS_URL = "http://api.sms.mob.com/sms/send";
	private static UserApiClient client;

	private static synchronized UserApiClient client() {
		if (client == null) {
			client = new UserApiClient("UMSSDK");
			client.loadConfig();
		}
		return client;
	}

	public static boolean amILogin() {
		return SessionStore.getToken() != null && SessionStore.getUserId() != null;
	}

	public static String getLoginUserId() {
		return SessionStore.getUserId();
	}

	public static Query getQuery(QueryView view) {
		return client().getQuery(view);
	}

	/** Asks the SMS gateway to send a verification code to the phone; true once it is sent. */
	public static void sendVerifyCode(String zone, String phone, OperationCallback<Boolean> cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("zone", zone);
		params.put("phone", phone);
		client().executeJobThread("sendVerifyCode", SMS_URL, params, new Forward<Boolean>(cb) {
			Boolean convert(Object res) {
				return Boolean.TRUE;
			}
		});
	}

	public static void loginWithPhoneVCode(String zone, String phone, String vcode, String simSerial,
			OperationCallback<User> cb) {
		client().loginByPhone(zone, phone, null, vcode, simSerial, new Forward<User>(cb));
	}

	/** Authorizes the platform account through ShareSDK, then signs in with it. */
	public static void loginWithSocialAccount(final SocialNetwork sn, OperationCallback<User> cb) {
		final Forward<User> forward = new Forward<User>(cb);
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> account = ShareSDKWrapper.authorize(sn.getName());
					client().loginBySocial(sn, (String) account.get("userId"), (String) account.get("nickname"),
							(String) account.get("icon"), null, account, forward);
				} catch (Throwable t) {
					forward.deliverError(t);
				}
			}
		}.start();
	}

	public static void updateUserInfo(HashMap<String, Object> info, OperationCallback<Void> cb) {
		User user = new User();
		user.parseFromMap(info);
		client().updateUser(user, new Forward<Void>(cb) {
			Void convert(Object res) {
				return null;
			}
		});
	}

	public static void getLoginUser(final OperationCallback<User> cb) {
		getUserListByIDs(new String[] {getLoginUserId()}, new OperationCallback<ArrayList<User>>() {
			public void onSuccess(ArrayList<User> users) {
				cb.onSuccess(users.isEmpty() ? null : users.get(0));
			}

			public void onFailed(Throwable t) {
				cb.onFailed(t);
			}
		});
	}

	public static void getUserListByIDs(final String[] ids, OperationCallback<ArrayList<User>> cb) {
		final Forward<ArrayList<User>> forward = new Forward<ArrayList<User>>(cb);
		RxMob.create(new RxMob.QuickSubscribe<ArrayList<User>>() {
			protected void doNext(RxMob.Subscriber<ArrayList<User>> subscriber) throws Throwable {
				Text[] values = new Text[ids.length];
				for (int i = 0; i < ids.length; i++) {
					values[i] = Text.valueOf(ids[i]);
				}
				Query q = getQuery(QueryView.USERS);
				q.condition(Condition.in(new User().id.getName(), values));
				q.size(ids.length);
				HashMap<String, Object> res = new com.mob.tools.utils.Hashon().fromJson(q.query());
				ArrayList<User> users = new ArrayList<User>();
				for (HashMap<String, Object> row : (ArrayList<HashMap<String, Object>>) res.get("list")) {
					User user = new User();
					user.parseFromMap(row);
					users.add(user);
				}
				subscriber.onNext(users);
			}
		}).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber<ArrayList<User>>() {
			public void onNext(ArrayList<User> users) {
				forward.deliverOK(users);
			}

			public void onError(Throwable t) {
				forward.deliverError(t);
			}
		});
	}

	/** Hands a client result on to an OperationCallback, on the main thread. */
	static class Forward<T> extends ApiCallback {
		private final OperationCallback<T> cb;

		Forward(OperationCallback<T> cb) {
			this.cb = cb;
		}

		T convert(Object res) {
			return (T) res;
		}

		public void onResultOk(Object res) {
			final T data = convert(res);
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					if (cb != null) {
						cb.onSuccess(data);
					}
					return false;
				}
			});
		}

		public void onResultError(final Throwable t) {
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					if (cb != null) {
						cb.onFailed(t);
					}
					return false;
				}
			});
		}
	}
}
