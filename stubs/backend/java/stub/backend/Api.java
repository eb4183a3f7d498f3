/*
 * Stand-in for the app's backend (the real one can't be had): every endpoint the app calls, doing
 * the work on Store's in-memory state. Answers are {code, msg, data} or pages {code, msg, rows, total};
 * a mistake is code 500 (401 without login) with a Chinese msg. Field names and types follow the
 * app's Bean classes, and every field they hold as non-null is sent.
 */
package stub.backend;

import static stub.backend.BackendServer.m;
import static stub.backend.Store.fmt;
import static stub.backend.Store.money;
import static stub.backend.Store.now;
import static stub.backend.Store.round2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import stub.backend.BackendServer.Req;
import stub.backend.Store.Address;
import stub.backend.Store.AssistRecord;
import stub.backend.Store.Card;
import stub.backend.Store.Fail;
import stub.backend.Store.Invite;
import stub.backend.Store.Lottery;
import stub.backend.Store.LotteryOrder;
import stub.backend.Store.Order;
import stub.backend.Store.Pay;
import stub.backend.Store.PointRecord;
import stub.backend.Store.Prize;
import stub.backend.Store.PrizeProduct;
import stub.backend.Store.Product;
import stub.backend.Store.Qr;
import stub.backend.Store.Sub;
import stub.backend.Store.Tier;
import stub.backend.Store.User;

final class Api {
    private final Store st;
    private final Map<String, Function<Req, Object>> open = new HashMap<>(), auth = new HashMap<>();

    Api(Store st) {
        this.st = st;
        // auth and user
        open.put("/tryLogin", this::tryLogin);
        open.put("/auth/getAuthCode", this::getAuthCode);
        open.put("/loginByApp", this::loginByApp);
        open.put("/loginByWxAppAuth", this::loginByWxAppAuth);
        open.put("/user/forgetPwd", this::forgetPwd);
        open.put("/user/qrcodeInfo", r -> ok(qrMap(qr(r))));
        auth.put("/logout", this::logout);
        auth.put("/user/changePwd", this::changePwd);
        auth.put("/user/saveUserInfo", this::saveUserInfo);
        auth.put("/user/userInfo", r -> ok(userMap(r.user)));
        auth.put("/user/cancelAccount", this::cancelAccount);
        auth.put("/user/useQrcode", this::useQrcode);
        auth.put("/user/getInviteShareUrl", r -> ok("https://api.example/share?userId=" + r.user.id));
        auth.put("/user/pointRecordList", this::pointRecordList);
        auth.put("/common/upload", this::upload);
        // public content
        open.put("/basis/getIpUser", r -> ok(st.ipReferrers.getOrDefault(r.ip, "")));
        open.put("/basis/areaList", this::areaList);
        open.put("/basis/carousel", r -> ok(fill(st.content.getAsJsonArray("carousel"), "imgUrl", "link")));
        open.put("/basis/article", this::article);
        open.put("/basis/customerInfo", r -> ok(fill(st.content.getAsJsonObject("customer"), "customerImage", "customerPhone")));
        open.put("/basis/newestNotice", r -> ok(st.content.get("notice").getAsString()));
        open.put("/basis/newestVersion", this::newestVersion);
        open.put("/basis/protocolInfo", this::protocolInfo);
        open.put("/basis/question", r -> ok(fill(st.content.getAsJsonArray("questions"), "question", "answer")));
        open.put("/basis/show", r -> ok(st.content.get("show").getAsString()));
        // products and product orders
        open.put("/product/productList", this::productList);
        open.put("/product/productInfo/", r -> ok(productOrNull(r.sub)));
        open.put("/product/blessingboxInfoImageList/", this::hitImages);
        open.put("/product/blessingboxInfo", this::blessingboxInfo);
        auth.put("/order/valiProductAddress", this::valiProductAddress);
        auth.put("/order/create", this::createProductOrder);
        auth.put("/order/getResult", this::getResult);
        auth.put("/order/payAgain", this::payAgain);
        auth.put("/order/list", this::orderList);
        auth.put("/order/info", r -> ok(orderMap(ownOrder(r))));
        auth.put("/order/cancel", this::orderCancel);
        auth.put("/order/receive", this::orderReceive);
        auth.put("/order/remove", this::orderRemove);
        auth.put("/order/orderStatics", this::orderStatics);
        open.put("/merchant/order/send", this::sendProductOrder); // the merchant's back office, not the app
        // addresses
        auth.put("/address/list", this::addressList);
        auth.put("/address/save", this::saveAddress);
        auth.put("/address/remove", this::removeAddress);
        auth.put("/address/getDefault", this::getDefault);
        // lucky boxes and their orders
        open.put("/lottery/list", this::lotteryList);
        open.put("/lottery/info", r -> ok(lotteryDetails(lottery(r.s("id")))));
        open.put("/lottery/recordList", this::recordList);
        auth.put("/lottery/priceList", this::priceList);
        auth.put("/lotteryOrder/valiLotteryAddress", this::valiLotteryAddress);
        auth.put("/lotteryOrder/createOrder", this::createLotteryOrder);
        auth.put("/lotteryOrder/getLotteryResult", this::getLotteryResult);
        auth.put("/lotteryOrder/list", this::lotteryOrderList);
        auth.put("/lotteryOrder/listAll", this::lotteryOrderListAll);
        auth.put("/lotteryOrder/info", r -> ok(lotteryOrderMap(ownLotteryOrder(r.user, r.s("id")))));
        auth.put("/lotteryOrder/abandon", this::abandon);
        auth.put("/lotteryOrder/receive", this::lotteryReceive);
        auth.put("/lotteryOrder/remove", this::lotteryRemove);
        auth.put("/lotteryOrder/recover", this::recover);
        auth.put("/lotteryOrder/computeDeliveryMoney", r -> ok(lotteryDelivery(pending(r))));
        auth.put("/lotteryOrder/sendOrder", this::sendOrder);
        auth.put("/lotteryOrder/orderStatics", this::lotteryOrderStatics);
        open.put("/merchant/lotteryOrder/send", this::sendLotteryOrder); // the merchant's back office, not the app
        // invites
        auth.put("/invite/getFreeCount", this::getFreeCount);
        auth.put("/invite/list", this::inviteList);
        auth.put("/invite/inviteRecordList", this::inviteRecordList);
    }

