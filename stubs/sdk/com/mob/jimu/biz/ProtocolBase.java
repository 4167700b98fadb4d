/*
 * Stand-in for Jimu's com.mob.jimu.biz.ProtocolBase: the base of an SDK's REST client. It POSTs a
 * request map as JSON (to the stand-in server, through NetworkHelper.redirect) and hands back the
 * reply's "res"; a reply with an HTTP error status is thrown, its message the server's JSON body.
 */
package com.mob.jimu.biz;

import com.mob.MobSDK;
import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProtocolBase {
	protected static final Hashon HASHON = new Hashon();
	protected final DeviceHelper deivce;
	private final String jobBaseName;

	public ProtocolBase(String jobBaseName) {
		this.jobBaseName = jobBaseName;
		deivce = DeviceHelper.getInstance(MobSDK.getContext());
	}

	public Object executeSynchronized(String url, HashMap<String, Object> params) throws Throwable {
		return unwrap(NetworkHelper.postJson(url, HASHON.fromHashMap(params)));
	}

	/** Runs the request on a thread of its own and tells cb (which may be null) the result. */
	public void executeJobThread(String jobName, final String url, final HashMap<String, Object> params,
			final BizCallback cb) {
		new Thread(jobBaseName + "-" + jobName) {
			public void run() {
				try {
					Object res = executeSynchronized(url, params);
					if (cb != null) {
						cb.deliverOK(res);
					}
				} catch (Throwable t) {
					if (cb != null) {
						cb.deliverError(t);
					}
				}
			}
		}.start();
	}

	/** POSTs the file at filePath as multipart form data, with params as the other fields. */
	public Object uploadFile(String url, HashMap<String, Object> params, String filePath) throws Throwable {
		ArrayList<KVPair<String>> fields = new ArrayList<KVPair<String>>();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				fields.add(new KVPair<String>(e.getKey(), String.valueOf(e.getValue())));
			}
		}
		String reply = new NetworkHelper().httpPost(url, fields, new KVPair<String>("file", filePath), null, null);
		return unwrap(new String[] {"200", reply});
	}

	private static Object unwrap(String[] reply) throws Throwable {
		HashMap<String, Object> map = HASHON.fromJson(reply[1]);
		if (!"200".equals(reply[0]) || !"200".equals(String.valueOf(map.get("status")))) {
			throw new Throwable(reply[1]);
		}
		return map.get("res");
	}
}
