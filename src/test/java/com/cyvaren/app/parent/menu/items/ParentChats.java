/*
 * Static helpers shared by the chat tests. They log a parent in, build the intent that opens a
 * room, and act as another user against the same portal. They also lay out and read RecyclerView
 * rows, drive the long-press, delete and confirm popups and a fling, count recorded requests, and
 * count Firebase "messages" children. The helpers that touch rows, popups or Firebase idle or read
 * the main looper, so they run on the test thread after a screen is set up.
 */
package com.cyvaren.app.parent.menu.items;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.portal.Portal;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What the chat tests share: a parent logged in through the login screen, and a room to open. */
public final class ParentChats {

    /**
     * No instances; everything here is static.
     */
    private ParentChats() {
    }

    /** Fresh portal data and Firebase tree; chidi.parent (id 201) logs in as the app does it. */
    public static Portal logInAsParent() {
        Portal portal = AppTestSupport.portal();
        AppTestSupport.logIn("Parent", "chidi.parent", "secret");
        return portal;
    }

    /** The intent a push or a list row opens a chat with: the room under "room". */
    public static Intent roomIntent(Class<?> screen, int id, String name, String staffOrAdmin) {
        // The room travels as a serializable extra; its id, name and staff_or_admin are all a
        // screen receives, with staff_or_admin possibly null for groups.
        GetMessagesRoomResponse room = new GetMessagesRoomResponse();
        room.id = id;
        room.name = name;
        room.staff_or_admin = staffOrAdmin;
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("room", room);
    }

    /** Another user (by portal id) signed in elsewhere: the headers of their requests. */
    public static Map<String, String> headersOf(Portal portal, int userId) {
        // Writes api_token "token-<id>" onto the matching row of the portal's users table; for
        // userId 301 that is "token-301".
        for (JsonElement user : portal.table("users")) {
            if (user.getAsJsonObject().get("id").getAsInt() == userId) {
                // If no user has the id, nothing changes, but headers are still returned.
                user.getAsJsonObject().addProperty("api_token", "token-" + userId);
            }
        }
        Map<String, String> headers = new HashMap<>();
        // The bearer value must match the token just written, for example "Bearer token-301".
        headers.put("Authorization", "Bearer token-" + userId);
        return headers;
    }

    public static ApiInterface api() {
        // Requests made through this interface use the app's own client setup, so they reach the
        // same portal as the screen under test.
        return APIClient.getClient().create(ApiInterface.class);
    }

    /** The row at an adapter position, once the list is laid out. */
    public static View row(RecyclerView recycler, int position) {
        // Measuring and laying out into a fixed 480x800 box makes the layout manager place
        // children; without it findViewByPosition returns null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        // Null when the position is not among the laid-out rows.
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    /** The content of the popup the screen showed last. */
    public static View popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static int rows(RecyclerView recycler) {
        // Zero while no adapter is set, for example before the first answer has been shown.
        return recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
    }

    /** The parent's newest message goes: a long press on its row, delete, and delete again to confirm. */
    public static void deleteNewest(RecyclerView recycler) {
        // textView34 is the view long-pressed on the parent's own message at position 0.
        row(recycler, 0).findViewById(R.id.textView34).performLongClick();
        // popup() is read again before each click, so the second click reaches whichever popup is
        // latest after the first one.
        popup().findViewById(R.id.delete_message).performClick();
        popup().findViewById(R.id.delete_message).performClick();
    }

    /** At the oldest message, two scroll state changes of the list (a fling and its stop) before any answer is handled. */
    public static void fling(RecyclerView recycler) {
        // Jumps to the last adapter position. If the list is empty this asks for position -1.
        recycler.scrollToPosition(rows(recycler) - 1);
        // Lays the list out so the jump takes effect before scrolling.
        row(recycler, 0);
        // A negative dy scrolls up by 200 pixels, and stopScroll then ends the scroll.
        recycler.smoothScrollBy(0, -200);
        recycler.stopScroll();
    }

    /** How many requests the portal got whose path and query hold the text. */
    public static int requests(Portal portal, String text) {
        int count = 0;
        for (RecordedRequest request : portal.requests()) {
            // A plain substring test on path plus query, so the caller's text must be specific
            // enough; "group/99" matches any path containing it.
            if (request.getPath().contains(text)) {
                count++;
            }
        }
        return count;
    }

    /** A compressed answer cut short: the call fails with an exception that has no message. */
    public static MockResponse cutShort() {
        // No body is set, so the declared gzip stream is empty when the client tries to read it.
        return new MockResponse().setHeader("Content-Encoding", "gzip");
    }

    /** How many messages wait under the Firebase node "messages", once the app has had its events. */
    public static int liveMessages() {
        // A one-element array lets the anonymous listener update a count the method can return.
        int[] count = new int[1];
        // Idling first delivers the app's pending Firebase events, so the count reflects what the
        // screens have already consumed.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        FirebaseDatabase.getInstance().getReference("messages").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot ignored : snapshot.getChildren()) {
                    count[0]++;
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The second idle runs the single-value callback before the count is read. If the read is
        // cancelled, the count stays 0.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return count[0];
    }
}