    Object call(String path, Req r) {
        st.sweep();
        for (String prefix : new String[]{"/product/productInfo/", "/product/blessingboxInfoImageList/"})
            if (path.startsWith(prefix) && path.length() > prefix.length()) { r.sub = path.substring(prefix.length()); path = prefix; }
        r.user = st.byToken(r.token);
        Function<Req, Object> h = open.get(path);
        if (h == null) {
            h = auth.get(path);
            if (h == null) throw new Fail(404, "接口不存在");
            if (r.user == null) throw new Fail(401, "请先登录");
        }
        return h.apply(r);
    }

    // ---- envelopes ----

    static Map<String, Object> env(int code, String msg) { return m("code", code, "msg", msg); }

    static Map<String, Object> ok(Object data) { return m("code", 200, "msg", "操作成功", "data", data); }

    static Map<String, Object> msg(String msg) { return m("code", 200, "msg", msg, "data", null); }

    static Map<String, Object> page(List<?> all, Req r) {
        int size = Math.max(1, r.i("pageSize", 10)), num = Math.max(1, r.i("pageNum", 1));
        int from = Math.min(all.size(), (num - 1) * size);
        return m("code", 200, "msg", "查询成功", "rows", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))), "total", all.size());
    }

    /** Seed records are sent as they are, with any listed field they leave out as "". */
    static JsonElement fill(JsonElement e, String... keys) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) fill(x, keys);
        else for (String k : keys) if (!e.getAsJsonObject().has(k) || e.getAsJsonObject().get(k).isJsonNull()) e.getAsJsonObject().addProperty(k, "");
        return e;
    }

    private static String str(Object o) { return String.valueOf(o); }

    private static int num(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return 0; }
    }

    // ---- auth and user ----

    private static String phone(Req r) {
        String p = r.s("phone");
        if (!p.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        return p;
    }

    private static String newPassword(Req r) {
        String p = r.s("password");
        if (!p.matches("[A-Za-z0-9]{6,18}")) throw new Fail("密码须为6-18位字母或数字");
        return p;
    }

    private Map<String, Object> userMap(User u) {
        return m("userId", str(u.id), "nickName", u.nickName, "avatar", u.avatar, "phonenumber", u.phone,
                "remainIntegral", str(u.points), "remainValidInvite", u.assist, "freeLotteryId", freeLotteryId(u),
                "status", "0", "needAuthInfo", "0", "wxMiniOpenId", "", "wxUnionId", u.unionid);
    }

    /** A box the user can open now with assist value, or 0. */
    private int freeLotteryId(User u) {
        for (Lottery l : st.lotteries.values())
            if (l.permitFree == 1 && l.needInviteCount > 0 && u.assist >= l.needInviteCount && !(l.repeatCount == 1 && opened(u, l))) return l.id;
        return 0;
    }

    private Map<String, Object> loginAnswer(User u) {
        Map<String, Object> info = userMap(u);
        return m("code", 200, "msg", "登录成功", "token", st.login(u), "userInfo", info, "data", info);
    }

    private Object tryLogin(Req r) {
        String openid = r.s("openid");
        if (openid.isEmpty()) throw new Fail("缺少openid");
        for (User u : st.users.values()) if (openid.equals(u.openid)) return loginAnswer(u);
        return m("code", 201, "msg", "请先绑定手机号", "data", null);
    }

    private Object getAuthCode(Req r) {
        String phone = phone(r), type = r.s("authCodeType");
        if (!type.equals("0") && !type.equals("2") && !type.equals("3")) throw new Fail("验证码类型错误");
        if (!type.equals("0") && st.byPhone(phone) == null) throw new Fail("该手机号未注册");
        st.sendCode(phone, type);
        return msg("验证码已发送");
    }

    private Object loginByApp(Req r) {
        String phone = phone(r), code = r.s("authCode"), password = r.s("password");
        User u = st.byPhone(phone);
        if (!code.isEmpty()) {
            if (!password.isEmpty()) newPassword(r);
            st.checkCode(phone, "0", code);
            if (u == null) u = st.register(phone, r.s("shareUserId"));
            if (!password.isEmpty()) u.password = password;
        } else if (!password.isEmpty()) {
            if (u == null) throw new Fail("用户不存在");
            if (!password.equals(u.password)) throw new Fail("密码错误");
        } else throw new Fail("请输入验证码或密码");
        return loginAnswer(u);
    }

    private Object loginByWxAppAuth(Req r) {
        String phone = phone(r), openid = r.s("openid");
        if (openid.isEmpty()) throw new Fail("缺少openid");
        st.checkCode(phone, "0", r.s("authCode"));
        for (User o : st.users.values()) if (openid.equals(o.openid) && !phone.equals(o.phone)) throw new Fail("该微信已绑定其他手机号");
        User u = st.byPhone(phone);
        if (u == null) {
            u = st.register(phone, r.s("shareUserId"));
            if (!r.s("name").isEmpty()) u.nickName = r.s("name");
            u.avatar = r.s("profile_image_url");
        }
        u.openid = openid;
        u.unionid = r.s("unionid");
        return loginAnswer(u);
    }

    private Object forgetPwd(Req r) {
        String phone = phone(r), password = newPassword(r);
        User u = st.byPhone(phone);
        if (u == null) throw new Fail("用户不存在");
        st.checkCode(phone, "2", r.s("authCode"));
        u.password = password;
        return msg("密码重置成功");
    }

    private Object changePwd(Req r) {
        String phone = phone(r), password = newPassword(r);
        if (!phone.equals(r.user.phone)) throw new Fail("手机号与当前账号不一致");
        st.checkCode(phone, "3", r.s("authCode"));
        r.user.password = password;
        return msg("密码修改成功");
    }

    private Object logout(Req r) {
        st.tokens.remove(r.token);
        return msg("退出成功");
    }

    private Object cancelAccount(Req r) {
        st.users.remove(r.user.id);
        st.tokens.values().removeIf(id -> id == r.user.id);
        st.addresses.values().removeIf(a -> a.userId == r.user.id);
        return m("code", 200, "msg", "账号已注销", "data", "");
    }

    private Object saveUserInfo(Req r) {
        String name = r.s("nickName");
        if (name.isEmpty()) throw new Fail("请输入昵称");
        r.user.nickName = name;
        r.user.avatar = r.s("avatar");
        return msg("保存成功");
    }

    private Qr qr(Req r) {
        Qr q = st.qrcodes.get(r.s("code"));
        if (q == null) throw new Fail("二维码无效");
        return q;
    }

    private Map<String, Object> qrMap(Qr q) {
        return m("id", q.id, "batchId", q.batchId, "createTime", q.createTime, "integralCount", q.integralCount, "isUsed", q.isUsed,
                "qrcodeUrl", q.qrcodeUrl, "useDate", q.useDate, "useUserId", q.useUserId);
    }

    private Object useQrcode(Req r) {
        Qr q = qr(r);
        if (q.isUsed != 0) throw new Fail("该二维码已被使用");
        st.points(r.user, num(q.integralCount), "1", "扫码兑换积分");
        q.isUsed = 1;
        q.useUserId = r.user.id;
        q.useDate = now();
        return ok(qrMap(q));
    }

    private Object pointRecordList(Req r) {
        List<Object> rows = new ArrayList<>();
        for (PointRecord p : st.pointRecords)
            if (p.userId == r.user.id) rows.add(0, m("id", str(p.id), "userId", str(p.userId), "integralCount", p.integralCount,
                    "remainIntegral", p.remainIntegral, "flowType", p.flowType, "integralType", p.integralType, "remark", p.remark, "createTime", p.createTime));
        return page(rows, r);
    }

    private Object upload(Req r) {
        if (r.file == null || r.file.length == 0) throw new Fail("请选择文件");
        String ext = r.fileName.contains(".") ? r.fileName.substring(r.fileName.lastIndexOf('.') + 1).toLowerCase() : "";
        if (!ext.matches("[a-z0-9]{1,5}")) ext = r.fileType.contains("png") ? "png" : "jpg";
        String name = "u" + r.user.id + "-" + System.nanoTime() + "." + ext;
        st.uploads.put(name, r.file);
        String url = "https://api.example/upload/" + name;
        return m("code", 200, "msg", "上传成功", "url", url, "fileName", name, "data", url);
    }

    // ---- public content ----

    private Object areaList(Req r) {
        int pid = r.i("pid", 100000);
        List<Object> out = new ArrayList<>();
        for (Store.Area a : st.areas)
            if (a.pid == pid) out.add(m("id", a.id, "pid", a.pid, "areaName", a.areaName, "areaKey", a.areaKey, "areaSort", a.areaSort, "isShow", 1, "level", a.level));
        return ok(out);
    }

    private Object article(Req r) {
        for (JsonElement e : st.content.getAsJsonArray("articles"))
            if (e.getAsJsonObject().get("id").getAsString().equals(r.s("id"))) return ok(fill(e, "title", "content", "createTime", "updateTime"));
        return ok(null);
    }

    private Object newestVersion(Req r) {
        String platform = r.s("platform").isEmpty() ? "1" : r.s("platform");
        JsonElement found = null;
        for (JsonElement e : st.content.getAsJsonArray("versions"))
            if (e.getAsJsonObject().get("platform").getAsString().equals(platform)) found = e;
        if (found == null) throw new Fail("暂无版本信息");
        return ok(fill(found, "content", "createTime", "fileUrl", "id", "isMust", "updateTime", "version"));
    }

    private Object protocolInfo(Req r) {
        String platform = r.s("platformType").isEmpty() ? "1" : r.s("platformType");
        for (JsonElement e : st.content.getAsJsonArray("protocols")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("type").getAsString().equals(r.s("type")) && o.get("platformType").getAsString().equals(platform)) {
                if (!o.has("params")) o.add("params", new JsonObject());
                return ok(fill(o, "content", "createBy", "createTime", "delFlag", "id", "name", "pageNum", "pageSize", "remark", "searchValue", "updateBy", "updateTime"));
            }
        }
        throw new Fail("协议不存在");
    }

    // ---- products ----

    private Product product(String id) {
        Product p = st.products.get(num(id));
        if (p == null) throw new Fail("商品不存在");
        return p;
    }

    private static int available(Product p) {
        if (!"1".equals(p.productType)) return p.stock;
        int n = 0;
        for (Sub s : p.subs) if ("0".equals(s.isSale)) n++;
        return n;
    }

    private Map<String, Object> productMap(Product p) {
        return m("id", str(p.id), "productName", p.productName, "productType", p.productType, "payType", p.payType,
                "cnUnitPrice", p.cnUnitPrice, "usUnitPrice", p.usUnitPrice, "mainImg", p.mainImg, "carsoulJson", Store.GSON.toJson(p.carousel),
                "productContent", p.productContent, "sendWay", p.sendWay, "shopId", str(p.shopId), "shopName", p.shopName, "spec", p.spec,
                "attrSize", p.attrSize, "unit", p.unit, "isPublish", p.isPublish, "stock", str(available(p)), "productStock", available(p),
                "originStock", p.originStock, "productOccupyStock", p.occupied);
    }

    private Object productList(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Product p : st.products.values())
            if ((r.s("productType").isEmpty() || r.s("productType").equals(p.productType)) && (r.s("payType").isEmpty() || r.s("payType").equals(p.payType)))
                rows.add(productMap(p));
        return page(rows, r);
    }

    private Map<String, Object> details(Product p) {
        Map<String, Object> d = productMap(p);
        d.put("cnUnitPrice", money(p.cnUnitPrice));
        d.put("shareImg", p.shareImg);
        d.put("noMailArea", p.noMailArea);
        d.put("noSendArea", p.noSendArea);
        List<Object> subs = new ArrayList<>(), blessing = new ArrayList<>();
        for (Sub s : p.subs) subs.add(m("subId", str(p.id * 1000 + num(s.subNo)), "subNo", s.subNo, "isSale", s.isSale));
        for (Store.Blessing b : p.blessingResult) {
            Card c = p.cards.get(p.subs.get(b.subNo - 1).card);
            blessing.add(m("subNo", b.subNo, "frontUrl", c.frontUrl, "backUrl", c.backUrl, "user", m("avatar", b.avatar, "nickName", b.nickName)));
        }
        d.put("productSubList", subs);
        d.put("blessingResult", blessing);
        return d;
    }

    private Map<String, Object> productOrNull(String id) {
        Product p = st.products.get(num(id));
        return p == null ? null : details(p);
    }

    /** The cards a box holds; isHit once a sold number held that card. */
    private Object hitImages(Req r) {
        Product p = product(r.sub);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < p.cards.size(); i++) {
            int hit = 0;
            for (Sub s : p.subs) if (s.card == i && "1".equals(s.isSale)) hit = 1;
            out.add(m("frontUrl", p.cards.get(i).frontUrl, "backUrl", p.cards.get(i).backUrl, "isHit", hit));
        }
        return ok(out);
    }

    private Object blessingboxInfo(Req r) {
        for (Product p : st.products.values()) if ("1".equals(p.productType) && available(p) > 0) return ok(details(p));
        return ok(null);
    }

    // ---- addresses ----

    private Address ownAddress(User u, String id) {
        Address a = st.addresses.get(num(id));
        if (a == null || a.userId != u.id) throw new Fail("收货地址不存在");
        return a;
    }

    private List<Address> addressesOf(User u) {
        List<Address> list = new ArrayList<>();
        for (Address a : st.addresses.values()) if (a.userId == u.id) list.add(0, a);
        list.sort(Comparator.comparing((Address a) -> !"1".equals(a.isDefault)));
        return list;
    }

    private static Map<String, Object> addressMap(Address a) {
        return m("id", str(a.id), "userId", str(a.userId), "isDefault", a.isDefault, "receiveUserName", a.receiveUserName,
                "receiveUserPhone", a.receiveUserPhone, "provinceCode", a.provinceCode, "provinceName", a.provinceName,
                "cityCode", a.cityCode, "cityName", a.cityName, "districtCode", a.districtCode, "districtName", a.districtName,
                "streetCode", "", "streetName", "", "addressDetail", a.addressDetail, "createTime", a.createTime, "delFlag", "0");
    }

    private Object addressList(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Address a : addressesOf(r.user)) rows.add(addressMap(a));
        return page(rows, r);
    }

    private Object saveAddress(Req r) {
        Address a;
        if (r.s("id").isEmpty()) { a = new Address(); a.userId = r.user.id; a.createTime = now(); } else a = ownAddress(r.user, r.s("id"));
        for (String k : new String[]{"receiveUserName", "receiveUserPhone", "provinceCode", "provinceName", "cityCode", "cityName", "districtCode", "districtName", "addressDetail"})
            if (r.s(k).isEmpty()) throw new Fail("请完善收货地址信息");
        a.receiveUserName = r.s("receiveUserName");
        a.receiveUserPhone = r.s("receiveUserPhone");
        a.provinceCode = r.s("provinceCode");
        a.provinceName = r.s("provinceName");
        a.cityCode = r.s("cityCode");
        a.cityName = r.s("cityName");
        a.districtCode = r.s("districtCode");
        a.districtName = r.s("districtName");
        a.addressDetail = r.s("addressDetail");
        a.isDefault = "1".equals(r.s("isDefault")) ? "1" : "0";
        if (a.id == 0) { a.id = st.nextAddress++; st.addresses.put(a.id, a); }
        if ("1".equals(a.isDefault)) for (Address o : st.addresses.values()) if (o.userId == a.userId && o != a) o.isDefault = "0";
        return msg("保存成功");
    }

    private Object removeAddress(Req r) {
        st.addresses.remove(ownAddress(r.user, r.s("id")).id);
        return msg("删除成功");
    }

    private Object getDefault(Req r) {
        for (Address a : addressesOf(r.user)) if ("1".equals(a.isDefault)) return ok(addressMap(a));
        return ok(null);
    }

    // ---- product orders ----

    /** Price and freight for a product sent to an address (none: no freight yet). */
    private Map<String, Object> quote(Product p, Address a, int amount) {
        if (a != null && Store.inList(p.noSendArea, a.provinceName)) throw new Fail("该地区暂不支持配送");
        int sendWay = num(p.sendWay), type = a != null && Store.inList(p.noMailArea, a.provinceName) ? 1 : 0;
        double delivery = sendWay == 0 && type == 1 ? p.freight : 0, goods = round2(p.cnUnitPrice * amount);
        double real = "0".equals(p.payType) ? goods : round2(goods + delivery);
        String desc = sendWay == 1 ? "运费到付" : type == 0 ? "包邮" : "偏远地区运费¥" + money(delivery);
        return m("amount", amount, "unitPrice", p.cnUnitPrice, "totalMoney", goods, "deliveryMoney", delivery, "realTotalMoney", real,
                "sendWay", sendWay, "type", type, "desc", desc);
    }

    private Object valiProductAddress(Req r) {
        Product p = product(r.s("productId"));
        Address a = r.s("addressId").isEmpty() ? null : ownAddress(r.user, r.s("addressId"));
        return ok(quote(p, a, Math.max(1, r.i("amount", 1))));
    }

    private static Map<String, Object> payBean(String payCode, String payInfo) {
        return m("appid", "", "noncestr", "", "package", "", "partnerid", "", "payCode", payCode, "prepayid", "", "sign", "",
                "timestamp", str(System.currentTimeMillis() / 1000), "payInfo", payInfo);
    }

    private Object createProductOrder(Req r) {
        User u = r.user;
        if (r.s("addressId").isEmpty()) throw new Fail("请选择收货地址");
        Address a = ownAddress(u, r.s("addressId"));
        Product p = product(r.s("productId"));
        Order o = new Order();
        if ("1".equals(p.productType)) {
            List<String> nos = r.list("subNoList");
            if (nos.isEmpty()) throw new Fail("请选择福盒编号");
            for (String no : nos) {
                Sub s = num(no) >= 1 && num(no) <= p.subs.size() ? p.subs.get(num(no) - 1) : null;
                if (s == null) throw new Fail(no + "号不存在");
                if (!"0".equals(s.isSale)) throw new Fail(no + "号已被选中或已售出，请重新选择");
            }
            o.subNos.addAll(nos);
            o.subNos.sort(Comparator.comparingInt(Api::num));
            o.amount = nos.size();
        } else {
            o.amount = r.i("amount", 1);
            if (o.amount < 1) throw new Fail("购买数量有误");
            if (p.stock != -1 && p.stock < o.amount) throw new Fail("库存不足");
        }
        Map<String, Object> q = quote(p, a, o.amount);
        o.id = st.nextOrder++;
        o.userId = u.id;
        o.productId = p.id;
        o.unitPrice = p.cnUnitPrice;
        o.goods = (double) q.get("totalMoney");
        o.delivery = (double) q.get("deliveryMoney");
        o.createTime = now();
        o.orderCode = "P" + o.createTime.replaceAll("\\D", "") + String.format("%04d", o.id);
        o.receiveUser = a.receiveUserName;
        o.receivePhone = a.receiveUserPhone;
        o.receiveArea = a.provinceName + a.cityName + a.districtName;
        o.receiveAddress = a.addressDetail;
        if ("0".equals(p.payType)) {
            o.points = (int) Math.round(o.goods);
            st.points(u, -o.points, "2", "兑换商品：" + p.productName);
        }
        double due = "0".equals(p.payType) ? o.delivery : o.goods + o.delivery;
        for (String no : o.subNos) { Sub s = p.subs.get(num(no) - 1); s.isSale = "10"; s.orderId = o.id; }
        if (p.stock != -1 && !"1".equals(p.productType)) { p.stock -= o.amount; p.occupied += o.amount; o.reserved = true; }
        st.orders.add(o);
        String payInfo = "";
        if (due > 0) {
            Pay pay = st.pay("PO", "order", u, due);
            o.payCode = pay.code;
            o.expireAt = System.currentTimeMillis() + Store.ORDER_EXPIRY_MS;
            payInfo = st.alipay(pay.code, due, p.productName);
        } else paid(o, p);
        return m("code", 200, "msg", "下单成功", "orderId", str(o.id), "data", payBean(o.payCode, payInfo));
    }

    /** Settled in full with points: the numbers are sold and the stock taken. */
    private void paid(Order o, Product p) {
        o.status = 10;
        o.payTime = now();
        for (Sub s : p.subs) if (s.orderId == o.id) s.isSale = "1";
        if (o.reserved) { p.occupied -= o.amount; o.reserved = false; }
    }

    private Order ownOrder(Req r) {
        for (Order o : st.orders) if (str(o.id).equals(r.s("id")) && o.userId == r.user.id && !o.removed) return o;
        throw new Fail("订单不存在");
    }

    private Map<String, Object> orderMap(Order o) {
        Product p = st.products.get(o.productId);
        User u = st.users.get(o.userId);
        boolean revealed = o.status == 10 || o.status == 20 || o.status == 30;
        List<Object> details = new ArrayList<>();
        if (o.subNos.isEmpty()) details.add(detail(o, p, o.amount, "", null, revealed));
        else for (String no : o.subNos) details.add(detail(o, p, 1, no, p.cards.isEmpty() ? null : p.cards.get(p.subs.get(num(no) - 1).card), revealed));
        boolean points = "0".equals(p.payType);
        return m("id", o.id, "orderCode", o.orderCode, "orderStatus", o.status, "productType", num(p.productType), "payType", num(p.payType),
                "sendWay", num(p.sendWay), "shopId", p.shopId, "shopName", p.shopName, "userId", o.userId,
                "user", m("avatar", u.avatar, "nickName", u.nickName, "userId", str(u.id)),
                "productTotalMoney", points ? str(o.points) : money(o.goods), "realTotalMoney", points ? str(o.points) : money(o.goods + o.delivery),
                "deliveryMoney", o.delivery, "expireMinute", Store.ORDER_EXPIRY_MS / 60_000,
                "endTime", 0, "autoExpireTime", o.expireAt == 0 ? "" : fmt(o.expireAt), "autoReceiveTime", "", "createTime", o.createTime,
                "payTime", o.payTime, "cancelTime", o.cancelTime, "closeTime", o.closeTime, "closeReason", o.closeReason, "sendTime", o.sendTime,
                "receiveTime", o.receiveTime, "logisticsName", o.logisticsName, "logisticsOrderNo", o.logisticsOrderNo, "orderType", "0", "payCode", o.payCode,
                "receiveUser", o.receiveUser, "receivePhone", o.receivePhone, "receiveArea", o.receiveArea, "receiveAddress", o.receiveAddress,
                "frontUrl", "", "backUrl", "", "isHit", "0", "subName", "", "subNo", "", "orderDetailList", details);
    }

    private static Map<String, Object> detail(Order o, Product p, int amount, String subNo, Card c, boolean revealed) {
        return m("orderId", o.id, "productId", p.id, "productName", p.productName, "mainImg", p.mainImg, "amount", amount,
                "cnUnitPrice", money(p.cnUnitPrice), "usUnitPrice", p.usUnitPrice, "totalMoney", money(p.cnUnitPrice * amount), "unit", p.unit,
                "payType", num(p.payType), "productType", num(p.productType), "sendWay", num(p.sendWay), "shopId", p.shopId, "userId", o.userId,
                "subNo", subNo, "frontUrl", revealed && c != null ? c.frontUrl : "", "backUrl", revealed && c != null ? c.backUrl : "");
    }

    /** The cards in a box order's numbers, once it is paid. */
    private Object getResult(Req r) {
        Order o = ownOrder(r);
        if (o.status != 10 && o.status != 20 && o.status != 30) throw new Fail("订单未支付");
        Product p = st.products.get(o.productId);
        List<Object> out = new ArrayList<>();
        for (String no : o.subNos) {
            Map<String, Object> item = orderMap(o);
            Card c = p.cards.get(p.subs.get(num(no) - 1).card);
            item.put("frontUrl", c.frontUrl);
            item.put("backUrl", c.backUrl);
            item.put("isHit", "1");
            item.put("subNo", no);
            item.put("subName", no + "号");
            out.add(item);
        }
        return ok(out);
    }

    private Object payAgain(Req r) {
        Order o = ownOrder(r);
        if (o.status != 0) throw new Fail("订单已失效，无法支付");
        Product p = st.products.get(o.productId);
        double due = "0".equals(p.payType) ? o.delivery : o.goods + o.delivery;
        return ok(payBean(o.payCode, st.alipay(o.payCode, due, p.productName)));
    }

    private Object orderList(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Order o : st.orders)
            if (o.userId == r.user.id && !o.removed && (r.s("orderStatus").isEmpty() || r.s("orderStatus").equals(str(o.status)))) rows.add(0, orderMap(o));
        return page(rows, r);
    }

    private Object orderCancel(Req r) {
        Order o = ownOrder(r);
        if (o.status != 0) throw new Fail("该订单不能取消");
        st.release(o, 100, "");
        return msg("订单已取消");
    }

    private Object orderReceive(Req r) {
        Order o = ownOrder(r);
        if (o.status != 20) throw new Fail("该订单还未发货");
        o.status = 30;
        o.receiveTime = now();
        return msg("已确认收货");
    }

    private Object orderRemove(Req r) {
        Order o = ownOrder(r);
        if (o.status != 30 && o.status != 50 && o.status != 100) throw new Fail("该订单不能删除");
        o.removed = true;
        return msg("删除成功");
    }

    /** The merchant ships a paid order with its carrier and tracking number. */
    private Object sendProductOrder(Req r) {
        Order o = null;
        for (Order x : st.orders) if (str(x.id).equals(r.s("id")) && !x.removed) o = x;
        if (o == null) throw new Fail("订单不存在");
        if (o.status != 10) throw new Fail("该订单不能发货");
        if (r.s("logisticsName").isEmpty() || r.s("logisticsOrderNo").isEmpty()) throw new Fail("请填写物流信息");
        o.status = 20;
        o.sendTime = now();
        o.logisticsName = r.s("logisticsName");
        o.logisticsOrderNo = r.s("logisticsOrderNo");
        return msg("发货成功");
    }

    private Object orderStatics(Req r) {
        Map<String, Integer> n = new HashMap<>(Map.of("0", 0, "10", 0, "20", 0));
        for (Order o : st.orders) if (o.userId == r.user.id && !o.removed) n.computeIfPresent(str(o.status), (k, v) -> v + 1);
        return ok(n);
    }

    // ---- lucky boxes ----

    private Lottery lottery(String id) {
        Lottery l = st.lotteries.get(num(id));
        if (l == null) throw new Fail("盲盒不存在");
        return l;
    }

    private boolean opened(User u, Lottery l) {
        for (LotteryOrder o : st.lotteryOrders) if (o.userId == u.id && o.lotteryId == l.id) return true;
        return false;
    }

    /** A single-open box this user has opened is left out of the list. */
    private Object lotteryList(Req r) {
        User u = st.users.get(num(r.s("userId")));
        List<Object> rows = new ArrayList<>();
        for (Lottery l : st.lotteries.values()) {
            if (u != null && l.repeatCount == 1 && opened(u, l)) continue;
            List<Object> items = new ArrayList<>();
            for (Prize p : l.prizes)
                items.add(m("lotteryId", l.id, "lotteryProductId", p.product.productId, "seq", p.seq, "tag", p.tag,
                        "product", m("mainImg", p.product.mainImg, "productName", p.product.productName)));
            rows.add(m("id", l.id, "isPublish", 1, "lotteryName", l.lotteryName, "mainImg", l.mainImg, "shopId", l.shopId, "shopName", l.shopName,
                    "payType", l.payType, "price", l.price, "repeatCount", l.repeatCount, "permitFree", l.permitFree, "needInviteCount", l.needInviteCount,
                    "saleCount", l.saleCount, "sendWay", l.sendWay, "lotteryDetailList", items));
        }
        return page(rows, r);
    }

    private Map<String, Object> lotteryDetails(Lottery l) {
        List<Object> prizes = new ArrayList<>();
        for (Prize p : l.prizes) {
            PrizeProduct pp = p.product;
            prizes.add(m("id", str(p.id), "lotteryId", str(l.id), "lotteryPr", str(p.lotteryPr), "lotteryProductId", str(pp.productId),
                    "seq", str(p.seq), "tag", p.tag, "product", m("productName", pp.productName, "mainImg", pp.mainImg,
                            "productContent", pp.productContent, "marketPrice", pp.marketPrice, "recoverType", pp.recoverType,
                            "recoverPrice", pp.recoverPrice, "recoverPoint", pp.recoverPoint, "isCashRecover", str(pp.isCashRecover),
                            "isPointRecover", str(pp.isPointRecover))));
        }
        return m("id", str(l.id), "lotteryName", l.lotteryName, "mainImg", l.mainImg, "shopName", l.shopName, "payType", str(l.payType),
                "price", "0".equals(str(l.payType)) ? str((int) l.price) : money(l.price), "repeatCount", str(l.repeatCount),
                "permitFree", str(l.permitFree), "saleCount", str(l.saleCount), "lotteryContent", l.lotteryContent, "lotteryRole", l.lotteryRole,
                "productList", prizes);
    }

    /** The latest prizes drawn from this box. */
    private Object recordList(Req r) {
        Lottery l = lottery(r.s("lotteryId"));
        List<Object> out = new ArrayList<>();
        for (LotteryOrder o : st.lotteryOrders) {
            if (o.lotteryId != l.id) continue;
            User u = st.users.get(o.userId);
            out.add(0, m("nickName", u == null ? "神秘玩家" : u.nickName, "avatar", u == null ? "" : u.avatar, "lotteryTag", o.prize.tag, "createTime", o.createTime));
        }
        return ok(out.subList(0, Math.min(50, out.size())));
    }

    /** Price tiers: cash or points by the box's pay type, or assist value (isFree "1") at needInviteCount a box. */
    private static double[] tierPrice(Lottery l, Tier t, boolean free) {
        if (free) return new double[]{l.needInviteCount * t.amount, l.needInviteCount * t.amount};
        double origin = round2(l.price * t.amount), price = l.payType == 0 ? Math.round(origin * t.rate) : round2(origin * t.rate);
        return new double[]{price, origin};
    }

    private static boolean free(Lottery l, Req r) {
        boolean free = "1".equals(r.s("isFree"));
        if (free && l.permitFree != 1) throw new Fail("该盲盒不支持助力值开盒");
        return free;
    }

    private Object priceList(Req r) {
        Lottery l = lottery(r.s("lotteryId"));
        boolean free = free(l, r);
        List<Object> out = new ArrayList<>();
        for (Tier t : l.tiers) {
            double[] p = tierPrice(l, t, free);
            out.add(m("amount", t.amount, "lotteryId", str(l.id), "price", p[0], "originPrice", p[1]));
        }
        return ok(out);
    }

    private double lotteryFreight(Lottery l, String province) {
        if (Store.inList(l.noSendArea, province)) throw new Fail("该地区暂不支持配送");
        return l.sendWay == 0 && Store.inList(l.noMailArea, province) ? l.freight : 0;
    }

    private Object valiLotteryAddress(Req r) {
        Lottery l = lottery(r.s("lotteryId"));
        Address a = ownAddress(r.user, r.s("addressId"));
        double delivery = lotteryFreight(l, a.provinceName);
        int type = Store.inList(l.noMailArea, a.provinceName) ? 1 : 0;
        return ok(m("amount", 1, "unitPrice", l.price, "totalMoney", l.price, "deliveryMoney", delivery, "realTotalMoney", l.price,
                "sendWay", l.sendWay, "type", type, "desc", l.sendWay == 1 ? "运费到付" : type == 0 ? "包邮" : "偏远地区发货需支付运费"));
    }

    private Object createLotteryOrder(Req r) {
        User u = r.user;
        Lottery l = lottery(r.s("lotteryId"));
        if (r.s("addressId").isEmpty()) throw new Fail("请添加收货地址");
        Address a = ownAddress(u, r.s("addressId"));
        lotteryFreight(l, a.provinceName);
        boolean free = free(l, r);
        Tier tier = null;
        for (Tier t : l.tiers) if (str(t.amount).equals(r.s("amount"))) tier = t;
        if (tier == null) throw new Fail("购买数量有误");
        if (l.repeatCount == 1 && opened(u, l)) throw new Fail("该盲盒每人只能开启一次");
        double price = tierPrice(l, tier, free)[0];
        if (!free && l.payType == 1) {
            Pay pay = st.pay("LP", "lottery", u, price);
            return ok(m("needPay", 1, "payCode", pay.code, "payInfo", payBean(pay.code, st.alipay(pay.code, price, l.lotteryName))));
        }
        if (free) st.assist(u, -(int) price, "1", "助力值开盒：" + l.lotteryName);
        else st.points(u, -(int) price, "3", "开盒消费：" + l.lotteryName);
        Pay pay = st.pay("LP", free ? "assist" : "points", u, price);
        for (int i = 0; i < tier.amount; i++) {
            LotteryOrder o = new LotteryOrder();
            o.id = st.nextLotteryOrder++;
            o.userId = u.id;
            o.lotteryId = l.id;
            o.addressId = a.id;
            o.prize = st.draw(l);
            o.orderCode = "L" + pay.code.substring(2) + "-" + (i + 1);
            o.payCode = pay.code;
            o.payType = str(l.payType);
            o.isFree = free ? "1" : "0";
            o.paid = round2(price / tier.amount);
            o.createTime = o.payTime = now();
            o.receiveUser = a.receiveUserName;
            o.receivePhone = a.receiveUserPhone;
            o.receiveArea = a.provinceName + a.cityName + a.districtName;
            o.receiveAddress = a.addressDetail;
            o.province = a.provinceName;
            st.lotteryOrders.add(o);
            l.saleCount++;
        }
        return ok(m("needPay", 0, "payCode", pay.code, "payInfo", payBean(pay.code, "")));
    }

    private Object getLotteryResult(Req r) {
        String code = r.s("payCode");
        List<Object> out = new ArrayList<>();
        for (LotteryOrder o : st.lotteryOrders)
            if (o.payCode.equals(code) && o.userId == r.user.id)
                out.add(m("productName", o.prize.product.productName, "lotteryTag", o.prize.tag, "mainImg", o.prize.product.mainImg));
        if (out.isEmpty()) throw new Fail(st.pays.containsKey(code) ? "订单未支付" : "开盒记录不存在");
        return ok(out);
    }

    private static boolean recoverable(PrizeProduct p) {
        return !"0".equals(p.recoverType) && (p.isCashRecover == 1 || p.isPointRecover == 1);
    }

    private Map<String, Object> lotteryOrderMap(LotteryOrder o) {
        Lottery l = st.lotteries.get(o.lotteryId);
        PrizeProduct pp = o.prize.product;
        Map<String, Object> d = m("id", str(o.id), "lotteryOrderId", str(o.id), "lotteryId", str(l.id), "lotteryDetailId", str(o.prize.id),
                "lotteryName", l.lotteryName, "lotteryTag", o.prize.tag, "productId", str(pp.productId), "productNo", pp.productNo,
                "productName", pp.productName, "mainImg", pp.mainImg, "marketPrice", money(pp.marketPrice), "amount", "1",
                "recoverType", pp.recoverType, "recoverPrice", pp.recoverPrice, "recoverPoint", pp.recoverPoint, "recoverPoString", pp.recoverPoint,
                "isCashRecover", pp.isCashRecover, "isPointRecover", pp.isPointRecover, "isPoStringRecover", str(pp.isPointRecover),
                "shopId", str(l.shopId), "totalMoney", money(o.paid), "userId", str(o.userId), "createTime", o.createTime);
        return m("id", str(o.id), "orderCode", o.orderCode, "orderStatus", o.status, "isAbandon", o.isAbandon, "isFree", o.isFree,
                "isRecover", recoverable(pp) ? 1 : 0, "recoverSubType", o.recoverSubType, "recoverMoney", o.recoverMoney,
                "lotteryId", str(l.id), "shopId", str(l.shopId), "shopName", l.shopName, "userId", str(o.userId), "addressId", str(o.addressId),
                "payCode", o.payCode, "payType", o.payType, "payWay", "1", "payPlatform", "1", "orderType", "1", "sendWay", str(l.sendWay),
                "realTotalMoney", o.paid, "totalMoney", money(o.paid), "deliveryMoney", o.delivery, "createTime", o.createTime,
                "payTime", o.payTime, "doneTime", o.doneTime, "sendTime", o.sendTime, "receiveTime", o.receiveTime, "cancelTime", "", "closeTime", "",
                "closeReason", "", "autoReceiveTime", "", "autoToSendTime", "", "logisticsName", o.logisticsName, "logisticsOrderNo", o.logisticsOrderNo,
                "receiveUser", o.receiveUser, "receivePhone", o.receivePhone, "receiveArea", o.receiveArea, "receiveAddress", o.receiveAddress,
                "orderDetailList", List.of(d));
    }

    private LotteryOrder ownLotteryOrder(User u, String id) {
        for (LotteryOrder o : st.lotteryOrders) if (str(o.id).equals(id) && o.userId == u.id && !o.removed) return o;
        throw new Fail("订单不存在");
    }

    private List<LotteryOrder> lotteryOrdersOf(Req r) {
        List<LotteryOrder> out = new ArrayList<>();
        for (LotteryOrder o : st.lotteryOrders)
            if (o.userId == r.user.id && !o.removed && (r.s("orderStatus").isEmpty() || r.s("orderStatus").equals(o.status))) out.add(0, o);
        return out;
    }

    private Object lotteryOrderList(Req r) {
        List<Object> rows = new ArrayList<>();
        for (LotteryOrder o : lotteryOrdersOf(r)) rows.add(lotteryOrderMap(o));
        return page(rows, r);
    }

    private Object lotteryOrderListAll(Req r) {
        List<Object> out = new ArrayList<>();
        for (LotteryOrder o : lotteryOrdersOf(r))
            if ((r.s("payCode").isEmpty() || r.s("payCode").equals(o.payCode))
                    && (r.s("isRecover").isEmpty() || r.s("isRecover").equals(recoverable(o.prize.product) ? "1" : "0"))) out.add(lotteryOrderMap(o));
        return ok(out);
    }

    /** The listed orders, all the caller's and all still waiting to be handled (status "5"). */
    private List<LotteryOrder> pending(Req r) {
        List<String> ids = r.list("orderIdList");
        if (ids.isEmpty()) throw new Fail("请选择商品");
        List<LotteryOrder> out = new ArrayList<>();
        for (String id : ids) {
            LotteryOrder o = ownLotteryOrder(r.user, id);
            if (!"5".equals(o.status)) throw new Fail("订单状态已变更，请刷新");
            out.add(o);
        }
        return out;
    }

    private Object abandon(Req r) {
        for (LotteryOrder o : pending(r)) { o.status = "30"; o.isAbandon = "1"; o.doneTime = now(); }
        return msg("已放弃");
    }

    private Object lotteryReceive(Req r) {
        LotteryOrder o = ownLotteryOrder(r.user, r.s("id"));
        if (!"20".equals(o.status)) throw new Fail("该订单还未发货");
        o.status = "30";
        o.receiveTime = o.doneTime = now();
        return msg("已确认收货");
    }

    private Object lotteryRemove(Req r) {
        LotteryOrder o = ownLotteryOrder(r.user, r.s("id"));
        if (!"30".equals(o.status) && !"40".equals(o.status)) throw new Fail("该订单不能删除");
        o.removed = true;
        return msg("删除成功");
    }

    /** Points ("0") or cash ("1") by each prize's rule: rate × market price (type "1") or a fixed value (type "2"). */
    private Object recover(Req r) {
        String sub = r.s("recoverSubType");
        if (!sub.equals("0") && !sub.equals("1")) throw new Fail("回收方式有误");
        List<LotteryOrder> list = pending(r);
        for (LotteryOrder o : list) {
            PrizeProduct p = o.prize.product;
            if (!recoverable(p) || (sub.equals("0") ? p.isPointRecover : p.isCashRecover) != 1)
                throw new Fail(p.productName + (sub.equals("0") ? "不支持兑换积分" : "不支持现金回收"));
        }
        for (LotteryOrder o : list) {
            PrizeProduct p = o.prize.product;
            double v = Double.parseDouble(sub.equals("0") ? p.recoverPoint : p.recoverPrice);
            if ("1".equals(p.recoverType)) v *= p.marketPrice;
            if (sub.equals("0")) {
                int pts = (int) Math.round(v);
                st.points(r.user, pts, "5", "奖品兑换积分：" + p.productName);
                o.recoverMoney = str(pts);
            } else {
                r.user.balance = round2(r.user.balance + round2(v));
                o.recoverMoney = money(v);
            }
            o.status = "40";
            o.recoverSubType = sub;
            o.doneTime = now();
        }
        return msg(sub.equals("0") ? "兑换成功" : "回收成功");
    }

    /** One freight for a shipment going to a remote area (the largest among its boxes). */
    private double lotteryDelivery(List<LotteryOrder> orders) {
        double d = 0;
        for (LotteryOrder o : orders) d = Math.max(d, lotteryFreight(st.lotteries.get(o.lotteryId), o.province));
        return d;
    }

    private Object sendOrder(Req r) {
        List<LotteryOrder> list = pending(r);
        double d = lotteryDelivery(list);
        String payInfo = "";
        if (d > 0) {
            Pay pay = st.pay("SP", "freight", r.user, d);
            payInfo = st.alipay(pay.code, d, "盲盒奖品运费");
        } else for (LotteryOrder o : list) o.status = "10";
        return ok(m("needPay", d > 0 ? 1 : 0, "payInfo", m("appId", "", "nonceStr", "", "package", "", "paySign", "", "prepay_id", "",
                "signType", "RSA2", "timeStamp", str(System.currentTimeMillis() / 1000), "payInfo", payInfo)));
    }

    /** The merchant ships a prize that was sent for shipping, with its carrier and tracking number. */
    private Object sendLotteryOrder(Req r) {
        LotteryOrder o = null;
        for (LotteryOrder x : st.lotteryOrders) if (str(x.id).equals(r.s("id")) && !x.removed) o = x;
        if (o == null) throw new Fail("订单不存在");
        if (!"10".equals(o.status)) throw new Fail("该订单不能发货");
        if (r.s("logisticsName").isEmpty() || r.s("logisticsOrderNo").isEmpty()) throw new Fail("请填写物流信息");
        o.status = "20";
        o.sendTime = now();
        o.logisticsName = r.s("logisticsName");
        o.logisticsOrderNo = r.s("logisticsOrderNo");
        return msg("发货成功");
    }

    private Object lotteryOrderStatics(Req r) {
        Map<String, Integer> n = new HashMap<>(Map.of("5", 0, "10", 0, "20", 0));
        for (LotteryOrder o : st.lotteryOrders) if (o.userId == r.user.id && !o.removed) n.computeIfPresent(o.status, (k, v) -> v + 1);
        return ok(n);
    }

    // ---- invites ----

    private Object getFreeCount(Req r) {
        int all = 0;
        for (Invite i : st.invites) if (i.prevUserId == r.user.id) all++;
        return ok(m("allCount", all, "curCount", r.user.assist));
    }

    private Object inviteList(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Invite i : st.invites) {
            if (i.prevUserId != r.user.id) continue;
            User u = st.users.get(i.userId);
            if (u != null) { i.nickName = u.nickName; i.avatar = u.avatar; }
            rows.add(0, m("id", i.id, "userId", i.userId, "prevUserId", i.prevUserId, "isValid", i.isValid, "alreadyUsed", i.isValid,
                    "createTime", i.createTime, "user", m("userId", i.userId, "nickName", i.nickName, "avatar", i.avatar,
                            "phonenumber", i.phone.substring(0, 3) + "****" + i.phone.substring(7))));
        }
        return page(rows, r);
    }

    private Object inviteRecordList(Req r) {
        List<Object> rows = new ArrayList<>();
        for (AssistRecord a : st.assistRecords)
            if (a.userId == r.user.id) rows.add(0, m("id", str(a.id), "userId", str(a.userId), "changeCount", a.changeCount,
                    "remarinCount", a.remarinCount, "flowType", a.flowType, "recordType", a.recordType, "remark", a.remark, "createTime", a.createTime));
        return page(rows, r);
    }
}
