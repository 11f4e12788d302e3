/*
 * Envelope whose data is a list of Report; the type comes from the extends clause, so Gson builds
 * Report objects, not maps.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The uploaded report files of a term (eys/report) in "data".
 */
public class GetEyeReportresponse extends BaseResponse<List<GetEyeReportresponse.Report>> {

    public static class Report {
        @SerializedName("mid_term_file_path")
        public String mid_term_file_path;
        @SerializedName("termly_file_path")
        public String termly_file_path;
    }
}
