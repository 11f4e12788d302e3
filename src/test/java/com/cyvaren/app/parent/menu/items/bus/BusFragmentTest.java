/*
 * Checks the parent's bus screen. Seeded routes are listed, and tapping a route opens a popup with
 * the driver and times, whose phone icon starts a dial intent. A refused, offline or late refresh
 * must stop the spinner and must not crash. The screen is started through InfoScreens, and the
 * failure cases are set up with portal overrides and AppTestSupport helpers.
 */
package com.cyvaren.app.parent.menu.items.bus;

import static com.cyvaren.app.parent.menu.items.info.InfoScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.info.InfoScreens;
import com.cyvaren.portal.Portal;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusFragmentTest {

    private Portal portal;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        AppTestSupport.logIn("Parent", "chidi.parent", "secret");
    }

    /**
     * Sends a down/up pair through the list itself, 5 pixels inside the child's top-left corner
     * and 50 ms apart, so the tap passes through the list's own touch handling.
     */
    private static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + 5;
        float y = child.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void routesAreListedAndTheDriverIsDialled() {
        BusActivity activity = InfoScreens.start(BusActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Both seeded routes are shown.
        assertEquals(2, InfoScreens.rows(list));
        assertTrue(texts(list).contains("Number Plate-LND 123 AB"));

        tap(list, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(popup.getContentView()).contains("Femi Ola"));
        // The popup shows the driver's name and the route's time window.
        assertTrue(texts(popup.getContentView()).contains("06:30 - 07:15"));

        popup.getContentView().findViewById(R.id.imageView48).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the driver's number as a tel: URI.
        assertEquals("tel:08031234567", dial.getDataString());
    }

    @Test
    public void aRefusedOrFailedRefreshStopsItsSpinnerAndLeavingBeforeTheAnswerIsNoCrash() {
        BusActivity activity = InfoScreens.start(BusActivity.class);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // The fragment is taken from fragment_container so its onRefresh can be called directly,
        // as a swipe would.
        BusFragment bus = (BusFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The override is set after the first load succeeded, so only the refresh fails.
        portal.override("GET bus/routes", ex -> new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        // The spinner is switched on first so the test can see the failed answer switch it off.
        refresh.setRefreshing(true);
        bus.onRefresh();
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error 502", ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());

        // The same refresh, without a network, must also stop the spinner.
        assertTrue(AppTestSupport.offlineRefreshStops(portal, refresh, bus));

        // A second screen is destroyed before its 502 answer arrives; the test passes only if
        // handling that late answer throws nothing.
        AppTestSupport.answerAfter(portal, "GET bus/routes", new MockResponse().setResponseCode(502),
                () -> Robolectric.buildActivity(BusActivity.class).setup().pause().stop().destroy());
    }
}
