/*
 * Holds the whole mutable state of the stub bank server in one object. The constructor calls seed
 * to build two login customers with their products and history, plus public reference data, and
 * callers read and edit the public collections directly. Money moves through book, which changes a
 * balance and puts a statement line in front, and through record, which puts a history entry in
 * front; both synchronize on the Bank, as do the id counters, while the collections themselves are
 * plain lists and maps. reset empties every collection in place and runs seed again with the port
 * kept from construction, so the counters restart exactly as on a fresh Bank.
 */
package mz.co.bci.stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the bank's back-office data: the in-memory state behind BankServer (customers with
 * their codes, accounts, cards, savings, beneficiaries, favourites, meters, messages, scheduled
 * movements and the operations history, plus the public reference data: rates, branches,
 * contacts, campaigns, service info). It is seeded by the constructor; everything the server
 * changes (balances, history, schedules, messages) is changed here, so tests can read it back.
 *
 * Field names of the small record classes are the wire names of the app's jsonparser classes, so
 * a record can be written out with Gson as it is.
 */
public class Bank {

    /**
     * DAY prints a calendar day as year, month and day joined by hyphens. STAMP adds a literal T
     * and the time to whole seconds with no zone, which is the text shape of lastLogin, message
     * dates and operDate.
     */
    public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Bank code that starts the NIB of every account of this bank. */
    public static final String BANK_CODE = "0008";

    // ---------------------------------------------------------------- records

    public static class Customer {
        public String user;          // user code typed at login
        public String accessCode;    // password typed at login
        public String confCode;      // confirmation code, asked by positions (matrix)
        public String name;
        public int type;             // 1 individual, 2 corporate (the login option)
        public int segmentId;
        public String group;         // client number (User.defaultGroup)
        public boolean smsLogin;     // login needs the SMS code (reqCred2 type "3")
        public boolean operOtp;      // operations ask a one-time code (reqCred2 type "3")
        public boolean operMatrix;   // operations ask confirmation-code positions (reqCred type "1")
        public String email, phone, nuit, birthDate, address, city, district, province;
        public String lastLogin;
        public String biometryStatus = "N", loyaltyStatus = "S", enrolledDevice = "";
        public String whatsappNumber;
        public boolean mustAnswerSurvey;
        public final List<JsonObject> surveyAnswers = new ArrayList<>();   // rate, message, reqAgain, date
        /**
         * Starts as an empty object rather than null, so it can be read before the wizard has sent
         * anything.
         */
        public JsonObject updateData = new JsonObject();   // what the update-data wizard sent
        public final List<Account> accounts = new ArrayList<>();
        public final List<Savings> savings = new ArrayList<>();
        public final List<DebitCard> debitCards = new ArrayList<>();
        public final List<CardAccount> cardAccounts = new ArrayList<>();
        public final List<PrepaidCard> prepaidCards = new ArrayList<>();
        public final List<Beneficiary> beneficiaries = new ArrayList<>();
        public final List<JsonObject> favourites = new ArrayList<>();   // FavoriteMeter shape
        public final List<JsonObject> meters = new ArrayList<>();       // FrequentMeter shape
        public final List<Message> messages = new ArrayList<>();
        public final List<Scheduled> scheduled = new ArrayList<>();
        /**
         * record inserts at index 0, so this list follows the order of record calls, last call
         * first; seed back-dates operDate after recording without reordering the list.
         */
        public final List<Operation> operations = new ArrayList<>();    // newest first
        public boolean commoditySubscribed;                              // commodity-exchange service
        public final List<JsonObject> commodityRequests = new ArrayList<>();   // CommodityExchange shape
    }

    /** A current account; list/detail answers are built by the server from these fields. */
    public static class Account {
        public String accNum, accName, baseCur, brchCod, brchName, nib, iban, holder;
        public BigDecimal balance;
        public BigDecimal captive = BigDecimal.ZERO;      // blocked amounts (available = balance - captive)
        public Customer owner;
        /**
         * Both book and seedMovements insert at index 0, so the first element is always the latest
         * line added.
         */
        public final List<Movement> movements = new ArrayList<>();   // newest first

        /**
         * BigDecimal subtraction keeps the larger scale of the two operands: a balance of
         * 125000.00 with the default captive of zero gives 125000.00, and with captive 300.00 it
         * gives 124700.00. A null balance throws, so balance must be set first.
         */
        public BigDecimal available() {
            return balance.subtract(captive);
        }
    }

    /** AccountStatement wire shape. */
    public static class Movement {
        public String movDate, docNum, desc;
        public BigDecimal amount;
        public String amountSign, amountCur;
        public BigDecimal balAfter;
        /**
         * balAferSign carries the sign of the balance after the movement, because balAfter holds
         * only its absolute value: a balance of -50.00 is written as balAfter 50.00 with sign "-".
         */
        public String balAferSign, valueDate, operNum;
    }

    public static class Savings {
        public String accNum, accName, brchCod, brchName, startDate, termDate, termDays, baseCur, intRate;
        public String prod, comp;
        public BigDecimal amount;
        public boolean interestCap, transferTerm;
    }

    /** DebitCardDetail wire shape, plus its movements. */
    public static class DebitCard {
        public String cardNum, cardName1, currAccNum, issueDate, expirationYM, prodName;
        /**
         * Marked transient, so Gson leaves it out when a DebitCard is serialized; the card detail
         * goes out without its movements, which are reachable only through this field.
         */
        public transient List<JsonObject> movements = new ArrayList<>();   // DebitCardStatement shape
    }

    public static class CardAccount {
        public String accNum, accountName, accountCur, currAccNum, paymentOption;
        /**
         * Only pendOper has a default, zero; creditLimit and usedBalance stay null until set, and
         * available() needs both of them.
         */
        public BigDecimal creditLimit, usedBalance, pendOper = BigDecimal.ZERO;
        public String lastExtractDate, lastPaymentDate, nextPaymentDate, limitDate;
        public BigDecimal lastPaymentValue, minPayment;
        public final List<JsonObject> cards = new ArrayList<>();      // CreditCardDetail shape
        public final List<JsonObject> extracts = new ArrayList<>();   // CreditCardExtract shape

        /**
         * Credit still usable is the limit less the used balance less pending operations. For the
         * first seeded card account that is 100000.00 - 23450.80 - 1200.00 = 75349.20; the second
         * has no pending amount set, so it gives 500000.00 - 120000.00 - 0 = 380000.00.
         */
        public BigDecimal available() {
            return creditLimit.subtract(usedBalance).subtract(pendOper);
        }
    }

