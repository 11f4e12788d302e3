/*
 * Robolectric tests of the bus routes list that a logged-in teacher opens from the home's bus
 * button. The helper routes() builds the home, taps the button, waits for BusTeacherFragment to
 * replace the content and for its first row to appear. The tests then compare that row's labels
 * with the first entry of the portal's "bus_routes" table.
 */
package com.cyvaren.app.teacher.menu.item.bus;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.teacher.TeacherNotificationActivityNormal;
import com.cyvaren.app.teacher.TeacherTestSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusTeacherFragmentTest {

    /** Staff open Bus routes on the home; the list once its first row is shown. */
    private static RecyclerView routes() {
        TeacherNotificationActivityNormal home = Robolectric.buildActivity(TeacherNotificationActivityNormal.class, TeacherTestSupport.logIn("Teacher", "bola.teacher")).setup().get();
        home.findViewById(R.id.bus_btn).performClick();
        // The fragment replacement is committed asynchronously, so the test waits until the
        // container holds a BusTeacherFragment before it looks up the list.
        AppTestSupport.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BusTeacherFragment);
        RecyclerView routes = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView().findViewById(R.id.recycler);
        // Routes arrive from the portal after the fragment is shown, so the list is returned only
        // once it has a row.
        AppTestSupport.idleUntil(() -> routes.getChildCount() > 0);
        return routes;
    }

    @Test
    public void staffSeeTheBusRoutes() {
        // Expected values are read from the seed table, so the test follows the data. The name
        // label is "Bus Name-" plus bus_name, and the route label is "Bus Route-" plus route.
        JsonObject route = AppTestSupport.portal().table("bus_routes").get(0).getAsJsonObject();
        RecyclerView routes = routes();

        assertEquals("Bus Name-" + route.get("bus_name").getAsString(), ((TextView) routes.getChildAt(0).findViewById(R.id.route_name)).getText().toString());
        assertEquals("Bus Route-" + route.get("route").getAsString(), ((TextView) routes.getChildAt(0).findViewById(R.id.route_date)).getText().toString());
    }

    @Test
    public void aRouteWithoutAPictureIsListed() {
        JsonObject route = AppTestSupport.portal().table("bus_routes").get(0).getAsJsonObject();
        // Blanks the first route's avatar in the portal's table before the screen loads. The test
        // then only requires the row to show its name.
        route.addProperty("avatar", "");
        RecyclerView routes = routes();

        assertEquals("Bus Name-" + route.get("bus_name").getAsString(), ((TextView) routes.getChildAt(0).findViewById(R.id.route_name)).getText().toString());
    }
}
