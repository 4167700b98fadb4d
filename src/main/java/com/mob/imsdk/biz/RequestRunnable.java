/*
 * Runs one request on whatever thread executes it. It refreshes the session, adds token and device
 * id to the caller's parameter map, makes a blocking request and routes the result to the
 * callback. Server errors yield a parsed status (default -2), other throwables -1, and anything
 * else, including null, counts as success.
 */
package com.mob.imsdk.biz;

import com.mob.MobCommunicator;
import com.mob.tools.utils.ResHelper;

import java.util.HashMap;

final class RequestRunnable implements Runnable {
    final HashMap params;
    final String name;
    final String path;
    final ResultCallback callback;

    RequestRunnable(HashMap params, String name, String path, ResultCallback callback) {
        this.params = params;
        this.name = name;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The session check comes first so that the token read on the next line is current.
        BaseIMApi.checkSession(false);
        params.put("token", BaseIMApi.token);
        params.put("duid", BaseIMApi.getDuid());
        Object res = BaseIMApi.requestSync(name, path, params, false);
        // With no callback the request is still made, but its result is dropped.
        if (callback == null)return;

        if (res instanceof MobCommunicator.NetworkError) {
            // -2 stays as the status when the message cannot be parsed or has no status field.
            int status = -2;
            try {
                // the error message is a JSON body carrying the server status
                status = ResHelper.forceCast(BaseIMApi.gson.fromJson(((Throwable) res).getMessage())
                        .get("status"), -2);
            } catch(Throwable t) {

            }
            callback.onFailure(status, (Throwable) res);

        } else if (res instanceof Throwable) {
            callback.onFailure(-1, (Throwable) res);

        } else {
            callback.onSuccess(res);
        }
    }
}
