/*
 * Names the two backend tables and the action types that select which query or insert the request
 * classes run.
 */
package com.jalvonex.news.common.model;

public class Constants {


    /**
     * 表名
     */
    public static String aboutInfoTable = "about_info";
    public static String feedbackTable = "feedback";

    /**
     * 操作类型
     */
    public  enum ActionType {

        ABOUT_INFO_ACTION, FEED_BACK_ACTION
    }
}
