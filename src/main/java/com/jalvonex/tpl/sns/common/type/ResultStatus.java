/*
 * Three operation outcomes, each paired with a fixed key string that getKey returns.
 */
package com.jalvonex.tpl.sns.common.type;

public enum ResultStatus {
    SUCCESS("comm_success"), FAILED("comm_failed"), WARNING("comm_warning");

    private String key;
    ResultStatus(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
