package com.cyvaren.portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The portal stand-in's fees: the student's school fees ("school_fees") with their state worked
 * out from the payments on record ("fee_payments"; an offline payment waits for the school's
 * confirmation), the receipts, the ICT/SIMS subscription list ("subscription", paid terms from
 * "report_payments"), the currency ("fee_settings") and the school's payment accounts
 * ("fee_accounts"). No gateway can be reached from here, so no online payment can be verified and
 * none is recorded.
 */
class FeeRoutes {

    static void register(Portal portal) {
        portal.route("GET post/currency", FeeRoutes::currency);
        portal.route("GET school/fees", FeeRoutes::schoolFees);
        portal.route("GET fee", FeeRoutes::fees);
        portal.route("POST fee/{id}", FeeRoutes::pay);
        portal.route("GET fee/receipt/{name}", FeeRoutes::receipt);
        portal.route("GET fee/school_fee_list", FeeRoutes::subscriptionList);
        portal.route("GET fee/accounts/{unit}", FeeRoutes::accounts);
    }

    static List<JsonObject> feesOf(Portal.Exchange ex, JsonObject student) {
        List<JsonObject> fees = new ArrayList<>();
        for (JsonElement element : ex.portal.table("school_fees")) {
            if (element.getAsJsonObject().get("student_id").getAsString().equals(student.get("id").getAsString())) {
                fees.add(element.getAsJsonObject());
            }
        }
        return fees;
    }

    static String currencySymbol(Portal portal) {
        return portal.data().getAsJsonObject("fee_settings").get("currency").getAsString();
    }

    static MockResponse currency(Portal.Exchange ex) {
        if (ex.user() == null) {
            return ex.loggedOut();
        }
        return ex.ok(currencySymbol(ex.portal));
    }

    /** The fees as the school set them: items and total before any payment. */
    static MockResponse schoolFees(Portal.Exchange ex) {
        JsonObject student = ReportRoutes.student(ex);
        if (student == null) {
            return ex.loggedOut();
        }
        JsonArray data = new JsonArray();
        for (JsonObject fee : feesOf(ex, student)) {
            JsonObject shown = new JsonObject();
            shown.add("id", fee.get("id"));
            shown.add("session", fee.get("session_id"));
            shown.add("term", fee.get("term_id"));
            shown.add("class", fee.get("class"));
            shown.add("description", fee.get("description"));
            JsonArray items = new JsonArray();
            double total = 0;
            for (JsonElement element : fee.getAsJsonArray("items")) {
                JsonObject item = new JsonObject();
                item.add("name", element.getAsJsonObject().get("item_name"));
                item.add("amount", element.getAsJsonObject().get("cost"));
                total += element.getAsJsonObject().get("cost").getAsDouble();
                items.add(item);
            }
            shown.addProperty("total_amount", total);
            shown.add("items", items);
            data.add(shown);
        }
        return ex.ok(data);
    }

    static MockResponse fees(Portal.Exchange ex) {
        JsonObject student = ReportRoutes.student(ex);
        if (student == null) {
            return ex.loggedOut();
        }
        JsonArray data = new JsonArray();
        for (JsonObject fee : feesOf(ex, student)) {
            data.add(withState(ex.portal, fee));
        }
        return ex.ok(data);
    }

    static List<JsonObject> paymentsOf(Portal portal, JsonObject fee) {
        List<JsonObject> payments = new ArrayList<>();
        for (JsonElement element : portal.table("fee_payments")) {
            if (element.getAsJsonObject().get("fee_id").getAsInt() == fee.get("id").getAsInt()) {
                payments.add(element.getAsJsonObject());
            }
        }
        return payments;
    }

