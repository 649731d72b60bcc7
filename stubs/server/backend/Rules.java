/*
 * The stand-in backend's state and rules (see StubBackend): users, gold and withdraw records,
 * steps by day, PK pairs, the daily draws, fragments and blacklisted devices, all in memory.
 * Answers are the envelope {"state":200,"message":"ok","data":...}; a refused request gets
 * state 500 and a message saying why.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Rules {

    // Codes copied from the app's enums (GoldType, GoldTaskStatus, WithdrawStatus, BrokenType).
    private static final int GOLD_LOGIN = 6, GOLD_STEP_1000 = 7, GOLD_STEP_40000 = 13, GOLD_INVITE = 28;
    private static final int INVITE_COUNT = 500;
    /** Step milestones of GoldType codes 7..13, in that order. */
    private static final int[] STEPS = {1000, 2000, 4000, 8000, 12000, 20000, 40000};
    private static final int TASK_NO = 0, TASK_GET = 1, TASK_GOT = 2;
    private static final int WITHDRAW_ING = 1, WITHDRAW_FAIL_UN_BIND_WX = 3, WITHDRAW_FAIL_INVALID_USER = 4;
    /** Fragment names of BrokenType codes 1..4. */
    private static final String[] BROKEN = {"p30", "headset", "weigh", "xiaomi"};
    private static final int PAGE = 20, PK_DAYS = 21;
    private static final String PREFIX = "/bdz/api/v1/";

    private static final class Refused extends RuntimeException {
        Refused(String message) { super(message); }
    }

    private static final class Ticket {
        final String code;
        int upValue;

        Ticket(String code) { this.code = code; }
    }

    private static final class User {
        long id, gold, goldWithdraw, createdTime;
        String tel = "", nike = "", portrait = "", invitationCode, openid = "";
        int gender, age, height, weight, regType;
        boolean wxBind, blacklist, waiting, oneYuan, twoYuan, invited;
        /** The PK opponent (kept after the opponent leaves a finished round) and the PK's start day. */
        User opp;
        LocalDate pkStart;
        final int[] broken = new int[BROKEN.length];
        final Map<LocalDate, Integer> steps = new HashMap<>();
        final List<JSONObject> goldRecords = new ArrayList<>();
        final List<JSONObject> withdrawRecords = new ArrayList<>();

        JSONObject json() {
            return new JSONObject(true).fluentPut("id", id).fluentPut("tel", tel).fluentPut("nike", nike)
                    .fluentPut("gender", gender).fluentPut("age", age).fluentPut("height", height)
                    .fluentPut("weight", weight).fluentPut("gold", gold).fluentPut("goldWithdraw", goldWithdraw)
                    .fluentPut("invitationCode", invitationCode).fluentPut("portrait", portrait)
                    .fluentPut("regType", regType).fluentPut("wxBind", wxBind)
                    .fluentPut("createdTime", createdTime).fluentPut("blacklist", blacklist);
        }
    }

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Set<String> blacklistedDevices = new HashSet<>();
    /** Tickets by period (winNum), then by user id. */
    private final Map<Long, Map<Long, Ticket>> tickets = new HashMap<>();
    /** Winning codes of drawn periods, joined by "-". */
    private final Map<Long, String> draws = new HashMap<>();
    private final Set<String> ticketCodes = new HashSet<>();
    private final Random random = new Random();
    private long nextId = 1;
    /** Draw day of period 1: the period current at the first draw-related request. */
    private LocalDate firstDrawDay;

    /** The envelope for the path, or null for a path this backend does not serve. */
    synchronized String handle(String path, Map<String, String> p) {
        if (!path.startsWith(PREFIX)) return null;
        Object data;
        try {
            switch (path.substring(PREFIX.length())) {
                case "user/login": data = login(p); break;
                case "user/update-info": data = updateInfo(p); break;
                case "user/load-config": data = config(user(p)); break;
                case "user/add-pk": data = addPk(user(p)); break;
                case "user/update-steps": user(p).steps.put(today(), (int) num(p, "stepCount")); data = null; break;
                case "user/load-win": data = loadWin(p); break;
                case "user/add-win": data = addWin(user(p)); break;
                case "user/up-win": data = upWin(user(p), num(p, "winNum")); break;
                case "user/load-win-record": data = loadWinRecord(p); break;
                case "user/add-blacklist": data = addBlacklist(user(p), p.get("token")); break;
                case "user/bind-wx": data = bindWx(p); break;
                case "user/wx-bind-user-center": user(p).wxBind = true; data = null; break;
                case "user/bind-invite-code": data = bindInviteCode(user(p), str(p, "inviteCode")); break;
                case "user/cancellation": users.remove(user(p).id); data = null; break;
                case "gold/add-gold": data = addGold(user(p), (int) num(p, "type"), num(p, "count")); break;
                case "gold/load-record": data = page(user(p).goldRecords, num(p, "pageIndex")); break;
                case "gold/withdraw": data = withdraw(user(p), num(p, "goldCount")); break;
                case "gold/withdraw-record": data = page(user(p).withdrawRecords, num(p, "pageIndex")); break;
                case "gold/add-broken": data = addBroken(user(p), num(p, "type")); break;
                case "gold/load-broken": data = loadBroken(user(p)); break;
                default: return null;
            }
        } catch (Refused e) {
            return envelope(500, e.getMessage(), null);
        } catch (JSONException e) {
            return envelope(500, "参数错误", null);
        }
        return envelope(200, "ok", data);
    }

    private static String envelope(int state, String message, Object data) {
        return "{\"state\":" + state + ",\"message\":" + JSON.toJSONString(message)
                + ",\"data\":" + JSON.toJSONString(data) + "}";
    }

    private Object login(Map<String, String> p) {
        if (blacklistedDevices.contains(p.get("token"))) throw new Refused("黑名单设备，禁止登录注册");
        String tel = str(p, "tel");
        JSONObject wx = wxInfo(p);
        String openid = wx == null ? "" : str(wx, "openid");
        if (tel.isEmpty() && openid.isEmpty()) throw new Refused("请输入手机号或使用微信登录");
        User u = openid.isEmpty() ? null : find(openid, true);
        if (u == null && !tel.isEmpty()) u = find(tel, false);
        if (u == null) {
            u = new User();
            u.id = nextId++;
            u.tel = tel;
            u.nike = openid.isEmpty() || str(wx, "nickname").isEmpty() ? tel : str(wx, "nickname");
            u.portrait = openid.isEmpty() ? "" : str(wx, "headimgurl");
            u.openid = openid;
            u.regType = openid.isEmpty() ? 1 : 2;
            // 7919 is prime and does not divide 900000, so ids below 900000 get distinct 6-digit codes
            u.invitationCode = String.valueOf(100000 + u.id * 7919 % 900000);
            u.createdTime = StubBackend.clock.millis();
            users.put(u.id, u);
        }
        if (u.blacklist) throw new Refused("黑名单用户，禁止登录");
        return u.json();
    }

    private Object updateInfo(Map<String, String> p) {
        JSONObject info = JSON.parseObject(str(p, "userInfo"));
        if (info == null) throw new Refused("用户信息为空");
        User u = user(info.getLongValue("id"));
        u.gender = info.getIntValue("gender");
        u.age = info.getIntValue("age");
        u.height = info.getIntValue("height");
        u.weight = info.getIntValue("weight");
        return null;
    }

    private Object addBlacklist(User u, String device) {
        u.blacklist = true;
        if (device != null && !device.isEmpty()) blacklistedDevices.add(device);
        return null;
    }

    private Object bindWx(Map<String, String> p) {
        JSONObject wx = wxInfo(p);
        String openid = wx == null ? "" : str(wx, "openid");
        if (openid.isEmpty()) throw new Refused("微信信息无效，请重新授权");
        String tel = str(p, "tel");
        User u = tel.isEmpty() ? null : find(tel, false);
        if (u == null) throw new Refused("用户不存在");
        User other = find(openid, true);
        if (other != null && other != u) throw new Refused("该微信已绑定其他账号");
        u.openid = openid;
        u.wxBind = true;
        return u.json();
    }

    private Object bindInviteCode(User u, String code) {
        if (code.isEmpty()) throw new Refused("请输入邀请码");
        if (u.invited) throw new Refused("已绑定过邀请码，不能重复绑定");
        if (code.equals(u.invitationCode)) throw new Refused("不能绑定自己的邀请码");
        for (User inviter : users.values()) {
            if (code.equals(inviter.invitationCode)) {
                u.invited = true;
                return addGold(inviter, GOLD_INVITE, INVITE_COUNT);
            }
        }
        throw new Refused("邀请码不存在");
    }

    private JSONObject config(User u) {
        User opp = opp(u);
        JSONObject tasks = new JSONObject(true).fluentPut("everyLogin", gotToday(u, GOLD_LOGIN) ? TASK_GOT : TASK_GET);
        int todaySteps = steps(u, today());
        for (int i = 0; i < STEPS.length; i++) {
            tasks.put("stepCount_" + STEPS[i], gotToday(u, GOLD_STEP_1000 + i) ? TASK_GOT
                    : todaySteps >= STEPS[i] ? TASK_GET : TASK_NO);
        }
        return new JSONObject(true).fluentPut("isMatch", opp != null ? 2 : u.waiting ? 1 : 0)
                .fluentPut("pkUserVo", opp == null ? null : opp.json()).fluentPut("pkResult", pkResult(u))
                .fluentPut("pkStepCount", opp == null ? 0 : steps(opp, today()))
                .fluentPut("withdrawVo", new JSONObject(true).fluentPut("oneYuan", u.oneYuan)
                        .fluentPut("twoYuan", u.twoYuan))
                .fluentPut("goldTaskStatusVo", tasks);
    }

    /** The user's opponent, dropped when the opponent has cancelled the account. */
    private User opp(User u) {
        if (u.opp != null && !users.containsKey(u.opp.id)) u.opp = null;
        return u.opp;
    }

    /**
     * One entry per finished day of the PK, from its start day up to yesterday (today is still
     * being walked): 1 when this user's steps (update-steps) beat the opponent's that day, else 0.
     */
    private JSONArray pkResult(User u) {
        JSONArray result = new JSONArray();
        User opp = opp(u);
        if (opp != null) {
            for (LocalDate d = u.pkStart; d.isBefore(today()); d = d.plusDays(1)) {
                result.add(steps(u, d) > steps(opp, d) ? 1 : 0);
            }
        }
        return result;
    }

    private JSONObject addPk(User u) {
        if (pkResult(u).size() > PK_DAYS) u.opp = null; // the round is over: look for a new opponent
        if (u.opp == null) {
            for (User other : users.values()) {
                if (other != u && other.waiting) {
                    other.opp = u;
                    u.opp = other;
                    other.pkStart = u.pkStart = today();
                    other.waiting = u.waiting = false;
                    return config(u);
                }
            }
            u.waiting = true;
        }
        return config(u);
    }

    /** The period drawn at the next 22:00 (server clock); period 1 is the first one asked about. */
    private long winNum() {
        LocalDateTime now = LocalDateTime.now(StubBackend.clock);
        LocalDate drawDay = now.getHour() < 22 ? now.toLocalDate() : now.toLocalDate().plusDays(1);
        if (firstDrawDay == null) firstDrawDay = drawDay;
        return ChronoUnit.DAYS.between(firstDrawDay, drawDay) + 1;
    }

    private Map<Long, Ticket> tickets(long winNum) {
        return tickets.computeIfAbsent(winNum, n -> new LinkedHashMap<>());
    }

    private static JSONObject ticketJson(long winNum, Ticket t) {
        JSONObject j = new JSONObject(true).fluentPut("winNum", winNum);
        return t == null ? j : j.fluentPut("code", t.code).fluentPut("upValue", t.upValue);
    }

    /** A visitor (userId 0) sees the period without a ticket. */
    private Object loadWin(Map<String, String> p) {
        long winNum = winNum();
        long id = num(p, "userId");
        return ticketJson(winNum, id == 0 ? null : tickets(winNum).get(user(id).id));
    }

    private Object addWin(User u) {
        long winNum = winNum();
        Ticket t = tickets(winNum).get(u.id);
        if (t == null) {
            String code;
            do code = String.format("%08d", random.nextInt(100000000)); while (!ticketCodes.add(code));
            tickets(winNum).put(u.id, t = new Ticket(code));
        }
        return ticketJson(winNum, t);
    }

    private Object upWin(User u, long winNum) {
        if (winNum != winNum()) throw new Refused("该期已开奖，请参与新一期");
        Ticket t = tickets(winNum).get(u.id);
        if (t == null) throw new Refused("请先领取本期抽奖券");
        int up = Math.min(5 + random.nextInt(16), 100 - t.upValue);
        if (up <= 0) throw new Refused("加油值已满");
        t.upValue += up;
        return up;
    }

    /** The last drawn period; null before any period of this server has been drawn. */
    private Object loadWinRecord(Map<String, String> p) {
        long last = winNum() - 1;
        long id = num(p, "userId");
        User u = id == 0 ? null : user(id);
        if (last < 1) return null;
        Ticket mine = u == null ? null : tickets(last).get(u.id);
        return new JSONObject(true).fluentPut("winNum", last).fluentPut("winCode", draw(last))
                .fluentPut("code", mine == null ? null : mine.code);
    }

    /**
     * Draws a period once, when first needed after its 22:00: up to 3 tickets, each pick weighted
     * by 1 + upValue, so a higher upValue is more likely to win.
     */
    private String draw(long winNum) {
        String drawn = draws.get(winNum);
        if (drawn != null) return drawn;
        List<Ticket> pool = new ArrayList<>(tickets(winNum).values());
        StringBuilder codes = new StringBuilder();
        for (int k = 0; k < 3 && !pool.isEmpty(); k++) {
            int total = 0;
            for (Ticket t : pool) total += 1 + t.upValue;
            int r = random.nextInt(total);
            int i = 0;
            while (r >= 1 + pool.get(i).upValue) {
                r -= 1 + pool.get(i).upValue;
                i++;
            }
            codes.append(codes.length() == 0 ? "" : "-").append(pool.remove(i).code);
        }
        draws.put(winNum, codes.toString());
        return codes.toString();
    }

    private Object addGold(User u, int type, long count) {
        if (count <= 0) throw new Refused("金币数无效");
        // the daily-login and step-milestone gold is claimed once a day (goldTaskStatusVo GOT)
        if (type >= GOLD_LOGIN && type <= GOLD_STEP_40000 && gotToday(u, type)) throw new Refused("今日已领取");
        u.goldRecords.add(new JSONObject(true).fluentPut("goldCount", count).fluentPut("type", type)
                .fluentPut("createdTime", StubBackend.clock.millis()));
        u.gold += count;
        return null;
    }

    private boolean gotToday(User u, int type) {
        for (JSONObject r : u.goldRecords) {
            if (r.getIntValue("type") == type && day(r.getLongValue("createdTime")).equals(today())) return true;
        }
        return false;
    }

    private Object withdraw(User u, long goldCount) {
        if (goldCount <= 0) throw new Refused("提现金币数无效");
        if (goldCount > u.gold - u.goldWithdraw) throw new Refused("金币数不足");
        if (goldCount == 1000 && u.oneYuan || goldCount == 2000 && u.twoYuan) throw new Refused("新人专享提现只能使用一次");
        u.goldWithdraw += goldCount;
        u.oneYuan |= goldCount == 1000;
        u.twoYuan |= goldCount == 2000;
        long now = StubBackend.clock.millis();
        int status = u.blacklist ? WITHDRAW_FAIL_INVALID_USER : !u.wxBind ? WITHDRAW_FAIL_UN_BIND_WX : WITHDRAW_ING;
        u.withdrawRecords.add(new JSONObject(true).fluentPut("goldCount", goldCount)
                .fluentPut("money", goldCount / 10).fluentPut("status", status)
                .fluentPut("modifyTime", now).fluentPut("createdTime", now));
        return null;
    }

    /** Page pageIndex (1-based) of 20, newest first. */
    private static JSONArray page(List<JSONObject> records, long pageIndex) {
        List<JSONObject> newest = new ArrayList<>(records);
        Collections.reverse(newest);
        JSONArray page = new JSONArray();
        int from = (int) (Math.max(1, pageIndex) - 1) * PAGE;
        for (int i = from; i < newest.size() && i < from + PAGE; i++) page.add(newest.get(i));
        return page;
    }

    private Object addBroken(User u, long type) {
        if (type < 1 || type > BROKEN.length) throw new Refused("碎片类型错误");
        u.broken[(int) type - 1]++;
        return null;
    }

    private Object loadBroken(User u) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < BROKEN.length; i++) j.put(BROKEN[i], u.broken[i]);
        return j;
    }

    private User user(Map<String, String> p) {
        return user(num(p, "userId"));
    }

    private User user(long id) {
        if (id == 0) throw new Refused("请先登录");
        User u = users.get(id);
        if (u == null) throw new Refused("用户不存在");
        return u;
    }

    /** The user with this wx openid (byOpenid) or tel. */
    private User find(String key, boolean byOpenid) {
        for (User u : users.values()) if (key.equals(byOpenid ? u.openid : u.tel)) return u;
        return null;
    }

    private static JSONObject wxInfo(Map<String, String> p) {
        String text = str(p, "wxInfo");
        return text.isEmpty() ? null : JSON.parseObject(text);
    }

    private static int steps(User u, LocalDate day) {
        return u.steps.getOrDefault(day, 0);
    }

    private static LocalDate today() {
        return LocalDate.now(StubBackend.clock);
    }

    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(StubBackend.clock.getZone()).toLocalDate();
    }

    private static String str(Map<String, ?> p, String key) {
        Object v = p.get(key);
        return v == null ? "" : v.toString().trim();
    }

    private static long num(Map<String, String> p, String key) {
        String v = str(p, key);
        try {
            return v.isEmpty() ? 0 : Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new Refused("参数错误：" + key);
        }
    }
}
