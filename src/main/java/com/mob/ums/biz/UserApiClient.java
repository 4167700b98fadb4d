/*
 * Wraps the user-management server's HTTP API (configuration, registration, login, profile,
 * password, friend, follower, block, avatar and usage logging) on top of the request helpers
 * inherited from ProtocolBase. loadConfig must run first, because almost every request reads the
 * shared config map: getServerTime for the datetime field, getQuery for view hosts, and
 * requestLocation for the readLoc flag. Writes either go through runJobAsync, which adds the
 * lazily obtained duid on a new thread, or through executeJobThread directly. Login and
 * registration are RxMob pipelines that call a *Sync method, store the returned token and userId
 * in SessionStore, log location, then query the users view for the full profile.
 */
package com.mob.ums.biz;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.commons.UMSSDK;
import com.mob.commons.authorize.DeviceAuthorizer;
import com.mob.commons.filesys.FileUploader;
import com.mob.jimu.biz.ProtocolBase;
import com.mob.jimu.query.Condition;
import com.mob.jimu.query.Query;
import com.mob.jimu.query.data.Text;
import com.mob.tools.FakeActivity;
import com.mob.tools.RxMob;
import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Data;
import com.mob.ums.QueryView;
import com.mob.ums.SocialNetwork;
import com.mob.ums.User;
import com.mob.ums.datatype.Gender;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A single instance holds the API host, the merged configuration and the clock reference, so all
 * calls on it share one server time base and one set of query hosts.
 */
public class UserApiClient extends ProtocolBase {

	/**
	 * Base of every /user, /friends, /follower and /log URL; set in the constructor, then rebuilt
	 * by loadConfig from defHost and defPort.
	 */
	private String apiHost;
	/**
	 * Used only for the avatar URL in sendAvatarFile; loadConfig never changes it.
	 */
	private String uploadHost;
	/**
	 * Device id from DeviceAuthorizer, fetched once on first use and reused for every later
	 * request.
	 */
	private String duid;
	/**
	 * Null until loadConfig runs; holds the saved or default settings, overlaid by the server's
	 * reply.
	 */
	private HashMap<String, Object> config;
	/**
	 * Value of SystemClock.elapsedRealtime() taken when config's timestamp was last set, so
	 * getServerTime can add the time passed since then.
	 */
	private long elapsedAtSync;

	/**
	 * Both hosts start at fixed defaults; buildDefaultConfig parses apiHost to derive defHost and
	 * defPort when no saved config exists.
	 */
	public UserApiClient(String jobBaseName) {
		super(jobBaseName);
		apiHost = "https://api.ums.mob.com";
		uploadHost = "https://up.ums.mob.com";
	}

	private String getConfUrl() {
		return apiHost + "/conf";
	}

	/**
	 * Synchronized so that concurrent runJobAsync threads trigger only one
	 * DeviceAuthorizer.authorize call; after that the cached value is returned without calling
	 * again.
	 */
	private synchronized String getDuid() {
		if (duid == null) {
			UMSSDK umsImpl = new UMSSDK();
			duid = DeviceAuthorizer.authorize(umsImpl);
		}
		return duid;
	}

	/**
	 * Builds config synchronously from the saved or default map, so server time and query views
	 * work right away, then refreshes it in the background from the /conf endpoint. The timestamp
	 * is stamped with the local wall clock at the same moment elapsedAtSync is read, which keeps
	 * getServerTime consistent.
	 */
	public void loadConfig() {
		config = new HashMap<String, Object>();
		HashMap<String, Object> defConf = buildDefaultConfig();
		config.putAll(defConf);
		config.put("timestamp", System.currentTimeMillis());
		elapsedAtSync = SystemClock.elapsedRealtime();

		String port = String.valueOf(config.get("defPort"));
		port = "-1".equals(port) ? "" : ":" + port;
		apiHost = "https://" + config.get("defHost") + port;

		// String.valueOf lets a Boolean true or a string "true" both pass; anything else,
		// including a missing key, turns contact reading off.
		String readContact = String.valueOf(config.get("readContact"));
		if (!"true".equals(readContact)) {
			ContactHelper.disable();
		}

		// Identifies the app and SDK to the /conf endpoint; runJobAsync adds the duid before
		// sending.
		HashMap<String, Object> conf = new HashMap<String, Object>();
		conf.put("appkey", MobSDK.getAppkey());
		conf.put("apppkg", deivce.getPackageName());
		conf.put("appver", deivce.getAppVersionName());
		conf.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
		conf.put("plat", 1);
		// Only apiHost is built before this call; the refreshed reply is merged later on the
		// callback and does not rebuild apiHost or recheck readContact.
		runJobAsync("getConfig", getConfUrl(),
				conf, new ApiCallback() {

					@SuppressWarnings("unchecked")
					public void onResultOk(Object res) {
						// The server reply is saved to SessionStore first, so buildDefaultConfig
						// can reuse it on the next start instead of the hard-coded defaults.
						HashMap<String, Object> config = (HashMap<String, Object>) res;

						// 保存到本地
						SessionStore.saveConfig(config);
						// The local timestamp is set before putAll, so a timestamp key in the
						// server reply replaces it; elapsedAtSync is then reset to match whichever
						// value won.
						UserApiClient.this.config.put("timestamp", System.currentTimeMillis());
						UserApiClient.this.config.putAll(config);
						elapsedAtSync = SystemClock.elapsedRealtime();
					}

					public void onResultError(Throwable t) {
						// A failed refresh only logs a warning; the config built from saved or
						// default values stays in use.
						MobLogger.getInstance().w(t);
					}
				});
	}

