/*
 * Parent home activity that gives BaseActivity its content fragment, name and menu position 0. On
 * first creation it shows a time-gap dialog when the application reports one. If launched from a
 * push, it resets the matching unread counter and opens the screen for the "push_type" extra,
 * forwarding the "room" extra for chat pushes. The same push type is handed to MainFragment as an
 * argument. A single-read Firebase scan deletes chat messages that isExpire judges expired,
 * comparing "dd, MMM yyyy HH:mm aa" timestamps with the current minute.
 */
package com.cyvaren.app.parent.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.BaseActivity;
import com.cyvaren.app.parent.menu.items.communication.GroupChatActivity;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.CommunicationChatActivity;
import com.cyvaren.app.parent.menu.items.document.DocumentActivity;
import com.cyvaren.app.parent.menu.items.event.EventActivity;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.parent.menu.items.medical.tabs.chat.MedicalChatActivity;
import com.cyvaren.app.parent.menu.items.report.StudentReportActivity;
import com.cyvaren.app.parent.menu.items.suggestion.SuggestionActivity;
import com.cyvaren.app.server.model.FirebaseChatEntity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity {


    /**
     * Assigned in onCreate before navigateIfFromPush runs, and later read by removeMessage's
     * callback.
     */
    private SharedPreferenceManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((CyvaRenApp) getApplication()).isTimeGapExist()) {
            showTimegapDialog();
        }
        preferenceManager = new SharedPreferenceManager(this);
        // A recreated home (rotation, process restore) has already opened its push's screen.
        if (savedInstanceState == null) {
            navigateIfFromPush();
        }
    }

    @Override
    public Fragment getCurrentFragment() {
        // Called for each fragment request; it builds a new MainFragment and attaches "push_type"
        // only when the extra is neither null nor empty.
        String pushType = getIntent().getStringExtra("push_type");
        MainFragment fragment = new MainFragment();
        if (!TextUtils.isEmpty(pushType)) {
            Bundle bundle = new Bundle();
            bundle.putString("push_type", pushType);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public String getCurrentName() {
        return MainActivity.class.getSimpleName();
    }

    // Opens the screen matching the push notification type, resetting its unread counter
    private void navigateIfFromPush() {
        String pushType = getIntent().getStringExtra("push_type");

        if (!TextUtils.isEmpty(pushType)) {
            // Unknown or unmatched types open nothing. "daily" and "group" share the unread chat
            // counter, while "medical" has its own. "report" and "Report Status" both open the
            // report screen, and the fee case resets no counter.
            switch (pushType) {
                case "medical":
                    preferenceManager.setMedicalMessageCount(0);
                    Intent medicalIntent = new Intent(MainActivity.this, MedicalChatActivity.class);
                    // The room is copied as a Serializable extra; if the push carried none, the
                    // new intent gets a null value.
                    medicalIntent.putExtra("room", getIntent().getSerializableExtra("room"));
                    startActivity(medicalIntent);
                    break;
                case "daily":
                    preferenceManager.setUnreadChatCount(0);
                    Intent intent = new Intent(MainActivity.this, CommunicationChatActivity.class);
                    intent.putExtra("room", getIntent().getSerializableExtra("room"));
                    startActivity(intent);
                    break;
                case "group":
                    preferenceManager.setUnreadChatCount(0);
                    Intent groupChatIntent = new Intent(this, GroupChatActivity.class);
                    groupChatIntent.putExtra("room", getIntent().getSerializableExtra("room"));
                    startActivity(groupChatIntent);
                    break;
                case "School Event":
                    preferenceManager.setEventCount(0);
                    startActivity(EventActivity.class);
                    break;
                case "report":
                case "Report Status":
                    preferenceManager.setReportCount(0);
                    startActivity(StudentReportActivity.class);
                    break;
                case "document":
                    preferenceManager.setDocumentCount(0);
                    startActivity(DocumentActivity.class);
                    break;
                case "suggestion_reply":
                    preferenceManager.setSuggestionCount(0);
                    Intent i = new Intent(MainActivity.this, SuggestionActivity.class);
                    // The push type is forwarded so the opened screen can tell it came from a
                    // notification.
                    i.putExtra("push_type", pushType);
                    startActivity(i);
                    break;
                case "Cyvaren School Management System":
                    Intent iFee = new Intent(MainActivity.this, FeeActivity.class);
                    iFee.putExtra("push_type", pushType);
                    startActivity(iFee);
                    break;
            }
        }
    }

    @Override
    public int getCurrentMenuPosition() {
        return 0;
    }

    /**
     * Convenience overload that builds an explicit intent for a class and passes it to the
     * platform startActivity(Intent).
     */
    private void startActivity(Class activity) {
        Intent intent = new Intent(MainActivity.this, activity);
        startActivity(intent);
    }

    // Deletes expired chat messages belonging to the current user, and expired group messages
    private void removeMessage() {

        Date today = new Date();
        long current = today.getTime();
        long dayInMillisecond = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

        DatabaseReference mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();

        // Reads the whole "messages" node once; each child is parsed into a FirebaseChatEntity
        // from its own children.
        mFirebaseDatabase.child("messages").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    if (postSnapshot.exists()) {
                        FirebaseChatEntity entity = new FirebaseChatEntity(postSnapshot.getChildren());
                        // Untyped and "group" messages are removed when expired whoever sent them,
                        // and skip the participant check below.
                        if (entity.type == null || entity.type.equals("group")) {
                            if (isExpire(entity.sent_at)) {
                                postSnapshot.getRef().removeValue();
                            }
                            continue;
                        }

                        // Other messages are removed only when the current user is receiver or
                        // sender; receiver_id must be non-null for equals to run.
                        if (entity.receiver_id.equals(preferenceManager.getUserInfo().getData().getId()) ||
                                entity.sender_id.equals(preferenceManager.getUserInfo().getData().getId())) {
                            if (isExpire(entity.sent_at)) {
                                postSnapshot.getRef().removeValue();
                            }
                        }
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is rethrown from the callback as a DatabaseException.
                throw databaseError.toException();
            }
        });

    }

    /**
     * Parses with the same pattern as isExpire; on unparseable input it prints the ParseException
     * and the getTime() call then throws NullPointerException.
     */
    private Long getMilisecond(String date) {
        String pattern = "dd, MMM yyyy HH:mm aa";
        // SimpleDateFormat uses the default locale and time zone, so month abbreviations and the
        // AM/PM marker must match the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date serverDate = null;
        try {
            serverDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return serverDate.getTime();
    }

    private boolean isExpire(String sentAt) {
        // Empty or whitespace-only timestamps count as not expired; sentAt must be non-null for
        // isEmpty to run.
        if (sentAt.isEmpty() || sentAt.trim().equals("")) return false;
        String pattern = "dd, MMM yyyy HH:mm aa";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        // Formatting now and parsing it back truncates both sides to whole minutes, so the
        // comparison works at minute precision.
        String now = getToday(pattern);
        Date sentDate = null;
        Date currentDate = null;
        try {
            sentDate = simpleDateFormat.parse(sentAt);
            currentDate = simpleDateFormat.parse(now);
            // A timestamp later than the current minute is not expired.
            if (currentDate.compareTo(sentDate) < 0) {
                return false;
            }
            
            // Equal minutes mean equal getTime() values, so the inner test is false and a message
            // sent in the current minute reaches return true.
            if (sentDate.compareTo(currentDate) == 0) {
                if (sentDate.getTime() < currentDate.getTime())
                    return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable timestamps are kept by reporting them as not expired.
            return false;
        }

        // Any timestamp at or before the current minute counts as expired.
        return true;
    }

    /**
     * Formats the current time with the given pattern in the default locale and time zone.
     */
    public static String getToday(String format) {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

}
