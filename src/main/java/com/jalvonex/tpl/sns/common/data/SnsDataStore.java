/*
 * Runs the SNS data operations against remote MSCQL tables named by TableName: labels, match
 * intents, match contacts, user reports and user images. Each public method wraps its work in an
 * RxMob.QuickSubscribe. Its doNext builds and executes one or more MSCQL statements, converts any
 * returned rows with the bean's fromMap, and passes a single result to subscriber.onNext. The
 * private subscribe helper connects that work to the caller's OperationCallback, so callers wait
 * for onSuccess or onFailed. Methods that need the current user read UMSSDK.getLoginUserId()
 * inside doNext, at the moment the request runs.
 */
package com.jalvonex.tpl.sns.common.data;

import com.jalvonex.tpl.sns.common.bean.Label;
import com.jalvonex.tpl.sns.common.bean.MatchIntent;
import com.jalvonex.tpl.sns.common.bean.UserPhoto;
import com.mob.MobCommunicator.NetworkError;
import com.mob.storage.MSCQL;
import com.mob.storage.actions.Expression;
import com.mob.tools.RxMob;
import com.mob.ums.OperationCallback;
import com.mob.ums.UMSSDK;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class SnsDataStore {

    /**
     * Hands the work to RxMob's subscribeOnNewThreadAndObserveOnUIThread. onNext is forwarded to
     * callback.onSuccess and onError to callback.onFailed, and every doNext below calls onNext
     * exactly once, at its end.
     */
    private <T> void subscribe(RxMob.QuickSubscribe<T> subscribe, final OperationCallback<T> callback) {
        RxMob.create(subscribe).subscribeOnNewThreadAndObserveOnUIThread(new  RxMob.Subscriber<T>() {
            public void onNext(T result) {
                callback.onSuccess(result);
            }

            public void onError(Throwable t) {
                callback.onFailed(t);
            }
        });
    }

    public void getLabels( final OperationCallback<ArrayList<Label>> callback) {
        subscribe(new RxMob.QuickSubscribe<ArrayList<Label>>() {
            @Override
            protected void doNext(RxMob.Subscriber<ArrayList<Label>> subscriber) throws NetworkError, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
                // Has no where clause, so every label row is returned; an empty table yields an
                // empty list rather than a failure.
                ArrayList<HashMap<String, Object>>  list = MSCQL.select("*")
                        .from(TableName.LABEL.tableName)
                        .execute();
                ArrayList<Label> labels = new ArrayList<>();
                for (HashMap<String, Object> dataMap : list) {
                    labels.add(Label.fromMap(dataMap));
                }
                subscriber.onNext(labels);
            }
        }, callback);
    }

    public void addMatchIntent(final String srcUserId,final String descUserId, final OperationCallback<ArrayList<String>> callback) {
        subscribe(new RxMob.QuickSubscribe<ArrayList<String>>() {
            @Override
            protected void doNext(RxMob.Subscriber<ArrayList<String>> subscriber) throws NetworkError, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
                // Inserts one row for the direction srcUserId to descUserId. No existing row is
                // checked first, so calling twice with the same pair inserts two rows.
                ArrayList<String> result =
                        MSCQL.insert()
                                .into(TableName.MATCH_INTENT.tableName)
                                .value("src_user_id",srcUserId)
                                .value("desc_user_id",descUserId)
                                .execute();
                // Passes on unchanged whatever list MSCQL's insert execute returns.
                subscriber.onNext(result);
            }
        },callback);
    }

    public void getMatchIntents(final String srcUserId,final String descUserId, final OperationCallback<ArrayList<MatchIntent>> callback){
        subscribe(new RxMob.QuickSubscribe<ArrayList<MatchIntent>>() {
            @Override
            protected void doNext(RxMob.Subscriber<ArrayList<MatchIntent>> subscriber) throws NetworkError, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
                // Matches only the given direction, src to desc; unlike getMatchContacts, the
                // reverse pairing is not looked up here.
                ArrayList<HashMap<String, Object>>  list = MSCQL.select("*")
                        .from(TableName.MATCH_INTENT.tableName)
                        .where(Expression.field("desc_user_id").eq.value(descUserId).and.field("src_user_id").eq.value(srcUserId))
                        .execute();

                ArrayList<MatchIntent> intents = new ArrayList<>();
                for (HashMap<String, Object> dataMap : list) {
                    // Each row becomes one MatchIntent; getMatchContacts uses the same bean type
                    // for contact rows.
                    MatchIntent matchIntent = MatchIntent.fromMap(dataMap);
                    intents.add(matchIntent);
                }
                subscriber.onNext(intents);
            }
        },callback);
    }

    public void getMatchContacts(final String srcUserId,final String descUserId, final OperationCallback<ArrayList<MatchIntent>> callback){
        subscribe(new RxMob.QuickSubscribe<ArrayList<MatchIntent>>() {
            @Override
            protected void doNext(RxMob.Subscriber<ArrayList<MatchIntent>> subscriber) throws NetworkError, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
                // First query: rows where srcUserId is the source and descUserId the destination.
                ArrayList<HashMap<String, Object>>  list = MSCQL.select("*")
                        .from(TableName.MATCH_CONTACTS.tableName)
                        .where(Expression.field("desc_user_id").eq.value(descUserId).and.field("src_user_id").eq.value(srcUserId))
                        .execute();

                ArrayList<MatchIntent> contacts = new ArrayList<>();
                for (HashMap<String, Object> dataMap : list) {
                    MatchIntent matchIntent = MatchIntent.fromMap(dataMap);
                    contacts.add(matchIntent);
                }

                // The second query swaps the two ids, so rows written in either direction are
                // returned. For src A and desc B, the list holds the A→B rows first and then the
                // B→A rows. If A equals B, both queries are identical and the same rows appear
                // twice.
                ArrayList<HashMap<String, Object>>  reverseList = MSCQL.select("*")
                        .from(TableName.MATCH_CONTACTS.tableName)
                        .where(Expression.field("src_user_id").eq.value(descUserId).and.field("desc_user_id").eq.value(srcUserId))
                        .execute();

                for (HashMap<String, Object> dataMap : reverseList) {
                    MatchIntent matchIntent = MatchIntent.fromMap(dataMap);
                    contacts.add(matchIntent);
                }

                subscriber.onNext(contacts);
            }
        },callback);
    }
    public void addMatchContact(final String srcUserId,final String descUserId,final OperationCallback<ArrayList<String>> callback) {
        subscribe(new RxMob.QuickSubscribe<ArrayList<String>>() {
            @Override
            protected void doNext(RxMob.Subscriber<ArrayList<String>> subscriber) throws NetworkError, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
                // Same insert shape as addMatchIntent but into the contacts table, which
                // getMatchContacts reads in both directions.
                ArrayList<String> result =
                        MSCQL.insert()
                                .into(TableName.MATCH_CONTACTS.tableName)
                                .value("src_user_id",srcUserId)
                                .value("desc_user_id",descUserId)
                                .execute();
                subscriber.onNext(result);
            }
        },callback);
    }

    public void deleteMatchContact(final String objectId,final OperationCallback<Integer> callback) {
        subscribe(new RxMob.QuickSubscribe<Integer>() {
            @Override
            protected void doNext(RxMob.Subscriber<Integer> subscriber) throws NetworkError, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
                // objectId itself is passed as the where argument; the callback gets the integer
                // MSCQL returns for the delete.
                int result = MSCQL.delete().from(TableName.MATCH_CONTACTS.tableName).where(objectId).execute();
                subscriber.onNext(result);
            }
        },callback);
    }

    public void deleteMatchIntent(final String objectId,final OperationCallback<Integer> callback) {
        subscribe(new RxMob.QuickSubscribe<Integer>() {
            @Override
            protected void doNext(RxMob.Subscriber<Integer> subscriber) throws NetworkError, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
                // Same delete form as deleteMatchContact, applied to the intent table; deleting a
                // row here leaves any row in the contacts table untouched.
                int result = MSCQL.delete().from(TableName.MATCH_INTENT.tableName).where(objectId).execute();
                subscriber.onNext(result);
            }
        },callback);
    }


    public void reportUser(final String targetUserId, final String targetUserNick, final String reportReason,
                           final String relatedImg, final String comment,final OperationCallback<ArrayList<String>> callback) {
        subscribe(new RxMob.QuickSubscribe<ArrayList<String>>() {
            @Override
            protected void doNext(RxMob.Subscriber<ArrayList<String>> subscriber) throws NetworkError, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
                // src_user_id comes from the user logged in when doNext runs, not from a
                // parameter; the other five columns take the arguments as given.
                ArrayList<String> result =
                        MSCQL.insert()
                                .into(TableName.USER_REPORT.tableName)
                                .value("src_user_id", UMSSDK.getLoginUserId())
                                .value("target_user_id",targetUserId)
                                .value("target_user_nick",targetUserNick)
                                .value("report_reason",reportReason)
                                .value("related_img",relatedImg)
                                .value("comment",comment)
                                .execute();
                subscriber.onNext(result);
            }
        },callback);
    }

    public void addUserPhotos(final OperationCallback<ArrayList<String>> callback,final String...imgUrls) {
        subscribe(new RxMob.QuickSubscribe<ArrayList<String>>() {
            @Override
            protected void doNext(RxMob.Subscriber<ArrayList<String>> subscriber) throws NetworkError, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
                // Builds a parallel array holding the login user id once per image, so the two
                // column arrays have equal length. For example, three URLs give three copies of
                // the same user id, and an empty imgUrls gives two empty arrays.
                String[] userIds = new String[imgUrls.length];
                for(int i=0;i<imgUrls.length;i++){
                    userIds[i]=UMSSDK.getLoginUserId();
                }
                ArrayList<String> result =
                        MSCQL.insert()
                                .into(TableName.USER_IMG.tableName)
                                .value("img_url",imgUrls)
                                .value("user_id",userIds)
                                .execute();
                subscriber.onNext(result);
            }
        },callback);
    }

    public void getUserPhotos(final String userId,final OperationCallback<ArrayList<UserPhoto>> callback) {
        subscribe(new RxMob.QuickSubscribe<ArrayList<UserPhoto>>() {
            @Override
            protected void doNext(RxMob.Subscriber<ArrayList<UserPhoto>> subscriber) throws NetworkError, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
                // Returns the photos of whatever userId is passed in, not only those of the
                // logged-in user.
                ArrayList<HashMap<String, Object>>  list = MSCQL.select("*")
                        .from(TableName.USER_IMG.tableName)
                        .where(Expression.field("user_id").eq.value(userId) )
                        .execute();

                ArrayList<UserPhoto> photos = new ArrayList<>();

                for(HashMap<String, Object> dataMap:list){
                    UserPhoto userPhoto = UserPhoto.fromMap(dataMap);
                    photos.add(userPhoto);
                }
                // Photos keep the order in which MSCQL returned the rows.
                subscriber.onNext(photos);
            }
        },callback);
    }
    public void deleteUserPhotos(final String[] ids,final OperationCallback<Integer> callback) {
        subscribe(new RxMob.QuickSubscribe<Integer>() {
            @Override
            protected void doNext(RxMob.Subscriber<Integer> subscriber) throws NetworkError, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
                // Issues one delete per id and sums the counts, so the callback gets the total; an
                // empty ids array sends no request and reports 0. If one delete throws, the
                // remaining ids are not attempted and the earlier deletes stay done.
                int result = 0;
                for(int i=0;i<ids.length;i++){
                    result += MSCQL.delete().from(TableName.USER_IMG.tableName).where(ids[i]).execute();
                }
                subscriber.onNext(result);
            }
        },callback);
    }
}
