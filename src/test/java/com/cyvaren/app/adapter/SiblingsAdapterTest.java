/*
 * Robolectric tests of the siblings dialog, opened from a parent's home menu, where switching a
 * row on moves the app to that sibling's account. setUp logs in as the seeded parent, whose stored
 * id is 201, and opens the dialog from the menu. It keeps the preferences used to see which user
 * is stored. Each test switches a row on with switchOn, then checks the stored user and token, the
 * restarted home, the popup for an inactive account, or that rebinding rows while scrolling sends
 * no switch request.
 */
package com.cyvaren.app.adapter;

import static com.cyvaren.app.parent.timeline.HomeTestSupport.nextStarted;
import static com.cyvaren.app.parent.timeline.HomeTestSupport.openHome;
import static com.cyvaren.app.parent.timeline.HomeTestSupport.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.cyvaren.portal.Portal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SiblingsAdapterTest {

    private Portal portal;
    /**
     * Read after the app has changed the stored user, to see which account is now current.
     */
    private SharedPreferenceManager preferences;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        MainActivity home = openHome("Parent", "chidi.parent");
        preferences = new SharedPreferenceManager(home);
        ListView menu = home.findViewById(R.id.menu_list);
        // The second-to-last menu item opens the siblings dialog that switchOn waits for.
        menu.performItemClick(null, menu.getCount() - 2, 0);
    }

    @Test
    public void switchingASiblingOnMovesTheAppToThemAndReopensTheHome() {
        // Names carry a trailing space, as the rows show them, because matching is exact.
        switchOn("Tobi Okafor ");

        AppTestSupport.idleUntil(() -> preferences.getUserInfo().getData().getId() == 102);
        // The stored token must equal the api_token in row 1 of the users table, the switched
        // account's row.
        assertEquals(portal.table("users").get(1).getAsJsonObject().get("api_token").getAsString(), preferences.getAccessToken());
        assertEquals(true, preferences.isStudent());
        // The home is started again for the new account.
        nextStarted(MainActivity.class);
    }

    @Test
    public void anInactiveSiblingShowsWhyAndStaysOff() {
        SwitchCompat emeka = switchOn("Emeka Okafor ");

        // The latest dialog is now the popup explaining the inactive account, not the siblings
        // list.
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        showing(popup, "Emeka's account is inactive until the school fees are paid. Please contact the school.");
        assertFalse(emeka.isChecked());
        // The parent's account, id 201, stays stored.
        assertEquals(Integer.valueOf(201), preferences.getUserInfo().getData().getId());
    }

    @Test
    public void aRowRecycledForAnotherSiblingShowsThatSiblingAndSwitchesNobody() {
        switchOn("Tobi Okafor ");
        AppTestSupport.idleUntil(() -> preferences.getUserInfo().getData().getId() == 102);
        Dialog before = ShadowDialog.getLatestDialog();
        // The restarted home is built from its intent, and its menu opens the siblings dialog
        // again, now with the switched account as current.
        ListView menu = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get().findViewById(R.id.menu_list);
        menu.performItemClick(null, menu.getCount() - 2, 0);
        // A new AlertDialog is awaited, because the earlier dialog stays the latest until the
        // menu's request is answered.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View tobi = (View) showing(root, "Tobi Okafor ").getParent();
        View ada = (View) showing(root, "Ada Okafor Ngozi").getParent();
        // Both name views sit in row layouts whose parent is the RecyclerView.
        RecyclerView list = (RecyclerView) tobi.getParent();
        RecyclerView.ViewHolder tobiRow = list.getChildViewHolder(tobi);
        RecyclerView.ViewHolder adaRow = list.getChildViewHolder(ada);
        // Saved before rebinding, because the holder's position changes once it is bound to
        // another row.
        int tobiAt = tobiRow.getAdapterPosition();

        // scrolling binds Tobi's (the current account's) holder to Ada's row, and Ada's to Tobi's
        list.getAdapter().bindViewHolder(tobiRow, adaRow.getAdapterPosition());
        SwitchCompat recycled = tobi.findViewById(R.id.onSwitch);
        // The current account's holder, now showing another sibling, must drop the checked and
        // unclickable state of the current row.
        assertFalse(recycled.isChecked());
        assertTrue(recycled.isClickable());
        // Binds the holders back to their own rows, so the list is as shown before.
        list.getAdapter().bindViewHolder(adaRow, tobiAt);
        // Emeka's switch, whose answer comes after that of any request the binding sent
        Dialog siblings = ShadowDialog.getLatestDialog();
        switchOn("Emeka Okafor ");
        // switchOn's own wait ends at once here, since the stored id is already 102 rather than
        // 201. So the test waits for the inactive popup itself.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != siblings);
        assertEquals(Integer.valueOf(102), preferences.getUserInfo().getData().getId());
        // No request asked to switch to user 101, which shows that rebinding the row fired no
        // switch.
        assertTrue(portal.requests().stream().noneMatch(r -> r.getPath().contains("user_id=101")));
    }

    /** Turns on the switch in the row of the sibling's name in the siblings dialog. */
    private SwitchCompat switchOn(String name) {
        // Only an AlertDialog counts as the siblings list, so any other dialog shown first is
        // waited past.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog siblings = ShadowDialog.getLatestDialog();
        // The name's TextView sits in the same row as the switch.
        ViewGroup row = (ViewGroup) showing(siblings.getWindow().getDecorView(), name).getParent();
        SwitchCompat onSwitch = row.findViewById(R.id.onSwitch);
        onSwitch.performClick();
        // Ends when another dialog replaces the list, or when the stored user is no longer the
        // parent 201.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != siblings || preferences.getUserInfo().getData().getId() != 201);
        return onSwitch;
    }
}
