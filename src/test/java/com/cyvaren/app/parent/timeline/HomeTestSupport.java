/*
 * Shared helpers for the home tests. They log in through the login flow, open the home with the
 * intent that flow produced, and read the queue of started activities. texts and showing both walk
 * only visible views, depth first in child order, so a hidden subtree never counts. showing
 * repeats its search while idling until the text appears, and pullToRefresh climbs from a shown
 * view to its refresh layout and calls that layout's listener directly.
 */
package com.cyvaren.app.parent.timeline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the home tests share: logging in to the home, the texts on screen, the screens started. */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** Logs in through the login screen and opens the home with the intent the login started. */
    public static MainActivity openHome(String type, String name) {
        // setup takes the activity through create, start and resume, so the home loads as it would
        // on screen.
        return Robolectric.buildActivity(MainActivity.class, homeAfterLogIn(type, name)).setup().get();
    }

    /** Logs in through the login screen; the intent it started the home with. */
    public static Intent homeAfterLogIn(String type, String name) {
        Intent home = AppTestSupport.logIn(type, name, "secret");
        // Fails early if the login went anywhere but the home.
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** The next screen the app started, which must be of that class. */
    public static Intent nextStarted(Class<?> activity) {
        // Takes the next intent off the application's queue of started activities, so each call
        // consumes one; the assertion fails when nothing was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The shown texts under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // GONE and INVISIBLE views are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // TextView subclasses such as Button and EditText are collected too.
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Waits until the screen under root shows the text, and returns the view that shows it. */
    public static View showing(View root, String text) {
        // A one-element array holds the match because the lambda can only capture an effectively
        // final variable; each poll stores its result there.
        View[] found = new View[1];
        try {
            AppTestSupport.idleUntil(() -> (found[0] = find(root, text)) != null);
        } catch (AssertionError e) {
            // Replaces the bare timeout failure with one that lists every visible text, so the
            // failure shows what was on screen instead.
            throw new AssertionError("\"" + text + "\" is not shown in " + texts(root));
        }
        return found[0];
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Needs an exact match of the whole text, and the first match in depth-first order is
        // returned.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), text);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Pulls the list that shows this view down, as the user's swipe does: it spins and asks for its refresh. */
    public static SwipeRefreshLayout pullToRefresh(View shown) throws ReflectiveOperationException {
        View view = shown;
        // Precondition: shown must sit under a SwipeRefreshLayout, or the climb runs out of views.
        while (!(view instanceof SwipeRefreshLayout)) {
            view = (View) view.getParent();
        }
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view;
        // setRefreshing only starts the spinner and does not call the listener, so the listener is
        // read from the private field and called by hand.
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return layout;
    }
}
