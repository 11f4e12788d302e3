/*
 * Shows a horizontal, single-choice list of class and department entries that the server returns
 * for a session, and reports the loaded list and each tap to an optional listener. onViewCreated
 * sets up the RecyclerView and its SelectionAdapter, takes the session id from the arguments or
 * else from the stored user info, and then calls fetchTeacherData. On an ok reply, the same list
 * goes to the adapter and to onSelectionDataLoaded. A tap on a row updates the adapter's
 * selectedIndex, passes the item and its position to the listener, and redraws the rows so that
 * only that row shows as selected.
 */
package com.cyvaren.app.teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassDepartmentSelectionFragment extends Fragment
{
    private SharedPreferenceManager spm;

    private SelectionAdapter selectionAdapter;

    /**
     * This is optional and is null-checked before every call. Events that happen while it is null
     * are dropped and are not replayed later.
     */
    ClassDepartmentSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.class_department_selection_fragment_layout,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false));
        selectionAdapter = new SelectionAdapter();
        // Gives the preference store the application context, so it does not hold a reference to
        // the activity.
        spm = new SharedPreferenceManager(getActivity().getApplicationContext());
        recyclerView.setAdapter(selectionAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Starting from an empty string sends a missing Bundle to the fallback below. An argument
        // of "" falls back the same way. For example, with no arguments, sessionId stays "" and
        // the stored session id is used.
        String sessionId ="";
        if(getArguments() != null)
             sessionId = getArguments().getString("session_id");
        if (sessionId.isEmpty())
            sessionId = spm.getUserInfo().getData().getSession_id();
        fetchTeacherData(sessionId);
    }

    public void setSelectionChangeListener(ClassDepartmentSelectionListener selectionChangeListener)
    {
        this.listener = selectionChangeListener;
    }

    private void fetchTeacherData(String sessionId)
    {
        // Shows a progress dialog for the request. Each callback hides it again through a new
        // ShowDialog.
        new ShowDialog(getActivity()).show(true);

        Call<BaseResponse<List<GetTeacherBasicData>>> call = APIClient.getClient().create(ApiInterface.class).getBasicTeacherdata(Constants.getHeaders(), sessionId);
        call.enqueue(new Callback<BaseResponse<List<GetTeacherBasicData>>>()
        {
            @Override
            public void onResponse(Call<BaseResponse<List<GetTeacherBasicData>>> call, Response<BaseResponse<List<GetTeacherBasicData>>> response)
            {
                new ShowDialog(getActivity()).hide(true);

                if (response.isSuccessful())
                {
                    // A 2xx reply whose body is null or not ok shows nothing and leaves the
                    // adapter as it was.
                    if (response.body() != null && response.body().isOk()) {
                        {
                            selectionAdapter.setData(response.body().getData());
                            if (listener != null)
                                listener.onSelectionDataLoaded(response.body().getData());
                        }
                    }
                }
                else
                    {
                    // On a non-2xx status, the error body is parsed with Gson as a BaseResponse,
                    // only to get the message shown in the toast.
                    BaseResponse errorBody = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    Toast.makeText(getActivity().getApplicationContext(), errorBody.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetTeacherBasicData>>> call, Throwable t)
            {
                new ShowDialog(getActivity()).hide(true);
                // The "" + concatenation turns a null message into the text "null" instead of
                // passing null to the toast.
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.ViewHolder>
    {
        /**
         * Stays null until setData is called. getItemCount counts null as zero rows.
         */
        private List<GetTeacherBasicData> teacherBasicData;

        /**
         * Holds the adapter position of the chosen row, where -1 means no row is chosen.
         */
        private int selectedIndex = -1;

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
          return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.class_department_selection_item,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int index)
        {
            GetTeacherBasicData classSection = teacherBasicData.get(index);
            holder.name.setText(classSection.getClassdepartmentsectiondata());

            // Both branches are needed because holders are recycled. A reused view would otherwise
            // keep the selected state from its last row.
            if (index == selectedIndex)
                holder.name.setSelected(true);
            else
                holder.name.setSelected(false);
        }

        public void setData(List<GetTeacherBasicData> teachersClass)
        {
            this.teacherBasicData = teachersClass;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            return teacherBasicData != null ? teacherBasicData.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView name;

            public ViewHolder(@NonNull View itemView)
            {
                super(itemView);
                name = itemView.findViewById(R.id.title);

                itemView.setOnClickListener(v ->
                {
                    // Tapping the row that is already selected does nothing, so the listener is
                    // not called twice. For example, with selectedIndex 2, tapping row 2 is
                    // ignored, and tapping row 0 sets selectedIndex to 0 and reports item 0 at
                    // position 0.
                    if (selectedIndex != getAdapterPosition())
                    {
                        selectedIndex = getAdapterPosition();
                        onSelectionChanged(teacherBasicData.get(getAdapterPosition()) ,getAdapterPosition() );
                        // Rebinds every row so the previously selected row loses its highlight.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private void onSelectionChanged(GetTeacherBasicData teacherBasicData, int adapterPosition)
    {
        if (listener != null)
            listener.onSelectionChanged(teacherBasicData, adapterPosition);
    }

    /**
     * The host implements this to receive taps and the loaded list. Positions are adapter
     * positions in the order the server returned.
     */
    public interface ClassDepartmentSelectionListener
    {
        void onSelectionChanged(GetTeacherBasicData teacherBasicData, int adapterPosition);

        void onSelectionDataLoaded(List<GetTeacherBasicData> teacherBasicData);

        void onError(Exception error);
    }
}
