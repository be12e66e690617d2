package com.eltenor.appiron.android;

/**
 * Android application enforcement threat detected exception
 *
 * You can get exact reason from code and detail
 */
public class AppIronException extends Exception {
    private int code;
    private String detail;

    /**
     * AppIronException constructor
     *
     * @param code error code
     * @param detail reason
     */
    public AppIronException(int code, String detail) {
        // No message is passed to Exception. getMessage builds it from code and detail instead.
        super();
        this.code = code;
        this.detail = detail;
    }

    /**
     * Get error (event) code
     *
     * @return error code
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Get detail
     *
     * @return detail
     */
    public String getDetail() {
        return this.detail;
    }

    /**
     * Get error (event) message
     *
     * @return error message
     */
    @Override
    public String getMessage() {
        // For example, code 9002 with detail "Rooted device." gives "AppIronException Occurred:
        // [9002][Rooted device.]".
        return String.format("AppIronException Occurred: [%d][%s]", this.code, this.detail);
    }
}
