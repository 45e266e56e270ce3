/*
 * Part of the server stand-in (see Backend): the endpoints of the RXF wallet and bank cards,
 * computed from the request and State. Tables: rxfAccounts (one per cusId: quota, pay password),
 * rxfBatches (bills, due dueInDays from today unless planReturnTime is set; batchState DUE or
 * RETURNED), rxfRepayments (repayments begun at the gateway; they stay UNPAID), banks, bankCards,
 * bankCardTickets (pending binds). Repaying is billing: the gateway page never confirms, so the bills
 * stay due.
 */
package backend;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Registers the wallet and bank-card routes on the Backend; each route is a lambda that reads the
 * request and changes the shared State tables. A bill's due day comes from planReturnTime, or from
 * today plus dueInDays, as a yyyy-MM-dd string. Because of that format, comparing the strings as
 * text orders the dates correctly, and due() uses this to sort the DUE bills earliest first. The
 * account view, the dated lists and the repayment all sum baseMoney and round it to cents. The
 * penalty is baseMoney × 0.0005 × the days late, so 100.00 that is 3 days late gives 0.15. List
 * answers are cut into pages of Endpoints.PAGE_SIZE.
 */
final class RxfEndpoints {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern CARD = Pattern.compile("^\\d{16,19}$");
    private static final Pattern ID_CARD = Pattern.compile(
            "^[1-9]\\d{5}(19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9xX]$");
    /** Penalty per overdue day, of the bill's base money. */
    private static final double PENALTY_RATE = 0.0005;

