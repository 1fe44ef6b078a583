package mz.co.bci.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Map;

import mz.co.bci.stubserver.BankServer.BankError;
import mz.co.bci.stubserver.BankServer.Call;

/**
 * Stands in for the bank server's public services (before login) and the login itself: login with
 * the optional SMS code, logout, campaigns and their images, exchange and reference rates,
 * security text, branches, contacts, transaction types, mobile wallets, the credit simulator, the
 * update-data wizard and the public PDFs (price list, terms). Part of {@link BankServer}.
 */
final class PublicPaths {

    private PublicPaths() {
    }

    /** Keys the app checks with ServicePropertiesHelper that no path of this server may answer yet. */
    private static final String[] CHECKED_PROPERTIES = {
            "/json/priv/card/cacpm/exec", "/json/priv/commodity/exchange/request/lst", "/json/priv/payment/cardacc/exec",
            "/json/priv/payment/cardr/simul", "/json/priv/payment/chad/simul", "/json/priv/payment/mca/simul",
            "/json/priv/payment/service/simul", "/json/priv/payment/zaps/simul", "/json/priv/prepaid/card/charging/simul",
            "/json/priv/savings/liquidate/exec", "/json/priv/savings/reinforcement/exec", "/json/priv/savings/subscribe/exec",
            "/json/priv/trf/external/exec", "/json/priv/trf/external/simul", "/json/priv/trf/foreigncur/exec",
            "/json/priv/trf/foreigncur/simul", "/json/priv/trf/internal/exec", "/json/priv/trf/internal/simul",
            "/json/priv/trf/mobile/exec", "/json/priv/trf/mobile/simul", "/json/priv/whtsapp/create",
            "/json/priv/whtsapp/create/simul", "/json/priv/survey/answer"};

