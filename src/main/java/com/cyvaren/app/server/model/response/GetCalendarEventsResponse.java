/*
 * Gson model of a calendar event in public fields, with both dates kept as strings.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A school calendar event; dates are "yyyy-MM-dd".
 */
public class GetCalendarEventsResponse {

    @SerializedName("id")
    public Integer id;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("start_date")
    public String startDate;
    /**
     * Nothing here checks that endDate is not before startDate.
     */
    @SerializedName("end_date")
    public String endDate;
}
