/*
 * Shows the teachers of a school profile that arrives as a Serializable argument, with an avatar,
 * name and designation per row. The list is bound once, when the view is made, through a private
 * adapter, and the empty text shows when there are no teachers. onCreateView reads the "item"
 * argument with no null check, so the fragment must be made through newInstance.
 */
package com.cyvaren.app.parent.menu.items.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/** The school's teachers from the profile: avatar, name and designation. */
public class SchoolTeachersFragment extends Fragment {

    /**
     * Puts the profile under "item" in the arguments, which the fragment keeps when the system
     * recreates it.
     */
    public static Fragment newInstance(GetSchoolProfileResponse item) {
        Fragment fragment = new SchoolTeachersFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_list_page, container, false);
        GetSchoolProfileResponse data = (GetSchoolProfileResponse) getArguments().getSerializable("item");
        // A null teacher list is treated as empty, so the adapter and the empty check never see
        // null.
        List<GetSchoolProfileResponse.Teacher> teachers = data.teachers == null ? new ArrayList<>() : data.teachers;
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new TeachersAdapter(teachers));
        // A profile without teachers shows only the no-info text.
        view.findViewById(R.id.noinfotext).setVisibility(teachers.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    private static class TeachersAdapter extends RecyclerView.Adapter<TeachersAdapter.ViewHolder> {
        private final List<GetSchoolProfileResponse.Teacher> teachers;

        TeachersAdapter(List<GetSchoolProfileResponse.Teacher> teachers) {
            this.teachers = teachers;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            GetSchoolProfileResponse.Teacher teacher = teachers.get(position);
            holder.name.setText(teacher.getName());
            holder.designation.setText(teacher.getDesignation());
            // Rows whose avatar URL is null or empty skip loading. The others show the placeholder
            // while Picasso fetches the image, then the image passed through CircleTransform.
            if (teacher.getAvatar() != null && teacher.getAvatar().length() > 0) {
                Picasso.get().load(teacher.getAvatar()).placeholder(R.drawable.man)
                        .transform(new CircleTransform()).into(holder.avatar);
            }
        }

        @Override
        public int getItemCount() {
            return teachers.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            TextView name, designation;

            ViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.teacher_avatar);
                name = itemView.findViewById(R.id.teacher_name);
                designation = itemView.findViewById(R.id.teacher_designation);
            }
        }
    }
}
