/*
 * Shows the notifications returned by the server in a pull-to-refresh list and opens their
 * attachments. getNotifications sends the request. Its callback either shows the list or a "no
 * info" text, or it handles the no-connection and logout replies. It runs from onCreate, on every
 * onResume and on each swipe refresh. NotificationAdapter passes attachment taps to
 * onAttachmentClicked. Images open in a ViewImageFragment dialog. Other files are looked up in an
 * attachments folder on external storage: a file already there is opened through a FileProvider
 * intent, and a missing one is first downloaded with DownloadManager and then opened.
 */
package com.cyvaren.app.teacher;

import android.content.ActivityNotFoundException;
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
import com.cyvaren.app.parent.timeline.tab.NotificationAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.tools.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotifTeacherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * These views are set in onCreateView and are read by the network callback to show the result.
     */
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private NotificationAdapter adapter;
    private TextView noInfoText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The first request starts here, before onCreateView has created the views.
        getNotifications();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_fragment, container, false);

        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        noInfoText = view.findViewById(R.id.noinfotext);

        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animationController);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Starts with an empty list. Each ok reply then replaces the data through setData.
        adapter = new NotificationAdapter(getActivity(), new ArrayList<>(), true);
        // This must come before setAdapter below, because RecyclerView rejects a change to stable
        // ids once the adapter has observers.
        adapter.setHasStableIds(true);

        recyclerView.setAdapter(adapter);
        // Sends attachment taps from the list rows to onAttachmentClicked.
        adapter.setAttachmentClickListner((urlPath, ext) -> onAttachmentClicked(urlPath, ext));

        // Each swipe calls onRefresh, which sends the request again.
        refreshLayout.setOnRefreshListener(this);

        return view;
    }

    public void getNotifications()
    {
        // A new dialog is shown for every request, including swipe refreshes. Both callbacks hide
        // it.
        new ShowDialog(getActivity()).show(true);

        Call<BaseResponse<List<NotificationResponse>>> call =  APIClient.getClient().create(ApiInterface.class).getNotification(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<List<NotificationResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<NotificationResponse>>> call, Response<BaseResponse<List<NotificationResponse>>> response)
            {
                new ShowDialog(getActivity()).hide(true);

                if (response.isSuccessful())
                {
                    if (response.body() != null)
                    {
                        // Stops the pull-to-refresh spinner, as the error and failure paths do.
                        refreshLayout.setRefreshing(false);

                        // The order of checks matters. No-connection comes first, then a normal
                        // result. A logout with a school name shows a popup, and any other logout
                        // logs the user out. Any other reply leaves the list as it is.
                        if (response.body().isNoConnection())
                        {
                            Toast.makeText(getActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        }
                        else if (response.body().isOk())
                        {
                            // A null or empty list hides the RecyclerView and shows the no-info
                            // text. The adapter keeps its previous items, which are simply not
                            // visible.
                            if (response.body().getData() == null || response.body().getData().isEmpty())
                            {
                                recyclerView.setVisibility(View.GONE);
                                noInfoText.setVisibility(View.VISIBLE);
                            }
                            else
                                {
                                recyclerView.setVisibility(View.VISIBLE);
                                // Replaces the adapter's items with this reply's list.
                                adapter.setData(response.body().getData());
                                noInfoText.setVisibility(View.GONE);
                            }
                        } else if (response.body().isLogout() && response.body().getSchool_name() != null)
                        {
                            Tools.showPopupSuccess(response.body(), getActivity());
                        }
                        else if (response.body().isLogout())
                            {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                    // Tools.errorMessage builds the toast text from the failed response.
                    Toast.makeText(getActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<NotificationResponse>>> call, Throwable t)
            {
                new ShowDialog(getActivity()).hide(true);
                refreshLayout.setRefreshing(false);
                // The "" + concatenation turns a null message into the text "null".
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh()
    {
        // This is the swipe-to-refresh callback. It runs the same fetch as onCreate and onResume.
        getNotifications();
    }

    public void onAttachmentClicked(String urlPath, String ext)
    {
        // The check ignores case, so "JPG" also opens in the in-app viewer. Any other extension,
        // such as "pdf", goes to the file path below.
        if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg"))
        {
            ViewImageFragment viewImageFragment = ViewImageFragment.getInstance(urlPath);
            viewImageFragment.show(getChildFragmentManager(), "ViewImage");
        }
        else
            {
            // The local path depends only on the URL and the extension, so a file that was
            // downloaded earlier is opened again without a new download.
            final File file = getFile(urlPath, ext);

            if (file.exists())
            {
                openDownloadFile(file);
            }
            else
                {
                DownloadManager downloadManager = new DownloadManager();
                // Downloads the file to the path computed above. Only the completion callback
                // opens it, and an error shows a toast.
                downloadManager.downloadFile(urlPath, file, "Attachments",
                        getActivity(), new DownloadManager.DownloadListener()
                        {
                            @Override
                            public void onDownloadCompleted(File file)
                            {
                                openDownloadFile(file);
                            }

                            @Override
                            public void onError(Exception error)
                            {
                                Toast.makeText(getActivity().getApplicationContext(), "Fail to download file", Toast.LENGTH_SHORT).show();
                            }
                        }, null);
            }
        }
    }

    private File getFile(String urlPath, String ext)
    {
        Uri uri = Uri.parse(urlPath);
        // Builds the app folder under the external storage root, with an Attachments subfolder.
        // mkdirs creates any missing parents, and its result is not checked.
        File appDir = new File(Environment.getExternalStorageDirectory() + "/Sample School");
        if (!appDir.exists())
            appDir.mkdirs();
        final File attachmentDir = new File(appDir, "Attachments");
        if (!attachmentDir.exists())
            attachmentDir.mkdirs();
        // The file name is the last segment of the URL path plus "." and the extension. For
        // example, the path "/files/report" with ext "pdf" gives Attachments/report.pdf.
        return new File(attachmentDir, uri.getLastPathSegment() + "." + ext);
    }

    private void openDownloadFile(File file)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a provider declared for the app whose paths cover this folder.
        // Otherwise getUriForFile throws IllegalArgumentException.
        intent.setData(FileProvider.getUriForFile(getActivity(), "com.cyvaren.fctggssdutse.provider", file));
        // These flags let the receiving app read and write through the content URI without storage
        // permission of its own.
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The list is fetched again on each resume. Because onCreate also fetches, the first
        // display sends two requests.
        getNotifications();
    }
}
