package mz.co.bci.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.stubserver.BankServer.BankError;
import mz.co.bci.stubserver.BankServer.Call;
import mz.co.bci.stubserver.Operations.Pending;

/**
 * Stands in for the bank server's card operations (card-account payment, cash advance, card
 * reinforcement, minimum-payment percentage), savings operations (products and their interest-rate
 * tables, subscription, reinforcement, mobilization) and the commodity-exchange service
 * (subscription, cancellation, requests and their authorization). Part of
 * {@link BankServer}; the money-moving ones go through {@link Operations}.
 */
final class CardSavingsPaths {

    private CardSavingsPaths() {
    }

    /** Term-deposit products (prodType "DP"): prod, comp, desc, cur. */
    static final String[][] PRODUCTS = {
            {"DP090", "01", "Deposito a Prazo 90 dias", "MZN"},
            {"DP180", "01", "Deposito a Prazo 180 dias", "MZN"},
            {"DP365", "02", "Poupanca USD 1 ano", "USD"}};

    /** Interest-rate rows by product: prod, daysFrom, daysTo, amountFrom, amountTo, intRate. */
    static final String[][] RATES = {
            {"DP090", "30", "90", "5000", "999999.99", "7.500"},
            {"DP090", "30", "90", "1000000", "99999999.99", "8.750"},
            {"DP180", "91", "180", "5000", "999999.99", "9.500"},
            {"DP180", "91", "180", "1000000", "99999999.99", "10.250"},
            {"DP365", "181", "365", "500", "999999.99", "2.250"}};

    static final String COMMODITY_ENTITY = "BMM - Bolsa de Mercadorias de Mocambique";

