// Stands in for the wallet API server's data and rules: accounts and balances, pay passwords,
// certification, bank cards, charges, withdrawals, transfers, red packets (with the group
// minesweeper game), SMS codes, pictures and goods. In memory, loaded from a seed. The public methods
// are synchronized; a test reading the public fields directly should do so between requests.
package cn.rongcloud.im.walletserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Wallet {
    public static final long EXPIRE_MS = 24 * 3600 * 1000L;
    static final int PAGE_SIZE = 10;
    private static final BigDecimal CENT = new BigDecimal("0.01");

    /** id: IM user id; uid: the short display id that /sjz/getUid hands out. */
    public static class User {
        public String id, uid, name, phone, portraitUri = "", pass, realname, idcard;
        public BigDecimal balance = BigDecimal.ZERO;
    }

    public static class Group {
        public String id, name, owner, game = "0";
        public List<String> members = new ArrayList<>();
        public List<Setting> shezhi = new ArrayList<>();
    }

    /** A red-packet setting of a game group: count, mine kind (1 单, 2 多, 3 连), penalty multiple. */
    public static class Setting {
        public String type, rednum, boomtype, beishu;
    }

    /** Serialized as it is in the card list; uid is the owner's display id. */
    public static class Card {
        public String bindCardId, uid, name, phoneNumber, bankCardNumber, bankname;
        transient String idCardNum, code;
        transient boolean confirmed = true;
    }

    /** target: the receiving user (private) or group; boom: mine digits of a game packet, else null. */
    public static class Packet {
        public int id, rednum;
        public String sender, target, content, boom;
        public boolean group, refunded;
        public BigDecimal money, beishu;
        public long createTime;
        public List<BigDecimal> rest = new ArrayList<>();
        public List<Claim> claims = new ArrayList<>();
    }

    public static class Claim {
        public String userId;
        public BigDecimal money;
        public long time;
        public boolean hit;
    }

    public static class Transfer {
        public String from, to;
        public BigDecimal money;
        public long time;
    }

    public static class Withdrawal {
        public String userId, bankCardNum, name, bankName;
        public BigDecimal amount;
        public long time;
    }

    public static class Goods {
        public int id;
        public String uid, img, title, content, price;
        public long time;
    }

    /** An order for the payment SDK's cashier; isred "0" charges the balance, "1" pays for one red packet. */
    public static class Order {
        public String no, userId, isred;
        public BigDecimal price;
        public boolean paid, used;
    }

    private static class Charge {
        String requestId, paymentOrderId, code;
        Card card;
        BigDecimal amount;
    }

    private static class Seed {
        Map<String, String> config = new HashMap<>();
        List<User> users = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
        List<Goods> goods = new ArrayList<>();
    }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public final Map<String, String> config;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final List<Card> cards;
    public final List<Goods> goods;
    public final List<Packet> packets = new ArrayList<>();
    public final List<Transfer> transfers = new ArrayList<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** Last SMS code sent to each phone number. */
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, Charge> charges = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private int seq = 100;

    public Wallet(String seedJson) {
        Seed seed = new Gson().fromJson(seedJson, Seed.class);
        config = seed.config;
        for (User u : seed.users) users.put(u.id, u);
        for (Group g : seed.groups) groups.put(g.id, g);
        cards = seed.cards;
        goods = seed.goods;
        for (Goods g : goods) seq = Math.max(seq, g.id);
    }

    // ---- for tests ----

    public synchronized String balance(String userId) {
        return fmt(user(userId).balance);
    }

    public synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    // ---- API ----

    public synchronized Map<String, Object> call(String path, Map<String, String> f, String base) {
        try {
            switch (path) {
                case "/System/getConf": return ok("displayRedPacket", config.get("displayRedPacket"));
                case "/sjz/getUid": return ok("result", user(f.get("uId")).uid);
                case "/sjz/getCertification":
                    return ok("result", map("certification", user(f.get("userId")).realname == null ? "0" : "1"));
                case "/sjz/setCertification": return certify(user(f.get("userId")), f.get("realname"), f.get("idcard"));
                case "/Wallet/getBalance": return ok("Balance", fmt(user(f.get("userId")).balance));
                case "/Sjz/sendSms": sendSms(f.get("phone")); return ok();
                case "/wallet/checkWpass":
                    return user(f.get("userId")).pass == null ? fail(0, "未设置支付密码") : ok("msg", "已设置支付密码");
                case "/wallet/setWpass": {
                    // A password already set is reset only with the code last sent to the user's phone.
                    User u = user(f.get("userId"));
                    check(u.pass == null || f.getOrDefault("kaptchaCode", "").equals(sms.get(u.phone)), "验证码错误");
                    return setPass(u, f.get("wpassword"));
                }
                case "/wallet/Wpass": checkPass(user(f.get("userId")), f.get("wpassword")); return ok();
                case "/wallet/updateWpass":
                    checkPass(user(f.get("userId")), f.get("oldWpassword"));
                    return setPass(user(f.get("userId")), f.get("wpassword"));
                case "/Pay/getbindcardList": {
                    String uid = userByUid(f.get("uId")).uid;
                    return ok("result", cards.stream().filter(c -> c.confirmed && c.uid.equals(uid)).collect(Collectors.toList()));
                }
                case "/pay/bindcard": return bindCard(f);
                case "/Pay/bindcarCconfirm": {
                    Card card = card(f.get("bindCardId"));
                    check(card.uid.equals(f.get("userId")) && card.code.equals(f.get("kaptchaCode")), "验证码错误");
                    card.confirmed = true;
                    return ok();
                }
                case "/Pay/pay": return charge(f);
                case "/Pay/payconfirm": {
                    Charge c = charges.get(f.get("requestId"));
                    check(c != null && c.paymentOrderId.equals(f.get("paymentOrderId")) && c.code.equals(f.get("kaptchaCode")), "验证码错误");
                    charges.remove(c.requestId);
                    User u = userByUid(c.card.uid);
                    u.balance = u.balance.add(c.amount);
                    return ok();
                }
                case "/Payment/getApiCof": return order(userByUid(f.get("userld")), amount(f.get("price")), f.get("isred"));
                case "/sjz/zhuanZhanng": return transfer(f);
                case "/Sjz/getZzList": return transferList(user(f.get("uId")), f.get("page"));
                case "/sjz/tixiana": return withdraw(f);
                case "/Wallet/createSinglePacket": return createPacket(f, false, false);
                case "/Wallet/createGPacket": return createPacket(f, true, false);
                case "/Wallet/createBoomPacket": return createPacket(f, true, true);
                case "/Wallet/getPacket": return claim(user(f.get("userId")), packet(f.get("redPacketId"), f.get("isGroupRed")));
                case "/Wallet/getGPacket": return claim(user(f.get("userId")), packet(f.get("redPacketId"), "1"));
                case "/Wallet/redPacketDetails": return detail(user(f.get("userId")), packet(f.get("redPacketId"), f.get("isGroupRed")), base);
                case "/Wallet/sendRedPaketList": return sentList(user(f.get("userId")), "2".equals(f.get("isGroupRed")), f.get("currentPage"));
                case "/Wallet/receivedRedPacketList":
                    return receivedList(user(f.get("userId")), "2".equals(f.get("isGroupRed")), f.get("currentPage"));
                case "/Sjz/getRedSet": return ok("result", map("shezhi", group(f.get("gId")).shezhi));
                case "/Sjz/getGameStatus": return ok("gameStatus", group(f.get("gId")).game);
                case "/sjz/getGoods": return ok("result", goodsPage(null, f.get("page"), base));
                case "/sjz/getGoodsByUid": return ok("result", goodsPage(user(f.get("uid")).id, f.get("page"), base));
                case "/sjz/uploadGoods": return addGoods(user(f.get("uid")), f);
                case "/sjz/delGoods":
                    check(goods.removeIf(g -> String.valueOf(g.id).equals(f.get("id"))), "商品不存在");
                    return ok();
                default: return fail(-1, "没有这个接口");
            }
        } catch (Refusal r) {
            return fail(r.code, r.getMessage());
        } catch (RuntimeException e) {
            return fail(-1, "参数错误");
        }
    }

    public synchronized Map<String, Object> upload(String fileName, byte[] bytes, String base) {
        String name = "f" + (++seq) + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".png");
        files.put(name, bytes);
        return ok("path", base + "uploads/" + name);
    }

    /** An uploaded picture, else one shipped beside the seed (classpath uploads/). */
    public synchronized byte[] file(String name) throws IOException {
        if (files.containsKey(name)) return files.get(name);
        InputStream in = Wallet.class.getResourceAsStream("/uploads/" + name);
        return in == null ? null : WalletServer.readAll(in);
    }

    private Map<String, Object> certify(User u, String realname, String idcard) {
        check(realname != null && !realname.trim().isEmpty(), "请填写真实姓名");
        check(idcard != null && idcard.matches("\\d{15}|\\d{17}[\\dXx]"), "身份证号码格式不对");
        u.realname = realname.trim();
        u.idcard = idcard;
        return ok();
    }

    private String sendSms(String phone) {
        check(phone != null && phone.matches("1\\d{10}"), "手机号不对");
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, code);
        return code;
    }

    private Map<String, Object> setPass(User u, String pass) {
        check(pass != null && pass.matches("\\d{6}"), "支付密码须为6位数字");
        u.pass = pass;
        return ok();
    }

    private void checkPass(User u, String pass) {
        check(u.pass != null && u.pass.equals(pass), "支付密码错误");
    }

    private Map<String, Object> bindCard(Map<String, String> f) {
        Card c = new Card();
        c.uid = userByUid(f.get("userId")).uid;
        c.phoneNumber = f.get("phoneNumber");
        c.bankCardNumber = f.get("bankCardNumber");
        c.name = f.get("name");
        c.idCardNum = f.get("idCardNum");
        c.bankname = f.get("bankname");
        check(c.bankCardNumber.matches("\\d{12,19}") && !c.name.isEmpty() && !c.idCardNum.isEmpty() && !c.bankname.isEmpty(), "银行卡信息不全");
        c.code = sendSms(c.phoneNumber);
        c.bindCardId = "C" + (++seq);
        c.confirmed = false;
        cards.add(c);
        return ok("bindCardId", c.bindCardId);
    }

    private Map<String, Object> charge(Map<String, String> f) {
        Charge c = new Charge();
        c.card = card(f.get("bindCardId"));
        check(c.card.confirmed && c.card.uid.equals(userByUid(f.get("userId")).uid), "银行卡不可用");
        c.amount = amount(f.get("amount"));
        c.code = sendSms(c.card.phoneNumber);
        c.requestId = "R" + (++seq);
        c.paymentOrderId = "P" + seq;
        charges.put(c.requestId, c);
        return ok("result", map("requestId", c.requestId, "paymentOrderId", c.paymentOrderId));
    }

    private Map<String, Object> order(User u, BigDecimal price, String isred) {
        Order o = new Order();
        o.no = "A" + System.currentTimeMillis() + (++seq);
        o.userId = u.uid;
        o.price = price;
        o.isred = isred;
        orders.put(o.no, o);
        return ok("data", "biz_content=" + new Gson().toJson(map("out_trade_no", o.no, "total_amount", fmt(price), "subject", "1".equals(isred) ? "红包" : "充值")));
    }

    private Map<String, Object> transfer(Map<String, String> f) {
        User from = user(f.get("userId")), to = user(f.get("toUserId"));
        check(from != to, "不能转给自己");
        checkPass(from, f.get("pass"));
        Transfer t = new Transfer();
        t.money = amount(f.get("money"));
        debit(from, t.money);
        to.balance = to.balance.add(t.money);
        t.from = from.id;
        t.to = to.id;
        t.time = System.currentTimeMillis();
        transfers.add(0, t);
        return ok();
    }

    private Map<String, Object> transferList(User u, String page) {
        List<Transfer> mine = transfers.stream().filter(t -> t.from.equals(u.id) || t.to.equals(u.id)).collect(Collectors.toList());
        return ok("result", page(mine, page, t -> map("nick", users.get(t.from.equals(u.id) ? t.to : t.from).name,
                "time", time(t.time, "yyyy-MM-dd HH:mm:ss"), "status", t.from.equals(u.id) ? 1 : 2, "money", fmt(t.money))));
    }

    private Map<String, Object> withdraw(Map<String, String> f) {
        User u = userByUid(f.get("userId"));
        checkPass(u, f.get("pass"));
        Withdrawal w = new Withdrawal();
        w.amount = amount(f.get("amount"));
        check(w.amount.compareTo(new BigDecimal(5)) >= 0 && w.amount.compareTo(new BigDecimal(10000)) <= 0, "提现金额须在5到10000元之间");
        w.bankCardNum = f.get("bankCardNum");
        w.name = f.get("name");
        w.bankName = f.get("bankName");
        check(!w.bankCardNum.isEmpty() && !w.name.isEmpty(), "请填写收款账号和姓名");
        debit(u, w.amount);
        w.userId = u.id;
        w.time = System.currentTimeMillis();
        withdrawals.add(w);
        return ok();
    }

    private Map<String, Object> createPacket(Map<String, String> f, boolean group, boolean boom) {
        User u = user(f.get("userId"));
        Packet p = new Packet();
        p.money = amount(f.get("money"));
        p.rednum = group ? Integer.parseInt(f.get("rednum").trim()) : 1;
        check(p.rednum >= 1 && p.money.compareTo(CENT.multiply(BigDecimal.valueOf(p.rednum))) >= 0, "红包金额不够分");
        if (group) {
            Group g = group(f.get("toUserId"));
            check(g.members.contains(u.id), "你不在这个群里");
            if (boom) {
                check("1".equals(g.game), "这个群没有开启游戏");
                Setting s = g.shezhi.stream().filter(x -> x.type.equals(f.get("type"))).findFirst().orElse(null);
                check(s != null, "请选择红包设置");
                p.boom = f.get("boom");
                p.beishu = new BigDecimal(s.beishu);
            }
        } else {
            check(user(f.get("toUserId")) != u, "不能发给自己");
        }
        if (!boom) checkPass(u, f.get("pass"));
        if ("1".equals(f.get("isalipay"))) {
            Order o = orders.get(f.get("alipayno"));
            check(o != null && o.paid && !o.used && "1".equals(o.isred) && o.price.compareTo(p.money) == 0, "支付宝订单无效");
            o.used = true;
        } else {
            debit(u, p.money);
        }
        p.id = ++seq;
        p.sender = u.id;
        p.target = f.get("toUserId");
        p.group = group;
        p.content = f.get("content");
        p.createTime = System.currentTimeMillis();
        p.rest = split(p.money, p.rednum);
        packets.add(0, p);
        return ok("data", p.id);
    }

    /** Random shares in cents, each at least 0.01 and at most twice the mean of what is left. */
    private List<BigDecimal> split(BigDecimal money, int n) {
        List<BigDecimal> shares = new ArrayList<>();
        long left = money.movePointRight(2).longValueExact();
        for (int c = n; c > 1; c--) {
            long share = Math.min(left - (c - 1), 1 + (long) (random.nextDouble() * (2 * left / c - 1)));
            shares.add(BigDecimal.valueOf(share, 2));
            left -= share;
        }
        shares.add(BigDecimal.valueOf(left, 2));
        return shares;
    }

    private Map<String, Object> claim(User u, Packet p) {
        String status = status(p, u);
        check(!"1".equals(status), "你已经领过了");
        check(!"4".equals(status), "禁抢红包");
        check(!"3".equals(status), "红包派完了");
        check(!"2".equals(status), "红包已过期");
        check(p.group ? groups.get(p.target).members.contains(u.id) : p.target.equals(u.id), "这个红包不是给你的");
        BigDecimal penalty = p.boom == null ? BigDecimal.ZERO : p.money.multiply(p.beishu).setScale(2, RoundingMode.DOWN);
        if (u.balance.compareTo(penalty) < 0) throw new Refusal(-5, "余额不足以抢扫雷红包");
        Claim c = new Claim();
        c.userId = u.id;
        c.money = p.rest.remove(0);
        c.time = System.currentTimeMillis();
        String cents = fmt(c.money);
        c.hit = p.boom != null && p.boom.indexOf(cents.charAt(cents.length() - 1)) >= 0;
        u.balance = u.balance.add(c.money);
        if (c.hit) {
            u.balance = u.balance.subtract(penalty);
            users.get(p.sender).balance = users.get(p.sender).balance.add(penalty);
        }
        p.claims.add(c);
        return ok("money", cents);
    }

    /** For this user: 1 got (a private packet: got by its receiver), 4 forbidden (own game packet), 3 all taken, 2 expired, 0 waiting. */
    private String status(Packet p, User u) {
        if (!p.refunded && !p.rest.isEmpty() && System.currentTimeMillis() - p.createTime > EXPIRE_MS) {
            User sender = users.get(p.sender);
            for (BigDecimal share : p.rest) sender.balance = sender.balance.add(share);
            p.rest.clear();
            p.refunded = true;
        }
        if (p.claims.stream().anyMatch(c -> c.userId.equals(u.id)) || !p.group && !p.claims.isEmpty()) return "1";
        if (p.boom != null && p.sender.equals(u.id)) return "4";
        if (p.rest.isEmpty() && !p.refunded) return "3";
        return p.refunded ? "2" : "0";
    }

    private Map<String, Object> detail(User u, Packet p, String base) {
        Map<String, Object> d = map("status", status(p, u));
        if (p.group) {
            Claim mine = p.claims.stream().filter(c -> c.userId.equals(u.id)).findFirst().orElse(null);
            BigDecimal best = p.rest.isEmpty() && !p.refunded
                    ? p.claims.stream().map(c -> c.money).max(BigDecimal::compareTo).orElse(null) : null;
            d.put("getMoney", mine == null ? "" : fmt(mine.money));
            d.put("money", fmt(p.money));
            d.put("rednum", String.valueOf(p.rednum));
            d.put("users", p.claims.stream().map(c -> map("money", fmt(c.money), "name", users.get(c.userId).name,
                    "portraitUri", url(users.get(c.userId).portraitUri, base), "getTime", String.valueOf(c.time / 1000),
                    "luck", c.money.equals(best) ? "1" : "0")).collect(Collectors.toList()));
        } else {
            d.put("momey", fmt(p.money));
            d.put("getTime", p.claims.isEmpty() ? "" : String.valueOf(p.claims.get(0).time / 1000));
            d.put("toUserId", users.get(p.target).uid);
        }
        return ok("data", d);
    }

    private Map<String, Object> sentList(User u, boolean group, String page) {
        List<Packet> mine = packets.stream().filter(p -> p.sender.equals(u.id) && p.group == group).collect(Collectors.toList());
        BigDecimal sum = mine.stream().map(p -> p.money).reduce(BigDecimal.ZERO, BigDecimal::add);
        return ok("sendMoney", fmt(sum), "total", mine.size(), "data", page(mine, page, p -> map(
                "userNickname", group ? groups.get(p.target).name : users.get(p.target).name,
                "momey", fmt(p.money), "createTime", String.valueOf(p.createTime / 1000))));
    }

    private Map<String, Object> receivedList(User u, boolean group, String page) {
        List<Object[]> mine = new ArrayList<>();
        for (Packet p : packets) {
            for (Claim c : p.claims) if (p.group == group && c.userId.equals(u.id)) mine.add(new Object[]{p, c});
        }
        mine.sort((a, b) -> Long.compare(((Claim) b[1]).time, ((Claim) a[1]).time));
        BigDecimal sum = mine.stream().map(pc -> ((Claim) pc[1]).money).reduce(BigDecimal.ZERO, BigDecimal::add);
        return ok("receivedMoney", fmt(sum), "total", mine.size(), "data", page(mine, page, pc -> map(
                "userNickname", users.get(((Packet) pc[0]).sender).name, "momey", fmt(((Claim) pc[1]).money),
                "getTime", time(((Claim) pc[1]).time, "yyyy-MM-dd HH:mm:ss"))));
    }

    private Map<String, Object> addGoods(User u, Map<String, String> f) {
        Goods g = new Goods();
        g.uid = u.id;
        g.img = f.get("file");
        g.title = f.get("title").trim();
        g.price = f.get("price").trim();
        g.content = f.get("content").trim();
        check(!g.img.isEmpty() && !g.title.isEmpty() && !g.price.isEmpty() && !g.content.isEmpty(), "商品信息不全");
        amount(g.price);
        g.id = ++seq;
        g.time = System.currentTimeMillis();
        goods.add(0, g);
        return ok();
    }

    private List<Map<String, Object>> goodsPage(String uid, String page, String base) {
        List<Goods> list = goods.stream().filter(g -> uid == null || g.uid.equals(uid)).collect(Collectors.toList());
        return page(list, page, g -> map("id", g.id, "uid", g.uid, "img", url(g.img, base), "title", g.title,
                "content", g.content, "price", g.price, "time", time(g.time, "yyyy-MM-dd HH:mm"),
                "nickname", users.get(g.uid).name, "portraitUri", url(users.get(g.uid).portraitUri, base)));
    }

    // ---- helpers ----

    private User user(String id) {
        User u = users.get(id);
        check(u != null, "用户不存在");
        return u;
    }

    private User userByUid(String uid) {
        User u = users.values().stream().filter(x -> x.uid.equals(uid)).findFirst().orElse(null);
        check(u != null, "用户不存在");
        return u;
    }

    private Group group(String id) {
        Group g = groups.get(id);
        check(g != null, "群组不存在");
        return g;
    }

    private Card card(String id) {
        Card c = cards.stream().filter(x -> x.bindCardId.equals(id)).findFirst().orElse(null);
        check(c != null, "银行卡不存在");
        return c;
    }

    /** isGroupRed "1" is a group packet, anything else a private one (as the chat rows send it). */
    private Packet packet(String id, String isGroupRed) {
        Packet p = packets.stream().filter(x -> String.valueOf(x.id).equals(id)).findFirst().orElse(null);
        check(p != null && p.group == "1".equals(isGroupRed), "红包不存在");
        return p;
    }

    private void debit(User u, BigDecimal money) {
        if (u.balance.compareTo(money) < 0) throw new Refusal(-5, "余额不足");
        u.balance = u.balance.subtract(money);
    }

    private static BigDecimal amount(String s) {
        BigDecimal m = new BigDecimal(s.trim());
        check(m.signum() > 0 && m.scale() <= 2, "金额不对");
        return m;
    }

    private static void check(boolean ok, String msg) {
        if (!ok) throw new Refusal(-1, msg);
    }

    private static String fmt(BigDecimal m) {
        return m.setScale(2, RoundingMode.DOWN).toPlainString();
    }

    private static String time(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** Seed pictures are named relative to the server ("uploads/x.png"); answers carry full URLs. */
    private static String url(String path, String base) {
        return path == null || path.isEmpty() || path.contains("://") ? path : base + path;
    }

    private static <T> List<Map<String, Object>> page(List<T> all, String page, Function<T, Map<String, Object>> row) {
        int from = (Integer.parseInt(page.trim()) - 1) * PAGE_SIZE;
        if (from < 0 || from >= all.size()) return new ArrayList<>();
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE)).stream().map(row).collect(Collectors.toList());
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("code", 200);
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> fail(int code, String msg) {
        return map("code", code, "msg", msg);
    }
}
