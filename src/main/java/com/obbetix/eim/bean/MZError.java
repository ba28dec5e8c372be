/*
 * Error payload read from the keys error_code, error_message and local_message, with a lookup that
 * turns the code into a localized message.
 */
package com.obbetix.eim.bean;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;

public class MZError {
    @JSONField(name = "error_code")
    private int errorCode;
    @JSONField(name = "error_message")
    private String errorMessage;
    @JSONField(name = "local_message")
    private String localErrorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setLocalErrorMessage(String localErrorMessage) {
        this.localErrorMessage = localErrorMessage;
    }

    public String getMessage(Context context) {
        // The resource name comes from the code: errorCode 1002 gives "err_1002". getIdentifier
        // returns 0 when no such string resource exists, and then localErrorMessage is returned,
        // which may be null.
        String resName = "err_" + errorCode;
        int resid = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        if (resid == 0) {
            return localErrorMessage;
        } else {
            return context.getString(resid);
        }
    }
}
