/*
 * Builds parameter maps for conversation, group, member, blacklist and user calls and hands each
 * one to the request helpers inherited from BaseIMApi, together with a request name and a server
 * path. Most methods are asynchronous and report through a ResultCallback, while getConversations
 * and getGroupSync block and return their result directly. getConversations writes conversations,
 * groups and reminders into LocalStore, and updateGroup later reads that cached group to decide
 * which fields to send. Lookups by id or key run on BackgroundExecutor through AsyncRequestTask,
 * with a callback that wraps the caller's one.
 */
package com.mob.imsdk.biz;

import android.text.TextUtils;

import com.mob.imsdk.model.IMConversation;
import com.mob.imsdk.model.IMGroup;
import com.mob.imsdk.model.IMReminder;
import com.mob.imsdk.parser.GroupParser;
import com.mob.imsdk.parser.InfoParser;
import com.mob.imsdk.store.LocalStore;
import com.mob.imsdk.thread.BackgroundExecutor;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatApi extends BaseIMApi {

    /**
     * Fetches the conversation list in a blocking call and turns each raw map into an
     * IMConversation, caching it locally as it goes. The method is synchronized on the class, so
     * two callers never parse and save the list at the same time.
     */
    public synchronized static List<IMConversation> getConversations() {
        try {
            Object res = requestSync("conversationList", "/conversation/list", newParams());
            // A null response means no data, so the caller gets null rather than an empty list.
            if (res == null)return null;
            HashMap<String, Object> map = (HashMap<String, Object>) res;
            List<HashMap<String, Object>> infos = (List<HashMap<String, Object>>) map.get("list");
            // An absent or empty list also returns null, so callers must handle null for both "no
            // response" and "no conversations".
            if (infos == null || infos.size() <= 0)return null;
            List<IMConversation> conversations = new ArrayList<IMConversation>();
            for (HashMap<String, Object> info : infos) {
                IMConversation conversation = new IMConversation();
                conversation.setId(String.valueOf(info.get("id")));
                // type 1: reminder, 2: other user, 3: group
                int type = ResHelper.forceCast(info.get("type"), 2);
                conversation.setType(type);
                conversation.setCreateTime(ResHelper.forceCast(info.get("createAt"), 0L));
                // A missing or uncastable type falls back to 2, so such an entry is parsed as an
                // other-user conversation.
                if (type == 2) {
                    conversation.setOtherInfo(InfoParser.parseOtherInfo((HashMap) info.get("info")));
                } else if (type == 3) {
                    IMGroup group = GroupParser.parseGroup((HashMap) info.get("info"));
                    conversation.setGroupInfo(group);
                    // Caching the group here is what gives updateGroup an old name, description
                    // and notice to compare against.
                    LocalStore.saveGroup(group);
                } else if (type == 1) {
                    IMReminder reminder = InfoParser.parseReminder((HashMap) info.get("info"));
                    conversation.setReminderInfo(reminder);
                    LocalStore.saveReminder(reminder);
                }
                conversations.add(conversation);
                // Every parsed conversation is saved, including ones whose type is not 1, 2 or 3
                // and which carry no detail info.
                LocalStore.saveConversation(conversation);
            }
            return conversations;
        } catch (Throwable t) {
            // Any failure, including a cast error from an unexpected response shape, is logged and
            // ends in a null return.
            Logger.getInstance().error(t);
        }
        return null;
    }

    /**
     * Creates a group from the given fields and initial members.
     */
    public static void createGroup(String name, String desc, String notice, String[] members,
                                   ResultCallback callback) {
        HashMap<String, Object> params = newParams();
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        // Notice and description are sent whenever they are non-null, so an empty string is still
        // sent, whereas an empty name is left out.
        if (notice != null) {
            params.put("notice", notice);
        }
        if (desc != null) {
            params.put("desc", desc);
        }
        // Members are put in the map even when the array is null.
        params.put("members", members);
        sendRequest("groupAdd", "/group/add", params, callback);
    }

    /**
     * Sends only the fields that differ from the locally cached group. For example, with a cached
     * name "A", passing "A" leaves name out, while passing "B" sends it.
     */
    public static void updateGroup(String id, String name, String desc, String notice, ResultCallback callback) {
        HashMap<String, Object> params = newParams();
        IMGroup group = LocalStore.getGroup(id);
        String oldName = null;
        String oldDesc = null;
        String oldNotice = null;
        if (group != null) {
            oldName = group.getName();
            oldDesc = group.getDesc();
            oldNotice = group.getNotice();
        }
        // With no cached group every old value is null, so any non-empty name and any non-null
        // description or notice is sent.
        if (!TextUtils.isEmpty(name) && !name.equals(oldName)) {
            params.put("name", name);
        }
        if (desc != null && !desc.equals(oldDesc)) {
            params.put("desc", desc);
        }
        if (notice != null && !notice.equals(oldNotice)) {
            params.put("notice", notice);
        }
        // The group id is always sent, so the request goes out even when no field changed.
        params.put("groupId", id);
        sendRequest("groupUpdate", "/group/update", params, callback);
    }

    public static void updateMemberNickname(String groupId, String targetId, String nickname, ResultCallback callback) {
        HashMap<String, Object> params = newParams();
        params.put("nickname", nickname);
        params.put("groupId", groupId);
        // Without a target id the request carries no muid and uses sendRequest; with one, muid is
        // added and it goes through sendPostForMember.
        if (TextUtils.isEmpty(targetId)) {
            sendRequest("memberNickname", "/group/member/update", params, callback);
        } else {
            params.put("muid", targetId);
            sendPostForMember("memberNickname", "/group/member/update", params, callback);
        }
    }

    public static void addMembers(String groupId, String[] members, ResultCallback callback) {
        HashMap<String, Object> params = newParams();
        params.put("members", members);
        params.put("groupId", groupId);
        sendRequest("memberAdd", "/group/member/add", params, callback);
    }

    public static void removeMembers(String groupId, String[] members, ResultCallback callback) {
        HashMap<String, Object> params = newParams();
        params.put("members", members);
        params.put("groupId", groupId);
        sendRequest("memberDel", "/group/member/del", params, callback);
    }

    public static void leaveGroup(String groupId, ResultCallback callback) {
        HashMap<String, Object> params = newParams();
        params.put("groupId", groupId);
        sendRequest("memberOut", "/group/member/out", params, callback);
    }

    public static void getUserGroups(ResultCallback callback) {
        HashMap<String, Object> params = newParams();
        sendRequest("userGroups", "/user/groups", params, callback);
    }

    /**
     * The value, not the key name, becomes the task key, and KeyQueryCallback receives the key
     * name plus the caller's callback.
     */
    public static void queryByKey(String key, String value, ResultCallback callback) {
        runAsync(value, callback, new KeyQueryCallback(key, callback));
    }

    public static void transferGroup(String groupId, String memberId, ResultCallback callback) {
        HashMap<String, Object> params = newParams();
        params.put("groupId", groupId);
        params.put("memberId", memberId);
        sendPost("groupTransfer", "/group/transfer", params, callback);
    }

    public static void findGroup(String groupId, ResultCallback callback) {
        HashMap<String, Object> params = newParams();
        params.put("groupId", groupId);
        sendRequest("groupFind", "/group/find", params, callback);
    }

    public static void getGroup(String groupId, int type, ResultCallback callback) {
        HashMap<String, Object> params = newParams();
        params.put("groupId", groupId);
        params.put("type", type);
        sendRequest("groupGet", "/group/get", params, callback);
    }

    /**
     * Same request name, path and parameters as getGroup, but it blocks and returns the raw
     * response object to the caller.
     */
    public static Object getGroupSync(String groupId, int type) {
        HashMap<String, Object> params = newParams();
        params.put("groupId", groupId);
        params.put("type", type);
        return requestSync("groupGet", "/group/get", params);
    }

    public static void joinGroup(String groupId, ResultCallback callback) {
        HashMap<String, Object> params = newParams();
        params.put("groupId", groupId);
        sendRequest("memberInto", "/group/into", params, callback);
    }

    public static void getGroupById(String groupId, ResultCallback callback) {
        runAsync(groupId, callback, new GroupByIdCallback(callback));
    }

    public static void addBlacklist(String otherId, ResultCallback callback) {
        HashMap<String, Object> params = newParams();
        params.put("otherId", otherId);
        sendPost("addBlacklist", "/blacklist/add", params, callback);
    }

    public static void getUser(String uid, ResultCallback callback) {
        runAsync(uid, callback, new UserCallback(callback));
    }

    public static void removeBlacklist(String otherId, ResultCallback callback) {
        HashMap<String, Object> params = newParams();
        params.put("otherId", otherId);
        sendPost("delBlacklist", "/blacklist/del", params, callback);
    }

    public static void getBlacklist(ResultCallback callback) {
        sendRequest("blacklist", "/blacklist/get", newParams(), callback);
    }

    public static void getUserInfo(String uid, ResultCallback callback) {
        runAsync(uid, callback, new UserInfoCallback(callback));
    }

    /**
     * The response passes through FindUserCallback, which is given the caller's callback.
     */
    public static void findUser(String otherId, ResultCallback callback) {
        HashMap<String, Object> params = newParams();
        params.put("otherId", otherId);
        sendPost("findUser", "/user/find", params, new FindUserCallback(callback));
    }

    /**
     * Schedules an AsyncRequestTask on the background executor, passing the key, the caller's
     * callback and the wrapping callback unchanged.
     */
    private static void runAsync(final String key, final ResultCallback callback, final ResultCallback back) {
        BackgroundExecutor.execute(new AsyncRequestTask(key, callback, back));
    }

}
