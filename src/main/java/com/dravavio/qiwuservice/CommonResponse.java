/*
 * Plain holder for a token reply, filled field by field through its setters. Only the retcode, the
 * access token and the payload can be read back.
 */
package com.dravavio.qiwuservice;

/**
 * A token reply taken apart by hand (MobileAPI.autoLogin).
 */
public class CommonResponse {

    private long timestamp;
    private int retcode;
    private String message;
    private String tokenType;
    private String accessToken;
    private String refreshToken;
    private int encrypt;
    private String payload;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    /**
     * Returns the value stored by setRetcode, or 0 until that setter is called.
     */
    public int getRetCode() {
        return retcode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns the value stored by setAccessToken, or null until that setter is called.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /** The user id the reply is for. */
    public String getPayload() {
        return payload;
    }
}
