package mz.co.bci.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import mz.co.bci.stubserver.BankServer.BankError;
import mz.co.bci.stubserver.BankServer.Call;

/**
 * Stands in for the bank server's new services, personalisation and survey services: the
 * WhatsApp-banking number, biometric login and the loyalty programme (BIO / FID), the change of
 * access password and of confirmation code (the next login needs the new one), frequent
 * beneficiaries, frequent meters, favourites, the satisfaction survey and the logout that asks for
 * it. Part of {@link BankServer}.
 */
final class ServicesPaths {

    private ServicesPaths() {
    }

    static final int PAGE = 10;

    /** Sessions whose logout waits for the survey answer. */
    private static final Set<String> LOGGING_OUT = ConcurrentHashMap.newKeySet();

    /** Favourite types (MeterType id = the transaction code of the operation the favourite fills). */
    private static final String[][] FAVORITE_TYPES = {{"MPES", "Transferencia M-Pesa"}, {"EMOL", "Transferencia e-Mola"},
            {"TCML", "Transferencia mKesh"}, {"PAGS", "Pagamento de Servicos"}, {"PPAG", "Pagamento TV"},
            {"CREC", "Compra de Recargas"}, {"PGS2", "Carregamento Cartao Pre-pago"}, {"BCPP", "Carregamento Cartao Pre-pago por NIB"}};

    /** Meter types (CredelecType code / description). */
    private static final String[][] METER_TYPES = {{"1", "Credelec"}, {"2", "Agua"}};

