/*
 * Shows a school profile passed in as a serialized fragment argument: the school message rendered
 * from HTML with clickable links, opening hours, the admin's avatar, name and designation, and
 * icons for email, phone and website. newInstance stores the profile under "item", onCreate reads
 * it back into data, and every view binding and click listener in onCreateView reads that same
 * data. The phone icon opens a pick list of numbers, then a confirmation dialog, and only "Yes"
 * places the call through Tools.doCall.
 */
package com.cyvaren.app.parent.menu.items.info;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.LoadImage;
import com.squareup.picasso.Picasso;

public class AboutUsFragment extends Fragment {

    private TextView bigInfo;
    private ImageView webSite;
    private ImageView schoolEmail;
    private ImageView schoolPhones;
    private TextView workingTime;
    private GetSchoolProfileResponse data;
    private TextView principalName,adminDesignation;
    private GetSchoolProfileResponse.Teacher mainTeacher;
    private ImageView principalAvatar;

    /**
     * The "item" key must match the one read in onCreate; creating the fragment any other way
     * leaves getArguments() null there.
     */
    public static Fragment newInstance(GetSchoolProfileResponse item) {
        Fragment fragment = new AboutUsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = (GetSchoolProfileResponse) getArguments().getSerializable("item");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_us_fragment, container, false);

        bigInfo = v.findViewById(R.id.big_info);
        webSite = v.findViewById(R.id.web_site);
        schoolEmail = v.findViewById(R.id.school_email);
        schoolPhones = v.findViewById(R.id.img_phone);
        workingTime = v.findViewById(R.id.working_time);
        principalAvatar = v.findViewById(R.id.imageView37);
        principalName = v.findViewById(R.id.textView108);
        adminDesignation = v.findViewById(R.id.textView107);

        if (data.getSchoolMessage() != null) {
            // For each image tag, fromHtml asks this getter for a drawable; the returned
            // placeholder is the same object handed to LoadImage together with the image source.
            Spanned htmlText = Html.fromHtml(data.getSchoolMessage(), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    LevelListDrawable drawable = new LevelListDrawable();
                    Drawable empty = getResources().getDrawable(R.drawable.ic_launcher_foreground);
                    // Level 0 maps to the placeholder, and the bounds are set from its intrinsic
                    // size because a drawable without bounds would be laid out at zero size in the
                    // text.
                    drawable.addLevel(0, 0, empty);
                    drawable.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
                    new LoadImage().execute(source, drawable);
                    return drawable;
                }
            }, null);

            bigInfo.setText(htmlText);

            bigInfo.setLinksClickable(true);
            // Linkify.ALL makes web addresses, emails, phone numbers and map addresses in the text
            // into links; LinkMovementMethod is what lets taps on those links reach their
            // handlers.
            Linkify.addLinks(bigInfo, Linkify.ALL);
            bigInfo.setMovementMethod(LinkMovementMethod.getInstance());

            // Hours are filled only when a school message exists, e.g. opening "08:00" and closing
            // "15:00" show as "08:00 - 15:00".
            workingTime.setText(String.format("%s - %s", data.getOpeningTime(), data.getClosingTime()));
        } else
            Toast.makeText(getActivity().getApplicationContext(), "Nothing to Show...", Toast
                    .LENGTH_SHORT).show();

        schoolEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email
                // addresses.
                emailIntent.setData(Uri.parse("mailto:" + data.schoolEmail));
                startActivity(Intent.createChooser(emailIntent, "Send feedback"));
            }
        });

        schoolPhones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupNumber();
            }
        });

        webSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = data.getSchoolWebsite();
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    url = "http://" + url;
                }
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                openUrlIntent.setData(Uri.parse(url));
                startActivity(openUrlIntent);
            }
        });

        updateUi();

        return v;
    }

    private void updateUi() {
        if(data!=null){
            // Picasso runs only for a non-empty avatar URL; the man drawable shows while it loads
            // and CircleTransform is applied to the result.
            if(data.schoolAdmin.getAvatar().length()>0){
                Picasso.get().load(data.schoolAdmin.getAvatar())
                        .placeholder(R.drawable.man)
                        .transform(new CircleTransform())
                        .into(principalAvatar);
            }
            principalName.setText(data.schoolAdmin.getName());
            adminDesignation.setText(data.schoolAdmin.getDesignation());
        }
    }

    private void showPopupNumber() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Phone Number:-");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
        // The list follows the order of data.schoolPhones; each label gets a " -type" suffix that
        // the selection handler strips again.
        for (GetSchoolProfileResponse.SchoolPhone schoolPhone : data.schoolPhones) {
            arrayAdapter.add(schoolPhone.phone + " -" + schoolPhone.type);
        }

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String entry = arrayAdapter.getItem(which);
                // The " -type" suffix added above is dropped, so "555-0100 -Office" becomes
                // "555-0100": cutting at the last " -" keeps a phone's own dashes.
                final String number = entry.substring(0, entry.lastIndexOf(" -"));
                // Choosing a number opens a second dialog, so a call never starts from a single
                // tap.
                AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
                builderInner.setMessage(number);
                builderInner.setTitle("Are you sure you want to call this number?");

                builderInner.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The confirmation dialog is dismissed first, then the stripped number is
                        // passed to Tools.doCall.
                        Tools.doCall(getActivity(), number);
                    }
                });
                builderInner.show();
            }
        });
        builder.show();
    }
}
