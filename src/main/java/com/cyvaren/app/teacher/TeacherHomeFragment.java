/*
 * Builds the staff home screen from four buttons, a child fragment for choosing a class and a
 * child fragment for notifications. The selection fragment reports each choice through the
 * listener callbacks, which keep it in selectedClass and save the class-teacher flag in shared
 * preferences. Each button runs one or two portal calls through fetch, which shows a progress
 * dialog and unwraps the BaseResponse. Fetch passes data on only when the answer is OK and the
 * fragment is still attached. The results button needs a class chosen first; the other buttons do
 * not.
 */
package com.cyvaren.app.teacher;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.BaseActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.teacher.menu.item.bus.BusTeacherFragment;
import com.cyvaren.app.teacher.menu.item.communication.TeacherGroupChatActivity;
import com.cyvaren.app.teacher.menu.item.report.TeacherReportActivity;
import com.cyvaren.app.teacher.menu.item.staff.BioDataStuffFragment;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The teacher/staff home: the teacher's classes as chips (the chosen one is the class the results
 * are entered for), a menu of the teacher screens, and the notifications.
 */
public class TeacherHomeFragment extends Fragment implements ClassDepartmentSelectionFragment.ClassDepartmentSelectionListener {

    /**
     * Receives the unwrapped data of a successful fetch.
     */
    private interface OnData<T> {
        void onData(T data);
    }

    /**
     * The last class chosen in the selection fragment. It stays null until the first choice, and
     * openResults checks for that.
     */
    private GetTeacherBasicData selectedClass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teacher_home_fragment, container, false);
        view.findViewById(R.id.group_chat_btn).setOnClickListener(v -> openGroupChat());
        view.findViewById(R.id.results_btn).setOnClickListener(v -> openResults());
        // The cast relies on the host extending BaseActivity, as every TeacherBaseActivity does;
        // the bus screen opens through the host's getFragment.
        view.findViewById(R.id.bus_btn).setOnClickListener(v -> ((BaseActivity) requireActivity()).getFragment(new BusTeacherFragment()));
        view.findViewById(R.id.bio_data_btn).setOnClickListener(v -> openBioData());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks for an existing selection fragment first, so after re-creation the children the
        // manager restored are reused rather than added a second time.
        ClassDepartmentSelectionFragment selection = (ClassDepartmentSelectionFragment) getChildFragmentManager().findFragmentById(R.id.class_selection_container);
        if (selection == null) {
            selection = new ClassDepartmentSelectionFragment();
            // Both children are added in one transaction, and only on first creation.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.class_selection_container, selection)
                    .add(R.id.notification_container, new NotifTeacherFragment())
                    .commit();
        }
        // set before the classes load, so the fragment tells this one about them
        selection.setSelectionChangeListener(this);
    }

    @Override
    public void onSelectionChanged(GetTeacherBasicData teacherBasicData, int adapterPosition) {
        // Overwrites the class-teacher flag on every choice, through the application context so
        // the preference outlives this fragment.
        selectedClass = teacherBasicData;
        new SharedPreferenceManager(requireContext().getApplicationContext()).setClassTeacher(teacherBasicData.isClassTeacher());
    }

    /**
     * The loaded list needs no handling here, because the choice itself arrives through
     * onSelectionChanged.
     */
    @Override
    public void onSelectionDataLoaded(List<GetTeacherBasicData> teacherBasicData) {
    }

    /**
     * Selection errors are ignored, and the results button keeps refusing until a class is chosen.
     */
    @Override
    public void onError(Exception error) {
    }

    /** The teacher's groups; the chosen one opens its chat. */
    private void openGroupChat() {
        // The groups call's data is the room list. A null or empty list ends with a toast and no
        // dialog.
        fetch(APIClient.getClient().create(ApiInterface.class).getGroups(Constants.getHeaders()), rooms -> {
            if (rooms == null || rooms.isEmpty()) {
                Toast.makeText(getActivity(), R.string.teacher_no_groups, Toast.LENGTH_SHORT).show();
                return;
            }
            // Labels follow the order of rooms, so the picked index maps back to the same room;
            // picking the second name sends rooms.get(1).
            String[] names = new String[rooms.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = rooms.get(i).name;
            }
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.teacher_choose_group)
                    .setItems(names, (dialog, which) -> {
                        Intent intent = new Intent(getActivity(), TeacherGroupChatActivity.class);
                        // The room goes as the Serializable extra "room", the key the chat host is
                        // started with.
                        intent.putExtra("room", rooms.get(which));
                        startActivity(intent);
                    })
                    .show();
        });
    }

    /** The session, then the school's report structure; the results hub opens for the chosen class. */
    private void openResults() {
        // Stops here without a class, since there would be no division id to send.
        if (selectedClass == null) {
            Toast.makeText(getActivity(), R.string.teacher_select_class_first, Toast.LENGTH_SHORT).show();
            return;
        }
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        // The report-structure call runs only after a session is picked in this dialog, so the two
        // calls happen strictly in sequence.
        fetch(api.getSessionList(Constants.getHeaders()), sessions -> {
            String[] names = new String[sessions.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = sessions.get(i).data;
            }
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.teacher_choose_session)
                    .setItems(names, (dialog, which) -> fetch(api.getDateReport(Constants.getHeaders()), report -> {
                        Intent intent = new Intent(getActivity(), TeacherReportActivity.class);
                        intent.putExtra("session", report);
                        intent.putExtra("sessionposition", which);
                        intent.putExtra("currentSession", sessions.get(which));
                        // SelectedClass is read when the report answer arrives, so a class changed
                        // in the meantime is the one sent as division_id.
                        intent.putExtra("division_id", selectedClass.sectionId);
                        startActivity(intent);
                    }))
                    .show();
        });
    }

    private void openBioData() {
        // Hands the profile's bioData to the bio data fragment, opened through the host's
        // getFragment.
        fetch(APIClient.getClient().create(ApiInterface.class).getProfile(Constants.getHeaders()),
                profile -> ((BaseActivity) requireActivity()).getFragment(BioDataStuffFragment.newInstance(profile.bioData)));
    }

    /** Calls the portal; the data goes to onData, other answers end as the app's screens end them. */
    private <T, R extends BaseResponse<T>> void fetch(Call<R> call, OnData<T> onData) {
        // Generic over the data type and its wrapper, so one path serves the group, session,
        // report and profile calls. The dialog shows before the call is queued, and each callback
        // hides it with a new ShowDialog on the current activity.
        new ShowDialog(getActivity()).show(true);
        call.enqueue(new Callback<R>() {
            @Override
            public void onResponse(Call<R> call, Response<R> response) {
                new ShowDialog(getActivity()).hide(true);
                R body = response.body();
                // A detached fragment has no context for toasts or dialogs, so the answer is
                // dropped once the progress dialog is hidden.
                if (!isAdded()) {
                    return;
                }
                // No body means an HTTP error, so the error body is parsed as a BaseResponse to
                // show the server's message.
                if (body == null) {
                    BaseResponse error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                } else if (body.isOk()) {
                    onData.onData(body.getData());
                } else if (body.isLogout()) {
                    Tools.logout(getActivity());
                } else {
                    Toast.makeText(getActivity(), body.isNoConnection() ? "No Internet" : body.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<R> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                // On a network or parse failure, the throwable's message is shown; the "" + prefix
                // turns a null message into the text null instead of failing.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
