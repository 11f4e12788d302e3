/*
 * Turns a list of bus route responses into RecyclerView rows, each a bus_item layout showing bus
 * name, number plate, route text and a round avatar image. The constructor and both setData
 * methods store the caller's list itself, not a copy. getItemCount and onBindViewHolder read that
 * list on each call, so any change to it must be followed by a notify call or by setData.
 */
package com.cyvaren.app.teacher.menu.item.bus;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetBusRoutesResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class BusTeacherAdapter extends RecyclerView.Adapter<BusTeacherAdapter.ViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";
    private List<GetBusRoutesResponse> mData;
    private int position;
    private Context context;
    private int lastType = 1;


    public BusTeacherAdapter(Context context, ArrayList<GetBusRoutesResponse> busRoutesResponseArrayList) {

        this.context = context;
        this.mData = busRoutesResponseArrayList;
    }

    /**
     * Replaces the held list with the caller's list, but refreshes only the row at index position.
     * Other rows keep their old content until they are rebound.
     */
    public void setData(List<GetBusRoutesResponse> mData, int position) {
        this.mData = mData;
        notifyItemChanged(position);
    }

    public List<GetBusRoutesResponse> getData() {
        return mData;
    }

    /**
     * Swaps in the new list and redraws every row, which is the choice when rows are added,
     * removed or reordered.
     */
    public void setData(List<GetBusRoutesResponse> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bus_item, parent, false);
        lastType = 1;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The list must be non-null and contain index position. The placeholder icon stays until
        // the avatar image loads, and stays for a route without an avatar.
        GetBusRoutesResponse getBusRoutesResponse = mData.get(position);
        // Each label is joined to its value by a hyphen, so a bus named A shows as Bus Name-A.
        holder.routeName.setText("Bus Name" +"-"+ getBusRoutesResponse.getBusName());
        holder.routeCity.setText("Number Plate" +"-"+ getBusRoutesResponse.getNumberPlate());
        holder.routeDate.setText("Bus Route" +"-"+ getBusRoutesResponse.route);
        // An empty avatar string is turned into null because Picasso rejects an empty path with an
        // exception, while a null path just shows the placeholder.
        Picasso.get()
                .load(TextUtils.isEmpty(getBusRoutesResponse.avatar) ? null : getBusRoutesResponse.avatar)
                .placeholder(R.drawable.school_bus_icon)
                .transform(new CircleTransform())
                .into(holder.busPic);

    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The id is the row index, so a row's id changes whenever rows before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

        /**
         * Every row is the same kind, so onCreateViewHolder ignores viewType.
         */
        @Override
    public int getItemViewType(int position) {
        return 0;
    }


    /**
     * Looks up the row's views once when the row is inflated, so binding reuses them instead of
     * searching the layout each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView routeName;
        TextView routeCity;
        TextView routeDate;
        ImageView goNextProfile;
        ImageView busPic;

        public ViewHolder(View itemView) {
            super(itemView);
            routeName = itemView.findViewById(R.id.route_name);
            routeCity = itemView.findViewById(R.id.route_city);
            routeDate = itemView.findViewById(R.id.route_date);
            goNextProfile = itemView.findViewById(R.id.go_next_profile);
            busPic = itemView.findViewById(R.id.document_icon);
        }

    }

}
