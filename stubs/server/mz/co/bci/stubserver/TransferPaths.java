/*
 * Registers handlers on the given BankServer for interbank, cross-currency and mobile-wallet
 * transfers, and for listing, cancelling and approving a customer's pending operations. Each
 * transfer builder checks the request and throws BankError with a code and message on bad input.
 * It then fills the shared Pending (debit account, amount, fee from Operations.PRICE_LIST, trx
 * code, answer and details) and sets an effect lambda that books the fee and the movement when
 * Operations runs the execution step. The static block must add the three fees and fill the wallet
 * maps before any fee is looked up. Periodic or future-dated interbank transfers skip the funds
 * check and add a Scheduled entry instead of debiting the amount, though the fee is still booked.
 * Approving re-reads the operation's stored detail fields, books them against current accounts
 * with record set to false and marks it "T"; cancelling only sets status "C".
 */
package mz.co.bci.stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mz.co.bci.stubserver.BankServer.BankError;
import mz.co.bci.stubserver.BankServer.Call;
import mz.co.bci.stubserver.Operations.Pending;

/**
 * Stands in for the bank server's transfers to another bank, currency-conversion transfers
 * between own accounts, transfers to mobile numbers and wallets and the approval or
 * cancellation of a corporate customer's pending operations. The simul / chall / exec cycle
 * is the one of {@link Operations}; the within-bank transfer lives there too. Part of
 * {@link BankServer}.
 */
final class TransferPaths {

    private TransferPaths() {
    }

    static final String FEE_EXTERNAL = "Transferencia interbancaria";
    static final String FEE_FOREIGN = "Transferencia com conversao cambial";
    static final String FEE_MOBILE = "Transferencia para carteira movel";

    /** Trx code of a transfer to each wallet entity (the app's TransactionCode). */
    static final Map<String, String> WALLET_TRX = new HashMap<>();
    /** Names of the wallet holders the wallet operators know. */
    static final Map<String, String> WALLET_HOLDERS = new HashMap<>();

    static {
        Operations.PRICE_LIST.put(FEE_EXTERNAL, new BigDecimal("50.00"));
        Operations.PRICE_LIST.put(FEE_FOREIGN, new BigDecimal("100.00"));
        Operations.PRICE_LIST.put(FEE_MOBILE, new BigDecimal("15.00"));
        WALLET_TRX.put("MPESA", "MPES");
        WALLET_TRX.put("EMOLA", "EMOL");
        WALLET_TRX.put("MOVEL", "TCML");
        WALLET_HOLDERS.put("+258841112223", "Rosa Cossa");
        WALLET_HOLDERS.put("+258861234567", "Pedro Machava");
        WALLET_HOLDERS.put("+258821234567", "Luisa Tembe");
    }

