/*
 * Gives InfoListFragment the class timetable request and a four-string row for each period.
 */
package com.cyvaren.app.parent.menu.items.timetable;

import com.cyvaren.app.Constants;
import com.cyvaren.app.parent.menu.items.info.InfoListFragment;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetClassTimetableResponse;

import java.util.List;

import retrofit2.Call;

/** The weekly class periods. */
public class ClassRoomFragment extends InfoListFragment<GetClassTimetableResponse> {

    @Override
    protected Call<BaseResponse<List<GetClassTimetableResponse>>> request(ApiInterface service) {
        return service.getClassTimetable(Constants.getHeaders());
    }

    @Override
    protected String[] row(GetClassTimetableResponse entry) {
        // The second string is the day alone, without the date that the test and exam rows carry.
        // Times are joined as "start - end", for example "8:00 - 8:40".
        return new String[]{entry.subject, entry.day, entry.startTime + " - " + entry.endTime, entry.teacher};
    }
}
