package mz.co.bci.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.List;

import mz.co.bci.stubserver.BankServer.BankError;
import mz.co.bci.stubserver.BankServer.Call;
import mz.co.bci.stubserver.Operations.Pending;

/**
 * Stands in for the bank server's payment services: service payments by entity and reference,
 * the real-time Vodacom bill payment (bprt), the TV subscriptions (Multichoice dealers with their
 * services, packages and periods, and the TV Cabo subscriber look-up), the voucher purchases
 * (airtime and Credelec electricity), the prepaid-card top-up by card number or NIB (through the
 * service-payment triple); the saved meters and favourites that prefill them are in ServicesPaths.
 * The reference data (entities, dealers, vouchers, TV Cabo contracts) is fixed; what changes
 * (balances, prepaid cards, history) lives in {@link Bank}.
 * Part of {@link BankServer}.
 */
final class PaymentPaths {

    private PaymentPaths() {
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static final String FEE_SERVICE = "Pagamento de servicos";
    static final String FEE_TV = "Pagamento de TV por assinatura";
    static final String FEE_VOUCHER = "Compra de recargas e energia";
    static final String FEE_PREPAID = "Carregamento de cartao pre-pago";

    /** Service-payment entities (PaymentEntity shape): code, name, min and max amount in MZN. */
    static final String[][] SERVICE_ENTITIES = {
            {"20001", "Agua FIPAG", "10.00", "100000.00"},
            {"20002", "EDM Electricidade", "10.00", "100000.00"},
            {"20003", "Autoridade Tributaria", "1.00", "5000000.00"},
            {"20004", "TMcel Factura", "10.00", "50000.00"}};
    /** Prepaid-card entities of json/pub/payment/service/ppent/lst (top-up by card number). */
    static final String[][] PREPAID_ENTITIES = {{"90001", "Cartao Pre-pago BCI", "100.00", "50000.00"}};
    /** TV Cabo contracts: contract number, subscriber, services, amount due. */
    static final String[][] TV_CABO_CONTRACTS = {
            {"123456", "ANA MARIA COSSA", "Basico + Desporto", "1890.00"},
            {"654321", "CONSTRUCOES LIMPOPO LDA", "Empresarial", "4500.00"}};

    static {
        Operations.PRICE_LIST.putIfAbsent(FEE_SERVICE, new BigDecimal("15.00"));
        Operations.PRICE_LIST.putIfAbsent(FEE_TV, new BigDecimal("10.00"));
        Operations.PRICE_LIST.putIfAbsent(FEE_VOUCHER, new BigDecimal("0.00"));
        Operations.PRICE_LIST.putIfAbsent(FEE_PREPAID, new BigDecimal("20.00"));
    }

    static void register(BankServer server) {
        // Service payment; also the prepaid-card top-up (entityType "BC" with a prepaid
        // entity and the card number as reference, or "EC" with the card's NIB).
        Operations.register(server, "json/priv/payment/service/simul", "json/priv/payment/service/chall",
                "json/priv/payment/service/exec", PaymentPaths::servicePayment);
        server.on("json/priv/payment/service/entl", c -> entities(SERVICE_ENTITIES));
        server.on("json/pub/payment/service/ppent/lst", c -> entities(PREPAID_ENTITIES));

        // Real-time Vodacom bill payment.
        Operations.register(server, "json/priv/payment/service/bprt/simul", "json/priv/payment/service/bprt/chall",
                "json/priv/payment/service/bprt/exec", PaymentPaths::vodacomPayment);

        // TV subscriptions.
        server.on("json/priv/cust/mcae", c -> {
            JsonObject out = new JsonObject();
            out.add("dealerList", dealers(c.bank));
            return out;
        });
        server.on("json/priv/lookup/tvcabo", c -> {
            String contract = c.str("contractNo");
            JsonObject out = new JsonObject();
            String[] row = tvCaboContract(contract);
            if (row == null) {
                out.addProperty("errorCode", "1");
                out.addProperty("errorDescription", "Contrato inexistente: " + contract);
                return out;
            }
            out.addProperty("errorCode", "0");
            JsonObject d = new JsonObject();
            d.addProperty("accAmt", new BigDecimal(row[3]));
            d.addProperty("accServices", row[2]);
            d.addProperty("clientName", row[1]);
            out.add("lookupResultDetails", d);
            return out;
        });
        Operations.register(server, "json/priv/payment/mca/simul", "json/priv/payment/mca/chall",
                "json/priv/payment/mca/exec", PaymentPaths::tvPayment);

        // Vouchers.
        server.on("json/priv/voucher/purchase/entl", c -> {
            JsonObject out = new JsonObject();
            out.add("voucherPurchaseEntities", voucherEntities());
            return out;
        });
        Operations.register(server, "json/priv/voucher/purchase/simul", "json/priv/voucher/purchase/chall",
                "json/priv/voucher/purchase/exec", PaymentPaths::voucherPurchase);
        // The saved meters (json/priv/accountants/fa/*) and the favourites (json/priv/favorite/*)
        // that prefill these forms are served by ServicesPaths.
    }

    // ---------------------------------------------------------------- reference data

    private static JsonObject entities(String[][] rows) {
        JsonArray list = new JsonArray();
        for (String[] r : rows) list.add(entity(r));
        JsonObject out = new JsonObject();
        out.add("entityList", list);
        return out;
    }

    private static JsonObject entity(String[] r) {
        JsonObject e = new JsonObject();
        e.addProperty("code", r[0]);
        e.addProperty("name", r[1]);
        e.addProperty("minAuthorized", new BigDecimal(r[2]));
        e.addProperty("maxAuthorized", new BigDecimal(r[3]));
        return e;
    }

    private static String[] find(String[][] rows, String code) {
        if (code == null) return null;
        for (String[] r : rows)
            if (r[0].equals(code.trim())) return r;
        return null;
    }

    static String[] tvCaboContract(String contract) {
        return find(TV_CABO_CONTRACTS, contract);
    }

    /** Dealer / Service / Package / Period tree of json/priv/cust/mcae; the TV Cabo dealer id is service info tvcabo.entity. */
    static JsonArray dealers(Bank bank) {
        int tvCabo = Integer.parseInt(bank.serviceInfo.get("tvcabo.entity"));
        JsonArray list = new JsonArray();
        list.add(dealer(1, "DStv", service(11, "DStv", "S", "\\d{10}",
                pack(111, "Compacto", period(1, "1 mes", "1450.00"), period(3, "3 meses", "4350.00")),
                pack(112, "Familia", period(1, "1 mes", "890.00"), period(3, "3 meses", "2670.00")))));
        list.add(dealer(2, "GOtv", service(21, "GOtv", "S", "\\d{10}",
                pack(211, "GOtv Plus", period(1, "1 mes", "650.00")))));
        list.add(dealer(tvCabo, "TVCabo", service(31, "TV Cabo", "S", "\\d{6}",
                pack(311, "Assinatura", period(1, "Mensal", "0")))));
        return list;
    }

    private static JsonObject dealer(int id, String description, JsonObject... services) {
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("description", description);
        d.addProperty("currency", "MZN");
        JsonArray a = new JsonArray();
        for (JsonObject s : services) a.add(s);
        d.add("serviceList", a);
        return d;
    }

    private static JsonObject service(int id, String description, String mandatory, String regex, JsonObject... packages) {
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("description", description);
        s.addProperty("mandatory", mandatory);
        s.addProperty("regularExpression", regex);
        JsonArray a = new JsonArray();
        for (JsonObject p : packages) a.add(p);
        s.add("packageList", a);
        return s;
    }

    private static JsonObject pack(int id, String description, JsonObject... periods) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("description", description);
        JsonArray a = new JsonArray();
        for (JsonObject x : periods) a.add(x);
        p.add("periodList", a);
        return p;
    }

