/*
 * Shows a stored account for one-tap sign-in and starts the login for it. onResume reads the
 * nickname, avatar, uid, gsid and a JSON OAuth2 record from the "quick_login" preferences into the
 * user field and the views. The login button hands that user to LoginTask, whose listener hides
 * the loading dialog and then opens the main page, the verify flow, or an error message. The close
 * icon finishes the screen and the switch link routes to the login page, while an AccountPresenter
 * stays registered from onCreate until onDestroy.
 */
package com.weibo.planet.account;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.resource.bitmap.d;
import com.google.gson.Gson;
import com.weibo.planet.account.presenter.AccountPresenter;
import com.weibo.planet.account.task.LoginTask;
import com.weibo.planet.account.utils.AccountUtils;
import com.weibo.planet.framework.account.model.OAuth2;
import com.weibo.planet.framework.account.model.User;
import com.weibo.planet.framework.base.ApolloApplication;
import com.weibo.planet.framework.base.BaseLayoutActivity;
import com.weibo.planet.framework.base.PageContext;
import com.weibo.planet.framework.common.network.base.RequestErrorMessage;
import com.weibo.planet.framework.common.network.exception.APIException;
import com.weibo.planet.framework.common.storage.StorageManager;
import com.weibo.planet.framework.route.Router;
import com.weibo.planet.framework.utils.AvatarTransformation;
import com.weibo.planet.framework.utils.DialogUtils;
import com.weibo.planet.framework.utils.NetUtils;
import com.weibo.planet.framework.utils.ToastUtil;

/**
 * 快速登录界面
 */
public class QuickLoginActivity extends BaseLayoutActivity implements View.OnClickListener {
    private TextView switchUserView;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView loginButton;
    /**
     * Rebuilt from preferences on every onResume; doLogin reads it, so a login always uses the
     * most recently loaded record.
     */
    private User user;

