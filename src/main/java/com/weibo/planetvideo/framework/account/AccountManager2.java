/*
 * Tracks which user owns the web login and keeps each user's cookies. The current uid and each
 * user's cookie JSON share one preferences file, keyed by the constant and by uid. Cookie data
 * comes from a User or from storage, goes through writeCookie into the WebView CookieManager, and
 * the registered listeners hear onLogin, onLogout or onAccountChanged as the login changes.
 * currentUid is read once in the constructor and afterwards changed only by saveUser and
 * clearUser, so refresh and onUserActivated compare against that field.
 */
package com.weibo.planetvideo.framework.account;

import android.content.SharedPreferences;
import android.text.TextUtils;
import androidx.core.util.Pair;
import android.webkit.CookieManager;

import com.weibo.planetvideo.framework.account.datasource.CookieJsonConverter;
import com.weibo.planetvideo.framework.account.model.CookieData;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The web login state: each user's cookies, stored and applied to the web views' cookie store,
 * and listeners told when the web login changes.
 */
public class AccountManager2 {
    private static final String PREFS = "account_cookie";
    private static final String KEY_CURRENT_UID = "current_uid";
    private static AccountManager2 instance;

    private final StatisticsContext context;
    private final List<AccountListener> listeners = new ArrayList<>();
    /**
     * Null or empty means there is no web login, and refresh then reports onLogout.
     */
    private String currentUid;

    public interface AccountListener {
        void onLogin(CookieData cookieData);

        void onLogout();

        void onAccountChanged();
    }

    private AccountManager2(StatisticsContext context) {
        this.context = context;
        currentUid = prefs().getString(KEY_CURRENT_UID, null);
    }

    /**
     * Only the context passed on the first call is kept, and later calls get the same instance
     * whatever context they pass.
     */
    public static synchronized AccountManager2 getInstance(StatisticsContext context) {
        if (instance == null) {
            instance = new AccountManager2(context);
        }
        return instance;
    }

    /**
     * Looked up through the storage service on every use instead of being cached.
     */
    private SharedPreferences prefs() {
        return context.getAppService(StorageManager.class).getPreferences(PREFS);
    }

    /**
     * A listener that is already registered is not added again, so it hears each event once and
     * one removeListener call detaches it.
     */
    public synchronized void addListener(AccountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners the current web login state.
     */
    public void refresh() {
        CookieData cookieData = TextUtils.isEmpty(currentUid) ? null : loadCookie(currentUid);
        // Iterating over a copy lets a listener add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (AccountListener listener : new ArrayList<>(listeners)) {
            if (cookieData != null) {
                listener.onLogin(cookieData);
            } else {
                listener.onLogout();
            }
        }
    }

    public void saveUser(User user) {
        currentUid = user != null ? user.getUid() : null;
        // Putting a null uid removes the stored key, so clearing the user through saveUser(null)
        // leaves nothing behind. apply updates memory at once and writes to disk later.
        prefs().edit().putString(KEY_CURRENT_UID, currentUid).apply();
    }

    /**
     * A newly active user whose cookies differ from the current web login changes the account;
     * one who brings cookies (a sign-in) is the web login from now on, and the listeners hear so first.
     */
    public void onUserActivated(User user) {
        String uid = user != null ? user.getUid() : null;
        // Returns early when the uid is unchanged and the user brings no fresh cookies. Example:
        // with current "42", user "42" without a cookie does nothing, while user "42" with a
        // cookie goes on so the new cookie is written. A null user when no uid is stored also
        // returns.
        if (TextUtils.equals(uid, currentUid) && (user == null || user.getCookie() == null)) {
            return;
        }
        // Saves the uid and writes the cookies into the web store before any listener runs, so a
        // listener that reads the cookie store sees the new values.
        updateUser(user);
        // Carried cookies win over stored ones. A user with neither gives null, which listeners
        // hear as onAccountChanged rather than onLogout.
        CookieData cookieData = user == null ? null : user.getCookie() != null ? user.getCookie() : loadCookie(uid);
        for (AccountListener listener : new ArrayList<>(listeners)) {
            if (cookieData != null) {
                listener.onLogin(cookieData);
            } else {
                listener.onAccountChanged();
            }
        }
    }

