/*
 * Coordinates the matching flow between the logged-in user and another user. Each public method
 * hands its work to one shared cached thread pool, calls SnsDataApi, UMSSDK, MobIM or
 * BlacklistManager, and reports through an OperationCallback. Matching works through stored match
 * intents and match contacts. likeUser calls getMatchIntents, which deletes the intents it finds
 * between userId and the current user and, if there were any, adds a contact; only when none
 * existed does likeUser record a new intent from the current user. clearMatchIntents and
 * deleteMatches undo that state and set the blacklist level, while isMatched and hasLocalMatch
 * only read state. Every method that takes a callback does nothing when it is null.
 */
package com.jalvonex.tpl.sns.biz;

import android.os.Handler;
import android.os.Message;

import com.jalvonex.tpl.sns.blacklist.BlacklistManager;
import com.jalvonex.tpl.sns.im.ImUserInfo;
import com.jalvonex.tpl.sns.common.data.SnsDataApi;
import com.jalvonex.tpl.sns.common.bean.MatchIntent;
import com.mob.demo.mobim.utils.Utils;
import com.mob.imsdk.MobIM;
import com.mob.imsdk.MobIMCallback;
import com.mob.jimu.query.Query;
import com.mob.jimu.query.Sort;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.UIHandler;
import com.mob.ums.OperationCallback;
import com.mob.ums.QueryView;
import com.mob.ums.UMSSDK;
import com.mob.ums.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SnsBiz {


    /**
     * Shared by every method here; a cached pool reuses idle threads and creates new ones on
     * demand, so concurrent calls run side by side rather than queued.
     */
    private static final Executor executor = Executors.newCachedThreadPool();
    private static  ImUserInfo pendingUser = null;

    /**
     * Removes match intents in both directions between userId and the current user and sets
     * userId's blacklist level to one. The callback gets onSuccess(null) once both queries and all
     * resulting deletions have finished.
     */
    public static void clearMatchIntents(final String userId,final OperationCallback<Void> callback) {

        if(callback != null) {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // both directions' queries and every deletion must end before the one answer
                    final int[] left = {2};
                    // The level is set before either query is issued, so it stays applied even
                    // when a query or deletion later fails.
                    BlacklistManager.setLevelOne(userId);
                    // Queries with userId as the first argument and the current user as the
                    // second; the second query below swaps the order.
                    SnsDataApi.getMatchIntents(userId, UMSSDK.getLoginUserId(), new OperationCallback<ArrayList<MatchIntent>>() {
                        @Override
                        public void onSuccess(ArrayList<MatchIntent> matchIntents) {
                            int len = matchIntents.size();
                            Utils.showLog("SNSBiz"," size >>> "+len);
                            for (int i = 0; i < len; i++) {
                                MatchIntent matchIntent = matchIntents.get(i);
                                Utils.showLog("SNSBiz",i+" src_user_id >>> "+ matchIntent.src_user_id);

                                Utils.showLog("SNSBiz"," desc_user_id >>> "+ matchIntent.desc_user_id);

                                Utils.showLog("SNSBiz"," create_at >>> "+ matchIntent.create_at.get().toString());
                            }
                            // An empty result uses up this direction's slot in left; a non-empty
                            // one hands that slot over to deleteIntents.
                            if(matchIntents != null &&  matchIntents.size() > 0) {

                                deleteIntents(matchIntents, left, userId, callback);

                            }else if (--left[0] == 0) {
                                // Reached only when this direction found nothing and the other
                                // direction has already finished all of its work.
                                callback.onSuccess(null);

                            }


                        }

                        @Override
                        public void onFailed(Throwable t) {
                            // The counter is not touched on failure, so it can no longer reach
                            // zero and no onSuccess follows.
                            callback.onFailed(t);
                        }
                    });
                    // Same handling with the two user ids swapped, without the per-item logging.
                    SnsDataApi.getMatchIntents(UMSSDK.getLoginUserId(),userId, new OperationCallback<ArrayList<MatchIntent>>() {
                        @Override
                        public void onSuccess(ArrayList<MatchIntent> matchIntents) {
                            int len = matchIntents.size();
                            Utils.showLog("SNSBiz"," size >>> "+len);

                            if(matchIntents != null &&  matchIntents.size() > 0) {

                                deleteIntents(matchIntents, left, userId, callback);

                            }else if (--left[0] == 0) {
                                callback.onSuccess(null);

                            }



                        }

                        @Override
                        public void onFailed(Throwable t) {
                            callback.onFailed(t);
                        }
                    });
                }
            });
        }
    }

    /** Deletes every intent given; the last of clearMatchIntents' pending steps (left) answers. */
    private static void deleteIntents(ArrayList<MatchIntent> intents, final int[] left, final String userId, final OperationCallback<Void> callback) {
        // Each list replaces its one slot in the counter with one slot per deletion. Example: left
        // is 2, the other direction is empty and drops it to 1, this list holds 3 intents, so left
        // becomes 1 + 2 = 3, and the three successful deletions bring it to 0 and fire onSuccess
        // once. In the reverse arrival order left goes 2, then 4, then 1 after the deletions, then
        // 0 when the empty direction reports.
        left[0] += intents.size() - 1;
        for (MatchIntent intent : intents) {
            // Each deletion is started from inside this loop and counted down in its own callback,
            // so the order in which they finish does not matter.
            SnsDataApi.deleteMatchIntent(intent.object_id.get(), new OperationCallback() {
                @Override
                public void onSuccess(Object result) {
                    Utils.showLog("SNSBiz","del the intent ok >>> " +  userId);
                    if (--left[0] == 0) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailed(Throwable t) {
                    // A failed deletion reports onFailed and keeps its slot in left, so onSuccess
                    // does not follow.
                    callback.onFailed(t);
                }
            });
        }
    }

    /**
     * Adds a match contact between userId and matchedId on the executor without giving the caller
     * any result; returned ids are only logged, and a null or empty list logs nothing.
     */
    public static void addContacts(final String userId,final String matchedId){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SnsDataApi.addMatchContact(userId, matchedId, new OperationCallback<ArrayList<String>>() {
                    @Override
                    public void onSuccess(ArrayList<String> strings) {
                        if(strings != null && strings.size() > 0) {
                            Iterator<String> it = strings.iterator();
                            while(it.hasNext()){
                                Utils.showLog("SNSBiz"," add contact id >>> "+it.next());
                            }
                        }

                    }
                });
            }
        });

    }
    /**
     * Takes userId off the IM blacklist, resets their local blacklist state, then checks for
     * intents through getMatchIntents. If any exist, the callback receives a one-element list
     * holding the marker "compareok". Otherwise an intent from the current user to userId is
     * added, and the callback receives the strings that call returns.
     */
    public static void likeUser(final String userId,final OperationCallback<ArrayList<String>> callback) {
        if(callback != null) {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Utils.showLog("SNSBiz","removeblack >>> 111");
                    // The removal is not waited on and its outcome is only logged, so the steps
                    // below run whatever it returns.
                    MobIM.getUserManager().removeFromBlacklist(userId, new MobIMCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Utils.showLog("SNSBiz"," removeblack onSuccess >>> 222");
                        }

                        @Override
                        public void onError(int code, String s) {
                            Utils.showLog("SNSBiz"," removeblack onError >>> 333");
                        }
                    });
                    Utils.showLog("SNSBiz","removeblack >>> 444");

                    BlacklistManager.resetState(userId);
                    // getMatchIntents runs as its own executor task and, when intents exist,
                    // answers only after the contact has been added, so "compareok" means the
                    // contact step succeeded.
                    SnsBiz.getMatchIntents(userId,new OperationCallback<ArrayList<MatchIntent>>(){
                        @Override
                        public void onSuccess(ArrayList<MatchIntent> objects) {
                            ArrayList<String> arrayList = new ArrayList<>();
                            if(objects != null &&  objects.size() > 0) {
                                arrayList.add("compareok");
                                callback.onSuccess(arrayList);


                            }else {
                                // No intent was found, so this like is stored as an intent from
                                // the current user to userId.
                                SnsDataApi.addMatchIntent(UMSSDK.getLoginUserId(), userId, new OperationCallback<ArrayList<String>>() {
                                    @Override
                                    public void onSuccess(ArrayList<String> strings) {
                                        int len = strings.size();
                                        for(int i = 0; i < len; i++){
                                            String s = strings.get(i);
                                            Utils.showLog("SNSBiz",i+" s >>> "+s);

                                        }
                                        callback.onSuccess(strings);
                                    }

                                    @Override
                                    public void onFailed(Throwable t) {
                                        callback.onFailed(t);
                                    }
                                });
                            }


                        }

                        @Override
                        public void onFailed(Throwable t) {
                            callback.onFailed(t);
                        }
                    });
                }
            });
        }

    }

    /**
     * Deletes every match contact record between the current user and userId. It reports
     * onSuccess(null) when the last deletion succeeds, or at once when there are none; a failed
     * deletion reports onFailed.
     */
    public static void deleteMatches(final String userId,final OperationCallback<Void> callback) {
        if(callback != null) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                SnsDataApi.getMatchContacts(UMSSDK.getLoginUserId(),userId,new OperationCallback<ArrayList<MatchIntent>>(){

                    @Override
                    public void onSuccess(ArrayList<MatchIntent> objects) {
                        int len = objects.size();
                        // Counts down one per successful deletion; with len 2, the second success
                        // takes it from 1 to 0 and fires the single onSuccess.
                        final int[] left = {len};
                        // With no records the loop below does not run, so this is the only answer.
                        if (len == 0) {
                            callback.onSuccess(null);
                        }
                        for(int i  = 0; i < len; i++){
                            String objectid = objects.get(i).object_id.get();
                            SnsDataApi.deleteMatchContact(objectid,new OperationCallback<Integer>(){
                                @Override
                                public void onSuccess(Integer integer) {
                                    if (--left[0] == 0) {
                                        callback.onSuccess(null);
                                    }

                                }

                                @Override
                                public void onFailed(Throwable t) {
                                    callback.onFailed(t);
                                }
                            });
                        }

                    }

                    @Override
                    public void onFailed(Throwable t) {
                        // query failures are ignored
                    }
                });
                // Runs once getMatchContacts returns, not from its callback, so the level is set
                // even when the query or the deletions fail.
                BlacklistManager.setLevelOne(userId);
            }
        });
        }

    }

    /**
     * Looks up intents between userId and the current user and starts a deletion for each one.
     * When there was at least one, it adds a match contact before passing the fetched list to the
     * callback; an empty list goes back unchanged.
     */
    public static void getMatchIntents(final String userId,final OperationCallback<ArrayList<MatchIntent>> callback){

        if(callback != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    SnsDataApi.getMatchIntents(userId, UMSSDK.getLoginUserId(), new OperationCallback<ArrayList<MatchIntent>>() {
                        @Override
                        public void onSuccess(ArrayList<MatchIntent> matchIntents) {
                            int len = matchIntents.size();
                            Utils.showLog("SNSBiz", " matchIntents.size() >>> " + len);
                            // remove every intent from userId to the current user
                            for (int i = 0; i < len; i++) {
                                MatchIntent matchIntent = matchIntents.get(i);
                                Utils.showLog("SNSBiz", i + " src_user_id >>> " + matchIntent.src_user_id);

                                Utils.showLog("SNSBiz", " desc_user_id >>> " + matchIntent.desc_user_id);

                                Utils.showLog("SNSBiz", " create_at >>> " + matchIntent.create_at.get().toString());
                                // Deletion outcomes never reach the callback; a failure is only
                                // printed.
                                SnsDataApi.deleteMatchIntent(matchIntent.object_id.get(), new OperationCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                    }

                                    @Override
                                    public void onFailed(Throwable t) {
                                        t.printStackTrace();
                                    }
                                });
                            }
                            // any intent found: both users become contacts
                            if (matchIntents != null && matchIntents.size() > 0) {
                                // A final copy lets the anonymous callback below capture the list.
                                final ArrayList<MatchIntent> intents = matchIntents;
                                // The caller's answer waits for this contact to be added; if
                                // adding fails, the caller gets onFailed even though the intents
                                // were already sent for deletion.
                                SnsDataApi.addMatchContact(UMSSDK.getLoginUserId(), userId, new OperationCallback<ArrayList<String>>() {
                                    @Override
                                    public void onSuccess(ArrayList<String> strings) {
                                        callback.onSuccess(intents);
                                    }

                                    @Override
                                    public void onFailed(Throwable t) {
                                        callback.onFailed(t);
                                    }
                                });
                            } else {
                                callback.onSuccess(matchIntents);
                            }
                        }

                        @Override
                        public void onFailed(Throwable t) {
                            callback.onFailed(t);
                        }
                    });
                }
            });
        }
    }

    /**
     * Fetches one page of UMS users, ordered by lastLogin with the most recent first, starting at
     * offset and holding at most size entries. It delivers the list or the error through UIHandler
     * rather than calling back from the executor thread.
     */
    public static void queryUsers(final int offset, final int size,final OperationCallback<ArrayList<User>> callback){
        if(callback != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    Query query = UMSSDK.getQuery(QueryView.USERS);
                    User blankUser = new User();
                    // A blank User only supplies the lastLogin field name for the sort key.
                    query.sort(Sort.desc(blankUser.lastLogin.getName()));
                    query.offset(offset);
                    query.size(size);

                    try {
                        String result = query.query();
                        HashMap<String, Object> hashMap = new Hashon().fromJson(result);
                        // The query returns JSON whose "list" entry holds one map per user; a
                        // missing entry gives an empty result rather than an error.
                        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) hashMap.get("list");

                        final ArrayList<User> users = new ArrayList<User>();

                        if (list != null) {
                            for (HashMap<String, Object> userMap : list) {
                                User user = new User();
                                user.parseFromMap(userMap);
                                users.add(user);
                            }
                        }

                        UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                callback.onSuccess(users);
                                return false;
                            }
                        });
                    } catch (final Throwable t) {
                        t.printStackTrace();
                        UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                callback.onFailed(t);


                                return false;
                            }
                        });

                    }
                }
            });
        }

    }

    /**
     * Reads BlacklistManager.hasState for userId on the executor and posts the boolean through
     * UIHandler.
     */
    public static  void hasLocalMatch(final String userId,final OperationCallback<Boolean> callback){
        if(callback != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean hasState = BlacklistManager.hasState(userId);
                    UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            callback.onSuccess(hasState);
                            return false;
                        }
                    });

                }
            });
        }
    }

    /**
     * Reports true when at least one match contact record links the current user and userId, and
     * false for a null or empty result; a failed query goes to onFailed.
     */
    public static void isMatched(final String userId,final OperationCallback<Boolean> callback){
        if(callback != null){
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    SnsDataApi.getMatchContacts(UMSSDK.getLoginUserId(),userId,new OperationCallback<ArrayList<MatchIntent>>(){
                        @Override
                        public void onSuccess(ArrayList<MatchIntent> objects) {
                            super.onSuccess(objects);
                            if(objects != null && objects.size() > 0){
                            callback.onSuccess(true);
                            }else{
                                callback.onSuccess(false);
                            }
                        }

                        @Override
                        public void onFailed(Throwable t) {
                            super.onFailed(t);
                            callback.onFailed(t);
                        }
                    });
                }
            });
        }

    }

}
