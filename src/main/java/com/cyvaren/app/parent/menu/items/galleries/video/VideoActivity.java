/*
 * Shows one gallery's video in a YouTube player on a dialog-style screen. onCreate reads the
 * gallery id from the launching intent and requests that gallery's files. When the server answers
 * OK with a non-empty list, it stores the first file's YouTube value in video and calls updateUI.
 * updateUI creates the player listener, which reads video only once the player reports ready, so
 * video must be set before updateUI runs. The close button finishes the activity.
 */
package com.cyvaren.app.parent.menu.items.galleries.video;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoActivity extends FragmentActivity {

    /**
     * Gallery id taken from the intent extra "id"; it is 0 when the launching intent carries no
     * such extra.
     */
    private int id;
    private View closeBtn;
    private String video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_dialog);

        id = getIntent().getIntExtra("id", 0);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        // The two string arguments are sent as given; of whatever list comes back, only the first
        // entry is ever used.
        Call<BaseResponse<List<GetGalleryFilesResponse>>> call = apiInterface.getGalleryFiles(Constants
                .getHeaders(), id, "1", "10");
        call.enqueue(new Callback<BaseResponse<List<GetGalleryFilesResponse>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<List<GetGalleryFilesResponse>>> call, @NonNull
                    Response<BaseResponse<List<GetGalleryFilesResponse>>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Checked in this order: no-connection, then OK, then logout; a body
                        // matching none of the three leaves the screen unchanged with no message.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(VideoActivity.this, "No Internet",
                                    Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // An empty list leaves video null and updateUI is never called, so the
                            // player never gets a listener.
                            if (response.body().getData().size() > 0) {
                                video = response.body().getData().get(0).getYouTube();
                                updateUI();
                            }
                        } else if (response.body().isLogout()) {
                            Tools.logout(VideoActivity.this);
                        }
                    }
                } else {
                    // A non-2xx HTTP status skips the body checks and shows the text built by
                    // Tools.errorMessage.
                    Toast.makeText(VideoActivity.this, Tools.errorMessage(response), Toast
                            .LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<List<GetGalleryFilesResponse>>>
                                          call, @NonNull Throwable t) {
                // Concatenating with "" turns a null message into the text "null" rather than
                // passing null to the toast.
                Toast.makeText(VideoActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        closeBtn = findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void updateUI() {
        YouTubePlayerView youTubePlayerView = findViewById(R.id.video);
        // Registering the view as a lifecycle observer lets it receive this activity's lifecycle
        // events.
        getLifecycle().addObserver(youTubePlayerView);

        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                // Starts playback at second 0 with the video value read at ready time, not at the
                // moment the listener was added.
                youTubePlayer.loadVideo(video, 0);
            }
        });
    }
}
