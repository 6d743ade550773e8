/*
 * Part of the stand-in for the app's backend (see BackendStandIn): study mode (core/study/mode and
 * app/core/StudyModeService, through network/datasource/OnlineStudyModeDataSource). Study mode is a
 * sub-account of the signed-in user that a password guards, set when it is first opened: opening it
 * answers the sub-account's tokens (the app signs into it), closing it with the password answers
 * the main account's. UserInfo's sub_account (AccountRoutes) tells which of the two a token holds.
 */
package server;

import com.google.gson.JsonObject;

import server.BackendStandIn.Call;
import server.BackendStandIn.Failure;

import static server.AccountRoutes.BAD_INPUT;
import static server.AccountRoutes.str;

final class StudyModeRoutes {

    private StudyModeRoutes() {
    }

    static void register(BackendStandIn s, Store store) {
        // SubAccountStatus: whether the user has a study-mode account yet (StudyModeOffGuideFragment)
        s.on("GET", "user-api/teen/exist", c -> {
            JsonObject status = new JsonObject();
            status.addProperty("exists", teen(store, main(c, store)) != null);
            return status;
        });
        // First opening: makes the study-mode account with the password; SubAccountData of it
        s.on("POST", "user-api/teen/account", c -> {
            Store.User main = main(c, store);
            String password = str(c.json(), "password");
            if (teen(store, main) != null || password.isEmpty()) {
                throw new Failure(BAD_INPUT, "无法创建学习模式账号");
            }
            Store.User teen = new Store.User(Store.newId(), false);
            teen.phone = main.phone;
            teen.nickname = main.nickname;
            teen.mainId = main.id;
            teen.studyPassword = password;
            store.users.put(teen.id, teen);
            return store.issueTokens(teen);
        });
        // Later openings (StudyModeService, the guide once the account exists): SubAccountData
        s.on("POST", "user-api/teen/open", c -> {
            Store.User teen = teen(store, main(c, store));
            if (teen == null) {
                throw new Failure(BAD_INPUT, "未设置学习模式密码");
            }
            return store.issueTokens(teen);
        });
        s.on("POST", "user-api/teen/verify_password", c -> {
            checkPassword(c, store, str(c.json(), "password"));
            return null;
        });
        s.on("PUT", "user-api/teen/password", c -> {
            JsonObject body = c.json();
            Store.User teen = checkPassword(c, store, str(body, "current_password"));
            if (str(body, "new_password").isEmpty()) {
                throw new Failure(BAD_INPUT, "密码不能为空");
            }
            teen.studyPassword = str(body, "new_password");
            return null;
        });
        // Closing with the password: SubAccountData of the main account
        s.on("POST", "user-api/teen/close", c -> {
            checkPassword(c, store, str(c.json(), "password"));
            return store.issueTokens(main(c, store));
        });
    }

    /** The main account of the bearer (itself, or the one its study-mode account belongs to). */
    private static Store.User main(Call c, Store store) throws Failure {
        Store.User user = c.member();
        return user.mainId.isEmpty() ? user : store.users.get(user.mainId);
    }

    private static Store.User teen(Store store, Store.User main) {
        for (Store.User u : store.users.values()) {
            if (main.id.equals(u.mainId)) {
                return u;
            }
        }
        return null;
    }

    private static Store.User checkPassword(Call c, Store store, String password) throws Failure {
        Store.User teen = teen(store, main(c, store));
        if (teen == null || !teen.studyPassword.equals(password)) {
            throw new Failure(BAD_INPUT, "密码错误");
        }
        return teen;
    }
}
