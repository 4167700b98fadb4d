/*
 * Report reasons, each paired with a numeric code and a key string.
 */
package com.jalvonex.tpl.sns.common.type;

public enum  ReportType {
    PORNOGRAPHIC(0,"report_type_one"),SPAM(1,"report_type_two"),BLOODYVIOLENCE(2,"report_type_three"),
    ILLEGALBEHAVIOR(3,"report_type_four"),PRETEND(4,"report_type_five");

    private int code;
    private String key;
    ReportType(int code, String key){
        this.code=code;
        this.key = key;
    }

    /**
     * Searches values() in declaration order; a code with no match, such as 5, returns null, so
     * callers must check the result.
     */
    public static ReportType fromCode(int code) {
        for (ReportType type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }
    public String getKey() {
        return key;
    }

}
