/*
 * Binds attendance records to rows, each showing the logged-in user's name and avatar, a status
 * label and colour, and the date and time. Gate records also show who marked them and how they
 * were verified. The status label depends on whether markedBy is set and whether the record is a
 * driver one. type, set by setType and "Class" by default, decides whether the attendance-type
 * badge or the marked-by line is shown. Tapping the marked-by line opens a popup with the marker's
 * details, and for driver records the driver's too. setData replaces the list and redraws all
 * rows.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.student.GetAttendanceResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {

    private Context context;
    private List<GetAttendanceResponse> attendanceResponseList;
    /**
     * Compared with "Gate" and "Class", ignoring case, in onBindViewHolder. Any other value gets
     * neither the gate fields nor the class badge, but still the non-class layout.
     */
    private String type = "Class";
    /**
     * Every row shows this user's name and avatar, not values from the record.
     */
    private LoginResponse loggedInUser;

    public AttendanceAdapter(Context context, List<GetAttendanceResponse> attendanceResponseList, LoginResponse loggedInUser) {
        this.context = context;
        this.attendanceResponseList = attendanceResponseList;
        this.loggedInUser = loggedInUser;
    }

    public List<GetAttendanceResponse> getData(){
        return attendanceResponseList;
    }

    public void setData(List<GetAttendanceResponse> list){
        // A null list becomes an empty one, so binding and counting work on a real list after this
        // call.
        this.attendanceResponseList = list==null?new ArrayList<>():list;
        notifyDataSetChanged();
    }

    public void setType(String type) {
        this.type = type;
    }

    @NonNull
    @Override
    public AttendanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.attendance_item, parent, false);
        return new AttendanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AttendanceViewHolder holder, int position) {
        GetAttendanceResponse response = attendanceResponseList.get(position);

        // Set on every bind so the popup uses the record now in this row, not one a recycled
        // holder showed before.
        holder.markedBy.setOnClickListener(v->showPopup(response));

        // Joins the non-empty name parts with single spaces; a first name X, no middle name and a
        // last name Y give "X Y". With an empty first name, the result starts with a space.
        String name = "";
        if (!TextUtils.isEmpty(loggedInUser.getFirstName())) {
            name = loggedInUser.getFirstName();
        }
        if (!TextUtils.isEmpty(loggedInUser.getMiddleName())) {
            name = name + " " + loggedInUser.getMiddleName();
        }
        if (!TextUtils.isEmpty(loggedInUser.getLastName())) {
            name = name + " " + loggedInUser.getLastName();
        }
        holder.title.setText(name);

        if (!TextUtils.isEmpty(loggedInUser.getAvatar())) {
            Picasso.get().load(loggedInUser.getAvatar()).placeholder(R.drawable.man).transform(new CircleTransform()).into(holder.teacherIcon);
        }
        if (!TextUtils.isEmpty(response.status)) {
            // Capitalises only the first letter, so "absent" becomes "Absent"; the branches below
            // usually replace this text.
            String status = response.status.substring(0, 1).toUpperCase() + response.status.substring(1);
            holder.status.setText(status);
        }

        // With markedBy set, present, clock-in or Pick Up count as arriving, clock-out or Drop Off
        // as leaving, and anything else as early, all matched ignoring case. For example, a
        // non-driver "clock-out" shows "Drop off" in blue.
        if(response.markedBy!=null) {
            if(!response.isDriver){
            if (response.status.equalsIgnoreCase("present") || response.status.equalsIgnoreCase("clock-in") || response.status.equalsIgnoreCase("Pick Up")) {
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.green));
                holder.status.setText("Pick Up");
            } else if (response.status.equalsIgnoreCase("clock-out") || response.status.equalsIgnoreCase("Drop Off")) {
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.blue_light));
                holder.status.setText("Drop off");
            } else {
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.red));
                holder.status.setText("Early Pickup");
            }
            }else if(response.isDriver){
                holder.markedBy.setText("View Log");
                // The driver branch prefixes its labels with "Home".
                if (response.status.equalsIgnoreCase("present") || response.status.equalsIgnoreCase("clock-in") || response.status.equalsIgnoreCase("Pick Up")) {
                    holder.status.setTextColor(ContextCompat.getColor(context, R.color.green));
                    holder.status.setText("Home Pick Up");
                } else if (response.status.equalsIgnoreCase("clock-out") || response.status.equalsIgnoreCase("Drop Off")) {
                    holder.status.setTextColor(ContextCompat.getColor(context, R.color.blue_light));
                    holder.status.setText("Home Drop off");
                } else {
                    holder.status.setTextColor(ContextCompat.getColor(context, R.color.red));
                    holder.status.setText("Early Drop off");
                }
            } else {
                if (response.status.equalsIgnoreCase("present") || response.status.equalsIgnoreCase("clock-in") || response.status.equalsIgnoreCase("Pick Up")) {
                    holder.status.setTextColor(ContextCompat.getColor(context, R.color.green));
                    holder.status.setText("In School");
                }else if (response.status.equalsIgnoreCase("clock-out") || response.status.equalsIgnoreCase("Drop Off")) {
                    holder.status.setTextColor(ContextCompat.getColor(context, R.color.red));
                    holder.status.setText("Out of School");
                }else {
                    holder.status.setTextColor(ContextCompat.getColor(context, R.color.red));
                    holder.status.setText("Left School Early");
                }
            }
        }else{
            // Without markedBy the raw status is shown, green for the arriving values and red for
            // the rest. "absent" therefore shows in lowercase and red, replacing the capitalised
            // text set above.
            if (response.status.equalsIgnoreCase("present") || response.status.equalsIgnoreCase("clock-in") || response.status.equalsIgnoreCase("Pick Up")) {
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.green));
                holder.status.setText(response.status);
            } else {
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.red));
                holder.status.setText(response.status);
            }
        }
        // Joins date and time with a space. With only a time, the text starts with a space; with
        // neither, it is empty.
        String dateTime = "";
        if (!TextUtils.isEmpty(response.date)) {
            dateTime = response.date;
        }
        if (!TextUtils.isEmpty(response.time)) {
            dateTime = dateTime + " " + response.time;
        }

        // Gate rows fill markedBy and the verification type only when markedBy is non-empty.
        // attendance_type must then be non-null, and "qr_code" means ID Card while any other value
        // means Fingerprint. Otherwise both are cleared, as the holder may have shown another record.
        if (type.equalsIgnoreCase("Gate")) {
            if (!TextUtils.isEmpty(response.markedBy)) {
                if(!response.isDriver) {
                    // Non-driver gate rows name the relation of whoever marked them, such as
                    // "Marked by: father", while driver rows show "View Log".
                    holder.markedBy.setText("Marked by: " + response.relation);
                }else{
                    holder.markedBy.setText("View Log");
                }
                holder.type.setTextColor(ContextCompat.getColor(context, R.color.black));
                if(response.attendance_type.equalsIgnoreCase("qr_code")) {
                    holder.type.setText("Verification Type: ID Card");
                }else{
                    holder.type.setText("Verification Type: Fingerprint");
                }
            } else {
                holder.markedBy.setText("");
                holder.type.setText("");
            }
        }
        // Class rows show the attendance_type badge in black on yellow. Other types hide the badge
        // and show the marked-by line. Both branches set the badge's colour and background, so a
        // recycled holder keeps neither from the other type.
        if (type.equalsIgnoreCase("Class")) {
            holder.attendanceType.setVisibility(View.VISIBLE);
            holder.attendanceType.setTextColor(Color.BLACK);
            holder.attendanceType.setBackgroundResource(R.drawable.yellow_btn_oval_bg);
            holder.attendanceType.setText(response.attendance_type);
        } else {
            holder.markedBy.setVisibility(View.VISIBLE);
            holder.attendanceType.setTextColor(Color.WHITE);
            holder.attendanceType.setBackgroundResource(R.drawable.rounded_btn_blue);
            holder.attendanceType.setVisibility(View.GONE);
        }
        holder.date.setText(dateTime);

    }

    /**
     * Builds a full-screen popup that closes on outside touch, over a transparent background.
     * Driver records show the driver plus the marking relation, each with name and avatar.
     * Non-driver records show only the marker, and only when they have an avatar; otherwise a "No
     * Information" toast appears and nothing is shown.
     */
    private void showPopup(GetAttendanceResponse response) {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setAnimationStyle(R.style.MyAniam);
        View popupView = LayoutInflater.from(context).inflate(R.layout.attandance_markby_popup, null, false);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

        TextView name = popupView.findViewById(R.id.textView10);
        TextView driverHead = popupView.findViewById(R.id.driver_head);
        ImageView icon = popupView.findViewById(R.id.driver_icon);
        LinearLayout parentLayout = popupView.findViewById(R.id.parent_layout);
        TextView parentName = popupView.findViewById(R.id.textView14);
        TextView parentHead = popupView.findViewById(R.id.parent_head);
        ImageView parentIcon = popupView.findViewById(R.id.parent_icon);
        ImageView close = popupView.findViewById(R.id.imageView47);

        if(response.isDriver){
            parentLayout.setVisibility(View.VISIBLE);
            parentName.setText(response.name);
            String head = response.relation + " of Student";
            // Capitalises the heading's first letter, so relation "mother" gives "Mother of
            // Student".
            parentHead.setText(head.substring(0, 1).toUpperCase() + head.substring(1));
            // An empty avatar is passed to Picasso as null, which leaves the placeholder image in
            // place.
            Picasso.get().load(TextUtils.isEmpty(response.avatar) ? null : response.avatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(parentIcon);

            driverHead.setVisibility(View.VISIBLE);
            name.setText(response.driverName);
            Picasso.get().load(TextUtils.isEmpty(response.driverAvatar) ? null : response.driverAvatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(icon);
        }else {
            if(response.avatar!=null&&!response.avatar.equalsIgnoreCase("")) {
                parentLayout.setVisibility(View.GONE);
                name.setText(response.name);
                Picasso.get().load(response.avatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(icon);
            }else{
                Toast.makeText(context,"No Information", Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
                return;
            }
        }

        close.setOnClickListener(v -> popupWindow.dismiss());

        // A BadTokenException from the window manager is printed and the popup is not shown.
        try {
            popupWindow.showAtLocation(popupView,
                    Gravity.NO_GRAVITY, 0,
                    Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }



    @Override
    public int getItemCount() {
        // Returns zero while the list is null, which can happen when the constructor got null and
        // setData was never called.
        return attendanceResponseList != null ? attendanceResponseList.size() : 0;
    }

    /**
     * Finds the row's views once per holder so each bind reuses them. type is the
     * verification-type line, separate from attendanceType, the class badge.
     */
    public class AttendanceViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView status;
        TextView attendanceType;
        TextView date;
        TextView title;
        ImageView teacherIcon;
        TextView markedBy;
        TextView type;

        public AttendanceViewHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            this.status = view.findViewById(R.id.textView6);
            this.date = view.findViewById(R.id.textView113);
            this.title = view.findViewById(R.id.textView3);
            this.teacherIcon = view.findViewById(R.id.imageView9);
            this.attendanceType = view.findViewById(R.id.absent_field);
            this.markedBy = view.findViewById(R.id.marked_by);
            this.type = view.findViewById(R.id.attendace_type);
        }
    }
}
