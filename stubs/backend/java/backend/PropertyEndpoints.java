/*
 * Part of the server stand-in (see Backend): the endpoints of notices, repairs, complaints and the complaint chat,
 * computed from the request and State. Tables: repairs and repairLogs (a work order and its status log), complaints and
 * complainFlows (a complaint and its chat), appraisals; new repairs and complaints add their home event cards. The property
 * staff's side (finishing a work order, replying in a chat) is the public methods below.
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
 * Serves resident requests about houses, repair orders and complaints by reading and changing the
 * shared State tables, with each route registered on the Backend by register. A new repair writes
 * its order, a first status log entry and a home event card; complaint messages go into
 * complainFlows, and each message replaces the complaint's card in events with its newest text and
 * unread count. Lists are built newest first by inserting at index 0, and complaint and chat lists
 * are cut into pages of Endpoints.PAGE_SIZE. Reading a chat marks its messages read and zeroes the
 * card's unRead. finishRepair and staffReply change the same tables while holding the lock on
 * b.state, then send a push to the resident.
 */
public final class PropertyEndpoints {

    static final String IMAGES = "http://images.midalor.example/static/uploadImg/";
    static final String STAFF = "物业客服小张";

    private PropertyEndpoints() {
    }

    @SuppressWarnings("unchecked")
    static void register(Backend b) {
        State s = b.state;
        b.route("community/cus-node-list", r -> {
            List<Map<String, Object>> houses = new ArrayList<>();
            for (Map<String, Object> binding : s.where("bindings", "cusId", r.get("cusId"))) {
                if (r.get("communityId").equals(State.str(binding.get("communityId")))) {
                    houses.add(house(s, binding));
                }
            }
            Map<String, Object> m = Backend.ok("", houses);
            m.put("total", houses.size());
            return m;
        });
        b.route("personal/insert-repair-apply", r -> {
            Map<String, Object> community = s.find("communities", "communityId", r.get("communityId"));
            if (community == null || s.find("users", "cusId", r.get("cusId")) == null) {
                return Backend.fail("小区或用户不存在");
            }
            if (r.get("repairDiscription").trim().isEmpty()) {
                return Backend.fail("请描述报修内容");
            }
            boolean person = "PERSON".equals(r.get("repairType"));
            if (person && !bound(s, r.get("cusId"), r.get("nodeId"))) {
                return Backend.fail("您未绑定该房屋");
            }
            List<String> imgs = images(s, r.get("imgIds"));
            if (imgs == null) {
                return Backend.fail("图片未上传");
            }
            Map<String, Object> repair = new LinkedHashMap<>();
            String id = s.newId();
            repair.put("repairId", id);
            repair.put("cusId", r.get("cusId"));
            repair.put("communityId", r.get("communityId"));
            repair.put("nodeId", person ? r.get("nodeId") : "");
            repair.put("repairType", person ? "PERSON" : "COMMONALITY");
            repair.put("repairDiscription", r.get("repairDiscription").trim());
            repair.put("repairState", "WAIT");
            repair.put("repairStartTime", now("yyyy-MM-dd HH:mm"));
            repair.put("imgIds", imgs);
            s.table("repairs").add(repair);
            log(s, id, "报修已提交", null);
            event(s, r.get("cusId"), r.get("communityId"), "REPAIR", id, "报修已提交", r.get("repairDiscription").trim(), 0);
            return Backend.ok("提交成功", null);
        });
        b.route("personal/repair-apply-list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> repair : s.where("repairs", "cusId", r.get("cusId"))) {
                if (r.get("communityId").equals(State.str(repair.get("communityId")))) {
                    out.add(0, repairView(s, repair));
                }
            }
            Map<String, Object> m = Backend.ok("", out);
            m.put("total", out.size());
            return m;
        });
        b.route("personal/repair-details", r -> {
            Map<String, Object> repair = s.find("repairs", "repairId", r.get("repairId"));
            if (repair == null || !r.get("cusId").equals(State.str(repair.get("cusId")))) {
                return Backend.fail("工单不存在");
            }
            Map<String, Object> view = repairView(s, repair);
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("repairState", view.get("repairState"));
            Map<String, Object> appraisal = appraisal(s, repair);
            state.put("content", appraisal == null ? "" : appraisal.get("content"));
            state.put("satisfaction", appraisal == null ? "" : appraisal.get("satisfaction"));
            state.put("appraisalDate", appraisal == null ? "" : appraisal.get("dateTime"));
            List<Map<String, Object>> logs = new ArrayList<>();
            for (Map<String, Object> log : s.where("repairLogs", "repairId", repair.get("repairId"))) {
                logs.add(0, log);
            }
            Map<String, Object> m = Backend.ok("", logs);
            m.put("repair", state);
            m.put("details", view);
            return m;
        });
        b.route("personal/complain-list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : s.where("complaints", "cusId", r.get("cusId"))) {
                if (r.get("communityId").equals(State.str(c.get("communityId")))) {
                    out.add(0, complainView(s, c));
                }
            }
            int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
            return page(out, page);
        });
        b.route("personal/add-complain", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            if (user == null || s.find("communities", "communityId", r.get("communityId")) == null) {
                return Backend.fail("小区或用户不存在");
            }
            String text = r.get("complainComment").trim();
            if (text.isEmpty()) {
                return Backend.fail("请描述投诉或建议内容");
            }
            List<String> imgs = images(s, r.get("imgIds"));
            if (imgs == null) {
                return Backend.fail("图片未上传");
            }
            String type = "ADVICE".equals(r.get("complainType")) ? "ADVICE" : "COMPLAIN";
            Map<String, Object> c = complaint(s, r.get("cusId"), r.get("communityId"), type);
            flow(s, c, (String) user.get("cusLogName"), "TEXT", text, null);
            for (String img : imgs) {
                flow(s, c, (String) user.get("cusLogName"), "IMAGE", "/static/uploadImg/" + img, null);
            }
            return Backend.ok("提交成功", null);
        });
        b.route("personal/add-complain-flow", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            String type = r.get("contentType");
            String content = r.get("content").trim();
            if (content.isEmpty()) {
                return Backend.fail("消息不能为空");
            }
            if (!"TEXT".equals(type)) {
                if (!s.uploads.containsKey(content)) {
                    return Backend.fail("文件未上传");
                }
                content = "/static/uploadImg/" + content;
            }
            Map<String, Object> c;
            if (r.get("complainId").isEmpty()) {
                if (s.find("communities", "communityId", r.get("communityId")) == null) {
                    return Backend.fail("小区不存在");
                }
                c = complaint(s, r.get("cusId"), r.get("communityId"), "COMPLAIN");
            } else {
                c = s.find("complaints", "complainId", r.get("complainId"));
                if (c == null || !r.get("cusId").equals(State.str(c.get("cusId")))) {
                    return Backend.fail("投诉不存在");
                }
            }
            flow(s, c, (String) user.get("cusLogName"), type, content, "VOICE".equals(type) ? r.get("voiceTime") : null);
            Map<String, Object> m = Backend.ok("发送成功", null);
            m.put("complainId", c.get("complainId"));
            return m;
        });
        b.route("personal/complain-flow-list", r -> {
            Map<String, Object> c = s.find("complaints", "complainId", r.get("complainId"));
            if (c == null || !r.get("cusId").equals(State.str(c.get("cusId")))) {
                return Backend.fail("投诉不存在");
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : s.where("complainFlows", "complainId", c.get("complainId"))) {
                f.put("read", true);
                out.add(0, f);
            }
            for (Map<String, Object> e : s.where("events", "eventChangeId", c.get("complainId"))) {
                if ("COMPLAIN".equals(e.get("eventType"))) {
                    ((Map<String, Object>) e.get("param")).put("unRead", 0);
                }
            }
            int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
            return page(out, page);
        });
        b.route("personal/property-complain", r -> {
            String text = r.get("complainDiscription").trim();
            if (text.isEmpty()) {
                return Backend.fail("请描述投诉内容");
            }
            if (!bound(s, r.get("cusId"), r.get("nodeId"))) {
                return Backend.fail("您未绑定该房屋");
            }
            Map<String, Object> node = s.find("nodes", "nodeId", r.get("nodeId"));
            Map<String, Object> c = complaint(s, r.get("cusId"), State.str(node.get("communityId")), "COMPLAIN");
            c.put("nodeId", r.get("nodeId"));
            c.put("category", r.get("complainType"));
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            String category = r.get("complainType").isEmpty() ? "" : "【" + r.get("complainType") + "】";
            flow(s, c, (String) user.get("cusLogName"), "TEXT", category + text, null);
            return Backend.ok("投诉成功", null);
        });
    }

    /** The staff finish the work order: it waits for the resident's evaluation, who gets a "repair" push. */
    public static void finishRepair(Backend b, String repairId, String serviceName, String reply) {
        synchronized (b.state) {
            Map<String, Object> repair = b.state.find("repairs", "repairId", repairId);
            repair.put("repairState", "EVALUATION");
            repair.put("serviceName", serviceName);
            log(b.state, repairId, "维修完成", reply);
            event(b.state, State.str(repair.get("cusId")), State.str(repair.get("communityId")), "REPAIR", repairId, "维修完成", reply, 0);
            Push.send(b.state, State.str(repair.get("cusId")), "repair", "维修完成", reply);
        }
    }

    /** Property staff reply in a complaint's chat, pushed ("chat") to the resident. */
    public static void staffReply(Backend b, String complainId, String text) {
        synchronized (b.state) {
            Map<String, Object> c = b.state.find("complaints", "complainId", complainId);
            flow(b.state, c, STAFF, "TEXT", text, null);
            Push.send(b.state, State.str(c.get("cusId")), "chat", STAFF, text);
        }
    }

    private static Map<String, Object> house(State s, Map<String, Object> binding) {
        Map<String, Object> community = s.find("communities", "communityId", binding.get("communityId"));
        Map<String, Object> node = s.find("nodes", "nodeId", binding.get("nodeId"));
        Map<String, Object> h = new LinkedHashMap<>(community);
        h.put("nodeId", binding.get("nodeId"));
        h.put("nodeFullVal", node == null ? "" : node.get("nodeFullVal"));
        h.put("identity", binding.get("identity"));
        return h;
    }

    private static boolean bound(State s, String cusId, String nodeId) {
        for (Map<String, Object> binding : s.where("bindings", "cusId", cusId)) {
            if (nodeId.equals(State.str(binding.get("nodeId")))) {
                return true;
            }
        }
        return false;
    }

    /** The uploaded files named in "a.jpg,b.png", or null when one was never uploaded. */
    private static List<String> images(State s, String imgIds) {
        List<String> out = new ArrayList<>();
        for (String name : imgIds.split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            if (!s.uploads.containsKey(name.trim())) {
                return null;
            }
            out.add(name.trim());
        }
        return out;
    }

    private static Map<String, Object> appraisal(State s, Map<String, Object> repair) {
        for (Map<String, Object> a : s.where("appraisals", "changId", repair.get("repairId"))) {
            if ("REPAIR".equals(a.get("appraisalType"))) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, Object> repairView(State s, Map<String, Object> repair) {
        Map<String, Object> community = s.find("communities", "communityId", repair.get("communityId"));
        Map<String, Object> v = new LinkedHashMap<>(repair);
        v.remove("imgIds");
        String state = appraisal(s, repair) != null ? "END" : (String) repair.get("repairState");
        v.put("repairState", state);
        v.put("stateContent", "WAIT".equals(state) ? "待受理" : "ACCEPTED".equals(state) ? "处理中"
                : "EVALUATION".equals(state) ? "已完成，待评价" : "已评价");
        v.put("communityName", community.get("communityName"));
        v.put("communityImg", community.get("communitySmallUrl"));
        List<String> urls = new ArrayList<>();
        for (Object img : (List<?>) repair.get("imgIds")) {
            urls.add(IMAGES + img);
        }
        v.put("imgUrl", urls);
        v.put("imgUrlSmail", urls);
        v.put("imgUrlIcon", urls);
        return v;
    }

    private static Map<String, Object> complaint(State s, String cusId, String communityId, String type) {
        Map<String, Object> c = new LinkedHashMap<>();
        String id = s.newId();
        c.put("complainId", id);
        c.put("cusId", cusId);
        c.put("communityId", communityId);
        c.put("complainType", type);
        c.put("complainOrder", ("ADVICE".equals(type) ? "JY" : "TS") + id);
        c.put("complainTime", now("yyyy-MM-dd HH:mm"));
        s.table("complaints").add(c);
        return c;
    }

    private static Map<String, Object> complainView(State s, Map<String, Object> c) {
        Map<String, Object> community = s.find("communities", "communityId", c.get("communityId"));
        List<Map<String, Object>> flows = s.where("complainFlows", "complainId", c.get("complainId"));
        Map<String, Object> v = new LinkedHashMap<>(c);
        v.put("communityImg", community.get("communitySmallUrl"));
        v.put("complainContent", flows.isEmpty() ? "" : flows.get(0).get("content"));
        boolean unread = false;
        for (Map<String, Object> f : flows) {
            unread |= !Boolean.TRUE.equals(f.get("read"));
        }
        v.put("newChat", unread);
        return v;
    }

    /** A chat message; the resident's own are read, the staff's wait to be read and count on the home card. */
    private static void flow(State s, Map<String, Object> c, String person, String type, String content, String voiceTime) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("complainId", c.get("complainId"));
        f.put("chatPersonName", person);
        f.put("contentType", type);
        f.put("content", content);
        f.put("chatVoiceTime", voiceTime);
        f.put("time", now("yyyy-MM-dd HH:mm:ss"));
        boolean staff = STAFF.equals(person);
        f.put("read", !staff);
        s.table("complainFlows").add(f);
        int unread = 0;
        for (Map<String, Object> other : s.where("complainFlows", "complainId", c.get("complainId"))) {
            unread += Boolean.TRUE.equals(other.get("read")) ? 0 : 1;
        }
        event(s, State.str(c.get("cusId")), State.str(c.get("communityId")), "COMPLAIN", State.str(c.get("complainId")),
                (String) c.get("complainOrder"), "TEXT".equals(type) ? content : "[" + ("IMAGE".equals(type) ? "图片" : "语音") + "]", unread);
    }

    private static void log(State s, String repairId, String title, String content) {
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("repairId", repairId);
        log.put("repairTitle", title);
        log.put("repairContent", content);
        log.put("dateTime", now("yyyy-MM-dd HH:mm:ss"));
        s.table("repairLogs").add(log);
    }

    /** The record's home event card, replaced by its newest state. */
    private static void event(State s, String cusId, String communityId, String type, String changeId, String title,
                              String content, int unRead) {
        for (Map<String, Object> old : s.where("events", "eventChangeId", changeId)) {
            if (type.equals(old.get("eventType"))) {
                s.table("events").remove(old);
            }
        }
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("cusId", cusId);
        e.put("communityId", communityId);
        e.put("eventType", type);
        e.put("eventTime", now("yyyy-MM-dd HH:mm"));
        e.put("eventChangeId", changeId);
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("title", title);
        param.put("content", content);
        param.put("unRead", unRead);
        e.put("param", param);
        s.table("events").add(e);
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, int page) {
        int size = Endpoints.PAGE_SIZE;
        int from = Math.min((Math.max(page, 1) - 1) * size, all.size());
        Map<String, Object> m = Backend.ok("", new ArrayList<>(all.subList(from, Math.min(from + size, all.size()))));
        m.put("totalPage", (all.size() + size - 1) / size);
        return m;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
