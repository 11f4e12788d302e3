/*
 * Envelope whose data is a list of SessionData, typed through the extends clause; each entry pairs
 * a session id with its name.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The school's sessions (session/data) in "data"; "data" of each is its name, e.g. "2023/2024".
 */
public class GetSessionList extends BaseResponse<List<GetSessionList.SessionData>> {

    public static class SessionData implements Serializable {
        @SerializedName("id")
        public Integer id;
        /**
         * The session's name, not the envelope's data list.
         */
        @SerializedName("data")
        public String data;
    }
}