	/**
	 * Starts one new thread per call. The duid is fetched on that thread because
	 * DeviceAuthorizer.authorize may block, and it is written into the caller's params map, which
	 * is changed in place.
	 */
	private void runJobAsync(final String jobName, final String url, final HashMap<String, Object> params,
							 final ApiCallback cb) {
		new Thread() {
			@Override
			public void run() {
				params.put("duid", getDuid());
				executeJobThread(jobName, url, params, cb);
			}
		}.start();
	}

	/**
	 * Returns the config saved by an earlier successful /conf call when there is one; only when
	 * nothing is saved does it build defaults. Those defaults turn location and contact reading
	 * off, allow every SocialNetwork for login, and point all six query views at the same host and
	 * port as the API.
	 */
	private HashMap<String, Object> buildDefaultConfig() {
		HashMap<String, Object> config = SessionStore.getConfig();
		if (config == null) {
			config = new HashMap<String, Object>();
			config.put("timestamp", System.currentTimeMillis());
			try {
				// new URL throws on a malformed apiHost, and the catch then falls back to a fixed
				// host on port 443.
				URL url = new URL(apiHost);
				config.put("defHost", url.getHost());
				config.put("defPort", url.getPort());
			} catch (Throwable t) {
				config.put("defHost", "ums.sdk.mob.com");
				config.put("defPort", 443);
			}

			// A default of 5 is written under markUseTimeGap; no method shown here reads this key.
			config.put("markUseTimeGap", 5);
			config.put("readLoc", false);
			config.put("readContact", false);

			// Lists the ids of all SocialNetwork enum values, in declaration order, as the default
			// login platforms.
			ArrayList<Integer> loginSns = new ArrayList<Integer>();
			SocialNetwork[] sns = SocialNetwork.values();
			for (SocialNetwork sn : sns) {
				loginSns.add(sn.getId());
			}
			config.put("loginSns", loginSns);

			// Each entry maps a view name to a host and port; getQuery matches QueryView.getName()
			// against the view key, so a view missing from this list makes getQuery return null.
			ArrayList<HashMap<String, Object>> viewConfs = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> view;
			view = new HashMap<String, Object>();
			view.put("view", "users");
			view.put("host", config.get("defHost"));
			view.put("port", config.get("defPort"));
			viewConfs.add(view);
			view = new HashMap<String, Object>();
			view.put("view", "user_bind");
			view.put("host", config.get("defHost"));
			view.put("port", config.get("defPort"));
			viewConfs.add(view);
			view = new HashMap<String, Object>();
			view.put("view", "friends");
			view.put("host", config.get("defHost"));
			view.put("port", config.get("defPort"));
			viewConfs.add(view);
			view = new HashMap<String, Object>();
			view.put("view", "follower");
			view.put("host", config.get("defHost"));
			view.put("port", config.get("defPort"));
			viewConfs.add(view);
			view = new HashMap<String, Object>();
			view.put("view", "user_blocked");
			view.put("host", config.get("defHost"));
			view.put("port", config.get("defPort"));
			viewConfs.add(view);
			view = new HashMap<String, Object>();
			view.put("view", "friend_apply");
			view.put("host", config.get("defHost"));
			view.put("port", config.get("defPort"));
			viewConfs.add(view);
			config.put("viewConfs", viewConfs);
		}

		return config;
	}

	/**
	 * 获取服务器时间
	 * */
	public long getServerTime() {
		// Adds the monotonic time since the last sync to the stored timestamp. For example,
		// timestamp 1,000,000, elapsedAtSync 5,000 and now 8,000 give 1,003,000. Because
		// elapsedRealtime is used, changes to the device's wall clock after syncing do not shift
		// the result. config must already be loaded.
		long now = SystemClock.elapsedRealtime();
		long timeGap = now - elapsedAtSync;
		return ((Long) config.get("timestamp")).longValue() + timeGap;
	}

	/**
	 * Returns null rather than an empty array when loginSns is missing or empty, so callers must
	 * check for null.
	 */
	public int[] getLoginSnsIds() {
		ArrayList<Integer> loginSns = (ArrayList<Integer>) config.get("loginSns");
		int[] ids = null;
		if (loginSns != null && !loginSns.isEmpty()) {
			ids = new int[loginSns.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = loginSns.get(i).intValue();
			}
		}
		return ids;
	}

	private String getExistsUrl() {
		return apiHost + "/user/exists";
	}

