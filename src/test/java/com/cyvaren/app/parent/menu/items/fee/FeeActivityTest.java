/*
 * Drives the parent's fee screens under Robolectric against the Portal from AppTestSupport, logged
 * in before any screen is built, and checks both what the screens show and what reaches the
 * portal. Each test seeds portal tables or overrides routes first, because FeeActivity reads them
 * while it loads. open() then builds the activity and waits until both the fee list and the status
 * list have rows. From there a test walks one flow: popup totals, receipt upload, card or gateway
 * payment, subscription terms, receipt download, or error replies. Helpers find nested fragments,
 * force RecyclerView layout so view holders exist, and read the latest popup or dialog.
 */
package com.cyvaren.app.parent.menu.items.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.ProgressHUD;
import com.cyvaren.app.R;
import com.cyvaren.app.auth.student.PaymentGateWaySelectionFragment;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.portal.Portal;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The parent's fee screens, started as the app starts them, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeeActivityTest {

    /**
     * A fresh portal per test, from setUp. Tests add rows to its tables and override its routes to
     * shape what the screens load, then read its tables and recorded requests to see what the app
     * sent.
     */
    private Portal portal;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        AppTestSupport.logIn("Student", "ada.student", "secret");
    }

    private FeeActivity open(Intent intent) {
        // setup() runs create, start and resume, so the screen's requests are already in flight.
        // Waiting until both lists have rows means assertions see loaded data rather than empty
        // adapters.
        FeeActivity activity = Robolectric.buildActivity(FeeActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> rows(activity, FeesInfoFragment.class) > 0 && rows(activity, FeesStatusFragment.class) > 0);
        return activity;
    }

    private FeeActivity open() {
        // A plain intent with no extras, which the first test shows lands on pager page 1.
        return open(new Intent(Intent.ACTION_MAIN));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static RecyclerView list(Activity activity, Class<? extends Fragment> type) {
        // The cast means this only works for a FeeActivity.
        Fragment fragment = find(((FeeActivity) activity).getSupportFragmentManager(), type);
        // Returns null while the fragment is missing or has no view yet. rows() then reads 0 and
        // idleUntil keeps polling instead of throwing.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.recycler);
    }

    public static int rows(Activity activity, Class<? extends Fragment> type) {
        RecyclerView list = list(activity, type);
        // The adapter's item count is the number of data rows, whether or not any have been laid
        // out.
        return list == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(Activity activity, Class<? extends Fragment> type, int position) {
        RecyclerView list = list(activity, type);
        // Measures the list exactly at 1000 by 4000 px and lays it out so view holders get bound.
        // Without this step findViewHolderForAdapterPosition returns null and .itemView throws.
        // The tall height leaves room for several rows to bind.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View popup() {
        // The latest PopupWindow shown anywhere in the app. Asserting it is still showing stops a
        // test from reading an earlier popup that was already dismissed.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** The school fee popup of the unpaid first-term fee (row 0: fees not marked outstanding). */
    private View openUnpaidFee(FeeActivity activity) {
        // Row 0 must be the first term and still offer "Pay". The clicks below only make sense on
        // an unpaid fee.
        View row = row(activity, FeesInfoFragment.class, 0);
        assertEquals("First Term", text(row, R.id.term_id));
        assertEquals("Pay", text(row, R.id.tv_fee));
        row.findViewById(R.id.tv_fee).performClick();
        AppTestSupport.idleUntil(() -> true);
        return popup();
    }

    /** A payment of the whole first-term fee as the school holds it. */
    private void recordPayment(String type, boolean confirmed) {
        // Fee 11 paid in full at 55,650, the total the popup computes, with no item breakdown.
        // Every caller adds it before open(), since the screen reads the table as it loads.
        JsonObject payment = new JsonObject();
        payment.addProperty("fee_id", 11);
        payment.addProperty("type", type);
        payment.addProperty("paid_amount", 55650);
        payment.add("items", new JsonArray());
        payment.addProperty("confirmed", confirmed);
        portal.table("fee_payments").add(payment);
    }

    @Test
    public void feesOpenOnMakePaymentAndOnTheStatusFromAPush() {
        FeeActivity activity = open();
        // The header carries the logged-in student's full name.
        assertEquals("Okafor Ada Ngozi", text(activity.getWindow().getDecorView(), R.id.user_name_field));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertNotNull(find(activity.getSupportFragmentManager(), FeeTermFragment.class));
        // All Fees Details: the two fees as the school set them
        assertEquals(2, rows(activity, AllFeeFragment.class));
        assertEquals("Tuition: ₦ 40,000", text(row(activity, AllFeeFragment.class, 1), R.id.all_fee_items).split("\n")[1]);
        // The currency is static on PayActivity, yet it is already set once only the fee screen
        // has loaded. It therefore carries over to the pay screen within a test.
        assertEquals("₦", PayActivity.currency);

        // The push extra opens the same screen on page 2, the status page, instead of page 1.
        FeeActivity fromPush = open(new Intent().putExtra("push_type", "Cyvaren School Management System"));
        assertEquals(2, ((ViewPager) fromPush.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void feePopupShowsItemsDiscountsTaxAndTotal() {
        View popup = openUnpaidFee(open());
        RecyclerView items = popup.findViewById(R.id.recycler);
        // Both specs are 0, that is UNSPECIFIED, so the rows take their natural size before the
        // fixed layout below.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        // a header row, then Tuition, Books and Excursion
        assertEquals(4, items.getAdapter().getItemCount());
        assertEquals("₦ 60,000", text(popup, R.id.subtotal));
        // The school discount is a percentage of the subtotal: 10% of 60,000 is 6,000, shown with
        // its rate.
        assertEquals("₦ -6,000 ( 10.0%)", text(popup, R.id.school_fee_discount));
        assertEquals("₦ -1,000", text(popup, R.id.student_fee_discount));
        // 60,000 less 10% is 54,000, less 1,000 is 53,000, plus 5% tax is 55,650
        assertEquals("₦ 55,650", text(popup, R.id.total_price));
        // The popup also publishes its total in the static payableFee, which the pay screen later
        // reads. A delta of 0 works because the total is whole naira.
        assertEquals(55650, PayActivity.payableFee, 0);
    }

    @Test
    public void untickingAnOptionalItemRecomputesDiscountsAndTax() {
        // Only the school discount is a percentage, so it shrinks from 6,000 to 5,500 as the
        // subtotal drops, while the student's 1,000 stays fixed.
        View popup = openUnpaidFee(open());
        RecyclerView items = popup.findViewById(R.id.recycler);
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        // Excursion (others) is the only item that can be unticked
        items.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.checkbox_item).performClick();
        // 55,000 less 10% is 49,500, less 1,000 is 48,500, plus 5% tax is 50,925
        assertEquals("₦ 55,000", text(popup, R.id.subtotal));
        assertEquals("₦ 50,925", text(popup, R.id.total_price));
        assertEquals(50925, PayActivity.payableFee, 0);
    }

    /** The unpaid fee's receipt upload up to its evidence dialog: channel, then a gallery image. */
    private static Dialog receiptDialog(FeeActivity activity, View popup) throws Exception {
        // Opens the channel list first; the two clickOnItem calls answer two AlertDialogs in
        // order.
        popup.findViewById(R.id.rcpt_submit).performClick();
        // channel, then where the receipt image comes from
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 here is the gallery, which starts an ACTION_GET_CONTENT pick for result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Cleared so that later reads of started activities see only what follows the pick.
        shadowOf(activity).clearNextStartedActivities();
        File image = new File(activity.getCacheDir(), "receipt.png");
        // Copies a PNG from the repository's stubs into the cache dir, so the app reads a real
        // image through a file Uri.
        Files.copy(Path.of("stubs/portal/files/avatar.png"), image.toPath());
        // Feeds the pick's result back as the system picker would, which leads to the evidence
        // dialog.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void offlinePaymentUploadsTheReceiptAndTheStatusListsIt() throws Exception {
        FeeActivity activity = open();
        Dialog evidence = receiptDialog(activity, openUnpaidFee(activity));
        // Looks the amount up from the dialog's root view. It is the popup total of 55,650.
        assertEquals("₦ 55,650", text(evidence.findViewById(R.id.fee).getRootView(), R.id.fee));
        evidence.findViewById(R.id.tv_submit).performClick();
        // Waits until the portal has stored the upload as a payment row.
        AppTestSupport.idleUntil(() -> portal.table("fee_payments").size() == 1);

        JsonObject payment = portal.table("fee_payments").get(0).getAsJsonObject();
        assertEquals(11, payment.get("fee_id").getAsInt());
        assertEquals("offline", payment.get("type").getAsString());
        assertEquals("channel", payment.get("payment_channel").getAsString());
        assertEquals(55650, payment.get("paid_amount").getAsDouble(), 0);
        // The receipt image travels inline as a base64 PNG data URI.
        assertTrue(payment.get("attachment").getAsString().startsWith("data:image/png;base64,"));
        // All three items were ticked, so all three are sent.
        assertEquals(3, payment.getAsJsonArray("items").size());

        // the success popup's receipt download (FileDownloader) goes on to the fee screen's status
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_download) != null);
        // The download button appears only once the success popup is showing, hence the wait
        // above.
        popup().findViewById(R.id.button_download).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // the last started first: the receipt's viewer, then the fee screen
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("movetoReciept", false));
        // The receipt is written under external storage as well as opened.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "GGSS Dutse/FeeReceipt/511.pdf.pdf").exists());

        // Replays the fee-screen intent the download started. Its movetoReciept flag opens the
        // status page, where the unconfirmed payment reads "Processing".
        FeeActivity status = open(next);
        assertEquals(2, ((ViewPager) status.findViewById(R.id.view_pager)).getCurrentItem());
        View row = row(status, FeesStatusFragment.class, 0);
        assertEquals("First Term", text(row, R.id.textView44));
        assertEquals("Processing", text(row, R.id.status_icon));
    }

    @Test
    public void receiptUploadIsBlockedWhileAPaymentAwaitsConfirmation() {
        // Unconfirmed, so the fee counts as pending rather than paid.
        recordPayment("offline", false);

        View popup = openUnpaidFee(open());
        assertEquals("Awaiting confirmation", text(popup, R.id.rcpt_submit));
        assertEquals(View.GONE, popup.findViewById(R.id.make_payment).getVisibility());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        popup.findViewById(R.id.rcpt_submit).performClick();
        // No new AlertDialog means the click opened no channel list.
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void onlinePaymentThroughPaystackEndsUnpaid() {
        // Only one gateway account exists, so make_payment goes straight to PayActivity with that
        // account's public key.
        FeeActivity activity = open();
        openUnpaidFee(activity).findViewById(R.id.make_payment).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("pk_test_cyvaren0000000000000000000000000000", pay.getStringExtra("publicKey"));

        // Building PayActivity from the captured intent runs the screen as Android would have
        // started it.
        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // The amount comes from payableFee, which the fee popup set.
        assertEquals("₦ 55,650", text(payActivity.getWindow().getDecorView(), R.id.fee));
        AppTestSupport.idleUntil(() -> true);
        View email = payByCard(payActivity);
        // The email field is filled from the student's profile.
        assertEquals("chidi.okafor@example.com", text(email, R.id.ed_email));
        email.findViewById(R.id.rcpt_submit).performClick();
        // Paystack's gateway can't be reached: its error callback, on the main thread as on a
        // phone, ends the charge with its message and closes the spinner; nothing is recorded
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erorro"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressHUD);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Neither a transaction record nor a POST to a fee route was made.
        for (RecordedRequest request : portal.requests()) {
            assertFalse(request.getPath().contains("store/transaction") || request.getMethod().equals("POST") && request.getPath().startsWith("/api/fee/"));
        }
        assertEquals(0, portal.table("fee_payments").size());
        // The pay screen stays open after the failed charge.
        assertFalse(payActivity.isFinishing());
    }

    /** A valid test card typed in and paid: the popup that asks for the receipt's email. */
    private static View payByCard(PayActivity payActivity) {
        ((EditText) payActivity.findViewById(R.id.card_number)).setText("4084 0840 8408 4081");
        ((EditText) payActivity.findViewById(R.id.expiry_date)).setText("12/30");
        ((EditText) payActivity.findViewById(R.id.cvc)).setText("408");
        // The pay button takes the typed card and then shows a popup asking where to send the
        // receipt.
        payActivity.findViewById(R.id.btn_pay).performClick();
        return popup();
    }

    @Test
    public void paidOnlineFeeCannotBePaidAgain() {
        // Confirmed and online, so the fee is settled.
        recordPayment("online", true);
        FeeActivity activity = open();
        View row = row(activity, FeesInfoFragment.class, 0);
        assertEquals("Paid", text(row, R.id.tv_fee));
        row.findViewById(R.id.tv_fee).performClick();
        View popup = popup();

        assertEquals("Payment made", text(popup, R.id.make_payment));
        popup.findViewById(R.id.make_payment).performClick();
        AppTestSupport.idleUntil(() -> true);
        // No activity was started, so paying again goes nowhere.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void subscriptionTermsArePaidThroughTheGateway() {
        FeeActivity activity = open();
        // Waits for the three subscription terms. Row 1 is the second term, whose id is "2".
        AppTestSupport.idleUntil(() -> rows(activity, FeeTermFragment.class) == 3);
        View second = row(activity, FeeTermFragment.class, 1);
        assertEquals("Second Term", text(second, R.id.text_term_name));
        second.findViewById(R.id.check_term).performClick();
        Fragment terms = find(activity.getSupportFragmentManager(), FeeTermFragment.class);
        // 1,500 plus the 1.5% service charge
        assertEquals("₦ 1,523", text(terms.getView(), R.id.text_amount));
        terms.getView().findViewById(R.id.tv_fee).performClick();
        View popup = popup();
        assertEquals("₦ 1,523", text(popup, R.id.total_price));
        popup.findViewById(R.id.make_payment).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen is told this is a session payment, and termData carries only the ticked
        // terms.
        assertEquals("session", pay.getStringExtra("payment_type"));
        ArrayList<TermFee> picked = (ArrayList<TermFee>) pay.getSerializableExtra("termData");
        assertEquals(1, picked.size());
        assertEquals("2", picked.get(0).term_id);
        assertEquals(1523, PayActivity.payableFee, 0);
    }

    @Test
    public void theParentChoosesAGatewayAndRemitaEndsUnpaid() {
        // A second active gateway account makes the app show a gateway chooser instead of going
        // straight to the card screen.
        portal.table("fee_accounts").add(JsonParser.parseString("{\"id\":2,\"type\":\"remita\",\"business_name\":\"Cyvaren Remita\","
                + "\"public_key\":\"remita-key\",\"status\":\"active\",\"gateway_status\":\"test\"}"));
        FeeActivity activity = open();
        openUnpaidFee(activity).findViewById(R.id.make_payment).performClick();
        AppTestSupport.idleUntil(() -> find(activity.getSupportFragmentManager(), PaymentGateWaySelectionFragment.class) != null);
        AppTestSupport.idleUntil(() -> activity.findViewById(R.id.payment_method) != null);
        RecyclerView gateways = activity.findViewById(R.id.payment_method);
        gateways.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        gateways.layout(0, 0, 1000, 2000);
        assertEquals(2, gateways.getAdapter().getItemCount());
        // Row 1 is the account just added.
        gateways.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppTestSupport.idleUntil(() -> activity.findViewById(R.id.remita_pay) != null);

        // The chosen gateway shows the same popup total.
        assertEquals("₦ 55,650", text(activity.getWindow().getDecorView(), R.id.remita_amount));
        activity.findViewById(R.id.remita_pay).performClick();
        assertEquals(activity.getString(R.string.remita_unreachable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The gateway error leaves no payment recorded.
        assertEquals(0, portal.table("fee_payments").size());
    }

    @Test
    public void statusListsEachFeeAndDownloadsItsReceipt() throws Exception {
        // Confirmed offline, so the status list reads it as paid.
        recordPayment("offline", true);
        // The flag opens the status page directly. Row 0 is the paid first term and row 1 the
        // other, unpaid fee.
        FeeActivity activity = open(new Intent().putExtra("movetoReciept", true));
        View paid = row(activity, FeesStatusFragment.class, 0);
        assertEquals("First Term", text(paid, R.id.textView44));
        assertEquals("Paid", text(paid, R.id.status_icon));
        assertEquals("Not Paid", text(row(activity, FeesStatusFragment.class, 1), R.id.status_icon));

        paid.findViewById(R.id.imageView25).performClick();
        // The test treats textView106 becoming visible as the download being complete.
        AppTestSupport.idleUntil(() -> paid.findViewById(R.id.textView106).getVisibility() == View.VISIBLE);
        File receipt = new File(Environment.getExternalStorageDirectory(), "Northfield School/FeeReceipt/511.pdf");
        // The saved file must really be a PDF.
        assertTrue(new String(Files.readAllBytes(receipt.toPath())).startsWith("%PDF"));
        // After saving, the app opens the receipt with ACTION_VIEW.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
    }

    private static MockResponse badGateway(Portal.Exchange exchange) {
        // An HTML body rather than the portal's JSON. The exchange parameter is unused but keeps
        // the route handler's shape.
        return new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>");
    }

    /** Until every call to the portal has its answer handled. */
    private static void answered() {
        // The cast assumes APIClient's Retrofit call factory is an OkHttpClient.
        OkHttpClient client = (OkHttpClient) APIClient.getClient().callFactory();
        // The sum of running and queued calls on the dispatcher; zero means no request is still
        // waiting on the portal.
        AppTestSupport.idleUntil(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
    }

    private static void laidOut(RecyclerView list) {
        // The same forced layout as row(), at 1000 by 2000 px, so holders exist for clicks and
        // reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    @Test
    public void errorRepliesThatAreNotThePortalsJsonAreShownAsTheirStatus() {
        portal.override("GET fee", FeeActivityTest::badGateway);
        portal.override("GET fee/school_fee_list", FeeActivityTest::badGateway);
        // no body at all
        portal.override("GET post/currency", exchange -> new MockResponse().setResponseCode(500));
        // the pay screen's profile too: the card is still taken, the email typed by hand
        portal.override("GET student/profile", FeeActivityTest::badGateway);
        // Both screens start with no intent extras and fire their requests at once.
        Robolectric.buildActivity(FeeActivity.class).setup();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        answered();
        // HTTP/2 has no reason phrase
        assertTrue(ShadowToast.showedToast("Error 502"));
        assertTrue(ShadowToast.showedToast("Error 500"));
        // With the profile failed, the card still goes through to the email popup, but the field
        // starts empty.
        assertEquals("", text(payByCard(pay), R.id.ed_email));
    }

    @Test
    public void leavingBeforeTheAnswersComeIsQuiet() {
        // the answers fail, but only once the fee and pay screens are gone
        CountDownLatch left = new CountDownLatch(1);
        for (String route : new String[]{"GET fee", "GET fee/school_fee_list", "GET post/currency", "GET student/profile"}) {
            // Each answer blocks for up to 20 seconds on the latch, then returns a 502.
            portal.override(route, exchange -> left.await(20, TimeUnit.SECONDS) ? badGateway(exchange) : null);
        }
        // Both screens run their full lifecycle to destroy while their requests are still
        // unanswered.
        Robolectric.buildActivity(FeeActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(PayActivity.class).setup().pause().stop().destroy();
        left.countDown();
        // each answer finds its screen gone, and is dropped
        answered();
    }

    @Test
    public void theReceiptAmountRegroupsAsTypedAndAFailedUploadIsTold() throws Exception {
        FeeActivity activity = open();
        Dialog evidence = receiptDialog(activity, openUnpaidFee(activity));
        EditText amount = evidence.findViewById(R.id.et_amount);
        amount.setText("1234");
        // Grouping is reapplied as the text changes.
        assertEquals("1,234", amount.getText().toString());
        // the last digit deleted leaves "1,23", which regroups shorter
        amount.getText().delete(4, 5);
        assertEquals("123", amount.getText().toString());
        amount.setText("12.5");
        // Text with a decimal point is left as typed.
        assertEquals("12.5", amount.getText().toString());
        Locale locale = Locale.getDefault();
        // German grouping uses "." as the separator, so "123456" becomes "123.456". The finally
        // block restores the default so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            amount.setText("12345");
            amount.append("6");
            assertEquals("123.456", amount.getText().toString());
        } finally {
            Locale.setDefault(locale);
        }

        // Only the upload route fails. The toast then shows the status code and nothing is stored.
        portal.override("POST fee/{id}", FeeActivityTest::badGateway);
        evidence.findViewById(R.id.tv_submit).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.showedToast("Error 502"));
        assertEquals(0, portal.table("fee_payments").size());
    }

    @Test
    public void anItemTheSchoolLeftOutCountsForNothingWhenOthersAreEdited() {
        // a confirmed part payment: 20,000 of the tuition, the books left out
        portal.table("fee_payments").add(JsonParser.parseString("{\"fee_id\":11,\"type\":\"offline\",\"paid_amount\":20000,\"confirmed\":true,"
                + "\"items\":[{\"id\":1,\"paid_amount\":20000},{\"id\":2,\"paid_amount\":0,\"status\":\"ignore\"}]}"));
        View popup = openUnpaidFee(open());
        RecyclerView items = popup.findViewById(R.id.recycler);
        laidOut(items);
        // the tuition's 25,000 left and the excursion's 5,000
        assertEquals("₦ 30,000", text(popup, R.id.subtotal));
        // a row view that showed the left-out books, bound again for the excursion, is live
        RecyclerView.ViewHolder holder = items.getAdapter().createViewHolder(items, 1);
        items.getAdapter().bindViewHolder(holder, 2);
        items.getAdapter().bindViewHolder(holder, 3);
        assertTrue(holder.itemView.isEnabled());
        assertEquals(1f, holder.itemView.getAlpha(), 0);

        // the excursion: a lone decimal point typed, then Not Interested
        items.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imgEdit).performClick();
        View editor = popup();
        ((EditText) editor.findViewById(R.id.edt_amount)).setText(".");
        assertEquals("5,000.00", text(editor, R.id.tv_outStanding));
        editor.findViewById(R.id.status_container).performClick();
        RecyclerView statuses = popup().findViewById(R.id.recycler_view);
        laidOut(statuses);
        // Child 2 in the status list is "Not Interested".
        View notInterested = statuses.getChildAt(2);
        long now = SystemClock.uptimeMillis();
        // The tap is sent as a raw down and up at the same point 5 px inside the row.
        statuses.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, notInterested.getLeft() + 5, notInterested.getTop() + 5, 0));
        statuses.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, notInterested.getLeft() + 5, notInterested.getTop() + 5, 0));
        assertEquals("Not Interested", text(editor, R.id.bg_text));
        editor.findViewById(R.id.btn_save).performClick();
        // Dropping the excursion's 5,000 leaves 25,000.
        assertEquals("₦ 25,000", text(popup, R.id.subtotal));
        // opened again, it saves as it stands
        laidOut(items);
        items.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imgEdit).performClick();
        // Saving again unchanged keeps the item dropped.
        popup().findViewById(R.id.btn_save).performClick();
        assertEquals("₦ 25,000", text(popup, R.id.subtotal));
    }

    @Test
    public void withNoPaymentGatewayPayingSaysSo() {
        // Removing the only gateway account means neither payment path has a gateway to use.
        portal.table("fee_accounts").remove(0);
        FeeActivity activity = open();
        openUnpaidFee(activity).findViewById(R.id.make_payment).performClick();
        // The single-fee path toasts once.
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        // and the ticked ICT/SIMS term
        AppTestSupport.idleUntil(() -> rows(activity, FeeTermFragment.class) == 3);
        row(activity, FeeTermFragment.class, 1).findViewById(R.id.check_term).performClick();
        find(activity.getSupportFragmentManager(), FeeTermFragment.class).getView().findViewById(R.id.tv_fee).performClick();
        popup().findViewById(R.id.make_payment).performClick();
        // The term path toasts a second time with the same no-gateway message, and nothing is
        // started.
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.fee_no_gateway), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
