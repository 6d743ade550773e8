/*
 * Copies the session tokens into the WebView CookieManager so pages loaded in a WebView see the
 * same login, and can also wipe every stored cookie. syncCookies writes the token, the refresh
 * token and a guest flag for both the web host and the base host taken from AppConfig. It then
 * adds token pairs for a fixed list of extra hosts and flushes the store. Any error while syncing
 * is logged, not thrown.
 */
package app.util;

import android.text.TextUtils;
import android.webkit.CookieManager;

import app.home.UrlUtils;

import logging.Logger2;
public abstract class CookieUtils {
    /**
     * 清除Cookie
     */
    public static void clearCookies() {
        // The null callback means no one is told when the asynchronous removal finishes.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        Logger2.info("CookieUtils removeCookie: ");
    }
    /**
     * 同步Cookie
     */
    public static void syncCookies(String token, String refreshToken) {
        // Catches Throwable, so any failure from CookieManager is logged and never reaches the
        // caller.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String webDomain = UrlUtils.getDomain(AppConfig.getConfig().webHost);
            String baseDomain = UrlUtils.getDomain(AppConfig.getConfig().baseUrl);
            // The same three cookies go to both hosts; a host whose domain comes back empty is
            // skipped inside setCookies.
            CookieUtils.setCookies(token, refreshToken, cookieManager, webDomain);
            CookieUtils.setCookies(token, refreshToken, cookieManager, baseDomain);
            CookieUtils.setDomainCookies(token, refreshToken, cookieManager);
            cookieManager.flush();
            Logger2.info("CookieUtils setCookie");
        } catch (Throwable e) {
            Logger2.error("CookieUtils  failed to setCookie, e:" + e.getMessage());
        }
    }
    
    public static void setCookies(String token, String refreshToken, CookieManager cookieManager, String webDomain) {
        if (TextUtils.isEmpty(webDomain)) {
            return;
        }
        // isGuest() true maps to "0" and false maps to "1".
        String isGuest = AppConfig.getConfig().isGuest() ? "0" : "1";
        // Each value is written with no path or expiry attribute, so it is kept as a session
        // cookie for that host.
        cookieManager.setCookie(webDomain, "chatglm_token" + "=" + token);
        cookieManager.setCookie(webDomain, "chatglm_refresh_token" + "=" + refreshToken);
        cookieManager.setCookie(webDomain, "is_guest" + "=" + isGuest);
    }
    
    public static void setDomainCookies(String token, String refreshToken, CookieManager cookieManager) {
        // Only the two token cookies go to these fixed hosts; the guest flag is not set for them.
        cookieManager.setCookie("app.example", "chatglm_token=" + token);
        cookieManager.setCookie("app.example", "chatglm_refresh_token" + "=" + refreshToken);
        cookieManager.setCookie("test.app.example", "chatglm_token=" + token);
        cookieManager.setCookie("test.app.example", "chatglm_refresh_token" + "=" + refreshToken);
        cookieManager.setCookie("test2.app.example", "chatglm_token=" + token);
        cookieManager.setCookie("test2.app.example", "chatglm_refresh_token" + "=" + refreshToken);
        cookieManager.setCookie("test4.app.example", "chatglm_token=" + token);
        cookieManager.setCookie("test4.app.example", "chatglm_refresh_token" + "=" + refreshToken);
        cookieManager.setCookie("test5.app.example", "chatglm_token=" + token);
        cookieManager.setCookie("test5.app.example", "chatglm_refresh_token" + "=" + refreshToken);
        cookieManager.setCookie("192.168.14.50:8081", "chatglm_token=" + token);
        cookieManager.setCookie("192.168.14.50:8081", "chatglm_refresh_token" + "=" + refreshToken);
    }
}
