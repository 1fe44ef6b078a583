package mz.co.bci.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.stubserver.BankServer.BankError;
import mz.co.bci.stubserver.BankServer.Binary;
import mz.co.bci.stubserver.BankServer.Call;

/**
 * Stands in for the bank server's private consultation services (after login): integrated
 * position, current accounts with details, statements and PDFs, savings, debit cards and their
 * movements, card accounts with cards, extracts and extract PDF, prepaid cards, the operations
 * history with details and proof PDF, scheduled movements and their cancellation, secure
 * messages, beneficiaries and the biometry/loyalty consult. Part of {@link BankServer}.
 */
final class PrivatePaths {

    private PrivatePaths() {
    }

    static final int PAGE = 10;

    static void register(BankServer server) {
        Bank bank = server.bank;

        // Integrated position (assets and liabilities by product, in MZN) of one group
        // (client number: the accounts whose numbers start with it; a card account by its current
        // account, prepaid cards with the customer's own group) or, for an empty group, of all.
        server.on("json/priv/cust/intpos", c -> {
            Bank.Customer cu = c.customer;
            String group = nz(c.str("group"), "");
            List<JsonObject> assets = new ArrayList<>();
            BigDecimal cur = BigDecimal.ZERO;
            for (Bank.Account a : cu.accounts)
                if (a.accNum.startsWith(group)) cur = cur.add(mzn(bank, a.balance, a.baseCur));
            add(assets, "Contas a Ordem", cur);
            BigDecimal sav = BigDecimal.ZERO;
            for (Bank.Savings s : cu.savings)
                if (s.accNum.startsWith(group)) sav = sav.add(mzn(bank, s.amount, s.baseCur));
            add(assets, "Contas a Prazo", sav);
            BigDecimal pre = BigDecimal.ZERO;
            for (Bank.PrepaidCard p : cu.prepaidCards)
                if (group.isEmpty() || group.equals(cu.group)) pre = pre.add(mzn(bank, p.balance, p.currency));
            add(assets, "Cartoes Pre-pagos", pre);
            List<JsonObject> liabilities = new ArrayList<>();
            BigDecimal cards = BigDecimal.ZERO;
            for (Bank.CardAccount ca : cu.cardAccounts)
                if (ca.currAccNum.startsWith(group)) cards = cards.add(mzn(bank, ca.usedBalance, ca.accountCur));
            add(liabilities, "Cartoes de Credito", cards.negate());
            JsonObject out = new JsonObject();
            out.add("assetsTotal", position("Total", cur.add(sav).add(pre)));
            out.add("liabilitiesTotal", position("Total", cards.negate()));
            out.add("assetsLst", c.list(assets));
            out.add("liabilitiesLst", c.list(liabilities));
            return out;
        });

        // Biometry and loyalty state of the customer on this device.
        server.on("json/priv/biometry/consult", c -> {
            Bank.Customer cu = c.customer;
            JsonObject out = new JsonObject();
            out.addProperty("biometriaStatus", cu.biometryStatus);
            out.addProperty("isFidelizado", cu.loyaltyStatus);
            out.addProperty("entidade", cu.user);
            out.addProperty("imei", "S".equals(cu.loyaltyStatus) || "S".equals(cu.biometryStatus)
                    ? (cu.enrolledDevice.isEmpty() ? nz(c.str("imei"), "enrolled-device") : cu.enrolledDevice) : "");
            out.add("usersParaRemover", new JsonArray());
            return out;
        });

        // Current accounts, detail, bank details, e-mail of the details, PDFs.
        server.on("json/priv/cust/caccl", c -> {
            JsonArray list = new JsonArray();
            for (Bank.Account a : c.customer.accounts) {
                JsonObject o = new JsonObject();
                o.addProperty("accNum", a.accNum);
                o.addProperty("accName", a.accName);
                o.addProperty("balAmount", a.balance.abs());
                o.addProperty("balSign", sign(a.balance));
                o.addProperty("availAmount", a.available().abs());
                o.addProperty("availSign", sign(a.available()));
                o.addProperty("baseCur", a.baseCur);
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("curAccLst", list);
            return out;
        });
        server.on("json/priv/cust/caccd", c -> {
            Bank.Account a = c.ownAccount(c.arg(0, "accNum", "accountNumber"));
            JsonObject o = new JsonObject();
            o.addProperty("nuib", a.nib);
            o.addProperty("accNum", a.accNum);
            o.addProperty("accName", a.accName);
            o.addProperty("brchCod", a.brchCod);
            o.addProperty("brchName", a.brchName);
            o.addProperty("bal1", a.balance.abs());
            o.addProperty("balan1Sign", sign(a.balance));
            o.addProperty("avail1", a.available().abs());
            o.addProperty("avail1Sig", sign(a.available()));
            o.addProperty("captDeb1", a.captive);
            o.addProperty("captCred1", BigDecimal.ZERO.setScale(2));
            o.addProperty("lim1", BigDecimal.ZERO.setScale(2));
            o.addProperty("baseCur", a.baseCur);
            o.addProperty("nib", a.nib);
            o.addProperty("iban", a.iban);
            o.addProperty("accHolder1", a.holder);
            o.addProperty("swiftCode", "CGDIMZMA");
            return o;
        });
        server.on("json/priv/cust/bcdb", c -> {
            Bank.Account a = c.ownAccount(c.arg(0, "accNum", "accountNumber"));
            JsonObject o = new JsonObject();
            o.addProperty("accNum", a.accNum);
            o.addProperty("accName", a.accName);
            o.addProperty("brchCod", a.brchCod);
            o.addProperty("brchName", a.brchName);
            o.addProperty("currency", a.baseCur);
            o.addProperty("nib", a.nib);
            o.addProperty("nuib", a.nib);
            o.addProperty("iban", a.iban);
            o.addProperty("brchAddress", "Av. 25 de Setembro 1465, Maputo");
            return o;
        });
        server.on("json/priv/cust/cadsm", c -> {
            Bank.Account a = c.ownAccount(c.arg(0, "accNum", "accountNumber"));
            String email = c.arg(1, "email", "eMail", "mail");
            if (email == null || !email.contains("@")) throw new BankError(6, "Endereco de e-mail invalido.");
            bank.sentEmails.add(email + " <- dados da conta " + a.accNum);
            System.out.println("[BankServer] account details of " + a.accNum + " sent to " + email);
            return new JsonObject();
        });
        server.on("priv/accountpdf", c -> pdf(Documents.accountNib(c.ownAccount(c.str("accountNumber")))));
        server.on("priv/bankDetailsPdf", c -> pdf(Documents.bankDetails(c.ownAccount(c.str("accountNumber")))));

        // Account movements, newest first, between two dates, paged. The statements screen
        // also asks for the customer's savings and card accounts, which hold no movements here.
        server.on("json/priv/cust/caccm", c -> {
            String accNum = c.str("accNum");
            List<Bank.Movement> all = new ArrayList<>();
            if (ownSavingsOrCardAccount(c, accNum) == null) all = c.ownAccount(accNum).movements;
            LocalDate from = Bank.parseDay(c.str("startDate"));
            LocalDate to = Bank.parseDay(c.str("endDate"));
            List<Bank.Movement> movs = new ArrayList<>();
            for (Bank.Movement m : all) {
                LocalDate d = LocalDate.parse(m.movDate);
                if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) movs.add(m);
            }
            JsonObject out = new JsonObject();
            c.page(out, "movLst", movs, PAGE);
            return out;
        });

        // Savings.
        server.on("json/priv/cust/saccl", c -> {
            JsonObject out = new JsonObject();
            out.add("savAccLst", c.list(c.customer.savings));
            return out;
        });
        server.on("json/priv/cust/saccd", c -> {
            Bank.Savings s = savings(c, c.arg(0, "accNum"));
            JsonObject o = server.gson.toJsonTree(s).getAsJsonObject();
            o.addProperty("availAmount", s.transferTerm ? s.amount : BigDecimal.ZERO.setScale(2));
            return o;
        });

        // Debit cards and their movements.
        server.on("json/priv/cust/dcardl", c -> {
            JsonObject out = new JsonObject();
            out.add("cardLst", c.list(c.customer.debitCards));
            return out;
        });
        server.on("json/priv/cust/dcardm", c -> {
            String num = c.arg(0, "cardNum", "pan");
            LocalDate from = Bank.parseDay(c.str("startDate"));
            LocalDate to = Bank.parseDay(c.str("endDate"));
            for (Bank.DebitCard d : c.customer.debitCards)
                if (d.cardNum.equals(num)) {
                    List<JsonObject> movs = new ArrayList<>();
                    for (JsonObject m : d.movements) {
                        LocalDate day = LocalDate.parse(m.get("dateTimeMovement").getAsString().substring(0, 10));
                        if ((from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))) movs.add(m);
                    }
                    movs.sort((x, y) -> y.get("dateTimeMovement").getAsString().compareTo(x.get("dateTimeMovement").getAsString()));
                    JsonObject out = new JsonObject();
                    c.page(out, "movLst", movs, PAGE);
                    return out;
                }
            throw new BankError(3, "Cartao inexistente: " + num);
        });

