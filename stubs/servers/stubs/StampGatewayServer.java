/*
 * Stand-in for the stamp gateway at urlESTAMP (/api/v1/stampgateway/), with only what the client
 * calls: the document types (doctype.json), the quota, the upload of a document to stamp and the
 * fetch of the stamped document. Stamping is done for real with OpenPDF: a visible 100 x 100 pt
 * stamp carrying a new serial number, its lower left corner at llx/lly of the page. Documents and
 * the quota are kept in memory while the stand-in runs.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public class StampGatewayServer {

    private static final String BASE = "/api/v1/stampgateway/";
    /** Side of the square stamp, in PDF points, as the client's preview draws it. */
    private static final int STAMP = 100;

    private final HttpServer server;
    private final Predicate<String> tokenCheck;
    private final byte[] doctypes;
    private final long maxBody;
    private final AtomicInteger quota;
    /** Stamped documents by refNum: serial number and PDF. */
    private final Map<String, String[]> stamped = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public StampGatewayServer(int port, Properties settings, Predicate<String> tokenCheck) throws IOException {
        this.tokenCheck = tokenCheck;
        try (InputStream in = StampGatewayServer.class.getResourceAsStream("doctype.json")) {
            doctypes = in.readAllBytes();
        }
        maxBody = Long.parseLong(settings.getProperty("gateway.maxBodySize")) * 1000 * 1000;
        quota = new AtomicInteger(Integer.parseInt(settings.getProperty("gateway.quota")));
        server = LocalServers.listen(port);
        server.createContext(BASE, this::handle);
        server.start();
        System.out.println("Stamp gateway stand-in listening on http://localhost:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    public int quota() {
        return quota.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        String method = exchange.getRequestMethod();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || !tokenCheck.test(authorization.substring(7))) {
            exchange.getRequestBody().transferTo(OutputStream.nullOutputStream());
            LocalServers.send(exchange, 401, reply(401, "Unauthorized"));
        } else if (method.equals("GET") && path.equals("doctype")) {
            LocalServers.send(exchange, 200, doctypes);
        } else if (method.equals("GET") && path.equals("quota")) {
            Map<String, Object> body = reply("200", "Success");
            body.put("quota", quota.get());
            LocalServers.send(exchange, 200, body);
        } else if (method.equals("POST") && path.equals("upload/ansyc")) {
            upload(exchange);
        } else if (method.equals("GET") && path.startsWith("docstamp/")) {
            String[] document = stamped.get(path.substring("docstamp/".length()));
            Map<String, Object> body = document == null ? reply(31, "Document not found") : reply(200, "Success");
            Map<String, String> data = new LinkedHashMap<>();
            data.put("serialNumber", document == null ? "" : document[0]);
            if (document != null) {
                data.put("document", document[1]);
            }
            body.put("data", data);
            LocalServers.send(exchange, 200, body);
        } else {
            LocalServers.send(exchange, 404, reply(404, "Not Found"));
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readNBytes((int) Math.min(Integer.MAX_VALUE - 8, maxBody + 1));
        if (body.length > maxBody) {
            exchange.getRequestBody().transferTo(OutputStream.nullOutputStream());
            LocalServers.send(exchange, 413, reply(413, "Request Entity Too Large"));
            return;
        }
        PdfReader reader;
        int page, llx, lly;
        String refNum;
        try {
            JsonNode request = LocalServers.MAPPER.readTree(body);
            page = request.get("page").intValue();
            llx = request.get("llx").intValue();
            lly = request.get("lly").intValue();
            refNum = request.get("refNum").textValue();
            reader = new PdfReader(Base64.getDecoder().decode(request.get("document").textValue()));
            if (refNum == null || refNum.isEmpty() || request.get("jnsDok").textValue() == null) {
                throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            LocalServers.send(exchange, 400, reply(400, "Invalid request"));
            return;
        }
        if (page < 1 || page > reader.getNumberOfPages()) {
            LocalServers.send(exchange, 400, reply(20, "Page " + page + " is outside the document"));
            return;
        }
        Rectangle box = reader.getCropBox(page);
        if (llx < 0 || lly < 0 || llx + STAMP > box.getWidth() || lly + STAMP > box.getHeight()) {
            LocalServers.send(exchange, 400, reply(20, "Stamp position " + llx + "," + lly + " is outside the page"));
            return;
        }
        if (quota.getAndUpdate(q -> q > 0 ? q - 1 : q) <= 0) {
            LocalServers.send(exchange, 400, reply(400, "Quota exhausted"));
            return;
        }
        String serial = serialNumber();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            PdfStamper stamper = new PdfStamper(reader, out);
            PdfContentByte canvas = stamper.getOverContent(page);
            float x = box.getLeft() + llx, y = box.getBottom() + lly;
            canvas.saveState();
            canvas.setColorStroke(new Color(0, 90, 160));
            canvas.setLineWidth(2);
            canvas.rectangle(x + 1, y + 1, STAMP - 2, STAMP - 2);
            canvas.stroke();
            canvas.beginText();
            canvas.setColorFill(new Color(0, 90, 160));
            canvas.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.WINANSI, false), 13);
            canvas.showTextAligned(Element.ALIGN_CENTER, "METERAI", x + STAMP / 2f, y + 60, 0);
            canvas.showTextAligned(Element.ALIGN_CENTER, "ELEKTRONIK", x + STAMP / 2f, y + 44, 0);
            canvas.setFontAndSize(BaseFont.createFont(BaseFont.COURIER, BaseFont.WINANSI, false), 6);
            canvas.showTextAligned(Element.ALIGN_CENTER, serial, x + STAMP / 2f, y + 14, 0);
            canvas.endText();
            canvas.restoreState();
            stamper.close();
        } catch (Exception e) {
            quota.incrementAndGet();
            LocalServers.send(exchange, 400, reply(400, "Document cannot be stamped: " + e.getMessage()));
            return;
        }
        stamped.put(refNum, new String[]{serial, Base64.getEncoder().encodeToString(out.toByteArray())});
        System.out.println("Stamp gateway: stamped " + refNum + " with " + serial + ", quota left " + quota.get());
        LocalServers.send(exchange, 200, reply(200, "Document stamped"));
    }

    /** 22 characters from capitals and digits. */
    private String serialNumber() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder serial = new StringBuilder();
        for (int i = 0; i < 22; i++) {
            serial.append(chars.charAt(random.nextInt(chars.length())));
        }
        return serial.toString();
    }

    private static Map<String, Object> reply(Object responseCode, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("responseCode", responseCode);
        body.put("message", message);
        return body;
    }
}
