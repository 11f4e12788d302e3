package com.cyvaren.app.parent.menu.items;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.portal.Portal;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonElement;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What the chat tests share: a parent logged in through the login screen, and a room to open. */
public final class ParentChats {

    private ParentChats() {
    }

    /** Fresh portal data and Firebase tree; chidi.parent (id 201) logs in as the app does it. */
    public static Portal logInAsParent() {
        Portal portal = AppTestSupport.portal();
        FirebaseDatabase.reset();
        // CyvaRenApp keeps the first application's context in a static for the whole process and
        // Constants reads the token through it; here each test starts a new application in one JVM.
        try {
            Field appContext = CyvaRenApp.class.getDeclaredField("appContext");
            appContext.setAccessible(true);
            appContext.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner types = login.findViewById(R.id.user_type_spinner);
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).toString().equals("Parent")) {
                types.setSelection(i);
            }
        }
        ((EditText) login.findViewById(R.id.username_edit)).setText("chidi.parent");
        ((EditText) login.findViewById(R.id.password_edit)).setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        AppTestSupport.idleUntil(() -> preferences.getUserInfo().getData() != null);
        return portal;
    }

    /** The intent a push or a list row opens a chat with: the room under "room". */
    public static Intent roomIntent(Class<?> screen, int id, String name, String staffOrAdmin) {
        GetMessagesRoomResponse room = new GetMessagesRoomResponse();
        room.id = id;
        room.name = name;
        room.staff_or_admin = staffOrAdmin;
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("room", room);
    }

    /** Another user (by portal id) signed in elsewhere: the headers of their requests. */
    public static Map<String, String> headersOf(Portal portal, int userId) {
        for (JsonElement user : portal.table("users")) {
            if (user.getAsJsonObject().get("id").getAsInt() == userId) {
                user.getAsJsonObject().addProperty("api_token", "token-" + userId);
            }
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer token-" + userId);
        return headers;
    }

    public static ApiInterface api() {
        return APIClient.getClient().create(ApiInterface.class);
    }

    /** The row at an adapter position, once the list is laid out. */
    public static View row(RecyclerView recycler, int position) {
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    /** The content of the popup the screen showed last. */
    public static View popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static int rows(RecyclerView recycler) {
        return recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
    }
}
