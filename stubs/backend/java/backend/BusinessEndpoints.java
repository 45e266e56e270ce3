/*
 * Part of the server stand-in (see Backend): the endpoints of the merchant module, push and the message centre,
 * computed from the request and State. A store owner (cusIdentity STORE) owns the stores that
 * rows of "merchantStores" name (storeId of the service area's serviceStores); its orders are the
 * residents' service orders at those stores, rows of "serviceOrders" (ServiceEndpoints: payStoreState
 * STANDARD or FLEXIBLE, payState, nameInfo, payMoney, products, logs); the message centre reads
 * "messages" (see Push). The merchant's actions move an order on, log it and push "cusStoreOrder"
 * to its buyer.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class BusinessEndpoints {

    private static final Map<String, String> STATE_NAMES = new LinkedHashMap<>();

    static {
        STATE_NAMES.put("WAITINGLIST", "待接单");
        STATE_NAMES.put("RESERVATION", "待确认预约");
        STATE_NAMES.put("INSERVICE", "服务中");
        STATE_NAMES.put("NO_PAY", "待付款");
        STATE_NAMES.put("FINISH", "已完成");
        STATE_NAMES.put("CANCELLED", "已取消");
        STATE_NAMES.put("EXPIRED", "已过期");
    }

    private BusinessEndpoints() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.route("store/store-order-list", r -> orderList(s, r, "STANDARD"));
        b.route("store/store-appointment-order-list", r -> orderList(s, r, "FLEXIBLE"));
        b.route("store/store-order-info", r -> {
            Map<String, Object> order = merchantOrder(s, r);
            if (order == null) {
                return Backend.fail("订单不存在");
            }
            return Backend.ok("", detail(s, order));
        });
        b.route("store/merchant-order-affirm", r -> {
            Map<String, Object> order = merchantOrder(s, r);
            if (order == null) {
                return Backend.fail("订单不存在");
            }
            String state = String.valueOf(order.get("payState"));
            if ("WAITINGLIST".equals(state) || "RESERVATION".equals(state)) {
                return move(s, r, order, "INSERVICE", "商家已接单");
            }
            if (!"INSERVICE".equals(state)) {
                return Backend.fail("订单当前状态不能确认");
            }
            if ("FLEXIBLE".equals(order.get("payStoreState"))) {
                double money;
                try {
                    money = Double.parseDouble(r.get("money").trim());
                } catch (NumberFormatException e) {
                    return Backend.fail("请输入正确的金额");
                }
                if (money <= 0) {
                    return Backend.fail("请输入正确的金额");
                }
                order.put("payMoney", money);
                return move(s, r, order, "NO_PAY", "服务完成，待付款");
            }
            return move(s, r, order, "FINISH", "服务完成");
        });
        b.route("store/cancel-store-order", r -> {
            Map<String, Object> order = merchantOrder(s, r);
            if (order == null) {
                return Backend.fail("订单不存在");
            }
            if (!"RESERVATION".equals(order.get("payState")) && !"WAITINGLIST".equals(order.get("payState"))) {
                return Backend.fail("订单当前状态不能取消");
            }
            return move(s, r, order, "CANCELLED", "商家取消订单");
        });
        b.route("store/delete-store-order", r -> {
            Map<String, Object> order = merchantOrder(s, r);
            if (order == null) {
                return Backend.fail("订单不存在");
            }
            String state = String.valueOf(order.get("payState"));
            if (!"FINISH".equals(state) && !"CANCELLED".equals(state) && !"EXPIRED".equals(state)) {
                return Backend.fail("订单未结束，不能删除");
            }
            order.put("deletedByStore", true);
            return Backend.ok("删除成功", null);
        });
        b.route("personal/cus-message-List", r -> {
            List<Map<String, Object>> all = new ArrayList<>(s.where("messages", "cusId", r.get("cusId")));
            all.sort((x, y) -> String.valueOf(y.get("dateTime")).compareTo(String.valueOf(x.get("dateTime"))));
            int page = r.get("p").isEmpty() ? 1 : Integer.parseInt(r.get("p"));
            int from = Math.min((page - 1) * Endpoints.PAGE_SIZE, all.size());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : all.subList(from, Math.min(from + Endpoints.PAGE_SIZE, all.size()))) {
                rows.add(messageView(m));
            }
            Map<String, Object> m = Backend.ok("", rows);
            m.put("pageTotal", (all.size() + Endpoints.PAGE_SIZE - 1) / Endpoints.PAGE_SIZE);
            return m;
        });
        b.route("personal/read-message", r -> {
            for (Map<String, Object> m : s.where("messages", "cusId", r.get("cusId"))) {
                if (r.get("msgId").equals(State.str(m.get("msgId")))) {
                    m.put("isRead", "READ");
                    return Backend.ok("", messageView(m));
                }
            }
            return Backend.fail("消息不存在");
        });
    }

    /** The logged-in store owner of the request, or null. */
    private static Map<String, Object> owner(State s, Backend.Request r) {
        Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
        if (user == null || !"STORE".equals(user.get("cusIdentity")) || user.get("loginToken") == null
                || !user.get("loginToken").equals(r.headers.get("login-token"))) {
            return null;
        }
        return user;
    }

    /** The orders placed at the owner's stores (not deleted by the store), newest first. */
    private static List<Map<String, Object>> ordersOf(State s, String cusId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> store : s.where("merchantStores", "cusId", cusId)) {
            for (Map<String, Object> order : s.where("serviceOrders", "storeId", store.get("storeId"))) {
                if (!Boolean.TRUE.equals(order.get("deletedByStore"))) {
                    out.add(order);
                }
            }
        }
        out.sort((x, y) -> String.valueOf(y.get("payTime")).compareTo(String.valueOf(x.get("payTime"))));
        return out;
    }

    private static Map<String, Object> merchantOrder(State s, Backend.Request r) {
        Map<String, Object> user = owner(s, r);
        if (user == null) {
            return null;
        }
        for (Map<String, Object> order : ordersOf(s, r.get("cusId"))) {
            if (r.get("payRecordId").equals(State.str(order.get("payRecordId")))) {
                return order;
            }
        }
        return null;
    }

    private static Object orderList(State s, Backend.Request r, String kind) {
        if (owner(s, r) == null) {
            return Backend.fail("请以商户身份登录");
        }
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> order : ordersOf(s, r.get("cusId"))) {
            if (kind.equals(order.get("payStoreState"))) {
                all.add(order);
            }
        }
        int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
        int from = Math.min((page - 1) * Endpoints.PAGE_SIZE, all.size());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> order : all.subList(from, Math.min(from + Endpoints.PAGE_SIZE, all.size()))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("payRecordId", State.str(order.get("payRecordId")));
            row.put("payState", STATE_NAMES.get(String.valueOf(order.get("payState"))));
            row.put("serveName", order.get("nameInfo"));
            row.put("money", ShopEndpoints.money(order.get("payMoney")));
            row.put("show", String.valueOf(waitsForStore(order)));
            row.put("payTime", order.get("payTime"));
            Map<String, Object> community = s.find("communities", "communityId", order.get("communityId"));
            row.put("communityName", community == null ? "" : community.get("communityName"));
            row.put("imgUrl", order.get("imgUrl"));
            rows.add(row);
        }
        Map<String, Object> m = Backend.ok("", rows);
        m.put("totleSize", all.size());
        return m;
    }

    private static boolean waitsForStore(Map<String, Object> order) {
        String state = String.valueOf(order.get("payState"));
        return "WAITINGLIST".equals(state) || "RESERVATION".equals(state) || "INSERVICE".equals(state);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> detail(State s, Map<String, Object> order) {
        String state = String.valueOf(order.get("payState"));
        Map<String, Object> buyer = s.find("users", "cusId", order.get("cusId"));
        Map<String, Object> community = s.find("communities", "communityId", order.get("communityId"));

        Map<String, Object> head = new LinkedHashMap<>();
        head.put("payRecordId", State.str(order.get("payRecordId")));
        head.put("payStateName", STATE_NAMES.get(state));
        Map<String, Object> shop = new LinkedHashMap<>();
        shop.put("shopName", order.get("name"));
        List<Map<String, Object>> products = new ArrayList<>();
        for (Map<String, Object> p : (List<Map<String, Object>>) order.get("products")) {
            Map<String, Object> product = new LinkedHashMap<>(p);
            product.put("productPrice", ShopEndpoints.money(p.get("productPrice")));
            products.add(product);
        }
        shop.put("products", products);
        List<Map<String, Object>> eles = new ArrayList<>();
        eles.add(pair("下单时间", order.get("payTime")));
        eles.add(pair("所属小区", community == null ? "" : community.get("communityName")));
        if (order.get("appointmentTime") != null) {
            eles.add(pair("预约时间", order.get("appointmentTime")));
        }
        eles.add(pair("备注", order.get("payRemark") == null ? "" : order.get("payRemark")));
        eles.add(pair("订单金额", "¥" + ShopEndpoints.money(order.get("payMoney"))));

        List<Map<String, Object>> dataList = new ArrayList<>();
        dataList.add(single("order", head));
        dataList.add(single("shop", shop));
        dataList.add(single("elesMap", eles));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", dataList);
        data.put("payStoreState", order.get("payStoreState"));
        data.put("payState", state);
        data.put("show", false);
        data.put("hint", "FLEXIBLE".equals(order.get("payStoreState")) && "INSERVICE".equals(state)
                ? "服务完成后请填写实际金额" : "");
        List<Object> logs = new ArrayList<>((List<?>) order.get("logs"));
        java.util.Collections.reverse(logs);
        data.put("logs", logs);
        data.put("totalMoney", ShopEndpoints.money(order.get("payMoney")));
        data.put("phone", buyer == null ? "" : buyer.get("cusPhone"));
        return data;
    }

    /** Moves the order to the new state, logs it and pushes the change to its buyer. */
    private static Map<String, Object> move(State s, Backend.Request r, Map<String, Object> order, String state, String what) {
        order.put("payState", state);
        log(order, what, s.find("users", "cusId", r.get("cusId")), new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        Push.send(s, State.str(order.get("cusId")), "cusStoreOrder", "订单" + STATE_NAMES.get(state),
                order.get("nameInfo") + "：" + what);
        return Backend.ok("操作成功", null);
    }

    /** Adds a line to a store order's log: what happened, by whom (their log name), when. */
    @SuppressWarnings("unchecked")
    static void log(Map<String, Object> order, String what, Map<String, Object> by, String time) {
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("logState", what);
        log.put("user", by.get("cusLogName"));
        log.put("logTime", time);
        ((List<Object>) order.get("logs")).add(log);
    }

    private static Map<String, Object> messageView(Map<String, Object> m) {
        Map<String, Object> view = new LinkedHashMap<>(m);
        view.put("msgId", Integer.parseInt(State.str(m.get("msgId"))));
        return view;
    }

    private static Map<String, Object> pair(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("key", key);
        m.put("value", value);
        return m;
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