    public static class PrepaidCard {
        public String pan, entityName, issueDate, nuit, currency;
        public BigDecimal balance;
        public final List<JsonObject> movements = new ArrayList<>();  // PrePaidCardStatement shape
    }

    /** FreqBenef wire shape; type is "Account" or "Nib". */
    public static class Beneficiary {
        public long benefId;
        public String name, accNum, nib, type, desc;
    }

    /** SecureMessage wire shape plus its box ("N" received, "R" answered). */
    public static class Message {
        public String msgSubj, msgBody, msgDate, respBody, msgType;
        /**
         * Seeded messages are numbered 1 to 6 by seed's own counter, while nextMessageNumber
         * starts handing out 101, so a new message never reuses a seeded number.
         */
        public int msgNum;
    }

    /** ScheduledMovement wire shape. */
    public static class Scheduled {
        public int movType;
        public String numRef, debAccount, credAccount;
        public BigDecimal amount;
        public String amountCur, endDate, nextDate, desc;
    }

    /** One entry of the operations history (OperationList + ResponseOperationDetail). */
    public static class Operation {
        /**
         * logId comes from newId and operationId from the separate nextOper counter, so one
         * operation carries two unrelated numbers; the four seeded entries get operationIds 1 to
         * 4.
         */
        public String logId, operDate, trxCode, name, status, createdBy, operationId;
        public String accNum;                      // debit account, for filters
        public BigDecimal amount;
        public String cur;
        public BigDecimal cost = BigDecimal.ZERO;
        public String justification;
        public JsonObject otherFields = new JsonObject();   // OperationDetail shape
    }

    // ---------------------------------------------------------------- state

    public final Map<String, Customer> customers = new LinkedHashMap<>();
    /** Accounts of other customers of the bank that are valid transfer targets (not logins). */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<JsonObject> notes = new ArrayList<>();        // ForeignCurRate, quotType "N"
    public final List<JsonObject> currencies = new ArrayList<>();   // ForeignCurRate, quotType "C"
    public final List<JsonObject> referenceRates = new ArrayList<>();
    public final List<JsonObject> branches = new ArrayList<>();
    public final List<JsonObject> campaigns = new ArrayList<>();
    public final List<JsonObject> wallets = new ArrayList<>();
    public final List<JsonObject> transactionTypes = new ArrayList<>();
    public final List<JsonObject> transactionGroups = new ArrayList<>();
    public final JsonObject contacts = new JsonObject();
    /**
     * Assigned HTML text by seed; reset replaces it by running that assignment again rather than
     * clearing it.
     */
    public String usageConditions;
    /** The same advice in English, for requests whose ITSAPP_LANG is "en". */
    public String usageConditionsEn;
    /**
     * Every value is text, numbers and flags included; values that hold a list use the separator
     * seed writes into them, semicolons or commas.
     */
    public final Map<String, String> serviceInfo = new LinkedHashMap<>();
    /** E-mails the server "sent" (account details), newest last. */
    public final List<String> sentEmails = new ArrayList<>();
    /**
     * Starting points that reset restores. Because the counters pre-increment, a first call would
     * give id 1001 and message number 101, though seed itself draws ids before the server gets
     * any.
     */
    private long nextId = 1000;
    private int nextMessage = 100;
    private int nextOper = 1;

    /**
     * Kept so reset can seed again with the same port, which seed writes into the links it builds.
     */
    private final int port;

    public Bank(int port) {
        this.port = port;
        // Every collection already exists when seed runs, since field initializers run before the
        // constructor body.
        seed(port);
    }

    /** Drops every change and seeds the state again. */
    public synchronized void reset() {
        // The collections are final, so reset empties them in place instead of replacing them;
        // anyone holding a reference to one sees it refilled by seed.
        customers.clear();
        accounts.clear();
        for (List<?> l : List.of(notes, currencies, referenceRates, branches, campaigns, wallets, transactionTypes,
                transactionGroups, sentEmails)) l.clear();
        // Keys are removed while iterating a copy of the key set, because removing while iterating
        // the live key set would throw ConcurrentModificationException.
        for (String k : new ArrayList<>(contacts.keySet())) contacts.remove(k);
        serviceInfo.clear();
        // Restoring the counters before seed makes the reseeded movement numbers, standing-order
        // reference and history ids equal to those of a freshly built Bank.
        nextId = 1000;
        nextMessage = 100;
        nextOper = 1;
        seed(port);
    }

    public synchronized String newId() {
        // Pre-increment, so each call returns a new value one above the last; seed draws ids for
        // every seeded movement, the standing order and the history entries, so the first id a
        // request gets is well above 1001.
        return String.valueOf(++nextId);
    }

    public synchronized int nextMessageNumber() {
        // Also pre-increment from 100, so the first number handed out is 101.
        return ++nextMessage;
    }

    /** A day from "yyyy-MM-dd", "d-M-yyyy", "yyyyMMdd" or an ISO date-time; null if none. */
    public static LocalDate parseDay(String text) {
        // Null or blank text gives null without trying any format.
        if (text == null || text.trim().isEmpty()) return null;
        String t = text.trim();
        try {
            // Any text beginning with a four-digit year, two-digit month and two-digit day is cut
            // to its first ten characters, so a STAMP date-time parses as just its day.
            if (t.matches("\\d{4}-\\d{2}-\\d{2}.*")) return LocalDate.parse(t.substring(0, 10));
            // Here day and month may have one or two digits, and the whole text must match, unlike
            // the first pattern, which allows trailing text.
            if (t.matches("\\d{1,2}-\\d{1,2}-\\d{4}")) return LocalDate.parse(t, DateTimeFormatter.ofPattern("d-M-yyyy"));
            // Exactly eight digits are read as year, month and day with no separators.
            if (t.matches("\\d{8}")) return LocalDate.parse(t, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException ignored) {
        }
        // Reached both for text that matches no pattern and for text that matches one but names an
        // impossible day, since the parse exception is caught and ignored.
        return null;
    }

    /**
     * Uses the system clock and default zone; every seeded date is computed from it at seed time,
     * so the seeded dates move with the day the Bank was built or reset.
     */
    public static String today() {
        return LocalDate.now().format(DAY);
    }

    public static String now() {
        return LocalDateTime.now().withNano(0).format(STAMP);
    }

    public static BigDecimal money(String v) {
        // Parses decimal text and rounds half up to two places: "100000" becomes 100000.00 and
        // "2345.085" becomes 2345.09. Text that is not a number throws NumberFormatException.
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP);
    }