    static void register(BankServer server) {
        Bank bank = server.bank;

        // WhatsApp-banking number (shown without "+", as the app adds one).
        server.on("json/priv/whtsapp/get/post", c -> {
            JsonObject out = new JsonObject();
            String n = c.customer.whatsappNumber;
            if (n != null && !n.isEmpty()) out.addProperty("phoneNumber", n.replace("+", ""));
            return out;
        });
        Operations.register(server, "json/priv/whtsapp/create/simul", "json/priv/whtsapp/create/chall",
                "json/priv/whtsapp/create", ServicesPaths::whatsappNumber);

        // Biometric login (operationType BIO) and loyalty programme (FID).
        Operations.register(server, "json/priv/biometry/enable/disable/simul", "json/priv/biometry/enable/disable/chall",
                "json/priv/biometry/enable/disable", ServicesPaths::biometry);

        // Access password and confirmation code.
        Operations.register(server, "json/priv/cust/chgpwd/simul", "json/priv/cust/chgpwd/chall",
                "json/priv/cust/chgpwd", ServicesPaths::changePassword);
        Operations.register(server, "json/priv/cust/chgckey/simul", "json/priv/cust/chgckey/chall",
                "json/priv/cust/chgckey", ServicesPaths::changeConfirmationCode);

        // Frequent beneficiaries (accNum 0 marks a NIB beneficiary, nib "0" an account one).
        server.on("json/priv/cust/fb/create", c -> {
            Bank.Beneficiary b = new Bank.Beneficiary();
            long max = 0;
            for (Bank.Beneficiary x : c.customer.beneficiaries) max = Math.max(max, x.benefId);
            b.benefId = max + 1;
            fillBeneficiary(c, b);
            c.customer.beneficiaries.add(b);
            return success("success");
        });
        server.on("json/priv/cust/fb/edit", c -> {
            fillBeneficiary(c, beneficiary(c));
            return success("success");
        });
        server.on("json/priv/cust/fb/remove", c -> {
            c.customer.beneficiaries.remove(beneficiary(c));
            return success("success");
        });

        // Frequent meters (FrequentMeter: id, numero, descricao, tipo, descricaoTipo).
        server.on("json/priv/accountants/fa/lst", c -> {
            JsonObject out = new JsonObject();
            out.add("list", c.list(c.customer.meters));
            return out;
        });
        server.on("json/priv/accountants/fa/types", c -> {
            JsonArray list = new JsonArray();
            for (String[] t : METER_TYPES) {
                JsonObject o = new JsonObject();
                o.addProperty("code", t[0]);
                o.addProperty("description", t[1]);
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("credelecTypeList", list);
            return out;
        });
        server.on("json/priv/accountants/fa/create", c -> {
            String number = meterNumber(c);
            for (JsonObject m : c.customer.meters)
                if (m.get("numero").getAsString().equals(number)) throw new BankError(3, "O contador " + number + " ja existe.");
            int max = 0;
            for (JsonObject m : c.customer.meters) max = Math.max(max, m.get("id").getAsInt());
            JsonObject m = new JsonObject();
            m.addProperty("id", max + 1);
            m.addProperty("numero", number);
            fillMeter(c, m);
            c.customer.meters.add(m);
            return success("success");
        });
        server.on("json/priv/accountants/fa/edit", c -> {
            String number = meterNumber(c);
            String id = c.str("id");
            for (JsonObject m : c.customer.meters)
                if (m.get("id").getAsString().equals(id)) {
                    m.addProperty("numero", number);
                    fillMeter(c, m);
                    return success("isEdited");
                }
            throw new BankError(3, "Contador inexistente: " + id);
        });
        server.on("json/priv/accountants/fa/remove", c -> {
            String id = c.str("id");
            for (Iterator<JsonObject> it = c.customer.meters.iterator(); it.hasNext(); )
                if (it.next().get("id").getAsString().equals(id)) {
                    it.remove();
                    return success("wasRemoved");
                }
            throw new BankError(3, "Contador inexistente: " + id);
        });

        // Favourites by type, paged after lastId.
        server.on("json/priv/favorite/type/lst", c -> {
            JsonArray types = new JsonArray();
            for (String[] t : FAVORITE_TYPES) {
                JsonObject o = new JsonObject();
                o.addProperty("id", t[0]);
                o.addProperty("name", t[1]);
                types.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("types", types);
            return out;
        });
        server.on("json/priv/favorite/lst", c -> {
            String type = c.str("type");
            String last = c.str("lastId");
            int lastId = last == null ? 0 : Integer.parseInt(last);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : c.customer.favourites)
                if ((type == null || type.equals(f.get("type").getAsString())) && f.get("id").getAsInt() > lastId) list.add(f);
            list.sort((x, y) -> Integer.compare(x.get("id").getAsInt(), y.get("id").getAsInt()));
            List<JsonObject> page = list.subList(0, Math.min(PAGE, list.size()));
            JsonObject out = new JsonObject();
            out.add("favorites", c.list(page));
            out.addProperty("hasMore", list.size() > page.size() ? 1 : 0);
            out.addProperty("lastId", page.isEmpty() ? lastId : page.get(page.size() - 1).get("id").getAsInt());
            return out;
        });
        server.on("json/priv/favorite/add", c -> {
            int max = 0;
            for (JsonObject f : c.customer.favourites) max = Math.max(max, f.get("id").getAsInt());
            JsonObject f = new JsonObject();
            f.addProperty("id", max + 1);
            fillFavorite(c, f);
            c.customer.favourites.add(f);
            return new JsonObject();
        });
        server.on("json/priv/favorite/edit", c -> {
            fillFavorite(c, favorite(c, c.str("id")));
            return new JsonObject();
        });
        server.on("json/priv/favorite/remove", c -> {
            JsonElement ids = c.body.get("ids");
            if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0)
                throw new BankError(6, "Seleccione os favoritos a remover.");
            List<JsonObject> gone = new ArrayList<>();
            for (JsonElement id : ids.getAsJsonArray()) gone.add(favorite(c, id.getAsString()));
            c.customer.favourites.removeAll(gone);
            return new JsonObject();
        });

        // Satisfaction survey. Answered at logout (the session waits for it) or from the
        // drawer; forceLogout, or the answer a logout asked for, ends the session.
        server.on("json/priv/survey/answer", c -> {
            Bank.Customer cu = c.customer;
            boolean refused = c.bool("refusedToAnswer");
            int rate = c.str("rate") == null ? 0 : Integer.parseInt(c.str("rate"));
            if (!refused && (rate < 1 || rate > 3)) throw new BankError(6, "Escolha uma das opcoes.");
            if (!refused || rate > 0) {
                JsonObject a = new JsonObject();
                a.addProperty("date", Bank.now());
                a.addProperty("rate", rate);
                a.addProperty("message", c.str("message"));
                a.addProperty("reqAgain", c.bool("reqAgain"));
                cu.surveyAnswers.add(a);
            }
            boolean atLogout = LOGGING_OUT.remove(c.session.id);
            cu.mustAnswerSurvey = false;
            boolean loggedOut = atLogout || c.bool("forceLogout");
            if (loggedOut) server.endSession(c.session);
            JsonObject out = new JsonObject();
            out.addProperty("answered", !refused || rate > 0);
            out.addProperty("loggedOut", loggedOut);
            return out;
        });

        // Logout. When the customer owes the survey, the session stays open for its answer.
        server.onDuringLogin("json/priv/cust/lout", c -> {
            boolean survey = c.session.authenticated && c.customer.mustAnswerSurvey;
            if (survey) LOGGING_OUT.add(c.session.id);
            else server.endSession(c.session);
            JsonObject out = new JsonObject();
            out.addProperty("loggedOut", !survey);
            out.addProperty("mustAnswerSurvey", survey);
            return out;
        });
    }

