/*
 * Part of the server stand-in (see Backend): the account endpoints (SMS codes, log in and out,
 * register, passwords, feedback, real name, pay-password state), computed from the request and
 * State. Users keep their password, login token and real-name state; SMS codes are printed.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

final class AccountEndpoints {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_CARD = Pattern.compile(
            "^[1-9]\\d{5}(19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9xX]$");

    private AccountEndpoints() {
    }

    static void register(Backend b) {
        State s = b.state;
        // The log-in code: only for a registered phone.
        b.route("send-validcode", r -> {
            String phone = r.get("cusPhone");
            if (!PHONE.matcher(phone).matches()) {
                return Backend.fail("请输入正确的手机号");
            }
            if (s.find("users", "cusPhone", phone) == null) {
                return Backend.fail("该手机号未注册");
            }
            s.sendSms(phone);
            return Backend.ok("验证码已发送", null);
        });
        // The register and password codes; isVailExist=true asks that the phone be new.
        b.route("customer/code", r -> {
            String phone = r.get("phone");
            if (!PHONE.matcher(phone).matches()) {
                return Backend.success(false, "请输入正确的手机号");
            }
            boolean exists = s.find("users", "cusPhone", phone) != null;
            if ("true".equals(r.get("isVailExist")) && exists) {
                return Backend.success(false, "该手机号已注册");
            }
            if (!"true".equals(r.get("isVailExist")) && !exists) {
                return Backend.success(false, "该手机号未注册");
            }
            s.sendSms(phone);
            return Backend.success(true, "验证码已发送");
        });
        b.route("auth/login", r -> {
            Map<String, Object> user = s.find("users", "cusPhone", r.get("cusPhone"));
            if (user == null) {
                return Backend.fail("该手机号未注册");
            }
            if (!s.useCode(r.get("cusPhone"), r.get("validcode"))) {
                return Backend.fail("验证码错误");
            }
            user.put("loginToken", UUID.randomUUID().toString());
            user.put("mobileCode", r.get("mobileCode")); // the device pushes go to (Push)
            Map<String, Object> m = Backend.ok("登录成功", null);
            m.put("cus", Endpoints.cusView(s, user));
            return m;
        });
        b.route("auth/login-out", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            user.remove("loginToken");
            return Backend.ok("退出登录成功", null);
        });
        b.route("customer/sina_register", r -> {
            String phone = r.get("cusPhone");
            if (r.get("cusLogName").trim().isEmpty() || r.get("cusPassword").length() < 6) {
                return Backend.success(false, "昵称和密码不符合要求");
            }
            if (s.find("users", "cusPhone", phone) != null) {
                return Backend.success(false, "该手机号已注册");
            }
            if (!s.useCode(phone, r.get("validcode"))) {
                return Backend.success(false, "验证码错误");
            }
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("cusId", s.newId());
            user.put("cusLogName", r.get("cusLogName").trim());
            user.put("cusName", "");
            user.put("cusPhone", phone);
            user.put("password", r.get("cusPassword"));
            user.put("cusHeadImg", "");
            user.put("cusState", "NOT_REAL_NAME");
            user.put("cusIdcard", "");
            user.put("isOpenRxf", "NO");
            user.put("payPassword", "");
            user.put("proprietorState", false);
            user.put("cusCreditsUsable", 0);
            user.put("cusIdentity", "VISITOR");
            user.put("loginToken", UUID.randomUUID().toString());
            s.table("users").add(user);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("cusId", user.get("cusId"));
            data.put("loginToken", user.get("loginToken"));
            Map<String, Object> m = Backend.success(true, "注册成功");
            m.put("customer_data", data);
            return m;
        });
        b.route("auth/agreement", r -> new Backend.Page("<html><head><meta charset=\"utf-8\"><title>使用协议和隐私条款</title>"
                + "</head><body><h1>使用协议和隐私条款</h1><p>本应用仅为小区住户提供物业、缴费、购物与快递服务，"
                + "您的手机号与住址只用于这些服务。</p></body></html>"));
        b.route("product-presentation", r -> new Backend.Page("<html><head><meta charset=\"utf-8\"><title>功能介绍</title>"
                + "</head><body><h1>功能介绍</h1><p>一键开门、物业缴费、报事报修、小区超市、我的快递。</p></body></html>"));
        // With a code (forgotten password, security centre) the code proves the phone; without
        // one (settings) the login token of the phone's user does.
        b.route("customer/changepwd", r -> {
            Map<String, Object> user = s.find("users", "cusPhone", r.get("cusPhone"));
            if (user == null) {
                return Backend.success(false, "该手机号未注册");
            }
            if (r.get("cusPassword").length() < 6) {
                return Backend.success(false, "密码长度不能小于6位");
            }
            if (r.params.containsKey("validCode")) {
                if (!s.useCode(r.get("cusPhone"), r.get("validCode"))) {
                    return Backend.success(false, "验证码错误");
                }
            } else if (user.get("loginToken") == null || !user.get("loginToken").equals(r.headers.get("login-token"))) {
                return Backend.success(false, "请先登录");
            }
            user.put("password", r.get("cusPassword"));
            return Backend.success(true, "修改密码成功");
        });
        b.route("app-feed-back", r -> {
            if (s.find("users", "cusId", r.get("cusId")) == null) {
                return Backend.fail("请先登录");
            }
            if (r.get("feedbackDiscription").trim().isEmpty()) {
                return Backend.fail("请填写意见内容");
            }
            Map<String, Object> feedback = new LinkedHashMap<>();
            feedback.put("cusId", r.get("cusId"));
            feedback.put("feedbackDiscription", r.get("feedbackDiscription"));
            s.table("feedbacks").add(feedback);
            return Backend.ok("提交成功，感谢您的意见", null);
        });
        b.route("auth/cus-real-name", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            if (r.get("cusName").trim().isEmpty() || !ID_CARD.matcher(r.get("cusIdcard")).matches()) {
                return Backend.fail("姓名或身份证号码不正确");
            }
            user.put("cusName", r.get("cusName").trim());
            user.put("cusIdcard", r.get("cusIdcard"));
            user.put("cusState", "NOT_SET_PAY_PASSWORD");
            return Backend.ok("实名认证成功", null);
        });
        b.route("customer/isSetPayPassword", r -> {
            Map<String, Object> user = s.find("users", "cusId", r.get("cusId"));
            if (user == null) {
                return Backend.success(false, "用户不存在");
            }
            Map<String, Object> m = Backend.success(true, "");
            m.put("set_state", !String.valueOf(user.get("payPassword")).isEmpty());
            return m;
        });
    }
}
