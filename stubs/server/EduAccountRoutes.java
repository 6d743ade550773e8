/*
 * Part of the stand-in for the app's backend (see BackendStandIn): school (edu) accounts, which a
 * school hands out as an account name and a first password (Store.addEduAccount). The app signs in
 * with them (LoginAccountFragment -> LoginActivity.loginWithPassword) and changes the password
 * (AuthenticationActivity, SetupNewPasswordActivity), through network/datasource/ChatGLMAnalysisDataSource.
 */
package server;

import static server.AccountRoutes.BAD_INPUT;
import static server.AccountRoutes.str;

final class EduAccountRoutes {

    private EduAccountRoutes() {
    }

    static void register(BackendStandIn s, Store store) {
        // SubAccountData (user_id, access_token, refresh_token) for the right name and password
        s.on("POST", "user-api/teen/pwd_login", c -> {
            String username = str(c.json(), "username");
            for (Store.User u : store.users.values()) {
                if (!username.isEmpty() && username.equals(u.username) && u.password.equals(str(c.json(), "password"))) {
                    return store.issueTokens(u);
                }
            }
            throw new BackendStandIn.Failure(BAD_INPUT, "账号或密码错误");
        });
        s.on("POST", "user-api/teen/edu/verify_password", c -> {
            checkPassword(c.member(), str(c.json(), "password"));
            return null;
        });
        s.on("PUT", "user-api/teen/edu/password", c -> {
            Store.User user = c.member();
            checkPassword(user, str(c.json(), "current_password"));
            if (str(c.json(), "new_password").isEmpty()) {
                throw new BackendStandIn.Failure(BAD_INPUT, "密码不能为空");
            }
            user.password = str(c.json(), "new_password");
            return null;
        });
    }

    private static void checkPassword(Store.User user, String password) throws BackendStandIn.Failure {
        if (user.username.isEmpty() || !user.password.equals(password)) {
            throw new BackendStandIn.Failure(BAD_INPUT, "密码错误");
        }
    }
}
