/*
 * Robolectric tests of the student profile and its edit screen against the fake portal, centred on
 * guardians and their photos. A test logs in as the student, opens the edit screen either from the
 * profile's Edit button or directly, and fills the add-guardian dialog. It supplies a picture
 * through the camera result or the media store, then saves with next6_btn. Outcomes are read from
 * the portal's profiles table, EditParentInfoFragment's fields, row drawables, dialogs and toasts.
 * Pictures are a green bitmap also stubbed into Robolectric's media store, and lists are laid out
 * on a tall area so every guardian row exists.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.portal.Portal;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudentProfileTest {

    private Portal portal;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        AppTestSupport.logIn("Student", "ada.student", "secret");
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The edit screen as the profile's Edit button starts it, with its list shown. */
    private Activity editScreen(Intent intent) {
        // Builds the edit screen from the given intent and waits until its list shows.
        return shown(Robolectric.buildActivity(StudentProfileEditActivity.class, intent).setup().get());
    }

    /** The edit screen once its list is shown. */
    private static Activity shown(Activity edit) {
        // The stored profile has two guardians. The list may not be inflated yet, so a null view
        // keeps the wait going.
        AppTestSupport.idleUntil(() -> {
            RecyclerView guardians = edit.findViewById(R.id.recycler_guardian);
            return guardians != null && guardians.getAdapter().getItemCount() == 2;
        });
        return edit;
    }

    /** The add-guardian dialog, filled in (the photo is not taken here). */
    private AlertDialog addGuardianDialog(Activity edit) {
        edit.findViewById(R.id.add_guardian).performClick();
        // The newest dialog is the add-guardian form opened by the click.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        type(dialog, R.id.g_full_name_parenttwo, "Ngozi");
        type(dialog, R.id.g_last_name_parenttwo, "Eze");
        type(dialog, R.id.g_home_address_parenttwo, "4 Allen Avenue, Ikeja");
        type(dialog, R.id.g_phone_number_parenttwo, "08020000000");
        type(dialog, R.id.g_email_address_parenttwo, "ngozi.eze@example.com");
        ((Spinner) dialog.findViewById(R.id.relation_guardian)).setSelection(0);
        return dialog;
    }

    /** A picture, which the phone's media store keeps when the app stores it there and gives back. */
    private static Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        // The same bitmap becomes ShadowMediaStore's thumbnail stub, so reads back through the
        // media store return it.
        ShadowMediaStore.setStubBitmapForThumbnails(picture);
        return picture;
    }

    /** The list laid out on a screen tall enough for every row. */
    private static RecyclerView tall(RecyclerView list) {
        // measure(0, 0) is UNSPECIFIED in both directions. Laying out 480 by 4000 leaves room for
        // every row, so findViewByPosition finds each one.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static EditParentInfoFragment fragment(Activity edit) {
        // The edit form's fragment, which holds the guardians and the new guardian's image.
        return (EditParentInfoFragment) ((FragmentActivity) edit).getSupportFragmentManager().findFragmentById(R.id.edit_profile_container);
    }

    @Test
    public void parentAddsAGuardianWithAPhotoAndTheProfileShowsIt() {
        ActivityController<StudentProfileActivity> controller = Robolectric.buildActivity(StudentProfileActivity.class).setup();
        StudentProfileActivity profile = controller.get();
        RecyclerView parents = profile.findViewById(R.id.parents_recycler);
        // Two stored guardians are listed before editing.
        AppTestSupport.idleUntil(() -> parents.getAdapter() != null && parents.getAdapter().getItemCount() == 2);

        profile.findViewById(R.id.edit_profile_btn).performClick();
        Intent editIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(StudentProfileEditActivity.class.getName(), editIntent.getComponent().getClassName());
        Activity edit = editScreen(editIntent);
        AlertDialog dialog = addGuardianDialog(edit);

        // the photo: the camera, allowed, returns its picture
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        dialog.findViewById(R.id.imageGuardian).performClick();
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 is the camera. Its request is answered with a "data" extra holding the bitmap, as
        // a camera thumbnail result would be.
        shadowOf(options).clickOnItem(0);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        // A non-empty guardianNewImage shows the result was handled before the guardian is added.
        AppTestSupport.idleUntil(() -> !fragment(edit).guardianNewImage.isEmpty());

        ((TextView) dialog.findViewById(R.id.remove_guardian)).performClick();
        RecyclerView guardians = edit.findViewById(R.id.recycler_guardian);
        // Three entries: the dialog's guardian was added to the two stored ones.
        assertEquals(3, guardians.getAdapter().getItemCount());
        edit.findViewById(R.id.next6_btn).performClick();
        // Waits for a newer dialog than the options list and the form, which is the approval
        // notice.
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != options && ShadowAlertDialog.getLatestDialog() != dialog);
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("This update is subject to approval by the school.", shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the notice saves and finishes the edit screen.
        AppTestSupport.idleUntil(edit::isFinishing);

        JsonArray stored = portal.table("profiles").get(0).getAsJsonObject().getAsJsonArray("parents");
        // The added guardian is stored third, with the typed first name, the first relation, and
        // an avatar uploaded to the portal's files.
        JsonObject added = stored.get(2).getAsJsonObject();
        assertEquals("Ngozi", added.get("first_name").getAsString());
        assertEquals("aunty", added.get("relation").getAsString());
        assertTrue(added.get("avatar").getAsString().contains("/api/files/uploads/"));
        // The logged-in user's own stored first name stays as it was.
        assertEquals("Ada", new SharedPreferenceManager(edit).getUserInfo().getData().getFirstName());

        // Pausing and resuming makes the profile list three parents. The added one is at position
        // 2, shown with first and last names joined.
        controller.pause().resume();
        AppTestSupport.idleUntil(() -> parents.getAdapter().getItemCount() == 3);
        EditText name = tall(parents).getLayoutManager().findViewByPosition(2).findViewById(R.id.g_full_name_parenttwo);
        assertEquals("Ngozi Eze", name.getText().toString());
    }

    private String storedAvatar(int row) {
        JsonArray stored = portal.table("profiles").get(0).getAsJsonObject().getAsJsonArray("parents");
        return stored.get(row).getAsJsonObject().get("avatar").getAsString();
    }

    @Test
    public void aRowsNewPhotoFromTheGalleryIsSavedWithIt() {
        Activity edit = editScreen(new Intent(RuntimeEnvironment.getApplication(), StudentProfileEditActivity.class));
        RecyclerView guardians = tall(edit.findViewById(R.id.recycler_guardian));
        // The second row's edit-photo icon, then item 1 of the options, the gallery, which starts
        // an ACTION_GET_CONTENT request.
        guardians.getLayoutManager().findViewByPosition(1).findViewById(R.id.editImageGaurdian).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // a picture of the phone's gallery
        String picked = MediaStore.Images.Media.insertImage(edit.getContentResolver(), picture(), "Photo", null);
        // The result carries the inserted image's content URI.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
        // The row's avatar in the fragment's parents list becomes a data:image/ URI.
        AppTestSupport.idleUntil(() -> fragment(edit).parents.get(1).avatar.startsWith("data:image/"));

        edit.findViewById(R.id.next6_btn).performClick();
        // Saving uploads only the changed row's photo; row 0 keeps its stored URL.
        AppTestSupport.idleUntil(() -> storedAvatar(1).contains("/api/files/uploads/"));
        assertEquals("https://portal.example/api/files/avatar.png", storedAvatar(0));
    }

    @Test
    public void anAddedGuardiansNewPhotoShowsInTheirRowAlone() {
        Activity edit = editScreen(new Intent(RuntimeEnvironment.getApplication(), StudentProfileEditActivity.class));
        AlertDialog dialog = addGuardianDialog(edit);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        dialog.findViewById(R.id.imageGuardian).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        AppTestSupport.idleUntil(() -> !fragment(edit).guardianNewImage.isEmpty());
        dialog.findViewById(R.id.remove_guardian).performClick();

        // the added guardian (the third row) gets a photo from the gallery
        RecyclerView guardians = tall(edit.findViewById(R.id.recycler_guardian));
        ImageView first = guardians.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageGuardian);
        ImageView second = guardians.getLayoutManager().findViewByPosition(1).findViewById(R.id.imageGuardian);
        ImageView third = guardians.getLayoutManager().findViewByPosition(2).findViewById(R.id.imageGuardian);
        // The first two rows' drawables are kept by identity before the third row changes.
        Drawable[] shown = {first.getDrawable(), second.getDrawable()};
        Drawable before = third.getDrawable();
        guardians.getLayoutManager().findViewByPosition(2).findViewById(R.id.editImageGaurdian).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        String picked = MediaStore.Images.Media.insertImage(edit.getContentResolver(), picture(), "Photo", null);
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
        AppTestSupport.idleUntil(() -> third.getDrawable() != before);
        // assertSame shows the other rows still hold the very same drawable objects, so only the
        // third row changed.
        assertSame(shown[0], first.getDrawable());
        assertSame(shown[1], second.getDrawable());
    }

    @Test
    public void aGuardianWithoutNameOrPhotoIsNotAdded() {
        Activity edit = editScreen(new Intent(RuntimeEnvironment.getApplication(), StudentProfileEditActivity.class));
        AlertDialog dialog = addGuardianDialog(edit);
        ((EditText) dialog.findViewById(R.id.g_last_name_parenttwo)).setText("");
        dialog.findViewById(R.id.remove_guardian).performClick();

        // With the last name cleared and no photo taken, the add is refused: the field shows an
        // error, the list stays at two, and the form stays open.
        assertNotNull(((EditText) dialog.findViewById(R.id.g_last_name_parenttwo)).getError());
        assertEquals(2, ((RecyclerView) edit.findViewById(R.id.recycler_guardian)).getAdapter().getItemCount());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aRefusedSaveSaysSoAndLeavingBeforeTheAnswerIsNoCrash() {
        // Every save answers 502 with HTML; the toast shows "Error 502".
        portal.override("PUT student/profile", ex -> new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        editScreen(new Intent(RuntimeEnvironment.getApplication(), StudentProfileEditActivity.class)).findViewById(R.id.next6_btn).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error 502", ShadowToast.getTextOfLatestToast());

        // answerAfter receives the save route, null, and a block that starts a screen, presses
        // save and destroys it at once. The test passes if nothing throws.
        AppTestSupport.answerAfter(portal, "PUT student/profile", null, () -> {
            ActivityController<StudentProfileEditActivity> controller = Robolectric.buildActivity(StudentProfileEditActivity.class).setup();
            shown(controller.get()).findViewById(R.id.next6_btn).performClick();
            controller.pause().stop().destroy();
        });
    }
}