    static void register(BankServer server) {
        Operations.PRICE_LIST.put("Adiantamento de numerario a credito", new BigDecimal("150.00"));

        // Payment of the card account's balance from its current account.
        Operations.register(server, "json/priv/payment/cardacc/simul", "json/priv/payment/cardacc/chall",
                "json/priv/payment/cardacc/exec", CardSavingsPaths::cardAccountPayment);
        // Cash advance from a credit card to the card account's current account.
        Operations.register(server, "json/priv/payment/chad/simul", null, "json/priv/payment/chad/exec",
                CardSavingsPaths::cashAdvance);
        // Reinforcement (prepayment) of a card account.
        Operations.register(server, "json/priv/payment/cardr/simul", null, "json/priv/payment/cardr/exec",
                CardSavingsPaths::reinforcement);
        // Minimum-payment percentage of a card account (no code asked).
        server.on("json/priv/card/cacpm/exec", CardSavingsPaths::changePaymentMode);

        // Savings products, interest rates, subscription.
        server.on("json/priv/cust/aprdl", c -> {
            String type = c.str("prodType");
            JsonArray list = new JsonArray();
            for (String[] p : PRODUCTS) {
                if (type != null && !p[0].startsWith(type)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("prod", p[0]);
                o.addProperty("comp", p[1]);
                o.addProperty("desc", p[2]);
                o.addProperty("cur", p[3]);
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("productsLst", list);
            return out;
        });
        server.on("json/priv/cust/sairol", c -> {
            String[] product = product(c.str("prod"), c.str("comp"));
            JsonArray list = new JsonArray();
            for (String[] r : RATES) {
                if (!r[0].equals(product[0])) continue;
                JsonObject o = new JsonObject();
                o.addProperty("daysFrom", Integer.parseInt(r[1]));
                o.addProperty("daysTo", Integer.parseInt(r[2]));
                o.addProperty("amountFrom", new BigDecimal(r[3]));
                o.addProperty("amountTo", new BigDecimal(r[4]));
                o.addProperty("intRate", new BigDecimal(r[5]));
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("intRateLst", list);
            return out;
        });
        Operations.register(server, "json/priv/savings/subscribe/simul", null, "json/priv/savings/subscribe/exec",
                CardSavingsPaths::subscription);
        // Reinforcement and mobilization of a savings account.
        Operations.register(server, "json/priv/savings/reinforcement/simul", null,
                "json/priv/savings/reinforcement/exec", CardSavingsPaths::savingsReinforcement);
        Operations.register(server, "json/priv/savings/liquidate/simul", null, "json/priv/savings/liquidate/exec",
                CardSavingsPaths::mobilization);

        // Commodity-exchange subscription.
        server.on("json/priv/commodity/exchange/consult/subscription", c -> {
            JsonObject out = new JsonObject();
            out.addProperty("isSubscribed", c.customer.commoditySubscribed);
            return out;
        });
        Operations.register(server, "json/priv/commodity/exchange/accession/simulate",
                "json/priv/commodity/exchange/accession/challenge", "json/priv/commodity/exchange/accession/execute",
                (c, p) -> commoditySubscription(c, p, true));
        Operations.register(server, "json/priv/commodity/exchange/cancel/simulate",
                "json/priv/commodity/exchange/cancel/challenge", "json/priv/commodity/exchange/cancel/execute",
                (c, p) -> commoditySubscription(c, p, false));

        // Commodity-exchange requests of the customer's accounts and their authorization.
        server.on("json/priv/commodity/exchange/request/lst", c -> {
            if (!c.customer.commoditySubscribed)
                throw new BankError(3, "Nao aderiu ao servico da bolsa de mercadorias.");
            List<String> accounts = new ArrayList<>();
            JsonArray asked = c.body.has("accountList") && c.body.get("accountList").isJsonArray()
                    ? c.body.getAsJsonArray("accountList") : new JsonArray();
            for (int i = 0; i < asked.size(); i++) accounts.add(asked.get(i).getAsString().replaceAll("\\D", ""));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : c.customer.commodityRequests)
                if (accounts.isEmpty() || accounts.contains(r.get("payerAccount").getAsString())) list.add(r);
            JsonObject out = new JsonObject();
            out.add("authorizationRequestList", c.list(list));
            return out;
        });
        Operations.register(server, "json/priv/commodity/exchange/approval/simulate",
                "json/priv/commodity/exchange/approval/challenge", "json/priv/commodity/exchange/approval/execute",
                CardSavingsPaths::commodityAuthorization);
    }

    // ---------------------------------------------------------------- cards

    /** The card account of one of the customer's cards (by card number). */
    private static Bank.CardAccount cardAccountOfCard(Call c, String cardNum) {
        if (cardNum == null) throw new BankError(6, "Indique o cartao.");
        for (Bank.CardAccount ca : c.customer.cardAccounts)
            for (JsonObject card : ca.cards)
                if (card.get("cardNum").getAsString().equals(cardNum)) return ca;
        throw new BankError(3, "Cartao inexistente: " + cardNum);
    }

    /**
     * RequestCardAccountPayment: cardAccNum, amount. The card account's current account pays at
     * most the balance in debt; the debt goes down by the amount.
     */
    static void cardAccountPayment(Call c, Pending p) {
        Bank.CardAccount ca = PrivatePaths.cardAccount(c, c.str("cardAccNum"));
        BigDecimal amount = c.amount("amount");
        if (amount.compareTo(ca.usedBalance) > 0)
            throw new BankError(3, "O montante excede o saldo em divida do cartao (" + ca.usedBalance + " " + ca.accountCur + ").");
        Bank.Account deb = c.ownAccount(ca.currAccNum);
        p.debit = deb;
        p.amount = Operations.convert(c.bank, amount, ca.accountCur, deb.baseCur);
        p.trxCode = "PCCA";
        p.name = "Pagamento Cartao de Credito";
        p.details.addProperty("contaDebitar", deb.accNum);
        p.details.addProperty("contaCartao", ca.accNum);
        p.details.addProperty("valor", amount);
        p.details.addProperty("moeda", ca.accountCur);
        p.effect = (cc, pp, op) -> {
            String ref = op != null ? op.operationId : cc.bank.newId();
            cc.bank.book(deb, false, pp.amount, "Pagamento cartao " + ca.accNum, ref);
            ca.usedBalance = ca.usedBalance.subtract(amount);
            ca.lastPaymentValue = amount;
            ca.lastPaymentDate = Bank.today();
        };
    }

    /**
     * RequestCashAdvance: cardAccNum (the card number), amount. At most the card account's
     * available credit; the amount plus the price-list fee go onto the card account, the amount
     * onto its current account.
     */
    static void cashAdvance(Call c, Pending p) {
        Bank.CardAccount ca = cardAccountOfCard(c, c.str("cardAccNum"));
        BigDecimal amount = c.amount("amount");
        BigDecimal fee = Operations.fee(c.bank, "Adiantamento de numerario a credito", ca.accountCur);
        if (amount.add(fee).compareTo(ca.available()) > 0)
            throw new BankError(3, "O montante excede o credito disponivel do cartao (" + ca.available() + " " + ca.accountCur + ").");
        Bank.Account cre = c.ownAccount(ca.currAccNum);
        p.cur = ca.accountCur;
        p.amount = amount;
        p.checkFunds = false;
        p.trxCode = "ADCC";
        p.name = "Adiantamento de Numerario";
        p.answer.addProperty("costAmount", fee.toPlainString());
        p.answer.addProperty("costCur", ca.accountCur);
        p.details.addProperty("cartao", c.str("cardAccNum"));
        p.details.addProperty("contaCreditar", cre.accNum);
        p.details.addProperty("valor", amount);
        p.details.addProperty("moeda", ca.accountCur);
        p.effect = (cc, pp, op) -> {
            String ref = op != null ? op.operationId : cc.bank.newId();
            ca.usedBalance = ca.usedBalance.add(amount).add(fee);
            cc.bank.book(cre, true, Operations.convert(cc.bank, amount, ca.accountCur, cre.baseCur),
                    "Adiantamento cartao " + ca.accNum, ref);
        };
    }

    /**
     * RequestCreditCardPayment: orderAccNum (the card account), cardAccNum (the card, "0" for
     * none), amount. The card account's current account pays any amount into the card account.
     */
    static void reinforcement(Call c, Pending p) {
        Bank.CardAccount ca = PrivatePaths.cardAccount(c, c.str("orderAccNum"));
        String card = c.str("cardAccNum");
        if (card != null && !"0".equals(card) && cardAccountOfCard(c, card) != ca)
            throw new BankError(3, "O cartao nao pertence a conta cartao " + ca.accNum + ".");
        BigDecimal amount = c.amount("amount");
        Bank.Account deb = c.ownAccount(ca.currAccNum);
        p.debit = deb;
        p.amount = Operations.convert(c.bank, amount, ca.accountCur, deb.baseCur);
        p.trxCode = "PCCA";
        p.name = "Reforco de Cartao de Credito";
        p.details.addProperty("contaDebitar", deb.accNum);
        p.details.addProperty("contaCartao", ca.accNum);
        p.details.addProperty("cartao", card);
        p.details.addProperty("valor", amount);
        p.details.addProperty("moeda", ca.accountCur);
        p.effect = (cc, pp, op) -> {
            String ref = op != null ? op.operationId : cc.bank.newId();
            cc.bank.book(deb, false, pp.amount, "Reforco cartao " + ca.accNum, ref);
            ca.usedBalance = ca.usedBalance.subtract(amount);
        };
    }

    /** RequestCardAccountChangePaymentMode: accNum, percPay (a whole percentage, 1 to 100). */
    static JsonObject changePaymentMode(Call c) {
        Bank.CardAccount ca = PrivatePaths.cardAccount(c, c.str("accNum"));
        String perc = c.str("percPay");
        int value;
        try {
            value = Integer.parseInt(perc.trim());
        } catch (RuntimeException e) {
            value = 0;
        }
        if (value < 1 || value > 100) throw new BankError(6, "Percentagem de pagamento invalida: " + perc);
        ca.paymentOption = String.valueOf(value);
        ca.minPayment = ca.usedBalance.multiply(new BigDecimal(ca.paymentOption)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        JsonObject out = new JsonObject();
        out.addProperty("status", "T");
        out.addProperty("logId", c.bank.newId());
        out.addProperty("costAmount", "0.00");
        out.addProperty("costCur", ca.accountCur);
        return out;
    }

    // ---------------------------------------------------------------- savings

    private static String[] product(String prod, String comp) {
        for (String[] p : PRODUCTS)
            if (p[0].equals(prod) && (comp == null || p[1].equals(comp))) return p;
        throw new BankError(3, "Produto inexistente: " + prod);
    }

    /**
     * RequestSavingsAccountSubscribe: debAcc, prod, comp, amount, cur, startDate (null = today),
     * numOfDays, interestCredAccount. Term and amount must fall in a row of the product's rate
     * table; a new savings account with that rate is opened from the debit account.
     */
    static void subscription(Call c, Pending p) {
        String[] product = product(c.str("prod"), c.str("comp"));
        Bank.Account deb = c.ownAccount(c.str("debAcc"));
        Bank.Account interestAcc = c.ownAccount(c.str("interestCredAccount"));
        BigDecimal amount = c.amount("amount");
        if (!product[3].equals(deb.baseCur))
            throw new BankError(3, "A conta a debitar tem de estar em " + product[3] + ".");
        int days;
        try {
            days = Integer.parseInt(c.str("numOfDays").trim());
        } catch (RuntimeException e) {
            throw new BankError(6, "Indique o prazo em dias.");
        }
        LocalDate start = Bank.parseDay(c.str("startDate"));
        if (start == null) start = LocalDate.now();
        if (start.isBefore(LocalDate.now())) throw new BankError(6, "A data de inicio nao pode ser anterior a hoje.");
        BigDecimal rate = null;
        for (String[] r : RATES)
            if (r[0].equals(product[0]) && days >= Integer.parseInt(r[1]) && days <= Integer.parseInt(r[2])
                    && amount.compareTo(new BigDecimal(r[3])) >= 0 && amount.compareTo(new BigDecimal(r[4])) <= 0)
                rate = new BigDecimal(r[5]);
        if (rate == null) throw new BankError(3, "Prazo ou montante fora das condicoes do produto " + product[2] + ".");
        final LocalDate startDay = start;
        final BigDecimal intRate = rate;
        p.debit = deb;
        p.amount = amount;
        p.trxCode = "SUBP";
        p.name = "Constituicao de Poupanca";
        p.answer.addProperty("startDate", start.format(Bank.DAY));
        p.answer.addProperty("interestRate", rate);
        p.details.addProperty("contaDebitar", deb.accNum);
        p.details.addProperty("produto", product[2]);
        p.details.addProperty("valor", amount);
        p.details.addProperty("moeda", deb.baseCur);
        p.details.addProperty("prazo", days);
        p.details.addProperty("taxa", rate);
        p.effect = (cc, pp, op) -> {
            Bank.Customer cu = cc.customer;
            Bank.Savings s = new Bank.Savings();
            String prefix = cu.accounts.get(0).accNum.substring(0, 5) + "04";
            int next = 1;
            for (Bank.Savings x : cu.savings)
                if (x.accNum.startsWith(prefix)) next = Math.max(next, Integer.parseInt(x.accNum.substring(prefix.length())) + 1);
            s.accNum = prefix + String.format("%04d", next);
            s.accName = product[2];
            s.brchCod = deb.brchCod;
            s.brchName = deb.brchName;
            s.startDate = startDay.format(Bank.DAY);
            s.termDate = startDay.plusDays(days).format(Bank.DAY);
            s.termDays = String.valueOf(days);
            s.amount = amount;
            s.baseCur = deb.baseCur;
            s.intRate = intRate.toPlainString();
            s.prod = product[0];
            s.comp = product[1];
            s.interestCap = false;
            s.transferTerm = true;
            cu.savings.add(s);
            if (op != null) op.otherFields.addProperty("contaPoupanca", s.accNum);
            cc.bank.book(deb, false, amount, "Constituicao " + s.accName + " " + s.accNum, op != null ? op.operationId : cc.bank.newId());
            System.out.println("[BankServer] savings " + s.accNum + " opened for " + cu.user + " (interest to " + interestAcc.accNum + ")");
        };
    }

    /** RequestSavingsAccountReinforcement: savAcc, debAcc (same currency), amount. */
    static void savingsReinforcement(Call c, Pending p) {
        Bank.Savings s = PrivatePaths.savings(c, c.str("savAcc"));
        Bank.Account deb = c.ownAccount(c.str("debAcc"));
        if (!deb.baseCur.equals(s.baseCur))
            throw new BankError(3, "A conta a debitar tem de estar na moeda da poupanca (" + s.baseCur + ").");
        BigDecimal amount = c.amount("amount");
        p.debit = deb;
        p.amount = amount;
        p.trxCode = "REFP";
        p.name = "Reforco de Poupanca";
        p.details.addProperty("contaDebitar", deb.accNum);
        p.details.addProperty("contaPoupanca", s.accNum);
        p.details.addProperty("valor", amount);
        p.details.addProperty("moeda", s.baseCur);
        p.effect = (cc, pp, op) -> {
            cc.bank.book(deb, false, amount, "Reforco " + s.accNum, op != null ? op.operationId : cc.bank.newId());
            s.amount = s.amount.add(amount);
        };
    }

    /**
     * RequestSavingsAccountMobilization: savAcc, credAcc (same currency), amount. Only a savings
     * account that allows transfers before its term, and at most its amount; the interest accrued
     * on the amount goes with it. A savings account mobilized in full is closed.
     */
    static void mobilization(Call c, Pending p) {
        Bank.Savings s = PrivatePaths.savings(c, c.str("savAcc"));
        Bank.Account cre = c.ownAccount(c.str("credAcc"));
        if (!s.transferTerm) throw new BankError(3, "A poupanca " + s.accNum + " nao permite mobilizacao antes do prazo.");
        if (!cre.baseCur.equals(s.baseCur))
            throw new BankError(3, "A conta a creditar tem de estar na moeda da poupanca (" + s.baseCur + ").");
        BigDecimal amount = c.amount("amount");
        if (amount.compareTo(s.amount) > 0)
            throw new BankError(3, "O montante excede o saldo da poupanca (" + s.amount + " " + s.baseCur + ").");
        long days = Math.max(0, ChronoUnit.DAYS.between(LocalDate.parse(s.startDate), LocalDate.now()));
        BigDecimal interest = amount.multiply(new BigDecimal(s.intRate)).multiply(BigDecimal.valueOf(days))
                .divide(new BigDecimal(36500), 2, RoundingMode.HALF_UP);
        p.amount = amount;
        p.cur = s.baseCur;
        p.checkFunds = false;
        p.trxCode = "MOBP";
        p.name = "Mobilizacao de Poupanca";
        p.answer.addProperty("interestLiqAmount", interest);
        p.answer.addProperty("credAcc", cre.accNum);
        p.details.addProperty("contaPoupanca", s.accNum);
        p.details.addProperty("contaCreditar", cre.accNum);
        p.details.addProperty("valor", amount);
        p.details.addProperty("juros", interest);
        p.details.addProperty("moeda", s.baseCur);
        p.effect = (cc, pp, op) -> {
            String ref = op != null ? op.operationId : cc.bank.newId();
            s.amount = s.amount.subtract(amount);
            if (s.amount.signum() == 0) cc.customer.savings.remove(s);
            cc.bank.book(cre, true, amount, "Mobilizacao " + s.accNum, ref);
            if (interest.signum() > 0) cc.bank.book(cre, true, interest, "Juros poupanca " + s.accNum, ref);
        };
    }

    // ---------------------------------------------------------------- commodity exchange

    /** RequestSubscribeCommodityExchange (nuit, oprId): joins (subscribe) or leaves the service. */
    static void commoditySubscription(Call c, Pending p, boolean subscribe) {
        Bank.Customer cu = c.customer;
        if (subscribe && cu.commoditySubscribed) throw new BankError(3, "Ja aderiu ao servico da bolsa de mercadorias.");
        if (!subscribe && !cu.commoditySubscribed) throw new BankError(3, "Nao aderiu ao servico da bolsa de mercadorias.");
        if (!subscribe && !cu.commodityRequests.isEmpty())
            throw new BankError(3, "Existem pedidos da bolsa de mercadorias por autorizar.");
        p.trxCode = subscribe ? "BMAD" : "BMCN";
        p.name = subscribe ? "Adesao a Bolsa de Mercadorias" : "Cancelamento da Bolsa de Mercadorias";
        p.answer.addProperty("entity", COMMODITY_ENTITY);
        p.answer.addProperty("nuit", cu.nuit);
        p.answer.addProperty("isSubscribed", cu.commoditySubscribed);
        p.details.addProperty("entidade", COMMODITY_ENTITY);
        p.details.addProperty("nuit", cu.nuit);
        p.effect = (cc, pp, op) -> cu.commoditySubscribed = subscribe;
    }

    /**
     * RequestAuthorizeCommodityExchange: requestType, payerAccount, purchaseId, saleId of one of
     * the customer's requests. "DB" debits the amount to authorize, other types block the amount
     * to captive on the payer account; the request leaves the list.
     */
    static void commodityAuthorization(Call c, Pending p) {
        Bank.Customer cu = c.customer;
        if (!cu.commoditySubscribed) throw new BankError(3, "Nao aderiu ao servico da bolsa de mercadorias.");
        String purchaseId = c.str("purchaseId");
        JsonObject req = null;
        for (JsonObject r : cu.commodityRequests)
            if (r.get("purchaseId").getAsString().equals(purchaseId)
                    && r.get("saleId").getAsLong() == (c.body.has("saleId") ? c.body.get("saleId").getAsLong() : -1))
                req = r;
        if (req == null) throw new BankError(3, "Pedido inexistente ou ja autorizado: " + purchaseId);
        final JsonObject request = req;
        Bank.Account acc = c.ownAccount(c.str("payerAccount"));
        boolean debit = "DB".equalsIgnoreCase(req.get("requestType").getAsString());
        BigDecimal toAuthorize = req.get("amountToAuthorize").getAsBigDecimal();
        BigDecimal toCaptive = req.get("amountToCaptive").getAsBigDecimal();
        BigDecimal fee = req.get("fee").getAsBigDecimal();
        if ((debit ? toAuthorize : toCaptive).add(fee).compareTo(acc.available()) > 0)
            throw new BankError(3, "Saldo insuficiente na conta " + acc.accNum + ".");
        p.debit = acc;
        p.amount = debit ? toAuthorize : toCaptive;
        p.cost = fee;
        p.trxCode = "BMAU";
        p.name = "Autorizacao Bolsa de Mercadorias";
        p.details.addProperty("contaDebitar", acc.accNum);
        p.details.addProperty("pedido", purchaseId);
        p.details.addProperty("descricao", req.get("descriptive").getAsString());
        p.details.addProperty("valor", p.amount);
        p.details.addProperty("moeda", acc.baseCur);
        p.effect = (cc, pp, op) -> {
            String ref = op != null ? op.operationId : cc.bank.newId();
            if (debit) cc.bank.book(acc, false, toAuthorize, "Bolsa de mercadorias " + purchaseId, ref);
            else acc.captive = acc.captive.add(toCaptive);
            if (fee.signum() > 0) cc.bank.book(acc, false, fee, "Comissao bolsa de mercadorias", ref);
            cu.commodityRequests.remove(request);
        };
    }
}