    /** Any account of the bank (customers' and other holders'). */
    public Account account(String accNum) {
        // Null gives null. Every non-digit is stripped first, so a number typed with spaces or
        // dashes still matches. The scan runs over accounts, which addAccount fills with each
        // seeded account, customers' own included, and the first exact match is returned.
        if (accNum == null) return null;
        String digits = accNum.replaceAll("\\D", "");
        for (Account a : accounts.values())
            if (a.accNum.equals(digits)) return a;
        return null;
    }

    public Account accountByNib(String nib) {
        if (nib == null) return null;
        // Same digit stripping as account(); a NIB that no seeded account has, such as the seeded
        // interbank beneficiary's, gives null.
        String digits = nib.replaceAll("\\D", "");
        for (Account a : accounts.values())
            if (a.nib.equals(digits)) return a;
        return null;
    }

    /** Exchange rate of cur against MZN (average); MZN gives 1. */
    public BigDecimal rate(String cur) {
        // MZN is the base and gives exactly one. Any other code is looked up by curCode in
        // currencies and returns its avg, so USD gives 63.90 from the seed; an unknown code gives
        // null rather than an exception.
        if ("MZN".equals(cur)) return BigDecimal.ONE;
        for (JsonObject r : currencies)
            if (r.get("curCode").getAsString().equals(cur)) return r.get("avg").getAsBigDecimal();
        return null;
    }

    /**
     * Books a movement on an account and changes its balance. amount is positive; credit adds,
     * debit subtracts.
     */
    public synchronized void book(Account a, boolean credit, BigDecimal amount, String desc, String operNum) {
        // A debit larger than the balance takes it below zero. The balance changes before the
        // movement is built, so balAfter shows the result; neither captive nor the operations
        // history is touched here.
        a.balance = credit ? a.balance.add(amount) : a.balance.subtract(amount);
        Movement m = new Movement();
        m.movDate = today();
        m.valueDate = today();
        m.docNum = operNum;
        m.operNum = operNum;
        m.desc = desc;
        m.amount = amount;
        m.amountSign = credit ? "+" : "-";
        // No conversion happens here: amount is taken as being in the account's own currency.
        m.amountCur = a.baseCur;
        // Example: a balance of 100.00 debited by 150.00 becomes -50.00 and is written as balAfter
        // 50.00 with sign "-".
        m.balAfter = a.balance.abs();
        m.balAferSign = a.balance.signum() < 0 ? "-" : "+";
        // Put in front to keep the list newest first.
        a.movements.add(0, m);
    }

    /** Adds an entry to the customer's history and returns it (status "T" = processed). */
    public synchronized Operation record(Customer c, String trxCode, String name, Account debit, BigDecimal amount,
                                         String cur, BigDecimal cost, JsonObject otherFields) {
        Operation o = new Operation();
        o.logId = newId();
        o.operationId = String.valueOf(nextOper++);
        o.operDate = now();
        o.trxCode = trxCode;
        o.name = name;
        // Every entry starts as processed; seed overwrites status and createdBy afterwards for its
        // pending transfer.
        o.status = "T";
        o.createdBy = c.user;
        // With no debit account, accNum stays null.
        o.accNum = debit != null ? debit.accNum : null;
        o.amount = amount;
        o.cur = cur;
        o.cost = cost;
        // A null otherFields becomes an empty object, so the detail always has one to write.
        o.otherFields = otherFields != null ? otherFields : new JsonObject();
        c.operations.add(0, o);
        return o;
    }

    public static String nib(String accNum) {
        // The body is the bank code, a fixed four-digit part and the account number; the two check
        // digits go after it.
        String body = BANK_CODE + "0001" + accNum;
        // Mod 97 check: append 00, take the remainder by 97 and subtract it from 98. The remainder
        // lies between 0 and 96, so the check lies between 2 and 98, and the format pads it to two
        // digits. For account 10020030001 the body is 0008000110020030001, the remainder of that
        // body followed by 00 is 36, and the check is 62.
        int check = 98 - new java.math.BigInteger(body + "00").mod(BigInteger97).intValue();
        return body + String.format("%02d", check);
    }

    /**
     * Declared after nib, but static fields are set when the class loads, before any call to nib.
     */
    private static final java.math.BigInteger BigInteger97 = java.math.BigInteger.valueOf(97);

    // ---------------------------------------------------------------- seed

    private Account addAccount(Customer owner, String accNum, String name, String cur, String balance) {
        Account a = new Account();
        a.accNum = accNum;
        a.accName = name;
        a.baseCur = cur;
        a.balance = money(balance);
        // Every seeded account gets this same branch, a NIB from nib() and an IBAN made of a fixed
        // prefix plus that NIB.
        a.brchCod = "0001";
        a.brchName = "Sede - Maputo";
        a.nib = nib(accNum);
        a.iban = "MZ59" + a.nib;
        a.owner = owner;
        // An account with no login owner uses its own name as the holder.
        a.holder = owner != null ? owner.name : name;
        // Keyed by account number, so a repeated number would replace the earlier map entry while
        // the owner's list kept both.
        accounts.put(accNum, a);
        if (owner != null) owner.accounts.add(a);
        return a;
    }

    private void seedMovements(Account a, String[][] rows) {
        // rows: days ago, description, signed amount; oldest first so the balance walks forward
        BigDecimal start = a.balance;
        // Works back from the final balance: subtracting every signed amount gives the balance
        // before the first row. The third seeded account ends at 8200.50 and has one deposit of
        // 5000, so it starts at 3200.50.
        for (String[] r : rows) start = start.subtract(new BigDecimal(r[2]));
        BigDecimal bal = start;
        for (String[] r : rows) {
            BigDecimal amt = new BigDecimal(r[2]).setScale(2, RoundingMode.HALF_UP);
            // After the last row, bal equals the seeded balance again; a.balance itself is never
            // changed here.
            bal = bal.add(amt);
            Movement m = new Movement();
            // The first column is a count of days before today, parsed as a long.
            m.movDate = LocalDate.now().minusDays(Long.parseLong(r[0])).format(DAY);
            m.valueDate = m.movDate;
            // Each line draws one id, used as both document and operation number.
            m.docNum = newId();
            m.operNum = m.docNum;
            m.desc = r[1];
            m.amount = amt.abs();
            m.amountSign = amt.signum() < 0 ? "-" : "+";
            m.amountCur = a.baseCur;
            m.balAfter = bal.abs();
            m.balAferSign = bal.signum() < 0 ? "-" : "+";
            // Rows come in oldest first and each is put at the front, so the list ends newest
            // first; rows of the same day end up in reverse row order.
            a.movements.add(0, m);
        }
    }

