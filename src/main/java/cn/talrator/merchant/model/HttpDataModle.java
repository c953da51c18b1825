/*
 * Common envelope of a server reply, with getters and setters over private fields. The keys
 * re_code, re_result, re_message, act and id map onto these fields, and the payload stays a raw
 * string for callers to parse into a specific model.
 */
package cn.talrator.merchant.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HttpDataModle implements Serializable {
    @SerializedName("re_code")
    private int code;
    /**
     * Because body is a String, Gson can fill it only when re_result is a JSON string or a
     * primitive; an object or array there makes parsing fail.
     */
    @SerializedName("re_result")
    private String body;
    @SerializedName("re_message")
    private String message;
    @SerializedName("act")
    private String acttion;

    /**
     * Receives the id key as a list of integers, and stays null when the reply has no id key.
     */
    @SerializedName("id")
    private List<Integer> error_id;

    public List<Integer> getError_id() {
        return error_id;
    }

    public void setError_id(List<Integer> error_id) {
        this.error_id = error_id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getActtion() {
        return acttion;
    }

    public void setActtion(String acttion) {
        this.acttion = acttion;
    }

    @Override
    public String toString() {
        return "HttpDataModle{" +
                "code=" + code +
                ", body=" + body +
                ", message='" + message + '\'' +
                ", acttion='" + acttion + '\'' +
                ", error_id='" + error_id + '\'' +
                '}';
    }
}
