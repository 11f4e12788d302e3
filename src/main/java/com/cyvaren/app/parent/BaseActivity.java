package com.cyvaren.app.parent;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyvaren.app.R;

/**
 * Host of the app's screens: shows {@link #getCurrentFragment()} first and then each fragment
 * handed to {@link #getFragment(Fragment)}, keeping a back history.
 */
public abstract class BaseActivity extends AppCompatActivity {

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
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, getCurrentFragment(), getCurrentName());
            if (saveHistoryForFirstFragment()) {
                transaction.addToBackStack(getCurrentName());
            }
            transaction.commit();
        }
    }

    public void getFragment(Fragment fragment) {
        getFragment(fragment, null);
    }

    public void getFragment(Fragment fragment, Bundle bundle) {
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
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
        new AlertDialog.Builder(this)
                .setTitle(R.string.time_gap_title)
                .setMessage(R.string.time_gap_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
