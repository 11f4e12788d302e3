/*
 * Shows the profile's guardians read-only, in the same guardian_itemview layout the guardian
 * editor uses. Binding puts the single name, address, phone and email into non-focusable fields.
 * It hides the middle and last name boxes with their containers and the remove link, and disables
 * the relation spinner after choosing its entry by list index. The avatar is loaded from a URL
 * through Picasso or decoded from Base64 text.
 */
package com.cyvaren.app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParentListAdapter extends
        RecyclerView.Adapter<ParentListAdapter.ViewHolder> {
    ArrayList<GetProfileResponse.Parents> parents;

    /**
     * Holds the caller's list itself, so its size and contents are read on every count and bind.
     */
    public ParentListAdapter(ArrayList<GetProfileResponse.Parents> listdata) {
        this.parents = listdata;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.guardian_itemview, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Only name, address, phone and email carry data here; the one name goes into the field
        // the guardian editor uses for the first name.
        GetProfileResponse.Parents myListData = parents.get(position);
        holder.name.setText(myListData.name);
        holder.name.setFocusable(false);
        holder.middleName.setVisibility(View.GONE);
        holder.middleContainer.setVisibility(View.GONE);
        holder.lastContainer.setVisibility(View.GONE);
        holder.middleName.setFocusable(false);
        holder.remove_guardian.setVisibility(View.GONE);
        holder.lastName.setVisibility(View.GONE);
        holder.lastName.setFocusable(false);
        holder.address.setText(myListData.address);
        holder.relation.setEnabled(false);
        holder.address.setFocusable(false);
        holder.phoneNo.setText(myListData.phone);
        holder.phoneNo.setFocusable(false);
        holder.email.setText(myListData.email);
        holder.email.setFocusable(false);
        // The spinner's entries (and the guardian adapter's list) are in this order. The index
        // becomes the spinner position, and an unlisted or null relation gives -1.
        List<String> family = Arrays.asList("aunty", "uncle", "wife", "husband", "brother", "sister", "father", "mother", "son", "daughter", "in-law", "relative", "friend", "maid", "help");
        // compare values of sibbling list and family
        int relationIndex = family.indexOf(parents.get(position).relation);
        holder.relation.setSelection(relationIndex);
        // Any avatar with "http" anywhere in it is taken as a URL and drawn round, with the man
        // drawable shown until it loads. A null avatar would throw here.
        if (myListData.avatar.contains("http")) {
            Picasso.get()
                    .load(myListData.avatar)
                    .placeholder(R.drawable.man)
                    .transform(new CircleTransform())
                    .into(holder.image);
        } else {
            // Other avatars are decoded as Base64 after that path text is removed. Text that is
            // not valid Base64 makes decode throw, and bytes that are not an image make
            // decodeByteArray return null, leaving the view empty.
            byte[] imageByteArray = Base64.decode(myListData.avatar.replace("\\img\\no-image.jpg", ""), Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
            holder.image.setImageBitmap(bmp);
        }
    }

    @Override
    public int getItemCount() {
        return parents.size();
    }

    /**
     * Besides the guardian editor's views, it finds the middle and last name containers and the
     * remove link, which this adapter hides.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView image;
        public EditText name, middleName, lastName, address, phoneNo, email;
        public TextView remove_guardian;
        public Spinner relation;
        public LinearLayout middleContainer, lastContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageGuardian);
            name = itemView.findViewById(R.id.g_full_name_parenttwo);
            remove_guardian = itemView.findViewById(R.id.remove_guardian);
            middleContainer = itemView.findViewById(R.id.middleNameCOntainer);
            lastContainer = itemView.findViewById(R.id.lastNameCOntainer);
            middleName = itemView.findViewById(R.id.g_middle_name_parenttwo);
            lastName = itemView.findViewById(R.id.g_last_name_parenttwo);
            address = itemView.findViewById(R.id.g_home_address_parenttwo);
            phoneNo = itemView.findViewById(R.id.g_phone_number_parenttwo);
            email = itemView.findViewById(R.id.g_email_address_parenttwo);
            relation = itemView.findViewById(R.id.relation_guardian);
        }
    }
}
