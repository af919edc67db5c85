// Server stand-in: the in-memory state behind StubServer, seeded from seed.json (accounts, insured
// persons, menus, news, messages, hospitals, doctors, schedules, stores, drugs, orders...), plus the
// tokens it issued, the SMS codes it sent and the RSA private key that opens the app's passwords.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/** What the stand-in holds. Tests call its public methods (markPaid, smsCode, expireTokens...). */
public final class StubState {

    /** Seconds a token lives, as told to the app in expires_in. */
    public static final long EXPIRES_IN = 7200;

    private ObjectNode seed;
    private final Map<String, ArrayNode> tables = new LinkedHashMap<String, ArrayNode>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final Map<String, String> refreshTokens = new HashMap<String, String>();
    /** Last SMS code sent, keyed by mobile number and by ID-card number. */
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> pushBindings = new HashMap<String, String>();
    private final Random random = new Random();
    private long nextId = 90000;
    private PrivateKey privateKey;

    private StubState() {
    }

    static StubState fromSeed() {
        StubState s = new StubState();
        s.reload();
        return s;
    }

    synchronized void reload() {
        try {
            seed = (ObjectNode) StubServer.JSON.readTree(readResource("seed.json"));
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in: cannot read seed.json", e);
        }
        tables.clear();
        Iterator<Map.Entry<String, JsonNode>> it = seed.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            if (e.getValue().isArray()) {
                ArrayNode t = (ArrayNode) e.getValue().deepCopy();
                resolveDates(t);
                tables.put(e.getKey(), t);
            }
        }
        accessTokens.clear();
        refreshTokens.clear();
        smsCodes.clear();
        pushBindings.clear();
        nextId = 90000;
    }

    /** Turns "today", "today+N", "today-N" (with an optional time) into dates around the load day. */
    private static void resolveDates(JsonNode node) {
        if (node.isArray()) {
            for (int i = 0; i < node.size(); i++) {
                JsonNode v = node.get(i);
                if (v.isTextual() && v.asText().startsWith("today")) {
                    ((ArrayNode) node).set(i, StubServer.JSON.getNodeFactory().textNode(resolveDate(v.asText())));
                } else {
                    resolveDates(v);
                }
            }
        } else if (node.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> it = node.fields();
            List<String> names = new ArrayList<String>();
            while (it.hasNext()) {
                names.add(it.next().getKey());
            }
            for (String f : names) {
                JsonNode v = node.get(f);
                if (v.isTextual() && v.asText().startsWith("today")) {
                    ((ObjectNode) node).put(f, resolveDate(v.asText()));
                } else {
                    resolveDates(v);
                }
            }
        }
    }

    private static String resolveDate(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("today([+-]\\d+)?(.*)").matcher(text);
        if (!m.matches()) {
            return text;
        }
        java.util.Calendar cal = java.util.Calendar.getInstance();
        if (m.group(1) != null) {
            cal.add(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()) + m.group(2);
    }

    private static byte[] readResource(String name) throws Exception {
        InputStream in = StubState.class.getResourceAsStream(name);
        if (in != null) {
            try {
                return in.readAllBytes();
            } finally {
                in.close();
            }
        }
        File f = new File("stubs/server/server/" + name);
        if (!f.exists()) {
            f = new File("stubs/server/" + name);
        }
        return Files.readAllBytes(f.toPath());
    }

    // ---- tables ------------------------------------------------------------------------------

    /** A table of the seed (mutable). */
    public synchronized ArrayNode table(String name) {
        ArrayNode t = tables.get(name);
        if (t == null) {
            t = StubServer.JSON.createArrayNode();
            tables.put(name, t);
        }
        return t;
    }

    /** The seed's single objects (appVersion, notice, settings). */
    public synchronized JsonNode seedObject(String name) {
        return seed.get(name);
    }

    public synchronized ObjectNode find(String table, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonNode n : table(table)) {
            if (n.get(field) != null && value.equals(n.get(field).asText())) {
                return (ObjectNode) n;
            }
        }
        return null;
    }

    public synchronized List<ObjectNode> where(String table, String field, String value) {
        List<ObjectNode> out = new ArrayList<ObjectNode>();
        for (JsonNode n : table(table)) {
            if (value == null || (n.get(field) != null && value.equals(n.get(field).asText()))) {
                out.add((ObjectNode) n);
            }
        }
        return out;
    }

    synchronized long newId() {
        return ++nextId;
    }

    // ---- accounts and tokens -------------------------------------------------------------------

    /** The account whose ID-card number or mobile is the given login name (case-insensitive). */
    public synchronized ObjectNode accountByLogin(String login) {
        if (login == null) {
            return null;
        }
        for (JsonNode a : table("accounts")) {
            if (login.equalsIgnoreCase(a.path("idNumber").asText()) || login.equals(a.path("phone").asText())) {
                return (ObjectNode) a;
            }
        }
        return null;
    }

    public synchronized ObjectNode accountByUid(String uid) {
        return find("accounts", "uid", uid);
    }

    /** A new token pair for the account: [access, refresh]. */
    synchronized String[] issueTokens(String uid) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, uid);
        refreshTokens.put(refresh, uid);
        return new String[]{access, refresh};
    }

    /** The uid of a refresh token, which is used up; null when unknown. */
    synchronized String useRefreshToken(String refresh) {
        return refreshTokens.remove(refresh);
    }

    /** Forgets every access token (refresh tokens stay), so the next .do call answers 403. */
    public synchronized void expireTokens() {
        accessTokens.clear();
    }

    /** Forgets every token of one account (signs it out everywhere). */
    public synchronized void revokeTokens(String uid) {
        accessTokens.values().removeIf(uid::equals);
        refreshTokens.values().removeIf(uid::equals);
    }

    /** The uid holding a valid access token, or null. */
    public synchronized String uidOfToken(String access) {
        return access == null ? null : accessTokens.get(access);
    }

    /**
     * Reads the token from Cookie headers. The app sends "token=..." (the RetryInterceptor wraps it as
     * "[token=...]" and may add "$Version"), so brackets, quotes and attributes are skipped.
     */
    synchronized String uidOfCookie(List<String> headers) {
        if (headers == null) {
            return null;
        }
        for (String h : headers) {
            String v = h.trim();
            if (v.startsWith("[")) {
                v = v.substring(1);
            }
            if (v.endsWith("]")) {
                v = v.substring(0, v.length() - 1);
            }
            for (String pair : v.split("[;,]")) {
                String p = pair.trim();
                if (p.startsWith("token=")) {
                    String t = p.substring(6).trim();
                    if (t.startsWith("\"") && t.endsWith("\"") && t.length() >= 2) {
                        t = t.substring(1, t.length() - 1);
                    }
                    String uid = accessTokens.get(t);
                    if (uid != null) {
                        return uid;
                    }
                }
            }
        }
        return null;
    }

    /** Opens a password that PasswordUtil.encryptByRSA encrypted; null when it is not such a text. */
    public synchronized String decryptPassword(String cipherText) {
        if (cipherText == null || cipherText.isEmpty()) {
            return null;
        }
        try {
            if (privateKey == null) {
                StringBuilder sb = new StringBuilder();
                String text = new String(readKeyFile(), StandardCharsets.UTF_8);
                for (String line : text.split("\\r?\\n")) {
                    if (!line.startsWith("#")) {
                        sb.append(line.trim());
                    }
                }
                privateKey = KeyFactory.getInstance("RSA")
                        .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(sb.toString())));
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(cipherText));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readKeyFile() throws Exception {
        InputStream in = StubState.class.getResourceAsStream("/rsa_private_key.txt");
        if (in == null) {
            in = StubState.class.getResourceAsStream("rsa_private_key.txt");
        }
        if (in != null) {
            try {
                return in.readAllBytes();
            } finally {
                in.close();
            }
        }
        return Files.readAllBytes(new File("stubs/server/rsa_private_key.txt").toPath());
    }

    // ---- SMS, push ---------------------------------------------------------------------------

    /** Sends (records) a new 6-digit code for each key given (mobile and/or ID number). */
    synchronized String sendSmsCode(String... keys) {
        String code = String.format("%06d", random.nextInt(1000000));
        for (String k : keys) {
            if (k != null && !k.isEmpty()) {
                smsCodes.put(k.toUpperCase(), code);
            }
        }
        return code;
    }

    /** The last code sent to a mobile number or for an ID-card number; null if none. */
    public synchronized String smsCode(String key) {
        return key == null ? null : smsCodes.get(key.toUpperCase());
    }

    /** Whether the code is the one last sent for the key; a matching code is used up. */
    synchronized boolean checkSmsCode(String key, String code) {
        if (key == null || code == null) {
            return false;
        }
        String sent = smsCodes.get(key.toUpperCase());
        if (sent != null && sent.equals(code)) {
            smsCodes.remove(key.toUpperCase());
            return true;
        }
        return false;
    }

    /**
     * A WeChat login code for the account, as WeChat hands the app one when its user agrees
     * (the WeChat SDK reaches no WeChat here); the stand-in's WeChat login takes it once.
     */
    public synchronized String weChatCode(String uid) {
        ObjectNode n = table("wxCodes").addObject();
        n.put("code", UUID.randomUUID().toString().replace("-", ""));
        n.put("_uid", uid);
        return n.get("code").asText();
    }

    synchronized void bindPush(String uid, String phoneId) {
        pushBindings.put(uid, phoneId);
    }

    synchronized void unbindPush(String uid) {
        pushBindings.remove(uid);
    }

    /** The device id the account's push messages go to, or null when unbound. */
    public synchronized String pushBinding(String uid) {
        return pushBindings.get(uid);
    }

    // ---- payments ----------------------------------------------------------------------------

    /**
     * Marks an order paid (store order by orderid or sn, appointment, clinic bill or scanned pharmacy
     * order by id or sn).
     * Only tests call this: the stand-in never takes a payment by itself.
     */
    public synchronized boolean markPaid(Object orderId) {
        String id = String.valueOf(orderId);
        boolean done = false;
        for (String t : new String[]{"orders"}) {
            for (JsonNode n : table(t)) {
                if (id.equals(n.path("orderid").asText()) || id.equals(n.path("sn").asText())) {
                    ((ObjectNode) n).put("paymentstatus", 2);
                    ((ObjectNode) n).put("orderstatus", 1);
                    ((ObjectNode) n).put("showstatus", 2);
                    done = true;
                }
            }
        }
        for (String t : new String[]{"registers", "balances", "scanOrders"}) {
            for (JsonNode n : table(t)) {
                if (id.equals(n.path("id").asText()) || id.equals(n.path("sn").asText())) {
                    ((ObjectNode) n).put("paymentStatus", 2);
                    done = true;
                }
            }
        }
        return done;
    }

    /** Whether markPaid was called for the order. */
    public synchronized boolean isPaid(String orderId) {
        for (JsonNode n : table("orders")) {
            if (orderId.equals(n.path("orderid").asText()) || orderId.equals(n.path("sn").asText())) {
                return n.path("paymentstatus").asInt() == 2;
            }
        }
        for (String t : new String[]{"registers", "balances", "scanOrders"}) {
            for (JsonNode n : table(t)) {
                if (orderId.equals(n.path("id").asText()) || orderId.equals(n.path("sn").asText())) {
                    return n.path("paymentStatus").asInt() == 2;
                }
            }
        }
        return false;
    }

    // ---- images ------------------------------------------------------------------------------

    /** A small PNG for any image id: a solid square whose colour follows the id. */
    synchronized byte[] image(String id) throws Exception {
        int h = id.hashCode();
        Color c = new Color(80 + (h & 0x7f), 80 + ((h >> 8) & 0x7f), 80 + ((h >> 16) & 0x7f));
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- helpers -----------------------------------------------------------------------------

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A copy without the stand-in's own bookkeeping fields (those starting with '_'). */
    static ObjectNode clean(JsonNode n) {
        ObjectNode c = (ObjectNode) n.deepCopy();
        List<String> drop = new ArrayList<String>();
        Iterator<String> it = c.fieldNames();
        while (it.hasNext()) {
            String f = it.next();
            if (f.startsWith("_")) {
                drop.add(f);
            }
        }
        c.remove(drop);
        return c;
    }

    static ArrayNode cleanAll(List<? extends JsonNode> list) {
        ArrayNode a = StubServer.JSON.createArrayNode();
        for (JsonNode n : list) {
            a.add(clean(n));
        }
        return a;
    }

    /** A PaginationEntity: {pageNo, pageSize, totalCount, list}. */
    static ObjectNode page(List<? extends JsonNode> all, int pageNo, int pageSize) {
        ObjectNode p = StubServer.JSON.createObjectNode();
        p.put("pageNo", pageNo);
        p.put("pageSize", pageSize);
        p.put("totalCount", all.size());
        ArrayNode list = p.putArray("list");
        int from = (pageNo - 1) * pageSize;
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            list.add(clean(all.get(i)));
        }
        return p;
    }
}
