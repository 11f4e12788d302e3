/*
 * Helpers shared by the information-screen tests. start builds a host activity through Robolectric
 * with a plain component intent. It then idles until the host's recycler adapter reports items or
 * its no-info text is visible, so one call serves both a filled screen and an empty one. items and
 * visible are the null-tolerant probes behind that wait. rows forces a fixed-size measure and
 * layout so a RecyclerView creates its row views. texts calls rows first, then walks the view tree
 * depth first and collects the text of each shown TextView.
 */
package com.cyvaren.app.parent.menu.items.info;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the information screens' tests share: a screen started as the app starts it, its texts. */
public final class InfoScreens {

    private InfoScreens() {
    }

    /** Starts a host with the intent the menu (or a push) builds, and waits for its list to fill. */
    public static <A extends Activity> A start(Class<A> host) {
        A activity = Robolectric.buildActivity(host, new Intent(RuntimeEnvironment.getApplication(), host)).setup().get();
        // Either condition ends the wait: an adapter with items, or the visible empty-state text.
        // Without the second, a screen with nothing to show would never satisfy the wait.
        AppTestSupport.idleUntil(() -> items(activity.findViewById(R.id.recycler)) > 0
                || visible(activity.findViewById(R.id.noinfotext)));
        return activity;
    }

    static int items(RecyclerView list) {
        // Returns 0 when the view is missing or no adapter is attached yet, so the wait condition
        // can be polled before the list is set up.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static boolean visible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** The rows a list has laid out (after a layout pass). */
    public static int rows(View list) {
        // A view that is not a RecyclerView, or is not shown (isShown also checks its ancestors),
        // counts as no rows and is never laid out.
        if (!(list instanceof RecyclerView) || !list.isShown()) {
            return 0;
        }
        // An exact 1080 by 1920 measure and layout makes the RecyclerView attach the rows that fit
        // that area. getChildCount therefore counts laid-out rows, not adapter items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((RecyclerView) list).getChildCount();
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof RecyclerView) {
            // Lays a RecyclerView out first so its rows exist as children before the walk below
            // reaches them.
            rows(view);
        }
        // Buttons and EditTexts are TextViews too, so their text is collected. A TextView that is
        // not shown adds nothing and its children are not visited.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
