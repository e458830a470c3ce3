// Stand-in for the app's shop API: accounts, the SMS code gateway, login sessions, password and phone changes, user info.
package shopapi;

import java.util.UUID;

final class AccountApi {
    private AccountApi() {
    }

    static void register(ShopApi api) {
        api.routes.put("/common/sms/sendRegisterMsg.jhtml", r -> {
            String mobile = mobile(r, "mobile");
            if (byMobile(api, mobile) != null) throw new Req.Fail("0", "该手机号已注册");
            return sms(api, mobile);
        });
        api.routes.put("/common/sms/sendForgetPwdMsg.jhtml", r -> {
            String mobile = mobile(r, "mobile");
            if (byMobile(api, mobile) == null) throw new Req.Fail("0", "该手机号未注册");
            return sms(api, mobile);
        });
        api.routes.put("/mobile/member/doRegister.jhtml", r -> {
            String mobile = mobile(r, "mobile");
            String username = r.need("username", "请输入用户名");
            String password = r.need("password", "请输入密码");
            if (api.account(username) != null) throw new Req.Fail("0", "用户名已存在");
            if (byMobile(api, mobile) != null) throw new Req.Fail("0", "该手机号已注册");
            if (!password.equals(r.p("confirmPassword"))) throw new Req.Fail("0", "两次输入的密码不一致");
            useCode(api, mobile, r.p("randCode"));
            api.addAccount(username, password, mobile);
            return Req.Reply.ok("注册成功，请登录", null);
        });
        api.routes.put("/mobile/member/login.jhtml", r -> {
            String name = r.need("username", "请输入用户名");
            ShopApi.Account a = api.account(name);
            if (a == null) a = byMobile(api, name);
            if (a == null || !a.password.equals(r.p("password"))) throw new Req.Fail("0", "用户名或密码错误");
            String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            api.sessions.put(session, a);
            r.setCookie = "JSESSIONID=" + session + "; Path=/";
            String sight = a.daysRemaining > 0 ? "Y" : "N";
            return Req.Reply.ok("登录成功", ShopApi.obj("loginToken", UUID.randomUUID().toString(), "memberId", a.memberId,
                    "username", a.username, "isSight", sight, "isVip", sight, "is1688", a.storeAuthorised ? "Y" : "N", "modifyPWDFlag", 0));
        });
        api.routes.put("/mobile/member/logout.jspx", r -> {
            api.sessions.remove(r.sessionId);
            api.provedOldPhone.remove(r.sessionId);
            return Req.Reply.ok("已退出登录", null);
        });
        api.routes.put("/mobile/member/forgotPassword.jhtml", r -> {
            String mobile = mobile(r, "mobile");
            ShopApi.Account a = byMobile(api, mobile);
            if (a == null) throw new Req.Fail("0", "该手机号未注册");
            String password = r.need("password", "请输入新密码");
            useCode(api, mobile, r.p("randCode"));
            a.password = password;
            return Req.Reply.ok("密码已重置，请重新登录", null);
        });
        api.routes.put("/mobile/member/resetCheckPwd.jspx", r -> {
            checkPassword(r);
            return Req.Reply.ok("原密码正确", null);
        });
        api.routes.put("/mobile/member/resetSavePwd.jspx", r -> {
            checkPassword(r);
            r.member.password = r.need("newPwd", "请输入新密码");
            return Req.Reply.ok("密码修改成功", null);
        });
        api.routes.put("/mobile/member/get_old_phone_randcode.jspx", r -> sms(api, oldPhone(r)));
        api.routes.put("/mobile/member/proof_old_phone_randcode.jspx", r -> {
            useCode(api, oldPhone(r), r.p("randCode"));
            api.provedOldPhone.add(r.sessionId);
            return Req.Reply.ok("验证成功", null);
        });
        api.routes.put("/mobile/member/get_new_phone_randcode.jspx", r -> sms(api, newPhone(api, r)));
        api.routes.put("/mobile/member/modify_phone.jspx", r -> {
            String mobile = newPhone(api, r);
            useCode(api, mobile, r.p("randCode"));
            r.member.mobile = mobile;
            api.provedOldPhone.remove(r.sessionId);
            return Req.Reply.ok("手机号修改成功", null);
        });
        api.routes.put("/mobile/member/userinfo.jspx", r -> ShopApi.obj("staffName", r.member.username,
                "username", r.member.username, "daysRemaining", r.member.daysRemaining, "logo", StoreApi.art(api, "5b8c5a")));
        api.routes.put("/sale/store/setAutoGenCode.sjspx", r -> {
            r.member.autoGenCode = !r.member.autoGenCode;
            return Req.Reply.ok(r.member.autoGenCode ? "已开启自动生成编码" : "已关闭自动生成编码", null);
        });
    }

    private static String mobile(Req r, String name) {
        String mobile = r.need(name, "请输入手机号码");
        if (!mobile.matches("1\\d{10}")) throw new Req.Fail("0", "请输入正确的手机号码");
        return mobile;
    }

    private static ShopApi.Account byMobile(ShopApi api, String mobile) {
        for (ShopApi.Account a : api.accounts.values()) if (mobile.equals(a.mobile)) return a;
        return null;
    }

    /** The SMS gateway stand-in: the code goes to standard output instead of a phone. */
    private static Req.Reply sms(ShopApi api, String mobile) {
        String code = String.format("%06d", api.random.nextInt(1000000));
        api.codes.put(mobile, code);
        api.lastCodes.put(mobile, code);
        System.out.println("SMS " + mobile + " " + code);
        return Req.Reply.ok("验证码已发送", null);
    }

    private static void useCode(ShopApi api, String mobile, String code) {
        if (code == null || !code.equals(api.codes.get(mobile))) throw new Req.Fail("0", "验证码错误");
        api.codes.remove(mobile);
    }

    private static void checkPassword(Req r) {
        if (!r.member.password.equals(r.p("origPwd"))) throw new Req.Fail("0", "原密码错误");
    }

    private static String oldPhone(Req r) {
        String mobile = mobile(r, "oldPhone");
        if (!mobile.equals(r.member.mobile)) throw new Req.Fail("0", "与当前绑定的手机号不一致");
        return mobile;
    }

    private static String newPhone(ShopApi api, Req r) {
        if (!api.provedOldPhone.contains(r.sessionId)) throw new Req.Fail("0", "请先验证原手机号");
        String mobile = mobile(r, "newPhone");
        if (byMobile(api, mobile) != null) throw new Req.Fail("0", "该手机号已被绑定");
        return mobile;
    }
}
