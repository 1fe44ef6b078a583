package mz.co.bci.stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import mz.co.bci.stubserver.BankServer.BankError;
import mz.co.bci.stubserver.BankServer.Call;

/**
 * Stands in for the bank server's transaction engine: the simulate / challenge / execute cycle
 * every money-moving job uses (…/simul computes the operation and its fees and asks for the
 * customer's credentials, …/chall issues a new one-time code, json/priv/rsa/oper/auth checks that
 * code, …/exec checks the confirmation code, re-checks the operation against the current
 * balances, books it and records it in the history) and the within-bank transfer on top of it.
 * Part of {@link BankServer}.
 *
 * To add a triple: write a {@link Kind} that reads the request (c.str, c.amount, c.ownAccount),
 * throws BankError for wrong input, and fills the Pending (debit account, amount and cost in the
 * debit account's currency, trxCode and name for the history, answer fields, details for the
 * history entry, and the effect that books the money), then call
 * register(server, simulPath, challPath-or-null, execPath, kind) in {@link #register(BankServer)}.
 */
public final class Operations {

    private Operations() {
    }

    /** Fees in MZN by price-list line (also printed in the price-list PDF). */
    public static final Map<String, BigDecimal> PRICE_LIST = new LinkedHashMap<>();

    static {
        PRICE_LIST.put("Transferencia intrabancaria para conta propria", new BigDecimal("0.00"));
        PRICE_LIST.put("Transferencia intrabancaria para conta de terceiros", new BigDecimal("10.00"));
    }

    /** A simulated operation kept in the session until its execution. */
    public static class Pending {
        public String oprId;
        public JsonObject request;
        public Bank.Account debit;
        public BigDecimal amount;                     // in the debit account's currency
        public BigDecimal cost = BigDecimal.ZERO.setScale(2);   // idem
        public String cur;
        public boolean checkFunds = true;
        public String trxCode, name, justification;
        public boolean record = true;                 // false: nothing goes into the history
        public JsonObject answer = new JsonObject();  // extra fields of the simul and exec answers
        public JsonObject details = new JsonObject(); // OperationDetail of the history entry
        public Effect effect;
        // credentials asked for this operation
        public String otp, otpType = "3", matrix;
        public boolean otpOk;
        public boolean smsOnly;                       // the one-time code for every customer, never the positions
    }

    /** Checks a request and fills the Pending; throws BankError for wrong input. */
    public interface Kind {
        void prepare(Call c, Pending p);
    }

    /** Books an executed operation; op is its new history entry (null if p.record is false). */
    public interface Effect {
        void run(Call c, Pending p, Bank.Operation op);
    }

    static void register(BankServer server) {
        server.on("json/priv/rsa/oper/auth", Operations::operAuth);
        // Transfer within the bank.
        register(server, "json/priv/trf/internal/simul", "json/priv/trf/internal/chall", "json/priv/trf/internal/exec",
                Operations::internalTransfer);
    }

    /** Registers a simul / chall / exec triple (chall may be null). */
    public static void register(BankServer server, String simul, String chall, String exec, Kind kind) {
        server.on(simul, c -> simulate(c, kind));
        if (chall != null) server.on(chall, Operations::challenge);
        server.on(exec, c -> execute(c, kind));
    }

    // ---------------------------------------------------------------- the cycle

    static JsonObject simulate(Call c, Kind kind) {
        Pending p = prepare(c, c.body, kind);
        p.oprId = c.bank.newId();
        Bank.Customer cu = c.customer;
        if (cu.operOtp || p.smsOnly) {
            p.otp = c.server.issueCode(cu, "operation " + p.oprId);
            p.otpType = "3";
        }
        if (cu.operMatrix && !p.smsOnly) p.matrix = c.server.issueMatrix(cu);
        c.session.pending.put(p.oprId, p);
        return answer(p, "P", true);
    }

    static JsonObject challenge(Call c) {
        Pending p = pending(c);
        JsonObject fc = c.obj("filledCred");
        String type = fc != null && fc.has("type") && !fc.get("type").isJsonNull() ? fc.get("type").getAsString() : "3";
        p.otpType = "4".equals(type) ? "4" : "3";
        p.otp = c.server.issueCode(c.customer, "operation " + p.oprId + ("4".equals(p.otpType) ? ", by e-mail" : ""));
        p.otpOk = false;
        return answer(p, "P", true);
    }

    static JsonObject operAuth(Call c) {
        Pending p = pending(c);
        if (p.otp != null) {
            String typed = BankServer.credentialValue(c.obj("filledCred"));
            if (typed == null || !p.otp.equals(typed.trim())) throw new BankError(7, "Codigo de confirmacao invalido.");
            p.otpOk = true;
        }
        JsonObject out = new JsonObject();
        out.addProperty("oprId", p.oprId);
        out.addProperty("status", "P");
        out.addProperty("operDate", Bank.now());
        if (p.matrix != null) out.add("reqCred", cred("1", p.oprId, p.matrix));
        return out;
    }

