/*
 * Shows non-focusable guardian rows from the edit-profile response and lets the caller replace a
 * row's picture. Binding fills the six text fields, picks the relation spinner entry by list
 * index, loads the avatar from a URL or Base64 data, and records the holder for each position. A
 * tap on the edit icon hands the image view and position to the listener. The caller then passes
 * the chosen Uri to setImageUri, which draws it with Glide into the recorded holder.
 */
package com.cyvaren.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.communication.OnImageClickListener;
import com.cyvaren.app.server.model.response.GetEditProfilepageResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuardianAdapter extends
        RecyclerView.Adapter<GuardianAdapter.ViewHolder> {
    ArrayList<GetEditProfilepageResponse.Parents> parents;
    /**
     * The holder last bound at each position, which setImageUri loads the picked image into.
     */
    Map<Integer, ViewHolder> mViewHolders;
    Context context;
    OnImageClickListener onImageClickListener;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * after a notify call.
     */
    public GuardianAdapter(ArrayList<GetEditProfilepageResponse.Parents> listdata, OnImageClickListener onImageClickListener) {
        this.parents = listdata;
        this.onImageClickListener = onImageClickListener;
        mViewHolders = new HashMap<>();
    }

    /**
     * Swaps in the new list reference and redraws every row; each bind records its holder again.
     */
    public void dataReload(ArrayList<GetEditProfilepageResponse.Parents> listdata) {
        this.parents = listdata;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.guardian_itemview, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Every text field is set and then made non-focusable, so the row displays values the
        // keyboard cannot edit.
        GetEditProfilepageResponse.Parents myListData = parents.get(position);

        mViewHolders.put(position, holder);
        holder.name.setText(myListData.parentfirstname);
        holder.name.setFocusable(false);
        holder.middleName.setText(myListData.parentmiddlename);
        holder.middleName.setFocusable(false);
        holder.lastName.setText(myListData.parentlastname);
        holder.lastName.setFocusable(false);
        holder.address.setText(myListData.address);
        holder.address.setFocusable(false);
        holder.phoneNo.setText(myListData.phone);
        holder.phoneNo.setFocusable(false);
        holder.email.setText(myListData.email);
        holder.email.setFocusable(false);
        // The index in this list is used as the spinner position, so its order has to follow the
        // spinner's entries.
        // They are ParentListAdapter's list (array guardian_relations), so both select alike.
        List<String> family = Arrays.asList(new String[]{"aunty", "uncle", "wife", "husband", "brother", "sister", "father", "mother", "son", "daughter", "in-law", "relative", "friend", "maid", "help"});
        // compare values of sibbling list and family

        int relationIndex = family.indexOf(parents.get(position).relation);
        holder.relation.setSelection(relationIndex);
        // Any avatar containing "http" anywhere is treated as a URL and loaded round, with the man
        // drawable shown meanwhile. The avatar must not be null here.
        if (myListData.avatar.contains("http")) {
            Picasso.get()
                    .load(myListData.avatar)
                    .placeholder(R.drawable.man)
                    .transform(new CircleTransform())
                    .into(holder.image);
        } else {
            // Otherwise the text is taken as Base64 image data, with its jpg data-URI prefix
            // removed first. Malformed Base64 makes decode throw, and bytes that are not an image
            // make decodeByteArray return null, which leaves the view blank.
            byte[] imageByteArray = Base64.decode(myListData.avatar.replace("data:image/jpg;base64,", ""), Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
            holder.image.setImageBitmap(bmp);
        }

        // hands taps on the edit icon to the image click listener
        holder.EditImageGaurdian.setVisibility(View.VISIBLE);
        // The lambda keeps the position from bind time. It stays tied to this holder because
        // getItemViewType gives each position its own type.
        holder.EditImageGaurdian.setOnClickListener(view -> {
            onImageClickListener.onImageClick(holder.image, position);
        });
    }

    /**
     * Precondition: the position must already have been bound, or the map lookup yields null and
     * the Glide call throws.
     */
    public void setImageUri(int position, Uri imageUri) {
        GetEditProfilepageResponse.Parents myListData = parents.get(position);
        parents.set(position, myListData);
        ViewHolder viewHolder = mViewHolders.get(position);
        Glide.with(viewHolder.itemView.getContext())
                .load(imageUri)
                .into(viewHolder.image);
    }

    @Override
    public int getItemCount() {
        return parents.size();
    }

    /**
     * Using the position as the view type gives each row its own type, so RecyclerView never hands
     * a holder made for one position to another. This keeps mViewHolders pointing at the right
     * views.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout removeBtn;
        public CircleImageView image;
        public RelativeLayout EditImageGaurdian;
        public EditText name, middleName, lastName, address, phoneNo, email;
        public Spinner relation;

        public ViewHolder(View itemView) {
            super(itemView);
            removeBtn = itemView.findViewById(R.id.removeBtn);
            image = itemView.findViewById(R.id.imageGuardian);
            EditImageGaurdian = itemView.findViewById(R.id.editImageGaurdian);
            name = itemView.findViewById(R.id.g_full_name_parenttwo);
            middleName = itemView.findViewById(R.id.g_middle_name_parenttwo);
            lastName = itemView.findViewById(R.id.g_last_name_parenttwo);
            address = itemView.findViewById(R.id.g_home_address_parenttwo);
            phoneNo = itemView.findViewById(R.id.g_phone_number_parenttwo);
            email = itemView.findViewById(R.id.g_email_address_parenttwo);
            relation = itemView.findViewById(R.id.relation_guardian);
        }
    }
}
