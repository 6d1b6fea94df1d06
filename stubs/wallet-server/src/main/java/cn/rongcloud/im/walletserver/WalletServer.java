// Stands in for the wallet API server: HTTP on 127.0.0.1, checks each request's token/rystr, runs
// the in-memory Wallet and answers {"data": <AES of the JSON>} as the app's NetworkService reads it
// (/Wallet/createGPacket and /Payment/getApiCof answer plain JSON). Serves stored pictures back.
package cn.rongcloud.im.walletserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WalletServer {
    // Same keys and scheme as the app's cn.rongcloud.im.net.AESUtils.
    static final String SIGN_KEY = "f3Jk9xQ2pL7mZ4tB";
    static final String AES_KEY = "q8Rw2Ne5Ty7Ui1Op";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final String seed;
    private Wallet wallet;

    public WalletServer(int port) throws IOException {
        this(port, null);
    }

    /** seedPath: a seed file, or null for the seed.json on the classpath. */
    public WalletServer(int port, String seedPath) throws IOException {
        seed = readSeed(seedPath);
        wallet = new Wallet(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public Wallet getStore() {
        return wallet;
    }

    /** Puts the store back to the seed (tests start each case from it). */
    public void reset() {
        wallet = new Wallet(seed);
    }

    /** Port: first argument, else system property wallet.port, else 18765. Seed: property wallet.seed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("wallet.port", 18765);
        WalletServer server = new WalletServer(port, System.getProperty("wallet.seed"));
        server.start();
        System.out.println("wallet server on http://127.0.0.1:" + server.getPort() + "/");
    }

    private static String readSeed(String seed) throws IOException {
        InputStream in = seed != null ? new FileInputStream(seed) : WalletServer.class.getResourceAsStream("/seed.json");
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if (path.startsWith("/uploads/")) {
            byte[] file = wallet.file(path.substring("/uploads/".length()));
            if (file == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
            return;
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = readAll(ex.getRequestBody());
        Map<String, Object> out;
        if (!signed(ex.getRequestURI())) {
            out = Wallet.fail(-1, "签名错误");
        } else if (path.equals("/user/uploadavatar")) {
            out = upload(ex.getRequestHeaders().getFirst("Content-Type"), body, base);
        } else {
            out = wallet.call(path, form(new String(body, StandardCharsets.UTF_8)), base);
        }
        String json;
        if (path.equals("/Wallet/createGPacket") || path.equals("/Payment/getApiCof")) {
            out.putIfAbsent("data", "");
            json = GSON.toJson(out);
        } else {
            json = GSON.toJson(Collections.singletonMap("data", encrypt(GSON.toJson(out))));
        }
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** token must be the HMAC of rystr + path + query, the query read without token and rystr. */
    static boolean signed(URI uri) {
        String token = null, rystr = null;
        StringBuilder query = new StringBuilder();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                if (pair.startsWith("token=")) token = pair.substring(6);
                else if (pair.startsWith("rystr=")) rystr = pair.substring(6);
                else query.append(query.length() == 0 ? "?" : "&").append(pair);
            }
        }
        return token != null && rystr != null && MessageDigest.isEqual(
                token.getBytes(StandardCharsets.UTF_8), sign(rystr + uri.getRawPath() + query).getBytes(StandardCharsets.UTF_8));
    }

    static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String encrypt(String json) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[16 + sealed.length];
            System.arraycopy(iv, 0, all, 0, 16);
            System.arraycopy(sealed, 0, all, 16, sealed.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The multipart part named "file" is stored; its bytes are kept as they came (ISO-8859-1 round trip). */
    private Map<String, Object> upload(String contentType, byte[] body, String base) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = all.indexOf(boundary); at >= 0; at = all.indexOf(boundary, at + boundary.length())) {
            int headEnd = all.indexOf("\r\n\r\n", at);
            if (headEnd < 0) break;
            String head = all.substring(at, headEnd);
            if (!head.contains("name=\"file\"")) continue;
            int nameAt = head.indexOf("filename=\"");
            String fileName = nameAt < 0 ? "" : head.substring(nameAt + 10, head.indexOf('"', nameAt + 10));
            int end = all.indexOf("\r\n" + boundary, headEnd);
            return wallet.upload(fileName, all.substring(headEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1), base);
        }
        return Wallet.fail(-1, "没有文件");
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
