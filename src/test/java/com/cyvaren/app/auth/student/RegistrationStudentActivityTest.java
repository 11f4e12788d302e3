/*
 * Drives student registration from the login screen's link through RegistrationStudentActivity,
 * whose steps are fragments in fragment_container that waitFor awaits. Before start, tests edit
 * the portal's registration data to choose a path: no fee, an active fee with gateways, or an
 * offline or online subscription. The helpers fill the form, pick rows from popup lists, set dates
 * and supply camera photos. Assertions read the screen and the app's static state,
 * RegistrationStudentActivity.active and registrationStudentModel, and also the portal's tables
 * and recorded requests. controller and activity always point at the live instance, even after a
 * recreate.
 */
package com.cyvaren.app.auth.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.adapter.CustomSearchableSpinner;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.auth.student.register_fragment.BioDataFragmentUpdate;
import com.cyvaren.app.paymentsdk.module.RemitaPaymentFragment;
import com.cyvaren.portal.Portal;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new student registers from the login screen's link: bio data, placement, parents, details, fees. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationStudentActivityTest {

    private Portal portal;
    /**
     * Kept so recreate can rebuild the same activity from its saved state.
     */
    private ActivityController<RegistrationStudentActivity> controller;
    private RegistrationStudentActivity activity;

    @Before
    public void setUp() {
        // Besides starting the portal, two process-wide settings are reset here, since statics and
        // system properties outlive each test in the same JVM.
        portal = AppTestSupport.portal();
        // spinners select as on a device (a selection of -1 selects nothing)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // as in a new process, no searchable spinner's dialog was opened before
        CustomSearchableSpinner.isSpinnerDialogOpen = false;
    }

    @After
    public void tearDown() {
        // Cleared so other test classes get Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private JsonObject registration() {
        // The registration section of the portal's data. Tests change its fee fields before start,
        // and afterwards read the credentials and offline payments the app left in it.
        return portal.data().getAsJsonObject("registration");
    }

    /** Opens registration as the login screen's link does and enters the PIN. */
    private void start(String userName, String password) {
        // Registration is reached as a user reaches it, through the login screen's link.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_link).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // Built from the link's intent so whatever it carries reaches the activity; setup() brings
        // the activity to resumed.
        controller = Robolectric.buildActivity(RegistrationStudentActivity.class, next).setup();
        activity = controller.get();
        text(R.id.username_edit, userName);
        text(R.id.password_edit, password);
        // Next sends the PIN check, and callers wait for its answer.
        activity.findViewById(R.id.next_btn).performClick();
    }

    /** The phone is turned: the activity is made again from its saved state. */
    private void recreate() {
        // recreate() saves state, destroys the instance and builds a new one, so the field must
        // take the new activity.
        activity = controller.recreate().get();
        // Runs what the new instance posted while restoring its fragments.
        shadowOf(activity.getMainLooper()).idle();
    }

    /** A gateway's error page in place of the portal's answer. */
    private static MockResponse errorPage() {
        // The body is HTML with status 502, not the portal's JSON, so the app can only report the
        // status. Tests expect a toast starting with "Error 502".
        return new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>");
    }

    private Fragment screen() {
        // Null until a fragment is in the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void waitFor(Class<? extends Fragment> screen) {
        // Fragments change when network answers arrive, so a single idle would not be enough.
        AppTestSupport.idleUntil(() -> screen.isInstance(screen()));
        shadowOf(activity.getMainLooper()).idle();
    }

    private void text(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted before the next step. Answers from the portal still need
        // idleUntil.
        shadowOf(activity.getMainLooper()).idle();
    }

    /** The row showing this text in the latest popup list, laid out, or null. */
    private View row(String label) {
        // Each picker shows its list in a PopupWindow, and the latest one belongs to the picker
        // just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.recycler_view);
        // Measured and laid out by hand at 480×2000 px, because a RecyclerView creates its child
        // views only when it is laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Exact text match on each row's t1 view; only rows that fit within 2000 px are
            // searched.
            if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.t1)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // A picker without the row is dismissed, so the next click opens it again with a fresh
        // list.
        popup.dismiss();
        return null;
    }

    /** Opens a picker (again, while its list is still loading) and taps the row showing this text. */
    private void choose(int container, String label) {
        // Each pass clicks the container again, because an unmatched picker was dismissed and its
        // list may still be on its way from the portal.
        AppTestSupport.idleUntil(() -> {
            click(container);
            return row(label) != null;
        });
        // Looked up again while the popup stays open, which repeats the layout and gives the row's
        // current place.
        View row = row(label);
        RecyclerView list = (RecyclerView) row.getParent();
        long now = SystemClock.uptimeMillis();
        // Touches 10 px in from the row's left edge, at its vertical centre. For example, a row at
        // top 96 with height 48 is touched at y = 120.
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        // A down, then an up 20 ms later, reaches the list as a finger's tap would, instead of
        // calling a click listener directly.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the tap's handling, posted or delayed, run on the main looper.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Sets a date in the date picker just opened and confirms it. */
    private void setDate(int year, int month, int day) {
        DatePickerDialog dialog = null;
        // The last DatePickerDialog shown is used, so dialogs that appeared before it are skipped.
        // With none shown, dialog stays null and the next line throws.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof DatePickerDialog) {
                dialog = (DatePickerDialog) shown;
            }
        }
        // The month is zero-based, as in DatePicker, so month index 4 is the fifth month and the
        // details show it as 05.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    /** Fills the whole registration form with a father; the fee status decides which school fields show. */
    private void fillForm() {
        // The form's lists start loading once it appears.
        waitFor(BioDataFragmentUpdate.class);
        // the term boxes take the ids of the session's terms (7 = First Term) when they load
        AppTestSupport.idleUntil(() -> activity.findViewById(7) != null);
        text(R.id.first_name, "Amaka");
        text(R.id.last_name, "Eze");
        text(R.id.home_address, "12 Allen Avenue, Ikeja");
        click(R.id.gender_female);
        click(R.id.date_of_bith);
        setDate(2014, 4, 17);
        // Country, state and LGA are picked in that order because each list depends on the one
        // before. Picking the country again clears the two after it.
        choose(R.id.country_container, "Nigeria");
        choose(R.id.state_container, "Lagos");
        choose(R.id.lga_container, "Ikeja");
        choose(R.id.religion_container, "Christianity");
        choose(R.id.bloodgroup_container, "O+");
        choose(R.id.class_information_container, "JSS 1");
        choose(R.id.school_type_container, "Day");
        // active is a static flag on RegistrationStudentActivity; the first test shows it is true
        // when fee_status is "active".
        if (!RegistrationStudentActivity.active) {
            choose(R.id.division_container, "A");
            choose(R.id.departament_container, "Junior");
            choose(R.id.sport_team_container, "Red House");
            choose(R.id.school_club_container, "Chess Club");
        }
        ((CheckBox) activity.findViewById(7)).setChecked(true);
        // Choosing Father brings up the father fields typed next.
        choose(R.id.who_container, "Father");
        text(R.id.first_namef, "Obinna");
        text(R.id.last_namef, "Eze");
        text(R.id.email_addressf, "obinna.eze@example.com");
        text(R.id.home_addressf, "12 Allen Avenue, Ikeja");
        text(R.id.phone_addressf, "08031234567");
        takeStudentPhoto();
    }

    /** The student's photo from the camera, as the photo dialog's first choice starts it. */
    private void takeStudentPhoto() {
        // Granted first, so tapping the photo starts the camera directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.imageView34);
        // The photo dialog's first item is the camera choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera request the app started for a result. Its intent is needed to send the result
        // back.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An 8×8 bitmap under "data", the extra in which a camera thumbnail result arrives.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, photo);
    }

    /** Picks a father the school already knows from the searchable list of existing fathers. */
    private void pickExistingFather(String label) {
        long now = SystemClock.uptimeMillis();
        // The searchable spinner opens its dialog on a touch-up, so a single ACTION_UP at (5, 5)
        // is dispatched instead of a click.
        activity.findViewById(R.id.fatherListSpinner).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // The dialog's list is the second child of its view.
        ListView list = (ListView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is compared with the whole label: name, newline and phone. If nothing
            // matches, the selection is left unchanged.
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void submitForm() {
        // Done validates the form, and only a complete one leads to the details screen awaited
        // here.
        click(R.id.btn_done);
        waitFor(ShowDetailsFragment.class);
    }

    /** With the registration fee active, a complete form's Next leads to the gateway choice: its list, laid out. */
    private RecyclerView gateways() {
        // Set before start, so the PIN check already reports the fee as active.
        registration().addProperty("fee_status", "active");
        start("reg.applicant1", "pin4821");
        fillForm();
        submitForm();
        // With the fee active, Next on the details screen leads to the gateway choice.
        click(R.id.next_btn);
        waitFor(PaymentGateWaySelectionFragment.class);
        return gatewayList();
    }

    /** The gateway choice's list, laid out. */
    private RecyclerView gatewayList() {
        // Laid out at 480×800 px so the adapter's rows exist as children for getChildAt.
        RecyclerView gateways = activity.findViewById(R.id.payment_method);
        gateways.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        gateways.layout(0, 0, 480, 800);
        return gateways;
    }

    private JsonObject user(String userName) {
        // Searches the users table by user_name. Null means the app registered no such user, which
        // tests use to show that nothing was registered.
        for (JsonElement user : portal.table("users")) {
            if (user.getAsJsonObject().get("user_name").getAsString().equals(userName)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void theLoginLinkOpensRegistrationWhichChecksThePinAndTheFeeStatus() {
        registration().addProperty("fee_status", "active");
        start("reg.applicant1", "pin4821");
        waitFor(BioDataFragmentUpdate.class);

        assertTrue(RegistrationStudentActivity.active);
        assertEquals("reg.applicant1", RegistrationStudentActivity.registrationStudentModel.userName);
        assertEquals("student", RegistrationStudentActivity.registrationStudentModel.userType);
        // the PIN's password went in the bodies of the PIN check and the school data, not in their URLs
        AppTestSupport.idleUntil(() -> portal.requests().stream().anyMatch(r -> r.getPath().contains("register/school/data")));
        // Checked only after the school-data request was seen, so both that request and the PIN
        // check are covered.
        assertTrue(portal.requests().stream().noneMatch(r -> r.getPath().contains("pin4821")));
    }

    @Test
    public void aWrongOrUsedPinIsRefusedWithTheServersMessage() {
        start("reg.applicant1", "wrong");
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast carries the portal's message exactly as it came.
        assertEquals("Invalid registration user name or password", ShadowToast.getTextOfLatestToast());

        // A second PIN on the same screen, which the portal refuses as already used.
        text(R.id.username_edit, "reg.applicant3");
        text(R.id.password_edit, "pin1964");
        click(R.id.next_btn);
        AppTestSupport.idleUntil(() -> "This registration PIN has already been used".equals(ShadowToast.getTextOfLatestToast()));
        // A refused PIN leaves the PIN screen in place.
        assertTrue(screen() instanceof RegistrationStudentFragment);
    }

    @Test
    public void aCompleteFormShowsItsDetailsAndAnIncompleteOneSaysWhatIsMissing() {
        start("reg.applicant1", "pin4821");
        waitFor(BioDataFragmentUpdate.class);
        // Done on an empty form stops at the first missing field.
        click(R.id.btn_done);
        assertEquals("Please enter first name", ShadowToast.getTextOfLatestToast());
        text(R.id.first_name, "Amaka");
        text(R.id.last_name, "Eze");
        click(R.id.gender_female);
        click(R.id.date_of_bith);
        // the picker, whether or not a lookup's progress dialog came up after it
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof DatePickerDialog).reduce((first, last) -> last).get();
        // Cancelling the picker leaves the date unset.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(R.id.btn_done);
        assertEquals("Please select date of birth", ShadowToast.getTextOfLatestToast());

        // fillForm types the names again and fills the rest; fields already typed are overwritten.
        fillForm();
        // the country picked again: its state and LGA are to be picked again too
        choose(R.id.country_container, "Nigeria");
        // Until state and LGA are picked again, Done is refused with the country message.
        click(R.id.btn_done);
        assertEquals("Please select country", ShadowToast.getTextOfLatestToast());
        choose(R.id.state_container, "Lagos");
        choose(R.id.lga_container, "Ikeja");
        ((CheckBox) activity.findViewById(7)).setChecked(false);
        // With the term box unchecked, the terms check is the next to fail.
        click(R.id.btn_done);
        assertEquals("Please select Terms", ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(7)).setChecked(true);
        // A 4-digit number is refused, where fillForm had typed 11 digits.
        text(R.id.phone_addressf, "0803");
        click(R.id.btn_done);
        assertEquals("enter valid phone number", ShadowToast.getTextOfLatestToast());
        // Picking a known father replaces the typed one. The details then show the known parent's
        // name and phone, and parent_id becomes 201.
        pickExistingFather("Okafor Chidi \n08031234567");
        submitForm();

        assertEquals(Integer.valueOf(201), RegistrationStudentActivity.registrationStudentModel.parent_id);
        assertEquals("Amaka", ((TextView) activity.findViewById(R.id.tv_ftname)).getText().toString());
        assertEquals("05/17/2014", ((TextView) activity.findViewById(R.id.tv_dob)).getText().toString());
        assertEquals("Ikeja", ((TextView) activity.findViewById(R.id.tv_lga)).getText().toString());
        assertEquals("JSS 1", ((TextView) activity.findViewById(R.id.tv_classinformation)).getText().toString());
        assertEquals("2026/2027", ((TextView) activity.findViewById(R.id.tv_session)).getText().toString());
        assertEquals("Day", ((TextView) activity.findViewById(R.id.tv_schooltype)).getText().toString());
        assertEquals("Fathers' Information", ((TextView) activity.findViewById(R.id.info_text_one)).getText().toString());
        assertEquals("Chidi", ((TextView) activity.findViewById(R.id.tv_parent_ftname)).getText().toString());
        assertEquals("08031234567", ((TextView) activity.findViewById(R.id.tv_parent_phone_number)).getText().toString());
    }

    @Test
    public void withNoFeeTheStudentRegistersAndCanThenLogIn() {
        start("reg.applicant1", "pin4821");
        fillForm();
        submitForm();
        // Without an active fee, Next on the details registers the student directly.
        click(R.id.next_btn);
        // the app keeps the model it registered once the portal has accepted it
        AppTestSupport.idleUntil(() -> new SharedPreferenceManager(activity).getStudentRegistrationModel() != null);

        JsonObject student = user("reg.applicant1");
        // The new father is read from the second-to-last row of the users table.
        JsonObject father = portal.table("users").get(portal.table("users").size() - 2).getAsJsonObject();
        assertEquals("JSS 1", student.get("class").getAsString());
        assertEquals("Obinna", father.get("first_name").getAsString());
        // The student's parent_id links the student to that new father.
        assertEquals(father.get("id").getAsInt(), student.get("parent_id").getAsInt());
        assertEquals("reg.applicant1", new SharedPreferenceManager(activity).getStudentRegistrationModel().userName);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edit)).setText("reg.applicant1");
        ((EditText) login.findViewById(R.id.password_edit)).setText("pin4821");
        // The PIN's user name and password now log in as the registered student.
        login.findViewById(R.id.login_btn).performClick();
        AppTestSupport.idleUntil(() -> new SharedPreferenceManager(login).getUserInfo().getData() != null);
        assertEquals("Amaka", new SharedPreferenceManager(login).getUserInfo().getData().getFirstName());
    }

    @Test
    public void anActiveFeeGoesToTheActiveGatewaysAndRemitaEndsUnpaid() {
        gateways();
        // the phone turned, the same choice is shown again
        recreate();
        RecyclerView gateways = gatewayList();
        // Two gateways: the card gateway at position 0 and Remita at position 1.
        assertEquals(2, gateways.getAdapter().getItemCount());
        assertEquals("Cyvaren Model School (Remita)", ((TextView) gateways.getChildAt(1).findViewById(R.id.businessName)).getText().toString());
        gateways.getChildAt(1).performClick();
        waitFor(RemitaPaymentFragment.class);
        // The amount comes in an answer of its own, so its text is awaited.
        AppTestSupport.idleUntil(() -> "₦ 5000".equals(((TextView) activity.findViewById(R.id.remita_amount)).getText().toString()));

        // Paying through Remita ends on a dialog titled with remita_title.
        click(R.id.remita_pay);
        AlertDialog unpaid = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.remita_title), shadowOf(unpaid).getTitle().toString());
        assertNull(user("reg.applicant1"));
        // The first credential is still unused, so the PIN can be tried again.
        assertFalse(registration().getAsJsonArray("credentials").get(0).getAsJsonObject().get("used").getAsBoolean());
    }

    @Test
    public void anOfflineSubscriptionIsRecordedAsAwaitingConfirmationAndTheProfileDownloads() {
        registration().getAsJsonObject("fee_preference").addProperty("preference_fee", "subscription");
        start("reg.applicant2", "pin7350");
        fillForm();
        ((CheckBox) activity.findViewById(8)).setChecked(true);
        // The form's second term box is ticked too before submitting.
        submitForm();
        click(R.id.next_btn);
        // With the subscription preference, Next leads to the subscription fee screen instead of
        // the gateways.
        waitFor(SubscriptionFeeFragment.class);
        // Turned after arriving, so everything that follows also checks the restored screen.
        recreate();

        ((CheckBox) activity.findViewById(7)).setChecked(true);
        // One term ticked gives an amount of 1500.
        assertEquals("1500", ((TextView) activity.findViewById(R.id.amountSubs)).getText().toString());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.bankSpinner)).getCount());
        ((Spinner) activity.findViewById(R.id.bankSpinner)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.sessionSpinner)).setSelection(0);
        click(R.id.date);
        setDate(2026, 11, 10);
        text(R.id.reference, "FBN-778812");
        // A reference is typed but no depositor is chosen, so the depositor check fails first.
        click(R.id.registerStudent);
        assertEquals("Please select depositor", ShadowToast.getTextOfLatestToast());
        ((Spinner) activity.findViewById(R.id.depositorSpinner)).setSelection(1);
        text(R.id.reference, "");
        click(R.id.registerStudent);
        assertEquals("Please enter reference number", ShadowToast.getTextOfLatestToast());
        text(R.id.reference, "FBN-778812");
        click(R.id.registerStudent);
        // The payment is recorded in the portal's offline_payments list, and the test waits until
        // that list holds one entry.
        AppTestSupport.idleUntil(() -> registration().getAsJsonArray("offline_payments").size() == 1);

        JsonObject payment = registration().getAsJsonArray("offline_payments").get(0).getAsJsonObject();
        assertEquals("awaiting confirmation", payment.get("status").getAsString());
        assertEquals("FBN-778812", payment.get("reference_number").getAsString());
        // bank_id 2 comes from position 2, while session_id 2 comes from position 0, so the ids
        // come with the items, not from their positions.
        assertEquals(2, payment.get("bank_id").getAsInt());
        assertEquals(7, payment.getAsJsonArray("term_id").get(0).getAsInt());
        assertEquals("1500", payment.get("amount_paid").getAsString());
        // The depositor at position 1 is the father, named from the form's father fields.
        assertEquals("Obinna Eze", payment.get("depositor_name").getAsString());
        assertEquals("father", payment.get("depositor_relation").getAsString());
        assertEquals(2, payment.get("session_id").getAsInt());
        // The student is registered even though the payment still awaits confirmation.
        assertNotNull(user("reg.applicant2"));

        // The success dialog's download button is awaited.
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_download) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_download).performClick();
        // once the profile is downloaded the app goes back to the login screen
        AppTestSupport.idleUntil(() -> {
            // Drains the activity's started intents on each pass and returns true once one targets
            // LoginActivity. Otherwise false keeps idleUntil running.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void anOnlineSubscriptionAddsTheServiceChargePercentageForTheTermsAndSessionChosen() {
        registration().getAsJsonObject("fee_preference").addProperty("preference_fee", "subscription");
        registration().getAsJsonObject("subscription").addProperty("subscription_type", "online");
        start("reg.applicant1", "pin4821");
        fillForm();
        ((CheckBox) activity.findViewById(8)).setChecked(true);
        submitForm();
        click(R.id.next_btn);
        // An online subscription opens a fee dialog over the details screen, found through its
        // doneFees button.
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.doneFees) != null);

        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        View popup = first.findViewById(R.id.doneFees).getRootView();
        TextView total = popup.findViewById(R.id.totalAmount);
        // The dialog shows a 5 % service charge.
        assertEquals("5 %", ((TextView) popup.findViewById(R.id.serviceCharges)).getText().toString());
        ((CheckBox) popup.findViewById(7)).setChecked(true);
        // One term: 1500 plus 5 % (75) gives 1575.
        assertEquals("1575", total.getText().toString());
        ((CheckBox) popup.findViewById(8)).setChecked(true);
        // Two terms: 3000 plus 5 % (150) gives 3150.
        assertEquals("3150", total.getText().toString());

        // cancelled and opened again, only the terms checked then are paid for, in the session chosen
        popup.findViewById(R.id.cancel_fee).performClick();
        // Next opens a new dialog with no box ticked.
        click(R.id.next_btn);
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.doneFees) != null);
        popup = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.doneFees).getRootView();
        ((CheckBox) popup.findViewById(8)).setChecked(true);
        ((Spinner) popup.findViewById(R.id.sessionSpinner)).setSelection(0);
        // Runs the session selection's listener before Done reads it.
        shadowOf(activity.getMainLooper()).idle();
        // Done carries only term 8 and the first session, whose id is 2, into the model and opens
        // the fee payment screen.
        popup.findViewById(R.id.doneFees).performClick();
        waitFor(RegistrationFeePay.class);
        // One term again, so 1575.
        AppTestSupport.idleUntil(() -> "₦ 1575".equals(((TextView) activity.findViewById(R.id.fee)).getText().toString()));
        assertEquals("Subscription Fee", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(List.of(8), RegistrationStudentActivity.registrationStudentModel.subscription_fee.term_id);
        assertEquals(Integer.valueOf(2), RegistrationStudentActivity.registrationStudentModel.subscription_fee.session_id);
    }

    @Test
    public void aPaystackCardPaymentEndsUnpaidWithNothingRegistered() {
        // Position 0 is the card gateway.
        gateways().getChildAt(0).performClick();
        waitFor(RegistrationFeePay.class);
        AppTestSupport.idleUntil(() -> "₦ 5000".equals(((TextView) activity.findViewById(R.id.fee)).getText().toString()));
        // the school's Paystack key comes in an answer of its own
        AppTestSupport.idleUntil(() -> ((RegistrationFeePay) screen()).publicKey != null);

        text(R.id.card_number, "4084 0840 8408 4081");
        text(R.id.expiry_date, "12/30");
        text(R.id.cvc, "408");
        // Pay asks for an email in a popup before any charge.
        click(R.id.btn_pay);
        View email = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) email.findViewById(R.id.ed_email)).setText("obinna.eze@example.com");
        email.findViewById(R.id.rcpt_submit).performClick();
        // Paystack's gateway can't be reached: its error callback ends the charge with its
        // message, and nothing is recorded or registered
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast's prefix is asserted as the app writes it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erorr"));

        // The popup's email was stored in the model as the father's email before the charge
        // failed.
        assertEquals("obinna.eze@example.com", RegistrationStudentActivity.registrationStudentModel.fatherEmail);
        assertTrue(screen() instanceof RegistrationFeePay);
        assertNull(user("reg.applicant1"));
        // No transaction was stored and no registration request was sent.
        for (okhttp3.mockwebserver.RecordedRequest request : portal.requests()) {
            assertFalse(request.getPath().contains("store/transaction") || request.getPath().endsWith("/register"));
        }
    }

    @Test
    public void backFromTheDetailsTheFormKeepsItsParentAndListsEachKnownParentOnce() {
        start("reg.applicant1", "pin4821");
        fillForm();
        // The typed father's last name is changed before submitting, so keeping it can be checked
        // on return.
        text(R.id.last_namef, "Okafor");
        submitForm();
        // Going back from the details builds the form again from the model.
        click(R.id.back_buttn);
        waitFor(BioDataFragmentUpdate.class);

        assertEquals("Obinna", ((EditText) activity.findViewById(R.id.first_namef)).getText().toString());
        assertEquals("Okafor", ((EditText) activity.findViewById(R.id.last_namef)).getText().toString());
        // Still two entries after the form is built again, so the known father was not added a
        // second time.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.fatherListSpinner)).getAdapter().getCount());
        pickExistingFather("Okafor Chidi \n08031234567");
        assertEquals(Integer.valueOf(201), RegistrationStudentActivity.registrationStudentModel.parent_id);
    }

    @Test
    public void theGuardianFormListsEachKnownGuardianOnceAndTakesTheGuardiansPhoto() {
        // Added to users before start, so the form's lookup of known guardians finds this
        // guardian.
        JsonObject guardian = new JsonObject();
        guardian.addProperty("id", 301);
        guardian.addProperty("user_type", "Parent");
        guardian.addProperty("user_name", "guardian.301");
        guardian.addProperty("relation", "guardian");
        guardian.addProperty("first_name", "Ngozi");
        guardian.addProperty("last_name", "Adeyemi");
        guardian.addProperty("phone", "08051112222");
        portal.table("users").add(guardian);
        start("reg.applicant1", "pin4821");
        waitFor(BioDataFragmentUpdate.class);
        BioDataFragmentUpdate form = (BioDataFragmentUpdate) screen();
        // Waits for the first answer listing guardians.
        AppTestSupport.idleUntil(() -> form.guardianModel.getData() != null);
        // The object held now; a new answer replaces it with a different one, which the later wait
        // detects.
        Object firstAnswer = form.guardianModel;

        // choosing the guardian asks for the known guardians again
        choose(R.id.who_container, "Guardian");
        AppTestSupport.idleUntil(() -> form.guardianModel != firstAnswer);
        // Two entries, with the known guardian listed once.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.guardianListSpinner)).getAdapter().getCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.imageView_parent);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The photo goes only to the guardian's image field.
        assertNotNull(RegistrationStudentActivity.registrationStudentModel.imageStringguardian);
        assertNull(RegistrationStudentActivity.registrationStudentModel.imageStringfather);
    }

    @Test
    public void pickersWhoseListsFailedToLoadSaySoAndTheErrorPageShowsItsStatus() {
        // Both list sources answer with the error page before the form asks for them.
        portal.override("GET register/data", ex -> errorPage());
        portal.override("POST register/school/data", ex -> errorPage());
        start("reg.applicant1", "pin4821");
        waitFor(BioDataFragmentUpdate.class);
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Error 502"));

        click(R.id.country_container);
        // Pickers with no loaded list say so instead of opening.
        assertEquals("No available countries", ShadowToast.getTextOfLatestToast());
        click(R.id.school_type_container);
        assertEquals("No available school types", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorPageForTheRegistrationShowsItsStatusWithNothingRegistered() {
        start("reg.applicant1", "pin4821");
        fillForm();
        submitForm();
        // Overridden only after the details are shown, so the earlier data requests got their
        // normal answers.
        portal.override("POST register", ex -> errorPage());
        click(R.id.next_btn);
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Error 502"));
        // The app stays on the details screen.
        assertTrue(screen() instanceof ShowDetailsFragment);
        assertNull(user("reg.applicant1"));
    }

    @Test
    public void anErrorPageForTheFeeShowsItsStatus() {
        RecyclerView gateways = gateways();
        // Only requests with type=fee get the error page. Returning null leaves other types to the
        // route's own answer, as with answerAfter's reply.
        portal.override("GET registration/fee", ex -> "fee".equals(ex.param("type")) ? errorPage() : null);
        gateways.getChildAt(0).performClick();
        waitFor(RegistrationFeePay.class);
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Error 502"));
        assertTrue(screen() instanceof RegistrationFeePay);
    }
}