    // ---------------------------------------------------------------- kinds

    /** RequestAddWhatsAppNumber: phoneNumber with the country code, no "+" (258 numbers: 9 digits, 82–87). */
    static void whatsappNumber(Call c, Operations.Pending p) {
        String n = c.str("phoneNumber");
        if (n == null || !n.matches("\\d{6,17}")) throw new BankError(6, "Numero de telefone invalido.");
        if (n.startsWith("258") && !n.matches("2588[2-7]\\d{7}")) throw new BankError(6, "Numero de telefone invalido: " + n);
        if (("+" + n).equals(c.customer.whatsappNumber)) throw new BankError(3, "O numero indicado e o numero actual.");
        p.record = false;
        p.answer.addProperty("phoneNumber", n);
        p.effect = (cc, pp, op) -> cc.customer.whatsappNumber = "+" + n;
    }

    /**
     * RequestActiveBiometry: operationType "BIO" switches biometric login on this device (imei)
     * to biometryStatus S/N; "FID" joins the loyalty programme (reliable S).
     */
    static void biometry(Call c, Operations.Pending p) {
        String kind = c.str("operationType");
        boolean loyalty = "FID".equals(kind);
        if (!loyalty && !"BIO".equals(kind)) throw new BankError(6, "Tipo de operacao invalido: " + kind);
        String status = loyalty ? c.str("reliable") : c.str("biometryStatus");
        if (!"S".equals(status) && !"N".equals(status)) throw new BankError(6, "Estado invalido: " + status);
        Bank.Customer cu = c.customer;
        if (status.equals(loyalty ? cu.loyaltyStatus : cu.biometryStatus))
            throw new BankError(3, loyalty ? "Ja aderiu ao programa de fidelizacao." : "A biometria ja esta nesse estado.");
        String imei = c.str("imei") != null ? c.str("imei") : "";
        p.record = false;
        p.answer.addProperty("biometriaStatus", loyalty ? cu.biometryStatus : status);
        p.answer.addProperty("reliable", loyalty ? status : cu.loyaltyStatus);
        p.effect = (cc, pp, op) -> {
            if (loyalty) cu.loyaltyStatus = status;
            else cu.biometryStatus = status;
            if ("S".equals(status)) cu.enrolledDevice = imei;
        };
    }

    /** RequestChangePassword: oldPw must be the current access code; the execution answers success. */
    static void changePassword(Call c, Operations.Pending p) {
        Bank.Customer cu = c.customer;
        String oldPw = c.str("oldPw");
        String newPw = c.str("newPw");
        if (oldPw == null || newPw == null) throw new BankError(6, "Indique o codigo actual e o novo codigo.");
        if (!cu.accessCode.equals(oldPw)) throw new BankError(7, "O codigo de acesso actual nao esta correcto.");
        if (newPw.equals(oldPw)) throw new BankError(3, "O novo codigo de acesso tem de ser diferente do actual.");
        p.record = false;
        p.smsOnly = true;
        if (c.path.equals("json/priv/cust/chgpwd")) p.answer.addProperty("success", true);
        p.effect = (cc, pp, op) -> cu.accessCode = newPw;
    }

