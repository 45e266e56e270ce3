/*
 * Part of the server stand-in (see Backend): the endpoints of the houses, door locks and visitor passwords,
 * computed from the request and State.
 *
 * Houses are the `nodes` rows ("community building unit room" in nodeFullVal); a user's houses are
 * `bindings` rows (nodeCusId, cusId, nodeId, communityId, identity PROPRIETOR or RENTER, anotherName).
 * A house's owner on record is its `houseOwners` row or else a user bound to it as PROPRIETOR: binding
 * such a house needs an SMS code sent to that phone ("bind.valid"); any other house binds directly
 * ("bind.apply"). Door locks are `locks` rows of the house's node.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class HouseEndpoints {

    private static final Random RANDOM = new Random();

    private HouseEndpoints() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.route("community/community-list", r -> Backend.ok("", s.table("communities")));
        b.route("community/bind-community-list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> binding : s.where("bindings", "cusId", r.get("cusId"))) {
                out.add(house(s, binding));
            }
            return Backend.ok("", out);
        });
        b.route("community/nodes", r -> {
            // building -> unit -> room, from each node's "community building unit room"
            List<Map<String, Object>> buildings = new ArrayList<>();
            for (Map<String, Object> node : s.where("nodes", "communityId", r.get("communityId"))) {
                String[] parts = String.valueOf(node.get("nodeFullVal")).split(" ");
                if (parts.length < 4) {
                    continue;
                }
                List<Map<String, Object>> level = buildings;
                for (int i = 1; i < 3; i++) {
                    level = child(level, parts[i]);
                }
                Map<String, Object> room = new LinkedHashMap<>();
                room.put("nodeVal", parts[3]);
                room.put("nodeId", node.get("nodeId"));
                level.add(room);
            }
            Map<String, Object> m = Backend.ok("", null);
            m.put("building", buildings);
            return m;
        });
        b.route("community/check-node", r -> {
            if (s.find("nodes", "nodeId", r.get("nodeId")) == null) {
                return Backend.fail("房间不存在");
            }
            if (bindingOf(s, r.get("cusId"), r.get("nodeId")) != null) {
                return Backend.fail("您已绑定该房间");
            }
            Map<String, Object> m = Backend.ok("", null);
            m.put("bindId", ownerPhone(s, r.get("nodeId")) != null ? "bind.valid" : "bind.apply");
            return m;
        });
        b.route("community/send-validcode", r -> {
            String owner = ownerPhone(s, r.get("nodeId"));
            if (owner == null || !owner.equals(r.get("cusPhone"))) {
                return Backend.fail("该手机号不是该房间登记的业主手机号");
            }
            s.sendSms(owner);
            return Backend.ok("验证码已发送", null);
        });
        b.route("community/bind-community", r -> {
            String cusId = r.get("cusId");
            String nodeId = r.get("nodeId");
            Map<String, Object> node = s.find("nodes", "nodeId", nodeId);
            if (node == null || s.find("users", "cusId", cusId) == null) {
                return Backend.fail("房间不存在");
            }
            if (bindingOf(s, cusId, nodeId) != null) {
                return Backend.fail("您已绑定该房间");
            }
            String owner = ownerPhone(s, nodeId);
            if (owner != null) {
                if (!owner.equals(r.get("phone"))) {
                    return Backend.fail("该手机号不是该房间登记的业主手机号");
                }
                if (!r.get("valicode").equals(s.smsCodes.get(owner))) {
                    return Backend.fail("验证码错误");
                }
                s.smsCodes.remove(owner);
            } else if (!"bind.apply".equals(r.get("bindId"))) {
                return Backend.fail("请重新选择房间");
            }
            bind(s, cusId, node, "MASTER".equals(r.get("nodeCusType")) ? "PROPRIETOR" : "RENTER", null);
            return Backend.ok("绑定成功", null);
        });
        b.route("community/unwrap-community", r -> {
            Map<String, Object> binding = s.find("bindings", "nodeCusId", r.get("nodeCusId"));
            if (binding == null) {
                return Backend.fail("该房产已解绑");
            }
            boolean mine = r.get("cusId").equals(State.str(binding.get("cusId")));
            Map<String, Object> ownerBinding = bindingOf(s, r.get("cusId"), State.str(binding.get("nodeId")));
            boolean asOwner = "true".equals(r.get("master")) && ownerBinding != null
                    && "PROPRIETOR".equals(ownerBinding.get("identity")) && "RENTER".equals(binding.get("identity"));
            if (!mine && !asOwner) {
                return Backend.fail("无权解除该绑定");
            }
            s.table("bindings").remove(binding);
            return Backend.ok(asOwner ? "已移除租客" : "解绑成功", null);
        });
        b.route("community/proprietor-node-list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> binding : s.where("bindings", "cusId", r.get("cusId"))) {
                if (!"PROPRIETOR".equals(binding.get("identity"))) {
                    continue;
                }
                Map<String, Object> h = house(s, binding);
                List<Map<String, Object>> renters = new ArrayList<>();
                for (Map<String, Object> other : s.where("bindings", "nodeId", binding.get("nodeId"))) {
                    Map<String, Object> user = s.find("users", "cusId", other.get("cusId"));
                    if ("RENTER".equals(other.get("identity")) && user != null) {
                        Map<String, Object> renter = new LinkedHashMap<>();
                        renter.put("cusName", user.get("cusName"));
                        renter.put("cusPhone", user.get("cusPhone"));
                        renter.put("cusHeadImg", user.get("cusHeadImg"));
                        renter.put("nodeCusId", Long.parseLong(nodeCusId(s, other)));
                        renter.put("anotherName", other.get("anotherName"));
                        renters.add(renter);
                    }
                }
                h.put("maps", renters);
                out.add(h);
            }
            Map<String, Object> m = Backend.ok("", out);
            m.put("total", out.size());
            return m;
        });
        b.route("community/renter-bind-node", r -> {
            Map<String, Object> own = bindingOf(s, r.get("cusId"), r.get("nodeId"));
            if (own == null || !"PROPRIETOR".equals(own.get("identity"))) {
                return Backend.fail("您不是该房间的业主");
            }
            Map<String, Object> renter = s.find("users", "cusPhone", r.get("cusPhone"));
            if (renter == null) {
                return Backend.fail("该手机号尚未注册");
            }
            String renterId = State.str(renter.get("cusId"));
            if (bindingOf(s, renterId, r.get("nodeId")) != null) {
                return Backend.fail("该用户已绑定此房间");
            }
            Map<String, Object> node = s.find("nodes", "nodeId", r.get("nodeId"));
            bind(s, renterId, node, "RENTER", r.get("anotherName"));
            Push.send(s, renterId, "node", "房屋变更", "您已被添加为" + node.get("nodeFullVal") + "的租客");
            return Backend.ok("添加租客成功", null);
        });
        b.route("lock/bind-node-list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> binding : s.where("bindings", "cusId", r.get("cusId"))) {
                out.add(house(s, binding));
            }
            return Backend.ok("", out);
        });
        b.route("lock/get-node-pwd", r -> {
            if (bindingOf(s, r.get("cusId"), r.get("nodeId")) == null) {
                return Backend.fail("您未绑定该房间");
            }
            Map<String, Object> pwd = new LinkedHashMap<>();
            pwd.put("visitorId", s.newId());
            pwd.put("cusId", r.get("cusId"));
            pwd.put("nodeId", r.get("nodeId"));
            pwd.put("visitorPwd", String.format("%06d", RANDOM.nextInt(1000000)));
            pwd.put("barCode", "VP" + pwd.get("visitorId"));
            pwd.put("loseEfficacyDate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                    .format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L)));
            s.table("visitorPwds").add(pwd);
            return Backend.ok("", pwd);
        });
    }

    /** The level's entry named val, made when missing; returns its children. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> child(List<Map<String, Object>> level, String val) {
        for (Map<String, Object> e : level) {
            if (val.equals(e.get("nodeVal"))) {
                return (List<Map<String, Object>>) e.get("children");
            }
        }
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("nodeVal", val);
        e.put("children", new ArrayList<Map<String, Object>>());
        level.add(e);
        return (List<Map<String, Object>>) e.get("children");
    }

    private static Map<String, Object> bindingOf(State s, String cusId, String nodeId) {
        for (Map<String, Object> binding : s.where("bindings", "cusId", cusId)) {
            if (nodeId.equals(State.str(binding.get("nodeId")))) {
                return binding;
            }
        }
        return null;
    }

    /** The phone of the house's owner on record, or null. */
    static String ownerPhone(State s, String nodeId) {
        Map<String, Object> owner = s.find("houseOwners", "nodeId", nodeId);
        if (owner != null) {
            return State.str(owner.get("ownerPhone"));
        }
        for (Map<String, Object> binding : s.where("bindings", "nodeId", nodeId)) {
            Map<String, Object> user = s.find("users", "cusId", binding.get("cusId"));
            if ("PROPRIETOR".equals(binding.get("identity")) && user != null) {
                return State.str(user.get("cusPhone"));
            }
        }
        return null;
    }

    private static void bind(State s, String cusId, Map<String, Object> node, String identity, String anotherName) {
        Map<String, Object> binding = new LinkedHashMap<>();
        binding.put("nodeCusId", s.newId());
        binding.put("cusId", cusId);
        binding.put("nodeId", node.get("nodeId"));
        binding.put("communityId", node.get("communityId"));
        binding.put("identity", identity);
        binding.put("anotherName", anotherName);
        binding.put("nodeCusStartDay", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        s.table("bindings").add(binding);
    }

    /** The binding's id; seed rows without one get one on first use. */
    private static String nodeCusId(State s, Map<String, Object> binding) {
        if (binding.get("nodeCusId") == null) {
            binding.put("nodeCusId", s.newId());
        }
        return State.str(binding.get("nodeCusId"));
    }

    /** A bound house as the app reads it: the community's fields, the node's and the binding's. */
    private static Map<String, Object> house(State s, Map<String, Object> binding) {
        Map<String, Object> h = new LinkedHashMap<>();
        Map<String, Object> community = s.find("communities", "communityId", binding.get("communityId"));
        if (community != null) {
            h.putAll(community);
        }
        Map<String, Object> node = s.find("nodes", "nodeId", binding.get("nodeId"));
        h.put("nodeId", State.str(binding.get("nodeId")));
        // nodeFullVal without the community's name, which the app shows before it
        String full = node == null ? "" : String.valueOf(node.get("nodeFullVal"));
        String name = community == null ? "" : String.valueOf(community.get("communityName"));
        h.put("nodeFullVal", full.startsWith(name + " ") ? full.substring(name.length() + 1) : full);
        h.put("nodeCusId", nodeCusId(s, binding));
        h.put("cusId", State.str(binding.get("cusId")));
        Map<String, Object> user = s.find("users", "cusId", binding.get("cusId"));
        h.put("cusPhone", user == null ? "" : user.get("cusPhone"));
        h.put("nodeCusType", "PROPRIETOR".equals(binding.get("identity")) ? "MASTER" : "RENTER");
        h.put("nodeCusState", "NORMAL");
        h.put("nodeCusStartDay", binding.get("nodeCusStartDay"));
        return h;
    }
}
