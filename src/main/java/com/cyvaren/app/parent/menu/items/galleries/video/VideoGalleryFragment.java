/*
 * Fits the video galleries into InfoListFragment by supplying the request, the lines of each row
 * and the click action. Because it gives a title, it gets the full-screen layout with header, back
 * button and progress dialog.
 */
package com.cyvaren.app.parent.menu.items.galleries.video;

import android.content.Intent;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.info.InfoListFragment;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetVideoGalleriesResponse;

import java.util.List;

import retrofit2.Call;

/** The school's video galleries; a row opens its video in VideoActivity (int extra "id"). */
public class VideoGalleryFragment extends InfoListFragment<GetVideoGalleriesResponse> {

    @Override
    protected int title() {
        return R.string.info_video_gallery_title;
    }

    @Override
    protected Call<BaseResponse<List<GetVideoGalleriesResponse>>> request(ApiInterface service) {
        return service.getVideoGalleries(Constants.getHeaders());
    }

    @Override
    protected String[] row(GetVideoGalleriesResponse entry) {
        // Three lines per gallery, so the fourth line of a row stays hidden; a null field hides
        // its own line too.
        return new String[]{entry.name, entry.description, entry.createdAt};
    }

    @Override
    protected void onItemClick(GetVideoGalleriesResponse entry) {
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        // The gallery's id goes out under the key "id" for VideoActivity to read.
        intent.putExtra("id", entry.id);
        startActivity(intent);
    }
}