    /**
     * The fee with its items' and its student fee's state. Confirmed payments count as paid; an
     * unconfirmed offline one makes the fee await confirmation (in full when it covers the rest).
     * Discounts and tax apply as on the app: school discount, then student discount, then tax.
     */
    static JsonObject withState(Portal portal, JsonObject fee) {
        JsonObject shown = fee.deepCopy();
        List<JsonObject> payments = paymentsOf(portal, fee);
        double confirmed = 0;
        double pending = 0;
        boolean offline = false;
        boolean paidOnline = false;
        for (JsonObject payment : payments) {
            boolean isOffline = "offline".equals(payment.get("type").getAsString());
            offline |= isOffline;
            if (payment.get("confirmed").getAsBoolean()) {
                confirmed += payment.get("paid_amount").getAsDouble();
                paidOnline |= !isOffline;
            } else {
                pending += payment.get("paid_amount").getAsDouble();
            }
        }
        double subtotal = 0;
        JsonArray items = new JsonArray();
        for (JsonElement element : fee.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            double cost = item.get("cost").getAsDouble();
            double itemPaid = 0;
            boolean ignored = false;
            for (JsonObject payment : payments) {
                for (JsonElement paidItem : payment.getAsJsonArray("items")) {
                    JsonObject p = paidItem.getAsJsonObject();
                    if (payment.get("confirmed").getAsBoolean() && p.get("id").getAsInt() == item.get("id").getAsInt()) {
                        itemPaid += p.has("paid_amount") ? p.get("paid_amount").getAsDouble() : 0;
                        ignored |= p.has("status") && "ignore".equals(p.get("status").getAsString());
                    }
                }
            }
            String status = itemPaid >= cost ? "fully_paid" : ignored ? "ignore" : itemPaid > 0 ? "partly_paid" : "not_paid";
            item.addProperty("item_status", status);
            item.addProperty("paid_amount", itemPaid);
            item.addProperty("outstanding", Math.max(0, cost - itemPaid));
            item.addProperty("outstanding_amount", Math.max(0, cost - itemPaid));
            if (!status.equals("ignore")) {
                subtotal += cost;
            }
            items.add(item);
        }
        shown.add("items", items);

        String currency = currencySymbol(portal);
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        double schoolDiscount = fee.get("school_fee_discount").getAsDouble();
        boolean schoolPercent = "percentage".equals(fee.get("school_fee_discount_type").getAsString());
        double schoolOff = schoolPercent ? subtotal * schoolDiscount / 100 : schoolDiscount;
        double afterSchool = subtotal - schoolOff;
        double studentDiscount = fee.get("student_fee_discount").getAsDouble();
        boolean studentPercent = "percentage".equals(fee.get("student_fee_discount_type").getAsString());
        double studentOff = studentPercent ? afterSchool * studentDiscount / 100 : studentDiscount;
        double afterStudent = afterSchool - studentOff;
        double taxRate = fee.get("school_fee_tax").getAsDouble();
        double tax = afterStudent * taxRate / 100;
        double total = Math.round(afterStudent + tax);
        double outstanding = Math.max(0, total - confirmed);

        String key;
        String text;
        if (pending > 0) {
            key = pending + 0.5 >= outstanding ? "full_payment_awaiting" : "half_payment_awaiting";
            text = "Awaiting confirmation";
        } else if (total > 0 && outstanding < 0.5) {
            key = "fully_paid";
            text = "Paid";
        } else if (confirmed > 0) {
            key = "partly_paid";
            text = "Partly paid";
        } else {
            key = "not_paid";
            text = "Not paid";
        }

        JsonObject studentFee = new JsonObject();
        studentFee.add("student_fee_id", fee.get("student_fee_id"));
        studentFee.addProperty("paid_amount", confirmed);
        studentFee.addProperty("total_amount", total);
        studentFee.addProperty("outstanding_amount", outstanding);
        studentFee.addProperty("formatted_outstanding_amount", currency + " " + format.format(outstanding));
        studentFee.addProperty("is_confirmed", pending == 0);
        studentFee.addProperty("pdf_link", "https://portal.example/api/fee/receipt/" + fee.get("student_fee_id").getAsString() + ".pdf");
        studentFee.addProperty("school_fee_discount", schoolDiscount);
        studentFee.add("school_fee_discount_type", fee.get("school_fee_discount_type"));
        studentFee.addProperty("school_discount_text", currency + " -" + format.format(schoolOff) + (schoolPercent ? " ( " + schoolDiscount + "%)" : ""));
        studentFee.addProperty("student_fee_discount", studentDiscount);
        studentFee.add("student_fee_discount_type", fee.get("student_fee_discount_type"));
        studentFee.addProperty("student_discount_text", currency + " -" + format.format(studentOff) + (studentPercent ? " ( " + studentDiscount + "%)" : ""));
        studentFee.addProperty("school_fee_tax", taxRate);
        studentFee.addProperty("student_fee_tax", 0);
        studentFee.addProperty("school_tax_text", "+ " + currency + " " + format.format(tax) + "(" + taxRate + "%)");
        studentFee.addProperty("payment_type", offline ? "offline" : "online");
        studentFee.addProperty("online_status", paidOnline ? "paid" : "not_paid");
        studentFee.addProperty("offline_paystatus_key", key);
        studentFee.addProperty("offline_status_text", text);
        JsonArray studentFees = new JsonArray();
        studentFees.add(studentFee);
        shown.add("studentFee", studentFees);
        shown.remove("student_id");
        return shown;
    }

