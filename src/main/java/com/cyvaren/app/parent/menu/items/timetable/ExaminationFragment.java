/*
 * Gives InfoListFragment the examination timetable request and a four-string row for each exam.
 */
package com.cyvaren.app.parent.menu.items.timetable;

import com.cyvaren.app.Constants;
import com.cyvaren.app.parent.menu.items.info.InfoListFragment;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetExamTimetableResponse;

import java.util.List;

import retrofit2.Call;

/** The examinations. */
public class ExaminationFragment extends InfoListFragment<GetExamTimetableResponse> {

    @Override
    protected Call<BaseResponse<List<GetExamTimetableResponse>>> request(ApiInterface service) {
        return service.getExamTimetable(Constants.getHeaders());
    }

    @Override
    protected String[] row(GetExamTimetableResponse entry) {
        // Uses the same row shape as the C.A. tests: subject, day and date, "start - end", and
        // teacher. A null field prints as the word null.
        return new String[]{entry.subject, entry.day + " " + entry.getDate(), entry.startTime + " - " + entry.endTime, entry.teacher};
    }
}
