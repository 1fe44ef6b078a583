/*
 * Models a payment transaction as a set of optional field objects. The nested TransactionBuilder
 * assembles them, and the transaction is then turned into one of two concatenated strings. Every
 * field type except the transaction and correlation ids wraps a string value, an editable flag
 * that decides whether setValue may change it, and an order number. The builder collects field
 * references and build hands them to a new Transaction. The getters return those same objects, so
 * a setValue call through a getter changes what the string methods later emit.
 * getTransactionStringForDigesting follows the key list in OFFLINE_FIELD_ORDER_FOR_DIGEST, while
 * getOnlineStringForSignature follows a hard-coded sequence led by the transaction id, and both
 * join values with no separator.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn;

import java.io.Serializable;

/**
 * Implements Serializable, and every field type it holds also implements Serializable. Instances
 * come only from TransactionBuilder.build because the constructor is private.
 */
public class Transaction implements Serializable {

    private static final String TAG = Transaction.class.getName();

    /**
     * Each field stays null until the builder supplies it. Null means the field is absent, and
     * isEditable and both string methods skip an absent field.
     */
    private TransactionId transactionId = null;
    private Amount amount = null;
    private PayeeAccountNickName payeeAccountNickName = null;
    private PayeeAccountNumber payeeAccountNumber = null;
    private InternationalPayeeAccountNumber internationalPayeeAccountNumber = null;
    private DueDate dueDate = null;
    private RecurringFrequency recurringFrequency = null;
    private Currency currency = null;
    private FromAccountNickName fromAccountNickName = null;
    private FromAccountNumber fromAccountNumber = null;
    private PayeeRoutingCode payeeRoutingCode = null;
    private PayeeAccountCountry payeeAccountCountry = null;
    private PayeeReferenceCode payeeReferenceCode = null;
    private CustomField customField = null;
    private PayeeAccountType payeeAccountType = null;
    private PayeeAccountBankType payeeAccountBankType = null;
    private PayeeAccountOwnershipType payeeAccountOwnershipType = null;
    private TransferMediumType transferMediumType = null;
    private Schedule schedule = null;
    private ExecutionSpeed executionSpeed = null;
    private CorelationId corelationId = null;

    /**
     * Holds the 20 comma-separated keys in the order getTransactionStringForDigesting appends
     * them. The list has no spaces, so split(",") yields names that equal the literals tested in
     * that method. Changing the order, or a key's spelling, changes or drops that field in the
     * output. For example, FROM_ACCOUNT_NICKNAME has no underscore inside NICKNAME, while
     * PAYEE_ACCOUNT_NICK_NAME does. No key here refers to the transaction id, so that value never
     * enters the digest string.
     */
    private static final String OFFLINE_FIELD_ORDER_FOR_DIGEST = "AMOUNT,PAYEE_ACCOUNT_NICK_NAME," + "PAYEE_ACCOUNT_NUMBER,SCHEDULE," + "DUE_DATE,RECURRING_FREQUENCY,EXECUTION_SPEED," + "CURRENCY,FROM_ACCOUNT_NICKNAME,"
            + "FROM_ACCOUNT_NUMBER,PAYEE_ACCOUNT_TYPE," + "PAYEE_ACCOUNT_BANK_TYPE,PAYEE_ACCOUNT_OWNERSHIP_TYPE,PAYEE_ROUTING_CODE,PAYEE_ACCOUNT_COUNTRY," + "PAYEE_REFERENCE_CODE,TRANSFER_MEDIUM_TYPE,"
            + "PAYEE_INTERNATIONAL_ACCOUNT_NUMBER" + ",CUSTOM_FIELD,CORRELATION_ID";

    /**
     * Read-only holder for the transaction id, with no editable flag or order, so isEditable
     * ignores it. It is the first value in the online string and absent from the offline one. As a
     * non-static inner class it needs an enclosing Transaction to be created, written as outer.new
     * TransactionId(...).
     */
    public class TransactionId implements Serializable {

        private String value;

