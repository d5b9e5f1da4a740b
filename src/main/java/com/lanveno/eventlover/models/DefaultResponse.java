/*
 * Wraps a status code and message read from the JSON keys "status" and "message". The capitalized
 * field names don't matter because Gson matches on the annotations.
 */
package com.lanveno.eventlover.models;

import com.google.gson.annotations.SerializedName;

public class DefaultResponse {
    @SerializedName("status")
    private int Status;
    @SerializedName("message")
    private String Message;

    public DefaultResponse(int status, String message) {
        Status = status;
        Message = message;
    }

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }
}
