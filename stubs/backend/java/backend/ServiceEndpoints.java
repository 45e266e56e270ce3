/*
 * Part of the server stand-in (see Backend): the endpoints of convenience services, customer-service staff and the unattended shop,
 * computed from the request and State. Seeded tables (seed-service.json): serviceTypes, serviceStores,
 * storeServes, staff, appraisals, unmannedShops, unmannedProducts. Buying or booking a service adds
 * a record to serviceOrders (payType STORE, payStoreState STANDARD or FLEXIBLE, with logs), which
 * are also the orders the store's owner works on (BusinessEndpoints) and is pushed "storeOrder" of;
 * checking out in an unattended shop adds one to unmannedOrders (payType UNMANNED), each with
 * payRecordId and payMoney, which the pay endpoints find by payRecordId; appraisals grow with what
 * users write.
 */
package backend;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers the service, staff and unattended-shop routes on the Backend; they read the seeded
 * tables from the shared State and add rows to it. storeRecord builds each STORE order, writes its
 * first log through BusinessEndpoints.log, and pushes "storeOrder" to the store's owner when
 * merchantStores has one. A NO_PAY order is reported as DELIVERY whenever a buy record under its
 * payRecordId says DELIVERY, and store order counts use that reported state. A star level is the
 * mean of the top-level appraisals, rounded to one decimal place: GOOD and GENERAL give (5+3)/2 =
 * 4.0. A shop counts as near when its great-circle distance is within 5000 metres.
 */
final class ServiceEndpoints {

    /** Shops within this distance of the asked position are "near". */
    private static final double NEAR_METRES = 5000;

    private static final Map<String, String> STATE_TEXT = new LinkedHashMap<>();

    static {
        String[] states = {"NO_PAY", "待付款", "PAYED", "已支付", "FAILED", "交易失败", "CANCELLED", "已取消",
                "EXPIRED", "已过期", "NOAPPRAISE", "待评价", "FINISH", "已完成", "RESERVATION", "已预约",
                "INSERVICE", "服务中", "WAITINGLIST", "排队中", "DELIVERY", "货到付款"};
        for (int i = 0; i < states.length; i += 2) {
            STATE_TEXT.put(states[i], states[i + 1]);
        }
    }

    private ServiceEndpoints() {
    }

