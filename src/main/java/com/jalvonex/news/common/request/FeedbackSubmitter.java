/*
 * Inserts one feedback row built from a caller-supplied form map on a new thread and reports the
 * outcome through a Callback. Callers set the form data and callback first, then call submit.
 * submit runs dispatch on the worker and routes onStart, onSuccess or onError to the callback
 * through the UI thread. The worker and the subscriber share this instance's result and error
 * fields.
 */
package com.jalvonex.news.common.request;

import com.jalvonex.news.common.model.Constants;
import com.jalvonex.news.common.model.Constants.ActionType;
import com.mob.storage.MSCQL;
import com.mob.tools.RxMob;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提交反馈信息
 */
public class FeedbackSubmitter {

    private Callback callback;
    private HashMap<String, Object> formData;
    private ArrayList<String> result;
    private Throwable error;


    public void setFormData(HashMap<String, Object> formData) {
        this.formData = formData;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }



    /**
     * 在新线程中提交用户的反馈信息，并在 UI 线程中回调结果
     *
     * @param actionType 操作类型
     */
    public void submit(final ActionType actionType) {
        RxMob.Subscribable s = RxMob.create(new RxMob.OnSubscribe() {
            @Override
            public void call(RxMob.Subscriber subscriber) {
                subscriber.onStart();
                // dispatch gives null when formData is null or the insert throws. With null
                // formData, error also stays null, so neither branch fires and the callback gets
                // onStart but no outcome.
                result = dispatch(actionType);
                if (result != null) {
                    subscriber.onCompleted();
                } else if (error != null) {
                    subscriber.onError(error);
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
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 根据操作类型分发由其对应的执行任务
     *
     * @param actionType 操作类型
     * @return 提交结果
     */
    private ArrayList<String> dispatch(ActionType actionType) {
        ArrayList<String> result;
        switch (actionType) {
            case FEED_BACK_ACTION:
                result = insertFeedback();
                break;
            default:
                // Any action other than FEED_BACK_ACTION completes successfully with an empty
                // list.
                result = new ArrayList<String>();
        }
        return result;
    }

    /***
     * 提交用户反馈
     */
    private ArrayList<String> insertFeedback() {

        ArrayList<String> result = null;
        if (formData != null) {
            try {
                //图片集合
                String[] pics = (String[]) formData.get("pics");
                // Each column gets a one-element array, which inserts a single row. pics becomes a
                // one-row String[][], and device_type and fix_status are always written as 1 and 0
                // whatever the form holds.
                result = MSCQL.insert().into(Constants.feedbackTable)
                        .value("user_id", new String[]{(String) formData.get("user_id")})
                        .value("user_nickname", new String[]{(String) formData.get("user_nickname")})
                        .value("user_contact", new String[]{(String) formData.get("user_contact")})
                        .value("user_contact_type", new String[]{(String) formData.get("user_contact_type")})
                        .value("content", new String[]{(String) formData.get("content")})
                        .value("pics", new String[][]{pics})
                        .value("device_type", new Number[]{1})
                        .value("fix_status", new Number[]{0})
                        .execute();

            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // Kept in the field so the worker in submit can pass it to onError after dispatch
                // returns null.
                error = throwable;
            }

        }
        return result;
    }

    /**
     * Receives onStart, then onSuccess with the insert result list or onError with the thrown
     * error.
     */
    public interface Callback {

        void onStart();

        void onError(Throwable t);

        void onSuccess(ArrayList<String> result);

    }

}
