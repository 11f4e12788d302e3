/*
 * Shows the fee screen for the logged-in user: a header filled from the stored LoginResponse, and
 * a ViewPager of three child pages (all fees, make payment, fees status) tied to a TabLayout.
 * onCreateView builds the header, starts getFeeSymbol and installs the pages. It then picks a
 * starting page from a stored "fromwhere" value, a preference flag and two intent extras. Only
 * after that does it attach a tab listener that toggles textHelp and a page listener that restyles
 * three label views through goToPage. Every index check here relies on the page order set in
 * setupViewPager.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.FeeSymbol;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.parent.tools.Tools;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeeFragment extends Fragment {
    private TextView allFeesTab;
    private TextView feesStatusTab;
    private TextView makePaymentTab;
    private ViewPager viewPager;
    TabLayout tabLayout;
    SharedPreferenceManager sharedPreferenceManager;
    public static int outstanding;
    /**
     * Static, so it points at the help view of the most recently created fee view; the tab
     * listener shows it for page 1 and hides it for pages 0 and 2.
     */
    public static TextView textHelp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceManager = new SharedPreferenceManager(requireActivity().getApplicationContext());

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View mView = inflater.inflate(R.layout.fee_fragment, container, false);
        // The back button defers to the activity's own back handling.
        mView.findViewById(R.id.back_btn).setOnClickListener(v-> requireActivity().onBackPressed());
        // These three TextViews are separate labels restyled by goToPage, not the TabLayout's
        // tabs; note the id pairing, e.g. allFeesTab comes from timeline_tab2 and makePaymentTab
        // from timeline_tab.
        allFeesTab = mView.findViewById(R.id.timeline_tab2);
        makePaymentTab = mView.findViewById(R.id.timeline_tab);
        textHelp = mView.findViewById(R.id.textHelp);
        feesStatusTab = mView.findViewById(R.id.notification_tab);
        viewPager = mView.findViewById(R.id.view_pager);
        tabLayout = mView.findViewById(R.id.tabLayout);
        ImageView user_image = mView.findViewById(R.id.user_image);
        TextView user_name_field = mView.findViewById(R.id.user_name_field);
        TextView school_type_field = mView.findViewById(R.id.school_type_field);
        TextView class_field = mView.findViewById(R.id.class_field);
        TextView division_field = mView.findViewById(R.id.division_field);
        final SharedPreferenceManager prefs = new SharedPreferenceManager(requireActivity().getApplicationContext());
        // Expects stored user info whose data is a LoginResponse; any other type fails the cast
        // and no view is created.
        LoginResponse userdata = (LoginResponse) prefs.getUserInfo().getData();
        // The name is shown last name first, e.g. "Doe Jane Ann", or "Doe Jane" when there is no
        // middle name.
        if (userdata.getMiddleName() != null) {
            user_name_field.setText(String.format("%s", userdata.getLastName()+" " + userdata.getFirstName() + " " + userdata.getMiddleName()));
        } else {
            user_name_field.setText(String.format("%s",userdata.getLastName()+" "+ userdata.getFirstName()));
        }
        // The avatar loads asynchronously; the man drawable shows until the image arrives.
        Picasso.get().load(userdata.getAvatar()).placeholder(R.drawable.man).transform(new CircleTransform()).into(user_image);
        class_field.setText(String.format("Class: %s", userdata.getClassField()));
        division_field.setText(String.format("Division/Arm: %s", userdata.getDivisionArm()));
        school_type_field.setText(String.format("School Type: %s", userdata.getSchool_type()));

        // Runs before the pages exist and its reply lands later, so PayActivity.currency may still
        // hold an earlier value, or none, when the pages first show amounts.
        getFeeSymbol();

        // The adapter must be set before setupWithViewPager, which builds one tab per page from
        // the titles given in setupViewPager; MODE_FIXED shows all three tabs at once without
        // scrolling.
        setupViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        // goToPage runs for none of these page choices because the page listener is attached last.
        if (prefs.getFromwhere().equals("report")) {
            viewPager.setCurrentItem(1);
        }
        // The flag is read from the "APP_TARTGET" preferences; when it is false or was never
        // stored, the screen also opens on page 1.
        boolean studentFeeIcon = requireActivity().getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE).getBoolean("student_fee_icon", false);
        if (!studentFeeIcon) {
            viewPager.setCurrentItem(1);
        }
        // This runs when either check above chose page 1; on page 0 the layout's own visibility
        // holds until the next check.
        if(viewPager.getCurrentItem() == 1){
            textHelp.setVisibility(View.VISIBLE);
        }

        // The receipt extra overrides the choices above and opens page 2.
        if (requireActivity().getIntent() != null && requireActivity().getIntent().getBooleanExtra("movetoReciept",false)){
            viewPager.setCurrentItem(2);
        }
        // Page 0 remains only when none of the checks fired, e.g. fromwhere is not "report", the
        // flag is true and there is no receipt extra.
        if (viewPager.getCurrentItem() == 0) {
            textHelp.setVisibility(View.GONE);
        }
        // The choices above land on page 1, or on page 2 when the receipt is asked for.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() != 0 && tab.getPosition() != 2) {
                    textHelp.setVisibility(View.VISIBLE);
                } else {
                    textHelp.setVisibility(View.GONE);
                }
                // Keeps the pager on the tapped tab; the listener added by setupWithViewPager does
                // the same.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // This comes after the tab listener, so moving to page 2 here also selects tab 2 through
        // setupWithViewPager, and the listener above hides the help; goToPage still does not run.
        String push_type = requireActivity().getIntent().getStringExtra("push_type");
        // Only an exact, case-sensitive match of the push type opens page 2.
        if (push_type != null && push_type.equals("Cyvaren School Management System")) {
            viewPager.setCurrentItem(2);
        }
        // From here on, every page change by swipe or tab tap restyles the three labels through
        // goToPage.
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
        return mView;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The pages live in this fragment's child fragment manager; their add order fixes the
        // indexes 0, 1 and 2 that onCreateView, the tab listener and goToPage test.
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());
        adapter.addFragment(new AllFeeFragment(), "All Fees Details");
        adapter.addFragment(new FeeDetailFragment(), "Make Payment");
        adapter.addFragment(new FeesStatusFragment(), "Fees Status");
        viewPager.setAdapter(adapter);
    }

    /**
     * Shows a progress dialog, then posts the user name to get the currency symbol. Status 200
     * stores the data in PayActivity.currency. Any other status clears it to "" and toasts the
     * server message. A successful reply with no body leaves currency unchanged, and so does any
     * reply that comes after the fragment has left its activity.
     */
    public void getFeeSymbol() {
        // Reads the user name through its own manager instance, so a stored user is needed here as
        // in onCreateView.
        SharedPreferenceManager spm = new SharedPreferenceManager(requireActivity().getApplicationContext());
        // Shown before enqueue; hide is called first in both callbacks, ahead of the isAdded
        // check, so it also runs on the early-return paths.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        // Retrofit runs the call off the main thread and delivers both callbacks on the main
        // thread.
        Call<FeeSymbol> call = apiService.getFeeSymbolPost(Constants.getHeaders(), ((LoginResponse) spm.getUserInfo().getData()).getUserName());
        call.enqueue(new Callback<FeeSymbol>() {
            @Override
            public void onResponse(Call<FeeSymbol> call, Response<FeeSymbol> response) {
                new ShowDialog(getActivity()).hide(true);
                // The user may have left the fee screen meanwhile: nothing left to show it on.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // statusCode is the server's own code inside the body, checked separately
                        // from the HTTP status tested above.
                        if (response.body().getStatusCode() == 200) {
                            PayActivity.currency = response.body().getData();
                        } else {
                            PayActivity.currency = "";
                            Toast.makeText(requireActivity().getApplicationContext(), "" + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Non-2xx HTTP replies show the text that Tools.errorMessage builds from the
                    // response.
                    Toast.makeText(requireActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FeeSymbol> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (!isAdded()) {
                    return;
                }
                // The exact unknown-host message, compared ignoring case, gets a connectivity
                // hint; every other failure shows its raw message after a leading space.
                if ("Unable to resolve host \"school-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Highlights the label of the selected page: 16sp, black text and nav_on. The other two get
     * 14sp, navigation_disable and nav_off. Page 0 maps to allFeesTab, 1 to makePaymentTab and 2 to
     * feesStatusTab; any other value changes nothing.
     */
    private void goToPage(int pageNum) {
        // The cases differ only in which label gets the selected style; a page added in
        // setupViewPager would need its own case and label.
        switch (pageNum) {
            case 0:
                allFeesTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                makePaymentTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                feesStatusTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                allFeesTab.setBackgroundResource(R.drawable.nav_on);
                makePaymentTab.setBackgroundResource(R.drawable.nav_off);
                feesStatusTab.setBackgroundResource(R.drawable.nav_off);
                allFeesTab.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.black));
                makePaymentTab.setTextColor(ContextCompat.getColor(requireActivity(), R.color.navigation_disable));
                feesStatusTab.setTextColor(ContextCompat.getColor(requireActivity(), R.color.navigation_disable));
                break;
            case 1:
                allFeesTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                makePaymentTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                feesStatusTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                allFeesTab.setBackgroundResource(R.drawable.nav_off);
                makePaymentTab.setBackgroundResource(R.drawable.nav_on);
                feesStatusTab.setBackgroundResource(R.drawable.nav_off);
                allFeesTab.setTextColor(ContextCompat.getColor(requireActivity(), R.color.navigation_disable));
                makePaymentTab.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.black));
                feesStatusTab.setTextColor(ContextCompat.getColor(requireActivity(), R.color.navigation_disable));
                break;
            case 2:
                allFeesTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                makePaymentTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                feesStatusTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                allFeesTab.setBackgroundResource(R.drawable.nav_off);
                makePaymentTab.setBackgroundResource(R.drawable.nav_off);
                feesStatusTab.setBackgroundResource(R.drawable.nav_on);
                allFeesTab.setTextColor(ContextCompat.getColor(requireActivity(), R.color.navigation_disable));
                makePaymentTab.setTextColor(ContextCompat.getColor(requireActivity(), R.color.navigation_disable));
                feesStatusTab.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.black));
                break;
        }
    }
}
