/*
 * Gives InfoListFragment the continuous assessment request and a four-string row for each test.
 */
package com.cyvaren.app.parent.menu.items.timetable;

import com.cyvaren.app.Constants;
import com.cyvaren.app.parent.menu.items.info.InfoListFragment;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetContinuesAssessmentTimetableResponse;

import java.util.List;

import retrofit2.Call;

/** The continuous assessment (C.A.) tests. */
public class CATestFragment extends InfoListFragment<GetContinuesAssessmentTimetableResponse> {

    @Override
    protected Call<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>> request(ApiInterface service) {
        return service.getContinuesAssessmentTimetable(Constants.getHeaders());
    }

    @Override
    protected String[] row(GetContinuesAssessmentTimetableResponse entry) {
        // day and getDate() are joined by a space, and startTime and endTime by " - ", so 9:00 and
        // 9:40 give "9:00 - 9:40". A null part prints as the word null.
        return new String[]{entry.subject, entry.day + " " + entry.getDate(), entry.startTime + " - " + entry.endTime, entry.teacher};
    }
}
