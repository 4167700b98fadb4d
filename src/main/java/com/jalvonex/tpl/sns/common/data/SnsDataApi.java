/*
 * Static entry point for the remote SNS data operations. Every method lazily creates one shared
 * SnsDataStore and forwards its arguments and callback unchanged. Results and failures therefore
 * arrive later through the OperationCallback, never as return values. SnsDataStore has no fields,
 * so sharing one instance carries no state between calls.
 */
package com.jalvonex.tpl.sns.common.data;

import com.jalvonex.tpl.sns.common.bean.Label;
import com.jalvonex.tpl.sns.common.bean.MatchIntent;
import com.jalvonex.tpl.sns.common.bean.UserPhoto;
import com.mob.ums.OperationCallback;

import java.util.ArrayList;

public class SnsDataApi {

    private static SnsDataStore impl;

    /**
     * Synchronized so that two threads calling at once cannot both see null and each build a
     * store; impl is never reassigned after it is first created.
     */
    private synchronized static void ensureImpl() {
        if (impl == null) {
            impl = new SnsDataStore();
        }
    }

    public static void getLabels(OperationCallback<ArrayList<Label>> callback) {
        ensureImpl();
        impl.getLabels(callback);
    }

    public static void addMatchIntent(String srcUserId,String descUserId,OperationCallback<ArrayList<String>> callback){
        ensureImpl();
        impl.addMatchIntent(srcUserId,descUserId,callback);
    }
    public static void getMatchIntents(String srcUserId,String descUserId,OperationCallback<ArrayList<MatchIntent>> callback){
        ensureImpl();
        impl.getMatchIntents(srcUserId,descUserId,callback);
    }
    public static void getMatchContacts(String srcUserId,String descUserId,OperationCallback<ArrayList<MatchIntent>> callback){
        ensureImpl();
        impl.getMatchContacts(srcUserId,descUserId,callback);
    }
    public static void addMatchContact(String srcUserId,String descUserId,OperationCallback<ArrayList<String>> callback){
        ensureImpl();
        impl.addMatchContact(srcUserId,descUserId,callback);
    }

    /**
     * objectId goes straight to the store, which uses it as the delete condition; the callback
     * receives the integer that MSCQL reports.
     */
    public static void deleteMatchContact(String objectId,OperationCallback<Integer> callback){
        ensureImpl();
        impl.deleteMatchContact(objectId,callback);
    }
    public static void deleteMatchIntent(String objectId,OperationCallback<Integer> callback){
        ensureImpl();
        impl.deleteMatchIntent( objectId,callback);
    }

    public static void reportUser(String targetUserId,String targetUserNick,String reportReason,String relatedImg,String comment,OperationCallback<ArrayList<String>> callback){
        ensureImpl();
        impl.reportUser(targetUserId,targetUserNick,reportReason,relatedImg,comment,callback);
    }

    public static void addUserPhotos(String[] imgUrls,OperationCallback<ArrayList<String>> callback){
        ensureImpl();
        // The store declares the callback first because its image list is a varargs parameter, so
        // the argument order is swapped here and the array is passed through as the varargs.
        impl.addUserPhotos(callback,imgUrls);
    }

    public static void getUserPhotos(String userId,OperationCallback<ArrayList<UserPhoto>> callback){
        ensureImpl();
        impl.getUserPhotos(userId,callback);
    }

    public static void deleteUserPhotos(String[] ids,OperationCallback<Integer> callback){
        ensureImpl();
        impl.deleteUserPhotos(ids,callback);
    }

}