    static JsonObject execute(Call c, Kind kind) {
        Pending p = pending(c);
        String typed = BankServer.credentialValue(c.obj("filledCred"));
        if (p.otp != null && !p.otpOk) {
            if (typed == null || !p.otp.equals(typed.trim()))
                throw new BankError(7, "Introduza o codigo de confirmacao que recebeu.");
            p.otpOk = true;
        }
        if (p.matrix != null && !BankServer.matrixMatches(c.customer, p.matrix, typed))
            throw new BankError(7, "Codigo de confirmacao invalido.");
        // the operation is the simulated one, checked again against the current state
        Pending now = prepare(c, p.request, kind);
        Bank.Operation op = null;
        if (now.record) {
            op = c.bank.record(c.customer, now.trxCode, now.name, now.debit, now.amount, now.cur, now.cost, now.details);
            op.justification = now.justification;
        }
        if (now.effect != null) now.effect.run(c, now, op);
        c.session.pending.remove(p.oprId);
        now.oprId = p.oprId;
        // "1": ActivitiesWorkFlow.STATUS_SUCCESS, which the done screens check
        JsonObject out = answer(now, "1", false);
        if (op != null) {
            out.addProperty("logId", op.logId);
            out.addProperty("operDate", op.operDate);
            out.addProperty("trfNum", op.operationId);
        }
        System.out.println("[BankServer] executed " + now.trxCode + " " + now.amount + " " + now.cur
                + (op != null ? " (logId " + op.logId + ")" : ""));
        return out;
    }

    private static Pending prepare(Call c, JsonObject request, Kind kind) {
        Pending p = new Pending();
        p.request = request.deepCopy();
        kind.prepare(c.withBody(p.request), p);
        if (p.debit != null && p.cur == null) p.cur = p.debit.baseCur;
        if (p.checkFunds && p.debit != null && p.amount != null
                && p.amount.add(p.cost).compareTo(p.debit.available()) > 0)
            throw new BankError(3, "Saldo insuficiente na conta " + p.debit.accNum + ".");
        return p;
    }

    private static Pending pending(Call c) {
        String oprId = c.str("oprId");
        Pending p = oprId == null ? null : c.session.pending.get(oprId);
        if (p == null) throw new BankError(3, "Operacao inexistente ou ja executada.");
        return p;
    }

    private static JsonObject answer(Pending p, String status, boolean withCredentials) {
        JsonObject out = p.answer.deepCopy();
        out.addProperty("oprId", p.oprId);
        out.addProperty("status", status);
        out.addProperty("operDate", Bank.now());
        if (p.debit != null) {
            out.addProperty("costAmount", p.cost);
            out.addProperty("costCur", p.debit.baseCur);
        }
        if (withCredentials) {
            if (p.matrix != null) out.add("reqCred", cred("1", p.oprId, p.matrix));
            if (p.otp != null && !p.otpOk) out.add("reqCred2", cred(p.otpType, p.oprId, null));
        }
        return out;
    }