	/**
	 * 检查一个手机号是否存在
	 * @param phoneZone 国际区号
	 * @param phone 手机号
	 * @param cb 回调函数
	 * */
	public void checkRegister(String phoneZone, String phone, ApiCallback cb) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("phone", phone);
		extra.put("phoneZone", phoneZone);
		extra.put("plat", 1);
		extra.put("appkey", MobSDK.getAppkey());
		runJobAsync("checkRegister", getExistsUrl(), extra, cb);
	}

	private String getSignInUrl() {
		return apiHost + "/user/signIn";
	}

	/**
	 * Encodes a Date as a typed map, {"__type": "Date", "val": formatted text}, which is how the
	 * profile calls send birthday.
	 */
	private HashMap<String, Object> toDateMap(Date date) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("__type", "Date");
		// SimpleDateFormat uses the device's default time zone, and a new instance is made on each
		// call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date_str = sdf.format(date);
		map.put("val", date_str);
		return map;
	}

	/**
	 * 注册一个用户
	 * @param phoneZone 国际短信区号
	 * @param phone 注册手机号码
	 * @param smsCode 短信验证码
	 * @param password 注册用的密码
	 * @param user 新注册用户的资料，可以为null
	 * */
	public void registerUser(final String phoneZone, final String phone,
							 final String smsCode, final String password, final User user,
							 final ApiCallback cb) {
		// Runs on a new thread and delivers on the UI thread: it registers, stores the session,
		// logs location with scene 2, then loads the new user's full profile by id from the users
		// view. Any throwable in these steps reaches cb.deliverError.
		RxMob.create(new RxMob.QuickSubscribe<User>() {
			protected void doNext(RxMob.Subscriber<User> subscriber) throws Throwable {
				HashMap<String, Object> res = (HashMap<String, Object>) registerSync(phoneZone,
						phone, smsCode, password, user);

				// 保存token
				String token = (String) res.get("token");
				// The token and userId are saved before logLocation and getQuery run, because both
				// read SessionStore; logLocation returns early when no token is saved.
				String userId = (String) res.get("userId");
				SessionStore.saveToken(token);
				SessionStore.saveUserId(userId);

				logLocation(2);

				// A blank User is needed only for its field names here, and it is then filled from
				// the first row of the query result.
				User nu = new User();
				Query q = getQuery(QueryView.USERS);
				// The users view is queried with the appkey rather than the token (see getQuery),
				// so the new account can be looked up by id.
				q.condition(Condition.eq(nu.id.getName(), Text.valueOf(userId)));
				String r = q.query();
				HashMap<String, Object> map = HASHON.fromJson(r);
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map.get("list");
				nu.parseFromMap(list.get(0));
				subscriber.onNext(nu);
			}
		}).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber<User>() {
			@Override
			public void onNext(User t) {
				cb.deliverOK(t);
			}

			@Override
			public void onError(Throwable throwable) {
				cb.deliverError(throwable);
			}
		});
	}

	/**
	 * Sends the phone, the optional SMS code, the hashed password and any profile fields set on
	 * user to /user/signIn in one blocking call, and returns the parsed response.
	 */
	@SuppressWarnings("unchecked")
	private Object registerSync(String phoneZone, String phone,
								String smsCode, String password, User user) throws Throwable {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("duid", getDuid());
		extra.put("appkey", MobSDK.getAppkey());
		extra.put("apppkg", deivce.getPackageName());
		extra.put("appver", deivce.getAppVersionName());
		extra.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
		extra.put("plat", 1);
		extra.put("factory", deivce.getManufacturer());
		extra.put("model", deivce.getModel());
		extra.put("sysver", deivce.getOSVersionName());
		extra.put("networkType", deivce.getNetworkTypeForStatic());
		extra.put("phone", phone);
		extra.put("phoneZone", phoneZone);
		// A null smsCode is left out of the request; the password is always hashed and sent.
		if (smsCode != null) {
			extra.put("smsCode", smsCode);
		}
		password = hashPassword(password);
		extra.put("password", password);

		// Each profile field is sent only when set. Enum-like fields are sent by code() rather
		// than by their objects, and the address is sent under the key addr.
		if (user != null) {
			if (!user.nickname.isNull()) {
				extra.put("nickname", user.nickname.get());
			}
			if (!user.avatarId.isNull()) {
				extra.put("avatar", user.avatarId.get());
			}
			if (!user.gender.isNull()) {
				extra.put("gender", user.gender.get().code());
			}
			if (!user.birthday.isNull()) {
				Date date = user.birthday.get();
				HashMap<String, Object> hdate = toDateMap(date);
				extra.put("birthday", hdate);
			}
			if (!user.age.isNull() && user.age.get() <= 150){
				extra.put("age", user.age.get());
			}
			if (!user.constellation.isNull()) {
				extra.put("constellation", user.constellation.get().code());
			}
			if (!user.zodiac.isNull()) {
				extra.put("zodiac", user.zodiac.get().code());
			}
			if (!user.country.isNull()) {
				extra.put("country", user.country.get().code());
			}
			if (!user.province.isNull()) {
				extra.put("province", user.province.get().code());
			}
			if (!user.city.isNull()) {
				extra.put("city", user.city.get().code());
			}
			if (!user.signature.isNull()) {
				extra.put("signature", user.signature.get());
			}
			if (!user.email.isNull()) {
				extra.put("email", user.email.get());
			}
			if (!user.address.isNull()) {
				extra.put("addr", user.address.get());
			}
			if (!user.zipCode.isNull() && user.zipCode.get() > 0) {
				extra.put("zipCode", user.zipCode.get());
			}
			if (!user.resume.isNull()) {
				extra.put("resume", user.resume.get());
			}

			// 添加用户的所有自定义字段
			if (user.getCustomFields().size() > 0) {
				// Custom fields are nested under customInfo as name to value(), separate from the
				// built-in fields.
				HashMap<String, Object> customInfo = new HashMap<String, Object>();
				for (String name : user.getCustomFields().keySet()) {
					Object value = user.getCustomField(name).value();
					customInfo.put(name, value);
				}
				extra.put("customInfo", customInfo);
			}
		}

		// The SIM serial is added even when it is null.
		String simSerial = deivce.getSimSerialNumber();
		extra.put("simSerial", simSerial);

		return executeSynchronized(getSignInUrl(), extra);
	}

	/**
	 * Hashes password + ':' + the salt with Data.MD5; for "abc" the input is "abc:" followed by
	 * the salt. Registration, login, password changes and binding all use this, so the server
	 * always compares hashes made the same way.
	 */
	private String hashPassword(String password) {
		String saltPw = "PASSWORD_SALT_PLACEHOLDER";
		StringBuilder sb = new StringBuilder();
		sb.append(password)
				.append(':')
				.append(saltPw);
		return Data.MD5(sb.toString());
	}

	private String getUpdateUrl() {
		return apiHost + "/user/update";
	}

	/**
	 * 更新用户信息
	 * */
	public void updateUser(User user, ApiCallback cb) {
		// The token is read at call time; this path does not add the duid, unlike the runJobAsync
		// calls.
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		// The field mapping repeats registerSync exactly, including the age and zipCode limits, so
		// a change to one should be made in both.
		extra.put("token", SessionStore.getToken());
		if (user != null) {
			if (!user.nickname.isNull()) {
				extra.put("nickname", user.nickname.get());
			}
			if (!user.avatarId.isNull()) {
				extra.put("avatar", user.avatarId.get());
			}
			if (!user.gender.isNull()) {
				extra.put("gender", user.gender.get().code());
			}
			if (!user.birthday.isNull()) {
				Date date = user.birthday.get();
				HashMap<String, Object> hdate = toDateMap(date);
				extra.put("birthday", hdate);
			}
			if (!user.age.isNull() && user.age.get() <= 150){
				extra.put("age", user.age.get());
			}
			if (!user.constellation.isNull()) {
				extra.put("constellation", user.constellation.get().code());
			}
			if (!user.zodiac.isNull()) {
				extra.put("zodiac", user.zodiac.get().code());
			}
			if (!user.country.isNull()) {
				extra.put("country", user.country.get().code());
			}
			if (!user.province.isNull()) {
				extra.put("province", user.province.get().code());
			}
			if (!user.city.isNull()) {
				extra.put("city", user.city.get().code());
			}
			if (!user.signature.isNull()) {
				extra.put("signature", user.signature.get());
			}
			if (!user.email.isNull()) {
				extra.put("email", user.email.get());
			}
			if (!user.address.isNull()) {
				extra.put("addr", user.address.get());
			}
			if (!user.zipCode.isNull() && user.zipCode.get() > 0) {
				extra.put("zipCode", user.zipCode.get());
			}
			if (!user.resume.isNull()) {
				extra.put("resume", user.resume.get());
			}

			// 添加用户的所有自定义字段
			if (user.getCustomFields().size() > 0) {
				HashMap<String, Object> customInfo = new HashMap<String, Object>();
				for (String name : user.getCustomFields().keySet()) {
					Object value = user.getCustomField(name).value();
					customInfo.put(name, value);
				}
				extra.put("customInfo", customInfo);
			}
		}

		// Calls executeJobThread directly on the calling thread, not through runJobAsync, so no
		// duid is added.
		executeJobThread("modifyUser", getUpdateUrl(), extra, cb);
	}

	private String getLoginUrl() {
		return apiHost + "/user/login";
	}

	private String getPhoneLoginUrl() {
		return apiHost + "/user/phoneLogin";
	}

	/**
	 * 使用手机号登陆
	 * @param phoneZone  国际区号
	 * @param account 手机号
	 * @param password 用户密码，手机号登陆时可以不提供
	 * @param smsCode 短信验证码，密码登录时可以不提供此字段
	 * @param simSerial 手机号登陆的sim卡序列号
	 * @param cb 回调函数
	 * */
	public void loginByPhone(final String phoneZone, final String account, final String password,
							 final String smsCode, final String simSerial, final ApiCallback cb) {

		RxMob.create(new RxMob.QuickSubscribe<User>() {
			@Override
			protected void doNext(RxMob.Subscriber<User> subscriber) throws Throwable {
				// Unlike registration and social login, a query that returns no rows still yields
				// a blank User rather than failing on the list lookup.
				HashMap<String, Object> res = (HashMap<String, Object>) loginSync(phoneZone, account, password, smsCode, simSerial);

				// 保存token
				String token = (String) res.get("token");
				String userId = (String) res.get("userId");
				SessionStore.saveToken(token);
				SessionStore.saveUserId(userId);

				logLocation(1);

				User nu = new User();
				Query q = getQuery(QueryView.USERS);
				q.condition(Condition.eq(nu.id.getName(), Text.valueOf(userId)));
				String r = q.query();
				HashMap<String, Object> map = HASHON.fromJson(r);
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map.get("list");

				if (list != null && list.size() != 0) {
					nu.parseFromMap(list.get(0));
				}
				subscriber.onNext(nu);
			}
		}).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber<User>() {
			@Override
			public void onNext(User t) {
				// The UI-thread step registers the user with MobSDK before delivering the result.
				// id, nickname and avatar are taken out of the extra map because they are passed
				// as separate arguments.
				HashMap<String, Object> map = t.tabulate();
				if (map == null) {
					map = new HashMap<String, Object>();
				} else {
					// 排除id、nickname、avatar字段，因为这几个call传过去了
					if (map.containsKey(t.id.getName())) {
						map.remove(t.id.getName());
					}
					if (map.containsKey(t.nickname.getName())) {
						map.remove(t.nickname.getName());
					}
					if (map.containsKey(t.avatar.getName())) {
						map.remove(t.avatar.getName());
					}
				}
				// Only the first avatar entry is passed, and an empty string when the avatar is
				// unset.
				MobSDK.setUser(SessionStore.getUserId(), t.nickname.get(),
						t.avatar.isNull() ? "" : t.avatar.get()[0], map);
				cb.deliverOK(t);
			}

			@Override
			public void onError(Throwable throwable) {
				cb.deliverError(throwable);
			}
		});
	}

	/**
	 * Chooses the endpoint by the credentials given. A non-empty password wins and goes to
	 * /user/login. Otherwise the request goes to /user/phoneLogin with the SMS code, or the SIM
	 * serial if there is no code, or neither when both are empty.
	 */
	public Object loginSync(String phoneZone, String account, String password, String smsCode, String simSerial) throws Throwable {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("duid", getDuid());
		extra.put("appkey", MobSDK.getAppkey());
		extra.put("apppkg", deivce.getPackageName());
		extra.put("appver", deivce.getAppVersionName());
		extra.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
		extra.put("plat", 1);
		extra.put("factory", deivce.getManufacturer());
		extra.put("model", deivce.getModel());
		extra.put("sysver", deivce.getOSVersionName());
		extra.put("networkType", deivce.getNetworkTypeForStatic());
		// accountType 0 means a phone number; social logins send sn.getId() in the same field.
		extra.put("accountType", 0); // 手机登录的accountType是0
		extra.put("account", account);
		extra.put("phoneZone", phoneZone);

		String uri = null;
		if (!TextUtils.isEmpty(password)) {
			extra.put("password", hashPassword(password));
			uri = getLoginUrl();
		} else {
			if (!TextUtils.isEmpty(smsCode)) {
				extra.put("smsCode", smsCode);
			} else if (!TextUtils.isEmpty(simSerial)) {
				extra.put("simSerial", simSerial);
			}
			uri = getPhoneLoginUrl();
		}

		return executeSynchronized(uri, extra);
	}

	private String getQqMeUrl() {
		return "https://graph.qq.com/oauth2.0/me";
	}

	/**
	 * 获取qq用户的openid
	 * */
	public String fetchQqOpenId(String token) throws Throwable {
		// Calls the public QQ endpoint directly rather than the configured API host, with 5 s to
		// connect and 30 s to read, and returns the response body string as httpGet gives it.
		NetworkHelper nh = new NetworkHelper();
		KVPair<String> access_token = new KVPair<String>("access_token", token);
		KVPair<String> unionid = new KVPair<String>("unionid", "1");

		ArrayList<KVPair<String>> pars = new ArrayList<KVPair<String>>();
		pars.add(access_token);
		pars.add(unionid);

		NetworkHelper.NetworkTimeOut timout = new NetworkHelper.NetworkTimeOut();
		timout.readTimout = 30000;
		timout.connectionTimeout = 5000;
		return nh.httpGet(getQqMeUrl(), pars, null, timout);
	}

	/**
	 * 用第三方平台登陆
	 * @param sn 第三方平台
	 * @param unionId 第三方平台的帐号ID
	 * @param nickname 昵称
	 * @param avatar 头像
	 * @param gender 性别
	 * @param authExtraData 第三方平台的帐号相关的其他信息
	 * */
	public void loginBySocial(final SocialNetwork sn, final String unionId, final String nickname, final String avatar,
							  final Gender gender, final HashMap<String, Object> authExtraData, final ApiCallback cb) {

		RxMob.create(new RxMob.QuickSubscribe<User>() {
			@Override
			protected void doNext(RxMob.Subscriber<User> subscriber) throws Throwable {
				// Same pipeline as registration, but it logs location with scene 1 and reads the
				// first query row without checking whether the list is empty.
				HashMap<String, Object> res = (HashMap<String, Object>) loginSocialSync(sn, unionId, nickname, avatar, gender, authExtraData);

				// 保存token
				String token = (String) res.get("token");
				String userId = (String) res.get("userId");
				SessionStore.saveToken(token);
				SessionStore.saveUserId(userId);

				logLocation(1);

				User nu = new User();
				Query q = getQuery(QueryView.USERS);
				q.condition(Condition.eq(nu.id.getName(), Text.valueOf(userId)));
				String r = q.query();
				HashMap<String, Object> map = HASHON.fromJson(r);
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map.get("list");
				nu.parseFromMap(list.get(0));
				subscriber.onNext(nu);
			}
		}).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber<User>() {
			@Override
			public void onNext(User t) {
				cb.deliverOK(t);
			}

			@Override
			public void onError(Throwable throwable) {
				cb.deliverError(throwable);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public Object loginSocialSync(SocialNetwork sn, String unionId, String nickname, String avatar, Gender gender, HashMap<String, Object> authExtraData) throws Throwable {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("duid", getDuid());
		extra.put("appkey", MobSDK.getAppkey());
		extra.put("apppkg", deivce.getPackageName());
		extra.put("appver", deivce.getAppVersionName());
		extra.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
		extra.put("plat", 1);
		extra.put("factory", deivce.getManufacturer());
		extra.put("model", deivce.getModel());
		extra.put("sysver", deivce.getOSVersionName());
		extra.put("networkType", deivce.getNetworkTypeForStatic());
		// The platform id acts as the account type, and unionId is the account within that
		// platform.
		extra.put("accountType", sn.getId());
		extra.put("account", unionId);
		if (!TextUtils.isEmpty(nickname)) {
			extra.put("nickname", nickname);
		}
		if (!TextUtils.isEmpty(avatar)) {
			extra.put("avatar", avatar);
		}
		if (gender != null) {
			extra.put("gender", gender.code());
		}
		// authExtraData is serialised with HASHON and sent as snsUserData; nickname, avatar and
		// gender are sent only when non-empty or non-null.
		extra.put("snsUserData", HASHON.fromHashMap(authExtraData));

		return executeSynchronized(getLoginUrl(), extra);
	}

	private String getUnLoginUrl() {
		return apiHost + "/user/unLogin";
	}

	public void logout(ApiCallback cb) {
		// The token is read into the request before the local session is cleared, so the server
		// still learns which session ended. Local state is cleared even if the request later
		// fails.
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("token", SessionStore.getToken());

		SessionStore.clearToken();
		SessionStore.clearUserId();
		MobSDK.clearUser();

		executeJobThread("logout", getUnLoginUrl(), extra, cb);
	}

	private String getUpPasswUrl() {
		return apiHost + "/user/upPassw";
	}

	/**
	 * 登陆状态下修改密码
	 * @param password 新密码
	 * @param oldPassword 原密码
	 * @param cb 回调函数
	 * */
	public void changePassword(String password, String oldPassword, ApiCallback cb) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("token", SessionStore.getToken());
		// Both passwords are hashed with the same salt, so the server can compare oldPassw with
		// the stored hash.
		String newPass = hashPassword(password);
		extra.put("password", newPass);
		String oldPass = hashPassword(oldPassword);
		extra.put("oldPassw", oldPass);
		executeJobThread("changePassword", getUpPasswUrl(), extra, cb);
	}

	private String getFgPasswUrl() {
		return apiHost + "/user/fgPassw";
	}

	public void resetPassword(String phoneZone, String phone, String smsCode,
							  String password, ApiCallback cb) {
		// Unlike changePassword, this sends no token, because the SMS code stands in for a login.
		// runJobAsync adds the duid.
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("appkey", MobSDK.getAppkey());
		extra.put("apppkg", deivce.getPackageName());
		extra.put("appver", deivce.getAppVersionName());
		extra.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
		extra.put("plat", 1);
		extra.put("factory", deivce.getManufacturer());
		extra.put("model", deivce.getModel());
		extra.put("sysver", deivce.getOSVersionName());
		extra.put("networkType", deivce.getNetworkTypeForStatic());
		extra.put("phone", phone);
		extra.put("phoneZone", phoneZone);
		extra.put("smsCode", smsCode);

		String pw = hashPassword(password);
		extra.put("password", pw);

		// The SIM serial is read from the device and sent even when it is null.
		String simSerial = deivce.getSimSerialNumber();
		extra.put("simSerial", simSerial);

		runJobAsync("resetPassword", getFgPasswUrl(), extra, cb);
	}

	public Query getQuery(QueryView view) {
		Query query = null;
		ArrayList<HashMap<String, Object>> viewConfs = (ArrayList<HashMap<String, Object>>)
				config.get("viewConfs");
		for (HashMap<String, Object> conf : viewConfs) {
			if (view.getName().equals(conf.get("view"))) {
				String port = String.valueOf(conf.get("port"));
				port = "-1".equals(port) ? "" : ":" + port;
				String queryUrl = "https://" + conf.get("host") + port
						+ "/q/" + view.getName();
				final String token = SessionStore.getToken();
				// The anonymous subclass rethrows every query failure through
				// ApiCallback.wrapError, so callers such as the login pipelines get the same error
				// type as the other API calls.
				query = new Query(queryUrl, this) {
					// 把查询接口的错误转成异常抛出去
					public String query() throws Throwable {
						try {
							return super.query();
						} catch (Throwable t) {
							throw new ApiCallback().wrapError(t);
						}
					}
				};
				// The users view is keyed by appkey so any user's profile can be read. Other views
				// get the token, and only when one is saved, so a logged-out query carries neither
				// value.
				if (QueryView.USERS.equals(view)) {
					query.putExtra("appkey", MobSDK.getAppkey()); // 可查询所有用户资料的需要提供appkey
				} else {
					if (!TextUtils.isEmpty(token)) {
						query.putExtra("token", token);
					}
				}
				break;
			}
		}
		return query;
	}

	private String getBindUrl() {
		return apiHost + "/user/bind";
	}

	/**
	 * 在已登录的情况下，绑定手机号码
	 * */
	public void bindPhone(String phoneZone, String phone, String smsCode, String password,
						  ApiCallback cb) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("token", SessionStore.getToken());
		// accountType 0 marks the bound account as a phone number, matching loginSync.
		extra.put("accountType", 0);
		extra.put("account", phone);
		extra.put("phoneZone", phoneZone);
		extra.put("smsCode", smsCode);
		String pw = hashPassword(password);
		extra.put("password", pw);
		extra.put("simSerial", deivce.getSimSerialNumber());
		executeJobThread("bindPhone", getBindUrl(), extra, cb);
	}

	/**
	 * 在已登录的情况下，绑定一个社交平台
	 * @param sn 要绑定的社交平台
	 * @param unionId 第三方平台的帐号ID
	 * @param cb 回调函数
	 * */
	public void bindSocial(SocialNetwork sn, String unionId, ApiCallback cb) {
		// Shares /user/bind with bindPhone; only the accountType and account differ, and no
		// password or SMS code is sent.
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("token", SessionStore.getToken());
		extra.put("accountType", sn.getId());
		extra.put("account", unionId);
		executeJobThread("bindSocialId", getBindUrl(), extra, cb);
	}

	private String getLogUrl() {
		return apiHost + "/log";
	}

	/** 保存一次app的使用时长
	 * @param markTime 记录时间
	 * @param elapsed app被使用的时长（毫秒）
	 * */
	public void logRunTime(long markTime, long elapsed) {
		// Passes a null callback, so the result of this log request is not reported to anyone.
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("type", "USE_TIME");
		extra.put("appkey", MobSDK.getAppkey());
		extra.put("apppkg", deivce.getPackageName());
		extra.put("appver", deivce.getAppVersionName());
		extra.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
		extra.put("plat", 1);
		extra.put("factory", deivce.getManufacturer());
		extra.put("model", deivce.getModel());
		extra.put("sysver", deivce.getOSVersionName());
		extra.put("networkType", deivce.getNetworkTypeForStatic());
		extra.put("recordAt", markTime);
		// elapsed is in milliseconds and is sent as whole seconds, with the remainder dropped; for
		// example 65,400 ms becomes 65.
		extra.put("time", elapsed / 1000);
		runJobAsync("logRunTime", getLogUrl(), extra, null);
	}

	/**
	 * Sends the RUN usage event with the same app and device fields as the other log events,
	 * without a token or location.
	 */
	public void logActive() {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("type", "RUN");
		extra.put("appkey", MobSDK.getAppkey());
		extra.put("apppkg", deivce.getPackageName());
		extra.put("appver", deivce.getAppVersionName());
		extra.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
		extra.put("plat", 1);
		extra.put("factory", deivce.getManufacturer());
		extra.put("model", deivce.getModel());
		extra.put("sysver", deivce.getOSVersionName());
		extra.put("networkType", deivce.getNetworkTypeForStatic());
		runJobAsync("logActive", getLogUrl(), extra, null);
	}

	public void logLogin() {
		// Does nothing when logged out. Otherwise the LOGIN event is always sent, with lat and lng
		// added only when a location was obtained.
		final String token = SessionStore.getToken();
		if (TextUtils.isEmpty(token)) {
			return;
		}

		requestLocation(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				HashMap<String, Object> extra = new HashMap<String, Object>();
				extra.put("type", "LOGIN");
				extra.put("appkey", MobSDK.getAppkey());
				extra.put("apppkg", deivce.getPackageName());
				extra.put("appver", deivce.getAppVersionName());
				extra.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
				extra.put("plat", 1);
				extra.put("factory", deivce.getManufacturer());
				extra.put("model", deivce.getModel());
				extra.put("sysver", deivce.getOSVersionName());
				extra.put("networkType", deivce.getNetworkTypeForStatic());
				extra.put("token", token);
				// A null message means location was turned off, denied or unavailable; the event
				// still goes out without coordinates.
				if (msg != null && msg.obj != null && msg.obj instanceof float[]) {
					extra.put("lat", ((float[])msg.obj)[0]);
					extra.put("lng", ((float[])msg.obj)[1]);
				}
				runJobAsync("logLogin", getLogUrl(), extra, null);
				return false;
			}
		});
	}

	private void logLocation(final int scene) {
		// The token is captured before the location lookup, so the event carries the session that
		// was active when it was requested. The scene tells registration (2) from login (1).
		final String token = SessionStore.getToken();
		if (TextUtils.isEmpty(token)) {
			return;
		}

		requestLocation(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				// Unlike logLogin, nothing is sent when no coordinates came back.
				if (msg == null || msg.obj == null || !(msg.obj instanceof float[])) {
					return false;
				}

				HashMap<String, Object> extra = new HashMap<String, Object>();
				extra.put("type", "LOCATION");
				extra.put("appkey", MobSDK.getAppkey());
				extra.put("apppkg", deivce.getPackageName());
				extra.put("appver", deivce.getAppVersionName());
				extra.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
				extra.put("plat", 1);
				extra.put("factory", deivce.getManufacturer());
				extra.put("model", deivce.getModel());
				extra.put("sysver", deivce.getOSVersionName());
				extra.put("networkType", deivce.getNetworkTypeForStatic());
				extra.put("token", token);
				extra.put("lat", ((float[])msg.obj)[0]);
				extra.put("lng", ((float[])msg.obj)[1]);
				// A separate thread carries out the send, so the callback returns quickly whether
				// it runs on the location thread or the caller's.
				extra.put("scene", scene);
				runJobAsync("logLocation", getLogUrl(), extra, null);
				return false;
			}
		});
	}

	/**
	 * Delivers either a Message whose obj is a float array of latitude then longitude, or null.
	 * The callback may run on the calling thread, on the new location thread, or after the
	 * permission dialog.
	 */
	private void requestLocation(final Handler.Callback callback) {
		// Location is read only when config.readLoc is "true"; the default config sets it to
		// false, so location stays off until the server's config turns it on.
		String sReadLoc = String.valueOf(config.get("readLoc"));
		if (!"true".equals(sReadLoc)) {
			callback.handleMessage(null);
			return;
		}

		// The thread is created ahead of time but started only once permission is known to be
		// granted, either already or after the request.
		final Thread thread = new Thread() {
			public void run() {
				Location loc = null;
				try {
					// Any failure inside getLocation is ignored, and loc stays null, which leads
					// to the null callback.
					loc = deivce.getLocation(30, 15, true);
				} catch(Throwable t) {}
				// The coordinates are narrowed from double to float before they are sent.
				if (loc != null) {
					Message msg = new Message();
					msg.obj = new float[] {
							(float) loc.getLatitude(),
							(float) loc.getLongitude()
					};
					callback.handleMessage(msg);
				} else {
					callback.handleMessage(null);
				}
			}
		};

		// Without the permission, devices below Android M (API 23) cannot ask at runtime, so they
		// get the null callback at once.
		try {
			String permission = "android.permission.ACCESS_FINE_LOCATION";
			boolean result = deivce.checkPermission(permission);
			if (result) {
				// 有地理位置权限，直接提交地理位置
				thread.start();
				return;
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				callback.handleMessage(null);
				return;
			}

			// 没有权限，申请此权限
			FakeActivity act = new FakeActivity() {
				// The permission request runs from a FakeActivity shown on the SDK context,
				// because a runtime permission request needs an activity; request code 1 is
				// matched in the result handler.
				public void onCreate() {
					requestPermissions(
							new String[]{"android.permission.ACCESS_FINE_LOCATION"},
							1
					);
				}

				// finish() runs first so the helper activity closes whatever the user chose; only
				// a single, granted ACCESS_FINE_LOCATION result starts the location thread.
				public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
					finish();
					if (requestCode == 1 && permissions != null && permissions.length == 1
							&& grantResults != null && grantResults.length == 1
							&& "android.permission.ACCESS_FINE_LOCATION".equals(permissions[0])
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						thread.start();
					} else {
						callback.handleMessage(null);
					}
				}
			};
			act.show(MobSDK.getContext(), null);
		} catch (Throwable t) {
		}
	}

	private String getFriendsApplyUrl() {
		return apiHost + "/friends/apply";
	}

	/**
	 * 申请添加为好友
	 * @param userId 申请加为好友的用户的ID
	 * @param cb 回调函数
	 * */
	public void addFriend(String userId, String msg, ApiCallback cb) {
		// msg is sent as the message field even when it is null.
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("token", SessionStore.getToken());
		extra.put("userId", userId);
		extra.put("message", msg);
		executeJobThread("addFriend", getFriendsApplyUrl(), extra, cb);
	}

	private String getFriendsReplyUrl() {
		return apiHost + "/friends/reply";
	}

	/**
	 * 响应好友申请
	 * @param applyId 申请的 FriendApply记录的 ID
	 * @param cb 回调函数
	 * */
	public void replyFriendRequest(String applyId, boolean agree, ApiCallback cb) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("token", SessionStore.getToken());
		extra.put("applyId", applyId);
		// The reply is encoded as 2 when agree is true and 3 otherwise.
		extra.put("reply", agree ? 2 : 3);
		executeJobThread("replyFriendRequesting", getFriendsReplyUrl(), extra, cb);
	}

	private String getDelFriendUrl() {
		return apiHost + "/friends/delFriend";
	}

	/**
	 * 删除好友
	 * @param friendId 要删除的好友的ID
	 * @param cb 回调函数
	 * */
	public void deleteFriend(String friendId, ApiCallback cb) {
		// Removes the given user from the current user's friends, identified by the token read at
		// call time.
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("token", SessionStore.getToken());
		extra.put("friendId", friendId);
		executeJobThread("deleteFriend", getDelFriendUrl(), extra, cb);
	}

	private String getFollowUrl() {
		return apiHost + "/follower/follow";
	}

	/**
	 * 关注一个人
	 * @param userId 用户ID
	 * @param cb 回调函数
	 * */
	public void follow(String userId, ApiCallback cb) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("token", SessionStore.getToken());
		extra.put("userId", userId);
		executeJobThread("follow", getFollowUrl(), extra, cb);
	}

	private String getUnFollowUrl() {
		return apiHost + "/follower/unFollow";
	}

	/**
	 * 取消关注一个人
	 * @param userId 要取消关注的用户的ID
	 * @param cb 回调函数
	 * */
	public void unFollow(String userId, ApiCallback cb) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("token", SessionStore.getToken());
		extra.put("userId", userId);
		executeJobThread("stopFollow", getUnFollowUrl(), extra, cb);
	}

	private String getDelFollowerUrl() {
		return apiHost + "/follower/delFollower";
	}

	/**
	 * 注销粉丝
	 * @param followerId 要注销的粉丝ID
	 * @param cb 回调函数
	 * */
	public void deleteFollower(String followerId, ApiCallback cb) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("token", SessionStore.getToken());
		extra.put("followerId", followerId);
		executeJobThread("deleteFans", getDelFollowerUrl(), extra, cb);
	}

	private String getBlockUrl() {
		return apiHost + "/user/block";
	}

	/**
	 * 拉黑用户
	 * @param blackerId 要拉黑的用户ID
	 * @param cb 回调函数
	 * */
	public void block(String blackerId, ApiCallback cb) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("token", SessionStore.getToken());
		extra.put("blackerId", blackerId);
		executeJobThread("block", getBlockUrl(), extra, cb);
	}

	private String getReleaseBlockedUrl() {
		return apiHost + "/user/releaseBlocked";
	}

	/**
	 * 取消拉黑
	 * @param blackerId 要取消拉黑的用户ID
	 * @param cb 回调函数
	 * */
	public void releaseBlocked(String blackerId, ApiCallback cb) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("datetime", getServerTime());
		extra.put("token", SessionStore.getToken());
		extra.put("blackerId", blackerId);
		executeJobThread("stopBlock", getReleaseBlockedUrl(), extra, cb);
	}

	private String getAvatarUrl() {
		return uploadHost + "/avatar";
	}

	/**
	 * Runs the upload on a new thread and reports on the UI thread; cb may be null, and then the
	 * result is dropped.
	 */
	public void uploadAvatar(final String path, final ApiCallback cb) {
		RxMob.create(new RxMob.QuickSubscribe<Object>() {
			@Override
			protected void doNext(RxMob.Subscriber<Object> subscriber) throws Throwable {
				// The avatar is uploaded under a MobProduct with sdkver 1 and tag COMMON rather
				// than under this SDK's version code.
				com.mob.commons.MobProduct umsPro = new com.mob.commons.MobProduct() {
					@Override
					public int getSdkver() {
						return 1;
					}

					@Override
					public String getProductTag() {
						return "COMMON";
					}
				};
				// The result map uses the keys id and avatar, with avatar holding the uploaded
				// file's URL.
				FileUploader.UploadedAvatar avatar = FileUploader.uploadAvatar(umsPro, path);
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", avatar.id);
				res.put("avatar", avatar.url);
				subscriber.onNext(res);
			}
		}).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber<Object>() {
			public void onNext(Object t) {
				if (cb!= null) {
					cb.deliverOK(t);
				}
			}

			public void onError(Throwable throwable) {
				if (cb!= null) {
					cb.deliverError(throwable);
				}
			}
		});
	}

	/**
	 * Uploads the file to uploadHost's /avatar through the inherited uploadFile; nothing in this
	 * class calls it.
	 */
	protected Object sendAvatarFile(HashMap<String, Object> extra, String avatar) throws Throwable {
		return uploadFile(getAvatarUrl(), extra, avatar);
	}

}