    static void register(BankServer server) {
        Bank bank = server.bank;

        // Login. Checks user code, access code and the login option (1 individual, 2 corporate).
        server.on("json/pub/cust/linp", c -> {
            String user = c.str("user");
            String pwd = c.str("pwd");
            Bank.Customer cu = user == null ? null : bank.customers.get(user.trim());
            if (cu == null || pwd == null || !cu.accessCode.equals(pwd))
                throw new BankError(7, "Codigo de utilizador ou codigo de acesso invalido.");
            String busMod = c.str("busModId");
            if (busMod != null && !busMod.equals(String.valueOf(cu.type)))
                throw new BankError(7, cu.type == 1 ? "Este utilizador e de Particulares." : "Este utilizador e de Empresas.");
            BankServer.Session s = server.newSession(c, cu);
            JsonObject out = new JsonObject();
            if (cu.smsLogin) {
                s.authenticated = false;
                s.loginCode = server.issueCode(cu, "login");
                JsonObject req2 = new JsonObject();
                req2.addProperty("type", "3");
                req2.addProperty("key", "login");
                out.add("reqCred2", req2);
            } else {
                s.authenticated = true;
            }
            out.addProperty("user", cu.user);
            out.addProperty("name", cu.name);
            out.addProperty("lastLogin", cu.lastLogin);
            out.addProperty("firstAppLogin", false);
            out.addProperty("newMsg", cu.messages.stream().anyMatch(m -> "N".equals(m.msgType)));
            out.addProperty("defaultGroup", cu.group);
            out.add("groupLst", new JsonArray());
            out.addProperty("segmentId", cu.segmentId);
            out.add("publicInfoOut", publicInfo(server, c.obj("publicInfo")));
            JsonObject props = new JsonObject();
            for (String p : server.paths()) props.add("/" + p, active());
            for (String p : CHECKED_PROPERTIES) props.add(p, active());
            out.add("serviceProps", props);
            JsonArray methods = new JsonArray();
            methods.add(method(3));
            methods.add(method(4));
            out.add("authenticationMethods", methods);
            out.add("defaultAuthenticationMethod", method(3));
            cu.lastLogin = Bank.now();
            return out;
        });

        // The SMS code asked after the login.
        server.onDuringLogin("json/pub/cust/rsa/login/auth", c -> {
            if (c.session == null) throw new BankError(1, "A sua sessao expirou. Por favor autentique-se novamente.");
            String code = BankServer.credentialValue(c.obj("filledCred"));
            if (c.session.loginCode == null || code == null || !c.session.loginCode.equals(code.trim()))
                throw new BankError(7, "Codigo SMS invalido.");
            c.session.authenticated = true;
            c.session.loginCode = null;
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            return out;
        });

        // Logout (also while the login SMS code is outstanding).
        server.onDuringLogin("json/priv/cust/lout", c -> {
            server.endSession(c.session);
            JsonObject out = new JsonObject();
            out.addProperty("loggedOut", true);
            out.addProperty("mustAnswerSurvey", c.session.authenticated && c.customer.mustAnswerSurvey);
            return out;
        });

        // Campaigns of the segment / business model, and their images.
        server.on("json/pub/gen/campaign/lst", c -> {
            JsonObject out = new JsonObject();
            out.add("campaignLst", campaigns(bank));
            return out;
        });
        server.on("pub/gen/campaign/img", c -> {
            String id = c.str("campId");
            for (JsonObject camp : bank.campaigns)
                if (camp.get("campaignId").getAsString().equals(id)) {
                    boolean tablet = "tablet".equals(c.str("dimension"));
                    return new BankServer.Binary("image/png",
                            Documents.png(tablet ? 1280 : 720, tablet ? 400 : 300, camp.get("color").getAsString()));
                }
            throw new BankError(3, "Campanha inexistente: " + id);
        });

        // Exchange and reference rates.
        server.on("json/pub/gen/fcr/lst", c -> {
            JsonObject out = new JsonObject();
            out.add("notList", c.list(bank.notes));
            out.add("curList", c.list(bank.currencies));
            out.addProperty("infoDate", Bank.today());
            return out;
        });
        server.on("json/pub/gen/rr/lst", c -> {
            JsonObject out = new JsonObject();
            out.add("refRatesLst", c.list(bank.referenceRates));
            out.addProperty("infoDate", Bank.today());
            return out;
        });

        // Security advice / usage conditions.
        server.on("json/pub/gen/ucond", c -> {
            JsonObject out = usage(bank);
            if ("en".equalsIgnoreCase(language(c))) out.addProperty("usageConditions", bank.usageConditionsEn);
            return out;
        });

        // Branches and ATMs.
        server.on("json/pub/gen/brch/lst", c -> branches(server));

        // Contacts.
        server.on("json/pub/gen/cont", c -> bank.contacts.deepCopy());

        // Service info alone (the app's CC constant; the login carries the same data).
        server.on("json/pub/gen/si", c -> serviceInfo(bank));

        // Transaction types and their groups (history filter and detail names).
        server.on("json/pub/gen/trx/lst", c -> {
            JsonObject out = new JsonObject();
            out.add("trxList", c.list(bank.transactionTypes));
            out.add("groupLst", c.list(bank.transactionGroups));
            return out;
        });

        // Mobile wallets.
        server.on("json/pub/transfer/mobile/wallet/lst", c -> {
            JsonObject out = new JsonObject();
            out.add("mobileWallets", c.list(bank.wallets));
            return out;
        });

        // Credit simulator.
        server.on("json/pub/credit/simulator", PublicPaths::creditSimulation);

        // The price list and the T&C links: public PDFs built from the data.
        server.on("pub/gen/pricelist.pdf", c -> new BankServer.Binary("application/pdf", Documents.priceList(bank)));
        server.on("pub/gen/terms.pdf", c -> new BankServer.Binary("application/pdf", Documents.text("Termos e condicoes - Contas a prazo",
                "As contas a prazo vencem juros a taxa indicada na subscricao.", "A mobilizacao antecipada pode implicar perda de juros.")));
        server.on("pub/gen/loyalty-terms.pdf", c -> new BankServer.Binary("application/pdf", Documents.text("Termos e condicoes - Programa de fidelizacao",
                "A adesao ao programa e gratuita.", "Os pontos acumulados nao sao convertiveis em dinheiro.")));

        UpdateData.register(server);
    }

    /** The language the app sends in its ITSAPP_LANG header (header names arrive in any case). */
    static String language(Call c) {
        for (Map.Entry<String, String> h : c.headers.entrySet())
            if (h.getKey().equalsIgnoreCase("ITSAPP_LANG")) return h.getValue();
        return null;
    }

    private static JsonObject active() {
        JsonObject o = new JsonObject();
        o.addProperty(BankServer.PROPERTY_ACTIVE, BankServer.PROPERTY_TRUE);
        return o;
    }