    static JsonObject cred(String type, String key, String val) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("key", key);
        if (val != null) o.addProperty("val", val);
        return o;
    }

    // ---------------------------------------------------------------- helpers for kinds

    /** amount in currency from, converted to currency to at the average rates. */
    public static BigDecimal convert(Bank bank, BigDecimal amount, String from, String to) {
        if (from.equals(to)) return amount.setScale(2, RoundingMode.HALF_UP);
        BigDecimal rf = bank.rate(from), rt = bank.rate(to);
        if (rf == null || rt == null) throw new BankError(3, "Moeda nao suportada: " + (rf == null ? from : to));
        return amount.multiply(rf).divide(rt, 2, RoundingMode.HALF_UP);
    }

    /** A price-list fee charged in the currency cur. */
    public static BigDecimal fee(Bank bank, String line, String cur) {
        return convert(bank, PRICE_LIST.get(line), "MZN", cur);
    }

    /** Corporate justification rule of the transfer forms (service info justification.limit.*). */
    static void checkJustification(Call c, BigDecimal amount, String cur) {
        if (c.customer.type != 2 || !"1".equals(c.bank.serviceInfo.get("justification.limit.state"))) return;
        BigDecimal limit = new BigDecimal(c.bank.serviceInfo.get("justification.limit.amount"));
        if (convert(c.bank, amount, cur, "MZN").compareTo(limit) > 0 && c.str("justification") == null)
            throw new BankError(6, "Indique a justificacao da transferencia.");
    }

    // ---------------------------------------------------------------- transfer within the bank

    /**
     * RequestInternalTransfer: debAcc, creAcc or nib (an account of this bank), amount, cur,
     * desc, creDesc, trfDate, email, trfType "E" (one-off) or "P" (periodic: trfPeriodType,
     * trfDueDate), justification. Own accounts are free; third-party accounts pay the price-list
     * fee. A periodic or future-dated transfer becomes a scheduled movement.
     */
    static void internalTransfer(Call c, Pending p) {
        Bank bank = c.bank;
        Bank.Account deb = c.ownAccount(c.str("debAcc"));
        String creAcc = c.str("creAcc");
        String nib = c.str("nib");
        if (creAcc == null && nib == null) throw new BankError(6, "Indique a conta ou o NIB de destino.");
        Bank.Account cre = creAcc != null ? bank.account(creAcc) : bank.accountByNib(nib);
        if (cre == null) throw new BankError(3, "A conta de destino nao existe neste banco.");
        if (cre == deb) throw new BankError(3, "A conta de destino tem de ser diferente da conta a debitar.");
        BigDecimal amount = c.amount("amount");
        String cur = c.str("cur") != null ? c.str("cur") : deb.baseCur;
        if (!cur.equals(deb.baseCur) && !cur.equals(cre.baseCur)) throw new BankError(6, "Moeda invalida: " + cur);
        checkJustification(c, amount, cur);
        String trfType = c.str("trfType") != null ? c.str("trfType").toUpperCase() : "E";
        LocalDate date = Bank.parseDay(c.str("trfDate"));
        LocalDate due = Bank.parseDay(c.str("trfDueDate"));
        if (date != null && date.isBefore(LocalDate.now())) throw new BankError(6, "A data da transferencia nao pode ser anterior a hoje.");
        if ("P".equals(trfType)) {
            if (c.str("trfPeriodType") == null) throw new BankError(6, "Indique a periodicidade.");
            if (due == null) throw new BankError(6, "Indique a data de fim.");
            if (due.isBefore(date != null ? date : LocalDate.now())) throw new BankError(6, "A data de fim e anterior a data de inicio.");
        }
        boolean later = "P".equals(trfType) || (date != null && date.isAfter(LocalDate.now()));

        BigDecimal debAmount = convert(bank, amount, cur, deb.baseCur);
        BigDecimal creAmount = convert(bank, amount, cur, cre.baseCur);
        boolean own = cre.owner == c.customer;
        p.debit = deb;
        p.amount = debAmount;
        p.cost = fee(bank, own ? "Transferencia intrabancaria para conta propria"
                : "Transferencia intrabancaria para conta de terceiros", deb.baseCur);
        p.checkFunds = !later;
        p.trxCode = "PTFI";
        p.name = "Transferencia Intrabancaria";
        p.justification = c.str("justification");
        p.answer.addProperty("accHolder1", cre.holder);
        if (p.justification != null) p.answer.addProperty("justification", p.justification);

        String desc = c.str("desc");
        String creDesc = c.str("creDesc");
        JsonObject d = p.details;
        d.addProperty("contaDebitar", deb.accNum);
        d.addProperty("contaCreditar", cre.accNum);
        d.addProperty("nibDest", cre.nib);
        d.addProperty("nomeTitular1", cre.holder);
        d.addProperty("nomeBenef", cre.holder);
        d.addProperty("valor", amount);
        d.addProperty("moeda", cur);
        d.addProperty("email", c.str("email"));
        d.addProperty("tipoTransf", trfType);
        d.addProperty("dataTransf", (date != null ? date : LocalDate.now()).format(Bank.DAY));
        d.addProperty("descricao", desc);
        d.addProperty("descricaoOrd", desc);
        d.addProperty("descricaoBenef", creDesc);
        if ("P".equals(trfType)) {
            d.addProperty("period", c.str("trfPeriodType"));
            d.addProperty("dataVencimento", due.format(Bank.DAY));
        }

        p.effect = (cc, pp, op) -> {
            String ref = op != null ? op.operationId : bank.newId();
            if (pp.cost.signum() > 0) bank.book(deb, false, pp.cost, "Comissao transferencia", ref);
            if (later) {
                Bank.Scheduled s = new Bank.Scheduled();
                s.movType = "P".equals(trfType) ? 2 : 1;
                s.numRef = bank.newId();
                s.debAccount = deb.accNum;
                s.credAccount = cre.accNum;
                s.amount = amount;
                s.amountCur = cur;
                s.nextDate = (date != null ? date : LocalDate.now()).format(Bank.DAY);
                s.endDate = (due != null ? due : date).format(Bank.DAY);
                s.desc = desc != null ? desc : "Transferencia para " + cre.holder;
                cc.customer.scheduled.add(s);
            } else {
                bank.book(deb, false, debAmount, desc != null ? desc : "Transferencia para " + cre.accNum, ref);
                bank.book(cre, true, creAmount, creDesc != null ? creDesc : "Transferencia de " + deb.holder, ref);
            }
        };
    }
}
