/*
 * Shows the user's notifications in a list and opens their attachments. getNotifications sends one
 * Retrofit request behind a progress dialog, and its callback either fills the adapter, shows the
 * empty-text view, logs the user out or shows a toast. The request runs from onCreate, onResume
 * and pull-to-refresh, and the callback works on the views and adapter created in onCreateView.
 * Image attachments open in a dialog fragment. Other attachment types are downloaded once to a
 * path derived from the URL, then handed to another app through a FileProvider content URI.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.ViewImageFragment;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.tools.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends Fragment {
    private TextView noInfoTextview;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NotificationAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume also fetches, so each time the fragment is first shown, two requests are sent.
        getNotifications();
    }

    public void getNotifications(){
        // Both callback paths hide this dialog again, so it never stays up after a reply or a
        // failure.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<NotificationResponse>>> call = apiInterface.getNotification(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<List<NotificationResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<NotificationResponse>>> call, Response<BaseResponse<List<NotificationResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                // The fragment may have been detached by the time the reply arrives. In that case
                // it stops before any toast or view is touched.
                if (getActivity() == null) {
                    return;
                }
                // The field is only set in onCreateView, so it can still be null when the request
                // started from onCreate finishes first.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The checks run in order: no connection, then ok, then logout. A body
                        // that matches none of these is dropped without any message.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {
                                // A null list and an empty list both hide the list and show the
                                // empty-text view.
                                if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    adapter.setData(response.body().getData());
                                    noInfoTextview.setVisibility(View.GONE);

                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    noInfoTextview.setVisibility(View.VISIBLE);
                                }

                            } else if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }

                        }
                    }
                } else {
                    // A non-2xx HTTP status ends here, and Tools.errorMessage turns the response
                    // into the text shown.
                    Toast.makeText(getActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFailure(Call<BaseResponse<List<NotificationResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // This matches one exact host-lookup failure message, ignoring case. Any other
                // failure shows its raw message with a leading space.
                if ("Unable to resolve host \"schoolportal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        noInfoTextview = view.findViewById(R.id.noinfotext);
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with an empty list and is filled later by setData when a reply
        // arrives.
        adapter = new NotificationAdapter(getActivity(), new ArrayList<>(), false);
        // RecyclerView rejects setHasStableIds once an adapter has observers, so this must run
        // before setAdapter.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotifications();
            }
        });

        // The adapter reports each tapped attachment as its URL and its type string.
        adapter.setAttachmentClickListner(this::onAttachmentClicked);


        return view;
    }

    public void onAttachmentClicked(String url, String type){
        // The type is compared, ignoring case, against three image extensions. Every other type
        // goes to the download-and-open path.
        if (type.equalsIgnoreCase("png") || type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("jpeg")){
            ViewImageFragment.getInstance(url).show(getChildFragmentManager(), "ViewImage");

        }else{
            // Open a local copy if present, otherwise download it first
            File file = getFile(url, type);
            // The path depends only on the URL, so a file downloaded earlier is reused and not
            // fetched again.
            if (file.exists()){
                openDownloadFile(file);
            }else{
                new DownloadManager().downloadFile(url, file, "Attachments", getActivity(), new DownloadManager.DownloadListener() {
                    @Override
                    public void onDownloadCompleted(File file) {
                        openDownloadFile(file);
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(getActivity().getApplicationContext(), "Fail to download file", Toast.LENGTH_SHORT).show();
                    }
                }, null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This refetches each time the fragment resumes, so the list refreshes on every return to
        // this screen.
        getNotifications();
    }

    /**
     * Builds Attachments under a fixed folder in external storage and creates both folders when
     * missing. The file is named after the URL's last path segment, in a folder named after the
     * whole URL, so ".../a/report.pdf" and ".../b/report.pdf" are kept apart.
     */
    private File getFile(String url, String extension) {
        Uri uri = Uri.parse(url);
        ContextWrapper cw = new ContextWrapper(getActivity());
        // The folder sits directly under the external storage root, not in app-specific storage.
        File directory = new File(Environment.getExternalStorageDirectory()  + "/Greenfield Academy" );
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File attachmentsDirectory = new File(directory, "Attachments");
        if (!attachmentsDirectory.exists()) {
            attachmentsDirectory.mkdirs();
        }

        // nameUUIDFromBytes gives a name-based UUID, so the same URL always maps to the same
        // folder name. For example, ".../a/report.pdf" becomes "<uuid of that URL>/report.pdf"
        // inside Attachments.
        return new File(new File(attachmentsDirectory, UUID.nameUUIDFromBytes(url.getBytes()).toString()), uri.getLastPathSegment());
    }

    private void openDownloadFile(File file){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile throws IllegalArgumentException when no provider with this authority
        // covers the file's location.
        Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.cyvaren.fctggssdutse.provider", file);
        intent.setData(contentUri);
        // No MIME type is set, so the viewer is chosen from the type the provider reports for the
        // URI. The grant flags give that app access to the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // If no installed app can handle the intent, ActivityNotFoundException is caught and a
            // toast is shown instead.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity().getApplicationContext(), "No Application found to open this file.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
