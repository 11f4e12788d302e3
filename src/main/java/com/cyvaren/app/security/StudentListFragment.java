/*
 * Shows a paged list of students of the type named by the host activity's "type" intent extra,
 * with a debounced search box and a confirmation popup that hands the chosen student back as the
 * host activity's result. fetchStudents requests pages through Retrofit and appends each one to
 * studentList, which the adapter shows. The endless scroll listener calls fetchStudents again only
 * while hasNext is true. Search results go straight to the adapter and never into studentList, so
 * clearing the search can restore the paged list, while an empty search result resets paging. Each
 * fetched page is also written to the local student database on a separate thread.
 */
package com.cyvaren.app.security;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.EndlessRecyclerViewScrollListener;
import com.cyvaren.app.tools.RxSearchObservable;
import com.cyvaren.app.parent.tools.Tools;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentListFragment extends Fragment implements StudentListAdapter.OnItemClickListner {

    private StudentListAdapter studentListAdapter;
    private ProgressBar loadingView;
    private EditText searchEditText;
    /**
     * Page number the next fetchStudents call requests; starts at 1, grows by one after each
     * response with a next marker, and is set back to 1 when an empty search result resets the
     * list.
     */
    private int page = 1;
    /**
     * All pages loaded so far, in order; null before the first page and after a reset, and it
     * never holds search results.
     */
    private List<Student> studentList;
    /**
     * Gate for the scroll listener; false until a response reports a next page, and false again
     * once one reports none.
     */
    private boolean hasNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.student_list_fragment_layout, container, false);
        loadingView = v.findViewById(R.id.loadingView);
        RecyclerView studentListView = v.findViewById(R.id.studentListView);
        studentListAdapter = new StudentListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        studentListView.setLayoutManager(layoutManager);
        studentListView.setAdapter(studentListAdapter);

        studentListAdapter.setOnItemClickListner(this);

        searchEditText = v.findViewById(R.id.searchEditText);
        String type = requireActivity().getIntent().getExtras().getString("type");

        // The listener's own page argument is ignored, because the page field decides what is
        // requested; without the hasNext check, scrolling past the last page would request it
        // again.
        studentListView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (hasNext) {
                    fetchStudents();
                }
            }
        });

        // Each keystroke waits for 300 ms of quiet, empty text is dropped, a query equal to the
        // previous one is skipped, and switchMap drops a still-running search once a newer query
        // arrives; typing "ann" quickly gives one search for "ann".
        RxSearchObservable.fromView(searchEditText)
                .debounce(300, TimeUnit.MILLISECONDS)
                .filter(text -> !text.isEmpty())
                .distinctUntilChanged()
                .switchMap((query) -> {
                    // api call
                    return ServerApi.searchStudent(getActivity(), query, type, 20);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Student>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<Student> result) {
                        // A result that comes after the screen is left is dropped. An empty search
                        // result loads the list again from its first page. A null result goes to
                        // setData unchanged.
                        if (!isAdded()) {
                            return;
                        }
                        if (result != null && result.isEmpty()) {
                            page = 1;
                            studentList = null;
                            fetchStudents();
                        } else {
                            studentListAdapter.setData(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        // Clearing the field emits an empty query that the filter above drops, so the paged list
        // is put back here directly.
        v.findViewById(R.id.clear_search).setOnClickListener(clearButton -> {
            if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                searchEditText.setText("");
                studentListAdapter.setData(studentList);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested only once the view exists, since fetchStudents uses
        // loadingView and the adapter set up in onCreateView.
        fetchStudents();
    }


    /**
     * Shows the loader, requests the current page for the current type with 20 passed alongside
     * it, and on success appends the page to studentList and gives the adapter the whole list.
     */
    private void fetchStudents() {
        loadingView.setVisibility(View.VISIBLE);
        String type = requireActivity().getIntent().getExtras().getString("type");
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<Student>>> call = apiService.getAllUsers(Constants.getHeaders(), type,
                String.valueOf(page), String.valueOf(20), "");
        call.enqueue(new Callback<BaseResponse<List<Student>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<Student>>> call, Response<BaseResponse<List<Student>>> response) {
                // The callback can arrive after the fragment is detached; returning early avoids
                // touching views or requireActivity, which would throw.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    // A successful response with no body throws here; a body that is not ok leaves
                    // the list unchanged and only hides the loader.
                    if (Objects.requireNonNull(response.body()).isOk()) {
                        // Example: page 1 comes back with next set, so page becomes 2 and
                        // scrolling may fetch again; a final page with next null sets hasNext
                        // false and leaves page unchanged.
                        if (response.body().next != null) {
                            page += 1;
                            hasNext = true;
                        } else {
                            hasNext = false;
                        }
                        if (studentList == null || studentList.isEmpty()) {
                            studentList = new ArrayList<>();
                        }

                        // An empty or missing page adds nothing, leaves the adapter as it is and
                        // saves nothing.
                        if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                            studentList.addAll(response.body().getData());
                            studentListAdapter.setData(studentList);
                            // Runs on its own thread so the main-thread callback does not wait for
                            // the database; only the newly fetched page is saved.
                            executeAsync(() -> {
                                saveStudents(response.body().getData());
                            });
                        }
                    }
                } else {
                    Toast.makeText(requireActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<BaseResponse<List<Student>>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // A failed call leaves page and hasNext untouched, so the same page is requested
                // on the next allowed fetch.
                new ShowDialog(getActivity()).hide(true);
                loadingView.setVisibility(View.GONE);
                // Only this one host-lookup message, compared ignoring case, gets the connection
                // hint; any other failure shows the throwable's own message.
                if ("Unable to resolve host \"school-portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Inserts each student whose id getStudent does not find; a student already stored keeps its
     * saved row even if the fetched details differ.
     */
    private void saveStudents(List<Student> students) {
        StudentDao studentDao = StudentDatabase.getDatabase(getActivity()).getStudentDao();
        for (Student student : students) {
            if (studentDao.getStudent(student.id) == null) {
                studentDao.saveStudent(student);
            }
        }
    }

    private void executeAsync(Runnable task) {
        new Thread(task).start();
    }

    @Override
    public void onItemClick(Student student) {
        showPopup(student);
    }

    /**
     * Builds a full-screen popup over a transparent background showing the student's name and
     * avatar; yes sets RESULT_OK on the host activity with the student under "student" and
     * finishes it, and no only dismisses the popup.
     */
    private void showPopup(Student student) {
        PopupWindow popUp = new PopupWindow();
        popUp.setAnimationStyle(R.style.MyAniam);
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.attandance_markby_popup, null, false);

        popUp.setContentView(layout);
        popUp.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popUp.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        popUp.setOutsideTouchable(true);
        popUp.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));

        TextView title = layout.findViewById(R.id.textView10);
        TextView details = layout.findViewById(R.id.textViewAssign);

        ImageView user_profile = layout.findViewById(R.id.driver_icon);
        ImageView greentab = layout.findViewById(R.id.imageView47);
        greentab.setVisibility(View.GONE);

        RelativeLayout actionLayout = layout.findViewById(R.id.actionLayout);
        actionLayout.setVisibility(View.VISIBLE);

        title.setText(student.name);

        Picasso.get().load(student.avatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(user_profile);

        details.setVisibility(View.VISIBLE);

        Button yesButton = layout.findViewById(R.id.yesButton);
        yesButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("student", student);
            requireActivity().setResult(Activity.RESULT_OK, intent);
            requireActivity().finish();
        });

        Button noButton = layout.findViewById(R.id.noButton);
        noButton.setOnClickListener(v -> popUp.dismiss());

        // showAtLocation throws BadTokenException when the activity's window is no longer valid;
        // catching it keeps a late tap from crashing.
        try {
            popUp.showAtLocation(layout, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }
}