    /** RequestChangeConfirmationCode: oldConfKey must be the current code; digits only. */
    static void changeConfirmationCode(Call c, Operations.Pending p) {
        Bank.Customer cu = c.customer;
        String oldKey = c.str("oldConfKey");
        String newKey = c.str("newConfKey");
        if (oldKey == null || newKey == null) throw new BankError(6, "Indique o codigo actual e o novo codigo.");
        if (!cu.confCode.equals(oldKey)) throw new BankError(7, "O codigo de confirmacao actual nao esta correcto.");
        if (!newKey.matches("\\d{4,7}")) throw new BankError(6, "O codigo de confirmacao tem de ter 4 a 7 digitos.");
        if (newKey.equals(oldKey)) throw new BankError(3, "O novo codigo de confirmacao tem de ser diferente do actual.");
        p.record = false;
        p.smsOnly = true;
        if (c.path.equals("json/priv/cust/chgckey")) p.answer.addProperty("success", true);
        p.effect = (cc, pp, op) -> cu.confCode = newKey;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject success(String name) {
        JsonObject out = new JsonObject();
        out.addProperty(name, true);
        return out;
    }

    private static Bank.Beneficiary beneficiary(Call c) {
        String id = c.str("benefId");
        for (Bank.Beneficiary b : c.customer.beneficiaries)
            if (String.valueOf(b.benefId).equals(id)) return b;
        throw new BankError(3, "Beneficiario inexistente: " + id);
    }

    /** RequestBenefAdd / RequestBenefEdit: accNum (0 for a NIB), nib ("0" for an account), name, desc. */
    private static void fillBeneficiary(Call c, Bank.Beneficiary b) {
        String name = c.str("name");
        String acc = c.str("accNum");
        String nib = c.str("nib");
        if (name == null) throw new BankError(6, "Indique o nome do beneficiario.");
        boolean byNib = acc == null || acc.equals("0");
        if (byNib) {
            if (nib == null || !nib.matches("\\d{21}")) throw new BankError(6, "NIB invalido.");
        } else if (!acc.matches("\\d{1,14}")) {
            throw new BankError(6, "Numero de conta invalido.");
        }
        for (Bank.Beneficiary x : c.customer.beneficiaries)
            if (x != b && (byNib ? nib.equals(x.nib) && "0".equals(x.accNum) : acc.equals(x.accNum)))
                throw new BankError(3, "O beneficiario ja existe na lista.");
        b.name = name;
        b.accNum = byNib ? "0" : acc;
        b.nib = byNib ? nib : "0";
        b.type = byNib ? "Nib" : "Account";
        b.desc = c.str("desc") != null ? c.str("desc") : "";
    }

    private static String meterNumber(Call c) {
        String number = c.str("number");
        if (number == null || !number.matches("\\d{11,20}")) throw new BankError(6, "Numero de contador invalido.");
        return number;
    }

    /** RequestCreateAccountant / RequestEditAccountant: type (code) and description. */
    private static void fillMeter(Call c, JsonObject m) {
        String type = c.str("type");
        String typeName = null;
        for (String[] t : METER_TYPES) if (t[0].equals(type)) typeName = t[1];
        if (typeName == null) throw new BankError(6, "Tipo de contador invalido: " + type);
        m.addProperty("descricao", c.str("description") != null ? c.str("description") : "");
        m.addProperty("tipo", Long.parseLong(type));
        m.addProperty("descricaoTipo", typeName);
    }

    private static JsonObject favorite(Call c, String id) {
        for (JsonObject f : c.customer.favourites)
            if (f.get("id").getAsString().equals(id)) return f;
        throw new BankError(3, "Favorito inexistente: " + id);
    }

    /** FavoriteMeterRequest: type (a favourite type id), description (3+ characters), data. */
    private static void fillFavorite(Call c, JsonObject f) {
        String type = c.str("type");
        boolean known = false;
        for (String[] t : FAVORITE_TYPES) known |= t[0].equals(type);
        if (!known) throw new BankError(6, "Tipo de favorito invalido: " + type);
        String desc = c.str("description");
        if (desc == null || desc.trim().length() < 3) throw new BankError(6, "A descricao deve ter pelo menos 3 caracteres.");
        f.addProperty("type", type);
        f.addProperty("description", desc);
        JsonObject data = c.obj("data");
        f.add("data", data != null ? data.deepCopy() : new JsonObject());
    }
}
