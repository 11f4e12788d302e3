/*
 * Gson model for a student's school fee record for a session and term: balance, discount, tax, due
 * date and waiver status, plus fee items and per-student fee lines with paid, outstanding and
 * total amounts and offline payment status. All values are taken as the server sends them, and no
 * arithmetic combines them here. Most fields carry @Expose, which matters only if the Gson
 * instance is built to skip fields without it; accountNo, classField, schoolType and payment_type
 * lack it.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetSchoolFeeResponse implements Serializable {


    /**
     * Both session_id (String) and sessionId (int, further down) exist as separate JSON keys;
     * getSessionId and setSessionId read and write this String field, not the int.
     */
    @SerializedName("session_id")
    @Expose
    public String session_id;
    /**
     * Likewise, getTermId and setTermId use this String term_id, not the int termId below.
     */
    @SerializedName("term_id")
    @Expose
    public String term_id;
    @SerializedName("balance")
    @Expose
    public Double balance;
    /**
     * Primitive, so it reads false whenever the key is missing.
     */
    @SerializedName("outstanding")
    @Expose
    public boolean outstanding;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;
    @SerializedName("created_at")
    @Expose
    public String createdAt;


    /**
     * The discount value and its type arrive separately; this class does not apply either to the
     * balance.
     */
    @SerializedName("discount")
    @Expose
    public Double discount;

    @SerializedName("discount_type")
    @Expose
    public String discount_type;


    @SerializedName("tax")
    @Expose
    public Double tax;

    @SerializedName("due_date")
    @Expose
    public String due_date;

    /**
     * Maps the waived key onto a field spelled waved. Being a boxed Boolean it can be null, and
     * unboxing getWaved() into a boolean would then throw NullPointerException.
     */
    @SerializedName("waived")
    @Expose
    public Boolean waved;

    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("account_no")
    public String accountNo;
    /**
     * Primitive int, so it is 0 when the key is absent, whereas session_id above would be null.
     */
    @SerializedName("sessionId")
    @Expose
    public int sessionId;
    @SerializedName("termId")
    @Expose
    public int termId;
    /**
     * Null unless the JSON has an items array; the initializer only makes the default explicit.
     */
    @SerializedName("items")
    @Expose
    public List<Item> items = null;
    @SerializedName("studentFee")
    @Expose
    public List<StudentFee> studentFee = null;
    /**
     * The JSON key class is a Java keyword, hence classField.
     */
    @SerializedName("class")
    public String classField;

    @SerializedName("school_type")
    public String schoolType;

    @SerializedName("payment_type")
    public String payment_type;

    public String getSchoolType() {
        return schoolType;
    }

    public void setSchoolType(String schoolType) {
        this.schoolType = schoolType;
    }

    public String getClassField() {
        return classField;
    }

    public void setClassField(String classField) {
        this.classField = classField;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    public Boolean getWaved() {
        return waved;
    }

    public void setWaved(Boolean waved) {
        this.waved = waved;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    @SerializedName("description")
    @Expose
    public String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public String getSessionId() {
        return session_id;
    }

    public void setSessionId(String sessionId) {
        this.session_id = sessionId;
    }

    public boolean getOutstanding() {
        return outstanding;
    }

    public void setOutstanding(boolean outstanding) {
        this.outstanding = outstanding;
    }

    public String getTermId() {
        return term_id;
    }

    public void setTermId(String termId) {
        this.term_id = termId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public List<StudentFee> getStudentFee() {
        return studentFee;
    }

    public void setStudentFee(List<StudentFee> studentFee) {
        this.studentFee = studentFee;
    }

    /**
     * Static nested fee item with separate keys for name and item_name, status and item_status,
     * and outstanding and outstanding_amount, each stored as sent.
     */
    public static class Item  implements  Serializable{

        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("name")
        @Expose
        public String name;
        /**
         * cost, paid_amount and outstanding_amount are boxed Doubles, so each may be null when
         * absent; nothing here checks that paid plus outstanding equals cost.
         */
        @SerializedName("cost")
        @Expose
        public Double cost;
        @SerializedName("paid_amount")
        @Expose
        public Double paid_amount;

        @SerializedName("outstanding_amount")
        @Expose
        public Double outstanding_amount;

        @SerializedName("type")
        @Expose
        public String type;


        @SerializedName("item_name")
        @Expose
        public String itemName;
        @SerializedName("status")
        @Expose
        public String status;

        @SerializedName("item_status")
        @Expose
        public String item_status;

        @SerializedName("outstanding")
        @Expose
        public Double outstanding;
        


        /**
         * Carries no annotations, so a default Gson reads and writes it under the key isFilled,
         * while an Expose-only Gson skips it; it starts false.
         */
        public boolean isFilled = false;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public Double getCost() {
            return cost;
        }

        public void setCost(Double cost) {
            this.cost = cost;
        }
    }

    /**
     * Static nested per-student fee line. paidAmount and outstandingAmount are Floats while the
     * discount, tax and total fields are Doubles, and formatted_outstanding_amount holds a
     * ready-made string kept apart from the numeric value.
     */
    public static class StudentFee  implements  Serializable{
        @SerializedName("paid_amount")
        @Expose
        public Float paidAmount;

        /**
         * Primitive, so it is 0 when the key is absent.
         */
        @SerializedName("student_fee_id")
        @Expose
        public int student_fee_id;


        @SerializedName("outstanding_amount")
        @Expose
        public Float outstandingAmount;
        @SerializedName("formatted_outstanding_amount")
        @Expose
        public String formatted_outstanding_amount;
        @SerializedName("is_confirmed")
        @Expose
        public Boolean isConfirmed;
        @SerializedName("pdf_link")
        @Expose
        public String pdfLink;



        /**
         * School-level and student-level discount, discount type and tax travel as separate
         * fields, each with a text form; total_amount is read as sent, not derived from them.
         */
        @SerializedName("school_fee_discount")
        @Expose
        public Double school_fee_discount;


        @SerializedName("school_fee_discount_type")
        @Expose
        public String school_fee_discount_type;

        @SerializedName("school_discount_text")
        @Expose
        public String school_discount_text;

        @SerializedName("student_discount_text")
        @Expose
        public String student_discount_text;

        @SerializedName("school_tax_text")
        @Expose
        public String school_tax_text;

        @SerializedName("student_fee_discount")
        @Expose
        public Double student_fee_discount;


        @SerializedName("student_fee_discount_type")
        @Expose
        public String student_fee_discount_type;


        @SerializedName("school_fee_tax")
        @Expose
        public Double school_fee_tax;

        @SerializedName("student_fee_tax")
        @Expose
        public Double student_fee_tax;

        @SerializedName("total_amount")
        @Expose
        public Double total_amount;


        @SerializedName("payment_type")
        @Expose
        public String payment_type;


        public Float getPaidAmount() {
            return paidAmount;
        }

        public void setPaidAmount(Float paidAmount) {
            this.paidAmount = paidAmount;
        }

        public String getFormatted_outstanding_amount() {
            return formatted_outstanding_amount;
        }

        public void setFormatted_outstanding_amount(String formatted_outstanding_amount) {
            this.formatted_outstanding_amount = formatted_outstanding_amount;
        }

        public Float getOutstandingAmount() {
            return outstandingAmount;
        }

        public void setOutstandingAmount(Float outstandingAmount) {
            this.outstandingAmount = outstandingAmount;
        }

        /**
         * The accessors are named getConfirmed and setConfirmed and wrap the isConfirmed field;
         * the Boolean may be null.
         */
        public Boolean getConfirmed() {
            return isConfirmed;
        }

        public void setConfirmed(Boolean confirmed) {
            isConfirmed = confirmed;
        }

        public String getPdfLink() {
            return pdfLink;
        }

        public void setPdfLink(String pdfLink) {
            this.pdfLink = pdfLink;
        }
        /**
         * Status strings are kept as the server's text, and no fixed set of values is checked
         * here.
         */
        @SerializedName("online_status")
        @Expose
        public String online_status;


        /**
         * The offline pay status key and its display text arrive as two separate strings; the
         * setters do not keep them in step.
         */
        @SerializedName("offline_paystatus_key")
        @Expose
        public String offline_paystatus_key;


        @SerializedName("offline_status_text")
        @Expose
        public String offline_status_text;

        public String getOffline_paystatus_key() {
            return offline_paystatus_key;
        }


        public String getOffline_status_text() {
            return offline_status_text;
        }

        public void setOffline_status_text(String offline_status_text) {
            this.offline_status_text = offline_status_text;
        }
        public void setOffline_paystatus_key(String offline_paystatus_key) {
            this.offline_paystatus_key = offline_paystatus_key;
        }
    }
}
