/*
 * Binds bus route records to rows of the bus_item layout: a labelled bus name, number plate and
 * route, plus a picture loaded by Picasso. setData swaps in a new list, and getData hands back
 * that same list object so a caller can look up a tapped row by its position.
 */
package com.cyvaren.app.parent.menu.items.bus;

import android.content.Context;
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

class BusAdapter extends RecyclerView.Adapter<BusAdapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";

    private List<GetBusRoutesResponse> mData;
    private Context context;
    private int position;
    private int lastType=1;

    public BusAdapter(Context context, ArrayList<GetBusRoutesResponse> routes) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount has a list to size from the start.
        this.mData=((routes==null) ? new ArrayList<>() : routes);
    }

    /**
     * Replaces the whole list but notifies only the row at itemPosition. The new list should
     * differ from the old one at that row only.
     */
    public void setData(List<GetBusRoutesResponse> routes,int itemPosition) {
        this.mData = routes;
        notifyItemChanged(itemPosition);
    }

    public List<GetBusRoutesResponse> getData(){
        return mData;
    }

    /**
     * Null becomes an empty list, and then every row is redrawn.
     */
    public void setData(List<GetBusRoutesResponse> routes) {
        this.mData = ((routes==null) ? new ArrayList<>() : routes);
        notifyDataSetChanged();
    }

    @Override
    public BusAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bus_item, viewGroup, false);
        lastType = 1;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BusAdapter.ViewHolder viewHolder, final int position) {

        final GetBusRoutesResponse routesResponse = mData.get(position);

        // Each text is a fixed label joined to the field, so a null field prints as the word null.
        viewHolder.busName.setText(
                "Bus Name-"+routesResponse.getBusName()
        );
        viewHolder.numberPlate.setText(
                "Number Plate-"+routesResponse.getNumberPlate()
        );

        viewHolder.busRoute.setText(
                "Bus Route-"+routesResponse.route
        );

        // Shows the bus icon until the avatar image arrives; the image passes through
        // CircleTransform before it is set.
        Picasso.get()
                .load(routesResponse.avatar)
                .placeholder(R.drawable.school_bus_icon)
                .transform(new CircleTransform())
                .into(viewHolder.busPic);

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the row positions; BusFragment turns stable ids on for this adapter.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same single view type.
        return 0;
    }

    /**
     * Holds the views of one bus_item row, looked up once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView busName;
        TextView numberPlate;
        TextView busRoute;
        ImageView goNextProfile;
        ImageView busPic;

        public ViewHolder(View itemView) {
            super(itemView);
            busName = itemView.findViewById(R.id.route_name);
            numberPlate = itemView.findViewById(R.id.route_city);
            busRoute = itemView.findViewById(R.id.route_date);
            goNextProfile = itemView.findViewById(R.id.go_next_profile);
            busPic = itemView.findViewById(R.id.document_icon);
        }
    }


}