        // Card accounts, their detail, cards, extracts, last extract and extract PDF.
        server.on("json/priv/cust/caaccl", c -> {
            JsonArray list = new JsonArray();
            for (Bank.CardAccount ca : c.customer.cardAccounts) {
                JsonObject o = new JsonObject();
                o.addProperty("accNum", ca.accNum);
                o.addProperty("accountName", ca.accountName);
                o.addProperty("accountCur", ca.accountCur);
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("cardAccLst", list);
            return out;
        });
        server.on("json/priv/cust/caaccd", c -> {
            Bank.CardAccount ca = cardAccount(c, c.arg(0, "accNum", "cardAccNum"));
            JsonObject o = new JsonObject();
            o.addProperty("accNum", ca.accNum);
            o.addProperty("accountName", ca.accountName);
            o.addProperty("currAccNum", ca.currAccNum);
            o.addProperty("creditLimit", ca.creditLimit);
            o.addProperty("tempCreditLimit", BigDecimal.ZERO.setScale(2));
            o.addProperty("usedBalance", ca.usedBalance.abs());
            o.addProperty("usedBalanceSig", ca.usedBalance.signum() > 0 ? "-" : "+");
            o.addProperty("pendOper", ca.pendOper);
            o.addProperty("pendOperSig", ca.pendOper.signum() > 0 ? "-" : "+");
            o.addProperty("availBalance", ca.available().abs());
            o.addProperty("availBalanceSig", sign(ca.available()));
            o.addProperty("paymentOption", ca.paymentOption);
            o.addProperty("lastExtractDate", ca.lastExtractDate);
            o.addProperty("lastPaymentDate", ca.lastPaymentDate);
            o.addProperty("lastPaymentValue", ca.lastPaymentValue);
            o.addProperty("minPayment", ca.minPayment);
            o.addProperty("nextPaymentDate", ca.nextPaymentDate);
            return o;
        });
        server.on("json/priv/cust/ccardl", c -> {
            JsonObject out = new JsonObject();
            String acc = c.str("cardAccNum");
            List<JsonObject> cards = new ArrayList<>();
            for (Bank.CardAccount ca : c.customer.cardAccounts)
                if (acc == null || ca.accNum.equals(acc)) cards.addAll(ca.cards);
            out.add("cardLst", c.list(cards));
            return out;
        });
        server.on("json/priv/cust/ccardel", c -> {
            Bank.CardAccount ca = cardAccount(c, c.arg(0, "accNum", "cardAccNum"));
            LocalDate d1 = Bank.parseDay(c.arg(1, "startDate", "dateOfArrival"));
            LocalDate d2 = Bank.parseDay(c.arg(2, "endDate", "dateOfDebit"));
            // the screens send (start, end), the card-account list sends them the other way round
            boolean swap = d1 != null && d2 != null && d2.isBefore(d1);
            LocalDate from = swap ? d2 : d1;
            LocalDate to = swap ? d1 : d2;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject e : ca.extracts) {
                LocalDate d = LocalDate.parse(e.get("date").getAsString());
                if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) list.add(e);
            }
            JsonObject out = new JsonObject();
            out.add("extrLst", c.list(list));
            return out;
        });
        server.on("json/priv/cust/caaccled", c -> {
            Bank.CardAccount ca = cardAccount(c, c.arg(0, "cardAccNum", "accNum"));
            JsonObject o = new JsonObject();
            o.addProperty("extractDate", ca.lastExtractDate);
            o.addProperty("limitDate", ca.limitDate);
            o.addProperty("balance", ca.usedBalance);
            o.addProperty("minPayment", ca.minPayment);
            o.addProperty("valuePayed", ca.lastPaymentValue);
            return o;
        });
        server.on("priv/ccext", c -> {
            String num = c.str("cardNum");
            for (Bank.CardAccount ca : c.customer.cardAccounts) {
                boolean match = ca.accNum.equals(num);
                for (JsonObject card : ca.cards) match |= card.get("cardNum").getAsString().equals(num);
                if (!match) continue;
                LocalDate date = Bank.parseDay(c.str("extractDate"));
                for (JsonObject e : ca.extracts)
                    if (date == null || LocalDate.parse(e.get("date").getAsString()).equals(date))
                        return pdf(Documents.cardExtract(c.customer, ca, e, c.str("cardName")));
                throw new BankError(3, "Extracto inexistente para " + c.str("extractDate"));
            }
            throw new BankError(3, "Cartao inexistente: " + num);
        });

        // Prepaid cards, detail, movements.
        server.on("json/priv/cust/ppcard/lst", c -> {
            JsonArray list = new JsonArray();
            for (Bank.PrepaidCard p : c.customer.prepaidCards) list.add(prepaid(p));
            JsonObject out = new JsonObject();
            out.add("prepaidcardList", list);
            return out;
        });
        server.on("json/priv/cust/ppcard/dtl", c -> prepaid(prepaidCard(c, c.arg(0, "pan", "cardNum"))));
        server.on("json/priv/cust/ppcard/mov", c -> {
            Bank.PrepaidCard p = prepaidCard(c, c.str("pan"));
            LocalDate from = Bank.parseDay(c.str("startDate"));
            LocalDate to = Bank.parseDay(c.str("endDate"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : p.movements) {
                LocalDate d = LocalDate.parse(m.get("trxDate").getAsString());
                if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) list.add(m);
            }
            // the prepaid request has no pageKey: the screen sends the key of the last page in idMov
            JsonObject out = new JsonObject();
            JsonObject paging = new JsonObject();
            if (c.str("idMov") != null) paging.addProperty("pageKey", c.str("idMov"));
            c.withBody(paging).page(out, "prepaidMovs", list, PAGE);
            return out;
        });

        // Operations history, detail and proof.
        server.on("json/priv/cust/oplst", c -> {
            LocalDate from = Bank.parseDay(c.str("operDate"));
            LocalDate to = Bank.parseDay(c.str("endDate"));
            String code = c.str("trxCode");
            String group = c.str("trxGroup");
            String acc = c.str("accNum");
            List<Bank.Operation> ops = new ArrayList<>(c.customer.operations);
            ops.sort((x, y) -> y.operDate.compareTo(x.operDate));
            List<JsonObject> list = new ArrayList<>();
            for (Bank.Operation o : ops) {
                LocalDate d = LocalDate.parse(o.operDate.substring(0, 10));
                if (from != null && d.isBefore(from) || to != null && d.isAfter(to)) continue;
                if (code != null && !code.equals(o.trxCode)) continue;
                if (group != null && !inGroup(bank, o.trxCode, group)) continue;
                if (acc != null && !acc.replaceAll("\\D", "").equals(o.accNum)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("logId", o.logId);
                row.addProperty("name", o.name);
                row.addProperty("operDate", o.operDate);
                row.addProperty("status", o.status);
                row.addProperty("trxCode", o.trxCode);
                row.addProperty("amount", o.amount);
                row.addProperty("currency", o.cur);
                list.add(row);
            }
            JsonObject out = new JsonObject();
            c.page(out, "operLst", list, PAGE);
            return out;
        });
        server.on("json/priv/cust/opdet", c -> {
            Bank.Operation o = operation(c, c.str("logId"));
            JsonObject out = new JsonObject();
            out.addProperty("dateTime", o.operDate);
            out.addProperty("createdBy", o.createdBy);
            out.addProperty("trxCode", o.trxCode);
            out.addProperty("name", o.name);
            out.addProperty("status", o.status);
            out.addProperty("lastChangedBy", o.createdBy);
            out.addProperty("statusDate", o.operDate);
            out.addProperty("operationId", o.operationId);
            out.add("otherFields", o.otherFields.deepCopy());
            JsonArray auth = new JsonArray();
            if (c.customer.type == 2) {
                JsonObject a = new JsonObject();
                a.addProperty("userAut", o.createdBy);
                a.addProperty("dataHoraAut", o.operDate);
                a.addProperty("tipoAut", "A");
                auth.add(a);
            }
            out.add("authList", auth);
            JsonArray rules = new JsonArray();
            if (c.customer.type == 2) rules.add("A");
            out.add("authRulesList", rules);
            if (o.justification != null) out.addProperty("justification", o.justification);
            return out;
        });
        server.on("priv/operproof", c -> pdf(Documents.operationProof(c.customer, operation(c, c.str("logId")))));

        // Scheduled movements and their cancellation.
        server.on("json/priv/cust/schedm", c -> {
            String acc = c.arg(1, "accNum", "accountNumber");
            String digits = acc == null ? null : acc.replaceAll("\\D", "");
            List<Bank.Scheduled> list = new ArrayList<>();
            for (Bank.Scheduled s : c.customer.scheduled)
                if (digits == null || digits.isEmpty() || bank.account(digits) == null || s.debAccount.equals(digits)) list.add(s);
            JsonObject out = new JsonObject();
            out.add("movLst", c.list(list));
            return out;
        });
        server.on("json/priv/trf/cancel", c -> {
            String ref = c.arg(0, "numRef", "priId", "ref");
            for (Bank.Scheduled s : c.customer.scheduled)
                if (s.numRef.equals(ref)) {
                    c.customer.scheduled.remove(s);
                    System.out.println("[BankServer] scheduled movement " + ref + " cancelled");
                    return new JsonObject();
                }
            throw new BankError(3, "Movimento agendado inexistente: " + ref);
        });

        // Secure messages (box "N" or "R", paged) and writing one.
        server.on("json/priv/cust/sm", c -> {
            String box = c.arg(0, "msgType");
            List<Bank.Message> list = new ArrayList<>();
            for (Bank.Message m : c.customer.messages)
                if (box == null || box.equals(m.msgType)) list.add(m);
            JsonObject out = new JsonObject();
            c.page(out, "msgsLst", list, PAGE);
            return out;
        });
        server.on("json/priv/cust/sms", c -> {
            String subject = c.arg(0, "msgSubj", "subject");
            String text = c.arg(1, "msgBody", "message", "body");
            if (subject == null || text == null) throw new BankError(6, "Indique o assunto e a mensagem.");
            Bank.Message m = new Bank.Message();
            m.msgSubj = subject;
            m.msgBody = text;
            m.msgType = "N";
            m.msgDate = Bank.now();
            m.msgNum = bank.nextMessageNumber();
            c.customer.messages.add(0, m);
            JsonObject out = new JsonObject();
            out.addProperty("msgNum", m.msgNum);
            return out;
        });

        // Frequent beneficiaries.
        server.on("json/priv/cust/fb/lst", c -> {
            JsonObject out = new JsonObject();
            out.add("benefList", c.list(c.customer.beneficiaries));
            return out;
        });
    }

    // ---------------------------------------------------------------- helpers

    static String sign(BigDecimal v) {
        return v.signum() < 0 ? "-" : "+";
    }

    static String nz(String v, String dflt) {
        return v == null ? dflt : v;
    }

    static Binary pdf(byte[] bytes) {
        return new Binary("application/pdf", bytes);
    }

    private static BigDecimal mzn(Bank bank, BigDecimal amount, String cur) {
        BigDecimal r = bank.rate(cur);
        return amount.multiply(r == null ? BigDecimal.ONE : r).setScale(2, RoundingMode.HALF_UP);
    }

    private static JsonObject position(String name, BigDecimal mzn) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("amountValue", mzn.abs());
        o.addProperty("amountValueSign", sign(mzn));
        o.addProperty("amountValueCur", "MZN");
        o.addProperty("amountValueLocalCurrency", mzn.abs());
        return o;
    }

    private static void add(List<JsonObject> list, String name, BigDecimal mzn) {
        if (mzn.signum() != 0) list.add(position(name, mzn));
    }

    /** True when the transaction code belongs to the group, given by its id or its name (nome). */
    private static boolean inGroup(Bank bank, String trxCode, String group) {
        for (JsonObject t : bank.transactionTypes)
            if (t.get("trxCode").getAsString().equals(trxCode)) {
                String id = t.get("trxGroup").getAsString();
                if (id.equals(group)) return true;
                for (JsonObject g : bank.transactionGroups)
                    if (g.get("id").getAsString().equals(id) && g.get("nome").getAsString().equalsIgnoreCase(group)) return true;
            }
        return false;
    }

    /** The customer's savings or card account with that number, or null. */
    private static Object ownSavingsOrCardAccount(Call c, String accNum) {
        for (Bank.Savings s : c.customer.savings)
            if (s.accNum.equals(accNum)) return s;
        for (Bank.CardAccount ca : c.customer.cardAccounts)
            if (ca.accNum.equals(accNum)) return ca;
        return null;
    }

    static Bank.Savings savings(Call c, String accNum) {
        for (Bank.Savings s : c.customer.savings)
            if (s.accNum.equals(accNum)) return s;
        throw new BankError(3, "Conta a prazo inexistente: " + accNum);
    }

    static Bank.CardAccount cardAccount(Call c, String accNum) {
        for (Bank.CardAccount ca : c.customer.cardAccounts)
            if (ca.accNum.equals(accNum)) return ca;
        throw new BankError(3, "Conta cartao inexistente: " + accNum);
    }

    static Bank.PrepaidCard prepaidCard(Call c, String pan) {
        for (Bank.PrepaidCard p : c.customer.prepaidCards)
            if (p.pan.equals(pan)) return p;
        throw new BankError(3, "Cartao pre-pago inexistente: " + pan);
    }

    static Bank.Operation operation(Call c, String logId) {
        for (Bank.Operation o : c.customer.operations)
            if (o.logId.equals(logId)) return o;
        throw new BankError(3, "Operacao inexistente: " + logId);
    }

    private static JsonObject prepaid(Bank.PrepaidCard p) {
        JsonObject o = new JsonObject();
        o.addProperty("pan", p.pan);
        o.addProperty("entityName", p.entityName);
        o.addProperty("issueDate", p.issueDate);
        o.addProperty("nuit", p.nuit);
        o.addProperty("availableBalance", p.balance.toPlainString());
        o.addProperty("accountBalance", p.balance.toPlainString());
        o.addProperty("currency", p.currency);
        return o;
    }
}