    /**
     * A payment against a fee. Offline: the receipt image waits for the school's confirmation.
     * Online: it would need the gateway to confirm the charge, which can't be reached from here.
     */
    static MockResponse pay(Portal.Exchange ex) {
        JsonObject student = ReportRoutes.student(ex);
        if (student == null) {
            return ex.loggedOut();
        }
        JsonObject fee = Portal.find(ex.portal.table("school_fees"), "id", ex.params.get("id"));
        if (fee == null || !fee.get("student_id").getAsString().equals(student.get("id").getAsString())) {
            return ex.fail(404, "Fee not found");
        }
        JsonObject body = ex.jsonBody();
        String type = body.has("type") ? body.get("type").getAsString() : "";
        if (type.equals("online")) {
            return ex.fail(422, "The payment could not be verified with the payment gateway");
        }
        if (!type.equals("offline")) {
            return ex.fail(422, "Unknown payment type");
        }
        if (!body.has("attachment") || !body.get("attachment").getAsString().startsWith("data:image")) {
            return ex.fail(422, "The payment evidence is required");
        }
        String key = withState(ex.portal, fee).getAsJsonArray("studentFee").get(0).getAsJsonObject().get("offline_paystatus_key").getAsString();
        if (key.equals("full_payment_awaiting") || key.equals("half_payment_awaiting") || key.equals("fully_paid")) {
            return ex.fail(422, "This fee has a payment awaiting confirmation or is paid");
        }
        JsonObject payment = new JsonObject();
        payment.add("fee_id", fee.get("id"));
        payment.addProperty("type", type);
        for (String field : new String[]{"paid_amount", "outstanding_amount", "payment_channel", "attachment", "reassign"}) {
            if (body.has(field)) {
                payment.add(field, body.get(field));
            }
        }
        payment.add("items", body.has("items") ? body.get("items") : new JsonArray());
        payment.addProperty("confirmed", false);
        ex.portal.table("fee_payments").add(payment);
        return ex.ok(withState(ex.portal, fee).getAsJsonArray("studentFee").get(0));
    }

    /** The fee's receipt (its name is the student fee id), a PDF made from the fee's state. */
    static MockResponse receipt(Portal.Exchange ex) {
        String id = ex.params.get("name").replace(".pdf", "");
        JsonObject fee = Portal.find(ex.portal.table("school_fees"), "student_fee_id", id);
        if (fee == null) {
            return null;
        }
        JsonObject state = withState(ex.portal, fee).getAsJsonArray("studentFee").get(0).getAsJsonObject();
        List<String> lines = new ArrayList<>();
        lines.add(ex.portal.data().getAsJsonObject("school").get("name").getAsString() + " - Fee receipt " + id);
        lines.add(fee.get("description").getAsString() + " (" + fee.get("session_id").getAsString() + ", " + fee.get("term_id").getAsString() + ")");
        lines.add("Total: " + state.get("total_amount").getAsString());
        lines.add("Paid: " + state.get("paid_amount").getAsString());
        lines.add("Outstanding: " + state.get("outstanding_amount").getAsString());
        lines.add("Status: " + state.get("offline_status_text").getAsString());
        return new MockResponse().setHeader("Content-Type", "application/pdf").setBody(new Buffer().write(pdf(lines)));
    }

    /** A one-page PDF with these lines of text. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 18 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * The ICT/SIMS subscription of a session: one item per term, each with its payments on record
     * (a session payment covers every term).
     */
    static MockResponse subscriptionList(Portal.Exchange ex) {
        JsonObject student = ReportRoutes.student(ex);
        if (student == null) {
            return ex.loggedOut();
        }
        JsonObject data = ex.portal.data().getAsJsonObject("subscription").deepCopy();
        String sessionId = ex.param("session_id");
        JsonArray items = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("section_items")) {
            JsonObject item = element.getAsJsonObject();
            if (sessionId != null && !sessionId.equals(item.get("session_id").getAsString())) {
                continue;
            }
            JsonArray paid = new JsonArray();
            for (JsonElement p : ex.portal.table("report_payments")) {
                JsonObject payment = p.getAsJsonObject();
                if (payment.get("student_id").getAsString().equals(student.get("id").getAsString())
                        && payment.get("session_id").getAsString().equals(item.get("session_id").getAsString())
                        && (!payment.has("term_id") || payment.get("term_id").getAsString().equals(item.get("term_id").getAsString()))
                        && !"not_paid".equals(payment.get("payment_status").getAsString())) {
                    paid.add(payment);
                }
            }
            item.add("paid_data", paid);
            items.add(item);
        }
        data.add("section_items", items);
        return ex.ok(data);
    }

    /** The school's payment accounts for a fee of the student or for the subscription. */
    static MockResponse accounts(Portal.Exchange ex) {
        JsonObject student = ReportRoutes.student(ex);
        if (student == null) {
            return ex.loggedOut();
        }
        String unit = ex.params.get("unit");
        boolean known = unit.equals("subscription");
        for (JsonObject fee : feesOf(ex, student)) {
            known |= fee.get("id").getAsString().equals(unit);
        }
        if (!known) {
            return ex.fail(404, "No payment account for this fee");
        }
        JsonArray accounts = ex.portal.table("fee_accounts");
        JsonObject body = ex.portal.ok(accounts);
        body.addProperty("active_type", accounts.size() > 1 ? "both" : accounts.size() == 1 ? accounts.get(0).getAsJsonObject().get("type").getAsString() : "");
        return Portal.Exchange.json(200, body);
    }
}
