/*
 * Part of the server stand-in (see Backend): the endpoints of property fees and paying,
 * computed from the request and State. Fee periods per house live in "fees" (houses in
 * "feeHouses"); paying a house's fees makes a FEE record in "payRecords"; choosing a pay mode makes
 * a buy record in "buyRecords". The pay modes answer for any record another area made too: a row
 * of any table whose payRecordId (thirdOrderNum for parcels) is the one asked for, with its amount
 * under one of the usual money keys. Billing never confirms: Alipay and WeChat get orders their
 * stand-ins don't pay, the Sina cashier page says the channel took nothing, rxf/pay refuses, and
 * every order state stays NO_PAY. Cash on delivery is no billing: the order is placed (a
 * fixed-price service order goes to its store's queue, WAITINGLIST).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PayEndpoints {

    /** Where other areas' records keep their amount, their shop's name and what was bought. */
    private static final List<String> MONEY = Arrays.asList("payMoney", "money", "totalMoney", "orderMoney",
            "payAmount", "amount", "totalPrice", "orderPrice", "payPrice", "realPay", "serveMoney", "servePrice",
            "storeServePrice", "expressMoney", "expressFee", "expressCost", "price", "fee");
    private static final List<String> NAME = Arrays.asList("storeName", "shopName", "name", "expressCompanyName", "title");
    private static final List<String> INFO = Arrays.asList("nameInfo", "serveName", "productName", "goodsName", "description");

    private PayEndpoints() {
    }

    static void register(Backend b) {
        State s = b.state;
        // The user's houses in the community with what each owes; the app's own list sends
        // cusId, PayHouseMoneyActivity only its login token.
        b.route("mangement-fee-list", r -> {
            Map<String, Object> user = user(s, r);
            if (user == null) {
                return Backend.fail("请先登录");
            }
            Map<String, Object> community = s.find("communities", "communityId", r.get("communityId"));
            if (community == null) {
                return Backend.fail("小区不存在");
            }
            List<Map<String, Object>> nodes = new ArrayList<>();
            double total = 0;
            for (Map<String, Object> binding : s.where("bindings", "cusId", user.get("cusId"))) {
                Map<String, Object> house = s.find("feeHouses", "nodeId", binding.get("nodeId"));
                if (house == null || !r.get("communityId").equals(State.str(binding.get("communityId")))) {
                    continue;
                }
                double owed = 0;
                for (Map<String, Object> fee : s.where("fees", "nodeId", house.get("nodeId"))) {
                    owed += "NO".equals(fee.get("feeState")) ? num(fee.get("feeMoney")) : 0;
                }
                Map<String, Object> node = new LinkedHashMap<>();
                node.put("nodeId", State.str(house.get("nodeId")));
                node.put("nodeFullVal", house.get("houseName"));
                node.put("communityName", community.get("communityName"));
                node.put("FeeNodeTotalMoney", round(owed));
                nodes.add(node);
                total += owed;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("TotalMoney", round(total));
            data.put("nodeList", nodes);
            return Backend.ok("", data);
        });
        // A house's fee periods, unpaid (NO) or paid (YES); each with its fees, under both the
        // keys FeeTimeLIstResponse reads and those BillActivityNew's adapter reads.
        b.route("mangement-fee-time-list", r -> {
            Map<String, Object> user = user(s, r);
            if (user == null) {
                return Backend.fail("请先登录");
            }
            if (!boundTo(s, user, r.get("nodeId"))) {
                return Backend.fail("请选择您的房屋");
            }
            Map<String, Map<String, Object>> periods = new LinkedHashMap<>();
            for (Map<String, Object> fee : s.where("fees", "nodeId", r.get("nodeId"))) {
                if (!r.get("feeState").equals(fee.get("feeState"))) {
                    continue;
                }
                Map<String, Object> period = periods.computeIfAbsent(String.valueOf(fee.get("timePeriod")), k -> {
                    Map<String, Object> p = new LinkedHashMap<>();
                    p.put("timePeriod", k);
                    p.put("feetimeTotalMoney", 0.0);
                    p.put("feeList", new ArrayList<Map<String, Object>>());
                    return p;
                });
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("feeType", fee.get("feeType"));
                item.put("feeMoney", num(fee.get("feeMoney")));
                ((List<Map<String, Object>>) period.get("feeList")).add(item);
                period.put("feetimeTotalMoney", round(num(period.get("feetimeTotalMoney")) + num(fee.get("feeMoney"))));
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : periods.values()) {
                p.put("FeetimeTotalMoney", p.get("feetimeTotalMoney"));
                p.put("cost", p.get("feeList"));
                out.add(p);
            }
            String what = "YES".equals(r.get("feeState")) ? "缴费记录" : "待缴账单";
            return Backend.ok(out.isEmpty() ? "暂无" + what : "共" + out.size() + "期" + what, out);
        });
        // One FEE record over every unpaid fee of the houses; it replaces the user's earlier open
        // record of those houses, which was never paid.
        b.route("cash/fee-direct-buy", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            if (user == null) {
                return Backend.fail("请先登录");
            }
            Map<String, Object> community = s.find("communities", "communityId", r.get("communityId"));
            List<String> nodeIds = new ArrayList<>();
            List<String> houses = new ArrayList<>();
            List<String> feeIds = new ArrayList<>();
            double money = 0;
            for (String nodeId : r.get("nodeIds").split(",")) {
                Map<String, Object> house = s.find("feeHouses", "nodeId", nodeId);
                if (community == null || house == null || !boundTo(s, user, nodeId)
                        || !r.get("communityId").equals(State.str(house.get("communityId")))) {
                    return Backend.fail("房屋不存在");
                }
                nodeIds.add(nodeId);
                houses.add(String.valueOf(house.get("houseName")));
                for (Map<String, Object> fee : s.where("fees", "nodeId", nodeId)) {
                    if ("NO".equals(fee.get("feeState"))) {
                        feeIds.add(State.str(fee.get("feeId")));
                        money += num(fee.get("feeMoney"));
                    }
                }
            }
            if (feeIds.isEmpty()) {
                return Backend.fail("没有待缴的费用");
            }
            for (Map<String, Object> open : s.where("payRecords", "cusId", user.get("cusId"))) {
                if ("FEE".equals(open.get("payType")) && "NO_PAY".equals(open.get("state"))
                        && open.get("nodeIds").equals(nodeIds)) {
                    open.put("state", "RELEASED");
                }
            }
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("payRecordId", s.newId());
            record.put("payType", "FEE");
            record.put("cusId", user.get("cusId"));
            record.put("communityId", r.get("communityId"));
            record.put("nodeIds", nodeIds);
            record.put("feeIds", feeIds);
            record.put("payMoney", round(money));
            record.put("storeName", community.get("communityName") + "物业服务中心");
            record.put("nameInfo", "物业费 " + String.join("、", houses));
            record.put("imgUrl", community.get("communitySmallUrl"));
            record.put("state", "NO_PAY");
            s.table("payRecords").add(record);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("payRecordId", record.get("payRecordId"));
            data.put("payType", "FEE");
            return Backend.ok("", data);
        });
        b.route("cash/release-fee", r -> {
            Map<String, Object> record = s.find("payRecords", "payRecordId", r.get("payRecordId"));
            if (record == null || !"FEE".equals(record.get("payType")) || !"NO_PAY".equals(record.get("state"))) {
                return Backend.fail("账单不存在或已释放");
            }
            record.put("state", "RELEASED");
            return Backend.ok("账单已释放", null);
        });
        // The modes offered for the record's kind, and what is to pay.
        b.route("mode-payment-list", r -> {
            Map<String, Object> record = record(s, r.get("payRecordId"));
            if (record == null) {
                return Backend.fail("订单不存在");
            }
            if (closed(s, record, r.get("payRecordId"))) {
                return Backend.fail("订单已失效，请重新下单");
            }
            Double money = money(record);
            if (money == null) {
                return Backend.fail("订单金额有误");
            }
            String payType = r.get("payType").isEmpty() ? String.valueOf(record.getOrDefault("payType", "")) : r.get("payType");
            List<Map<String, Object>> modes = new ArrayList<>();
            for (Map<String, Object> mode : s.table("payModes")) {
                if (offered(mode, payType)) {
                    Map<String, Object> m = new LinkedHashMap<>(mode);
                    m.remove("payTypes");
                    modes.add(m);
                }
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("name", first(record, NAME, "订单"));
            info.put("nameInfo", first(record, INFO, ""));
            String img = record.containsKey("imgUrl") ? String.valueOf(record.get("imgUrl")) : "/static/pay/order.png";
            // A parcel's picture is shown as the server gives it, every other one on the image host.
            info.put("imgUrl", "EXPRESS".equals(payType) && img.startsWith("/") ? "http://images.service.example" + img : img);
            info.put("money", money);
            Map<String, Object> m = Backend.ok("", modes);
            m.put("orderInfo", info);
            return m;
        });
        // A buy record for the chosen mode, answered in the shape that mode's code reads.
        b.route("cash/choose-pay-mode", r -> {
            Map<String, Object> record = record(s, r.get("payRecordId"));
            if (record == null || s.find("users", "cusId", r.get("cusId")) == null) {
                return Backend.fail("订单不存在");
            }
            if (record.containsKey("cusId") && !r.get("cusId").equals(State.str(record.get("cusId")))) {
                return Backend.fail("不能支付他人的订单");
            }
            if (closed(s, record, r.get("payRecordId"))) {
                return Backend.fail("订单已失效，请重新下单");
            }
            Map<String, Object> mode = s.find("payModes", "configId", r.get("configId").trim());
            String payType = String.valueOf(record.getOrDefault("payType", ""));
            if (mode == null || (!payType.isEmpty() && !offered(mode, payType))) {
                return Backend.fail("不支持该支付方式");
            }
            String payRecordId = r.get("payRecordId");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            Map<String, Object> buy = new LinkedHashMap<>();
            buy.put("buyRecordId", s.newId());
            buy.put("payRecordId", payRecordId);
            buy.put("payType", payType);
            buy.put("configId", mode.get("configId"));
            buy.put("cusId", r.get("cusId"));
            buy.put("payMoney", money(record));
            buy.put("storeName", first(record, NAME, "订单"));
            buy.put("payRemark", r.get("payRemark"));
            buy.put("payTime", now);
            buy.put("payState", "NO_PAY");
            s.table("buyRecords").add(buy);
            String buyRecordId = String.valueOf(buy.get("buyRecordId"));
            Map<String, Object> m = Backend.ok("", null);
            switch (String.valueOf(mode.get("configId"))) {
                case "pay.weChat": {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("buyRecordId", buyRecordId);
                    data.put("mchId", "1400000014");
                    data.put("prepay_id", "wx" + buyRecordId);
                    data.put("nonceStr", Long.toHexString(System.nanoTime()));
                    data.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                    data.put("paySign", Integer.toHexString((buyRecordId + buy.get("payMoney")).hashCode()));
                    m.put("data", data);
                    break;
                }
                case "pay.alipay":
                    m.put("data", "app_id=2016000000000014&method=alipay.trade.app.pay&out_trade_no=" + buyRecordId
                            + "&total_amount=" + buy.get("payMoney") + "&subject=" + buy.get("storeName"));
                    break;
                case "pay.sina": {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("buyRecordId", buyRecordId);
                    data.put("notifyUrl", "https://www.paygate.example/interface/cash/sina-notify");
                    m.put("data", data);
                    break;
                }
                case "pay.ruixf":
                    m.put("buyRecordId", buyRecordId);
                    break;
                default:
                    // Cash on delivery: no billing; the order is placed and paid at the door. A
                    // fixed-price service order then waits for its store to take it.
                    buy.put("payState", "DELIVERY");
                    if ("STANDARD".equals(record.get("payStoreState")) && "NO_PAY".equals(record.get("payState"))) {
                        record.put("payState", "WAITINGLIST");
                        record.put("payMode", "货到付款");
                        BusinessEndpoints.log(record, "货到付款下单", s.find("users", "cusId", r.get("cusId")), now);
                    }
                    m.put("payRecordId", payRecordId);
                    break;
            }
            return m;
        });
        // Nothing is ever confirmed: an order stays NO_PAY.
        b.route("cash/order-state", r -> {
            Map<String, Object> buy = s.find("buyRecords", "buyRecordId", r.get("buyRecordId"));
            if (buy == null) {
                return Backend.fail("订单不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("payState", buy.get("payState"));
            return Backend.ok("", data);
        });
        b.route("cash/order-info", r -> {
            Map<String, Object> buy = s.find("buyRecords", "buyRecordId", r.get("buyRecordId"));
            if (buy == null) {
                buy = anyRow(s, "buyRecordId", r.get("buyRecordId"));
            }
            if (buy == null) {
                return Backend.fail("订单不存在");
            }
            return Backend.ok("", orderInfo(s, buy, r.get("buyRecordId")));
        });
        b.route("cash/delivery-order-info", r -> {
            for (Map<String, Object> buy : s.where("buyRecords", "payRecordId", r.get("payRecordId"))) {
                if ("DELIVERY".equals(buy.get("payState"))) {
                    return Backend.ok("", orderInfo(s, buy, r.get("payRecordId")));
                }
            }
            return Backend.fail("该订单不是货到付款订单");
        });
        // RXF takes no money here: a wrong password is told apart, a right one is still refused.
        b.route("rxf/pay", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            Map<String, Object> buy = s.find("buyRecords", "buyRecordId", r.get("buyRecordId"));
            if (user == null || buy == null) {
                return Backend.success(false, "订单不存在");
            }
            if (!"YES".equals(user.get("isOpenRxf"))) {
                return Backend.success(false, "您还未开通睿信付");
            }
            if (!r.get("passwd").equals(user.get("payPassword"))) {
                return Backend.success(false, "支付密码错误");
            }
            return Backend.success(false, "睿信付暂不能扣款，订单未支付");
        });
        b.route("unionpay-list", r -> {
            List<Map<String, Object>> groups = new ArrayList<>();
            for (Map<String, Object> group : s.table("unionpayTypes")) {
                List<Map<String, Object>> open = new ArrayList<>();
                for (Map<String, Object> pay : (List<Map<String, Object>>) group.get("unionpay")) {
                    if ("ENABLE".equals(pay.get("unionpayState"))) {
                        open.add(pay);
                    }
                }
                if (!open.isEmpty()) {
                    Map<String, Object> g = new LinkedHashMap<>(group);
                    g.put("unionpay", open);
                    groups.add(g);
                }
            }
            return Backend.ok("", groups);
        });
        b.route("unionpay/page", r -> {
            for (Map<String, Object> group : s.table("unionpayTypes")) {
                for (Map<String, Object> pay : (List<Map<String, Object>>) group.get("unionpay")) {
                    if (r.get("unionpayId").equals(State.str(pay.get("unionpayId")))) {
                        return page(String.valueOf(pay.get("unionpayName")), "<p>" + group.get("title") + "</p>"
                                + "<form method=\"post\" action=\"/interface/unionpay/page?unionpayId=" + r.get("unionpayId")
                                + "\"><input name=\"account\" placeholder=\"缴费户号\"><button>查询欠费</button></form>"
                                + (r.get("account").isEmpty() ? "" : "<p>户号 " + esc(r.get("account")) + " 暂未查到欠费</p>"));
                    }
                }
            }
            return page("生活缴费", "<p>该缴费项目不存在</p>");
        });
        // The Sina cashier: shows the order; its channel is not connected, so nothing is taken.
        b.route("outer/outerOrderPay", r -> {
            Map<String, Object> buy = s.find("buyRecords", "buyRecordId", r.get("buyRecordId"));
            if (buy == null || !"pay.sina".equals(buy.get("configId"))) {
                return page("确认支付", "<p>订单不存在</p>");
            }
            return page("新浪支付收银台", "<p>" + esc(String.valueOf(buy.get("storeName"))) + "</p><p>订单号 "
                    + buy.get("buyRecordId") + "</p><p>应付金额 ¥" + buy.get("payMoney") + "</p>"
                    + "<p>支付通道暂未接通，本次未扣款，订单未支付。</p>"
                    + "<a href=\"javascript:client.finish()\">返回商户</a>");
        });
        b.route("shop/order-generate", r -> checkout(s, r));
        // After paying from the checkout: the order's state, which billing never confirms.
        b.route("shop/query-order-state", r -> {
            // The gateway page hands the app the order's pay record, which the app asks about.
            Map<String, Object> buy = s.find("buyRecords", "buyRecordId", r.get("buyRecordId"));
            if (buy == null) {
                buy = s.find("buyRecords", "payRecordId", r.get("buyRecordId"));
            }
            return page("支付结果", buy == null ? "<p>订单不存在</p>"
                    : "<p>订单 " + buy.get("buyRecordId") + ("DELIVERY".equals(buy.get("payState")) ? " 货到付款" : " 未支付") + "</p>");
        });
        // The gateway's pay-password pages; the form posts back to customer/savePayPassword.
        b.route("customer/setPayPassword", r -> payPasswordForm(s, r.get("cusId"), false));
        b.route("customer/motifyPayPassword", r -> payPasswordForm(s, r.get("cusId"), true));
        b.route("customer/savePayPassword", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            if (user == null) {
                return page("支付密码", "<p>用户不存在</p>");
            }
            String old = String.valueOf(user.get("payPassword"));
            boolean modify = !old.isEmpty() && !"null".equals(old);
            if (modify && !old.equals(r.get("oldPayPassword"))) {
                return page("修改支付密码", "<p>原支付密码错误</p><a href=\"soha:close?1\">关闭</a>");
            }
            if (!r.get("payPassword").matches("\\d{6}") || !r.get("payPassword").equals(r.get("payPassword2"))) {
                return page("支付密码", "<p>请输入两次相同的6位数字密码</p><a href=\"soha:close?1\">关闭</a>");
            }
            user.put("payPassword", r.get("payPassword"));
            if ("NOT_SET_PAY_PASSWORD".equals(user.get("cusState"))) {
                user.put("cusState", "NORMAL");
            }
            return page("支付密码", "<p>" + (modify ? "支付密码修改成功" : "支付密码设置成功")
                    + "</p><a href=\"javascript:client.finish()\">完成</a>");
        });
    }

    /**
     * The gateway's checkout of the user's unpaid order at a shop (a row of any area's table with
     * the user's cusId, the shopId, a payRecordId and an amount): first the delivery address, which
     * the order then keeps, then the pay link.
     */
    private static Backend.Page checkout(State s, Backend.Request r) {
        Map<String, Object> order = null;
        s.table("payRecords");
        s.table("buyRecords");
        for (Map.Entry<String, List<Map<String, Object>>> table : new ArrayList<>(s.tables.entrySet())) {
            for (Map<String, Object> row : table.getValue()) {
                if (!table.getKey().equals("buyRecords") && r.get("cusId").equals(State.str(row.get("cusId")))
                        && (r.get("shopId").equals(State.str(row.get("shopId"))) || r.get("shopId").equals(State.str(row.get("storeId"))))
                        && row.get("payRecordId") != null && money(row) != null && unpaid(row) && !closed(s, row, State.str(row.get("payRecordId")))) {
                    order = row;
                }
            }
        }
        if (order == null) {
            return page("确认订单", "<p>没有待支付的订单</p><a href=\"soha:close?1\">关闭</a>");
        }
        Map<String, Object> address = r.get("addressId").isEmpty() ? null : anyRow(s, "addressId", r.get("addressId"));
        if (address != null && !r.get("cusId").equals(State.str(address.get("cusId")))) {
            address = null;
        }
        String head = "<p>" + esc(first(order, NAME, "订单")) + "</p><p>应付金额 ¥" + money(order) + "</p>";
        if (address == null) {
            return page("确认订单", head + "<p>请选择收货地址</p><a href=\"soha:address?2&shopId=" + esc(r.get("shopId")) + "\">选择收货地址</a>");
        }
        order.put("addressId", address.get("addressId"));
        Object communityId = order.containsKey("communityId") ? order.get("communityId") : address.get("communityId");
        return page("确认订单", head + "<p>收货地址 " + esc(first(address, Arrays.asList("nodeFullVal", "address", "addressName", "addressDetail"), ""))
                + "</p><a href=\"soha:buyMoney?3&communityId=" + State.str(communityId) + "&payRecordId=" + State.str(order.get("payRecordId"))
                + "&payType=" + order.getOrDefault("payType", "PRODUCT") + "\">去支付</a>");
    }

    private static Backend.Page payPasswordForm(State s, String cusId, boolean modify) {
        Map<String, Object> user = s.find("users", "cusId", cusId);
        if (user == null) {
            return page("支付密码", "<p>请先登录</p>");
        }
        if (!modify && "NOT_REAL_NAME".equals(user.get("cusState"))) {
            return page("设置支付密码", "<p>请先完成实名认证</p><a href=\"soha:close?1\">关闭</a>");
        }
        return page(modify ? "修改支付密码" : "设置支付密码",
                "<form method=\"post\" action=\"/interface/customer/savePayPassword\">"
                        + "<input type=\"hidden\" name=\"cusId\" value=\"" + esc(cusId) + "\">"
                        + (modify ? "<input type=\"password\" name=\"oldPayPassword\" placeholder=\"原支付密码\">" : "")
                        + "<input type=\"password\" name=\"payPassword\" placeholder=\"6位数字支付密码\">"
                        + "<input type=\"password\" name=\"payPassword2\" placeholder=\"再次输入\">"
                        + "<button>确定</button></form><a href=\"soha:close?1\">取消</a>");
    }

    private static Backend.Page page(String title, String body) {
        return new Backend.Page("<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The user of the request's cusId, or else the one its login token belongs to. */
    private static Map<String, Object> user(State s, Backend.Request r) {
        if (!r.get("cusId").isEmpty()) {
            return s.find("users", "cusId", r.get("cusId"));
        }
        String token = r.headers.get("login-token");
        return token == null || token.isEmpty() ? null : s.find("users", "loginToken", token);
    }

    private static boolean boundTo(State s, Map<String, Object> user, String nodeId) {
        for (Map<String, Object> binding : s.where("bindings", "cusId", user.get("cusId"))) {
            if (nodeId.equals(State.str(binding.get("nodeId")))) {
                return true;
            }
        }
        return false;
    }

    /** The record to pay: a FEE record of this area, or any area's row naming the id. */
    private static Map<String, Object> record(State s, String payRecordId) {
        Map<String, Object> record = s.find("payRecords", "payRecordId", payRecordId);
        if (record != null || payRecordId.isEmpty()) {
            return record;
        }
        Map<String, Object> found = null;
        for (Map.Entry<String, List<Map<String, Object>>> table : s.tables.entrySet()) {
            if (table.getKey().equals("buyRecords")) {
                continue;
            }
            for (Map<String, Object> row : table.getValue()) {
                if (payRecordId.equals(State.str(row.get("payRecordId"))) || payRecordId.equals(State.str(row.get("thirdOrderNum")))) {
                    if (money(row) != null) {
                        return row;
                    }
                    found = found == null ? row : found;
                }
            }
        }
        return found;
    }

    /** A FEE record paid or released, or any record already placed as cash on delivery. */
    private static boolean closed(State s, Map<String, Object> record, String payRecordId) {
        if (s.table("payRecords").contains(record) && !"NO_PAY".equals(record.get("state"))) {
            return true;
        }
        for (Map<String, Object> buy : s.where("buyRecords", "payRecordId", payRecordId)) {
            if ("DELIVERY".equals(buy.get("payState"))) {
                return true;
            }
        }
        return false;
    }

    /** An order still to pay: its state (payState, or a FEE record's state) is NO_PAY. */
    private static boolean unpaid(Map<String, Object> row) {
        return "NO_PAY".equals(row.containsKey("payState") ? row.get("payState") : row.get("state"));
    }

    private static Map<String, Object> anyRow(State s, String field, String value) {
        for (List<Map<String, Object>> table : s.tables.values()) {
            for (Map<String, Object> row : table) {
                if (value.equals(State.str(row.get(field)))) {
                    return row;
                }
            }
        }
        return null;
    }

    private static Map<String, Object> orderInfo(State s, Map<String, Object> buy, String id) {
        Map<String, Object> record = buy.containsKey("payRecordId") ? record(s, State.str(buy.get("payRecordId"))) : null;
        Map<String, Object> data = new LinkedHashMap<>();
        Double money = money(buy);
        data.put("payMoney", money != null ? money : record != null ? money(record) : null);
        data.put("storeName", first(buy, NAME, record != null ? first(record, NAME, "订单") : "订单"));
        data.put("payRecordId", buy.containsKey("payRecordId") ? State.str(buy.get("payRecordId")) : id);
        data.put("payTime", buy.containsKey("payTime") ? buy.get("payTime") : "");
        return data;
    }

    private static boolean offered(Map<String, Object> mode, String payType) {
        List<?> types = (List<?>) mode.get("payTypes");
        return payType.isEmpty() ? types.containsAll(Arrays.asList("FEE", "PRODUCT", "STORE", "EXPRESS")) : types.contains(payType);
    }

    private static Double money(Map<String, Object> row) {
        for (String key : MONEY) {
            Object v = row.get(key);
            if (v instanceof Number || (v instanceof String && ((String) v).matches("\\d+(\\.\\d+)?"))) {
                return round(num(v));
            }
        }
        return null;
    }

    private static String first(Map<String, Object> row, List<String> keys, String otherwise) {
        for (String key : keys) {
            if (row.get(key) != null && !String.valueOf(row.get(key)).isEmpty()) {
                return String.valueOf(row.get(key));
            }
        }
        return otherwise;
    }

    private static double num(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