    private static JsonObject method(int type) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        return o;
    }

    private static JsonArray campaigns(Bank bank) {
        JsonArray a = new JsonArray();
        for (JsonObject camp : bank.campaigns) a.add(camp.deepCopy());
        return a;
    }

    private static JsonObject usage(Bank bank) {
        JsonObject o = new JsonObject();
        o.addProperty("usageConditions", bank.usageConditions);
        return o;
    }

    private static JsonObject branches(BankServer server) {
        JsonObject o = new JsonObject();
        o.add("branchList", server.gson.toJsonTree(server.bank.branches));
        return o;
    }

    private static JsonObject serviceInfo(Bank bank) {
        JsonObject info = new JsonObject();
        for (Map.Entry<String, String> e : bank.serviceInfo.entrySet()) info.addProperty(e.getKey(), e.getValue());
        JsonObject o = new JsonObject();
        o.add("info", info);
        return o;
    }

    /** ResponsePublicInfo: service info always, the other parts when the request asks for them. */
    private static JsonObject publicInfo(BankServer server, JsonObject ask) {
        Bank bank = server.bank;
        JsonObject o = new JsonObject();
        o.add("serviceInfo", serviceInfo(bank));
        if (ask != null && ask.has("obtainUsageConditions") && ask.get("obtainUsageConditions").getAsBoolean())
            o.add("usageConditions", usage(bank));
        if (ask != null && ask.has("obtainBranchList") && ask.get("obtainBranchList").getAsBoolean())
            o.add("branchList", branches(server));
        if (ask != null && ask.has("obtainContacts") && ask.get("obtainContacts").getAsBoolean())
            o.add("contacts", bank.contacts.deepCopy());
        if (ask != null && ask.has("obtainCampaigns") && ask.get("obtainCampaigns").getAsBoolean()) {
            JsonObject camp = new JsonObject();
            camp.add("campaignLst", campaigns(bank));
            o.add("campaignList", camp);
        }
        return o;
    }

    // ---------------------------------------------------------------- credit simulator

    static final BigDecimal NOMINAL_RATE = new BigDecimal("22.00");     // % a year
    static final BigDecimal INSURANCE_RATE = new BigDecimal("0.05");    // % of the net amount a month
    static final BigDecimal MAX_EFFORT = new BigDecimal("0.40");        // instalments + charges over salary
    static final BigDecimal MIN_NET = new BigDecimal("5000.00");
    static final int MIN_TERM = 6, MAX_TERM = 84, MAX_AGE_AT_END = 65;

    /**
     * Personal credit: the largest net amount whose instalment keeps the effort rate within 40%,
     * over the longest term the age allows; a re-simulation fixes the amount (shortest term that
     * carries it) or the term (largest amount for it, capped at the asked amount). Nothing lendable
     * (age outside 18-64, charges past the effort limit) answers zero amounts and terms.
     */
    private static Object creditSimulation(Call c) {
        BigDecimal salary = c.amount("monthlySalary");
        String ch = c.str("monthlyCharges");
        BigDecimal charges = ch == null ? BigDecimal.ZERO : new BigDecimal(ch);
        String ageText = c.str("clientAge");
        int age = ageText == null ? 0 : (int) Double.parseDouble(ageText);
        int maxTerm = Math.min(MAX_TERM, (MAX_AGE_AT_END - age) * 12);
        BigDecimal capacity = salary.multiply(MAX_EFFORT).subtract(charges);
        if (age < 18 || age >= MAX_AGE_AT_END || capacity.signum() <= 0 || maxNet(capacity, maxTerm).compareTo(MIN_NET) < 0) {
            JsonObject o = new JsonObject();
            for (String f : new String[]{"monthlyIncome", "netAmount", "minNetAmount", "maxNetAmount", "loanAmount", "insuranceAmount",
                    "organizationExpenses", "creditStampTax", "stampTaxFee", "totalExpenses"}) o.addProperty(f, BigDecimal.ZERO.setScale(2));
            for (String f : new String[]{"loanTerm", "minLoanTerm", "maxLoanTerm"}) o.addProperty(f, 0);
            o.addProperty("effortRate", salary.signum() > 0 ? charges.multiply(new BigDecimal(100)).divide(salary, 2, RoundingMode.HALF_UP) : BigDecimal.ZERO.setScale(2));
            o.addProperty("nominalRate", NOMINAL_RATE);
            o.addProperty("insuranceRate", INSURANCE_RATE);
            o.addProperty("dueDate", LocalDate.now().format(Bank.DAY));
            return o;
        }

        int term = maxTerm;
        BigDecimal net;
        String loanTerm = c.str("loanTerm");
        String netLoan = c.str("netLoan");
        if (c.bool("fixLoanTerm") && loanTerm != null) {
            term = Math.max(MIN_TERM, Math.min(maxTerm, Integer.parseInt(loanTerm)));
            net = maxNet(capacity, term);
            if (netLoan != null) net = net.min(new BigDecimal(netLoan));
        } else if (c.bool("fixLoanAmount") && netLoan != null) {
            net = new BigDecimal(netLoan).max(MIN_NET).min(maxNet(capacity, maxTerm));
            term = MIN_TERM;
            while (term < maxTerm && maxNet(capacity, term).compareTo(net) < 0) term++;
        } else {
            net = maxNet(capacity, maxTerm);
        }
        net = net.max(MIN_NET).setScale(2, RoundingMode.HALF_UP);

        BigDecimal[] costs = costs(net, term);
        BigDecimal loan = net.add(costs[4]);
        BigDecimal instalment = instalment(loan, term);
        JsonObject o = new JsonObject();
        o.addProperty("monthlyIncome", instalment);
        o.addProperty("effortRate", instalment.add(charges).multiply(new BigDecimal(100)).divide(salary, 2, RoundingMode.HALF_UP));
        o.addProperty("nominalRate", NOMINAL_RATE);
        o.addProperty("netAmount", net);
        o.addProperty("minNetAmount", MIN_NET);
        o.addProperty("maxNetAmount", maxNet(capacity, maxTerm));
        o.addProperty("loanAmount", loan);
        o.addProperty("loanTerm", term);
        o.addProperty("minLoanTerm", MIN_TERM);
        o.addProperty("maxLoanTerm", maxTerm);
        o.addProperty("insuranceAmount", costs[0]);
        o.addProperty("insuranceRate", INSURANCE_RATE);
        o.addProperty("dueDate", LocalDate.now().plusMonths(term).format(Bank.DAY));
        o.addProperty("organizationExpenses", costs[1]);
        o.addProperty("creditStampTax", costs[2]);
        o.addProperty("stampTaxFee", costs[3]);
        o.addProperty("totalExpenses", costs[4]);
        return o;
    }

    /** insurance, organisation fee (1.5%, at least 500), stamp tax on credit (0.5%), stamp tax on the fee (4%), total. */
    private static BigDecimal[] costs(BigDecimal net, int term) {
        BigDecimal ins = net.multiply(INSURANCE_RATE).divide(new BigDecimal(100)).multiply(new BigDecimal(term)).setScale(2, RoundingMode.HALF_UP);
        BigDecimal org = net.multiply(new BigDecimal("0.015")).max(new BigDecimal("500")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal stamp = net.multiply(new BigDecimal("0.005")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal stampFee = org.multiply(new BigDecimal("0.04")).setScale(2, RoundingMode.HALF_UP);
        return new BigDecimal[]{ins, org, stamp, stampFee, ins.add(org).add(stamp).add(stampFee)};
    }

    private static BigDecimal instalment(BigDecimal loan, int term) {
        double r = NOMINAL_RATE.doubleValue() / 1200.0;
        double p = loan.doubleValue() * r / (1 - Math.pow(1 + r, -term));
        return new BigDecimal(p).setScale(2, RoundingMode.HALF_UP);
    }

    /** Largest net amount (multiple of 100) whose loan, costs included, the capacity pays over term. */
    private static BigDecimal maxNet(BigDecimal capacity, int term) {
        double r = NOMINAL_RATE.doubleValue() / 1200.0;
        double loan = capacity.doubleValue() * (1 - Math.pow(1 + r, -term)) / r;
        BigDecimal net = new BigDecimal(loan).divide(BigDecimal.ONE.add(new BigDecimal("0.0206"))
                .add(INSURANCE_RATE.divide(new BigDecimal(100)).multiply(new BigDecimal(term))), MathContext.DECIMAL64);
        net = net.divide(new BigDecimal(100), 0, RoundingMode.DOWN).multiply(new BigDecimal(100));
        while (net.signum() > 0 && instalment(net.add(costs(net, term)[4]), term).compareTo(capacity) > 0)
            net = net.subtract(new BigDecimal(100));
        return net.setScale(2, RoundingMode.HALF_UP);
    }
}
