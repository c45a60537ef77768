/*
 * Reads every stored account from AccountManager on a background thread and reports it to a
 * callback: onLoaded for a non-empty list, onEmpty otherwise. An IllegalStateException from the
 * account service is swallowed and handled as no accounts, and cancelling the task also ends in
 * onEmpty.
 */
package com.weibo.planetvideo.account.task;

import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.common.async.BaseDialogTask;

import java.util.List;

public class UserListTask extends BaseDialogTask {
    private UserListCallback callback;

    public UserListTask(StatisticsActivity activity, UserListCallback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchUsers((Void[]) params);
    }

    /**
     * Only IllegalStateException is caught here; other exceptions from the service are not handled
     * in this method.
     */
    protected List<User> fetchUsers(Void... params) {
        List<User> users = null;
        try {
            AccountManager service = AppCore.getInstance().getService(AccountManager.class);
            users = service.getAllUsers();
        } catch (IllegalStateException e) {
            // treated as no stored users
        }
        return users;
    }

    @Override
    protected void onCancelled() {
        // A cancelled load still reaches the caller, reported as an empty result.
        if (callback != null) {
            callback.onEmpty();
        }
    }

    @Override
    protected void onPostExecute(Object users) {
        deliverResult((List<User>) users);
    }

    protected void deliverResult(List<User> users) {
        super.onPostExecute(users);
        if (callback != null) {
            // Example: null and a list of size 0 both go to onEmpty; a list with one user goes to
            // onLoaded.
            if (users != null && users.size() > 0) {
                callback.onLoaded(users);
            } else {
                callback.onEmpty();
            }
        }
    }

    public interface UserListCallback {
        void onEmpty();

        void onLoaded(List<User> users);
    }
}
