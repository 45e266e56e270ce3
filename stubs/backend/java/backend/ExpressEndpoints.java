/*
 * Part of the server stand-in (see Backend): the endpoints of the parcels, computed from
 * the request and State. Tables (seed-express.json): expressStations (one per community: phone,
 * city, province, locker, drop-in, the companies it works with), expressCompanies (prices),
 * expressTypes, expressPhones (pickup phones bound by a user), parcels (warehouse records: RECEIVE
 * ones wait at the station for a pickup phone, in its locker, SEND ones are the user's), packages
 * (my packages); the lockers are rows of the locks table with no nodeId, which the door-lock
 * stand-in (DoorLocks) opens over Bluetooth;
 * a fee to pay becomes a payRecords row (payType EXPRESS) that ChoosePayTypeActivity is handed.
 * The area list is the one the app's CityPicker reads (widget/citypicker/widget/china_area.txt).
 * Parcels show on the home tab as SENDEXPRESS/RECEIVEEXPRESS rows of the events table.
 */
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class ExpressEndpoints {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Area code -> {name, parent code}, from the app's own area list. */
    private static Map<String, String[]> areas;

    private ExpressEndpoints() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.route("express/query-express-list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            List<String> phones = pickupPhones(s, r.get("solnerixUid"));
            for (Map<String, Object> p : s.where("parcels", "communityId", r.get("communityId"))) {
                boolean mine = "RECEIVE".equals(p.get("businessType"))
                        ? phones.contains(State.str(p.get("receiverPhone")))
                        : r.get("solnerixUid").equals(State.str(p.get("solnerixUid")));
                if (mine && r.get("warehouseState").equals(p.get("warehouseState")) && p.get("removed") == null) {
                    out.add(listView(s, p));
                }
            }
            out.sort((x, y) -> String.valueOf(y.get("updateTime")).compareTo(String.valueOf(x.get("updateTime"))));
            return success(true, "", "data", out);
        });
        b.route("express/express-phone-list", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("solnerixUid"));
            if (user == null) {
                return success(false, "用户不存在", null, null);
            }
            List<Map<String, Object>> phones = new ArrayList<>();
            Map<String, Object> own = new LinkedHashMap<>();
            own.put("recipientsId", "cus" + user.get("cusId"));
            own.put("describe", "账号手机号");
            own.put("recipientsMobile", user.get("cusPhone"));
            own.put("recipientsType", "ACCOUNT");
            phones.add(own);
            phones.addAll(s.where("expressPhones", "solnerixUid", r.get("solnerixUid")));
            return success(true, "", "phones", phones);
        });
        b.route("express/send-binding-validcode", r -> {
            String refused = refuseBinding(s, r.get("solnerixUid"), r.get("phone"));
            if (refused != null) {
                return success(false, refused, null, null);
            }
            s.sendSms(r.get("phone"));
            return success(true, "验证码已发送", null, null);
        });
        b.route("express/binding-express-phone", r -> {
            String phone = r.get("phone");
            String refused = refuseBinding(s, r.get("solnerixUid"), phone);
            if (refused != null) {
                return success(false, refused, null, null);
            }
            if (!phone.isEmpty() && r.get("validcode").equals(s.smsCodes.get(phone))) {
                s.smsCodes.remove(phone);
            } else {
                return success(false, "验证码错误", null, null);
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("recipientsId", s.newId());
            row.put("solnerixUid", r.get("solnerixUid"));
            row.put("describe", "取件手机号");
            row.put("recipientsMobile", phone);
            row.put("recipientsType", "BIND");
            s.table("expressPhones").add(row);
            return success(true, "绑定成功", null, null);
        });
        b.route("express/sign-express", r -> {
            Map<String, Object> p = s.find("parcels", "businessId", r.get("businessId"));
            if (p == null || !"RECEIVE".equals(p.get("businessType"))) {
                return success(false, "快递不存在", null, null);
            }
            if (!"WAREHOUSING".equals(p.get("warehouseState"))) {
                return success(false, "该快递已取走", null, null);
            }
            p.put("warehouseState", "FINISH");
            p.put("expressStateByAPP", "FINISH");
            p.put("logisticsStatus", "已取件");
            p.put("updateTime", now("yyyy-MM-dd'T'HH:mm:ss"));
            return success(true, "取件成功", null, null);
        });
        b.route("express/express-detail", r -> {
            Map<String, Object> p = s.find("parcels", "warehouseRecordId", r.get("warehouseRecordId"));
            if (p == null || p.get("removed") != null) {
                return success(false, "快递不存在", null, null);
            }
            Map<String, Object> d = listView(s, p);
            for (String key : new String[]{"warehouseState", "chargeType", "receiverPhone", "isDropIn", "customerFee",
                    "insuredMoney", "packagesWeight", "destinationArea", "sendAddress", "sendExpressRemarks",
                    "recipientsName", "recipientsMobile"}) {
                d.put(key, p.get(key));
            }
            Map<String, Object> type = s.find("expressTypes", "expressTypeId", State.str(p.get("expressType")));
            d.put("expressTypeName", type == null ? "" : type.get("expressTypeName"));
            Map<String, Object> station = s.find("expressStations", "communityId", p.get("communityId"));
            Map<String, Object> community = s.find("communities", "communityId", p.get("communityId"));
            d.put("serviceStationId", station.get("stationId"));
            d.put("startAddress", station.get("city"));
            d.put("endAddress", cityOf(State.str(p.get("countyCode"))));
            d.put("recipientsAddress", community.get("communityName") + " " + station.get("stationName"));
            return success(true, "", "data", d);
        });
        b.route("express/query-logistics-status", r -> {
            Map<String, Object> p = s.find("parcels", "businessId", r.get("businessId"));
            if (p == null) {
                return success(false, "快递不存在", null, null);
            }
            Object log = p.get("logistics");
            return success(true, "", "list", log == null ? new ArrayList<>() : log);
        });
        b.route("express/to-pay", r -> {
            Map<String, Object> p = s.find("parcels", "businessId", r.get("businessId"));
            if (p == null || !"WAIT_PAY".equals(p.get("expressStateByAPP")) || !"PAY".equals(p.get("chargeType"))) {
                return success(false, "该快递无需支付", null, null);
            }
            Map<String, Object> record = null;
            for (Map<String, Object> pay : s.where("payRecords", "businessId", p.get("businessId"))) {
                if ("NO_PAY".equals(pay.get("state"))) {
                    record = pay;
                }
            }
            if (record == null) {
                Map<String, Object> company = s.find("expressCompanies", "expressCompanyCode", p.get("expressCompanyCode"));
                record = new LinkedHashMap<>();
                record.put("payRecordId", "EXP" + s.newId());
                record.put("payType", "EXPRESS");
                record.put("businessId", p.get("businessId"));
                record.put("cusId", p.get("solnerixUid"));
                record.put("communityId", p.get("communityId"));
                record.put("money", Math.round(((Number) p.get("customerFee")).doubleValue() * 100) / 100.0);
                record.put("name", "快递费");
                record.put("nameInfo", company.get("expressCompanyName") + " 寄往" + p.get("receiverName"));
                record.put("imgUrl", company.get("fullPath"));
                record.put("state", "NO_PAY");
                s.table("payRecords").add(record);
            }
            Map<String, Object> m = success(true, "", null, null);
            m.put("thirdOrderNum", record.get("payRecordId"));
            m.put("payType", record.get("payType"));
            return m;
        });
        b.route("express/cancel-express", r -> {
            Map<String, Object> p = s.find("parcels", "businessId", r.get("businessId"));
            if (p == null || "RECEIVE".equals(p.get("businessType")) || p.get("removed") != null) {
                return success(false, "快递不存在", null, null);
            }
            String state = State.str(p.get("expressStateByAPP"));
            if ("FINISH".equals(state)) {
                p.put("removed", true);
                return success(true, "删除成功", null, null);
            }
            if (!"WAIT_PAY".equals(state) && !"WAIT_TAKE".equals(state)) {
                return success(false, "快递员已揽件，不能撤单", null, null);
            }
            p.put("warehouseState", "CANCEL");
            p.put("expressStateByAPP", "CANCEL");
            for (Map<String, Object> pay : s.where("payRecords", "businessId", p.get("businessId"))) {
                pay.put("state", "CANCEL");
            }
            s.table("events").removeIf(e -> "SENDEXPRESS".equals(e.get("eventType"))
                    && State.str(p.get("businessId")).equals(State.str(e.get("eventChangeId"))));
            return success(true, "撤单成功", null, null);
        });
        b.route("express/remove-express", r -> {
            int removed = 0;
            for (String id : r.get("warehouseRecordIds").split(",")) {
                Map<String, Object> p = s.find("parcels", "warehouseRecordId", id.trim());
                if (p != null && "FINISH".equals(p.get("warehouseState")) && p.get("removed") == null) {
                    p.put("removed", true);
                    removed++;
                }
            }
            return removed > 0 ? success(true, "删除成功", null, null) : success(false, "没有可删除的记录", null, null);
        });
        b.route("express/station-send-config", r -> {
            Map<String, Object> station = s.find("expressStations", "communityId", r.get("communityId"));
            boolean dropIn = station != null && Boolean.TRUE.equals(station.get("dropIn"));
            return success(dropIn, dropIn ? "" : "本站点暂不提供代领", null, null);
        });
        b.route("express/express-type-data", r -> success(true, "", "expressTypes", s.table("expressTypes")));
        b.route("express/express-company-data", r -> {
            Map<String, Object> station = s.find("expressStations", "communityId", r.get("communityId"));
            if (station == null) {
                return success(false, "该小区暂未开通寄件服务", null, null);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object code : (List<?>) station.get("companies")) {
                Map<String, Object> c = new LinkedHashMap<>(s.find("expressCompanies", "expressCompanyCode", code));
                c.keySet().retainAll(java.util.Arrays.asList("expressCompanyCode", "expressCompanyName",
                        "expressCompanyDescribe", "fullPath"));
                out.add(c);
            }
            return success(true, "", "expressCompanies", out);
        });
        b.route("express/city-area-data", r -> {
            List<Map<String, Object>> provinces = new ArrayList<>();
            Map<String, Map<String, Object>> byCode = new LinkedHashMap<>();
            for (Map.Entry<String, String[]> e : areas().entrySet()) {
                Map<String, Object> area = new LinkedHashMap<>();
                area.put("code", e.getKey());
                area.put("name", e.getValue()[0]);
                area.put("children", new ArrayList<Map<String, Object>>());
                byCode.put(e.getKey(), area);
                Map<String, Object> parent = byCode.get(e.getValue()[1]);
                if (parent == null) {
                    provinces.add(area);
                } else {
                    ((List<Map<String, Object>>) parent.get("children")).add(area);
                }
            }
            return success(true, "", "data", provinces);
        });
        b.route("express/estimated-price", r -> {
            Object price = price(s, r);
            if (price instanceof String) {
                return success(false, (String) price, null, null);
            }
            Map<String, Object> m = success(true, "", null, null);
            m.put("cusMoney", money((Double) price));
            return m;
        });
        b.route("express/send-express", r -> {
            String uid = r.get("solnerixUid");
            boolean inCommunity = false;
            for (Map<String, Object> binding : s.where("bindings", "cusId", uid)) {
                inCommunity |= r.get("communityId").equals(State.str(binding.get("communityId")));
            }
            String refused = null;
            if (s.find("users", "cusId", uid) == null || !inCommunity) {
                refused = "请选择您所在的小区";
            } else if (r.get("recipientsName").trim().isEmpty() || !PHONE.matcher(r.get("recipientsMobile")).matches()) {
                refused = "发件人姓名或手机号不正确";
            } else if (r.get("receiverName").trim().isEmpty() || !PHONE.matcher(r.get("receiverPhone")).matches()) {
                refused = "收件人姓名或手机号不正确";
            } else if (r.get("sendAddress").trim().isEmpty() || r.get("destinationArea").isEmpty()) {
                refused = "请填写收件地址";
            } else if (s.find("expressTypes", "expressTypeId", r.get("expressType")) == null) {
                refused = "请选择快递类型";
            }
            Object price = refused == null ? price(s, r) : refused;
            if (price instanceof String) {
                return success(false, (String) price, null, null);
            }
            Map<String, Object> company = s.find("expressCompanies", "expressCompanyCode", r.get("expressCompanyCode"));
            Map<String, Object> p = new LinkedHashMap<>();
            String id = s.newId();
            p.put("warehouseRecordId", id);
            p.put("businessId", "B" + id);
            p.put("businessType", "SEND");
            p.put("communityId", r.get("communityId"));
            p.put("solnerixUid", uid);
            p.put("warehouseState", "WAREHOUSING");
            p.put("expressStateByAPP", "WAIT_PAY");
            p.put("chargeType", "PAY");
            p.put("customerFee", price);
            p.put("insuredMoney", 0);
            p.put("waybillNum", "");
            p.put("expressCompanyCode", company.get("expressCompanyCode"));
            p.put("expressType", r.get("expressType"));
            p.put("packagesWeight", Integer.parseInt(r.get("packagesWeight").trim()));
            p.put("receiverName", r.get("receiverName").trim());
            p.put("receiverPhone", r.get("receiverPhone"));
            p.put("destinationArea", r.get("destinationArea"));
            p.put("countyCode", r.get("countyCode"));
            p.put("sendAddress", r.get("sendAddress").trim());
            p.put("sendExpressRemarks", r.get("sendExpressRemarks"));
            p.put("isDropIn", "YES".equals(r.get("isDropIn")) ? "YES" : "NO");
            p.put("recipientsName", r.get("recipientsName").trim());
            p.put("recipientsMobile", r.get("recipientsMobile"));
            p.put("logisticsStatus", "待付款");
            p.put("updateTime", now("yyyy-MM-dd'T'HH:mm:ss"));
            s.table("parcels").add(p);
            Map<String, Object> param = new LinkedHashMap<>();
            param.put("expressCompanyUrl", company.get("fullPath"));
            param.put("expressCompanyCode", company.get("expressCompanyCode"));
            param.put("waybillNum", "");
            param.put("receiverName", p.get("receiverName"));
            param.put("deliverStatus", "");
            event(s, p, "SENDEXPRESS", param);
            return success(true, "寄件成功，请尽快支付快递费", null, null);
        });
        b.route("personal/package-list", r -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> pkg : s.where("packages", "cusId", r.get("cusId"))) {
                Map<String, Object> v = new LinkedHashMap<>(pkg);
                v.put("packageState", ((Number) pkg.get("packageState")).intValue());
                if (v.get("packageReceiveTime") == null) {
                    v.remove("packageReceiveTime");
                }
                all.add(v);
            }
            int page = r.get("p").isEmpty() ? 1 : Integer.parseInt(r.get("p"));
            int size = Endpoints.PAGE_SIZE;
            int from = Math.min((page - 1) * size, all.size());
            Map<String, Object> m = Backend.ok("", all.subList(from, Math.min(from + size, all.size())));
            m.put("totalPage", (all.size() + size - 1) / size);
            return m;
        });
        b.route("personal/recieve-package", r -> {
            Map<String, Object> pkg = s.find("packages", "packageId", r.get("packageId"));
            Map<String, Object> user = s.find("users", "loginToken", r.headers.get("login-token"));
            if (pkg == null || user == null || !State.str(user.get("cusId")).equals(State.str(pkg.get("cusId")))) {
                return Backend.fail("邮包不存在");
            }
            if (((Number) pkg.get("packageState")).intValue() != 0) {
                return Backend.fail("邮包已领取");
            }
            pkg.put("packageState", 1);
            pkg.put("packageReceiveTime", now("yyyy-MM-dd'T'HH:mm:ssXXX"));
            return Backend.ok("领取成功", null);
        });
    }

    /**
     * A parcel arrives at the community's station for the phone, in the station's locker: the
     * station's side of the job (tests call it as the courier would); each user it is for gets an
     * "express" push. Returns the new parcel.
     */
    public static Map<String, Object> arrive(State s, String communityId, String phone, String receiverName,
            String companyCode, String waybillNum) {
        Map<String, Object> station = s.find("expressStations", "communityId", communityId);
        String id = s.newId();
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("warehouseRecordId", id);
        p.put("businessId", "B" + id);
        p.put("businessType", "RECEIVE");
        p.put("communityId", communityId);
        p.put("warehouseState", "WAREHOUSING");
        p.put("expressStateByAPP", "WAIT_SIGN");
        p.put("expressCompanyCode", companyCode);
        p.put("waybillNum", waybillNum);
        p.put("receiverName", receiverName);
        p.put("receiverPhone", phone);
        p.put("logisticsStatus", "已到站，请取件");
        p.put("updateTime", now("yyyy-MM-dd'T'HH:mm:ss"));
        p.put("macAddress", station.get("lockerMac"));
        p.put("goodsShelvesNum", station.get("lockerName") + "-" + (s.where("parcels", "communityId", communityId).size() + 1));
        s.table("parcels").add(p);
        for (Map<String, Object> user : s.table("users")) {
            if (pickupPhones(s, State.str(user.get("cusId"))).contains(phone)) {
                Map<String, Object> event = event(s, p, "RECEIVEEXPRESS", new LinkedHashMap<String, Object>());
                event.put("cusId", user.get("cusId"));
                Push.send(s, State.str(user.get("cusId")), "express", "快递到了", "您有新的快递");
            }
        }
        return p;
    }

    private static Map<String, Object> event(State s, Map<String, Object> p, String type, Map<String, Object> param) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("cusId", p.get("solnerixUid"));
        e.put("communityId", p.get("communityId"));
        e.put("eventType", type);
        e.put("eventTime", now("yyyy-MM-dd HH:mm"));
        e.put("eventChangeId", p.get("businessId"));
        e.put("param", param);
        s.table("events").add(e);
        return e;
    }

    /** The parcel as the lists read it (MyExpress), its company's name and logo joined in. */
    private static Map<String, Object> listView(State s, Map<String, Object> p) {
        Map<String, Object> company = s.find("expressCompanies", "expressCompanyCode", p.get("expressCompanyCode"));
        Map<String, Object> station = s.find("expressStations", "communityId", p.get("communityId"));
        Map<String, Object> v = new LinkedHashMap<>();
        for (String key : new String[]{"warehouseRecordId", "businessId", "businessType", "waybillNum",
                "expressStateByAPP", "receiverName", "updateTime", "logisticsStatus", "macAddress", "goodsShelvesNum"}) {
            v.put(key, p.get(key));
        }
        v.put("expressCompanyName", company.get("expressCompanyName"));
        v.put("fullPath", company.get("fullPath"));
        v.put("principalsMobile", station.get("phone"));
        return v;
    }

    /** The account's phone and the phones it bound for pick-up. */
    private static List<String> pickupPhones(State s, String cusId) {
        List<String> phones = new ArrayList<>();
        Map<String, Object> user = s.find("users", "cusId", cusId);
        if (user != null) {
            phones.add(State.str(user.get("cusPhone")));
        }
        for (Map<String, Object> row : s.where("expressPhones", "solnerixUid", cusId)) {
            phones.add(State.str(row.get("recipientsMobile")));
        }
        return phones;
    }

    private static String refuseBinding(State s, String cusId, String phone) {
        if (s.find("users", "cusId", cusId) == null) {
            return "用户不存在";
        }
        if (!PHONE.matcher(phone).matches()) {
            return "请输入正确的手机号";
        }
        return pickupPhones(s, cusId).contains(phone) ? "该手机号已绑定" : null;
    }

    /**
     * The fee the community's station asks: the company's first kilo and each further one, at the
     * in-province or the out-of-province rate. A String when the request can't be priced.
     */
    private static Object price(State s, Backend.Request r) {
        Map<String, Object> station = s.find("expressStations", "communityId", r.get("communityId"));
        Map<String, Object> company = s.find("expressCompanies", "expressCompanyCode", r.get("expressCompanyCode"));
        if (station == null || company == null || !((List<?>) station.get("companies")).contains(r.get("expressCompanyCode"))) {
            return "请选择快递公司";
        }
        String county = r.get("countyCode");
        if (!areas().containsKey(county)) {
            return "请选择收件人所在区域";
        }
        int weight;
        try {
            weight = Integer.parseInt(r.get("packagesWeight").trim());
        } catch (NumberFormatException e) {
            weight = 0;
        }
        if (weight < 1 || weight > 50) {
            return "请填写1到50公斤的快递重量";
        }
        boolean local = county.startsWith(State.str(station.get("provinceCode")));
        double first = ((Number) company.get(local ? "localFirst" : "first")).doubleValue();
        double more = ((Number) company.get(local ? "localMore" : "more")).doubleValue();
        return first + more * (weight - 1);
    }

    /** The name of the city a county code lies in (the county's own name for a city without counties). */
    private static String cityOf(String county) {
        String[] area = areas().get(county);
        String[] city = area == null ? null : areas().get(area[1]);
        if (city == null || "86".equals(city[1])) {
            return area == null ? "" : area[0];
        }
        // A municipality's counties sit under 市辖区 or 县: the city is the municipality.
        return city[0].equals("市辖区") || city[0].equals("县") ? areas().get(city[1])[0] : city[0];
    }

    private static synchronized Map<String, String[]> areas() {
        if (areas == null) {
            Map<String, String[]> data = new LinkedHashMap<>();
            try (InputStream in = ExpressEndpoints.class.getResourceAsStream("/widget/citypicker/widget/china_area.txt");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] parts = line.split("\t");
                    if (!line.startsWith("#") && parts.length >= 3) {
                        data.put(parts[0], new String[]{parts[1], parts[2]});
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            areas = data;
        }
        return areas;
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** The express service answers with "success" rather than "result". */
    private static Map<String, Object> success(boolean ok, String msg, String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", ok);
        m.put("msg", msg);
        if (key != null) {
            m.put(key, value);
        }
        return m;
    }
}
