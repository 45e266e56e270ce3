/*
 * Part of the server stand-in (see Backend): the endpoints of the start, the home screen, the news
 * and the personal centre, computed from the request and State; Endpoints.register also hands on
 * to the other areas' endpoint classes.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Endpoints {

    static final int PAGE_SIZE = 20;

    private Endpoints() {
    }

    static void register(Backend b) {
        AccountEndpoints.register(b);
        HouseEndpoints.register(b);
        PropertyEndpoints.register(b);
        ExpressEndpoints.register(b);
        ServiceEndpoints.register(b);
        PayEndpoints.register(b);
        ShopEndpoints.register(b); // after Pay: shop/order-generate is both the shop's and the pay gateway's
        RxfEndpoints.register(b);
        BusinessEndpoints.register(b);
        State s = b.state;
        b.route("common-img", r -> {
            Map<String, Object> settings = s.table("settings").get(0);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("masterImg", settings.get("masterImg"));
            data.put("bannerImg", settings.get("bannerImg"));
            return Backend.ok("", data);
        });
        b.route("auth/autoLogin", r -> currentCus(s, r));
        b.route("auth/current-cus", r -> currentCus(s, r));
        b.route("auth/edit-current-cus", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            if (r.params.containsKey("cusLogName")) {
                String name = r.get("cusLogName").trim();
                if (name.isEmpty() || name.length() > 16) {
                    return Backend.fail("昵称须为1到16个字");
                }
                user.put("cusLogName", name);
            }
            if (r.params.containsKey("cusHeadImg")) {
                String file = r.get("cusHeadImg");
                if (!s.uploads.containsKey(file)) {
                    return Backend.fail("图片未上传");
                }
                user.put("cusHeadImg", "/static/uploadImg/" + file);
            }
            return Backend.ok("修改成功", null);
        });
        b.route("upload-new", r -> {
            if (r.files.isEmpty() || r.files.values().iterator().next().length == 0) {
                return Backend.fail("没有文件");
            }
            String name = r.params.get(r.files.keySet().iterator().next());
            s.uploads.put(name, r.files.values().iterator().next());
            Map<String, Object> m = Backend.ok("上传成功", null);
            m.put("success", true);
            m.put("imgUrl", "/static/uploadImg/" + name);
            return m;
        });
        b.route("lock/bind-node-lock", r -> {
            List<Map<String, Object>> locks = new ArrayList<>();
            for (Map<String, Object> binding : s.where("bindings", "cusId", r.get("cusId"))) {
                locks.addAll(s.where("locks", "nodeId", binding.get("nodeId")));
            }
            Map<String, Object> m = Backend.ok("", locks);
            m.put("total", locks.size());
            return m;
        });
        b.route("community/cus-community-list", r -> Backend.ok("", communitiesOf(s, r.get("cusId"))));
        b.route("community/weather-query", r -> {
            Map<String, Object> community = s.find("communities", "communityId", r.get("communityId"));
            Map<String, Object> source = community != null ? community : s.table("settings").get(0);
            Date now = new Date();
            Map<String, Object> time = new LinkedHashMap<>();
            time.put("date", new SimpleDateFormat("M月d日", Locale.CHINA).format(now));
            time.put("week", new SimpleDateFormat("EEEE", Locale.CHINA).format(now));
            Map<String, Object> limit = new LinkedHashMap<>();
            limit.put("number", source.get("limitNumber"));
            Map<String, Object> m = Backend.ok("", null);
            m.put("timeMap", time);
            m.put("weatherMap", source.get("weather"));
            m.put("limitNumber", limit);
            return m;
        });
        b.route("event/cus-event-list", r -> {
            List<Map<String, Object>> events = new ArrayList<>();
            String communityId = r.get("communityId");
            for (Map<String, Object> news : s.where("news", "communityId", communityId)) {
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("eventType", "NEWS");
                e.put("eventTime", news.get("informationDate"));
                e.put("eventChangeId", news.get("newsId"));
                Map<String, Object> param = new LinkedHashMap<>();
                param.put("title", news.get("title"));
                param.put("content", news.get("deputyTitle"));
                e.put("param", param);
                events.add(e);
            }
            for (Map<String, Object> e : s.where("events", "cusId", r.get("cusId"))) {
                if (communityId.equals(State.str(e.get("communityId")))) {
                    events.add(e);
                }
            }
            events.sort((a, c) -> String.valueOf(c.get("eventTime")).compareTo(String.valueOf(a.get("eventTime"))));
            return Backend.ok("", events);
        });
        b.route("community/community-news-list", r -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> news : s.where("news", "newsType", r.get("newsType"))) {
                if (r.get("communityId").isEmpty() || r.get("communityId").equals(State.str(news.get("communityId")))) {
                    // The notice list (ViallageNoticeReaponse) reads the title and date as newsTitle and newsDate.
                    Map<String, Object> row = new LinkedHashMap<>(news);
                    row.put("newsTitle", news.get("title"));
                    row.put("newsDate", news.get("informationDate"));
                    all.add(row);
                }
            }
            int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
            int from = Math.min((page - 1) * PAGE_SIZE, all.size());
            Map<String, Object> m = Backend.ok("", all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
            m.put("totalPage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            return m;
        });
        b.route("community/community-news-details", r -> {
            Map<String, Object> news = s.find("news", "newsId", r.get("newsId"));
            if (news == null) {
                return new Backend.Page("<html><body><p>公告不存在</p></body></html>");
            }
            return new Backend.Page("<html><head><meta charset=\"utf-8\"><title>" + news.get("title")
                    + "</title></head><body><h1>" + news.get("title") + "</h1><p>" + news.get("informationDate")
                    + "</p><p>" + news.get("content") + "</p></body></html>");
        });
    }

    /** The user of the request's cusId, refreshed; refused when another device holds the login. */
    private static Map<String, Object> currentCus(State s, Backend.Request r) {
        Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String token = r.headers.get("login-token");
        if (token != null && !token.isEmpty() && user.get("loginToken") != null && !token.equals(user.get("loginToken"))) {
            Map<String, Object> m = Backend.fail("您的账号已在其他设备登录，请重新登录");
            m.put("errorCode", "E_OTHER_DEVICE_LOGIN");
            return m;
        }
        if (!r.get("mobileCode").isEmpty()) {
            user.put("mobileCode", r.get("mobileCode")); // the device pushes go to (Push)
        }
        Map<String, Object> m = Backend.ok("", null);
        m.put("cus", cusView(s, user));
        return m;
    }

    /** The user as the app's User entity reads it: no password, binding state from the bindings. */
    static Map<String, Object> cusView(State s, Map<String, Object> user) {
        Map<String, Object> view = new LinkedHashMap<>(user);
        view.remove("password");
        view.remove("payPassword");
        view.put("bindState", !s.where("bindings", "cusId", user.get("cusId")).isEmpty());
        return view;
    }

    /** The communities the user has a bound house in, each once, in binding order. */
    static List<Map<String, Object>> communitiesOf(State s, String cusId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> binding : s.where("bindings", "cusId", cusId)) {
            Map<String, Object> community = s.find("communities", "communityId", binding.get("communityId"));
            if (community != null && !out.contains(community)) {
                out.add(community);
            }
        }
        return out;
    }
}