    static void register(Backend b) {
        State s = b.state;
        // Convenience services: a community's types, a type's stores, a store and its services.
        b.route("community/community-service-list", r -> Backend.ok("", s.where("serviceTypes", "communityId", r.get("communityId"))));
        b.route("community/community-store-list", r -> {
            List<Map<String, Object>> stores = new ArrayList<>();
            for (Map<String, Object> store : s.where("serviceStores", "serviceTypeId", r.get("serviceTypeId"))) {
                if (r.get("communityId").equals(State.str(store.get("communityId")))) {
                    stores.add(storeView(s, store));
                }
            }
            Map<String, Object> m = Backend.ok("", stores);
            m.put("total", stores.size());
            return m;
        });
        b.route("community/community-store-one", r -> {
            Map<String, Object> store = s.find("serviceStores", "storeId", r.get("storeId"));
            return store == null ? Backend.fail("店铺不存在") : Backend.ok("", storeView(s, store));
        });
        b.route("community/store-serve-list", r -> {
            Map<String, Object> store = s.find("serviceStores", "storeId", r.get("storeId"));
            if (store == null) {
                return Backend.fail("店铺不存在");
            }
            List<Map<String, Object>> serves = new ArrayList<>();
            for (Map<String, Object> serve : s.where("storeServes", "storeId", r.get("storeId"))) {
                Map<String, Object> view = new LinkedHashMap<>(serve);
                view.remove("flow");
                view.remove("imgUrl");
                view.put("storeName", store.get("storeName"));
                serves.add(view);
            }
            Map<String, Object> m = Backend.ok("", serves);
            m.put("total", serves.size());
            return m;
        });
        b.route("community/store-serve-img", r -> {
            Map<String, Object> serve = s.find("storeServes", "storeServeId", r.get("storeServeId"));
            if (serve == null) {
                return Backend.fail("服务不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("flow", serve.get("flow"));
            data.put("imgUrl", serve.get("imgUrl"));
            return Backend.ok("", data);
        });
        // Buying a fixed-price service: an unpaid pay record of the service's price.
        b.route("cash/store-serve-buy", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            Map<String, Object> serve = s.find("storeServes", "storeServeId", r.get("storeServeId"));
            if (user == null) {
                return Backend.fail("请先登录");
            }
            if (serve == null) {
                return Backend.fail("服务不存在");
            }
            if ("FLEXIBLE".equals(serve.get("standardType"))) {
                return Backend.fail("该服务需要预约");
            }
            Map<String, Object> record = storeRecord(s, r.get("cusId"), r.get("communityId"), serve, "NO_PAY");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("payRecordId", record.get("payRecordId"));
            data.put("payType", record.get("payType"));
            return Backend.ok("下单成功", data);
        });
        // What booking a service would hold: the store and the service as an order's products.
        b.route("community/appointment-store-serve", r -> {
            Map<String, Object> serve = s.find("storeServes", "storeServeId", r.get("storeServeId"));
            if (s.find("users", "cusId", r.get("cusId")) == null) {
                return Backend.fail("请先登录");
            }
            if (serve == null || !State.str(serve.get("storeId")).equals(r.get("storeId"))) {
                return Backend.fail("服务不存在");
            }
            Map<String, Object> store = s.find("serviceStores", "storeId", serve.get("storeId"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("storeName", store.get("storeName"));
            data.put("hint", "价格以上门后实际报价为准，" + store.get("storeNotes"));
            data.put("product", products(serve));
            return Backend.ok("", data);
        });
        // Confirming a booking: a pay record in state RESERVATION at the chosen time.
        b.route("cash/store-serve-pay", r -> {
            Map<String, Object> serve = s.find("storeServes", "storeServeId", r.get("storeServeId"));
            if (s.find("users", "cusId", r.get("cusId")) == null) {
                return Backend.fail("请先登录");
            }
            if (serve == null) {
                return Backend.fail("服务不存在");
            }
            Date time;
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                format.setLenient(false);
                time = format.parse(r.get("appointmentTime"));
            } catch (ParseException e) {
                return Backend.fail("请选择预约时间");
            }
            if (time.before(new Date())) {
                return Backend.fail("预约时间不能早于现在");
            }
            for (Map<String, Object> record : s.where("serviceOrders", "cusId", r.get("cusId"))) {
                if (state(s, record).equals("NO_PAY")) {
                    Map<String, Object> m = Backend.fail("您有未支付的服务订单，请先支付或取消");
                    m.put("correctCode", "NO_PAY_STORE");
                    return m;
                }
            }
            Map<String, Object> record = storeRecord(s, r.get("cusId"), r.get("communityId"), serve, "RESERVATION");
            record.put("appointmentTime", r.get("appointmentTime"));
            return Backend.ok("预约成功", null);
        });
        // The user's service orders (the orders' second tab), newest first.
        b.route("cash/pay-store-list", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> record : s.where("serviceOrders", "cusId", r.get("cusId"))) {
                if ("STORE".equals(record.get("payType"))) {
                    // The list row shows the state as it comes; the order's page reads the code.
                    Map<String, Object> row = new LinkedHashMap<>(record);
                    row.put("payState", STATE_TEXT.getOrDefault(state(s, record), "处理中"));
                    rows.add(0, row);
                }
            }
            int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
            int from = Math.min((page - 1) * Endpoints.PAGE_SIZE, rows.size());
            Map<String, Object> m = Backend.ok("", new ArrayList<>(rows.subList(from, Math.min(from + Endpoints.PAGE_SIZE, rows.size()))));
            m.put("totalPage", Math.max(1, (rows.size() + Endpoints.PAGE_SIZE - 1) / Endpoints.PAGE_SIZE));
            return m;
        });

        // Customer-service staff of a community, rated by their appraisals.
        b.route("community/community-staff-page", r -> {
            Map<String, Object> community = s.find("communities", "communityId", r.get("communityId"));
            if (community == null) {
                return Backend.fail("小区不存在");
            }
            List<Map<String, Object>> staff = new ArrayList<>();
            for (Map<String, Object> member : s.where("staff", "communityId", r.get("communityId"))) {
                Map<String, Object> view = new LinkedHashMap<>(member);
                view.put("communityName", community.get("communityName"));
                view.put("starLevel", starLevel(s, "STAFF", State.str(member.get("staffId")), (Double) member.get("starLevel")));
                staff.add(view);
            }
            return Backend.ok("", staff);
        });

        // Unattended shops near a position, one shop, and its products by bar code.
        b.route("shop/search-shop", r -> {
            double lat = Double.parseDouble(r.get("latitude"));
            double lon = Double.parseDouble(r.get("longitude"));
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> shop : s.table("unmannedShops")) {
                if (metres(lat, lon, (Double) shop.get("shopLatitude"), (Double) shop.get("shopLongitude")) <= NEAR_METRES) {
                    near.add(shopView(shop));
                }
            }
            return Backend.ok("", near);
        });
        b.route("shop/accurate-position", r -> {
            Map<String, Object> shop = s.find("unmannedShops", "shopId", r.get("shopId"));
            return shop == null ? Backend.fail("超市不存在") : Backend.ok("", shopView(shop));
        });
        b.route("shop/scan-bar-code", r -> {
            if (s.find("users", "cusId", r.get("cusId")) == null) {
                return Backend.fail("请先登录");
            }
            Map<String, Object> product = product(s, r.get("shopId"), "productCode", r.get("productCode"));
            if (product == null) {
                return Backend.fail("本店没有这件商品");
            }
            Map<String, Object> data = new LinkedHashMap<>(product);
            data.remove("shopId");
            data.put("buyCount", 1);
            return Backend.ok("", data);
        });
        // Checking out: "productId_count,..." priced from the shop's products, as an unpaid record.
        b.route("shop/generate-unmanned-order", r -> {
            Map<String, Object> shop = s.find("unmannedShops", "shopId", r.get("shopId"));
            if (s.find("users", "cusId", r.get("cusId")) == null) {
                return Backend.fail("请先登录");
            }
            if (shop == null) {
                return Backend.fail("超市不存在");
            }
            BigDecimal money = BigDecimal.ZERO;
            List<Map<String, Object>> lines = new ArrayList<>();
            for (String part : r.get("products").split(",")) {
                String[] idCount = part.split("_");
                Map<String, Object> product = idCount.length == 2 ? product(s, r.get("shopId"), "productId", idCount[0]) : null;
                int count = idCount.length == 2 && idCount[1].matches("[1-9]\\d{0,3}") ? Integer.parseInt(idCount[1]) : 0;
                if (product == null || count == 0) {
                    return Backend.fail("商品信息有误");
                }
                money = money.add(BigDecimal.valueOf((Double) product.get("productPrice")).multiply(BigDecimal.valueOf(count)));
                Map<String, Object> line = new LinkedHashMap<>(product);
                line.put("buyNum", count);
                lines.add(line);
            }
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("payRecordId", s.newId());
            record.put("buyRecordId", s.newId());
            record.put("cusId", r.get("cusId"));
            record.put("communityId", shop.get("communityId"));
            record.put("payType", "UNMANNED");
            record.put("payState", "NO_PAY");
            record.put("payTime", now());
            record.put("payMoney", money.doubleValue());
            record.put("name", shop.get("shopName"));
            record.put("nameInfo", lines.size() + "件商品");
            record.put("imgUrl", "");
            record.put("products", lines);
            s.table("unmannedOrders").add(record);
            Map<String, Object> data = new LinkedHashMap<>();
            for (String key : new String[]{"buyRecordId", "communityId", "payMoney", "payRecordId", "payType"}) {
                data.put(key, record.get(key));
            }
            return Backend.ok("下单成功", data);
        });
    }

    /** A store as ServiceInfo reads it: its type's name and its star level from appraisals. */
    private static Map<String, Object> storeView(State s, Map<String, Object> store) {
        Map<String, Object> view = new LinkedHashMap<>(store);
        Map<String, Object> type = s.find("serviceTypes", "serviceTypeId", store.get("serviceTypeId"));
        Map<String, Object> community = s.find("communities", "communityId", store.get("communityId"));
        view.put("serviceType", type == null ? "" : type.get("serviceTypeTitle"));
        view.put("serviceTypeTitle", type == null ? "" : type.get("serviceTypeTitle"));
        view.put("communityName", community == null ? "" : community.get("communityName"));
        view.put("starLevel", starLevel(s, "STORE", State.str(store.get("storeId")), (Double) store.get("starLevel")));
        int paid = 0;
        for (Map<String, Object> record : s.where("serviceOrders", "storeId", store.get("storeId"))) {
            paid += state(s, record).equals("NO_PAY") ? 0 : 1;
        }
        view.put("orderAmount", ((Double) store.get("orderAmount")).intValue() + paid);
        return view;
    }

    /** A service order's state; one placed as cash on delivery (the pay area's buy record says so) is paid at the door. */
    private static String state(State s, Map<String, Object> record) {
        for (Map<String, Object> buy : s.where("buyRecords", "payRecordId", record.get("payRecordId"))) {
            if ("NO_PAY".equals(record.get("payState")) && "DELIVERY".equals(buy.get("payState"))) {
                return "DELIVERY";
            }
        }
        return String.valueOf(record.get("payState"));
    }

    private static List<Map<String, Object>> products(Map<String, Object> serve) {
        Map<String, Object> product = new LinkedHashMap<>();
        product.put("productName", serve.get("serveContent"));
        product.put("productPrice", serve.get("vipPrice"));
        product.put("buyNum", 1);
        List<?> images = (List<?>) serve.get("imgUrl");
        product.put("productImg", images.isEmpty() ? "" : images.get(0));
        List<Map<String, Object>> products = new ArrayList<>();
        products.add(product);
        return products;
    }

    /** A service order: a STORE pay record of the service's member price, pushed to the store's owner. */
    private static Map<String, Object> storeRecord(State s, String cusId, String communityId, Map<String, Object> serve, String state) {
        Map<String, Object> store = s.find("serviceStores", "storeId", serve.get("storeId"));
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("payRecordId", s.newId());
        record.put("cusId", cusId);
        record.put("communityId", communityId.isEmpty() ? store.get("communityId") : communityId);
        record.put("payType", "STORE");
        record.put("payState", state);
        record.put("payTime", now());
        record.put("payMoney", serve.get("vipPrice"));
        record.put("storeId", serve.get("storeId"));
        record.put("storeServeId", serve.get("storeServeId"));
        record.put("name", store.get("storeName"));
        record.put("nameInfo", serve.get("serveContent"));
        record.put("imgUrl", store.get("storeImgId"));
        record.put("productImg", store.get("storeImgId"));
        record.put("products", products(serve));
        record.put("payStoreState", "FLEXIBLE".equals(serve.get("standardType")) ? "FLEXIBLE" : "STANDARD");
        record.put("logs", new ArrayList<>());
        BusinessEndpoints.log(record, "NO_PAY".equals(state) ? "住户下单" : "住户预约", s.find("users", "cusId", cusId), (String) record.get("payTime"));
        s.table("serviceOrders").add(record);
        Map<String, Object> owned = s.find("merchantStores", "storeId", serve.get("storeId"));
        if (owned != null) {
            Push.send(s, State.str(owned.get("cusId")), "storeOrder", "您有新订单", store.get("storeName") + "：" + serve.get("serveContent"));
        }
        return record;
    }

    /** The mean of the appraisals (GOOD 5, GENERAL 3, NEGATIVE 1), or the seeded level without any. */
    private static double starLevel(State s, String type, String id, Double seeded) {
        List<Map<String, Object>> appraisals = appraisalsOf(s, type, id);
        if (appraisals.isEmpty()) {
            return seeded == null ? 5.0 : seeded;
        }
        double sum = 0;
        for (Map<String, Object> a : appraisals) {
            sum += "GOOD".equals(a.get("satisfaction")) ? 5 : "GENERAL".equals(a.get("satisfaction")) ? 3 : 1;
        }
        return Math.round(sum / appraisals.size() * 10) / 10.0;
    }

    private static List<Map<String, Object>> appraisalsOf(State s, String type, String changId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : s.where("appraisals", "changId", changId)) {
            if (type.equals(a.get("appraisalType")) && a.get("parent") == null) {
                out.add(a);
            }
        }
        return out;
    }

    private static Map<String, Object> shopView(Map<String, Object> shop) {
        Map<String, Object> view = new LinkedHashMap<>(shop);
        view.put("shopId", ((Double) shop.get("shopId")).intValue());
        return view;
    }

    private static Map<String, Object> product(State s, String shopId, String field, String value) {
        for (Map<String, Object> p : s.where("unmannedProducts", "shopId", shopId)) {
            if (value.equals(State.str(p.get(field)))) {
                return p;
            }
        }
        return null;
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
