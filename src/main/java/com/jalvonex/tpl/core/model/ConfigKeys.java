/*
 * Non-final static key strings plus a four-constant action enum; assigning any field changes it
 * for all readers.
 */
package com.jalvonex.tpl.core.model;

public class ConfigKeys {

    public static String feedback = "feedback";
    public static String aboutInfo = "about_info";
    public static String versionRemind = "version_remind";
    public static String splashConfig = "splash_config";


    public static enum ActionType{
        ABOUT_INFO_ACTION,
        SPLASH_CONFIG_ACTION,
        FEEDBACK_CREATE,
        UPDATE_INFO_ACTION
    }
}
