/*
 * Part of the server stand-in (see Backend): the endpoints of the community shop,
 * computed from the request and State. Tables: shops, productLabels, products, trolleys (cart
 * rows), shopAddresses, coupons, couponCodes, shopOrders (pay records of payType PRODUCT, with
 * products and logs: payMoney is what is left to pay, goodsMoney, freight, couponMoney and credits
 * its parts), afterSales, appraisals; the home tab's SHOPORDER card is kept in events. Nothing here
 * takes money: generate-pay leaves the order NO_PAY for the pay screens (the pay area's endpoints
 * find it by payRecordId), or PAYED when nothing is to pay; an order the pay area placed as cash
 * on delivery (a DELIVERY row in its buyRecords) is PAYED, paid at the door.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers handlers that read request parameters and change State's tables in place. The cart
 * rows feed price, which builds an order that order-generate only shows and generate-pay stores,
 * taking stock, cart rows, the coupon and credits; a cancel through change gives them back. record
 * and the order list first turn cash-on-delivery orders PAYED, and each state change recounts the
 * SHOPORDER card in shopEvent. The shop/order-generate handler is read from b when register runs,
 * so requests without flush reach the pay area's handler only if that one was registered first.
 */
final class ShopEndpoints {

    private ShopEndpoints() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.route("shop/shop-home-page", r -> {
            Map<String, Object> shop = s.find("shops", "communityId", State.str(r.get("communityId")));
            if (shop == null) {
                return Backend.fail("本小区暂未开通超市");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("shop", shop);
            data.put("labels", s.where("productLabels", "shopId", State.str(shop.get("shopId"))));
            return Backend.ok("", data);
        });
        b.route("shop/index", r -> {
            Map<String, Object> community = s.find("communities", "communityId", State.str(r.get("communityId")));
            String name = community == null ? "" : String.valueOf(community.get("communityName"));
            return new Backend.Page("<html><head><meta charset=\"utf-8\"><title>小区超市</title></head><body><h1>"
                    + name + "小区超市</h1><p>本小区超市暂未在应用内开通，请到店选购。</p></body></html>");
        });
        b.route("shop/product-list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : s.where("products", "productLabelId", State.str(r.get("productLabelId")))) {
                out.add(productView(s, p, r.get("cusId")));
            }
            return Backend.ok("", out);
        });
        b.route("shop/product-info", r -> {
            Map<String, Object> p = s.find("products", "productId", State.str(r.get("productId")));
            if (p == null) {
                return new Backend.Page("<html><body><p>商品不存在</p></body></html>");
            }
            return new Backend.Page("<html><head><meta charset=\"utf-8\"><title>" + p.get("productName")
                    + "</title></head><body><h1>" + p.get("productName") + "</h1><p>" + p.get("productSpecification")
                    + " ¥" + money(p.get("productPrice")) + "</p><p>" + p.get("description") + "</p></body></html>");
        });
        b.route("shop/change-trolley", r -> {
            Map<String, Object> p = s.find("products", "productId", State.str(r.get("productId")));
            if (p == null) {
                return Backend.fail("商品不存在");
            }
            Map<String, Object> row = trolley(s, r.get("cusId"), r.get("productId"));
            int have = row == null ? 0 : (int) num(row.get("buyNum"));
            if ("YES".equals(r.get("state"))) {
                if (have + 1 > num(p.get("productSurplusNum"))) {
                    return Backend.fail("库存不足");
                }
                if (row == null) {
                    row = new LinkedHashMap<>();
                    row.put("trolleyId", s.newId());
                    row.put("cusId", r.get("cusId"));
                    row.put("shopId", p.get("shopId"));
                    row.put("productId", p.get("productId"));
                    row.put("checked", "YES");
                    s.table("trolleys").add(row);
                }
                row.put("buyNum", have + 1);
            } else if ("NO".equals(r.get("state"))) {
                if (row == null) {
                    return Backend.fail("购物车里没有该商品");
                }
                if (have <= 1) {
                    s.table("trolleys").remove(row);
                } else {
                    row.put("buyNum", have - 1);
                }
            } else {
                return Backend.fail("参数错误");
            }
            return Backend.ok("", null);
        });
        b.route("shop/cus-home-money", r -> {
            double amounts = 0;
            int count = 0;
            for (Map<String, Object> row : cart(s, r.get("cusId"), r.get("shopId"), false)) {
                Map<String, Object> p = s.find("products", "productId", State.str(row.get("productId")));
                amounts += num(p.get("productPrice")) * num(row.get("buyNum"));
                count += (int) num(row.get("buyNum"));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("amounts", amounts);
            data.put("num", count);
            return Backend.ok("", data);
        });
        b.route("shop/check-product", r -> cart(s, r.get("cusId"), r.get("shopId"), true).isEmpty()
                ? Backend.fail("请先在购物车勾选商品") : Backend.ok("", null));
        b.route("shop/cus-compile-trolley", r -> {
            List<Map<String, Object>> products = new ArrayList<>();
            for (Map<String, Object> row : cart(s, r.get("cusId"), r.get("shopId"), false)) {
                Map<String, Object> p = s.find("products", "productId", State.str(row.get("productId")));
                Map<String, Object> v = new LinkedHashMap<>(p);
                v.put("trolleyId", row.get("trolleyId"));
                v.put("buyNum", row.get("buyNum"));
                v.put("checked", row.get("checked"));
                // YES: in stock (the cart row shows its sold-out mark for NO)
                v.put("productSoldOut", num(p.get("productSurplusNum")) > 0 ? "YES" : "NO");
                products.add(v);
            }
            Map<String, Object> m = Backend.ok("", null);
            m.put("products", products);
            return m;
        });
        b.route("shop/cus-trolley-money", r -> Backend.ok("", goodsMoney(s, cart(s, r.get("cusId"), r.get("shopId"), true))));
        b.route("shop/compile-trolley", r -> {
            String checked = r.get("checked");
            if (!"YES".equals(checked) && !"NO".equals(checked)) {
                return Backend.fail("参数错误");
            }
            for (Map<String, Object> row : cart(s, r.get("cusId"), r.get("shopId"), false)) {
                if (r.get("trolleyId").isEmpty() || r.get("trolleyId").equals(State.str(row.get("trolleyId")))) {
                    row.put("checked", checked);
                }
            }
            return Backend.ok("", null);
        });
        b.route("shop/cus-node-address", r -> Backend.ok("", s.where("shopAddresses", "cusId", State.str(r.get("cusId")))));
        b.route("shop/choose-address", r -> {
            Map<String, Object> address = s.find("shopAddresses", "addressId", State.str(r.get("addressId")));
            if (address == null || !r.get("cusId").equals(State.str(address.get("cusId")))) {
                return Backend.fail("地址不存在");
            }
            for (Map<String, Object> a : s.where("shopAddresses", "cusId", State.str(r.get("cusId")))) {
                a.put("chosen", a == address);
            }
            return Backend.ok("修改成功", null);
        });
        b.route("shop/node-bing-address", r -> {
            Map<String, Object> node = s.find("nodes", "nodeId", State.str(r.get("nodeId")));
            Map<String, Object> user = s.find("users", "cusId", State.str(r.get("cusId")));
            if (node == null || user == null) {
                return Backend.fail("房间不存在");
            }
            Map<String, Object> community = s.find("communities", "communityId", State.str(node.get("communityId")));
            String full = String.valueOf(node.get("nodeFullVal"));
            String area = community == null ? "" : String.valueOf(community.get("communityName"));
            for (Map<String, Object> a : s.where("shopAddresses", "cusId", State.str(r.get("cusId")))) {
                a.put("chosen", false);
            }
            Map<String, Object> address = new LinkedHashMap<>();
            address.put("addressId", Integer.parseInt(s.newId()));
            address.put("cusId", r.get("cusId"));
            address.put("nodeId", r.get("nodeId"));
            address.put("addressPerson", user.get("cusName"));
            address.put("addressPhone", user.get("cusPhone"));
            address.put("addressArea", area);
            address.put("addressDetail", full.startsWith(area) ? full.substring(area.length()).trim() : full);
            address.put("chosen", true);
            s.table("shopAddresses").add(address);
            return Backend.ok("添加成功", address);
        });
        b.route("shop/select-coupon", r -> {
            Map<String, Object> coupon = s.find("coupons", "couponId", State.str(r.get("couponId")));
            if (coupon == null || !r.get("cusId").equals(State.str(coupon.get("cusId")))
                    || !usable(coupon, coupon.get("shopId"), goodsMoney(s, cart(s, r.get("cusId"), State.str(coupon.get("shopId")), true)))) {
                return Backend.fail("该优惠券不可用");
            }
            pending(s, r.get("cusId")).put("couponId", coupon.get("couponId"));
            return Backend.ok("", null);
        });
        // The pay gateway's page (SinaWebViewActivity) asks this path too, with no flush: that
        // one stays the pay area's.
        Backend.Endpoint gatewayPage = b.handler("shop/order-generate");
        b.route("shop/order-generate", r -> {
            if (gatewayPage != null && !r.params.containsKey("flush")) {
                return gatewayPage.handle(r);
            }
            Map<String, Object> shop = s.find("shops", "shopId", State.str(r.get("shopId")));
            List<Map<String, Object>> rows = cart(s, r.get("cusId"), r.get("shopId"), true);
            if (shop == null || rows.isEmpty()) {
                return Backend.fail("请先在购物车勾选商品");
            }
            Map<String, Object> pending = pending(s, r.get("cusId"));
            if (!"YES".equals(r.get("flush"))) {
                pending.remove("couponId");
            }
            Map<String, Object> order = price(s, r.get("cusId"), shop, rows, pending.get("couponId"), !"NO".equals(r.get("employ")));
            return detail(s, order, true);
        });
        b.route("shop/generate-pay", r -> {
            Map<String, Object> shop = s.find("shops", "shopId", State.str(r.get("shopId")));
            List<Map<String, Object>> rows = cart(s, r.get("cusId"), r.get("shopId"), true);
            if (shop == null || rows.isEmpty()) {
                return Backend.fail("请先在购物车勾选商品");
            }
            Map<String, Object> address = s.find("shopAddresses", "addressId", State.str(r.get("addressId")));
            if (address == null || !r.get("cusId").equals(State.str(address.get("cusId")))) {
                return Backend.fail("请选择收货地址");
            }
            for (Map<String, Object> row : rows) {
                Map<String, Object> p = s.find("products", "productId", State.str(row.get("productId")));
                if (num(row.get("buyNum")) > num(p.get("productSurplusNum"))) {
                    return Backend.fail(p.get("productName") + "库存不足");
                }
            }
            String couponId = r.get("couponId");
            if (!couponId.isEmpty() && !couponId.equals("-1")) {
                Map<String, Object> coupon = s.find("coupons", "couponId", couponId);
                if (coupon == null || !r.get("cusId").equals(State.str(coupon.get("cusId")))
                        || !usable(coupon, shop.get("shopId"), goodsMoney(s, rows))) {
                    return Backend.fail("该优惠券不可用");
                }
            } else {
                couponId = null;
            }
            Map<String, Object> order = price(s, r.get("cusId"), shop, rows, couponId, !"NO".equals(r.get("employ")));
            order.put("addressId", address.get("addressId"));
            order.put("payRecordId", s.newId());
            String now = now();
            Map<String, Object> user = s.find("users", "cusId", State.str(r.get("cusId")));
            List<Map<String, Object>> logs = new ArrayList<>();
            logs.add(log("下单", String.valueOf(user.get("cusLogName")), now));
            order.put("logs", logs);
            order.put("payTime", now);
            for (Map<String, Object> row : rows) {
                Map<String, Object> p = s.find("products", "productId", State.str(row.get("productId")));
                p.put("productSurplusNum", num(p.get("productSurplusNum")) - num(row.get("buyNum")));
                s.table("trolleys").remove(row);
            }
            if (couponId != null) {
                s.find("coupons", "couponId", couponId).put("couponStatus", "USED");
            }
            user.put("cusCreditsUsable", Math.round(num(user.get("cusCreditsUsable")) - num(order.get("credits")) * 100));
            pending(s, r.get("cusId")).remove("couponId");
            boolean free = num(order.get("realMoney")) == 0;
            order.put("payState", free ? "PAYED" : "NO_PAY");
            if (free) {
                order.put("buyRecordId", order.get("payRecordId"));
            }
            s.table("shopOrders").add(order);
            shopEvent(s, r.get("cusId"), State.str(order.get("communityId")));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put(free ? "buyRecordId" : "payRecordId", order.get("payRecordId"));
            data.put("payType", "PRODUCT");
            data.put("communityId", order.get("communityId"));
            Map<String, Object> m = Backend.ok("", data);
            m.put("correctCode", free ? "DO_NOT_HAVE_TO_PAY" : "HAVE_TO_PAY");
            return m;
        });
        b.route("cash/pay-record-info", r -> {
            Map<String, Object> order = record(s, r);
            return order == null ? Backend.fail("订单不存在") : detail(s, order, false);
        });
        b.route("cash/pay-record-list", r -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> o : s.where("shopOrders", "cusId", State.str(r.get("cusId")))) {
                if (placed(s, o)) {
                    shopEvent(s, r.get("cusId"), State.str(o.get("communityId")));
                }
                if (o.get("deleted") == null) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("payRecordId", o.get("payRecordId"));
                    row.put("payType", o.get("payType"));
                    row.put("payState", STATE_NAMES.get(o.get("payState")));
                    row.put("payTime", o.get("payTime"));
                    row.put("payMoney", o.get("realMoney"));
                    List<Map<String, Object>> products = (List<Map<String, Object>>) o.get("products");
                    row.put("productImg", products == null || products.isEmpty() ? o.get("productImg") : products.get(0).get("productImg"));
                    all.add(0, row);
                }
            }
            all.sort((a, c) -> String.valueOf(c.get("payTime")).compareTo(String.valueOf(a.get("payTime"))));
            int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
            int from = Math.min((page - 1) * Endpoints.PAGE_SIZE, all.size());
            Map<String, Object> m = Backend.ok("", new ArrayList<>(all.subList(from, Math.min(from + Endpoints.PAGE_SIZE, all.size()))));
            m.put("totalPage", Math.max(1, (all.size() + Endpoints.PAGE_SIZE - 1) / Endpoints.PAGE_SIZE));
            return m;
        });
        b.route("cash/cancel-order", r -> change(s, r, "NO_PAY FAILED RESERVATION WAITINGLIST", "CANCELLED", "订单已取消", "该订单不能取消"));
        b.route("cash/cus-confirm", r -> change(s, r, "PAYED", "NOAPPRAISE", "已确认收货", "该订单不能确认收货"));
        b.route("cash/delete-order", r -> change(s, r, "CANCELLED EXPIRED NOAPPRAISE FINISH", null, "订单已删除", "该订单不能删除"));
        b.route("cash/after-sale-list", r -> products(s, r));
        b.route("cash/into-appraisal-list", r -> products(s, r));
        b.route("cash/into-after-sale", r -> record(s, r) == null ? Backend.fail("订单不存在")
                : Backend.ok("", java.util.Arrays.asList("商品破损", "商品与描述不符", "少送漏送", "其他")));
        b.route("cash/add-after-sale", r -> {
            Map<String, Object> order = record(s, r);
            if (order == null || !"PAYED NOAPPRAISE FINISH".contains(String.valueOf(order.get("payState")))) {
                return Backend.fail("该订单不能申请售后");
            }
            Map<String, Object> product = product(order, r.get("productId"));
            if (product == null) {
                return Backend.fail("订单里没有该商品");
            }
            if (r.get("applyCause").trim().isEmpty()) {
                return Backend.fail("您还未填写售后问题");
            }
            if ("PENDING".equals(product.get("afterSaleState"))) {
                return Backend.fail("该商品的售后申请正在处理");
            }
            product.put("afterSaleState", "PENDING");
            Map<String, Object> sale = new LinkedHashMap<>();
            sale.put("afterSaleId", s.newId());
            sale.put("payRecordId", order.get("payRecordId"));
            sale.put("cusId", r.get("cusId"));
            sale.put("productId", r.get("productId"));
            sale.put("applyCause", r.get("applyCause").trim());
            sale.put("state", "PENDING");
            s.table("afterSales").add(sale);
            Map<String, Object> user = s.find("users", "cusId", State.str(r.get("cusId")));
            ((List<Map<String, Object>>) order.get("logs")).add(log("申请售后：" + product.get("productName"), String.valueOf(user.get("cusLogName")), now()));
            shopEvent(s, r.get("cusId"), State.str(order.get("communityId")));
            return Backend.ok("售后申请已提交", null);
        });
        b.route("cus-appraisal", r -> appraise(s, r, null));
        b.route("cus-update-appraisal", r -> {
            Map<String, Object> old = s.find("appraisals", "appraisalId", State.str(r.get("appraisalId")));
            if (old == null || old.get("parent") != null || !r.get("cusId").equals(State.str(old.get("cusId")))) {
                return Backend.fail("评价不存在");
            }
            return appraise(s, r, old);
        });
        b.route("appraisal-list", r -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> a : s.where("appraisals", "changId", State.str(r.get("changId")))) {
                if (r.get("appraisalType").equals(a.get("appraisalType")) && a.get("parent") == null) {
                    all.add(0, appraisalView(s, a));
                }
            }
            all.sort((a, c) -> String.valueOf(c.get("dateTime")).compareTo(String.valueOf(a.get("dateTime"))));
            // "count": a store's page asks for its top three
            int count = r.get("count").isEmpty() ? Endpoints.PAGE_SIZE : Integer.parseInt(r.get("count"));
            int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
            int from = Math.min((page - 1) * count, all.size());
            Map<String, Object> m = Backend.ok("", new ArrayList<>(all.subList(from, Math.min(from + count, all.size()))));
            m.put("total", all.size());
            m.put("totalPage", (all.size() + count - 1) / count);
            return m;
        });
        b.route("cus-appraisal-list", r -> {
            Map<String, Object> latest = null;
            List<Map<String, Object>> history = new ArrayList<>();
            for (Map<String, Object> a : s.where("appraisals", "cusId", State.str(r.get("cusId")))) {
                if (r.get("changId").equals(State.str(a.get("changId"))) && r.get("appraisalType").equals(a.get("appraisalType"))
                        && (r.get("payRecordId").isEmpty() || r.get("payRecordId").equals(State.str(a.get("payRecordId"))))) {
                    if (a.get("parent") == null) {
                        latest = a;
                    } else {
                        history.add(0, appraisalView(s, a));
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("appraisal", latest == null ? null : appraisalView(s, latest));
            data.put("appraisals", history);
            return Backend.ok("", data);
        });
        b.route("coupon/cus-coupon-list", r -> Backend.ok("", s.where("coupons", "cusId", State.str(r.get("cusId")))));
        b.route("coupon/cus-usable-coupon-list", r -> {
            double goods = goodsMoney(s, cart(s, r.get("cusId"), r.get("shopId"), true));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : s.where("coupons", "cusId", State.str(r.get("cusId")))) {
                if (usable(c, r.get("shopId"), goods)) {
                    out.add(c);
                }
            }
            return Backend.ok("", out);
        });
        b.route("coupon/cus-gain-coupon", r -> {
            String code = r.get("couponCode").trim();
            Map<String, Object> template = null;
            for (Map<String, Object> c : s.table("couponCodes")) {
                if (code.equalsIgnoreCase(String.valueOf(c.get("couponCode")))) {
                    template = c;
                }
            }
            if (template == null) {
                return Backend.fail("兑换码无效");
            }
            for (Map<String, Object> c : s.where("coupons", "cusId", State.str(r.get("cusId")))) {
                if (template.get("couponCode").equals(c.get("couponCode"))) {
                    return Backend.fail("您已兑换过该优惠券");
                }
            }
            Map<String, Object> coupon = new LinkedHashMap<>(template);
            coupon.put("couponId", Integer.parseInt(s.newId()));
            coupon.put("cusId", r.get("cusId"));
            coupon.put("couponStatus", "UNUSED");
            s.table("coupons").add(coupon);
            return Backend.ok("兑换成功", null);
        });
    }

    private static final Map<Object, String> STATE_NAMES = new LinkedHashMap<>();

    static {
        STATE_NAMES.put("NO_PAY", "待付款");
        STATE_NAMES.put("FAILED", "交易失败");
        STATE_NAMES.put("PAYED", "待收货");
        STATE_NAMES.put("CANCELLED", "已取消");
        STATE_NAMES.put("EXPIRED", "已失效");
        STATE_NAMES.put("NOAPPRAISE", "待评价");
        STATE_NAMES.put("FINISH", "已完成");
        STATE_NAMES.put("RESERVATION", "已预约"); // a service order's (area 13)
        STATE_NAMES.put("INSERVICE", "服务中");
        STATE_NAMES.put("WAITINGLIST", "排队中");
    }

    static double num(Object v) {
        return v == null || "".equals(v) ? 0 : v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
    }

    static String money(Object v) {
        return String.format(Locale.US, "%.2f", num(v));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static Map<String, Object> log(String state, String user, String time) {
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("logState", state);
        log.put("user", user);
        log.put("logTime", time);
        return log;
    }

    /** The product as the lists show it, with the user's count in the cart. */
    private static Map<String, Object> productView(State s, Map<String, Object> p, String cusId) {
        Map<String, Object> v = new LinkedHashMap<>(p);
        Map<String, Object> row = trolley(s, cusId, State.str(p.get("productId")));
        v.put("buyNum", row == null ? 0 : row.get("buyNum"));
        return v;
    }

    private static Map<String, Object> trolley(State s, String cusId, String productId) {
        for (Map<String, Object> row : s.where("trolleys", "cusId", cusId)) {
            if (productId.equals(State.str(row.get("productId")))) {
                return row;
            }
        }
        return null;
    }

    /** The user's cart rows in the shop, all or only the ticked ones. */
    private static List<Map<String, Object>> cart(State s, String cusId, String shopId, boolean checkedOnly) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : s.where("trolleys", "cusId", cusId)) {
            if (shopId.equals(State.str(row.get("shopId"))) && (!checkedOnly || "YES".equals(row.get("checked")))) {
                out.add(row);
            }
        }
        return out;
    }

    private static double goodsMoney(State s, List<Map<String, Object>> rows) {
        double sum = 0;
        for (Map<String, Object> row : rows) {
            sum += num(s.find("products", "productId", State.str(row.get("productId"))).get("productPrice")) * num(row.get("buyNum"));
        }
        return sum;
    }

    private static boolean usable(Map<String, Object> coupon, Object shopId, double goods) {
        return "UNUSED".equals(coupon.get("couponStatus")) && State.str(shopId).equals(State.str(coupon.get("shopId")))
                && goods >= num(coupon.get("reach")) && goods > 0;
    }

    /** What the user is choosing for the order being placed (the coupon picked). */
    private static Map<String, Object> pending(State s, String cusId) {
        Map<String, Object> p = s.find("shopPending", "cusId", cusId);
        if (p == null) {
            p = new LinkedHashMap<>();
            p.put("cusId", cusId);
            s.table("shopPending").add(p);
        }
        return p;
    }

    /** An order of the ticked cart rows: goods, freight, coupon, credits (100 a yuan) and what is left to pay. */
    private static Map<String, Object> price(State s, String cusId, Map<String, Object> shop, List<Map<String, Object>> rows,
                                             Object couponId, boolean employ) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("cusId", cusId);
        order.put("payType", "PRODUCT");
        order.put("shopId", shop.get("shopId"));
        order.put("communityId", shop.get("communityId"));
        List<Map<String, Object>> products = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> p = s.find("products", "productId", State.str(row.get("productId")));
            Map<String, Object> v = new LinkedHashMap<>();
            for (String k : new String[]{"productId", "shopId", "productName", "productImg", "productSpecification", "productPrice"}) {
                v.put(k, p.get(k));
            }
            v.put("buyNum", row.get("buyNum"));
            v.put("afterSaleState", "NONE");
            v.put("appraisalState", "NONE");
            products.add(v);
        }
        order.put("products", products);
        double goods = goodsMoney(s, rows);
        double freight = goods >= num(shop.get("freeReach")) ? 0 : num(shop.get("freight"));
        Map<String, Object> coupon = couponId == null ? null : s.find("coupons", "couponId", State.str(couponId));
        double couponMoney = coupon == null ? 0 : "discount".equals(coupon.get("template"))
                ? Math.round(goods * (10 - num(coupon.get("discount")))) / 10.0 : Math.min(goods, num(coupon.get("money")));
        double left = goods + freight - couponMoney;
        double credits = employ ? Math.min(left, Math.floor(num(s.find("users", "cusId", cusId).get("cusCreditsUsable"))) / 100) : 0;
        order.put("goodsMoney", goods);
        order.put("freight", freight);
        order.put("couponId", coupon == null ? null : coupon.get("couponId"));
        order.put("couponMoney", couponMoney);
        order.put("credits", credits);
        order.put("realMoney", Math.round((left - credits) * 100) / 100.0);
        // what the pay screens read: the amount, the shop, what was bought
        order.put("payMoney", order.get("realMoney"));
        order.put("shopName", shop.get("shopName"));
        StringBuilder info = new StringBuilder();
        for (Map<String, Object> p : products) {
            info.append(info.length() == 0 ? "" : "，").append(p.get("productName")).append(" x").append(State.str(p.get("buyNum")));
        }
        order.put("nameInfo", info.toString());
        Map<String, Object> address = null;
        for (Map<String, Object> a : s.where("shopAddresses", "cusId", cusId)) {
            if (Boolean.TRUE.equals(a.get("chosen")) || address == null) {
                address = a;
            }
        }
        order.put("addressId", address == null ? null : address.get("addressId"));
        order.put("employ", employ);
        return order;
    }

    /** The order as OrderDetailActivity reads it: order, address, shop and products, amounts, logs. */
    private static Map<String, Object> detail(State s, Map<String, Object> order, boolean placing) {
        List<Map<String, Object>> data = new ArrayList<>();
        String cusId = State.str(order.get("cusId"));
        if (!placing) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("payRecordId", order.get("payRecordId"));
            info.put("payStateName", STATE_NAMES.get(order.get("payState")));
            data.add(entry("order", info));
        }
        Map<String, Object> address = order.get("addressId") == null ? null : s.find("shopAddresses", "addressId", State.str(order.get("addressId")));
        if (address == null && (placing || "PRODUCT".equals(order.get("payType")))) {
            address = new LinkedHashMap<>();
            address.put("addressId", 0);
            address.put("addressPerson", "请添加收货地址");
            address.put("addressPhone", "");
            address.put("addressArea", "");
            address.put("addressDetail", "");
        }
        if (address != null) {
            data.add(entry("address", address));
        }
        Map<String, Object> shop = new LinkedHashMap<>();
        Map<String, Object> seller = s.find("shops", "shopId", State.str(order.get("shopId")));
        shop.put("shopName", seller == null ? order.get("name") : seller.get("shopName"));
        shop.put("products", order.get("products") == null ? new ArrayList<>() : order.get("products"));
        data.add(entry("shop", shop));
        List<Map<String, Object>> lines = new ArrayList<>();
        if (placing) {
            double usableCredits = Math.floor(num(s.find("users", "cusId", cusId).get("cusCreditsUsable")));
            if (usableCredits > 0) {
                lines.add(line("switch", "可用" + (int) usableCredits + "积分，抵扣" + money(usableCredits / 100) + "元"));
            }
        } else {
            lines.add(line("payMode", order.get("payMode") == null ? "未支付" : String.valueOf(order.get("payMode"))));
        }
        lines.add(line("payMoney", money(order.getOrDefault("goodsMoney", order.get("payMoney")))));
        lines.add(line("freight", money(order.get("freight"))));
        if (placing) {
            double goods = num(order.get("goodsMoney"));
            int count = 0;
            for (Map<String, Object> c : s.where("coupons", "cusId", cusId)) {
                count += usable(c, order.get("shopId"), goods) ? 1 : 0;
            }
            lines.add(line("cusCoupon", String.valueOf(count)));
        }
        if (num(order.get("couponMoney")) > 0) {
            lines.add(line("couponMoney", money(order.get("couponMoney"))));
        }
        if (num(order.get("credits")) > 0) {
            lines.add(line("cusCredits", money(order.get("credits"))));
        }
        lines.add(line("realMoney", money(order.getOrDefault("realMoney", order.get("payMoney")))));
        if (!placing) {
            lines.add(line("payTime", String.valueOf(order.get("payTime"))));
        }
        if (order.get("appointmentTime") != null) {
            lines.add(line("appointmentTime", String.valueOf(order.get("appointmentTime"))));
        }
        data.add(entry("elesMap", lines));
        Map<String, Object> m = Backend.ok("", data);
        m.put("show", false);
        m.put("logs", placing ? null : order.get("logs"));
        m.put("payState", placing ? "" : order.get("payState"));
        m.put("realMoney", num(order.getOrDefault("realMoney", order.get("payMoney"))));
        m.put("payType", order.get("payType"));
        return m;
    }

    private static Map<String, Object> entry(String key, Object value) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put(key, value);
        return e;
    }

    private static Map<String, Object> line(String type, String value) {
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("type", type);
        l.put("value", value);
        return l;
    }

    /** The user's own, undeleted order named by the request (a service order of area 13's too). */
    private static Map<String, Object> record(State s, Backend.Request r) {
        Map<String, Object> order = s.find("shopOrders", "payRecordId", State.str(r.get("payRecordId")));
        if (order == null) {
            order = s.find("serviceOrders", "payRecordId", State.str(r.get("payRecordId")));
        }
        if (order == null || order.get("deleted") != null || !r.get("cusId").equals(State.str(order.get("cusId")))) {
            return null;
        }
        if (placed(s, order)) {
            shopEvent(s, r.get("cusId"), State.str(order.get("communityId")));
        }
        return order;
    }

    /**
     * An unpaid order the pay screens placed as cash on delivery (a DELIVERY row of the pay area's
     * buyRecords) is PAYED, to be paid at the door.
     */
    private static boolean placed(State s, Map<String, Object> order) {
        if (!"NO_PAY".equals(order.get("payState"))) {
            return false;
        }
        for (Map<String, Object> buy : s.where("buyRecords", "payRecordId", State.str(order.get("payRecordId")))) {
            if ("DELIVERY".equals(buy.get("payState"))) {
                order.put("payState", "PAYED");
                order.put("payMode", "货到付款");
                Map<String, Object> user = s.find("users", "cusId", State.str(order.get("cusId")));
                ((List<Map<String, Object>>) order.computeIfAbsent("logs", k -> new ArrayList<>()))
                        .add(log("货到付款下单", String.valueOf(user.get("cusLogName")), String.valueOf(buy.get("payTime"))));
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> product(Map<String, Object> order, String productId) {
        for (Map<String, Object> p : (List<Map<String, Object>>) order.getOrDefault("products", new ArrayList<>())) {
            if (productId.equals(State.str(p.get("productId")))) {
                return p;
            }
        }
        return null;
    }

    /** Moves the order from one of the states to the next (null: deletes it). */
    private static Object change(State s, Backend.Request r, String from, String to, String done, String refused) {
        Map<String, Object> order = record(s, r);
        if (order == null) {
            return Backend.fail("订单不存在");
        }
        if (!(" " + from + " ").contains(" " + order.get("payState") + " ")) {
            return Backend.fail(refused);
        }
        Map<String, Object> user = s.find("users", "cusId", State.str(r.get("cusId")));
        if (to == null) {
            order.put("deleted", true);
        } else {
            order.put("payState", to);
            ((List<Map<String, Object>>) order.computeIfAbsent("logs", k -> new ArrayList<>())).add(log(done, String.valueOf(user.get("cusLogName")), now()));
            if ("CANCELLED".equals(to)) {
                if (order.get("couponId") != null) {
                    s.find("coupons", "couponId", State.str(order.get("couponId"))).put("couponStatus", "UNUSED");
                }
                user.put("cusCreditsUsable", Math.round(num(user.get("cusCreditsUsable")) + num(order.get("credits")) * 100));
                for (Map<String, Object> p : (List<Map<String, Object>>) order.getOrDefault("products", new ArrayList<>())) {
                    Map<String, Object> stock = s.find("products", "productId", State.str(p.get("productId")));
                    if (stock != null) {
                        stock.put("productSurplusNum", num(stock.get("productSurplusNum")) + num(p.get("buyNum")));
                    }
                }
            }
        }
        shopEvent(s, r.get("cusId"), State.str(order.get("communityId")));
        return Backend.ok(done, null);
    }

    /** The order's products with their after-sale and appraisal states. */
    private static Object products(State s, Backend.Request r) {
        Map<String, Object> order = record(s, r);
        if (order == null) {
            return Backend.fail("订单不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("payRecordId", order.get("payRecordId"));
        data.put("payTime", order.get("payTime"));
        data.put("appraisalType", "PRODUCT");
        data.put("products", order.get("products"));
        return Backend.ok("", data);
    }

    /** A new appraisal, or a new version of one (the old one kept as its history). */
    private static Object appraise(State s, Backend.Request r, Map<String, Object> old) {
        String satisfaction = r.get("satisfaction");
        if (s.find("users", "cusId", r.get("cusId")) == null) {
            return Backend.fail("请先登录");
        }
        if (!satisfaction.matches("GOOD|GENERAL|NEGATIVE")) {
            return Backend.fail("请选择满意度");
        }
        if (!"GOOD".equals(satisfaction) && r.get("content").trim().isEmpty()) {
            return Backend.fail("意见不能为空，请填写您的意见");
        }
        Map<String, Object> order = null;
        Map<String, Object> product = null;
        if (old == null && !r.get("payRecordId").isEmpty()) {
            // a product of one of the user's shop orders (other records' appraisals just count)
            order = record(s, r);
            product = order == null ? null : product(order, r.get("changId"));
            if (order != null && (product == null || !"NOAPPRAISE".equals(order.get("payState")) || !"NONE".equals(product.get("appraisalState")))) {
                return Backend.fail("该商品不能评价");
            }
        }
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("appraisalId", s.newId());
        a.put("cusId", r.get("cusId"));
        a.put("appraisalType", old == null ? r.get("appraisalType") : old.get("appraisalType"));
        a.put("changId", old == null ? r.get("changId") : old.get("changId"));
        a.put("payRecordId", old == null ? r.get("payRecordId") : old.get("payRecordId"));
        a.put("satisfaction", satisfaction);
        a.put("content", r.get("content").trim());
        a.put("dateTime", now());
        a.put("appraisalState", "NORMAL");
        if (old != null) {
            old.put("parent", a.get("appraisalId"));
        }
        s.table("appraisals").add(a);
        if (product != null) {
            product.put("appraisalState", "FINISH");
            boolean all = true;
            for (Map<String, Object> p : (List<Map<String, Object>>) order.get("products")) {
                all &= "FINISH".equals(p.get("appraisalState"));
            }
            if (all) {
                order.put("payState", "FINISH");
                Map<String, Object> user = s.find("users", "cusId", State.str(r.get("cusId")));
                ((List<Map<String, Object>>) order.get("logs")).add(log("已评价", String.valueOf(user.get("cusLogName")), now()));
                shopEvent(s, r.get("cusId"), State.str(order.get("communityId")));
            }
        }
        return Backend.ok(old == null ? "评价成功" : "修改成功", null);
    }

    private static Map<String, Object> appraisalView(State s, Map<String, Object> a) {
        Map<String, Object> v = new LinkedHashMap<>(a);
        Map<String, Object> user = s.find("users", "cusId", State.str(a.get("cusId")));
        v.put("cusLogName", user == null ? "" : user.get("cusLogName"));
        v.put("cusHeadImg", user == null ? "" : user.get("cusHeadImg"));
        v.put("appraisalDate", String.valueOf(a.get("dateTime")).substring(0, 10));
        return v;
    }

    /** The home tab's SHOPORDER card of the user in the community: how many orders wait for what. */
    private static void shopEvent(State s, String cusId, String communityId) {
        int noPay = 0;
        int payed = 0;
        int noAppraise = 0;
        int sale = 0;
        String latest = "";
        for (Map<String, Object> o : s.where("shopOrders", "cusId", cusId)) {
            if (o.get("deleted") != null || !"PRODUCT".equals(o.get("payType")) || !communityId.equals(State.str(o.get("communityId")))) {
                continue;
            }
            Object state = o.get("payState");
            noPay += "NO_PAY".equals(state) ? 1 : 0;
            payed += "PAYED".equals(state) ? 1 : 0;
            noAppraise += "NOAPPRAISE".equals(state) ? 1 : 0;
            for (Map<String, Object> p : (List<Map<String, Object>>) o.get("products")) {
                sale += "PENDING".equals(p.get("afterSaleState")) ? 1 : 0;
            }
            List<Map<String, Object>> logs = (List<Map<String, Object>>) o.get("logs");
            String time = String.valueOf(logs.get(logs.size() - 1).get("logTime"));
            latest = time.compareTo(latest) > 0 ? time : latest;
        }
        Map<String, Object> event = null;
        for (Map<String, Object> e : s.where("events", "cusId", cusId)) {
            if ("SHOPORDER".equals(e.get("eventType")) && communityId.equals(State.str(e.get("communityId")))) {
                event = e;
            }
        }
        if (event == null) {
            event = new LinkedHashMap<>();
            event.put("cusId", cusId);
            event.put("communityId", communityId);
            event.put("eventType", "SHOPORDER");
            event.put("eventChangeId", communityId);
            s.table("events").add(event);
        }
        event.put("eventTime", latest.length() >= 16 ? latest.substring(0, 16) : latest);
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("noPay", noPay);
        param.put("payed", payed);
        param.put("noAppraise", noAppraise);
        param.put("sale", sale);
        event.put("param", param);
    }
}