    private AccountPresenter accountPresenter;
    private ImageView closeIcon;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_login_activity);


        initViews();

        accountPresenter = new AccountPresenter(this);
        accountPresenter.register();
    }

    public void initViews() {

        closeIcon = (ImageView) findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        loginButton = (TextView) findViewById(R.id.btn_login);
        loginButton.setClickable(true);
        loginButton.setOnClickListener(this);


        switchUserView = (TextView) findViewById(R.id.tv_switch_user);
        switchUserView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the name, avatar and user each time the
        // screen comes back into view, after initViews has set up the views these calls write to.
        loadQuickLoginInfo();
    }


    // 从本地存储中读取快速登录信息
    private void loadQuickLoginInfo() {
        StorageManager storageManager = ApolloApplication.getSysCore().getAppService(StorageManager.class);
        SharedPreferences sp = storageManager.getSharedPreferences("quick_login");
        String gsid = sp.getString("quick_login_gsid", null);
        // An empty string, the default when the key is absent, skips parsing, so the user gets a
        // null OAuth2 instead of a Gson call on nothing.
        String oauth2InfoString = sp.getString("quick_ oauth_token", "");
        OAuth2 oAuth2 = null;
        if (!TextUtils.isEmpty(oauth2InfoString)) {
            Gson gson = new Gson();
            oAuth2 = gson.fromJson(oauth2InfoString, OAuth2.class);
        }
        String avatar = sp.getString("quick_login_avatar", null);
        String nickName = sp.getString("quick_login_nickname", null);
        String uid = sp.getString("quick_login_uid", null);
        // A fresh User is built even when every key is missing, so after onResume the field is
        // non-null, with null uid and gsid in that case.
        user = new User();
        user.setUid(uid);
        user.setOauth2(oAuth2);
        user.setGsid(gsid);
        userNameView.setText(nickName);
        // Loads the avatar string into avatarView through the chained calls, with
        // R.drawable.login_head_log_out and an AvatarTransformation passed as further arguments.
        g_2.a(this)
                .a(avatar)
                .a(R.drawable.login_head_log_out)
                .a(new d[]{new AvatarTransformation(getActivityContext())})
                .a(avatarView);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.tv_switch_user) {
            switchUser();
        } else if (resId == R.id.btn_login) {
            doLogin();
        } else if (resId == R.id.iv_close) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        accountPresenter.unregister();
    }

    @Override
    protected TOOLBAR_MODE getToolbarMode() {
        return TOOLBAR_MODE.OVERLY;
    }

    /**
     * 登录
     */
    public void doLogin() {

        // Checked before the dialog appears, so without a network the user sees only the toast.
        if (!NetUtils.isConnected(this)) {
            ToastUtil.showToast(R.string.NoSignalException);
            return;
        }
        showLoadingDialog();
        if (user == null){
            ToastUtil.showMessage("用户信息获取失败，请稍后再试");
            return;
        }
        // The request kind depends on whether a gsid was stored: an empty or null gsid gives 12
        // and a present one gives 0, so a record with only an OAuth2 token and no gsid is sent as
        // kind 12.
        LoginTask.LoginRequest loginRequest = TextUtils.isEmpty(user.getGsid()) ? new LoginTask.LoginRequest(12, user) : new LoginTask.LoginRequest(0, user);
        LoginTask loginTask = new LoginTask(this, new LoginTask.LoginListener() {

            @Override
            public void onLoginFailed(final Throwable exception, String viewCode) {
                hideLoadingDialog();

                // Only APIException failures produce a message; any other throwable just closes
                // the dialog without telling the user.
                if (exception instanceof APIException) {
                    RequestErrorMessage errorMessage = ((APIException) exception).getErrorMessage();
                    ToastUtil.showMessage(errorMessage.getErrorMessage());
                    // Navigation to the error URL happens only when the server sets isjump to 1
                    // and supplies a non-empty URL, and it follows the message toast.
                    if (errorMessage.isjump == 1 && !TextUtils.isEmpty(errorMessage.getErrurl())) {
                        Uri uri = Uri.parse(errorMessage.getErrurl());
                        Router.getInstance().fromUri(uri).navigate((PageContext) QuickLoginActivity.this);
                    }
                }
            }

            @Override
            public void onLoginSuccess(User result) {
                hideLoadingDialog();
                goToMain();
            }

            @Override
            public void onVerifyRequired(User userName) {
                hideLoadingDialog();
                AccountUtils.startVerify(QuickLoginActivity.this, userName);
            }
        }, loginRequest);
        // prepare is called before execute on the same task object.
        loginTask.prepare();
        loginTask.execute();
    }

    private void showLoadingDialog() {
        // A new dialog is created on each call and replaces the field; it is shown only if the
        // activity is not finishing.
        loadingDialog = DialogUtils.createLoadingDialog(R.string.logining, this);
        loadingDialog.setCancelable(false);
        if (!isFinishing()){
            loadingDialog.show();
        }
    }

    private void hideLoadingDialog() {
        // Returns without touching the dialog when none exists or the activity is finishing.
        // cancel can throw IllegalArgumentException, which is caught and logged so a failed cancel
        // does not crash the listener callback, and the field is cleared only when cancel
        // succeeds.
        if (loadingDialog == null || isFinishing()) {
            return;
        }
        try {
            loadingDialog.cancel();
            loadingDialog = null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    private void goToMain() {
        // The main route is opened with the flag value 67108864, and this screen then finishes so
        // that back does not return to it.
        Router.getInstance().fromPath("main").addFlags(67108864).navigate((PageContext) QuickLoginActivity.this);
        finish();
    }

    public void switchUser() {
        // Unlike goToMain, this route also calls clearTask before navigating, and then this screen
        // finishes.
        Router.getInstance().fromPath("login").addFlags(67108864).clearTask().navigate((PageContext) QuickLoginActivity.this);
        finish();
    }
}
