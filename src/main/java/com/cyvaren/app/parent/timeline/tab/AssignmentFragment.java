/*
 * Shows a paged list of assignments from the server, ten per page, and opens their attachments.
 * getAssignments enqueues one request, and its callback either replaces the list (first page) or
 * appends to it (later pages). currentPage and canLoadMore are shared by that callback, the
 * swipe-refresh handler and the scroll listener, and a failed next page rolls currentPage back.
 * onCreateView has to run before onResume, refresh or scrolling, because those use scrollListener
 * and adapter. Attachment taps go to onAttachmentClicked, which shows images in a dialog and opens
 * other files from disk, downloading them first if they are missing.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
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
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetAssignmentsResponse;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.EndlessRecyclerViewScrollListener;
import com.cyvaren.app.parent.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssignmentFragment extends Fragment {
    private AssigmentAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noinfoTextview;
    private RecyclerView recyclerView;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Set from each first-page response and added to by each later page.
     */
    private List<GetAssignmentsResponse> assignmentList;
    /**
     * Page number sent to the server, starting at 1. It is raised before a next-page request and
     * lowered again if that request fails, so a failed page 3 leaves it at 2.
     */
    private int currentPage = 1;
    /**
     * True only when the last successful response had a non-empty next value, and the scroll
     * listener asks for more only while it is true. It starts false, so no next page is requested
     * before a first response.
     */
    private boolean canLoadMore;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for page 1 as a full replacement; onResume asks for it again each time the fragment
        // returns to the foreground.
        getAssignments(currentPage, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is replaced, so it is reloaded from the first page, not the last one scrolled to,
        // and the scroll listener counts its pages again from there.
        currentPage = 1;
        scrollListener.resetState();
        getAssignments(currentPage, true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        noinfoTextview = view.findViewById(R.id.noinfotext);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        adapter = new AssigmentAdapter(getActivity(), new ArrayList<>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh starts over from page 1 and replaces the list.
                currentPage = 1;
                scrollListener.resetState();
                getAssignments(1, true);
            }
        });
        scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView) {
                // The listener's own page argument is not used. currentPage is advanced instead,
                // so it stays in step with the rollback that getAssignments does on failure.
                if (canLoadMore) {
                    currentPage++;
                    getAssignments(currentPage, false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Taps on attachments in rows come here with the file's URL and extension.
        adapter.setAttachmentClickListner(this::onAttachmentClicked);

        return view;
    }


    /**
     * Chooses by extension, ignoring case: png, jpg and jpeg open in an in-app image dialog.
     * Anything else, such as pdf, is looked up with getFile and opened if it is already on disk.
     * Otherwise it is downloaded to that path and opened when the download completes, and a failed
     * download only shows a toast.
     */
    public void onAttachmentClicked(String url, String extension){
        if(extension.equalsIgnoreCase("png")||extension.equalsIgnoreCase("jpg")||extension.equalsIgnoreCase("jpeg")){
            ViewImageFragment.getInstance(url).show(getChildFragmentManager(), "ViewImage");
        }else{
            File file = getFile(url, extension);
            if(file.exists()){
                openDownloadFile(file);
            }else{
                new DownloadManager().downloadFile(url, file, "Assignments", getActivity(), new DownloadManager.DownloadListener() {
                    @Override
                    public void onDownloadCompleted(File file) {
                        openDownloadFile(file);
                    }

                    @Override
                    public void onError(Exception exception) {
                        Toast.makeText(getActivity().getApplicationContext(), "Fail to download file", Toast.LENGTH_SHORT).show();
                    }
                }, null);
            }
        }
    }

    /**
     * Builds the local path for an attachment under external storage in Sample School/Assignments,
     * creating those two folders if they are missing. nameUUIDFromBytes always gives the same UUID
     * for the same URL bytes, so a later tap finds the file downloaded before. For example, a URL
     * whose path ends in /files/report.pdf maps to Sample School/Assignments/<uuid>/report.pdf.
     */
    private File getFile(String url, String extension){
        Uri uri = Uri.parse(url);
        ContextWrapper contextWrapper = new ContextWrapper(getActivity());
        File directory = new File(Environment.getExternalStorageDirectory() + "/Sample School");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File assignmentsDirectory = new File(directory, "Assignments");
        if (!assignmentsDirectory.exists()) {
            assignmentsDirectory.mkdirs();
        }


        // The file is named after the URL's last path segment, so the URL must have a path. It is
        // kept in a folder named after the whole URL, so two URLs ending in the same name map to
        // different local files.
        return new File(new File(assignmentsDirectory, UUID.nameUUIDFromBytes(url.getBytes()).toString()), new File(uri.getLastPathSegment()).getName());
    }

    /**
     * Hands the file to whichever app handles ACTION_VIEW. It passes a FileProvider content URI
     * rather than a file path, with read and write grants on that URI, and shows a toast if no app
     * can open it.
     */
    private void openDownloadFile(File file){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.cyvaren.fctggssdutse.provider", file);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches one page of ten assignments, sending both numbers as text. initialLoad true replaces
     * the list and toggles the empty-state text; false appends. A progress dialog is shown before
     * the call and hidden in both callbacks.
     */
    private void getAssignments(int page, boolean initialLoad){
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetAssignmentsResponse>>> call = apiInterface.getAssignments(Constants.getHeaders(), "" + page, "10");
        call.enqueue(new Callback<BaseResponse<List<GetAssignmentsResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetAssignmentsResponse>>> call, Response<BaseResponse<List<GetAssignmentsResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                // Nothing below runs once the fragment has no activity, since the toasts and views
                // need it.
                if (getActivity() == null) {
                    return;
                }
                if(swipeRefreshLayout!=null){
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        // isNoConnection and isOk are separate flags, so a body with neither set
                        // changes nothing.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {
                                // next points to a following page; on the last page it is empty or
                                // null, and further scrolls then do nothing.
                                canLoadMore = !TextUtils.isEmpty(response.body().next);
                                if (initialLoad) {
                                    assignmentList = response.body().getData();
                                    // An empty or null first page shows the no-info text without
                                    // passing anything to the adapter.
                                    if (assignmentList != null && !assignmentList.isEmpty()) {
                                        adapter.setData(assignmentList);
                                        noinfoTextview.setVisibility(View.GONE);
                                    } else {
                                        noinfoTextview.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Appends the next page to the same list object and redraws
                                    // every row.
                                    assignmentList.addAll(response.body().getData());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } else {

                    // A failed next page is asked for again on the next scroll.
                    if (!initialLoad) {
                        currentPage--;
                        scrollListener.resetState();
                    }
                    // A non-success HTTP code shows the message that Tools.errorMessage builds
                    // from the response.
                    Toast.makeText(getActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetAssignmentsResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                if(swipeRefreshLayout!=null){
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A failed next page is asked for again on the next scroll.
                if (!initialLoad) {
                    currentPage--;
                    scrollListener.resetState();
                }
                // A host-resolution failure, matched by its exact message text ignoring case, gets
                // a connection hint; any other failure shows the throwable's own message.
                if("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())){
                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                }else{

                    Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
