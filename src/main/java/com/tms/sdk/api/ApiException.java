/*
 * Checked exception that carries a result code and message, which ApiClient reads back to build
 * the callback JSON.
 */
package com.tms.sdk.api;

import com.tms.sdk.PushConstants;

public class ApiException extends Exception implements PushConstants {
    private static final long serialVersionUID = -5638417999120184800L;
    private String code;
    private String msg;

    public ApiException(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    /**
     * Example: code 901 and msg "expired session" give "[error] code : 901, msg : expired
     * session".
     */
    @Override
    public String getMessage() {
        return "[error] code : " + this.code + ", msg : " + this.msg;
    }
}
