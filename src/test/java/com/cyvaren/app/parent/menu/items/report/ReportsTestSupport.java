package com.cyvaren.app.parent.menu.items.report;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.LoginActivity;

import org.robolectric.Robolectric;

/** What the report and profile tests share: logging in through the login screen, tapping a row. */
public final class ReportsTestSupport {

    private ReportsTestSupport() {
    }

    public static void logIn(String userName) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner types = login.findViewById(R.id.user_type_spinner);
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).toString().equals("Student")) {
                types.setSelection(i);
            }
        }
        ((EditText) login.findViewById(R.id.username_edit)).setText(userName);
        ((EditText) login.findViewById(R.id.password_edit)).setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        SharedPreferenceManager preferences = new SharedPreferenceManager(login);
        AppTestSupport.idleUntil(() -> preferences.getUserInfo() != null && preferences.getUserInfo().getData() != null);
    }

    /** A finger's tap on a row, as RecyclerItemClickListener sees it. */
    public static void tapRow(RecyclerView recycler, int position) {
        View row = recycler.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