    /**
     * Builds an object from alternating key and value arguments. A null value skips its key;
     * numbers and booleans stay JSON numbers and booleans, a JsonObject nests, and anything else,
     * such as a LocalDate, is written through toString. An odd argument count throws
     * ArrayIndexOutOfBoundsException, and a key that is not a String throws ClassCastException.
     */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v instanceof JsonObject) o.add((String) kv[i], (JsonObject) v);
            else o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private void seed(int port) {
        // Base of the document links put into serviceInfo, built on the given port.
        String base = "http://localhost:" + port + "/ebankingApps";

        // --- individual customer: SMS second factor at login and a one-time code for operations
        Customer ana = new Customer();
        ana.user = "100200";
        ana.accessCode = "1234";
        ana.confCode = "135790";
        ana.name = "Ana Maria Cossa";
        ana.type = 1;
        ana.segmentId = 1;
        ana.group = "100200";        // client number: her current and term account numbers start with it
        ana.smsLogin = true;
        ana.operOtp = true;
        ana.email = "ana.cossa@example.co.mz";
        ana.phone = "+258841234567";
        ana.nuit = "100200300";
        ana.birthDate = "1985-04-12";
        ana.address = "Av. Julius Nyerere 100";
        ana.city = "Maputo";
        ana.district = "KaMpfumo";
        ana.province = "Maputo Cidade";
        ana.lastLogin = LocalDateTime.now().minusDays(2).withNano(0).format(STAMP);
        ana.whatsappNumber = "+258841234567";
        // Customers are kept in insertion order under their login user code; seed later numbers
        // messages in that order, individual first.
        customers.put(ana.user, ana);

        // --- corporate customer: no SMS at login, confirmation-code positions for operations
        Customer emp = new Customer();
        emp.user = "300400";
        emp.accessCode = "5678";
        emp.confCode = "246801";
        emp.name = "Construcoes Limpopo Lda";
        emp.type = 2;
        emp.segmentId = 2;
        emp.group = "300400";
        emp.operMatrix = true;
        emp.email = "financas@limpopo.example.co.mz";
        emp.phone = "+258821112233";
        emp.nuit = "400500600";
        emp.birthDate = "2001-09-01";
        emp.address = "Rua da Mesquita 25";
        emp.city = "Maputo";
        emp.district = "KaMpfumo";
        emp.province = "Maputo Cidade";
        emp.lastLogin = LocalDateTime.now().minusDays(1).withNano(0).format(STAMP);
        customers.put(emp.user, emp);

        // Accounts must exist before seedMovements, which derives each history from the account's
        // balance.
        Account a1 = addAccount(ana, "10020030001", "Conta Ordem Ana", "MZN", "125000.00");
        Account a2 = addAccount(ana, "10020030002", "Conta USD Ana", "USD", "3500.00");
        Account a3 = addAccount(ana, "10020030003", "Conta Poupanca Ordem", "MZN", "8200.50");
        Account e1 = addAccount(emp, "30040050001", "Conta Corrente Empresa", "MZN", "2450000.00");
        Account e2 = addAccount(emp, "30040050002", "Conta Divisas Empresa", "USD", "48000.00");
        // holders of other accounts of the bank (transfer targets, no login)
        Account x1 = addAccount(null, "50060070001", "Joao Alberto Mondlane", "MZN", "15000.00");
        addAccount(null, "50060070002", "Farmacia Central Lda", "MZN", "90000.00");
        seedMovements(a1, new String[][]{{"20", "Salario", "45000"}, {"15", "Levantamento ATM", "-3000"},
                {"12", "Pagamento Agua FIPAG", "-850.40"}, {"9", "Compra POS Supermercado", "-4320.75"},
                {"7", "Transferencia recebida", "2500"}, {"5", "Carregamento Vodacom", "-500"},
                {"3", "Compra POS Farmacia", "-1210"}, {"2", "Pagamento EDM Credelec", "-1000"},
                {"1", "Levantamento ATM", "-2000"}, {"0", "Juros credores", "12.35"}, {"0", "Imposto selo", "-0.50"},
                {"0", "Comissao manutencao", "-150"}});
        seedMovements(a2, new String[][]{{"30", "Transferencia do exterior", "1500"}, {"10", "Compra online", "-120.40"}});
        seedMovements(a3, new String[][]{{"25", "Deposito", "5000"}});
        seedMovements(e1, new String[][]{{"14", "Recebimento factura 2031", "380000"}, {"8", "Pagamento fornecedor", "-125000"},
                {"6", "Salarios", "-410000"}, {"2", "Recebimento factura 2044", "215000"}});
        seedMovements(e2, new String[][]{{"11", "Importacao equipamento", "-12000"}});

        // savings
        Savings s1 = new Savings();
        s1.accNum = "10020040001"; s1.accName = "Deposito a Prazo 180 dias"; s1.brchCod = "0001"; s1.brchName = "Sede - Maputo";
        // Start and term dates are set relative to today so each deposit is always mid-term: 60
        // days in and 120 to go for 180, 200 and 165 for 365, and 30 and 60 for 90.
        s1.startDate = LocalDate.now().minusDays(60).format(DAY); s1.termDate = LocalDate.now().plusDays(120).format(DAY);
        s1.termDays = "180"; s1.amount = money("50000.00"); s1.baseCur = "MZN"; s1.intRate = "9.50";
        s1.prod = "DP180"; s1.comp = "01"; s1.interestCap = false; s1.transferTerm = true;
        ana.savings.add(s1);
        Savings s2 = new Savings();
        s2.accNum = "10020040002"; s2.accName = "Poupanca USD 1 ano"; s2.brchCod = "0001"; s2.brchName = "Sede - Maputo";
        s2.startDate = LocalDate.now().minusDays(200).format(DAY); s2.termDate = LocalDate.now().plusDays(165).format(DAY);
        s2.termDays = "365"; s2.amount = money("2000.00"); s2.baseCur = "USD"; s2.intRate = "2.25";
        s2.prod = "DP365"; s2.comp = "02"; s2.interestCap = true; s2.transferTerm = false;
        ana.savings.add(s2);
        Savings s3 = new Savings();
        s3.accNum = "30040060001"; s3.accName = "Deposito Empresa 90 dias"; s3.brchCod = "0001"; s3.brchName = "Sede - Maputo";
        s3.startDate = LocalDate.now().minusDays(30).format(DAY); s3.termDate = LocalDate.now().plusDays(60).format(DAY);
        s3.termDays = "90"; s3.amount = money("1000000.00"); s3.baseCur = "MZN"; s3.intRate = "8.75";
        s3.prod = "DP090"; s3.comp = "01"; s3.interestCap = false; s3.transferTerm = true;
        emp.savings.add(s3);

        // debit cards
        DebitCard d1 = new DebitCard();
        d1.cardNum = "4093120012345678"; d1.cardName1 = "ANA M COSSA"; d1.currAccNum = a1.accNum;
        d1.issueDate = "2023-03-15"; d1.expirationYM = "202803"; d1.prodName = "Cartao Debito Classico";
        // Card movements are ready-made JSON in DebitCardStatement shape; the date-time text is
        // the day's ISO form followed by a fixed time.
        d1.movements.add(obj("dateTimeMovement", LocalDate.now().minusDays(9) + "T18:22:00", "descr", "Compra POS Supermercado",
                "location", "MAPUTO", "amountValue", new BigDecimal("4320.75"), "currency", "MZN"));
        d1.movements.add(obj("dateTimeMovement", LocalDate.now().minusDays(15) + "T10:05:00", "descr", "Levantamento ATM",
                "location", "MATOLA", "amountValue", new BigDecimal("3000.00"), "currency", "MZN"));
        d1.movements.add(obj("dateTimeMovement", LocalDate.now().minusDays(1) + "T08:41:00", "descr", "Levantamento ATM",
                "location", "MAPUTO", "amountValue", new BigDecimal("2000.00"), "currency", "MZN"));
        ana.debitCards.add(d1);
        DebitCard d2 = new DebitCard();
        d2.cardNum = "4093120087654321"; d2.cardName1 = "LIMPOPO LDA"; d2.currAccNum = e1.accNum;
        d2.issueDate = "2022-11-01"; d2.expirationYM = "202711"; d2.prodName = "Cartao Debito Empresa";
        emp.debitCards.add(d2);

        // credit card accounts with their cards and extracts
        CardAccount c1 = new CardAccount();
        c1.accNum = "20020050001"; c1.accountName = "Cartao Credito Gold"; c1.accountCur = "MZN"; c1.currAccNum = a1.accNum;
        c1.creditLimit = money("100000"); c1.usedBalance = money("23450.80"); c1.pendOper = money("1200");
        // withDayOfMonth(1).minusMonths(0) is the first day of the current month. nextPaymentDate
        // is the first of next month minus one day, the last day of this month, and limitDate
        // repeats it.
        c1.paymentOption = "10"; c1.lastExtractDate = LocalDate.now().withDayOfMonth(1).minusMonths(0).format(DAY);
        c1.lastPaymentDate = LocalDate.now().minusDays(20).format(DAY); c1.lastPaymentValue = money("5000");
        c1.minPayment = money("2345.08"); c1.nextPaymentDate = LocalDate.now().withDayOfMonth(1).plusMonths(1).minusDays(1).format(DAY);
        c1.limitDate = c1.nextPaymentDate;
        c1.cards.add(obj("cardNum", "5412750011112222", "baseCur", "MZN", "cardName1", "ANA M COSSA", "issueDate", "2023-06-01",
                "expirationYM", "202806", "situation", "Activo", "situationDate", "2023-06-05", "creditLimit", new BigDecimal("100000.00"),
                "assocCardAccNum", c1.accNum, "prodName", "Visa Gold", "lastUsageDate", LocalDate.now().minusDays(4).format(DAY), "compCode", "01"));
        c1.cards.add(obj("cardNum", "5412750033334444", "baseCur", "MZN", "cardName1", "PAULO COSSA", "issueDate", "2024-01-10",
                "expirationYM", "202901", "situation", "Activo", "situationDate", "2024-01-12", "creditLimit", new BigDecimal("30000.00"),
                "assocCardAccNum", c1.accNum, "prodName", "Visa Gold Adicional", "lastUsageDate", LocalDate.now().minusDays(11).format(DAY), "compCode", "01"));
        // Four monthly extracts, m = 0 being the current month; each step back lowers both
        // balances by 1500, so m = 2 gives balActual 20450.80 and balBefore 18950.80. The values
        // start as doubles, and setScale with HALF_UP rounds away the binary error that new
        // BigDecimal(double) keeps.
        for (int m = 0; m < 4; m++) {
            // num: the month of the extract (the app shows it as the month's name)
            c1.extracts.add(obj("num", String.valueOf(LocalDate.now().minusMonths(m).getMonthValue()), "date", LocalDate.now().withDayOfMonth(1).minusMonths(m).format(DAY),
                    "balActual", new BigDecimal(23450.80 - m * 1500).setScale(2, RoundingMode.HALF_UP),
                    "balBefore", new BigDecimal(21950.80 - m * 1500).setScale(2, RoundingMode.HALF_UP)));
        }
        ana.cardAccounts.add(c1);
        CardAccount c2 = new CardAccount();
        c2.accNum = "30040070001"; c2.accountName = "Cartao Credito Empresa"; c2.accountCur = "MZN"; c2.currAccNum = e1.accNum;
        // pendOper is left at its default of zero for this account.
        c2.creditLimit = money("500000"); c2.usedBalance = money("120000"); c2.paymentOption = "100";
        c2.lastExtractDate = LocalDate.now().withDayOfMonth(1).format(DAY); c2.lastPaymentDate = LocalDate.now().minusDays(25).format(DAY);
        c2.lastPaymentValue = money("98000"); c2.minPayment = money("120000");
        c2.nextPaymentDate = LocalDate.now().withDayOfMonth(1).plusMonths(1).minusDays(1).format(DAY); c2.limitDate = c2.nextPaymentDate;
        c2.cards.add(obj("cardNum", "5412750055556666", "baseCur", "MZN", "cardName1", "LIMPOPO LDA", "issueDate", "2022-05-01",
                "expirationYM", "202705", "situation", "Activo", "situationDate", "2022-05-03", "creditLimit", new BigDecimal("500000.00"),
                "assocCardAccNum", c2.accNum, "prodName", "Visa Business", "lastUsageDate", LocalDate.now().minusDays(2).format(DAY), "compCode", "01"));
        c2.extracts.add(obj("num", String.valueOf(LocalDate.now().getMonthValue()), "date", c2.lastExtractDate, "balActual", new BigDecimal("120000.00"), "balBefore", new BigDecimal("98000.00")));
        emp.cardAccounts.add(c2);

        // commodity exchange: the company is subscribed and has requests to authorize
        emp.commoditySubscribed = true;
        // These requests exist only as JSON; nothing here ties their amounts to the account's
        // captive field, which stays zero.
        emp.commodityRequests.add(obj("requestType", "CT", "requestTypeDesc", "Cativacao", "purchaseId", "BM-2031",
                "payerAccount", e1.accNum, "descriptive", "Compra de milho 40 t", "saleId", 7001, "currency", "MZN",
                "fee", new BigDecimal("250.00"), "requestDate", LocalDate.now().minusDays(1).format(DAY),
                "authorizedAmount", BigDecimal.ZERO.setScale(2), "captiveAmount", BigDecimal.ZERO.setScale(2),
                "amountToAuthorize", new BigDecimal("180000.00"), "amountToCaptive", new BigDecimal("180000.00"),
                "pendingAmount", new BigDecimal("180000.00")));
        emp.commodityRequests.add(obj("requestType", "DB", "requestTypeDesc", "Debito", "purchaseId", "BM-2044",
                "payerAccount", e1.accNum, "descriptive", "Compra de feijao 12 t", "saleId", 7002, "currency", "MZN",
                "fee", new BigDecimal("250.00"), "requestDate", LocalDate.now().format(DAY),
                "authorizedAmount", BigDecimal.ZERO.setScale(2), "captiveAmount", BigDecimal.ZERO.setScale(2),
                "amountToAuthorize", new BigDecimal("96000.00"), "amountToCaptive", BigDecimal.ZERO.setScale(2),
                "pendingAmount", new BigDecimal("96000.00")));

        // prepaid cards
        PrepaidCard p1 = new PrepaidCard();
        p1.pan = "6280120099990001"; p1.entityName = "ANA MARIA COSSA"; p1.issueDate = "2024-02-20"; p1.nuit = ana.nuit;
        p1.currency = "MZN"; p1.balance = money("3750.00");
        p1.movements.add(obj("trxDate", LocalDate.now().minusDays(6).format(DAY), "amount", new BigDecimal("250.00"), "currency", "MZN", "description", "Compra POS Padaria"));
        p1.movements.add(obj("trxDate", LocalDate.now().minusDays(10).format(DAY), "amount", new BigDecimal("4000.00"), "currency", "MZN", "description", "Carregamento"));
        ana.prepaidCards.add(p1);

        // beneficiaries
        Beneficiary b1 = new Beneficiary();
        // Built from an ownerless seeded account, so its name, account number and NIB match an
        // account that account() and accountByNib find.
        b1.benefId = 1; b1.name = x1.holder; b1.accNum = x1.accNum; b1.nib = x1.nib; b1.type = "Account"; b1.desc = "Renda";
        ana.beneficiaries.add(b1);
        Beneficiary b2 = new Beneficiary();
        b2.benefId = 2; b2.name = "Carlos Nhaca"; b2.accNum = ""; b2.nib = "000300001234567890118"; b2.type = "Nib"; b2.desc = "Outro banco";
        ana.beneficiaries.add(b2);
        Beneficiary b3 = new Beneficiary();
        // Its NIB is computed with nib(), so accountByNib finds the matching ownerless account.
        b3.benefId = 3; b3.name = "Farmacia Central Lda"; b3.accNum = "50060070002"; b3.nib = nib("50060070002"); b3.type = "Nib"; b3.desc = "Fornecedor";
        emp.beneficiaries.add(b3);

        // meters and favourites (FrequentMeter / FavoriteMeter shapes)
        ana.meters.add(obj("id", 1, "numero", "07123456789", "descricao", "Casa", "tipo", 1, "descricaoTipo", "Credelec"));
        ana.meters.add(obj("id", 2, "numero", "07987654321", "descricao", "Loja", "tipo", 1, "descricaoTipo", "Credelec"));
        ana.favourites.add(obj("id", 1, "type", "MPES", "description", "Mae M-Pesa"));
        // get(0) and get(1) rely on the favourites list being empty before these two adds.
        ana.favourites.get(0).add("data", obj("additionalField", "MPESA", "phoneNumber", "+258841112223", "debitAccount", a1.accNum, "amount", "500", "currency", "MZN", "isPhone", true));
        ana.favourites.add(obj("id", 2, "type", "PAGS", "description", "Agua FIPAG"));
        ana.favourites.get(1).add("data", obj("entity", "20001", "reference", "123456789", "debitAccount", a1.accNum, "amount", "850.00", "currency", "MZN", "entityType", 1));

        // secure messages
        String[][] msgs = {{"N", "Novo cartao disponivel", "O seu novo cartao de debito esta disponivel no balcao.", null},
                {"N", "Actualizacao de dados", "Por favor actualize os seus dados na aplicacao.", null},
                {"R", "Pedido de extracto", "Solicito extracto dos ultimos 6 meses.", "O extracto foi enviado para o seu e-mail."}};
        // n both numbers the messages and, after its increment, gives their age in days: message 1
        // is dated two days back and message 6 seven days back. With two customers in insertion
        // order, the individual gets 1 to 3 and the corporate customer 4 to 6.
        int n = 1;
        for (Customer c : customers.values())
            for (String[] m : msgs) {
                Message msg = new Message();
                msg.msgType = m[0]; msg.msgSubj = m[1]; msg.msgBody = m[2]; msg.respBody = m[3]; msg.msgNum = n++;
                msg.msgDate = LocalDateTime.now().minusDays(n).withNano(0).format(STAMP);
                c.messages.add(msg);
            }

        // a standing order
        Scheduled sc = new Scheduled();
        // nextDate is the first day of next month and endDate one year ahead; numRef draws an id
        // from newId.
        sc.movType = 1; sc.numRef = newId(); sc.debAccount = a1.accNum; sc.credAccount = x1.accNum; sc.amount = money("7500");
        sc.amountCur = "MZN"; sc.nextDate = LocalDate.now().withDayOfMonth(1).plusMonths(1).format(DAY);
        sc.endDate = LocalDate.now().plusYears(1).format(DAY); sc.desc = "Renda mensal";
        ana.scheduled.add(sc);

        // history: two earlier operations
        JsonObject f = obj("contaDebitar", a1.accNum, "contaCreditar", x1.accNum, "nomeTitular1", x1.holder, "valor", new BigDecimal("2500.00"),
                "moeda", "MZN", "tipoTransf", "E", "dataTransf", LocalDate.now().minusDays(4).format(DAY), "descricaoOrd", "Renda", "descricaoBenef", "Renda");
        // record stamps the current time, so operDate is back-dated afterwards. The list keeps
        // call order, last call first, so the individual's service payment twelve days back sits
        // ahead of the transfer four days back.
        Operation o1 = record(ana, "PTFI", "Transferencia Intrabancaria", a1, money("2500"), "MZN", BigDecimal.ZERO, f);
        o1.operDate = LocalDateTime.now().minusDays(4).withNano(0).format(STAMP);
        JsonObject g = obj("contaDebitar", a1.accNum, "entidade", "20001", "referencia", "123456789", "valor", new BigDecimal("850.40"), "moeda", "MZN");
        Operation o2 = record(ana, "PAGS", "Pagamento de Servicos", a1, money("850.40"), "MZN", BigDecimal.ZERO, g);
        o2.operDate = LocalDateTime.now().minusDays(12).withNano(0).format(STAMP);
        JsonObject h = obj("contaDebitar", e1.accNum, "contaCreditar", "50060070002", "nomeTitular1", "Farmacia Central Lda", "valor", new BigDecimal("125000.00"),
                "moeda", "MZN", "tipoTransf", "E", "dataTransf", LocalDate.now().minusDays(8).format(DAY));
        Operation o3 = record(emp, "PTFI", "Transferencia Intrabancaria", e1, money("125000"), "MZN", BigDecimal.ZERO, h);
        o3.operDate = LocalDateTime.now().minusDays(8).withNano(0).format(STAMP);
        // a transfer another user of the company created, waiting for authorization
        JsonObject k = obj("contaDebitar", e1.accNum, "contaCreditar", "50060070002", "nomeTitular1", "Farmacia Central Lda", "valor", new BigDecimal("180000.00"),
                "moeda", "MZN", "tipoTransf", "E", "dataTransf", LocalDate.now().minusDays(1).format(DAY), "descricaoOrd", "Factura 118", "descricaoBenef", "Factura 118");
        Operation o4 = record(emp, "PTFI", "Transferencia Intrabancaria", e1, money("180000"), "MZN", BigDecimal.ZERO, k);
        o4.operDate = LocalDateTime.now().minusDays(1).withNano(0).format(STAMP);
        // record always sets "T" and the calling customer's own user code; both are overwritten
        // here to leave a pending entry created by a different user code.
        o4.status = "P";
        o4.createdBy = "300401";

        // exchange rates (average, sale, purchase in MZN)
        String[][] rates = {{"USD", "63.90", "64.55", "63.25"}, {"EUR", "69.40", "70.10", "68.70"},
                {"ZAR", "3.45", "3.52", "3.38"}, {"GBP", "80.90", "81.70", "80.10"}};
        // Each row gives a currency entry and a banknote entry with the same average; banknotes
        // widen the spread by 0.40 each way, so USD notes sell at 64.95 and are bought at 62.85.
        for (String[] r : rates) {
            currencies.add(obj("curCode", r[0], "quotType", "C", "avg", new BigDecimal(r[1]), "sale", new BigDecimal(r[2]), "purchase", new BigDecimal(r[3])));
            notes.add(obj("curCode", r[0], "quotType", "N", "avg", new BigDecimal(r[1]),
                    "sale", new BigDecimal(r[2]).add(new BigDecimal("0.40")), "purchase", new BigDecimal(r[3]).subtract(new BigDecimal("0.40"))));
        }
        referenceRates.add(obj("desc", "Taxa MIMO", "curr", "MZN", "tax", new BigDecimal("12.75")));
        referenceRates.add(obj("desc", "Prime Rate", "curr", "MZN", "tax", new BigDecimal("19.00")));
        referenceRates.add(obj("desc", "Facilidade Permanente de Cedencia", "curr", "MZN", "tax", new BigDecimal("15.75")));
        referenceRates.add(obj("desc", "SOFR 3M", "curr", "USD", "tax", new BigDecimal("5.30")));

        // branches and ATMs (type "B" branch, "A" ATM)
        branches.add(obj("name", "Sede - Maputo", "address", "Av. 25 de Setembro 1465", "region", "Maputo Cidade", "branchType", "B",
                "schedule", "Seg-Sex 08:00-15:00", "latitude", "-25.9692", "longitude", "32.5732"));
        // Coordinates are stored as text, not numbers.
        branches.add(obj("name", "Balcao Matola", "address", "Av. da Namaacha 310", "region", "Maputo Provincia", "branchType", "B",
                "schedule", "Seg-Sex 08:00-15:00; Sab 08:30-12:00", "latitude", "-25.9622", "longitude", "32.4589"));
        branches.add(obj("name", "Balcao Beira", "address", "Rua Major Serpa Pinto 12", "region", "Sofala", "branchType", "B",
                "schedule", "Seg-Sex 08:00-15:00", "latitude", "-19.8436", "longitude", "34.8389"));
        branches.add(obj("name", "ATM Polana", "address", "Av. Julius Nyerere 1380", "region", "Maputo Cidade", "branchType", "A",
                "schedule", "24h", "latitude", "-25.9703", "longitude", "32.5963"));

        // contacts
        com.google.gson.JsonArray phones = new com.google.gson.JsonArray();
        phones.add("+258 21 353 700");
        phones.add("+258 82 300 1000");
        phones.add("+258 84 300 1000");
        // contacts is final, so seed fills it with add and addProperty instead of replacing the
        // object.
        contacts.add("phoneLst", phones);
        contacts.addProperty("webSite", "http://localhost:" + port + "/ebankingApps/site");
        contacts.addProperty("addressStreet", "Av. 25 de Setembro 1465");
        contacts.addProperty("addressCity", "Maputo");
        contacts.addProperty("addressLatitude", "-25.9692");
        contacts.addProperty("addressLongitude", "32.5732");

        usageConditions = "<html><body><h2>Conselhos de seguranca</h2><p>Nunca partilhe o seu codigo de acesso nem o codigo de"
                + " confirmacao.</p><p>O banco nunca lhe pede codigos por e-mail ou telefone.</p><p>Termine sempre a sessao"
                + " quando deixar de usar a aplicacao.</p></body></html>";
        usageConditionsEn = "<html><body><h2>Security advice</h2><p>Never share your access code or your confirmation"
                + " code.</p><p>The bank never asks you for codes by e-mail or phone.</p><p>Always end the session"
                + " when you stop using the app.</p></body></html>";

        // campaigns (busModId 1 individuals, 2 corporate; colour of the generated image in "color"); their
        // links name the host by address, as the app opens only links that pass Patterns.WEB_URL
        String site = "http://127.0.0.1:" + port + "/ebankingApps/site";
        campaigns.add(obj("campaignId", "11", "campaignAreaId", "1", "campaignSequence", 1, "segmentId", "0", "busModId", 1,
                "description", "Credito pessoal", "targetUrl", site + "/credito", "lastImageUpdateDate", "2024-01-10", "color", "E87722"));
        campaigns.add(obj("campaignId", "12", "campaignAreaId", "1", "campaignSequence", 2, "segmentId", "0", "busModId", 1,
                "description", "Cartao Gold", "targetUrl", site + "/cartoes", "lastImageUpdateDate", "2024-01-10", "color", "1F4E8C"));
        campaigns.add(obj("campaignId", "21", "campaignAreaId", "1", "campaignSequence", 1, "segmentId", "0", "busModId", 2,
                "description", "Solucoes empresa", "targetUrl", site + "/empresas", "lastImageUpdateDate", "2024-01-10", "color", "2E7D32"));

        // mobile wallets
        wallets.add(obj("entityId", "MPESA", "description", "M-Pesa", "minAuthorized", new BigDecimal("10.00"), "maxAuthorized", new BigDecimal("25000.00")));
        // Every wallet gets the same minimum and maximum amounts.
        wallets.add(obj("entityId", "EMOLA", "description", "e-Mola", "minAuthorized", new BigDecimal("10.00"), "maxAuthorized", new BigDecimal("25000.00")));
        wallets.add(obj("entityId", "MOVEL", "description", "Conta Móvel", "minAuthorized", new BigDecimal("10.00"), "maxAuthorized", new BigDecimal("25000.00")));

        // transaction types (history filter) and their groups
        transactionGroups.add(obj("id", "TRF", "nome", "Transferencias"));
        transactionGroups.add(obj("id", "PAG", "nome", "Pagamentos"));
        transactionGroups.add(obj("id", "OUT", "nome", "Outras operacoes"));
        // Sixteen types in three groups, six transfers, six payments and four others; the loop
        // gives each the same limit, currency and flags.
        String[][] trx = {{"PTFI", "Transferencia Intrabancaria", "TRF"}, {"PTFO", "Transferencia Interbancaria", "TRF"},
                {"TFCD", "Transferencia com Conversao Cambial", "TRF"}, {"MPES", "Transferencia M-Pesa", "TRF"},
                {"EMOL", "Transferencia e-Mola", "TRF"}, {"TCML", "Transferencia mKesh", "TRF"},
                {"PAGS", "Pagamento de Servicos", "PAG"}, {"PPAG", "Pagamento TV", "PAG"}, {"CREC", "Compra de Recargas", "PAG"},
                {"PGS2", "Carregamento Cartao Pre-pago", "PAG"}, {"BCPP", "Carregamento Cartao Pre-pago por NIB", "PAG"},
                {"PCCA", "Pagamento Cartao de Credito", "PAG"}, {"ADCC", "Adiantamento de Numerario", "OUT"},
                {"SUBP", "Constituicao de Poupanca", "OUT"}, {"REFP", "Reforco de Poupanca", "OUT"}, {"MOBP", "Mobilizacao de Poupanca", "OUT"}};
        for (String[] t : trx)
            transactionTypes.add(obj("trxCode", t[0], "name", t[1], "availSysStatus", "A", "req2LevelPwd", true,
                    "limit", new BigDecimal("1000000.00"), "cur", "MZN", "trxGroup", t[2], "reqSign", true, "hasProof", true));

        // service info (keys of ActivitiesWorkFlow / ServiceInfoData)
        serviceInfo.put("version", "1.0.0");
        serviceInfo.put("timeoutSeconds", "300");
        // The pay percentages are separated by semicolons, while the prefix entries below use
        // commas.
        serviceInfo.put("caacccpm.percPayList", "5;10;25;50;100");
        serviceInfo.put("priceList.url", base + "/pub/gen/pricelist.pdf");
        serviceInfo.put("transferPrefix", "APP");
        serviceInfo.put("cards.filterComponent", "02");
        serviceInfo.put("exchangeNotesPT1", "Cotacoes de notas sujeitas a alteracao sem aviso previo.");
        serviceInfo.put("exchangeNotesPT2", "Valores por unidade de moeda estrangeira.");
        serviceInfo.put("currencyExchangePT1", "Cotacoes de divisas para operacoes por conta.");
        serviceInfo.put("currencyExchangePT2", "Valores por unidade de moeda estrangeira.");
        serviceInfo.put("exchangeNotesEN1", "Banknote rates may change without notice.");
        serviceInfo.put("exchangeNotesEN2", "Amounts per unit of foreign currency.");
        serviceInfo.put("currencyExchangeEN1", "Currency rates for account operations.");
        serviceInfo.put("currencyExchangeEN2", "Amounts per unit of foreign currency.");
        serviceInfo.put("term.accounts.terms.and.conditions", base + "/pub/gen/terms.pdf");
        serviceInfo.put("loyality.terms.and.conditions", base + "/pub/gen/loyalty-terms.pdf");
        serviceInfo.put("EMOLA.prefix", "86,87");
        serviceInfo.put("MPESA.prefix", "84,85");
        serviceInfo.put("MOVEL.prefix", "82,83");
        serviceInfo.put("tvcabo.entity", "3");
        // Feature switches are the text "1"; justification.limit.amount is plain digits with no
        // decimals.
        serviceInfo.put("vm.realtime.payment", "1");
        serviceInfo.put("vm.realtime.payment.va.account.nr", "1");
        serviceInfo.put("vm.realtime.payment.invoice.nr", "1");
        serviceInfo.put("vm.realtime.payment.reference.nr", "1");
        serviceInfo.put("vm.realtime.payment.msisdn", "1");
        serviceInfo.put("commodity.exchange.list", "1");
        serviceInfo.put("nib.prepaid.payment", "1");
        serviceInfo.put("justification.limit.state", "1");
        serviceInfo.put("justification.limit.amount", "250000");
        serviceInfo.put("commodity.exchange.corporate.status", "1");
        serviceInfo.put("favorite.accountant.type.id", "4");
        serviceInfo.put("favorite.credit.card.charging.type.id", "3");
        serviceInfo.put("favorite.tv.payment.type.id", "2");
        serviceInfo.put("favorite.voucher.purchase.type.id", "5");
    }
}
