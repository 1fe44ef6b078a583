/*
 * Registers handlers for a customer-data update flow under json/pub/update/entityInfo/. Validation
 * matches a customer by account, NUIT, birth date and whitespace- and case-normalized name, and
 * returns their stored data. The personal, residence and income steps each save a copy of the
 * request body, without its attachment fields, under their own section of the customer's
 * updateData. Confirm writes the e-mail, phone and any saved address back onto the customer. Steps
 * and confirm find the customer by entityBankId matched against group, the value validation
 * returns as entityId. Place ids come from PLACES: a province code, that code plus the district's
 * 1-based index, and that plus "1" for the district's single city; placeName reverses this
 * mapping.
 */
package mz.co.bci.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

import mz.co.bci.stubserver.BankServer.Call;

/**
 * Stands in for the bank server's public customer-data update service (the app's update-data
 * wizard, json/pub/update/entityInfo/...): identifies the customer by account, NUIT, birth date
 * and name, takes the personal, address and income steps, and applies them on confirm. Answers
 * carry errorCode "0" on success, another code and errorDesc otherwise (GenericResponseUpdateData).
 * Part of {@link BankServer}.
 */
final class UpdateData {

    private UpdateData() {
    }

    private static final String P = "json/pub/update/entityInfo/";

    static void register(BankServer server) {
        Bank bank = server.bank;

        server.on(P + "validation", c -> {
            String acc = c.str("bankAccount");
            Bank.Account a = acc == null ? null : bank.account(acc);
            Bank.Customer cu = a == null ? null : a.owner;
            if (cu == null || !same(cu.nuit, c.str("nuit")) || !same(cu.birthDate, c.str("birthDate"))
                    || !same(norm(cu.name), norm(c.str("entityName"))))
                return fail("Os dados indicados nao correspondem a nenhum cliente do banco.");
            JsonObject out = ok();
            out.addProperty("entityId", cu.group);
            out.addProperty("fullname", cu.name);
            out.addProperty("nuit", cu.nuit);
            out.addProperty("maritalStatus", section(cu, "personal", "maritalStatus", "S"));
            out.addProperty("address", cu.address);
            // the app picks them in its lists by id
            out.addProperty("province", placeId(cu.province, null, null));
            out.addProperty("district", placeId(cu.province, cu.district, null));
            out.addProperty("city", placeId(cu.province, cu.district, cu.city));
            JsonObject id = new JsonObject();
            id.addProperty("docType", section(cu, "personal", "identityDocType", "BI"));
            id.addProperty("docNumber", section(cu, "personal", "identityDocNumber", "110100" + cu.nuit + "A"));
            id.addProperty("issueDate", section(cu, "personal", "issueDate", "2019-05-10"));
            id.addProperty("expiryDate", section(cu, "personal", "expiryDate", "2029-05-10"));
            id.addProperty("placeOfIssue", section(cu, "personal", "placeOfIssue", "MPM"));
            out.add("idInfo", id);
            out.addProperty("nuitUpdated", cu.updateData.has("personal"));
            out.addProperty("proofOfResidenceUpdated", cu.updateData.has("address"));
            out.addProperty("wageStatementUpdated", cu.updateData.has("income"));
            return out;
        });

        server.on(P + "personalData", c -> {
            String docType = c.str("identityDocType");
            String docNumber = c.str("identityDocNumber");
            if (docType != null && docNumber != null && !validDocNumber(docType, docNumber.trim()))
                return fail("Numero de documento invalido para o tipo " + docType + ".");
            return store(c, "personal", "identityDocNumber", "identityDocType");
        });
        server.on(P + "proofOfResidence", c -> store(c, "address", "address", "province"));
        server.on(P + "wageStatement", c -> store(c, "income", "netMonthlyIncome", "incomeCurrency"));

        server.on(P + "confirm", c -> {
            Bank.Customer cu = customer(bank, c.str("entityBankId"));
            if (cu == null) return fail("Entidade desconhecida.");
            String email = c.str("email");
            String phone = c.str("phoneNr");
            if (email == null || !email.contains("@")) return fail("Indique um e-mail valido.");
            if (phone == null) return fail("Indique o numero de telefone.");
            cu.email = email;
            cu.phone = phone;
            JsonObject addr = cu.updateData.has("address") ? cu.updateData.getAsJsonObject("address") : null;
            if (addr != null) {
                if (addr.has("address")) cu.address = addr.get("address").getAsString();
                if (addr.has("city")) cu.city = placeName(addr.get("city").getAsString());
                if (addr.has("district")) cu.district = placeName(addr.get("district").getAsString());
                if (addr.has("province")) cu.province = placeName(addr.get("province").getAsString());
            }
            cu.updateData.addProperty("confirmed", Bank.now());
            System.out.println("[BankServer] customer data of " + cu.user + " updated");
            return ok();
        });

        server.on(P + "cfg/documentType/lst", c -> list("documentTypes", "BI", "Bilhete de Identidade", "PASS", "Passaporte",
                "DIRE", "DIRE - Documento de Residencia", "CC", "Carta de Conducao"));
        server.on(P + "cfg/placeOfIssue/lst", c -> list("placesOfIssue", "MPM", "Maputo", "MPT", "Matola", "BEI", "Beira",
                "NPL", "Nampula", "QLM", "Quelimane", "TET", "Tete"));
        server.on(P + "cfg/currency/lst", c -> list("currencies", "MZN", "Metical", "USD", "Dolar americano",
                "EUR", "Euro", "ZAR", "Rand"));
        server.on(P + "cfg/profActivity/lst", c -> list("professionalActivities", "1", "Agricultura", "2", "Comercio",
                "3", "Construcao", "4", "Educacao", "5", "Saude", "6", "Servicos financeiros", "7", "Administracao publica", "8", "Outra"));
        server.on(P + "cfg/provdistrictcity/lst", c -> provinces());
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", "0");
        return o;
    }

