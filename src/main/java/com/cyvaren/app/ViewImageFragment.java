/*
 * A dialog fragment that loads an image URL with Picasso into its view and closes on a tap on its
 * root view. getInstance stores the URL in the fragment's arguments, which survive recreation, and
 * onCreateView reads it back.
 */
package com.cyvaren.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

/** Shows an image attachment full size; a tap closes it. */
public class ViewImageFragment extends DialogFragment {

    private static final String URL = "url";

    public static ViewImageFragment getInstance(String url) {
        ViewImageFragment fragment = new ViewImageFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        // Arguments rather than a constructor parameter, because the framework recreates fragments
        // with the empty constructor and restores only the arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_image_fragment, container, false);
        ImageView image = view.findViewById(R.id.image);
        // requireArguments throws for an instance not made through getInstance; the placeholder
        // shows until the load finishes.
        Picasso.get().load(requireArguments().getString(URL)).placeholder(R.drawable.man).into(image);
        view.setOnClickListener(v -> dismiss());
        return view;
    }
}