    /**
     * Makes the user's stored (or carried) cookies the web login.
     */
    public void updateUser(User user) {
        if (user == null) {
            return;
        }
        saveUser(user);
        CookieData cookieData = user.getCookie() != null ? user.getCookie() : loadCookie(user.getUid());
        if (cookieData != null) {
            // written without telling the listeners: they call this from their onLogin
            writeCookie(cookieData);
        }
    }

    public void saveCookie(CookieData cookieData) {
        if (cookieData == null || TextUtils.isEmpty(cookieData.getUid())) {
            return;
        }
        // Stored under the uid itself, in the same file as current_uid. Cookie data without a uid
        // is dropped.
        prefs().edit().putString(cookieData.getUid(), CookieJsonConverter.toJson(cookieData)).apply();
    }

    public CookieData getCookieData(User user) {
        return user == null ? null : loadCookie(user.getUid());
    }

    private CookieData loadCookie(String uid) {
        String json = prefs().getString(uid, null);
        // A missing or empty entry gives null instead of being parsed.
        return TextUtils.isEmpty(json) ? null : CookieJsonConverter.fromJson(json);
    }

    /**
     * expire is in seconds; 0 means the cookies carry no expiry.
     */
    public boolean isCookieExpired(User user) {
        CookieData cookieData = getCookieData(user);
        if (cookieData == null) {
            return true;
        }
        // The expiry in seconds is multiplied by 1000 to compare it with the millisecond clock, so
        // expire 100 becomes 100000 ms, long past, and counts as expired. Expire 0 never expires,
        // and a user with no stored cookies counts as expired.
        return cookieData.getExpire() > 0 && cookieData.getExpire() * 1000 < System.currentTimeMillis();
    }

    /**
     * Writes the cookies, one domain a pair, into the web views' cookie store.
     */
    public void applyCookie(CookieData cookieData) {
        writeCookie(cookieData);
        for (AccountListener listener : new ArrayList<>(listeners)) {
            listener.onLogin(cookieData);
        }
    }

    private void writeCookie(CookieData cookieData) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Pair<String, String> pair : cookiePairs(cookieData)) {
            // Pairs with no domain or no cookie string are skipped.
            if (TextUtils.isEmpty(pair.first) || pair.second == null) {
                continue;
            }
            // Each pair holds a domain and a cookie string separated by semicolons, and each piece
            // is set on its own. For example, ("a.example", "a=1; b=2") leads to two setCookie
            // calls, "a=1" and "b=2", and blank pieces are skipped.
            for (String cookie : pair.second.split(";")) {
                if (!TextUtils.isEmpty(cookie.trim())) {
                    cookieManager.setCookie(pair.first, cookie.trim());
                }
            }
        }
        // flush persists the cookie store so the cookies outlive the process.
        cookieManager.flush();
    }

    public void syncCookie(User user) {
        CookieData cookieData = getCookieData(user);
        if (cookieData != null) {
            applyCookie(cookieData);
        }
    }

    /**
     * Removes only this user's stored cookies but clears every cookie in the web store for all
     * domains, then tells every listener onLogout. The current uid is kept.
     */
    public void clearCookie(User user) {
        if (user != null) {
            prefs().edit().remove(user.getUid()).apply();
        }
        CookieManager.getInstance().removeAllCookies(null);
        for (AccountListener listener : new ArrayList<>(listeners)) {
            listener.onLogout();
        }
    }

    /**
     * Forgets the current uid but keeps each user's stored cookies, so a later onUserActivated for
     * that user can restore them from storage.
     */
    public void clearUser() {
        currentUid = null;
        prefs().edit().remove(KEY_CURRENT_UID).apply();
        CookieManager.getInstance().removeAllCookies(null);
        for (AccountListener listener : new ArrayList<>(listeners)) {
            listener.onLogout();
        }
    }

    /**
     * A cookie list, when present, is returned as it is and the map is ignored. Otherwise each map
     * entry becomes a domain and cookie pair, and with neither the result is empty.
     */
    private static List<Pair<String, String>> cookiePairs(CookieData cookieData) {
        if (cookieData.getCookieList() != null) {
            return cookieData.getCookieList();
        }
        List<Pair<String, String>> pairs = new ArrayList<>();
        Map<String, String> map = cookieData.getCookieMap();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                pairs.add(new Pair<>(entry.getKey(), entry.getValue()));
            }
        }
        return pairs;
    }
}
