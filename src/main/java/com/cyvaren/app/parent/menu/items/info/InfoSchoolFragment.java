/*
 * Requests the school profile as soon as the fragment is created and, on success, fills a two-page
 * ViewPager and the school picture from it. The request starts in onCreate, but updateUi writes to
 * viewPager and schoolImage, which only onCreateView assigns, so a success response relies on the
 * view having been created first. Tab taps and page swipes both lead to goToPage, which restyles
 * the two tabs so the selected one gets black text and the red underline.
 */
package com.cyvaren.app.parent.menu.items.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * School info screen: the school picture plus a two-page pager (about and teachers tabs)
 * built from the school profile.
 */
public class InfoSchoolFragment extends Fragment {

    private ViewPager viewPager;
    private LinearLayout tabContainer;
    private ImageView schoolImage;
    private TextView aboutTab;
    private TextView teachersTab;
    /**
     * Rebuilt from the fresh profile on every successful load, replacing any adapter already set
     * on the pager.
     */
    private SchoolProfilePagerAdapter pagerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSchoolProfile();
    }

    public void getSchoolProfile() {
        // A progress dialog is shown for the request; both callbacks hide it first, even before
        // checking whether the fragment is still attached.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<GetSchoolProfileResponse>> call = apiInterface.getSchoolProfile(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<GetSchoolProfileResponse>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<GetSchoolProfileResponse>> call, @NonNull Response<BaseResponse<GetSchoolProfileResponse>> response) {
                new ShowDialog(getActivity()).hide(true);
                // The fragment can be detached while the request is in flight; getActivity() is
                // then null and every toast below would need it, so the callback stops here.
                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            updateUi(response.body().getData());
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<GetSchoolProfileResponse>> call, @NonNull Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                // Only an exact, case-insensitive match with this one host-resolution message gets
                // the connection hint; any other failure shows its raw message after a leading
                // space.
                if ("Unable to resolve host \"api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void updateUi(GetSchoolProfileResponse data) {
        // The child fragment manager is used because the pages live inside this fragment rather
        // than directly in the activity.
        pagerAdapter = new SchoolProfilePagerAdapter(getActivity(), getChildFragmentManager(), data);
        viewPager.setAdapter(pagerAdapter);

        // Called directly because setting an adapter does not fire onPageSelected for the first
        // page, so without it the tabs would keep their layout styling.
        goToPage(0);

        Picasso.get()
                .load(data.getSchoolPicture())
                .placeholder(R.drawable.ic_notification)
                .into(schoolImage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.info_school_fragment, container, false);

        // The back arrow defers to the activity's own back handling instead of popping this
        // fragment itself.
        v.findViewById(R.id.back_btn).setOnClickListener(v1 -> getActivity().onBackPressed());

        schoolImage = v.findViewById(R.id.school_image);
        // The about and teachers tabs reuse the timeline_tab and notification_tab ids from the
        // layout.
        aboutTab = v.findViewById(R.id.timeline_tab);
        teachersTab = v.findViewById(R.id.notification_tab);

        tabContainer = v.findViewById(R.id.tab_container);
        viewPager = v.findViewById(R.id.view_pager);

        // Taps only move the pager; styling follows through onPageSelected, which does not fire
        // when the tapped tab is already the current page.
        aboutTab.setOnClickListener(tab -> viewPager.setCurrentItem(0));
        teachersTab.setOnClickListener(tab -> viewPager.setCurrentItem(1));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                goToPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return v;
    }

    /**
     * Positions other than 0 and 1 match no case and leave both tabs as they are.
     */
    private void goToPage(int pos) {
        switch (pos) {
            case 0:
                teachersTab.setBackgroundResource(R.drawable.bg_red_line);
                aboutTab.setBackgroundResource(R.drawable.bg_red_line);

                // Comes after setBackgroundResource and replaces it, so only the about tab
                // keeps the red line. Swapping the order would underline both tabs.
                teachersTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android
                        .R.color.transparent));
                aboutTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                teachersTab.setTextColor(ContextCompat.getColor(getActivity(), R.color
                        .line_color_dark_grey));
                break;
            case 1:
                // The about tab's background is replaced with transparent before the teachers tab
                // gets the red line, so only the teachers tab shows it.
                aboutTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R
                        .color.transparent));
                teachersTab.setBackgroundResource(R.drawable.bg_red_line);

                aboutTab.setTextColor(ContextCompat.getColor(getActivity(), R.color
                        .line_color_dark_grey));
                teachersTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                break;
        }
    }

}
