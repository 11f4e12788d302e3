/*
 * Hosts the fee flow inside the shared BaseActivity shell. It starts that flow on a new
 * FeeFragment each time one is asked for, and it marks menu entry 1 as the current one.
 */
package com.cyvaren.app.parent.menu.items.fee;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

/**
 * Host of the fee screens: FeeFragment first (it reads the extras movetoReciept and push_type),
 * then the payment screens the fee fragments push with getFragment.
 */
public class FeeActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new FeeFragment();
    }

    @Override
    public String getCurrentName() {
        return FeeActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 1;
    }
}
