/*
 * Stand-in for the app's backend (the real one can't be had): the in-memory state, its seed data
 * from stubs/backend/data/*.json, and the shared work (accounts, SMS codes, tokens, points and assist
 * value, draws, order expiry, Alipay order strings). A fresh start holds the seed only.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

final class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final long ORDER_EXPIRY_MS = 5 * 60 * 1000L;
    static final long CODE_EXPIRY_MS = 5 * 60 * 1000L;

    /** A mistake the caller made: answered as {code, msg}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
        Fail(String msg) { this(500, msg); }
    }

    static final class User {
        int id, points, assist, inviterId;
        double balance;
        String phone, password = "", nickName = "", avatar = "", openid = "", unionid = "", createTime = "";
        List<Address> addresses;
    }
    static final class Address {
        int id, userId;
        String isDefault = "0", provinceCode = "", provinceName = "", cityCode = "", cityName = "", districtCode = "",
                districtName = "", receiveUserName = "", receiveUserPhone = "", addressDetail = "", createTime = "";
    }
    static final class Card { String frontUrl, backUrl; }
    static final class Sub { String subNo, isSale = "0"; int card, orderId; }
    static final class Blessing { int subNo; String nickName = "", avatar = ""; }
    static final class Product {
        int id, shopId, stock = -1, subCount;
        double cnUnitPrice, freight;
        String productName, productType = "0", payType = "1", usUnitPrice = "", mainImg = "", shareImg = "", shopName = "",
                sendWay = "0", noMailArea = "", noSendArea = "", attrSize = "", spec = "", unit = "件", productContent = "", isPublish = "1";
        List<String> carousel = new ArrayList<>(), soldSubNos = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
        List<Blessing> blessingResult = new ArrayList<>();
        transient int originStock, occupied;
        transient List<Sub> subs = new ArrayList<>();
    }
    static final class Tier { int amount = 1; double rate = 1; }
    static final class PrizeProduct {
        int productId, isCashRecover, isPointRecover;
        double marketPrice;
        String productNo = "", productName = "", mainImg = "", productContent = "", recoverType = "0", recoverPrice = "0", recoverPoint = "0";
    }
    static final class Prize { int id, seq; double lotteryPr; String tag; PrizeProduct product; }
    static final class Lottery {
        int id, shopId, payType, repeatCount = -1, permitFree, needInviteCount, sendWay;
        double price, freight;
        String lotteryName, shopName = "", mainImg = "", noMailArea = "", noSendArea = "", lotteryContent = "", lotteryRole = "";
        List<Tier> tiers = new ArrayList<>();
        List<Prize> prizes = new ArrayList<>();
        transient int saleCount;
    }
    static final class Order {
        int id, userId, productId, amount, status, points;
        double unitPrice, goods, delivery;
        long expireAt;
        boolean removed, reserved;
        String orderCode, payCode = "", createTime, payTime = "", cancelTime = "", closeTime = "", closeReason = "",
                sendTime = "", receiveTime = "", receiveUser, receivePhone, receiveArea, receiveAddress, logisticsName = "", logisticsOrderNo = "";
        List<String> subNos = new ArrayList<>();
    }
    static final class LotteryOrder {
        int id, userId, lotteryId, addressId;
        double paid, delivery;
        boolean removed;
        Prize prize;
        String orderCode, payCode, payType, isFree, status = "5", isAbandon = "0", recoverSubType = "", recoverMoney = "",
                createTime, payTime, doneTime = "", receiveTime = "", receiveUser, receivePhone, receiveArea, receiveAddress, province,
                sendTime = "", logisticsName = "", logisticsOrderNo = "";
    }
    /** A payment handed to Alipay; nothing here can complete it. */
    static final class Pay { String code, kind; int userId; double money; String createTime; }
    static final class PointRecord { int id, userId; String integralCount, remainIntegral, flowType, integralType, remark, createTime; }
    static final class AssistRecord { int id, userId; String changeCount, remarinCount, flowType, recordType, remark, createTime; }
    static final class Invite { int id, userId, prevUserId, isValid; String createTime, nickName, avatar, phone; }
    static final class Qr { int id, isUsed, useUserId; String code, integralCount, batchId = "", createTime = "", qrcodeUrl = "", useDate = ""; }
    static final class Area { int id, pid, level, areaSort; String areaName, areaKey; List<Area> children; }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();
    final Map<Integer, Address> addresses = new LinkedHashMap<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final Map<Integer, Lottery> lotteries = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<LotteryOrder> lotteryOrders = new ArrayList<>();
    final Map<String, Pay> pays = new HashMap<>();
    final List<PointRecord> pointRecords = new ArrayList<>();
    final List<AssistRecord> assistRecords = new ArrayList<>();
    final List<Invite> invites = new ArrayList<>();
    final Map<String, Qr> qrcodes = new LinkedHashMap<>();
    final List<Area> areas = new ArrayList<>();
    final Map<String, String> ipReferrers = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final JsonObject content;
    final Random random = new SecureRandom();
    final KeyPair payKey;
    final String alipayAppId = System.getProperty("backend.alipayAppId", "2021000000000000");
    int nextUser, nextAddress = 1, nextOrder = 1, nextLotteryOrder = 1, nextRecord = 1, nextPay = 1;

    Store(Path dir) throws Exception {
        for (User u : GSON.<List<User>>fromJson(read(dir, "users.json"), new TypeToken<List<User>>() {}.getType())) {
            u.createTime = now();
            users.put(u.id, u);
            nextUser = Math.max(nextUser, u.id);
            int seedPoints = u.points;
            u.points = 0;
            if (seedPoints > 0) points(u, seedPoints, "0", "新用户赠送积分");
            if (u.addresses != null) for (Address a : u.addresses) { a.id = nextAddress++; a.userId = u.id; a.createTime = now(); addresses.put(a.id, a); }
            u.addresses = null;
        }
        nextUser++;
        for (User u : users.values()) if (u.inviterId != 0 && users.containsKey(u.inviterId)) invited(users.get(u.inviterId), u);
        for (Product p : GSON.<List<Product>>fromJson(read(dir, "products.json"), new TypeToken<List<Product>>() {}.getType())) {
            if ("1".equals(p.productType)) {
                List<Integer> deal = new ArrayList<>();
                for (int i = 0; i < p.subCount; i++) deal.add(p.cards.isEmpty() ? 0 : i % p.cards.size());
                Collections.shuffle(deal, new Random(p.id));
                for (int i = 1; i <= p.subCount; i++) {
                    Sub s = new Sub();
                    s.subNo = String.valueOf(i);
                    s.card = deal.get(i - 1);
                    if (p.soldSubNos.contains(s.subNo)) s.isSale = "1";
                    p.subs.add(s);
                }
                p.originStock = p.subCount;
            } else p.originStock = p.stock;
            products.put(p.id, p);
        }
        for (Lottery l : GSON.<List<Lottery>>fromJson(read(dir, "lotteries.json"), new TypeToken<List<Lottery>>() {}.getType())) {
            if (l.tiers.isEmpty()) l.tiers.add(new Tier());
            lotteries.put(l.id, l);
        }
        for (Qr q : GSON.<List<Qr>>fromJson(read(dir, "qrcodes.json"), new TypeToken<List<Qr>>() {}.getType())) qrcodes.put(q.code, q);
        flatten(GSON.fromJson(read(dir, "areas.json"), new TypeToken<List<Area>>() {}.getType()), 100000, 1);
        content = GSON.fromJson(read(dir, "content.json"), JsonObject.class);
        // A new RSA key pair is made at every start and its public half is never given out. So
        // nothing outside this process can verify the signatures alipay() makes, Alipay included.
        // A signature from one run also matches no key of the next.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        payKey = g.generateKeyPair();
    }

    private static String read(Path dir, String name) throws Exception {
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }

    private void flatten(List<Area> list, int pid, int level) {
        int sort = 1;
        for (Area a : list) {
            a.pid = pid;
            a.level = level;
            a.areaSort = sort++;
            a.areaKey = String.valueOf(a.id);
            areas.add(a);
            if (a.children != null) flatten(a.children, a.id, level + 1);
            a.children = null;
        }
    }

    // ---- accounts ----

    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    User byToken(String token) {
        Integer id = token.isEmpty() ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    String login(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    /** A new account; a referrer that exists (and isn't the new user) gets the invite and one assist value. */
    User register(String phone, String shareUserId) {
        User u = new User();
        u.id = nextUser++;
        u.phone = phone;
        u.nickName = "用户" + phone.substring(phone.length() - 4);
        u.createTime = now();
        users.put(u.id, u);
        User inviter = null;
        try { inviter = users.get(Integer.parseInt(shareUserId)); } catch (NumberFormatException ignored) { }
        if (inviter != null && inviter != u) { u.inviterId = inviter.id; invited(inviter, u); }
        return u;
    }

    private void invited(User inviter, User u) {
        Invite i = new Invite();
        i.id = nextRecord++;
        i.userId = u.id;
        i.prevUserId = inviter.id;
        i.createTime = now();
        i.nickName = u.nickName;
        i.avatar = u.avatar;
        i.phone = u.phone;
        invites.add(i);
        assist(inviter, 1, "0", "邀请好友" + i.nickName);
    }

    String sendCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + type, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_EXPIRY_MS)});
        // The code is only printed here and no SMS is sent, so a caller must read it from this log
        // line before checkCode can succeed.
        System.out.println("SMS " + phone + " " + type + " " + code);
        System.out.flush();
        return code;
    }

    void checkCode(String phone, String type, String code) {
        String[] c = codes.get(phone + "|" + type);
        if (code.isEmpty()) throw new Fail("请输入验证码");
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis()) throw new Fail("验证码已失效，请重新获取");
        if (!c[0].equals(code)) throw new Fail("验证码错误");
        codes.remove(phone + "|" + type);
    }

    void points(User u, int delta, String type, String remark) {
        if (u.points + delta < 0) throw new Fail("积分不足");
        u.points += delta;
        PointRecord r = new PointRecord();
        r.id = nextRecord++;
        r.userId = u.id;
        r.integralCount = String.valueOf(Math.abs(delta));
        r.remainIntegral = String.valueOf(u.points);
        r.flowType = delta < 0 ? "0" : "1";
        r.integralType = type;
        r.remark = remark;
        r.createTime = now();
        pointRecords.add(r);
    }

    /** Assist value (助力值): spending it uses up the oldest unused invites. */
    void assist(User u, int delta, String type, String remark) {
        if (u.assist + delta < 0) throw new Fail("助力值不足");
        u.assist += delta;
        for (int left = -delta, i = 0; left > 0 && i < invites.size(); i++) {
            Invite v = invites.get(i);
            if (v.prevUserId == u.id && v.isValid == 0) { v.isValid = 1; left--; }
        }
        AssistRecord r = new AssistRecord();
        r.id = nextRecord++;
        r.userId = u.id;
        r.changeCount = String.valueOf(Math.abs(delta));
        r.remarinCount = String.valueOf(u.assist);
        r.flowType = delta < 0 ? "0" : "1";
        r.recordType = type;
        r.remark = remark;
        r.createTime = now();
        assistRecords.add(r);
    }

    // ---- orders ----

    /** Closes unpaid product orders whose time ran out, giving back their numbers, stock and points. */
    void sweep() {
        long t = System.currentTimeMillis();
        for (Order o : orders) if (o.status == 0 && o.expireAt <= t) release(o, 50, "超时未支付");
    }

    void release(Order o, int status, String reason) {
        Product p = products.get(o.productId);
        for (Sub s : p.subs) if (s.orderId == o.id && "10".equals(s.isSale)) { s.isSale = "0"; s.orderId = 0; }
        if (o.reserved) { p.stock += o.amount; p.occupied -= o.amount; }
        User u = users.get(o.userId);
        if (o.points > 0 && u != null) points(u, o.points, "4", "订单" + o.orderCode + "退还积分");
        o.status = status;
        if (status == 50) { o.closeTime = now(); o.closeReason = reason; } else o.cancelTime = now();
    }

    /** A prize picked at random, weighted by each grade's lotteryPr. */
    Prize draw(Lottery l) {
        double sum = 0;
        for (Prize p : l.prizes) sum += p.lotteryPr;
        double x = random.nextDouble() * sum;
        for (Prize p : l.prizes) if ((x -= p.lotteryPr) < 0) return p;
        return l.prizes.get(l.prizes.size() - 1);
    }

    Pay pay(String prefix, String kind, User u, double money) {
        Pay p = new Pay();
        p.code = prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextPay++);
        p.kind = kind;
        p.userId = u.id;
        p.money = money;
        p.createTime = now();
        pays.put(p.code, p);
        return p;
    }

    /** The app-pay order string handed to the Alipay SDK, signed RSA2 with this stand-in's own key. */
    String alipay(String tradeNo, double amount, String subject) {
        Map<String, String> p = new TreeMap<>();
        Map<String, String> biz = new LinkedHashMap<>();
        biz.put("out_trade_no", tradeNo);
        biz.put("total_amount", money(amount));
        biz.put("subject", subject);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        biz.put("timeout_express", "5m");
        p.put("app_id", alipayAppId);
        p.put("biz_content", GSON.toJson(biz));
        p.put("charset", "utf-8");
        p.put("format", "json");
        p.put("method", "alipay.trade.app.pay");
        p.put("sign_type", "RSA2");
        p.put("timestamp", now());
        p.put("version", "1.0");
        StringBuilder plain = new StringBuilder(), out = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (plain.length() > 0) { plain.append('&'); out.append('&'); }
            plain.append(e.getKey()).append('=').append(e.getValue());
            out.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(payKey.getPrivate());
            s.update(plain.toString().getBytes(StandardCharsets.UTF_8));
            return out + "&sign=" + URLEncoder.encode(Base64.getEncoder().encodeToString(s.sign()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean inList(String list, String name) {
        if (name == null || name.isEmpty()) return false;
        for (String s : list.split("[、,，]")) if (s.trim().equals(name)) return true;
        return false;
    }

    static String now() { return fmt(System.currentTimeMillis()); }

    static String fmt(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

    static String money(double v) { return String.format("%.2f", v); }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }
}
