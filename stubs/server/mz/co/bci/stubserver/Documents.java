package mz.co.bci.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the bank server's document services: builds the PDFs (operation proof, NIB and
 * bank-details documents, card extract, price list, terms) from the state with PDFBox, and the
 * campaign images as solid-colour PNGs. Part of {@link BankServer}.
 */
final class Documents {

    private Documents() {
    }

    private static final String BANK_NAME = "Banco Comercial e de Investimentos";

    /** A one-page (or more) PDF: a title, then one line per entry; long lists continue on new pages. */
    static byte[] text(String title, String... lines) throws IOException {
        return pdf(title, Arrays.asList(lines));
    }

    static byte[] pdf(String title, List<String> lines) throws IOException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            int i = 0;
            do {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA_BOLD, 11);
                    cs.newLineAtOffset(50, 800);
                    cs.showText(clean(BANK_NAME));
                    cs.setFont(PDType1Font.HELVETICA_BOLD, 16);
                    cs.newLineAtOffset(0, -30);
                    cs.showText(clean(title));
                    cs.setFont(PDType1Font.HELVETICA, 10);
                    cs.newLineAtOffset(0, -26);
                    for (int n = 0; n < 55 && i < lines.size(); n++, i++) {
                        cs.showText(clean(lines.get(i)));
                        cs.newLineAtOffset(0, -13);
                    }
                    cs.endText();
                }
            } while (i < lines.size());
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** Keeps what the standard fonts can draw (WinAnsi); other characters become '?'. */
    private static String clean(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) b.append(ch >= 32 && ch <= 255 && (ch < 127 || ch > 159) ? ch : '?');
        return b.toString();
    }

    static byte[] accountNib(Bank.Account a) throws IOException {
        return text("Comprovativo de NIB",
                "Titular: " + a.holder,
                "Conta: " + a.accNum + " (" + a.accName + ")",
                "Moeda: " + a.baseCur,
                "NIB: " + a.nib,
                "IBAN: " + a.iban,
                "Balcao: " + a.brchCod + " - " + a.brchName,
                "",
                "Documento emitido em " + Bank.now());
    }

    static byte[] bankDetails(Bank.Account a) throws IOException {
        return text("Dados bancarios",
                "Banco: " + BANK_NAME,
                "SWIFT/BIC: CGDIMZMA",
                "Titular: " + a.holder,
                "Conta: " + a.accNum,
                "Moeda: " + a.baseCur,
                "NIB: " + a.nib,
                "IBAN: " + a.iban,
                "Balcao: " + a.brchCod + " - " + a.brchName + ", Av. 25 de Setembro 1465, Maputo",
                "",
                "Documento emitido em " + Bank.now());
    }

    static byte[] cardExtract(Bank.Customer cu, Bank.CardAccount ca, JsonObject extract, String cardName) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add("Titular: " + (cardName != null ? cardName : cu.name));
        lines.add("Conta cartao: " + ca.accNum + " (" + ca.accountName + ")");
        lines.add("Extracto n.: " + extract.get("num").getAsString() + " de " + extract.get("date").getAsString());
        lines.add("Limite de credito: " + ca.creditLimit + " " + ca.accountCur);
        lines.add("Saldo anterior: " + extract.get("balBefore").getAsString() + " " + ca.accountCur);
        lines.add("Saldo actual: " + extract.get("balActual").getAsString() + " " + ca.accountCur);
        lines.add("Pagamento minimo: " + ca.minPayment + " " + ca.accountCur + " ate " + ca.limitDate);
        lines.add("");
        lines.add("Cartoes:");
        for (JsonObject card : ca.cards)
            lines.add("  " + card.get("cardNum").getAsString() + "  " + card.get("cardName1").getAsString()
                    + "  " + card.get("prodName").getAsString());
        return pdf("Extracto de cartao de credito", lines);
    }

    static byte[] operationProof(Bank.Customer cu, Bank.Operation o) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add("Operacao: " + o.name + " (" + o.trxCode + ")");
        lines.add("Registo: " + o.logId + "   Numero: " + o.operationId);
        lines.add("Data: " + o.operDate);
        lines.add("Estado: " + ("T".equals(o.status) ? "Processada" : o.status));
        lines.add("Ordenante: " + cu.name + " (" + o.createdBy + ")");
        if (o.amount != null) lines.add("Montante: " + o.amount + " " + o.cur);
        lines.add("Encargos: " + o.cost + (o.cur != null ? " " + o.cur : ""));
        if (o.justification != null) lines.add("Justificacao: " + o.justification);
        lines.add("");
        for (Map.Entry<String, JsonElement> e : o.otherFields.entrySet())
            if (!e.getValue().isJsonNull()) lines.add(e.getKey() + ": " + e.getValue().getAsString());
        return pdf("Comprovativo de operacao", lines);
    }

    static byte[] priceList(Bank bank) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add("Precario em vigor em " + Bank.today() + " (valores em MZN, acrescem impostos legais)");
        lines.add("");
        for (Map.Entry<String, BigDecimal> e : Operations.PRICE_LIST.entrySet())
            lines.add(e.getKey() + ": " + e.getValue());
        return pdf("Precario", lines);
    }

    /** A PNG of one colour ("RRGGBB"), written by hand (no AWT needed). */
    static byte[] png(int width, int height, String rgb) throws IOException {
        int r = Integer.parseInt(rgb.substring(0, 2), 16), g = Integer.parseInt(rgb.substring(2, 4), 16),
                b = Integer.parseInt(rgb.substring(4, 6), 16);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) r;
                row[2 + x * 3] = (byte) g;
                row[3 + x * 3] = (byte) b;
            }
            for (int y = 0; y < height; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});   // 8-bit RGB, no interlace
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