    private static JsonObject fail(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", "1");
        o.addProperty("errorDesc", text);
        return o;
    }

    /** Number format of each document type: BI digits and a check letter, passport 2 letters and 7 digits. */
    private static boolean validDocNumber(String type, String number) {
        switch (type) {
            case "BI": return number.matches("\\d{12,15}[A-Za-z]");
            case "PASS": return number.matches("[A-Za-z]{2}\\d{7}");
            case "DIRE": return number.matches("[A-Za-z0-9]{10,13}");
            case "CC": return number.matches("\\d{8,10}");
            default: return false;
        }
    }

    private static boolean same(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    private static String norm(String s) {
        return s == null ? null : s.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    private static Bank.Customer customer(Bank bank, String entityId) {
        if (entityId == null) return null;
        for (Bank.Customer cu : bank.customers.values())
            if (cu.group.equals(entityId.trim())) return cu;
        return null;
    }

    private static String section(Bank.Customer cu, String section, String field, String dflt) {
        JsonObject s = cu.updateData.has(section) ? cu.updateData.getAsJsonObject(section) : null;
        return s != null && s.has(field) && s.get(field).isJsonPrimitive() ? s.get(field).getAsString() : dflt;
    }

    /** Keeps one wizard step (without the attached photo bytes) once its required fields are there. */
    private static JsonObject store(Call c, String section, String... required) {
        Bank.Customer cu = customer(c.bank, c.str("entityBankId"));
        if (cu == null) return fail("Entidade desconhecida.");
        for (String r : required)
            if (c.str(r) == null) return fail("Campo obrigatorio em falta: " + r);
        JsonObject copy = c.body.deepCopy();
        copy.remove("file");
        copy.remove("nuitAttach");
        copy.addProperty("hasFile", c.str("file") != null);
        cu.updateData.add(section, copy);
        return ok();
    }

    private static JsonObject list(String name, String... idDesc) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < idDesc.length; i += 2) {
            JsonObject o = new JsonObject();
            o.addProperty("id", idDesc[i]);
            o.addProperty("description", idDesc[i + 1]);
            a.add(o);
        }
        JsonObject out = new JsonObject();
        out.add(name, a);
        return out;
    }

    /** Provinces (id, name) with their districts (name, city name); district i has id province id + i. */
    private static final String[][][] PLACES = {
            {{"MPC", "Maputo Cidade"}, {"KaMpfumo", "Maputo"}, {"KaMaxakeni", "Maputo"}, {"KaMubukwana", "Maputo"}},
            {{"MPP", "Maputo Provincia"}, {"Matola", "Matola"}, {"Boane", "Boane"}, {"Marracuene", "Marracuene"}},
            {{"SOF", "Sofala"}, {"Beira", "Beira"}, {"Dondo", "Dondo"}},
            {{"NAM", "Nampula"}, {"Nampula", "Nampula"}, {"Nacala", "Nacala"}}};

    /** Id of the province, or of its district / the district's city when those names are given; "" if unknown. */
    private static String placeId(String province, String district, String city) {
        for (String[][] p : PLACES) {
            if (!p[0][1].equalsIgnoreCase(String.valueOf(province))) continue;
            if (district == null) return p[0][0];
            for (int i = 1; i < p.length; i++)
                if (p[i][0].equalsIgnoreCase(district))
                    return city == null ? p[0][0] + i : p[i][1].equalsIgnoreCase(city) ? p[0][0] + i + "1" : "";
        }
        return "";
    }

    /** Name of a province, district or city id (the id itself if unknown). */
    private static String placeName(String id) {
        for (String[][] p : PLACES) {
            if (p[0][0].equals(id)) return p[0][1];
            for (int i = 1; i < p.length; i++) {
                if ((p[0][0] + i).equals(id)) return p[i][0];
                if ((p[0][0] + i + "1").equals(id)) return p[i][1];
            }
        }
        return id;
    }

    private static JsonObject provinces() {
        String[][][] data = PLACES;
        JsonArray provs = new JsonArray();
        for (String[][] p : data) {
            JsonObject prov = new JsonObject();
            prov.addProperty("id", p[0][0]);
            prov.addProperty("description", p[0][1]);
            JsonArray districts = new JsonArray();
            for (int i = 1; i < p.length; i++) {
                JsonObject d = new JsonObject();
                d.addProperty("id", p[0][0] + i);
                d.addProperty("description", p[i][0]);
                JsonArray cities = new JsonArray();
                JsonObject city = new JsonObject();
                city.addProperty("id", p[0][0] + i + "1");
                city.addProperty("description", p[i][1]);
                cities.add(city);
                d.add("cities", cities);
                districts.add(d);
            }
            prov.add("districts", districts);
            provs.add(prov);
        }
        JsonObject out = new JsonObject();
        out.add("provinces", provs);
        return out;
    }
}
