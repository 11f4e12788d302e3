package com.cyvaren.app.adapter;

import static com.cyvaren.app.parent.timeline.HomeTestSupport.nextStarted;
import static com.cyvaren.app.parent.timeline.HomeTestSupport.openHome;
import static com.cyvaren.app.parent.timeline.HomeTestSupport.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.cyvaren.portal.Portal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SiblingsAdapterTest {

    private Portal portal;
    private SharedPreferenceManager preferences;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        MainActivity home = openHome("Parent", "chidi.parent");
        preferences = new SharedPreferenceManager(home);
        ListView menu = home.findViewById(R.id.menu_list);
        menu.performItemClick(null, menu.getCount() - 2, 0);
    }

    @Test
    public void switchingASiblingOnMovesTheAppToThemAndReopensTheHome() {
        switchOn("Tobi Okafor ");

        AppTestSupport.idleUntil(() -> preferences.getUserInfo().getData().getId() == 102);
        assertEquals(portal.table("users").get(1).getAsJsonObject().get("api_token").getAsString(), preferences.getAccessToken());
        assertEquals(true, preferences.isStudent());
        nextStarted(MainActivity.class);
    }

    @Test
    public void anInactiveSiblingShowsWhyAndStaysOff() {
        SwitchCompat emeka = switchOn("Emeka Okafor ");

        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        showing(popup, "Emeka's account is inactive until the school fees are paid. Please contact the school.");
        assertFalse(emeka.isChecked());
        assertEquals(Integer.valueOf(201), preferences.getUserInfo().getData().getId());
    }

    /** Turns on the switch in the row of the sibling's name in the siblings dialog. */
    private SwitchCompat switchOn(String name) {
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog siblings = ShadowDialog.getLatestDialog();
        ViewGroup row = (ViewGroup) showing(siblings.getWindow().getDecorView(), name).getParent();
        SwitchCompat onSwitch = row.findViewById(R.id.onSwitch);
        onSwitch.performClick();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != siblings || preferences.getUserInfo().getData().getId() != 201);
        return onSwitch;
    }
}