    private RxfEndpoints() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.route("rxf/openContracts", r -> {
            List<Map<String, Object>> contracts = new ArrayList<>();
            for (Map<String, Object> c : s.table("rxfContracts")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("contractTitle", c.get("contractTitle"));
                m.put("url", URLEncoder.encode("https://www.service-b.example/interface/rxf/contract?contractId="
                        + State.str(c.get("contractId")), "UTF-8"));
                contracts.add(m);
            }
            Map<String, Object> m = Backend.success(true, "");
            m.put("contracts", contracts);
            return m;
        });
        b.route("rxf/contract", r -> {
            Map<String, Object> c = s.find("rxfContracts", "contractId", r.get("contractId"));
            if (c == null) {
                return new Backend.Page("<html><body><p>协议不存在</p></body></html>");
            }
            return new Backend.Page("<html><head><meta charset=\"utf-8\"><title>" + c.get("contractTitle")
                    + "</title></head><body><h1>" + c.get("contractTitle") + "</h1><p>" + c.get("content") + "</p></body></html>");
        });
        // The code proves the phone here and again at rxf/open or rxf/resetPasswd, which use it up.
        b.route("rxf/checkValicode", r -> {
            String sent = s.smsCodes.get(r.get("phone"));
            if (sent == null || !sent.equals(r.get("valicode"))) {
                return Backend.success(false, "验证码错误");
            }
            return Backend.success(true, "验证通过");
        });
        b.route("rxf/open", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            if (user == null) {
                return Backend.success(false, "用户不存在");
            }
            if ("YES".equals(user.get("isOpenRxf"))) {
                return Backend.success(false, "已开通睿信付");
            }
            if (!r.get("passwd").matches("\\d{6}")) {
                return Backend.success(false, "支付密码须为6位数字");
            }
            if (!s.useCode(State.str(user.get("cusPhone")), r.get("valicode"))) {
                return Backend.success(false, "验证码错误");
            }
            double quota = "MASTER".equals(r.get("type")) ? 5000 : 2000;
            Map<String, Object> acc = new LinkedHashMap<>();
            acc.put("cusId", user.get("cusId"));
            acc.put("accTotal", quota);
            acc.put("accFreeze", 0.0);
            acc.put("notifyUrl", r.get("notifyUrl"));
            s.table("rxfAccounts").add(acc);
            user.put("isOpenRxf", "YES");
            user.put("payPassword", r.get("passwd"));
            return Backend.success(true, "开通成功");
        });
        b.route("rxf/resetPasswd", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            Map<String, Object> acc = s.find("rxfAccounts", "cusId", r.get("cusId"));
            if (user == null || acc == null) {
                return Backend.success(false, "未开通睿信付");
            }
            if (!r.get("newpasswd").matches("\\d{6}")) {
                return Backend.success(false, "支付密码须为6位数字");
            }
            if (!r.get("cusPhone").equals(user.get("cusPhone")) || !s.useCode(r.get("cusPhone"), r.get("valicode"))) {
                return Backend.success(false, "验证码错误");
            }
            user.put("payPassword", r.get("newpasswd"));
            return Backend.success(true, "修改成功");
        });
        b.route("rxf/queryAcc", r -> {
            Map<String, Object> acc = s.find("rxfAccounts", "cusId", r.get("cusId"));
            if (acc == null) {
                return Backend.success(false, "未开通睿信付");
            }
            String today = day(0);
            String week = day(7);
            Calendar end = Calendar.getInstance();
            end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
            String monthEnd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(end.getTime());
            double seven = 0, month = 0, all = 0;
            boolean punished = false;
            for (Map<String, Object> batch : due(s, r.get("cusId"))) {
                String plan = plan(batch);
                double base = num(batch.get("baseMoney"));
                all += base;
                if (plan.compareTo(week) <= 0) {
                    seven += base;
                }
                if (plan.compareTo(monthEnd) <= 0) {
                    month += base;
                }
                punished |= plan.compareTo(today) < 0;
            }
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("accTotal", num(acc.get("accTotal")));
            view.put("accBalance", round(num(acc.get("accTotal")) - all - num(acc.get("accFreeze"))));
            view.put("accFreeze", num(acc.get("accFreeze")));
            view.put("accBorrow", round(all));
            view.put("punished", punished);
            view.put("seven", round(seven));
            view.put("month", round(month));
            view.put("all", round(all));
            Map<String, Object> m = Backend.success(true, "");
            m.put("acc", view);
            return m;
        });
        b.route("rxf/queryBatchSevenDay", r -> dueWithin(s, r, day(7)));
        b.route("rxf/queryBatchMonth", r -> {
            Calendar end = Calendar.getInstance();
            end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
            return dueWithin(s, r, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(end.getTime()));
        });
        b.route("rxf/queryBatchAll", r -> {
            List<Map<String, Object>> all = new ArrayList<>();
            double total = 0;
            for (Map<String, Object> batch : due(s, r.get("cusId"))) {
                all.add(batchView(batch));
                total += num(batch.get("baseMoney"));
            }
            Map<String, Object> m = Backend.success(true, "");
            m.put("total", round(total));
            m.put("page", page(all, r.get("p")));
            return m;
        });
        b.route("rxf/queryBatchReturnedAll", r -> {
            List<Map<String, Object>> returned = new ArrayList<>();
            for (Map<String, Object> batch : s.where("rxfBatches", "cusId", r.get("cusId"))) {
                if ("RETURNED".equals(batch.get("batchState"))) {
                    returned.add(batch);
                }
            }
            returned.sort((a, c) -> String.valueOf(c.get("excutionTime")).compareTo(String.valueOf(a.get("excutionTime"))));
            Map<String, Object> m = Backend.success(true, "");
            m.put("page", page(returned, r.get("p")));
            return m;
        });
        // Where the gateway would tell the server of a repayment; it never does (unpaid).
        b.route("event/rxf-notify-url", r -> {
            Map<String, Object> m = Backend.ok("", null);
            m.put("notifyUrl", "http://www.portal.example/notify/commonNotify/rxfReturn");
            return m;
        });
        b.route("rxf/returnMoney", r -> {
            if (s.find("rxfAccounts", "cusId", r.get("cusId")) == null) {
                return Backend.success(false, "未开通睿信付");
            }
            if (r.get("batchs").isEmpty()) {
                return Backend.success(false, "请选择要还的账单");
            }
            double base = 0, penalty = 0;
            for (String id : r.get("batchs").split(",")) {
                Map<String, Object> batch = s.find("rxfBatches", "batchId", id);
                if (batch == null || !r.get("cusId").equals(State.str(batch.get("cusId")))
                        || !"DUE".equals(batch.get("batchState"))) {
                    return Backend.success(false, "账单不存在或已还清");
                }
                base += num(batch.get("baseMoney"));
                penalty += penalty(batch);
            }
            if (Math.abs(round(base) - Double.parseDouble(r.get("total").replace(",", ""))) > 0.005) {
                return Backend.success(false, "还款金额与账单不符");
            }
            Map<String, Object> repayment = new LinkedHashMap<>();
            String returnId = s.newId();
            repayment.put("returnId", returnId);
            repayment.put("cusId", r.get("cusId"));
            repayment.put("batchs", r.get("batchs"));
            repayment.put("baseMoney", round(base));
            repayment.put("punishedMoney", round(penalty));
            repayment.put("notifyUrl", r.get("notifyUrl"));
            repayment.put("state", "UNPAID");
            s.table("rxfRepayments").add(repayment);
            Map<String, Object> m = Backend.success(true, "");
            m.put("url", URLEncoder.encode("https://www.paygate.example/interface/rxf/repay-gateway?returnId=" + returnId, "UTF-8"));
            return m;
        });
        // The Sina gateway's repayment page: it shows what is owed and never confirms.
        b.route("rxf/repay-gateway", r -> {
            Map<String, Object> repayment = s.find("rxfRepayments", "returnId", r.get("returnId"));
            if (repayment == null) {
                return new Backend.Page("<html><body><p>还款单不存在</p></body></html>");
            }
            return new Backend.Page(String.format(Locale.CHINA, "<html><head><meta charset=\"utf-8\"><title>新浪支付</title>"
                    + "</head><body><h1>还款 %.2f 元</h1><p>本金 %.2f 元，罚息 %.2f 元</p><p>等待支付</p></body></html>",
                    num(repayment.get("baseMoney")) + num(repayment.get("punishedMoney")),
                    num(repayment.get("baseMoney")), num(repayment.get("punishedMoney"))));
        });
        b.route("auth/bank-list", r -> Backend.ok("", s.table("banks")));
        // The older form's bank list: name and code for the pick, communityName for the list row.
        b.route("personal/bank-list", r -> {
            List<Map<String, Object>> banks = new ArrayList<>();
            for (Map<String, Object> bank : s.table("banks")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", bank.get("bankName"));
                m.put("code", bank.get("bankCode"));
                m.put("communityName", bank.get("bankName"));
                banks.add(m);
            }
            return Backend.ok("", banks);
        });
        b.route("auth/cus-bank-list", r -> {
            List<Map<String, Object>> cards = s.where("bankCards", "cusId", r.get("cusId"));
            Map<String, Object> m = Backend.ok("", cards);
            m.put("total", cards.size());
            return m;
        });
        // First step of binding: checks the form, texts a code to the bank's phone, keeps a ticket.
        b.route("auth/bind-bank-card", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            if (user == null) {
                return Backend.fail("请先登录");
            }
            Map<String, Object> bank = s.find("banks", "bankCode", r.get("bankCode"));
            String error = bank == null ? "请选择银行"
                    : !CARD.matcher(r.get("bankCardNo")).matches() ? "银行卡号格式错误"
                    : !PHONE.matcher(r.get("bankMobile")).matches() ? "手机号码格式错误"
                    : r.get("province").isEmpty() || r.get("city").isEmpty() || r.get("bankBranch").isEmpty() ? "请填写开户行"
                    : !s.where("bankCards", "cusId", r.get("cusId")).isEmpty() ? "已绑定银行卡，请先解绑" : null;
            if (error != null) {
                return Backend.fail(error);
            }
            Map<String, Object> pending = new LinkedHashMap<>();
            pending.put("cusId", r.get("cusId"));
            for (String key : Arrays.asList("bankMobile", "bankCode", "bankCardNo", "province", "city", "bankBranch")) {
                pending.put(key, r.get(key));
            }
            pending.put("bindDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            pending.put("bankCardBindState", "BINDING");
            pending.put("bankCardState", "NORMAL");
            pending.put("isDefault", "YES");
            pending.put("tradeNo", "T" + s.newId());
            pending.put("sinaCardNo", "S" + r.get("bankCardNo").substring(r.get("bankCardNo").length() - 4));
            pending.put("ticket", UUID.randomUUID().toString());
            s.table("bankCardTickets").add(pending);
            s.sendSms(r.get("bankMobile"));
            Map<String, Object> data = new LinkedHashMap<>(pending);
            return Backend.ok("验证码已发送", data);
        });
        b.route("auth/binding-check-validCodeode", r -> {
            Map<String, Object> pending = s.find("bankCardTickets", "ticket", r.get("ticket"));
            if (pending == null || !r.get("cusId").equals(pending.get("cusId")) || pending.containsKey("bankCardId")) {
                return Backend.fail("请重新获取验证码");
            }
            if (!s.useCode(State.str(pending.get("bankMobile")), r.get("validCode"))) {
                return Backend.fail("验证码错误");
            }
            if (!s.where("bankCards", "cusId", r.get("cusId")).isEmpty()) {
                return Backend.fail("已绑定银行卡，请先解绑");
            }
            Map<String, Object> card = new LinkedHashMap<>(pending);
            card.remove("ticket");
            card.put("bankCardId", Integer.parseInt(s.newId()));
            card.put("bankCardBindState", "BINDED");
            card.put("bankName", s.find("banks", "bankCode", pending.get("bankCode")).get("bankName"));
            s.table("bankCards").add(card);
            s.table("bankCardTickets").remove(pending);
            return Backend.ok("绑定成功", null);
        });
        b.route("auth/unbind-send", r -> {
            Map<String, Object> card = s.find("bankCards", "bankCardId", r.get("bankCardId"));
            if (card == null || !r.get("cusId").equals(State.str(card.get("cusId")))) {
                return Backend.fail("银行卡不存在");
            }
            String ticket = UUID.randomUUID().toString();
            card.put("unbindTicket", ticket);
            s.sendSms(State.str(card.get("bankMobile")));
            return Backend.ok("验证码已发送", ticket);
        });
        b.route("auth/unbind-card", r -> {
            Map<String, Object> card = s.find("bankCards", "bankCardId", r.get("bankCardId"));
            if (card == null || !r.get("cusId").equals(State.str(card.get("cusId")))
                    || !r.get("ticket").equals(card.get("unbindTicket"))) {
                return Backend.fail("请重新获取验证码");
            }
            if (!s.useCode(State.str(card.get("bankMobile")), r.get("validCode"))) {
                return Backend.fail("验证码错误");
            }
            s.table("bankCards").remove(card);
            return Backend.ok("解绑成功", null);
        });
        // The older one-form binding: the holder must be the user, with the user's ID number.
        b.route("personal/bind-bank-card", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            if (user == null) {
                return Backend.fail("请先登录");
            }
            Map<String, Object> bank = s.find("banks", "bankCode", r.get("bankCode"));
            String error = bank == null ? "请选择开户行"
                    : !CARD.matcher(r.get("bankCardNo")).matches() ? "银行卡号格式错误"
                    : !PHONE.matcher(r.get("cardholderTelephone")).matches() ? "手机号码格式错误"
                    : !ID_CARD.matcher(r.get("cardholderIdcard")).matches() ? "身份证号码格式错误"
                    : !r.get("cardholderName").equals(user.get("cusName")) || !r.get("cardholderIdcard").equalsIgnoreCase(State.str(user.get("cusIdcard")))
                    ? "持卡人须为实名认证的本人"
                    : !s.where("bankCards", "cusId", r.get("cusId")).isEmpty() ? "已绑定银行卡，请先解绑" : null;
            if (error != null) {
                return Backend.fail(error);
            }
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("bankCardId", Integer.parseInt(s.newId()));
            card.put("cusId", r.get("cusId"));
            card.put("bankCode", r.get("bankCode"));
            card.put("bankName", bank.get("bankName"));
            card.put("bankCardNo", r.get("bankCardNo"));
            card.put("bankMobile", r.get("cardholderTelephone"));
            card.put("bindDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            card.put("bankCardBindState", "BINDED");
            card.put("bankCardState", "NORMAL");
            card.put("isDefault", "YES");
            s.table("bankCards").add(card);
            return Backend.ok("绑定成功", null);
        });
    }

    /** The user's unpaid bills, earliest due first. */
    private static List<Map<String, Object>> due(State s, String cusId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> batch : s.where("rxfBatches", "cusId", cusId)) {
            if ("DUE".equals(batch.get("batchState"))) {
                out.add(batch);
            }
        }
        out.sort((a, c) -> plan(a).compareTo(plan(c)));
        return out;
    }

    /** The seven-day and month lists: every unpaid bill due by the day, in one answer. */
    private static Map<String, Object> dueWithin(State s, Backend.Request r, String last) {
        List<Map<String, Object>> batchs = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> batch : due(s, r.get("cusId"))) {
            if (plan(batch).compareTo(last) <= 0) {
                batchs.add(batchView(batch));
                total += num(batch.get("baseMoney"));
            }
        }
        Map<String, Object> m = Backend.success(true, "");
        m.put("count", batchs.size());
        m.put("total", round(total));
        m.put("batchs", batchs);
        return m;
    }

    /** A bill as the app reads it, with its due day, its penalty and a line about it. */
    private static Map<String, Object> batchView(Map<String, Object> batch) {
        Map<String, Object> v = new LinkedHashMap<>(batch);
        v.remove("dueInDays");
        String plan = plan(batch);
        long late = lateDays(plan);
        v.put("plainReturnTime", plan);
        v.put("punishedMoney", penalty(batch));
        v.put("msg", late > 0 ? "已逾期" + late + "天" : plan.substring(5, 7) + "月" + plan.substring(8) + "日到期");
        return v;
    }

    private static String plan(Map<String, Object> batch) {
        Object plan = batch.get("planReturnTime");
        return plan != null ? String.valueOf(plan) : day((int) num(batch.get("dueInDays")));
    }

    private static double penalty(Map<String, Object> batch) {
        return round(num(batch.get("baseMoney")) * PENALTY_RATE * lateDays(plan(batch)));
    }

    private static long lateDays(String plan) {
        try {
            long ms = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day(0)).getTime()
                    - new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(plan).getTime();
            return Math.max(0, Math.round(ms / 86400000.0));
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /** Page p (from 1) of the rows, as the app's page objects read it. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, String p) {
        int page = p.isEmpty() ? 1 : Integer.parseInt(p);
        int size = Endpoints.PAGE_SIZE;
        int from = Math.min((page - 1) * size, rows.size());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("page", page);
        m.put("pageSize", size);
        m.put("totalSize", rows.size());
        m.put("totalPage", (rows.size() + size - 1) / size);
        m.put("data", new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size()))));
        return m;
    }

    private static double num(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0 : Double.parseDouble(String.valueOf(v));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