        public TransactionId(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Editable field wrapper, and the other 18 wrapper classes below repeat this exact shape.
     * Being a non-static inner class, an instance holds a reference to the Transaction it was
     * created through, and Java serialization writes that enclosing Transaction along with it.
     * Amount is the first value in the offline string and the second in the online one.
     */
    public class Amount implements Serializable {

        private String value;
        private boolean editable;
        private int order = 0;

        public Amount(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;
        }

        /**
         * Replaces the value and returns true only when editable. Otherwise it returns false and
         * keeps the old value, so a locked Amount of "100" stays "100" after setValue("200"). A
         * null argument is accepted when editable, and the online string then skips this field.
         */
        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns the stored reference as given, possibly null; the two string methods treat a
         * null value differently.
         */
        public String getValue() {
            return value;
        }

        /**
         * Fixed at construction and changed by no method, so once false, setValue can never
         * succeed.
         */
        public boolean isEditable() {
            return editable;
        }

        /**
         * Returns the number passed to the constructor; the field initializer of 0 is always
         * overwritten there.
         */
        public int getOrder() {
            return order;
        }

    }

    /**
     * Same editable wrapper as Amount. Second in the offline order under key
     * PAYEE_ACCOUNT_NICK_NAME, and third in the online string.
     */
    public class PayeeAccountNickName implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public PayeeAccountNickName(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;
        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public String getValue() {
            return value;
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

    }

    /**
     * Same editable wrapper as Amount. Third in the offline order under key PAYEE_ACCOUNT_NUMBER,
     * and fourth in the online string.
     */
    public class PayeeAccountNumber implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public PayeeAccountNumber(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;
        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public String getValue() {
            return value;
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

    }

    /**
     * Same editable wrapper as Amount, read under key PAYEE_INTERNATIONAL_ACCOUNT_NUMBER, whose
     * words run in a different order from the class name. It is 18th offline and 19th online,
     * after the transfer medium type in both.
     */
    public class InternationalPayeeAccountNumber implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public InternationalPayeeAccountNumber(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;
        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

        public boolean isEditable() {
            return editable;
        }

    }

    /**
     * Same editable wrapper as Amount. Fifth offline under key DUE_DATE and sixth online, directly
     * after the schedule in both.
     */
    public class DueDate implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public DueDate(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

        public boolean isEditable() {
            return editable;
        }

    }

    /**
     * Same editable wrapper as Amount. Sixth offline under key RECURRING_FREQUENCY and seventh
     * online.
     */
    public class RecurringFrequency implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public RecurringFrequency(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public String getValue() {
            return value;
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

    }

    /**
     * Same editable wrapper as Amount. Eighth offline under key CURRENCY and ninth online,
     * following the execution speed rather than the amount.
     */
    public class Currency implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public Currency(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public int getOrder() {
            return order;
        }

        public boolean isEditable() {
            return editable;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Same editable wrapper as Amount, read under key FROM_ACCOUNT_NICKNAME. Ninth offline and
     * tenth online.
     */
    public class FromAccountNickName implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public FromAccountNickName(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Same editable wrapper as Amount. Tenth offline under key FROM_ACCOUNT_NUMBER and eleventh
     * online.
     */
    public class FromAccountNumber implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public FromAccountNumber(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Same editable wrapper as Amount. Fourteenth offline under key PAYEE_ROUTING_CODE and
     * fifteenth online, after the ownership type.
     */
    public class PayeeRoutingCode implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public PayeeRoutingCode(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Same editable wrapper as Amount. Fifteenth offline under key PAYEE_ACCOUNT_COUNTRY and
     * sixteenth online.
     */
    public class PayeeAccountCountry implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public PayeeAccountCountry(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Same editable wrapper as Amount. Sixteenth offline under key PAYEE_REFERENCE_CODE and
     * seventeenth online.
     */
    public class PayeeReferenceCode implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public PayeeReferenceCode(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Same editable wrapper as Amount. Nineteenth offline under key CUSTOM_FIELD, with only the
     * correlation id after it. It is the twentieth and last value of the online string.
     */
    public class CustomField implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public CustomField(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Same editable wrapper as Amount. Eleventh offline under key PAYEE_ACCOUNT_TYPE and twelfth
     * online, directly after the from-account number.
     */
    public class PayeeAccountType implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public PayeeAccountType(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Same editable wrapper as Amount. Twelfth offline under key PAYEE_ACCOUNT_BANK_TYPE and
     * thirteenth online.
     */
    public class PayeeAccountBankType implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public PayeeAccountBankType(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Same editable wrapper as Amount. Thirteenth offline under key PAYEE_ACCOUNT_OWNERSHIP_TYPE
     * and fourteenth online.
     */
    public class PayeeAccountOwnershipType implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public PayeeAccountOwnershipType(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Same editable wrapper as Amount. Seventeenth offline under key TRANSFER_MEDIUM_TYPE and
     * eighteenth online.
     */
    public class TransferMediumType implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public TransferMediumType(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Same editable wrapper as Amount. It is fourth offline under key SCHEDULE and fifth online,
     * between the payee account number and the due date, though it is declared late in this class.
     */
    public class Schedule implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public Schedule(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Same editable wrapper as Amount. Seventh offline under key EXECUTION_SPEED and eighth
     * online, between the recurring frequency and the currency.
     */
    public class ExecutionSpeed implements Serializable {

        private String value;

        private boolean editable;

        private int order = 0;

        public ExecutionSpeed(String value, boolean editable, int order) {
            this.value = value;
            this.editable = editable;
            this.order = order;

        }

        public boolean setValue(String value) {
            if (editable) {
                this.value = value;
                return true;
            } else {
                return false;
            }
        }

        public String getValue() {
            return value;
        }

        public boolean isEditable() {
            return editable;
        }

        public int getOrder() {
            return order;
        }

    }

    /**
     * Read-only like TransactionId and likewise ignored by isEditable. It is read under the last
     * offline key, CORRELATION_ID, and is not part of the online string.
     */
    public class CorelationId implements Serializable {

        private String value;

        public CorelationId(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Copies the builder's references, not the field objects themselves. Two Transactions built
     * from one builder therefore share the same field instances, and a setValue through one shows
     * in the other. Later builder setter calls don't reach a Transaction already built.
     */
    private Transaction(TransactionBuilder builder) {
        this.transactionId = builder.transactionId;
        this.schedule = builder.schedule;
        this.dueDate = builder.dueDate;
        this.recurringFrequency = builder.recurringFrequency;
        this.executionSpeed = builder.executionSpeed;
        this.amount = builder.amount;
        this.currency = builder.currency;
        this.payeeAccountNickName = builder.payeeAccountNickName;
        this.payeeAccountType = builder.payeeAccountType;
        this.payeeAccountBankType = builder.payeeAccountBankType;
        this.payeeAccountOwnershipType = builder.payeeAccountOwnershipType;
        this.payeeRoutingCode = builder.payeeRoutingCode;
        this.payeeAccountNumber = builder.payeeAccountNumber;
        this.payeeAccountNickName = builder.payeeAccountNickName;
        this.payeeAccountCountry = builder.payeeAccountCountry;
        this.payeeReferenceCode = builder.payeeReferenceCode;
        this.customField = builder.customField;
        this.internationalPayeeAccountNumber = builder.internationalPayeeAccountNumber;
        this.fromAccountNumber = builder.fromAccountNumber;
        this.transferMediumType = builder.transferMediumType;
        this.corelationId = builder.corelationId;
        this.fromAccountNickName = builder.fromAccountNickName;
    }

    /**
     * Each getter returns the stored field object itself, or null when the builder never set it,
     * so callers must null-check before calling getValue or setValue.
     */
    public TransactionId getTransactionId() {
        return transactionId;
    }

    public Amount getAmount() {
        return amount;
    }

    public PayeeAccountNickName getPayeeAccountNickName() {
        return payeeAccountNickName;
    }

    public PayeeAccountNumber getPayeeAccountNumber() {
        return payeeAccountNumber;
    }

    public InternationalPayeeAccountNumber getInternationalPayeeAccountNumber() {
        return internationalPayeeAccountNumber;
    }

    public DueDate getDueDate() {
        return dueDate;
    }

    public RecurringFrequency getRecurringFrequency() {
        return recurringFrequency;
    }

    public Currency getCurrency() {
        return currency;
    }

    public FromAccountNickName getFromAccountNickName() {
        return fromAccountNickName;
    }

    public FromAccountNumber getFromAccountNumber() {
        return fromAccountNumber;
    }

    public PayeeRoutingCode getPayeeRoutingCode() {
        return payeeRoutingCode;
    }

    public PayeeAccountCountry getPayeeAccountCountry() {
        return payeeAccountCountry;
    }

    public PayeeReferenceCode getPayeeReferenceCode() {
        return payeeReferenceCode;
    }

    public CustomField getCustomField() {
        return customField;
    }

    public PayeeAccountType getPayeeAccountType() {
        return payeeAccountType;
    }

    public PayeeAccountBankType getPayeeAccountBankType() {
        return payeeAccountBankType;
    }

    public PayeeAccountOwnershipType getPayeeAccountOwnershipType() {
        return payeeAccountOwnershipType;
    }

    public TransferMediumType getTransferMediumType() {
        return transferMediumType;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public ExecutionSpeed getExecutionSpeed() {
        return executionSpeed;
    }

    public CorelationId getCorelationId() {
        return corelationId;
    }

    /**
     * Returns true as soon as one present field reports editable, checking the 19 flag-carrying
     * fields in turn. transactionId and corelationId carry no flag and are not checked. With no
     * fields set, or with every present field locked, it returns false. The flags are fixed at
     * construction, so setValue calls never change this answer.
     */
    public boolean isEditable() {
        if (amount != null && amount.isEditable())
            return true;
        if (payeeAccountNickName != null && payeeAccountNickName.isEditable())
            return true;
        if (payeeAccountNumber != null && payeeAccountNumber.isEditable())
            return true;
        if (internationalPayeeAccountNumber != null && internationalPayeeAccountNumber.isEditable())
            return true;
        if (dueDate != null && dueDate.isEditable())
            return true;
        if (recurringFrequency != null && recurringFrequency.isEditable())
            return true;
        if (currency != null && currency.isEditable())
            return true;
        if (fromAccountNickName != null && fromAccountNickName.isEditable())
            return true;
        if (fromAccountNumber != null && fromAccountNumber.isEditable())
            return true;
        if (payeeRoutingCode != null && payeeRoutingCode.isEditable())
            return true;
        if (payeeAccountCountry != null && payeeAccountCountry.isEditable())
            return true;
        if (payeeReferenceCode != null && payeeReferenceCode.isEditable())
            return true;
        if (customField != null && customField.isEditable())
            return true;
        if (payeeAccountBankType != null && payeeAccountBankType.isEditable())
            return true;
        if (payeeAccountOwnershipType != null && payeeAccountOwnershipType.isEditable())
            return true;
        if (payeeAccountType != null && payeeAccountType.isEditable())
            return true;
        if (transferMediumType != null && transferMediumType.isEditable())
            return true;
        if (schedule != null && schedule.isEditable())
            return true;
        if (executionSpeed != null && executionSpeed.isEditable())
            return true;
        return false;
    }

    /**
     * Mutable collector for the field objects, where each setter stores one reference and returns
     * this so calls chain. For example, new
     * TransactionBuilder(id).setAmount(a).setCurrency(c).build() sets three fields. Setting a
     * field twice keeps the last value, and passing null clears it. The builder is a static nested
     * class and needs no Transaction, but the field objects it receives are inner-class instances
     * that each need one.
     */
    public static class TransactionBuilder {

        private TransactionId transactionId = null;
        private Amount amount = null;
        private PayeeAccountNickName payeeAccountNickName = null;
        private PayeeAccountNumber payeeAccountNumber = null;
        private InternationalPayeeAccountNumber internationalPayeeAccountNumber = null;
        private DueDate dueDate = null;
        private RecurringFrequency recurringFrequency = null;
        private Currency currency = null;
        private FromAccountNickName fromAccountNickName = null;
        private FromAccountNumber fromAccountNumber = null;
        private PayeeRoutingCode payeeRoutingCode = null;
        private PayeeAccountCountry payeeAccountCountry = null;
        private PayeeReferenceCode payeeReferenceCode = null;
        private CustomField customField = null;
        private PayeeAccountType payeeAccountType = null;
        private PayeeAccountBankType payeeAccountBankType = null;
        private PayeeAccountOwnershipType payeeAccountOwnershipType = null;
        private TransferMediumType transferMediumType = null;
        private Schedule schedule = null;
        private ExecutionSpeed executionSpeed = null;
        private CorelationId corelationId = null;

        /**
         * Starts with every field absent, including the transaction id. setTransactionId can
         * supply the id later; without it the online string begins with the amount.
         */
        public TransactionBuilder() {

        }

        /**
         * Same as the no-argument constructor followed by setTransactionId(transactionId).
         */
        public TransactionBuilder(TransactionId transactionId) {
            this.transactionId = transactionId;
        }

        /**
         * Passing null removes any amount set earlier, so the built transaction omits it from both
         * strings and from isEditable.
         */
        public TransactionBuilder setAmount(Amount amount) {
            this.amount = amount;
            return this;
        }

        public TransactionBuilder setPayeeAccountNickName(PayeeAccountNickName payeeAccountNickName) {
            this.payeeAccountNickName = payeeAccountNickName;
            return this;
        }

        public TransactionBuilder setPayeeAccountNumber(PayeeAccountNumber payeeAccountNumber) {
            this.payeeAccountNumber = payeeAccountNumber;
            return this;
        }

        public TransactionBuilder setInternationalPayeeAccountNumber(InternationalPayeeAccountNumber internationalPayeeAccountNumber) {
            this.internationalPayeeAccountNumber = internationalPayeeAccountNumber;
            return this;
        }

        public TransactionBuilder setDueDate(DueDate dueDate) {
            this.dueDate = dueDate;
            return this;
        }

        public TransactionBuilder setRecurringFrequency(RecurringFrequency recurringFrequency) {
            this.recurringFrequency = recurringFrequency;
            return this;
        }

        public TransactionBuilder setCurrency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public TransactionBuilder setFromAccountNickName(FromAccountNickName fromAccountNickName) {
            this.fromAccountNickName = fromAccountNickName;
            return this;
        }

        public TransactionBuilder setFromAccountNumber(FromAccountNumber fromAccountNumber) {
            this.fromAccountNumber = fromAccountNumber;
            return this;
        }

        public TransactionBuilder setPayeeRoutingCode(PayeeRoutingCode payeeRoutingCode) {
            this.payeeRoutingCode = payeeRoutingCode;
            return this;
        }

        public TransactionBuilder setPayeeAccountCountry(PayeeAccountCountry payeeAccountCountry) {
            this.payeeAccountCountry = payeeAccountCountry;
            return this;
        }

        public TransactionBuilder setPayeeReferenceCode(PayeeReferenceCode payeeReferenceCode) {
            this.payeeReferenceCode = payeeReferenceCode;
            return this;
        }

        public TransactionBuilder setCustomField(CustomField customField) {
            this.customField = customField;
            return this;
        }

        public TransactionBuilder setPayeeAccountType(PayeeAccountType payeeAccountType) {
            this.payeeAccountType = payeeAccountType;
            return this;
        }

        public TransactionBuilder setPayeeAccountBankType(PayeeAccountBankType payeeAccountBankType) {
            this.payeeAccountBankType = payeeAccountBankType;
            return this;
        }

        public TransactionBuilder setPayeeAccountOwnershipType(PayeeAccountOwnershipType payeeAccountOwnershipType) {
            this.payeeAccountOwnershipType = payeeAccountOwnershipType;
            return this;
        }

        public TransactionBuilder setTransferMediumType(TransferMediumType transferMediumType) {
            this.transferMediumType = transferMediumType;
            return this;
        }

        public TransactionBuilder setSchedule(Schedule schedule) {
            this.schedule = schedule;
            return this;
        }

        public TransactionBuilder setExecutionSpeed(ExecutionSpeed executionSpeed) {
            this.executionSpeed = executionSpeed;
            return this;
        }

        /**
         * Replaces an id given to the constructor; the last call before build wins.
         */
        public TransactionBuilder setTransactionId(TransactionId transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        /**
         * The correlation id affects only the offline string, where it is the final value.
         */
        public TransactionBuilder setCorelationId(CorelationId corelationId) {
            this.corelationId = corelationId;
            return this;
        }

        /**
         * Each call returns a new Transaction holding the builder's current references. Nothing is
         * validated, so a builder with no fields still builds, and both string methods then return
         * the empty string.
         */
        public Transaction build() {
            return new Transaction(this);
        }
    }

    /**
     * Splits the key list and, for each key in turn, appends the value of the matching field when
     * that field object exists. Every if block is tested for each key and at most one matches, so
     * the order of the blocks has no effect; only the key list decides the sequence. A key with no
     * block, or a block whose key is missing from the list, contributes nothing. For example,
     * amount "100", currency "USD" and correlation id "c1" give "100USDc1". With no separators,
     * values "12" then "3" produce the same text as "1" then "23".
     */
    public String getTransactionStringForDigesting() {
        StringBuffer transactionSting = new StringBuffer();

        // Field values are appended in the fixed offline digest order
        String[] fields = OFFLINE_FIELD_ORDER_FOR_DIGEST.split(",");

        // Runs twenty iterations, one per key. Each key is matched with equals, which is
        // case-sensitive and needs the exact spelling.
        for (String fieldName : fields) {
            if (fieldName.equals("AMOUNT")) {
                if (amount != null) {
                    // Only the field object is null-checked here, unlike the online string. A
                    // present field whose value is null goes through StringBuffer.append(String),
                    // which writes the four characters null.
                    transactionSting.append(amount.getValue());
                }
            }
            if (fieldName.equals("PAYEE_ACCOUNT_NICK_NAME")) {
                if (payeeAccountNickName != null) {
                    transactionSting.append(payeeAccountNickName.getValue());
                }
            }
            if (fieldName.equals("PAYEE_ACCOUNT_NUMBER")) {
                if (payeeAccountNumber != null) {
                    transactionSting.append(payeeAccountNumber.getValue());
                }
            }

            // This block sits fourth in the source but fires only at the 18th key.
            if (fieldName.equals("PAYEE_INTERNATIONAL_ACCOUNT_NUMBER")) {
                if (internationalPayeeAccountNumber != null) {
                    transactionSting.append(internationalPayeeAccountNumber.getValue());
                }
            }

            if (fieldName.equals("DUE_DATE")) {
                if (dueDate != null) {
                    transactionSting.append(dueDate.getValue());
                }
            }
            if (fieldName.equals("RECURRING_FREQUENCY")) {
                if (recurringFrequency != null) {
                    transactionSting.append(recurringFrequency.getValue());
                }
            }
            if (fieldName.equals("CURRENCY")) {
                if (currency != null) {
                    transactionSting.append(currency.getValue());
                }
            }
            if (fieldName.equals("FROM_ACCOUNT_NICKNAME")) {
                if (fromAccountNickName != null) {
                    transactionSting.append(fromAccountNickName.getValue());
                }
            }
            if (fieldName.equals("FROM_ACCOUNT_NUMBER")) {
                if (fromAccountNumber != null) {
                    transactionSting.append(fromAccountNumber.getValue());
                }
            }
            if (fieldName.equals("PAYEE_ROUTING_CODE")) {
                if (payeeRoutingCode != null) {
                    transactionSting.append(payeeRoutingCode.getValue());
                }
            }
            if (fieldName.equals("PAYEE_ACCOUNT_COUNTRY")) {
                if (payeeAccountCountry != null) {
                    transactionSting.append(payeeAccountCountry.getValue());
                }
            }
            if (fieldName.equals("PAYEE_REFERENCE_CODE")) {
                if (payeeReferenceCode != null) {
                    transactionSting.append(payeeReferenceCode.getValue());
                }
            }
            if (fieldName.equals("CUSTOM_FIELD")) {
                if (customField != null) {
                    transactionSting.append(customField.getValue());
                }
            }
            if (fieldName.equals("PAYEE_ACCOUNT_BANK_TYPE")) {
                if (payeeAccountBankType != null) {
                    transactionSting.append(payeeAccountBankType.getValue());
                }
            }
            if (fieldName.equals("PAYEE_ACCOUNT_OWNERSHIP_TYPE")) {
                if (payeeAccountOwnershipType != null) {
                    transactionSting.append(payeeAccountOwnershipType.getValue());
                }
            }
            if (fieldName.equals("PAYEE_ACCOUNT_TYPE")) {
                if (payeeAccountType != null) {
                    transactionSting.append(payeeAccountType.getValue());
                }
            }
            if (fieldName.equals("TRANSFER_MEDIUM_TYPE")) {
                if (transferMediumType != null) {
                    transactionSting.append(transferMediumType.getValue());
                }
            }
            // SCHEDULE is the fourth key, so its value lands right after the payee account number
            // and before the due date, even though this block is near the end.
            if (fieldName.equals("SCHEDULE")) {
                if (schedule != null) {
                    transactionSting.append(schedule.getValue());
                }
            }
            if (fieldName.equals("EXECUTION_SPEED")) {
                if (executionSpeed != null) {
                    transactionSting.append(executionSpeed.getValue());
                }
            }

            // CORRELATION_ID is the last key, so when present its value ends the string. It is the
            // one value this string carries that the online string does not.
            if (fieldName.equals("CORRELATION_ID")) {
                if (corelationId != null) {
                    transactionSting.append(corelationId.getValue());
                }
            }
        }
        // Returns the empty string when no listed field is present.
        return transactionSting.toString();
    }

    /**
     * Gives the Online Transaction ready for Signing. Appends the non-null values of the fields in a fixed order.
     */
    public String getOnlineStringForSignature() {
        // Tests fields in code order, which matches the offline key order for the fields both
        // strings share. The differences are that the transaction id comes first and the
        // correlation id is left out. Both the object and its value must be non-null to
        // contribute. For example, id "T1", amount "100" and a currency whose value is null give
        // "T1100".
        StringBuffer sb = new StringBuffer();

        // The transaction id sets this string apart from the offline one, which never includes it.
        if (transactionId != null && transactionId.getValue() != null) {
            sb.append(transactionId.getValue());
        }
        if (amount != null && amount.getValue() != null) {
            sb.append(amount.getValue());
        }
        if (payeeAccountNickName != null && payeeAccountNickName.getValue() != null) {
            sb.append(payeeAccountNickName.getValue());
        }
        if (payeeAccountNumber != null && payeeAccountNumber.getValue() != null) {
            sb.append(payeeAccountNumber.getValue());
        }
        // Schedule follows the payee account number here as well, keeping the relative order of
        // the offline key list.
        if (schedule != null && schedule.getValue() != null) {
            sb.append(schedule.getValue());
        }
        if (dueDate != null && dueDate.getValue() != null) {
            sb.append(dueDate.getValue());
        }
        if (recurringFrequency != null && recurringFrequency.getValue() != null) {
            sb.append(recurringFrequency.getValue());
        }
        if (executionSpeed != null && executionSpeed.getValue() != null) {
            sb.append(executionSpeed.getValue());
        }
        if (currency != null && currency.getValue() != null) {
            sb.append(currency.getValue());
        }
        if (fromAccountNickName != null && fromAccountNickName.getValue() != null) {
            sb.append(fromAccountNickName.getValue());
        }
        if (fromAccountNumber != null && fromAccountNumber.getValue() != null) {
            sb.append(fromAccountNumber.getValue());
        }
        if (payeeAccountType != null && payeeAccountType.getValue() != null) {
            sb.append(payeeAccountType.getValue());
        }
        if (payeeAccountBankType != null && payeeAccountBankType.getValue() != null) {
            sb.append(payeeAccountBankType.getValue());
        }
        if (payeeAccountOwnershipType != null && payeeAccountOwnershipType.getValue() != null) {
            sb.append(payeeAccountOwnershipType.getValue());
        }
        if (payeeRoutingCode != null && payeeRoutingCode.getValue() != null) {
            sb.append(payeeRoutingCode.getValue());
        }
        if (payeeAccountCountry != null && payeeAccountCountry.getValue() != null) {
            sb.append(payeeAccountCountry.getValue());
        }
        if (payeeReferenceCode != null && payeeReferenceCode.getValue() != null) {
            sb.append(payeeReferenceCode.getValue());
        }
        if (transferMediumType != null && transferMediumType.getValue() != null) {
            sb.append(transferMediumType.getValue());
        }
        // Comes after the transfer medium type and before the custom field, again matching the
        // offline list.
        if (internationalPayeeAccountNumber != null && internationalPayeeAccountNumber.getValue() != null) {
            sb.append(internationalPayeeAccountNumber.getValue());
        }
        if (customField != null && customField.getValue() != null) {
            sb.append(customField.getValue());
        }
        // Returns the empty string when no field has a non-null value.
        return sb.toString();
    }
}
