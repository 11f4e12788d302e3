/*
 * Abstract host activity. Subclasses supply the first fragment, its tag and their menu position;
 * this class supplies the drawer, the menu, fragment navigation, and the siblings and logout
 * actions. onCreate adds the first fragment only on a fresh start, because after recreation the
 * FragmentManager restores its own. getFragment replaces the container and records each step on
 * the back stack under the fragment's class name, and onBackPressed closes the host instead of
 * popping the last remaining entry.
 */
package com.cyvaren.app.parent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.adapter.SiblingsAdapter;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.menu.items.bus.BusActivity;
import com.cyvaren.app.parent.menu.items.communication.CommunicationActivity;
import com.cyvaren.app.parent.menu.items.document.DocumentActivity;
import com.cyvaren.app.parent.menu.items.event.EventActivity;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.parent.menu.items.galleries.video.VideoGalleryActivity;
import com.cyvaren.app.parent.menu.items.info.InfoSchoolActivity;
import com.cyvaren.app.parent.menu.items.medical.MedicalActivity;
import com.cyvaren.app.parent.menu.items.report.StudentReportActivity;
import com.cyvaren.app.parent.menu.items.student.profile.StudentProfileActivity;
import com.cyvaren.app.parent.menu.items.suggestion.SuggestionActivity;
import com.cyvaren.app.parent.menu.items.timetable.TimetableActivity;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Host of the app's screens: shows {@link #getCurrentFragment()} first and then each fragment
 * handed to {@link #getFragment(Fragment)}, keeping a back history. Its menu (R.array.parent_menu)
 * lists the parent screens by position, {@link #getCurrentMenuPosition()} marking the current one.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * These indexes of R.array.parent_menu run actions instead of opening a host, so the array
     * must keep these two entries at these positions.
     */
    private static final int MENU_SIBLINGS = 13;
    private static final int MENU_LOGOUT = 14;

    public abstract Fragment getCurrentFragment();

    public abstract String getCurrentName();

    public abstract int getCurrentMenuPosition();

    /** Visibility of the menu; a host without a menu returns {@link View#GONE}. */
    public int menuVisibility() {
        return View.VISIBLE;
    }

    /** Whether Back from the first fragment leaves it in the history (true) or closes the host. */
    public boolean saveHistoryForFirstFragment() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setUpMenu();
        // A non-null state means the FragmentManager has already restored the fragments; adding
        // the first one again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, getCurrentFragment(), getCurrentName());
            if (saveHistoryForFirstFragment()) {
                // Putting the first fragment on the back stack gives a count of 1, which
                // onBackPressed treats as "close the host".
                transaction.addToBackStack(getCurrentName());
            }
            transaction.commit();
        }
    }

    /**
     * The host a menu entry opens, by the position the host's getCurrentMenuPosition returns; null
     * while it is not in the build, which hides the entry. One line per host.
     */
    private static Class<?> menuHost(int position) {
        // Positions 0 to 12 are hosts; any other position returns null, which setUpMenu uses to
        // skip the entry.
        switch (position) {
            case 0: return MainActivity.class;
            case 1: return FeeActivity.class;
            case 2: return EventActivity.class;
            case 3: return StudentReportActivity.class;
            case 4: return DocumentActivity.class;
            case 5: return SuggestionActivity.class;
            case 6: return CommunicationActivity.class;
            case 7: return MedicalActivity.class;
            case 8: return BusActivity.class;
            case 9: return TimetableActivity.class;
            case 10: return InfoSchoolActivity.class;
            case 11: return VideoGalleryActivity.class;
            case 12: return StudentProfileActivity.class;
            default:
                return null;
        }
    }

    private void setUpMenu() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        View menuButton = findViewById(R.id.menu_button);
        ListView menuList = findViewById(R.id.menu_list);
        // menuVisibility is called three times, so a subclass should return the same value on
        // every call.
        menuButton.setVisibility(menuVisibility());
        menuList.setVisibility(menuVisibility());
        if (menuVisibility() != View.VISIBLE) {
            // Locking the drawer closed stops a swipe from opening an empty menu.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return;
        }
        String[] titles = getResources().getStringArray(R.array.parent_menu);
        List<Integer> positions = new ArrayList<>();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // positions records the array index of each shown entry, because list rows and menu
            // positions differ once any entry is skipped; titles beyond index 14 are never shown.
            if (menuHost(i) != null || i == MENU_SIBLINGS || i == MENU_LOGOUT) {
                positions.add(i);
                entries.add(titles[i]);
            }
        }
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, entries));
        // indexOf turns the host's menu position into a list row; -1 means the position is not
        // shown, and nothing is checked.
        int current = positions.indexOf(getCurrentMenuPosition());
        if (current >= 0) {
            menuList.setItemChecked(current, true);
        }
        menuList.setOnItemClickListener((parent, view, index, id) -> {
            drawer.closeDrawers();
            // Maps the tapped list row back to its menu position before acting on it.
            openMenuEntry(positions.get(index));
        });
        menuButton.setOnClickListener(v -> drawer.openDrawer(GravityCompat.START));
    }

    private void openMenuEntry(int position) {
        if (position == MENU_SIBLINGS) {
            showSiblings();
        } else if (position == MENU_LOGOUT) {
            logout();
        } else if (position != getCurrentMenuPosition()) {
            if (menuHost(position) == FeeActivity.class) {
                // the fees from the menu list every term, not the one a report's Pay asked for
                new SharedPreferenceManager(this).setFromwhere("menu");
            }
            // The new host opens on top, so this one stays in the activity stack behind it.
            startActivity(new Intent(this, menuHost(position)));
        }
    }

    /** The children of the logged-in user's family, each with a switch that moves the app to them. */
    private void showSiblings() {
        ApiInterface service = APIClient.getClient().create(ApiInterface.class);
        // Sent with the bearer headers; the reply shows the list, forces a logout, or shows a
        // message.
        service.getSibblingsList(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<LoginResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<LoginResponse>>> call, Response<BaseResponse<List<LoginResponse>>> response) {
                BaseResponse<List<LoginResponse>> body = response.body();
                if (body != null && body.isOk() && body.getData() != null) {
                    RecyclerView siblings = new RecyclerView(BaseActivity.this);
                    siblings.setLayoutManager(new LinearLayoutManager(BaseActivity.this));
                    // The adapter gets its own copy of the returned list.
                    siblings.setAdapter(new SiblingsAdapter(new ArrayList<>(body.getData()), BaseActivity.this));
                    new AlertDialog.Builder(BaseActivity.this)
                            .setTitle(getResources().getStringArray(R.array.parent_menu)[MENU_SIBLINGS])
                            .setView(siblings)
                            .show();
                } else if (body != null && body.isLogout()) {
                    Tools.logout(BaseActivity.this);
                } else {
                    // With no parsed body, for example after a non-2xx reply, the toast shows the
                    // HTTP status message.
                    Toast.makeText(getApplicationContext(), body == null ? response.message() : body.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<LoginResponse>>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Logs out on the server, then forgets the user and opens the login screen. */
    private void logout() {
        ApiInterface service = APIClient.getClient().create(ApiInterface.class);
        // Sends the device id that LoginActivity stored in Constants.
        service.logout(Constants.getHeaders(), Constants.android_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse body = response.body();
                if (body != null && body.isOk()) {
                    // Local data is cleared only after the server confirms, so a failed call
                    // leaves the user logged in here.
                    new SharedPreferenceManager(getApplicationContext()).logOut();
                    Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back cannot
                    // return to a logged-in screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (body != null && body.isLogout()) {
                    Tools.logout(BaseActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), body == null ? response.message() : body.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void getFragment(Fragment fragment) {
        getFragment(fragment, null);
    }

    public void getFragment(Fragment fragment, Bundle bundle) {
        if (bundle != null) {
            // A bundle replaces the fragment's arguments; null leaves any arguments already set.
            fragment.setArguments(bundle);
        }
        // The class name serves as both the tag and the back-stack name, so two fragments of one
        // class share a name.
        String name = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, name)
                .addToBackStack(name)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // the first fragment kept in the history is not popped into an empty host
        if (saveHistoryForFirstFragment() && getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /** The device clock differs from the network time: the phone's time must be corrected. */
    public void showTimegapDialog() {
        // Not cancelable, so only OK closes it; the dialog itself does not change the clock.
        new AlertDialog.Builder(this)
                .setTitle(R.string.time_gap_title)
                .setMessage(R.string.time_gap_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
