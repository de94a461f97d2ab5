/*
 * Immutable error value that pairs a numeric code with a message; it is passed to failure
 * callbacks and can serialise itself to JSON.
 */
package io.lorrerel.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error code with its message, sent to Unity as {"code":..,"message":..}.
 */
public class LorreRelError {
    private final int code;
    private final String message;

    public LorreRelError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Produces {"code":3001,"message":"..."}; a null message is left out, because JSONObject.put
     * removes a key given null, so the result can be just {"code":3001}.
     */
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            LorreRelLog.e("parsing error", e);
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "LorreRelError{code=" + code + ", message='" + message + "'}";
    }
}
