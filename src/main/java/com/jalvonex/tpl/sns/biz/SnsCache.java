/*
 * Persists the signed-in user and the label list as JSON strings in the "mob_tt" preference store,
 * which ensureInit opens lazily and every method calls first. Saving and loading go through
 * Hashon: a User is stored from its tabulate map under "tt_user", and labels are stored as a list
 * of maps under "tt_label".
 */
package com.jalvonex.tpl.sns.biz;

import android.text.TextUtils;

import com.jalvonex.tpl.sns.common.bean.Label;
import com.mob.MobSDK;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.SharePrefrenceHelper;
import com.mob.ums.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SnsCache {
    private static SharePrefrenceHelper prefHelper;
    private static Hashon hashon;

    /**
     * Synchronized so that concurrent first calls open the store and create the Hashon only once.
     */
    private static final synchronized void ensureInit() {
        if (prefHelper == null) {
            prefHelper = new SharePrefrenceHelper(MobSDK.getContext());
            prefHelper.open("mob_tt", 1);
        }

        if (hashon == null) {
            hashon = new Hashon();
        }
    }

    public static void clearUser() {
        ensureInit();
        prefHelper.remove("tt_user");
    }
    public static void saveUser(User currentUser){
        ensureInit();
        HashMap<String, Object> hashMap = currentUser.tabulate();
        Hashon hashon = new Hashon();
        String result = hashon.fromHashMap(hashMap);
        prefHelper.put("tt_user",result);
    }
    public static User loadUser(){
        ensureInit();

        // When nothing has been saved yet, or clearUser removed it, this returns null instead of
        // an empty User.
        String userString = (String) prefHelper.get("tt_user");
        if (userString == null) {
            return null;
        }
        Hashon hashon = new Hashon();
        HashMap<String, Object> userMap = hashon.fromJson(userString);
        User currentUser = new User();
        currentUser.parseFromMap(userMap);
        return currentUser;
    }

    public static void saveLabels(ArrayList<Label>  labels) {
        ensureInit();

        HashMap<String,Object> hashMap = new HashMap<String, Object>();
        // Hashon serializes a map, so the label maps are wrapped in one map under "fakelist";
        // loadLabels reads that same key.
        ArrayList<HashMap<String,Object>> fakeList = new ArrayList<HashMap<String, Object>>();
        for(Label label : labels){
            fakeList.add(label.tabulate());
        }

        hashMap.put("fakelist",fakeList);
        String labelsJson = hashon.fromHashMap(hashMap);
        prefHelper.put("tt_label",labelsJson);

    }

    public static ArrayList<Label> loadLabels() {
        ensureInit();
        ArrayList<Label> labels = new ArrayList<Label>();
        String labelstring = (String) prefHelper.get("tt_label");
        // A missing or empty entry, a missing key or a null list all give an empty list, never
        // null.
        if(!TextUtils.isEmpty(labelstring)){
        HashMap<String,Object> hashMap = hashon.fromJson(labelstring);
            if(hashMap != null && hashMap.containsKey("fakelist")){
                ArrayList<HashMap<String,Object>> list = (ArrayList<HashMap<String, Object>>) hashMap.get("fakelist");
                if(list != null) {
                    for (HashMap<String, Object> l : list) {
                        labels.add(Label.fromMap(l));
                    }
                }
            }
        }

        return labels;

    }
}
