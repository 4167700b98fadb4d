/*
 * Fetches the newest row of the about or feedback table on a new thread and delivers it to a
 * LoadCallback as model objects. load runs query on the worker and stores the raw rows in the
 * shared result field. The subscriber then calls convert with the same action type to build
 * AboutInfo or FeedbackInfo instances before onSuccess. Any exception from the query, or a null
 * result, reaches the callback through onError.
 */
package com.jalvonex.news.common.request;

import com.jalvonex.news.common.model.AboutInfo;
import com.jalvonex.news.common.model.Constants;
import com.jalvonex.news.common.model.Constants.ActionType;
import com.jalvonex.news.common.model.FeedbackInfo;
import com.jalvonex.news.common.model.Model;
import com.mob.MobCommunicator;
import com.mob.storage.MSCQL;
import com.mob.storage.actions.Order;
import com.mob.tools.RxMob;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * 加载关于、反馈信息
 */
public class InfoLoader {

    private LoadCallback callback;
    private ArrayList<HashMap<String, Object>> result;


    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * 加载关于、反馈内容
     *
     * @param actionType 操作类型
     */
    public void load(final ActionType actionType) {
        RxMob.Subscribable s = RxMob.create(new RxMob.OnSubscribe() {
            @Override
            public void call(RxMob.Subscriber subscriber) {
                subscriber.onStart();
                try {
                    result = query(actionType);
                    // A null result from query makes toString throw here, and the catch turns that
                    // into onError rather than onSuccess.
                    System.out.println("查询结果：" + result.toString());
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
        s.subscribeOn(RxMob.Thread.NEW_THREAD);
        s.observeOn(RxMob.Thread.UI_THREAD);
        s.subscribe(new RxMob.Subscriber() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onCompleted() {
                if (callback != null) {
                    // Conversion runs on the subscriber side and reads the result field written by
                    // the worker. It may hand onSuccess a null array.
                    callback.onSuccess(convert(result, actionType));
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * 根据操作类型执行对应的查询
     *
     * @param actionType 操作类型
     * @return 查询结果
     */
    private ArrayList<HashMap<String, Object>> query(ActionType actionType) throws MobCommunicator.NetworkError,
            IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        ArrayList<HashMap<String, Object>> list;
        switch (actionType) {
            case ABOUT_INFO_ACTION:
                list = queryAboutInfo();
                break;
            case FEED_BACK_ACTION:
                list = queryFeedback();
                break;
            // Any action other than the two known ones returns an empty list, which convert turns
            // into null.
            default:
                list = new ArrayList<HashMap<String, Object>>();
                break;
        }
        return list;
    }


    /**
     * 查询关于信息
     */
    private ArrayList<HashMap<String, Object>> queryAboutInfo() throws MobCommunicator.NetworkError, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        // Sorted by create_at descending with limit(0, 1), so at most one row comes back: the most
        // recently created about entry.
        return MSCQL.select("*").from(Constants.aboutInfoTable)
                .orderBy(Order.field("create_at").desc()).limit(0, 1)
                .execute();
    }


    /**
     * 查询反馈信息,取出最新的一条
     */
    private ArrayList<HashMap<String, Object>> queryFeedback() throws MobCommunicator.NetworkError, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        // Returns at most one feedback row, with the same create_at descending order as
        // queryAboutInfo.
        return MSCQL.select("*").from(Constants.feedbackTable).limit(0, 1)
                .orderBy(Order.field("create_at").desc())
                .execute();
    }

    /**
     * 将查询结果转换成对应的模型
     *
     * @param res        服务器返回的结果
     * @param actionType 操作类型
     * @return 转换后的结果
     */
    private Model[] convert(ArrayList<HashMap<String, Object>> res, ActionType actionType) {
        Model[] list;
        // A null or empty list, or a first element that is not a HashMap, yields null instead of
        // an empty array.
        if (res == null || res.size() <= 0 || !(res.get(0) instanceof HashMap)) {
            list = null;
        } else {
            list = new Model[res.size()];
            for (int i = 0; i < res.size(); i++) {
                HashMap<String, Object> map = res.get(i);
                // Each row goes through valueOf on a throwaway model, which returns a new filled
                // instance. An action type matching neither branch leaves that slot null.
                if (actionType == ActionType.ABOUT_INFO_ACTION) {
                    list[i] = new AboutInfo().valueOf(map);
                } else if (actionType == ActionType.FEED_BACK_ACTION) {
                    list[i] = new FeedbackInfo().valueOf(map);
                }
            }
        }
        return list;
    }

    /**
     * Gets onStart, then either onSuccess with the converted models, which may be null, or onError
     * with the failure.
     */
    public interface LoadCallback {

        void onStart();

        void onError(Throwable t);

        void onSuccess(Model[] result);
    }

}