    private static JsonObject period(int id, String description, String amount) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("description", description);
        p.addProperty("amount", Double.parseDouble(amount));
        p.addProperty("currency", "MZN");
        return p;
    }

    private static JsonObject child(JsonObject parent, String list, int id) {
        if (parent == null || !parent.has(list)) return null;
        for (JsonElement e : parent.getAsJsonArray(list))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** Voucher entities (VoucherPurchaseEntity with its Vouchers): airtime by fixed amounts, Credelec energy by meter. */
    static JsonArray voucherEntities() {
        JsonArray list = new JsonArray();
        // the Credelec entity id is the Credelec meter type (fa/types code, FrequentMeter tipo)
        JsonObject credelec = voucherEntity(1, "Credelec EDM", false);
        credelec.getAsJsonArray("vouchers").add(voucher(101, 1, "Energia Credelec", 0, "CRED", "Meter", 11, "\\d{11}", "N"));
        list.add(credelec);
        JsonObject vodacom = voucherEntity(2, "Vodacom", false);
        vodacom.getAsJsonArray("vouchers").add(voucher(201, 2, "Recarga 50 MT", 50, "VC050", null, 0, null, "S"));
        vodacom.getAsJsonArray("vouchers").add(voucher(202, 2, "Recarga 100 MT", 100, "VC100", null, 0, null, "S"));
        vodacom.getAsJsonArray("vouchers").add(voucher(203, 2, "Recarga 200 MT", 200, "VC200", null, 0, null, "S"));
        list.add(vodacom);
        return list;
    }

    private static JsonObject voucherEntity(int id, String description, boolean pinLess) {
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        e.addProperty("description", description);
        e.addProperty("pinLess", pinLess);
        e.add("vouchers", new JsonArray());
        return e;
    }

    private static JsonObject voucher(long id, int dealer, String description, double amount, String reference,
                                      String field, int fieldMaxSize, String regex, String phone) {
        JsonObject v = new JsonObject();
        v.addProperty("voucherId", id);
        v.addProperty("dealerId", dealer);
        v.addProperty("description", description);
        v.addProperty("amount", amount);
        v.addProperty("currency", "MZN");
        v.addProperty("reference", reference);
        if (field != null) v.addProperty("field", field);
        v.addProperty("fieldMaxSize", fieldMaxSize);
        if (regex != null) v.addProperty("regularExpression", regex);
        v.addProperty("phone", phone);
        return v;
    }

    /** Any customer's prepaid card by its number. */
    static Bank.PrepaidCard prepaidByPan(Bank bank, String pan) {
        if (pan == null) return null;
        String digits = pan.replaceAll("\\D", "");
        for (Bank.Customer cu : bank.customers.values())
            for (Bank.PrepaidCard p : cu.prepaidCards)
                if (p.pan.equals(digits)) return p;
        return null;
    }

    /** NIB of a prepaid card: bank code, the prepaid-card branch 0002, the card's last 11 digits and check digits. */
    static String prepaidNib(Bank.PrepaidCard p) {
        String body = Bank.BANK_CODE + "0002" + p.pan.substring(p.pan.length() - 11);
        int check = 98 - new java.math.BigInteger(body + "00").mod(java.math.BigInteger.valueOf(97)).intValue();
        return body + String.format("%02d", check);
    }

    static Bank.PrepaidCard prepaidByNib(Bank bank, String nib) {
        if (nib == null) return null;
        String digits = nib.replaceAll("\\D", "");
        for (Bank.Customer cu : bank.customers.values())
            for (Bank.PrepaidCard p : cu.prepaidCards)
                if (prepaidNib(p).equals(digits)) return p;
        return null;
    }

    private static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    private static void checkLimits(String[] entity, BigDecimal amount) {
        if (amount.compareTo(new BigDecimal(entity[2])) < 0 || amount.compareTo(new BigDecimal(entity[3])) > 0)
            throw new BankError(3, "O montante para " + entity[1] + " deve estar entre " + entity[2] + " e " + entity[3] + " MZN.");
    }

    // ---------------------------------------------------------------- service payment

    /**
     * RequestServicePayment: debAcc, ent, ref, amount, cur, entityType ("BC" entity and
     * reference; "EC" prepaid card by NIB), nib. A prepaid entity with the card number as
     * reference, or a NIB, tops up a prepaid card (PGS2 / BCPP); any other entity is a service
     * payment (PAGS).
     */
    static void servicePayment(Call c, Pending p) {
        Bank bank = c.bank;
        Bank.Account deb = c.ownAccount(c.str("debAcc"));
        BigDecimal amount = c.amount("amount");
        if (!"MZN".equals(deb.baseCur) || (c.str("cur") != null && !"MZN".equals(c.str("cur"))))
            throw new BankError(3, "Os pagamentos so podem ser feitos em MZN a partir de uma conta em MZN.");
        String entityType = c.str("entityType") != null ? c.str("entityType") : "BC";
        JsonObject d = p.details;
        d.addProperty("contaDebitar", deb.accNum);
        d.addProperty("valor", amount);
        d.addProperty("moeda", "MZN");
        p.debit = deb;
        p.amount = amount;
        if ("EC".equals(entityType) || find(PREPAID_ENTITIES, c.str("ent")) != null) {
            Bank.PrepaidCard card;
            if ("EC".equals(entityType)) {
                if (c.str("nib") == null) throw new BankError(6, "Indique o NIB do cartao pre-pago.");
                card = prepaidByNib(bank, c.str("nib"));
                p.trxCode = "BCPP";
                p.name = "Carregamento Cartao Pre-pago por NIB";
                d.addProperty("nibDest", c.str("nib").replaceAll("\\D", ""));
            } else {
                if (c.str("ref") == null) throw new BankError(6, "Indique o numero do cartao.");
                checkLimits(find(PREPAID_ENTITIES, c.str("ent")), amount);
                card = prepaidByPan(bank, c.str("ref"));
                p.trxCode = "PGS2";
                p.name = "Carregamento Cartao Pre-pago";
                d.addProperty("entidade", c.str("ent"));
                d.addProperty("referencia", c.str("ref"));
            }
            if (card == null) throw new BankError(3, "Cartao pre-pago inexistente.");
            d.addProperty("nomeBenef", card.entityName);
            p.cost = Operations.fee(bank, FEE_PREPAID, deb.baseCur);
            final Bank.PrepaidCard target = card;
            p.effect = (cc, pp, op) -> {
                String ref = op != null ? op.operationId : bank.newId();
                bank.book(deb, false, pp.amount, "Carregamento cartao " + target.pan.substring(target.pan.length() - 4), ref);
                if (pp.cost.signum() > 0) bank.book(deb, false, pp.cost, "Comissao carregamento cartao", ref);
                target.balance = target.balance.add(pp.amount);
                JsonObject m = new JsonObject();
                m.addProperty("trxDate", Bank.today());
                m.addProperty("amount", pp.amount);
                m.addProperty("currency", "MZN");
                m.addProperty("description", "Carregamento");
                target.movements.add(0, m);
            };
            return;
        }
        String ent = c.str("ent");
        String ref = c.str("ref");
        if (ent == null) throw new BankError(6, "Indique a entidade.");
        if (ref == null) throw new BankError(6, "Indique a referencia.");
        String[] entity = find(SERVICE_ENTITIES, ent);
        if (entity == null) throw new BankError(3, "Entidade inexistente: " + ent);
        if (!ref.replace(" ", "").matches("\\d{5,20}")) throw new BankError(6, "Referencia invalida: " + ref);
        checkLimits(entity, amount);
        p.cost = Operations.fee(bank, FEE_SERVICE, deb.baseCur);
        p.trxCode = "PAGS";
        p.name = "Pagamento de Servicos";
        d.addProperty("entidade", entity[0]);
        d.addProperty("nomeBenef", entity[1]);
        d.addProperty("referencia", ref.replace(" ", ""));
        p.effect = (cc, pp, op) -> {
            String id = op != null ? op.operationId : bank.newId();
            bank.book(deb, false, pp.amount, "Pagamento " + entity[1] + " ref " + ref.replace(" ", ""), id);
            if (pp.cost.signum() > 0) bank.book(deb, false, pp.cost, "Comissao pagamento de servicos", id);
        };
    }

    // ---------------------------------------------------------------- real-time bill payment

    /**
     * RequestServicePaymentVodacom: account, referenceType (INVOICE_NR, REFERENCE_NR, MSISDN,
     * VA_ACCOUNT_NR), reference, amount, currency. The bill is paid to Vodacom in real time.
     */
    static void vodacomPayment(Call c, Pending p) {
        Bank bank = c.bank;
        Bank.Account deb = c.ownAccount(c.str("account"));
        String type = c.str("referenceType");
        String reference = c.str("reference");
        if (type == null || !List.of("INVOICE_NR", "REFERENCE_NR", "MSISDN", "VA_ACCOUNT_NR").contains(type))
            throw new BankError(6, "Tipo de identificador invalido.");
        if (reference == null) throw new BankError(6, "Indique o identificador.");
        String ref = reference.replaceAll("\\s", "");
        if ("MSISDN".equals(type) ? !ref.matches("(258)?8[45]\\d{7}") : !ref.matches("\\d{5,20}"))
            throw new BankError(3, "Identificador nao encontrado na Vodacom: " + reference);
        BigDecimal amount = c.amount("amount");
        if (!"MZN".equals(deb.baseCur)) throw new BankError(3, "Os pagamentos so podem ser feitos a partir de uma conta em MZN.");
        p.debit = deb;
        p.amount = amount;
        p.cost = Operations.fee(bank, FEE_SERVICE, deb.baseCur);
        p.trxCode = "PAGS";
        p.name = "Pagamento Vodacom em tempo real";
        p.answer.addProperty("commission", p.cost.toPlainString());
        p.details.addProperty("contaDebitar", deb.accNum);
        p.details.addProperty("nomeBenef", "Vodacom");
        p.details.addProperty("tipoReferencia", type);
        p.details.addProperty("referencia", ref);
        p.details.addProperty("valor", amount);
        p.details.addProperty("moeda", "MZN");
        p.effect = (cc, pp, op) -> {
            String id = op != null ? op.operationId : bank.newId();
            bank.book(deb, false, pp.amount, "Pagamento Vodacom " + ref, id);
            if (pp.cost.signum() > 0) bank.book(deb, false, pp.cost, "Comissao pagamento de servicos", id);
            pp.answer.addProperty("oprNumber", op != null ? Long.parseLong(op.operationId) : 0L);
            pp.answer.addProperty("state", "1");
        };
    }

    // ---------------------------------------------------------------- TV subscriptions

    /**
     * RequestMultichoicePayment: cardNum, curAcc, dealerId, serviceId, packageId, periodId,
     * currency, value. The amount is the chosen period's price; for TV Cabo (no fixed price) the
     * amount typed for a looked-up contract.
     */
    static void tvPayment(Call c, Pending p) {
        Bank bank = c.bank;
        Bank.Account deb = c.ownAccount(c.str("curAcc"));
        JsonObject root = new JsonObject();
        root.add("dealerList", dealers(bank));
        int dealerId = parseInt(c.str("dealerId"));
        JsonObject dealer = child(root, "dealerList", dealerId);
        if (dealer == null) throw new BankError(3, "Entidade inexistente: " + c.str("dealerId"));
        JsonObject service = child(dealer, "serviceList", parseInt(c.str("serviceId")));
        JsonObject pack = child(service, "packageList", parseInt(c.str("packageId")));
        JsonObject period = child(pack, "periodList", parseInt(c.str("periodId")));
        if (period == null) throw new BankError(3, "Pacote ou periodo inexistente.");
        String card = c.str("cardNum");
        if (card == null || "0".equals(card) || !card.matches(service.get("regularExpression").getAsString()))
            throw new BankError(6, "Numero de cartao / contrato invalido: " + (card == null ? "" : card));
        BigDecimal amount;
        boolean tvCabo = dealerId == Integer.parseInt(bank.serviceInfo.get("tvcabo.entity"));
        if (tvCabo) {
            if (tvCaboContract(card) == null) throw new BankError(3, "Contrato TV Cabo inexistente: " + card);
            amount = c.amount("value");
        } else {
            amount = period.get("amount").getAsBigDecimal().setScale(2, java.math.RoundingMode.HALF_UP);
            if (c.str("value") != null && c.amount("value").compareTo(amount) != 0)
                throw new BankError(3, "O montante nao corresponde ao pacote escolhido.");
        }
        if (!"MZN".equals(deb.baseCur)) throw new BankError(3, "Os pagamentos so podem ser feitos a partir de uma conta em MZN.");
        p.debit = deb;
        p.amount = amount;
        p.cost = Operations.fee(bank, FEE_TV, deb.baseCur);
        p.trxCode = "PPAG";
        p.name = "Pagamento TV";
        String dealerName = dealer.get("description").getAsString();
        p.answer.addProperty("reference", card);
        p.details.addProperty("contaDebitar", deb.accNum);
        p.details.addProperty("entidade", dealerName);
        p.details.addProperty("nomeBenef", dealerName);
        p.details.addProperty("pacote", pack.get("description").getAsString());
        p.details.addProperty("referencia", card);
        p.details.addProperty("valor", amount);
        p.details.addProperty("moeda", "MZN");
        p.effect = (cc, pp, op) -> {
            String id = op != null ? op.operationId : bank.newId();
            bank.book(deb, false, pp.amount, "Pagamento " + dealerName + " " + card, id);
            if (pp.cost.signum() > 0) bank.book(deb, false, pp.cost, "Comissao pagamento TV", id);
            if (op != null) {
                pp.answer.addProperty("operNum", Integer.parseInt(op.operationId));
                pp.answer.addProperty("operId", op.operationId);
            }
        };
    }

    private static int parseInt(String v) {
        try {
            return v == null ? -1 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- vouchers

    /**
     * RequestVoucherPurchase: debAccount, dealerId, voucherId, voucherRef, value, currency,
     * phoneNumber (with the country code), phone, additionalField / additionalValue (the meter of
     * an electricity voucher). The execution returns the voucher code (airtime PIN or energy token).
     */
    static void voucherPurchase(Call c, Pending p) {
        Bank bank = c.bank;
        Bank.Account deb = c.ownAccount(c.str("debAccount"));
        JsonObject entity = null;
        for (JsonElement e : voucherEntities())
            if (String.valueOf(e.getAsJsonObject().get("id").getAsInt()).equals(c.str("dealerId"))) entity = e.getAsJsonObject();
        if (entity == null) throw new BankError(3, "Entidade inexistente: " + c.str("dealerId"));
        JsonObject voucher = null;
        for (JsonElement e : entity.getAsJsonArray("vouchers"))
            if (String.valueOf(e.getAsJsonObject().get("voucherId").getAsLong()).equals(c.str("voucherId"))) voucher = e.getAsJsonObject();
        if (voucher == null) throw new BankError(3, "Recarga inexistente: " + c.str("voucherId"));
        BigDecimal amount = c.amount("value");
        BigDecimal fixed = voucher.get("amount").getAsBigDecimal();
        if (fixed.signum() > 0 && fixed.compareTo(amount) != 0)
            throw new BankError(3, "O montante nao corresponde a recarga escolhida.");
        String phone = c.str("phoneNumber");
        if (phone == null || !phone.replaceAll("\\s", "").matches("\\+?\\d{9,15}"))
            throw new BankError(6, "Numero de telefone invalido.");
        boolean energy = voucher.has("field");
        String meter = c.str("additionalValue");
        if (energy && (meter == null || !meter.matches(voucher.get("regularExpression").getAsString())))
            throw new BankError(6, "Numero de contador invalido.");
        if (!"MZN".equals(deb.baseCur)) throw new BankError(3, "As compras so podem ser feitas a partir de uma conta em MZN.");
        p.debit = deb;
        p.amount = amount;
        p.cost = Operations.fee(bank, FEE_VOUCHER, deb.baseCur);
        p.trxCode = "CREC";
        p.name = "Compra de Recargas";
        String description = voucher.get("description").getAsString();
        String reference = voucher.get("reference").getAsString();
        p.answer.addProperty("commission", p.cost.toPlainString());
        p.answer.addProperty("reference", reference);
        JsonObject d = p.details;
        d.addProperty("contaDebitar", deb.accNum);
        d.addProperty("entidade", entity.get("description").getAsString());
        d.addProperty("descricao", description);
        d.addProperty("telefone", phone);
        d.addProperty("valor", amount);
        d.addProperty("moeda", "MZN");
        if (energy) {
            d.addProperty("contador", meter);
            // 17% VAT included; 1 kWh per 1.10 MZN of the net amount
            BigDecimal vat = amount.multiply(new BigDecimal("17")).divide(new BigDecimal("117"), 2, java.math.RoundingMode.HALF_UP);
            BigDecimal net = amount.subtract(vat);
            p.answer.addProperty("customerName", c.customer.name);
            p.answer.addProperty("vat", vat.toPlainString());
            p.answer.addProperty("amountEnergy", net.toPlainString());
            p.answer.addProperty("energy", net.divide(new BigDecimal("1.10"), 1, java.math.RoundingMode.HALF_UP).toPlainString());
            p.answer.addProperty("energyUnit", "kWh");
            p.answer.addProperty("debt", "0.00");
            p.answer.addProperty("radioRate", "0.00");
            p.answer.addProperty("garbageRate", "0.00");
        }
        p.effect = (cc, pp, op) -> {
            String id = op != null ? op.operationId : bank.newId();
            bank.book(deb, false, pp.amount, description + (energy ? " contador " + meter : " " + phone), id);
            if (pp.cost.signum() > 0) bank.book(deb, false, pp.cost, "Comissao compra de recargas", id);
            String code = energy ? digits(20) : digits(12);
            pp.answer.addProperty("voucherCode", code);
            pp.answer.addProperty("operationNum", op != null ? Long.parseLong(op.operationId) : 0L);
            if (energy) {
                pp.answer.addProperty("paymentReference", meter);
                pp.answer.addProperty("receiptNumber", "EDM" + id);
            }
            if (op != null) op.otherFields.addProperty("codigoRecarga", code);
            System.out.println("[BankServer] voucher code for " + cc.customer.user + ": " + code);
        };
    }
}
