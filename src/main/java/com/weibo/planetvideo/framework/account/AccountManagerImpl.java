/*
 * Manages accounts over two Room databases: the account table holds every stored user with its
 * state, and the user list holds only common users that have a name. addActiveUser is the central
 * switch: it marks the new user active, resets the others to normal, drops cached profile info,
 * saves the user and notifies the single listener. Guest login posts a request, tags the result as
 * a visitor and activates it unless a different user is already stored. restoreActiveUser falls
 * back to a default user when a real account must be dropped. Full profile info is served from
 * memory, then from storage, then from a remote fetch.
 */
package com.weibo.planetvideo.framework.account;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.room.migration.Migration;

import com.sina.weibo.utils.AppLog;
import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.AsyncUtils;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.account.datasource.AccountDataBase;
import com.weibo.planetvideo.framework.account.datasource.UserDao;
import com.weibo.planetvideo.framework.account.datasource.UserDao2;
import com.weibo.planetvideo.framework.account.datasource.UserListDataBase;
import com.weibo.planetvideo.framework.account.datasource.UserMigrationOne;
import com.weibo.planetvideo.framework.account.datasource.UserMigrationTwo;
import com.weibo.planetvideo.framework.account.login.GuestLoginHelper;
import com.weibo.planetvideo.framework.account.login.UserInfoFetchTask;
import com.weibo.planetvideo.framework.account.login.UserInfoLoader;
import com.weibo.planetvideo.framework.account.login.VisitorCheckTask;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.common.config.impl.FeatureConfig;
import com.weibo.planetvideo.framework.common.datebase.DatabaseFactory;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.framework.common.storage.StorageManager;
import com.weibo.planetvideo.framework.exception.ParseException;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.ThreadUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class AccountManagerImpl implements AccountManager {
    private static final String TAG = "ab_AccountManagerImpl";
    private static final String KEY_GUEST_LOGIN_TIME = "guestLogin_timestamp";
    private static final String STORE_FULL_KEY = "full_user_info";
    private static final String STORE_DOMAIN= "account";
    private static final String SHARE_PREFRENCE_NAME = "ACCOUNT_LOGIN";
    private AppProvider appContext;
    private User activeUser;
    private UserInfo fullUserInfo;
    private UserInfoFetchTask fullUserInfoTask;
    private IRequestService requestService;
    private UserDao accountDao;
    private UserDao2 userListDao;
    private AccountChangeListener accountListener;
    private VisitorCheckTask guestLoginTask;

    /**
     * Opens the account database with migrations from version 1 to 3 and from 3 to 4, and the user
     * list database without explicit migrations; both DAOs and the request service are fetched
     * once here.
     */
    public AccountManagerImpl(final AppProvider app) {
        appContext = app;
        DatabaseFactory dbFactory = app.getAppService(DatabaseFactory.class);
        accountDao = dbFactory.getDatabase(AccountDataBase.class, "account",
                false, new Migration[]{new UserMigrationOne(1, 3), new UserMigrationTwo(3, 4)}).userDao();
        userListDao = dbFactory.getDatabase(UserListDataBase.class, "userlist").userListDao();
        requestService = app.getAppService(IRequestService.class);
    }

    /**
     * Returns 0 when no guest login has been recorded, so the first checkVisitorAccount call
     * always passes its one-day check.
     */
    private static long getGuestLoginTimestamp() {
        final StorageManager storageManager = AppCore.getInstance().getService(StorageManager.class);
        return storageManager.getPreferences(SHARE_PREFRENCE_NAME).
                getLong(KEY_GUEST_LOGIN_TIME, 0);
    }

    private static void saveGuestLoginTimestamp() {
        final StorageManager storageManager = AppCore.getInstance().getService(StorageManager.class);
        final SharedPreferences preferences= storageManager.getPreferences(SHARE_PREFRENCE_NAME);
        // commit writes synchronously, so the timestamp is on disk before login returns.
        preferences.edit().putLong(KEY_GUEST_LOGIN_TIME, System.currentTimeMillis()).commit();
    }

    @Override
    public void initActiveUser() {
        // Only a stored current user with a non-empty uid becomes active; otherwise activeUser is
        // left unchanged and the steps below are skipped.
        loadUserFromDb();
        if(activeUser != null) {
            notifyAccountChanged(activeUser, null);
            // A true flag makes scheduleConfigRefresh post nothing, so no config refresh is
            // started here.
            scheduleConfigRefresh(true);
            // Passing null starts a background profile fetch with no callback.
            getFullUserInfo(null);
        }
    }

    private void loadUserFromDb() {
        User u = accountDao.getCurrentUser();
        if(isValidUser(u)) {
            activeUser = u;
        }
    }

    private void scheduleConfigRefresh(final boolean syncWhenCreate) {
        // Only a false flag posts refreshConfig to the UI thread.
        if(!syncWhenCreate) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshConfig();
                }
            });
        }
    }

    /**
     * Only the single listener set through setAccountListener is called; with none set, the change
     * is not reported.
     */
    private void notifyAccountChanged(User active, User old) {
        if(accountListener != null) {
            accountListener.onAccountChanged(active, old);
        }
    }

    private void refreshConfig() {
        appContext.getAppService(ConfigRegistry.class).initAll();
    }

    @Override
    public int getLoginState() {
        // Example: an active user with uid "123" gives 2 for TYPE_COMMON and 1 for TYPE_VISITOR; a
        // null user, an empty uid or any other type gives 0.
        if(isValidUser(activeUser)) {
            int type = activeUser.getUserType();
            // 用户类型 0 为真实用户，1 为游客
            if(type == User.TYPE_COMMON) {
                return 2;
            } else if(type == User.TYPE_VISITOR) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public User getActiveUser() {
        return activeUser;
    }

    @Override
    public UserInfo getFullUserInfo(FullUserInfoCallback callback) {
        // The cache counts only when its numeric uid, turned into a string, equals the active uid;
        // e.g. a cached uid of 42 matches an active uid of "42". A mismatch or a missing active
        // user drops the cache.
        if (fullUserInfo != null) {
            String currentUId = fullUserInfo.getUid()+"";
            String userId = activeUser != null ? activeUser.getUid() : null;
            if (userId != null && userId.equals(currentUId)) {
                if (callback != null)
                    callback.onGetFullUserInfo(fullUserInfo);
                return fullUserInfo;
            } else {
                fullUserInfo = null;
            }
        }
        // On a miss, a placeholder holding only the screen name is returned at once while the real
        // info is fetched in the background; the callback, if any, is handed to the fetch task.
        if (this.fullUserInfo == null && activeUser != null) {
            UserInfo info = new UserInfo();
            info.setScreen_name(activeUser.getScreen_name());
            requestFullUserInfo(false, callback);
            return info;
        } else {
            // Reached only when there is no active user, because by this point fullUserInfo is
            // always null.
            return null;
        }
    }

    private void clearCachedUserInfo() {
        fullUserInfo = null;
    }

    public void requestFullUserInfo(boolean reLoad, FullUserInfoCallback callback) {
        // At most one fetch runs at a time; a call made while one is pending returns at once, and
        // its callback is not passed on.
        if (fullUserInfoTask != null && fullUserInfoTask.getStatus() != ExtendedAsyncTask.Status.FINISHED)
            return;
        fullUserInfoTask = new UserInfoFetchTask(appContext, callback);
        // The reload flag reaches the task as its single parameter.
        fullUserInfoTask.setmParams(new Boolean[]{reLoad});
        AsyncTaskRunner.getInstance().execute(fullUserInfoTask, AsyncUtils.Business.LOW_IO);
    }

    @Override
    public void setFullUserInfo(UserInfo mUserInfo) {
        fullUserInfo = mUserInfo;
    }

    @Override
    public User getStoredUser() {
        return accountDao.getLoginUser();
    }

    @Override
    public List<User> getAllUsers() {
        return userListDao.getAllUsers();
    }

    @Override
    public void addActiveUser(User newUser) {
        // The previous user is captured through cloneSafe before activeUser is replaced, and it
        // reaches the listener as old.
        final User oldUser = (activeUser!=null)? activeUser.cloneSafe():null;
        activeUser = newUser;
        // newUser must not be null, since setUserState is called on it directly.
        activeUser.setUserState(User.STATE_ACTIVE);
        scheduleConfigRefresh(false);
        LogUtils.log(TAG, String.format(Locale.getDefault(), "addActiveUser -> %s",
                newUser.getUid()));
        // This must run before saveUser: it rewrites every stored row as normal, and saveUser then
        // writes the new user with its active state. In the reverse order the new user's row would
        // be reset to normal.
        updateUserStates(User.STATE_NORMAL);
        // The cached profile info belongs to the previous user.
        clearCachedUserInfo();
        saveUser(newUser);
        notifyAccountChanged(activeUser, oldUser);
        // Called after the listener has been notified, with the same new user.
        AccountManager2.getInstance(new DefaultStatisticsContext(appContext)).onUserActivated(newUser);
    }

    @Override
    public void refreshGsid() {
        // Without an active user there is nothing to update.
        if (activeUser == null) {
            return;
        }
        final ConfigRegistry configRegistry = appContext.getAppService(ConfigRegistry.class);
        // The config at key 3 is cast to FeatureConfig. A non-empty "gsid" from it replaces the
        // active user's gsid and is persisted.
        FeatureConfig featureConfig = (FeatureConfig) configRegistry.getConfig(3);
        String gsid = featureConfig.getString("gsid", null);
        // Logs only whether a gsid is present, not its value.
        AppLog.log("v3gsid", (TextUtils.isEmpty(gsid) ? "empty" : "present")+"|======");
        if (!TextUtils.isEmpty(gsid)) {
            activeUser.setGsid(gsid);
            saveUser(activeUser);
        }
    }

    private void updateUserStates(int newState) {
        // Loads, changes and writes back the whole account table in one batch.
        List<User> list = accountDao.getAllUsers();

        for(User ele : list) {
            ele.setUserState(newState);
        }

        accountDao.saveUsers(list);
    }

    public void saveUser(User user) {
        // This changes the caller's User object: its gsid field takes the getDecryptGsid value
        // both in the stored row and in memory.
        user.setGsid(user.getDecryptGsid());
        accountDao.saveUser(user);
        // isCommonUser is true for userType 0. Only such users with a non-empty name enter the
        // user list.
        if(isCommonUser(user)) {
            if(!TextUtils.isEmpty(user.getName())) {
                userListDao.insertUser(user);
            }
        }
    }

    public void removeStoredUser(User user) {
        accountDao.setCurrentUser(user);
    }

    @Override
    public synchronized User login(IRequestParam request)
            throws ParseException, JSONException {
        // The method is synchronized, so two logins on this manager never run at the same time.
        User user = requestService.post(request, User.class);

        if(user != null) {
            // Every user returned by this call is tagged as a visitor, whatever type the response
            // carried.
            user.setUserType(User.TYPE_VISITOR);
            User currentUser = getStoredUser();
            if(currentUser != null) {
                String checker = currentUser.getUid();
                if(!TextUtils.isEmpty(checker)) {
                    // If a stored user with a non-empty uid differs from the returned user, the
                    // stored user is returned and nothing is activated or saved; e.g. stored "100"
                    // and returned "200" gives back "100".
                    if(!checker.equals(user.getUid())) {
                        return currentUser; // return the original user.
                    }
                }
            }
            // The aid is written to the app config before activation, so the config already holds
            // it when listeners are notified.
            applyAid(user);
            addActiveUser(user);
            // Saved only after a successful activation, which restarts checkVisitorAccount's
            // one-day window.
            saveGuestLoginTimestamp();
        }
        return user;
    }

    public void requestGuestLogin(IRequestParam request) {
        // The same single-task guard as requestFullUserInfo: while a guest login is pending,
        // further requests do nothing.
        if(this.guestLoginTask != null) {
            if(this.guestLoginTask.getStatus() != ExtendedAsyncTask.Status.FINISHED) {
                return;
            }
        }

        this.guestLoginTask = new VisitorCheckTask();
        this.guestLoginTask.setmParams(new IRequestParam[]{request});
        AsyncTaskRunner.getInstance().execute(this.guestLoginTask);
    }

    @Override
    public void checkVisitorAccount() {
        // 用guest账号直接调用登陆接口，加个时间判断
        if(System.currentTimeMillis() - getGuestLoginTimestamp()
                >= 86400000L) {
            final DefaultStatisticsContext ctx = new DefaultStatisticsContext(
                    BaseApp.getAppContext());
            IRequestParam request = GuestLoginHelper.buildGuestLoginParam(ctx);
            requestGuestLogin(request);
            LogUtils.log("guest_login",
                    "checkVisitorAccount()");
        }
    }

    /*
     * 账号失效了，切换到默认账号备用
     * */
    @Override
    public void restoreActiveUser() {
        // Acts only when a real user is logged in; guest and empty states are left as they are.
        if(getLoginState() != 2) {
            return;
        }

        removeStoredUser(getActiveUser());
        // The backup comes from getDefaultUser and is activated through addActiveUser only if it
        // passes isValid.
        User backup = getBackupUser();
        // If the backup is missing or invalid, activeUser becomes null, the listener is notified
        // and a config refresh is posted.
        if(backup != null && backup.isValid()) {
            addActiveUser(backup);
        } else {
            // Mirrors the start of addActiveUser but skips saving and updateUserStates.
            final User oldUser = (activeUser!=null)? activeUser.cloneSafe():null;
            activeUser = null;
            scheduleConfigRefresh(false);
            notifyAccountChanged(null, oldUser);
        }
    }

    private User getBackupUser() {
        return accountDao.getDefaultUser();
    }

    /**
     * A user counts as valid only when it is non-null and has a non-empty uid; state and type are
     * not checked.
     */
    private boolean isValidUser(User user) {
        if(user == null) {
            return false;
        }
        return !TextUtils.isEmpty(user.getUid());
    }

    private boolean isCommonUser(User user) {
        if(isValidUser(user)) {
            return user.getUserType() == User.TYPE_COMMON;
        }
        return false;
    }

    private void applyAid(User user) {
        if(user == null) {
            return;
        }
        final ConfigRegistry configRegistry = appContext.getAppService(ConfigRegistry.class);
        // The config at key 0 is cast to AppConfig; an empty aid leaves the current config value
        // unchanged.
        AppConfig appConfig = (AppConfig) configRegistry.getConfig(0);
        String aid = user.getAid();
        if(!TextUtils.isEmpty(aid)) {
            appConfig.setAid(aid);
        }
    }

    @Override
    public UserInfo fetchFullUserInfo(boolean reload) throws APIException, IOException, JSONException {
        User user = getActiveUser();
        // Uses whatever user is active at call time.
        return loadFullUserInfo(reload, user);
    }

    private UserInfo loadFullUserInfo(boolean reload, User u) throws APIException, IOException, JSONException {
        UserInfo ui = null;
        StorageManager storage = AppCore.getInstance().getService(StorageManager.class);

        if(reload) {
            // A forced reload always fetches remotely and overwrites the stored copy for this
            // user, domain and key.
            ui = UserInfoLoader.fetchUserInfo(appContext, u);
            storage.saveObject(ui, u, STORE_DOMAIN, STORE_FULL_KEY, StorageManager.STRATEGY.KEEP);
        } else {
            try {
                // Any failure while reading storage, including a failed cast to UserInfo, is
                // swallowed and treated as a miss.
                ui = (UserInfo) storage.loadUserObject(u, STORE_DOMAIN,
                        STORE_FULL_KEY, StorageManager.STRATEGY.KEEP, UserInfo.class.getClassLoader());
            } catch (Throwable ignored) {
            }

            // 存储里面取不到，则启动远程加载
            if (ui == null) {
                // The result is saved under the same user, domain and key, so the next call
                // without reload reads it from storage.
                ui = UserInfoLoader.fetchUserInfo(appContext, u);
                storage.saveObject(ui, u, STORE_DOMAIN, STORE_FULL_KEY, StorageManager.STRATEGY.KEEP);
            }
        }

        return ui;
    }

    @Override
    public void setAccountListener(AccountChangeListener listener) {
        this.accountListener = listener;
    }

    @Override
    public void deleteUser(User u) {
        // Removes the user only from the user list; the row in the account table stays.
        userListDao.deleteUser(u);
    }

}
