/*
 * Part of the stand-in for the app's backend (see BackendStandIn): account, sign-in, profile,
 * device report, membership and pay. Sign-in is plain: a well-formed phone number and the code the
 * send-code endpoint made for it (kept in Store) give a token pair; WeChat's code stands for a new
 * WeChat account that a phone sign-in then binds. Membership and pay always answer unpaid.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.BackendStandIn.Call;
import server.BackendStandIn.Failure;

final class AccountRoutes {

    static final int BAD_PHONE = 10001;
    static final int BAD_CODE = 10002;
    static final int BAD_INPUT = 10003;
    static final int NOT_PAID = 20001;

    private AccountRoutes() {
    }

    static void register(BackendStandIn s, Store store) {
        // LoginData for the device's guest (AMApiService.getGuestInfoNoLogin)
        s.on("POST", "user-api/guest/access", c -> store.issueTokens(c.user()));
        // Send a sign-in code (LoginUtils.requestCaptcha, BindPhone*: AMApiService.getLoginCode)
        s.on("POST", "user-api/user/login_captcha", c -> {
            JsonObject body = c.json();
            store.sendCode(checkPhone(str(body, "phone"), str(body, "phone_code")));
            return null;
        });
        // Sign in with phone and code (LoginUtils.loginWithPhone, BindPhoneCodeCheckActivity):
        // LoginData; a WeChat id sent along is bound to the account
        s.on("POST", "user-api/user/phone_login", c -> {
            JsonObject body = c.json();
            String phone = checkPhone(str(body, "phone"), str(body, "phone_code"));
            if (!store.takeCode(phone, str(body, "captcha"))) {
                throw new Failure(BAD_CODE, "验证码错误");
            }
            Store.User user = store.userByPhone(phone);
            if (user == null) {
                user = store.newUser(phone);
            }
            if (!str(body, "wechat_union_id").isEmpty()) {
                user.wechatUnionId = str(body, "wechat_union_id");
            }
            return store.issueTokens(user);
        });
        // WeChat sign-in (DirectLoginUtil.loginByWechat): the code WeChat handed the app stands
        // for its account; unbound accounts answer has_login false and go on to bind a phone
        s.on("POST", "user-api/user/wechat_login", c -> {
            String code = str(c.json(), "login_code");
            if (code.isEmpty()) {
                throw new Failure(BAD_INPUT, "微信授权失败");
            }
            Store.User user = store.userByWechat("wx-" + code);
            if (user != null) {
                return store.issueTokens(user);
            }
            JsonObject login = new JsonObject();
            login.addProperty("has_login", false);
            login.addProperty("wechat_union_id", "wx-" + code);
            return login;
        });
        // New tokens for the bearer's access token (TokenRefresher, form body)
        s.on("POST", "user-api/user/refresh", c -> {
            Store.User user = store.userForToken(c.token());
            if (user == null) {
                throw new Failure(10010, "登录已过期");
            }
            return store.issueTokens(user);
        });
        s.on("POST", "user-api/user/logout", c -> {
            store.dropTokens(c.member().id);
            return null;
        });
        // UserInfo (LoginUtils.fetchUserInfo, DirectLoginUtil.finishLogin, pay pages)
        s.on("GET", "user-api/user/info", c -> userInfo(c.member()));
        // UserProfile (SettingFragment, UserInfoSetActivity, UserAcountActivity, ActivateMemberActivity)
        s.on("GET", "user-api/user/profile", c -> profile(c.member()));
        s.on("GET", "user-api/user/account/info", c -> profile(c.member()));
        s.on("GET", "payment-api/get_user_info", c -> profile(c.member()));
        // Gender, age group and job (UserInfoSetActivity)
        s.on("POST", "user-api/user/profile", c -> {
            Store.User user = c.member();
            JsonObject body = c.json();
            if (body.has("gender")) {
                user.gender = body.get("gender").getAsInt();
            }
            if (body.has("age_group")) {
                user.ageGroup = str(body, "age_group");
            }
            if (body.has("job")) {
                user.job = str(body, "job");
            }
            return null;
        });
        // NickNameModifyActivity, UserInfoSetActivity
        s.on("PUT", "user-api/user/nickname", c -> {
            Store.User user = c.member();
            String name = str(c.json(), "nickname").trim();
            if (name.isEmpty()) {
                throw new Failure(BAD_INPUT, "昵称不能为空");
            }
            user.nickname = name;
            return null;
        });
        // The avatar's uploaded file url (UserInfoSetActivity, SettingFragment)
        s.on("PUT", "user-api/user/avatar", c -> {
            Store.User user = c.member();
            user.avatar = str(c.json(), "avatar");
            return null;
        });
        // The device report (LoginUtils.refreshToken): kept as sent
        s.on("POST", "user-api/device/info", c -> {
            c.user().device = c.json();
            return null;
        });
        // Cloud knowledge sync switch (SettingFragment, UpgradeVipDialog)
        s.on("PUT", "user-api/user/setting/sync_storage", c -> {
            JsonObject body = c.json();
            c.member().syncStorage = body.has("enabled") && body.get("enabled").getAsBoolean();
            return null;
        });

        // Change the phone number: code to the current phone, check it, code to the new one, set it
        s.on("POST", "user-api/user/account/current_phone_captcha", c -> {
            store.sendCode(c.member().phone);
            return null;
        });
        s.on("POST", "user-api/user/account/verify_current_phone", c -> {
            Store.User user = c.member();
            if (!store.takeCode(user.phone, str(c.json(), "captcha"))) {
                throw new Failure(BAD_CODE, "验证码错误");
            }
            return null;
        });
        s.on("POST", "user-api/user/account/new_phone_captcha", c -> {
            c.member();
            String phone = checkPhone(str(c.json(), "phone"), "");
            if (store.userByPhone(phone) != null) {
                throw new Failure(BAD_PHONE, "该手机号已绑定其他账号");
            }
            store.sendCode(phone);
            return null;
        });
        s.on("PUT", "user-api/user/account/phone", c -> changePhone(c, store));
        s.on("PUT", "user-api/user/account/strict_phone", c -> changePhone(c, store));

        // WeChat binding on the account page (UserAcountActivity)
        s.on("POST", "user-api/user/account/wechat", c -> {
            Store.User user = c.member();
            String code = str(c.json(), "login_code");
            if (code.isEmpty()) {
                throw new Failure(BAD_INPUT, "微信授权失败");
            }
            user.wechatUnionId = "wx-" + code;
            return store.issueTokens(user);
        });
        s.on("DELETE", "user-api/user/account/wechat", c -> {
            c.member().wechatUnionId = "";
            return null;
        });

        // Close the account: a code to the phone, then the closing request with it (SignOut*)
        s.on("POST", "user-api/user/logoff_captcha", c -> {
            store.sendCode(c.member().phone);
            return null;
        });
        s.on("POST", "user-api/user/logoff", c -> {
            Store.User user = c.member();
            if (!store.takeCode(user.phone, str(c.json(), "captcha"))) {
                throw new Failure(BAD_CODE, "验证码错误");
            }
            store.dropTokens(user.id);
            store.users.remove(user.id);
            return null;
        });

        // Membership and pay: never a member; trades are made and stay unpaid
        s.on("GET", "member-api/member/member_info", c -> {
            JsonObject info = new JsonObject();
            info.addProperty("id", 0);
            info.addProperty("user_id", c.user().id);
            info.addProperty("expired_at", 0);
            info.addProperty("is_member", false);
            info.addProperty("status", 0);
            return info;
        });
        s.on("GET", "payment-api/customer/type", c -> {
            JsonObject tip = new JsonObject();
            tip.addProperty("type", 0);
            tip.addProperty("tip_status", false);
            return tip;
        });
        s.on("GET", "backend-api/assistant/plus_model/user_info", c -> {
            JsonObject plus = new JsonObject();
            plus.addProperty("plus_model_available", false);
            return plus;
        });
        s.on("POST", "payment-api/create_trade", c -> {
            Store.User user = c.member();
            JsonObject body = c.json();
            JsonObject trade = new JsonObject();
            trade.addProperty("trade_order_number", Store.newId());
            trade.addProperty("subject_number", body.has("subject_number") ? body.get("subject_number").getAsInt() : 0);
            trade.addProperty("from", str(body, "source"));
            trade.addProperty("trade_cost", "0");
            trade.addProperty("is_ali", true);
            trade.addProperty("is_wechat", true);
            trade.addProperty("user_id", user.id);
            trade.addProperty("trade_status", 1);
            store.trades.put(trade.get("trade_order_number").getAsString(), trade);
            return trade;
        });
        s.on("POST", "payment-api/payAli/app", c -> {
            JsonObject trade = trade(c, store);
            JsonObject ali = new JsonObject();
            ali.addProperty("trade_order_number", trade.get("trade_order_number").getAsString());
            ali.addProperty("out_trade_number", trade.get("trade_order_number").getAsString());
            ali.addProperty("status", 0);
            return ali;
        });
        s.on("POST", "payment-api/payWechat/app", c -> {
            JsonObject trade = trade(c, store);
            JsonObject wx = new JsonObject();
            wx.addProperty("out_trade_number", trade.get("trade_order_number").getAsString());
            wx.addProperty("prepay_id", "");
            return wx;
        });
        // TradeDetail: trade_status 1 (made, not paid; 3 would be paid)
        s.on("POST", "payment-api/get_trade_detail", c -> tradeDetail(trade(c, store)));
        s.on("POST", "payment-api/close_pay", c -> {
            trade(c, store).addProperty("trade_status", 2);
            return null;
        });
        s.on("POST", "payment-api/order/status", c -> {
            c.member();
            JsonObject list = new JsonObject();
            list.add("list", new JsonArray());
            return list;
        });
        s.on("POST", "payment-api/sign/cancel", c -> {
            c.member();
            throw new Failure(NOT_PAID, "未开通自动续费");
        });
        // MyOrderFeedInfo (SettingFragment): no orders
        s.on("GET", "payment-api/v1/cs/me", c -> {
            c.member();
            JsonObject info = new JsonObject();
            info.addProperty("success_order_num", 0);
            info.addProperty("unread_num", 0);
            info.addProperty("detail_url", "");
            return info;
        });
    }

    private static JsonElement changePhone(Call c, Store store) throws Failure {
        Store.User user = c.member();
        JsonObject body = c.json();
        String phone = checkPhone(str(body, "phone"), "");
        if (!store.takeCode(phone, str(body, "captcha"))) {
            throw new Failure(BAD_CODE, "验证码错误");
        }
        user.phone = phone;
        return null;
    }

    private static JsonObject trade(Call c, Store store) throws Failure {
        Store.User user = c.member();
        JsonObject trade = store.trades.get(str(c.json(), "trade_order_number"));
        if (trade == null || !user.id.equals(trade.get("user_id").getAsString())) {
            throw new Failure(BAD_INPUT, "订单不存在");
        }
        return trade;
    }

    private static JsonObject tradeDetail(JsonObject trade) {
        JsonObject detail = new JsonObject();
        detail.addProperty("trade_order_number", trade.get("trade_order_number").getAsString());
        detail.addProperty("trade_status", trade.get("trade_status").getAsInt());
        detail.addProperty("product_name", "会员");
        detail.addProperty("trade_finish_time", "");
        return detail;
    }

    /** A mainland number is 1 and ten digits; others 5 to 15 digits. Returns it, else a failure. */
    static String checkPhone(String phone, String countryCode) throws Failure {
        boolean mainland = countryCode.isEmpty() || countryCode.equals("+86") || countryCode.equals("86");
        if (!(mainland ? phone.matches("1[3-9]\\d{9}") : phone.matches("\\d{5,15}"))) {
            throw new Failure(BAD_PHONE, "请输入正确的手机号");
        }
        return phone;
    }

    static JsonObject userInfo(Store.User user) {
        JsonObject info = new JsonObject();
        info.addProperty("_id", user.id);
        info.addProperty("phone", user.phone);
        info.addProperty("encrypt_phone", masked(user.phone));
        info.addProperty("nickname", user.nickname);
        info.addProperty("nickname_status", "normal");
        info.addProperty("avatar", user.avatar);
        info.addProperty("gender", user.gender);
        info.addProperty("age_group", user.ageGroup);
        info.addProperty("job", user.job);
        JsonObject member = new JsonObject();
        member.addProperty("member_status", 1);
        member.addProperty("non_member_number", 0);
        member.addProperty("member_expiration_time", 0);
        info.add("member_info", member);
        JsonObject setting = new JsonObject();
        setting.addProperty("sync_storage", user.syncStorage);
        info.add("setting", setting);
        JsonObject block = new JsonObject();
        block.addProperty("blocked", user.blocked);
        block.addProperty("allow_appeal", false);
        info.add("block_info", block);
        JsonObject trial = new JsonObject();
        trial.addProperty("payment", false);
        info.add("trial", trial);
        JsonObject sub = new JsonObject();
        sub.addProperty("is_teen", !user.mainId.isEmpty());
        sub.addProperty("main_id", user.mainId.isEmpty() ? user.id : user.mainId);
        info.add("sub_account", sub);
        return info;
    }

    static JsonObject profile(Store.User user) {
        JsonObject p = new JsonObject();
        p.add("nickname", value(user.nickname, user.nickname));
        p.add("avatar", value(user.avatar, user.avatar));
        p.add("phone", value(user.phone, masked(user.phone)));
        p.add("wechat", value(user.wechatUnionId, user.wechatUnionId.isEmpty() ? "" : "已绑定"));
        p.addProperty("gender", user.gender);
        p.addProperty("age_group", user.ageGroup);
        p.addProperty("job", user.job);
        p.addProperty("sign_type", 0);
        p.addProperty("sign_status", 0);
        return p;
    }

    private static JsonObject value(String current, String shown) {
        JsonObject v = new JsonObject();
        v.addProperty("current_value", current);
        v.addProperty("show_value", shown);
        v.addProperty("status", "normal");
        v.addProperty("error_message", "");
        return v;
    }

    private static String masked(String phone) {
        return phone == null || phone.length() < 7 ? phone
                : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
