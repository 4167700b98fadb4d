/*
 * Maps each SNS data concern to its remote table name; SnsDataStore reads the package-private
 * tableName field directly.
 */
package com.jalvonex.tpl.sns.common.data;

public enum TableName {
    MATCH_CONTACTS("tt_match_contacts"),
    LABEL("tt_label"),//标签表
    USER_IMG("tt_user_img"),//用户形象
    MATCH_INTENT("tt_match_intent"),
    USER_REPORT("tt_user_report");

    String tableName;
    TableName(String tableName){
        this.tableName = tableName;
    }
}