    static void register(BankServer server) {
        // To another bank by NIB.
        Operations.register(server, "json/priv/trf/external/simul", "json/priv/trf/external/chall",
                "json/priv/trf/external/exec", TransferPaths::externalTransfer);
        // Between own accounts in different currencies.
        Operations.register(server, "json/priv/trf/foreigncur/simul", "json/priv/trf/foreigncur/chall",
                "json/priv/trf/foreigncur/exec", TransferPaths::foreignCurrencyTransfer);
        // To a mobile number / wallet.
        Operations.register(server, "json/priv/trf/mobile/simul", "json/priv/trf/mobile/chall",
                "json/priv/trf/mobile/exec", TransferPaths::mobileTransfer);

        // Pending operations of the company (operType "P") or those already treated ("H").
        server.on("json/priv/auth/list", c -> {
            boolean pending = !"H".equalsIgnoreCase(c.str("operType"));
            LocalDate from = Bank.parseDay(c.str("startDate"));
            LocalDate to = Bank.parseDay(c.str("endDate"));
            List<JsonObject> list = new ArrayList<>();
            for (Bank.Operation o : c.customer.operations) {
                if (pending != "P".equals(o.status)) continue;
                LocalDate d = LocalDate.parse(o.operDate.substring(0, 10));
                if (from != null && d.isBefore(from) || to != null && d.isAfter(to)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("logId", o.logId);
                row.addProperty("operDate", o.operDate);
                row.addProperty("transactionType", o.trxCode);
                row.addProperty("user", o.createdBy);
                row.addProperty("amount", o.amount);
                row.addProperty("currency", o.cur);
                list.add(row);
            }
            JsonObject out = new JsonObject();
            c.page(out, "operLst", list, PrivatePaths.PAGE);
            return out;
        });
        // Cancel a pending operation (no confirmation code).
        server.on("json/priv/auth/treatment", c -> {
            Bank.Operation o = pendingOperation(c);
            o.status = "C";
            System.out.println("[BankServer] pending operation " + o.logId + " cancelled by " + c.customer.user);
            JsonObject out = new JsonObject();
            out.addProperty("operStatus", o.status);
            out.addProperty("logId", o.logId);
            return out;
        });
        // Authorize a pending operation: simul / chall / exec, then it executes.
        Operations.register(server, "json/priv/auth/treatment/simul", "json/priv/auth/treatment/chall",
                "json/priv/auth/treatment/exec", TransferPaths::approvePending);
    }

    // ---------------------------------------------------------------- helpers

    /** True when nib is 21 digits whose last two are its check digits (ISO 7064 mod 97-10). */
    static boolean validNib(String nib) {
        return nib != null && nib.matches("\\d{21}") && new BigInteger(nib).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    /** Periodic or future-dated transfers become a scheduled movement instead of moving money now. */
    private static boolean scheduleIfLater(Call c, Pending p, String trfType, LocalDate date, LocalDate due) {
        if (date != null && date.isBefore(LocalDate.now())) throw new BankError(6, "A data da transferencia nao pode ser anterior a hoje.");
        if ("P".equals(trfType)) {
            if (c.str("trfPeriodType") == null) throw new BankError(6, "Indique a periodicidade.");
            if (due == null) throw new BankError(6, "Indique a data de fim.");
            if (due.isBefore(date != null ? date : LocalDate.now())) throw new BankError(6, "A data de fim e anterior a data de inicio.");
        }
        boolean later = "P".equals(trfType) || (date != null && date.isAfter(LocalDate.now()));
        p.checkFunds = !later;
        return later;
    }

    private static Bank.Operation pendingOperation(Call c) {
        String logId = c.str("logId");
        for (Bank.Operation o : c.customer.operations)
            if (o.logId.equals(logId)) {
                if (!"P".equals(o.status)) throw new BankError(3, "A operacao " + logId + " ja nao esta pendente.");
                return o;
            }
        throw new BankError(3, "Operacao inexistente: " + logId);
    }

    private static String field(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    // ---------------------------------------------------------------- transfer to another bank

    /**
     * RequestExternalTransfer: debAcc, nib (another bank's), amount, cur, benefName, descOrderer,
     * descBenef, trfDate, eMail, trfType "E"/"P" (trfPeriodType, trfDueDate), justification. The
     * price-list fee is charged to the debit account; the money leaves the bank.
     */
    static void externalTransfer(Call c, Pending p) {
        Bank bank = c.bank;
        Bank.Account deb = c.ownAccount(c.str("debAcc"));
        String nib = c.str("nib") == null ? null : c.str("nib").replaceAll("\\D", "");
        if (nib == null) throw new BankError(6, "Indique o NIB de destino.");
        if (!validNib(nib)) throw new BankError(3, "O NIB " + nib + " nao e valido.");
        if (nib.startsWith(Bank.BANK_CODE)) throw new BankError(3, "O NIB indicado e deste banco. Use a transferencia intrabancaria.");
        String benefName = c.str("benefName");
        if (benefName == null) throw new BankError(6, "Indique o nome do beneficiario.");
        BigDecimal amount = c.amount("amount");
        String cur = c.str("cur") != null ? c.str("cur") : deb.baseCur;
        if (!cur.equals(deb.baseCur)) throw new BankError(6, "Moeda invalida: " + cur);
        Operations.checkJustification(c, amount, cur);
        String trfType = c.str("trfType") != null ? c.str("trfType").toUpperCase() : "E";
        LocalDate date = Bank.parseDay(c.str("trfDate"));
        LocalDate due = Bank.parseDay(c.str("trfDueDate"));
        boolean later = scheduleIfLater(c, p, trfType, date, due);

        p.debit = deb;
        p.amount = amount;
        p.cost = Operations.fee(bank, FEE_EXTERNAL, deb.baseCur);
        p.trxCode = "PTFO";
        p.name = "Transferencia Interbancaria";
        p.justification = c.str("justification");
        if (p.justification != null) p.answer.addProperty("justification", p.justification);

        String desc = c.str("descOrderer");
        JsonObject d = p.details;
        d.addProperty("contaDebitar", deb.accNum);
        d.addProperty("nibDest", nib);
        d.addProperty("nomeBenef", benefName);
        d.addProperty("valor", amount);
        d.addProperty("moeda", cur);
        d.addProperty("email", c.str("eMail", "email"));
        d.addProperty("tipoTransf", trfType);
        d.addProperty("dataTransf", (date != null ? date : LocalDate.now()).format(Bank.DAY));
        d.addProperty("descricaoOrd", desc);
        d.addProperty("descricaoBenef", c.str("descBenef"));
        if ("P".equals(trfType)) {
            d.addProperty("period", c.str("trfPeriodType"));
            d.addProperty("dataVencimento", due.format(Bank.DAY));
        }
        p.effect = (cc, pp, op) -> {
            String ref = op != null ? op.operationId : bank.newId();
            if (pp.cost.signum() > 0) bank.book(deb, false, pp.cost, "Comissao transferencia interbancaria", ref);
            if (later) {
                Bank.Scheduled s = new Bank.Scheduled();
                s.movType = "P".equals(trfType) ? 2 : 1;
                s.numRef = bank.newId();
                s.debAccount = deb.accNum;
                s.credAccount = nib;
                s.amount = amount;
                s.amountCur = cur;
                s.nextDate = (date != null ? date : LocalDate.now()).format(Bank.DAY);
                s.endDate = (due != null ? due : date).format(Bank.DAY);
                s.desc = desc != null ? desc : "Transferencia para " + benefName;
                cc.customer.scheduled.add(s);
            } else {
                bank.book(deb, false, amount, desc != null ? desc : "Transferencia para " + benefName, ref);
            }
        };
    }

    // ---------------------------------------------------------------- currency conversion

    /**
     * RequestForeignCurrencyTransfer: debAcc, creAcc (both the customer's, in different
     * currencies), amount in cur (the debit account's currency). The amount is converted at the
     * average rates through MZN: interAmount / interTax are the MZN amount and the debit
     * currency's rate, finalAmount / finalTax the credited amount and the cross rate; costAmount
     * is the fee in the debit currency; liquidAmount what reaches the credit account.
     */
    static void foreignCurrencyTransfer(Call c, Pending p) {
        Bank bank = c.bank;
        Bank.Account deb = c.ownAccount(c.str("debAcc"));
        Bank.Account cre = c.ownAccount(c.str("creAcc"));
        if (cre == deb) throw new BankError(3, "A conta de destino tem de ser diferente da conta a debitar.");
        if (cre.baseCur.equals(deb.baseCur)) throw new BankError(3, "As contas tem a mesma moeda. Use a transferencia intrabancaria.");
        BigDecimal amount = c.amount("amount");
        String cur = c.str("cur") != null ? c.str("cur") : deb.baseCur;
        if (!cur.equals(deb.baseCur)) throw new BankError(6, "Moeda invalida: " + cur);
        BigDecimal mzn = Operations.convert(bank, amount, cur, "MZN");
        BigDecimal credited = Operations.convert(bank, amount, cur, cre.baseCur);
        BigDecimal cross = bank.rate(cur).divide(bank.rate(cre.baseCur), 6, java.math.RoundingMode.HALF_UP).stripTrailingZeros();

        p.debit = deb;
        p.amount = amount;
        p.cost = Operations.fee(bank, FEE_FOREIGN, deb.baseCur);
        p.trxCode = "TFCD";
        p.name = "Transferencia com Conversao Cambial";
        p.answer.addProperty("interAmount", mzn);
        p.answer.addProperty("interTax", bank.rate(cur).toPlainString());
        p.answer.addProperty("finalAmount", credited);
        p.answer.addProperty("finalTax", cross.toPlainString());
        p.answer.addProperty("liquidAmount", credited);

        JsonObject d = p.details;
        d.addProperty("contaDebitar", deb.accNum);
        d.addProperty("contaCreditar", cre.accNum);
        d.addProperty("nomeTitular1", cre.holder);
        d.addProperty("valor", amount);
        d.addProperty("moeda", cur);
        d.addProperty("dataTransf", LocalDate.now().format(Bank.DAY));
        p.effect = (cc, pp, op) -> {
            String ref = op != null ? op.operationId : bank.newId();
            if (pp.cost.signum() > 0) bank.book(deb, false, pp.cost, "Comissao conversao cambial", ref);
            bank.book(deb, false, amount, "Transferencia cambial para " + cre.accNum, ref);
            bank.book(cre, true, credited, "Transferencia cambial de " + deb.accNum, ref);
        };
    }

    // ---------------------------------------------------------------- mobile transfer

    /**
     * RequestMobilePhoneTransfer: debAcc, amount, cur, cellNbr (+258 and 9 digits), type (the
     * wallet entity MPESA, EMOLA or MOVEL). The number must start with a prefix of that wallet
     * (service info ENTITY.prefix) and the amount lie within the wallet's limits.
     */
    static void mobileTransfer(Call c, Pending p) {
        Bank bank = c.bank;
        Bank.Account deb = c.ownAccount(c.str("debAcc"));
        String entity = c.str("type");
        JsonObject wallet = null;
        for (JsonObject w : bank.wallets)
            if (w.get("entityId").getAsString().equals(entity)) wallet = w;
        if (wallet == null) throw new BankError(6, "Seleccione a carteira movel.");
        String number = c.str("cellNbr", "mobileNumber");
        if (number == null || !number.matches("\\+258\\d{9}")) throw new BankError(6, "Numero de telemovel invalido.");
        String prefixes = bank.serviceInfo.get(entity + ".prefix");
        if (prefixes == null || !List.of(prefixes.split(",")).contains(number.substring(4, 6)))
            throw new BankError(3, "O numero " + number + " nao pertence a " + wallet.get("description").getAsString() + ".");
        BigDecimal amount = c.amount("amount");
        String cur = c.str("cur") != null ? c.str("cur") : deb.baseCur;
        if (!"MZN".equals(cur) || !deb.baseCur.equals(cur)) throw new BankError(3, "As transferencias para carteiras moveis sao em MZN.");
        if (amount.compareTo(wallet.get("minAuthorized").getAsBigDecimal()) < 0
                || amount.compareTo(wallet.get("maxAuthorized").getAsBigDecimal()) > 0)
            throw new BankError(3, "Montante fora dos limites da carteira (" + wallet.get("minAuthorized").getAsString()
                    + " a " + wallet.get("maxAuthorized").getAsString() + " MZN).");
        String holder = WALLET_HOLDERS.get(number);
        String walletName = wallet.get("description").getAsString();

        p.debit = deb;
        p.amount = amount;
        p.cost = Operations.fee(bank, FEE_MOBILE, deb.baseCur);
        p.trxCode = WALLET_TRX.get(entity);
        p.name = "Transferencia " + walletName;
        p.answer.addProperty("beneficiaryName", holder);
        p.answer.addProperty("debAcc", deb.accNum);
        p.answer.addProperty("amount", amount);
        p.answer.addProperty("cur", cur);
        p.answer.addProperty("mobileNumber", number);

        JsonObject d = p.details;
        d.addProperty("contaDebitar", deb.accNum);
        d.addProperty("telefone", number);
        d.addProperty("nomeBenef", holder);
        d.addProperty("entidade", entity);
        d.addProperty("valor", amount);
        d.addProperty("moeda", cur);
        p.effect = (cc, pp, op) -> {
            String ref = op != null ? op.operationId : bank.newId();
            if (pp.cost.signum() > 0) bank.book(deb, false, pp.cost, "Comissao transferencia carteira movel", ref);
            bank.book(deb, false, amount, "Transferencia " + walletName + " " + number, ref);
        };
    }

    // ---------------------------------------------------------------- corporate pending operations

    /**
     * RequestPendingOperationTreatment: logId of a pending operation, operType "A". The operation
     * is checked again against the current balances and, at the execution, booked as its details
     * describe (contaDebitar, contaCreditar or nibDest, valor, moeda) and marked processed.
     */
    static void approvePending(Call c, Pending p) {
        Bank bank = c.bank;
        Bank.Operation o = pendingOperation(c);
        JsonObject f = o.otherFields;
        Bank.Account deb = c.ownAccount(field(f, "contaDebitar"));
        Bank.Account cre = bank.account(field(f, "contaCreditar"));
        BigDecimal amount = new BigDecimal(field(f, "valor"));
        String cur = field(f, "moeda") != null ? field(f, "moeda") : deb.baseCur;
        BigDecimal debAmount = Operations.convert(bank, amount, cur, deb.baseCur);

        p.debit = deb;
        p.amount = debAmount;
        p.cost = o.cost != null ? o.cost : BigDecimal.ZERO.setScale(2);
        p.record = false;
        p.trxCode = o.trxCode;
        p.answer.addProperty("logId", o.logId);
        p.effect = (cc, pp, op) -> {
            String ref = o.operationId;
            if (pp.cost.signum() > 0) bank.book(deb, false, pp.cost, "Comissao " + o.name, ref);
            String desc = field(f, "descricaoOrd") != null ? field(f, "descricaoOrd") : o.name;
            bank.book(deb, false, debAmount, desc, ref);
            if (cre != null) bank.book(cre, true, Operations.convert(bank, amount, cur, cre.baseCur), "Transferencia de " + deb.holder, ref);
            o.status = "T";
            o.operDate = Bank.now();
            System.out.println("[BankServer] pending operation " + o.logId + " authorized by " + cc.customer.user);
        };
    }
}
