/*
 * Runs the SMS code screen: applyToolbarMode copies intent extras into fields, initViews fills in
 * the masked phone line and wires the code input, confirm and resend controls, and a 60-second
 * resend countdown starts at creation. submitVerifyCode picks a task by verifyMode: mode 5 starts
 * a LoginTask of type 8 with binding fields, modes 0 to 3 start a VerifyCodeTask, and mode 4
 * starts a LoginTask of type 5. The activity is the listener for all three task kinds, so results
 * arrive in onVerifySuccess, onLoginSuccess, onBindSuccess or onRegistResult. Errors go through
 * handleError, which either routes to a server-given URL or shows the message in the tips view.
 * onDestroy cancels pending tasks and the timer.
 */
package com.weibo.planet.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.planet.account.task.LoginTask;
import com.weibo.planet.account.task.RegisterTask;
import com.weibo.planet.account.task.VerifyCodeTask;
import com.weibo.planet.account.utils.AccountUtils;
import com.weibo.planet.account.models.NewRegistResult;
import com.weibo.planet.framework.account.AccountService;
import com.weibo.planet.framework.account.model.User;
import com.weibo.planet.framework.base.BaseLayoutActivity;
import com.weibo.planet.framework.base.PageContext;
import com.weibo.planet.framework.common.exttask.ExtendedAsyncTask;
import com.weibo.planet.framework.common.network.base.RequestErrorMessage;
import com.weibo.planet.framework.common.network.exception.APIException;
import com.weibo.planet.framework.route.Router;
import com.weibo.planet.framework.utils.ActivityUtils;
import com.weibo.planet.framework.utils.LogUtils;
import com.weibo.planet.framework.utils.NetUtils;

import java.util.concurrent.RejectedExecutionException;

public class VerifySmsCodeActivity extends BaseLayoutActivity implements
        LoginTask.LoginListener, RegisterTask.RegisterCallback, VerifyCodeTask.VerifyListener {

    /**
     * Stays 0 when the intent lacks the extra; values 0 to 5 choose both the task in
     * submitVerifyCode and the confirm button label.
     */
    private int verifyMode = 0;
    /**
     * This field and those down to number are copied from intent extras and forwarded into task
     * requests; onRegistResult may overwrite cfrom and number, so a later submit sends the
     * server's newer values.
     */
    private int phoneId;
    private String phoneType;
    private String phoneUserId;
    private String phone;
    private String userName;
    private String password;
    private String account;
    private String retCode;
    private String code;
    private String cfrom;
    private String number;

    private TextView smsContentView;
    private EditText codeInput;

    private TextView tipsView;
    private TextView confirmButton;

    private ResendCountDownTimer countDownTimer;
    private TextView countdownText;
    private TextView resendButton;

    private RegisterTask resendTask;
    private VerifyCodeTask verifyTask;
    /**
     * Holds the LoginTask used by modes 4 and 5; it is kept in a field so cancelTasks and
     * isVerifyTaskRunning can reach it.
     */
    private LoginTask registerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_sms_code_activity);
        // Must run before initViews, because initViews reads phone, code, phoneType and verifyMode
        // to build the description and the button label.
        applyToolbarMode();
        initViews();
        // 60000 ms with 1000 ms ticks keeps the resend button hidden for about a minute while the
        // countdown text shows the whole seconds left.
        countDownTimer = new ResendCountDownTimer(60000, 1000);
        countDownTimer.start();
    }

    private void applyToolbarMode() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave the int fields at 0 and the strings null; with no intent every
            // field keeps those defaults.
            verifyMode = intent.getIntExtra("verify_mode", 0);
            phoneId = intent.getIntExtra("phoneid", 0);
            phoneType = intent.getStringExtra("phonetype");
            phoneUserId = intent.getStringExtra("phoneuserid");
            phone = intent.getStringExtra("phone");
            userName = intent.getStringExtra("username");
            password = intent.getStringExtra("password");
            account = intent.getStringExtra("account");
            retCode = intent.getStringExtra("retcode");
            code = intent.getStringExtra("code");
            cfrom = intent.getStringExtra("cfrom");
            number = intent.getStringExtra("number");
        }
    }

    private void initViews() {

        ImageView toolbarBackButton = (ImageView) findViewById(R.id.iv_title_bar_back);
        toolbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.hideSoftInput(VerifySmsCodeActivity.this);
                VerifySmsCodeActivity.this.onBackPressed();
            }
        });
        smsContentView = (TextView) findViewById(R.id.tv_sms_content);
        // With an empty phone the description is not set, so the layout's own text stays.
        if (!TextUtils.isEmpty(phone)) {
            StringBuilder builder = new StringBuilder();

            if (!TextUtils.isEmpty(code)) {
                // The formatted area code comes first, followed by a space before the number.
                builder.append(AccountUtils.formatAreaCode(code) + " ");
            }
            // A set phoneType always masks the number; otherwise a value that passes isPhoneNumber
            // is formatted and anything else is shown unchanged.
            if (AccountUtils.isPhoneNumber(phone)) {
                if (TextUtils.isEmpty(phoneType))
                    builder.append(AccountUtils.formatPhone(phone));
                else
                    builder.append(AccountUtils.maskPhone(phone));
            } else {
                if (TextUtils.isEmpty(phoneType))
                    builder.append(phone);
                else
                    builder.append(AccountUtils.maskPhone(phone));
            }
            Resources res = getResources();
            String text = String.format(res.getString(R.string.account_verification_content),
                    builder.toString());
            smsContentView.setText(text);
        }
        codeInput = (EditText) findViewById(R.id.et_verification_code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit clears the previous error tip.
                tipsView.setText("");

                // submit automatically once a full 6-digit code is entered
                String code = s.toString();
                if (!TextUtils.isEmpty(code)) {
                    // Only a length of exactly 6 auto-submits, so a shorter code needs the confirm
                    // button. The length is taken before trimming, so spaces count.
                    if (code.length() == 6) {
                        submitVerifyCode();
                    }
                }
            }
        });

        tipsView = (TextView) findViewById(R.id.tv_tips);
        confirmButton = (TextView) findViewById(R.id.tv_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerifyCode();
            }
        });
        // Modes 4 and 5 log in, so they get the login label; every other mode shows the register
        // label.
        if (verifyMode == 4
                || verifyMode == 5) {
            confirmButton.setText(getResources().getString(R.string.login));
        } else {
            confirmButton.setText(getResources().getString(R.string.register));
        }

        countdownText = (TextView) findViewById(R.id.tv_sms_countdown);
        resendButton = (TextView) findViewById(R.id.tv_resent_sms_btn);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendSmsCode();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch-down anywhere in the window hides the keyboard, and the event is still passed
        // on for normal handling.
        if (MotionEvent.ACTION_DOWN == ev.getAction()) {
            ActivityUtils.hideSoftInput(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Tasks are cancelled with interruption allowed, and the timer is stopped so onTick no
        // longer updates these views.
        cancelTasks();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void cancelTasks() {
        if (resendTask != null) {
            resendTask.cancel(true);
        }
        if (verifyTask != null) {
            verifyTask.cancel(true);
        }
        if (registerTask != null) {
            registerTask.cancel(true);
        }
    }

    @Override
    protected BaseLayoutActivity.TOOLBAR_MODE getToolbarMode() {
        return TOOLBAR_MODE.OVERLY;
    }

    private void submitVerifyCode() {
        // The network check comes first; when offline, only a tip is shown and no task starts.
        if (!NetUtils.isNetworkAvailable(this)) {
            showTip(getString(R.string.NoSignalException));
            return;
        }
        // The emptiness check uses the raw text, while the code that is sent is trimmed.
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            showTip(getString(R.string.new_regist_code_empty));
        } else {
            String sms = codeInput.getText().toString().trim();
            if (verifyMode == 5) {
                try {
                    // In mode 5 a new LoginTask starts only if the current one is not RUNNING, so
                    // repeated taps or the auto-submit do not stack requests.
                    if (!isVerifyTaskRunning()) {
                        // Type 8 sends the stored account credentials, with the typed code in
                        // bindVerifyCode and the area code in bindAreaCode.
                        LoginTask.LoginRequest request = new LoginTask.LoginRequest(8);
                        request.account = this.account;
                        request.password = this.password;
                        request.phone = this.phone;
                        request.retCode = this.retCode;
                        request.bindVerifyCode = sms;
                        request.number = this.number;
                        request.bindAreaCode = this.code;
                        request.phoneId = phoneId;
                        request.phoneType = phoneType;
                        request.phoneUserId = phoneUserId;
                        registerTask = new LoginTask(this, this, request);
                        registerTask.prepare();
                        registerTask.start();
                    }
                } catch (RejectedExecutionException e) {
                    e.printStackTrace();
                }
            } else if (verifyMode == 0
                    || verifyMode == 1
                    || verifyMode == 2
                    || verifyMode == 3) {
                VerifyCodeTask.VerifyRequest request = new VerifyCodeTask.VerifyRequest();
                request.phone = phone;
                request.verifyCode = sms;
                request.password = password;
                request.areaCode = code;
                // The mode is handed to the task and comes back in onVerifySuccess, where
                // saveFollowScheme uses it.
                verifyTask = new VerifyCodeTask(VerifySmsCodeActivity.this, this, request, verifyMode);
                verifyTask.start();
            } else if (verifyMode == 4) {
                // Type 5 logs in by code. userName takes priority, and phone is set only when
                // userName is null.
                LoginTask.LoginRequest request = new LoginTask.LoginRequest(5);
                if (userName != null) {
                    request.userName = userName;
                } else {
                    request.phone = phone;
                }
                request.areaCode = code;
                request.verifyCode = sms;
                request.cfrom = cfrom;
                registerTask = new LoginTask(VerifySmsCodeActivity.this, this, request);
                registerTask.prepare();
                registerTask.start();
            }
        }
    }

    private void resendSmsCode() {
        // Restarting the timer hides the resend button for another 60 s before the new request is
        // sent.
        countDownTimer.start();

        RegisterTask.RegisterParams params = new RegisterTask.RegisterParams(verifyMode);
        if (userName != null) {
            params.userName = userName;
        } else {
            params.phone = phone;
        }

        // Mode 5 resends with bindAreaCode and retCode, mirroring its bind login; other modes send
        // areaCode and password.
        if (verifyMode == 5) {
            params.bindAreaCode = this.code;
            params.retCode = this.retCode;
        } else {
            params.areaCode = this.code;
            params.password = this.password;
        }
        // A new task replaces the previous reference, so onDestroy cancels only the latest resend.
        resendTask = new RegisterTask(this, this, params);
        resendTask.start();
    }

    @Override
    public void showTip(String msg) {
        tipsView.setText(msg);
    }

    public void handleError(Throwable errorInfo) {
        // A null error is ignored, and nothing is shown.
        if (errorInfo == null) {
            return;
        }
        if (errorInfo instanceof APIException) {
            APIException ex = (APIException) errorInfo;
            RequestErrorMessage message = ex.getErrorMessage();
            if (message != null) {
                // the server may ask to open an error page instead of showing a tip
                if (message.isjump == 1
                        && !TextUtils.isEmpty(message.getErrurl())) {
                    Uri uri = Uri.parse(message.getErrurl());
                    Router.getInstance().build(uri)
                            .navigate((PageContext) this);
                    return;
                }
            }
        }
        // Any other error, including non-API ones, shows its getMessage text in the tips view.
        showTip(errorInfo.getMessage());
    }

    @Override
    public boolean onRegistResult(NewRegistResult result) {
        // Returns false only for a null result; otherwise it keeps the non-empty cfrom and number
        // for later requests and toasts the server message.
        if (result == null) {
            return false;
        }
        if (!TextUtils.isEmpty(result.getCfrom())) {
            this.cfrom = result.getCfrom();
        }
        if (!TextUtils.isEmpty(result.getNumber())) {
            this.number = result.getNumber();
        }
        Toast.makeText(getApplicationContext(), result.getMessage(),
                Toast.LENGTH_LONG).show();
        return true;
    }

    @Override
    public boolean handleErrorWithContext(Throwable e, Context ctx) {
        handleError(e);
        return false;
    }

    @Override
    public void onError(Throwable errorInfo, String msg) {
        handleError(errorInfo);
    }

    @Override
    public void onBindSuccess(User user) {
        // A null user is ignored. Otherwise the account service is updated if one is available,
        // the user is saved, and login completes; this path does not finish the activity.
        if (user == null) {
            return;
        }
        AccountService accountService = getAppService(AccountService.class);
        if (accountService != null) {
            accountService.updateUser(user);
        }
        AccountUtils.saveUser(this, user);
        AccountUtils.completeLogin(this);
    }

    /**
     * Switches between the resend button and the countdown text: hidden button while ticking,
     * visible button once the time runs out.
     */
    private class ResendCountDownTimer extends CountDownTimer {

        Resources resources = getBaseContext().getResources();

        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            resendButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
            // Integer division gives whole seconds, for example 45600 ms shows "45".
            countdownText.setText(String.format(getString(R.string.resent_verification_code_countdown),
                    String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            resendButton.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onLoginSuccess(User user) {
        // Login completes first; then a non-empty scheme is stored, the keyboard is hidden and the
        // screen closes.
        AccountUtils.completeLogin(this);
        String gotoScheme = user.getGoto_scheme();
        String fastRegisterScheme = user.getFastregist_callback_scheme();
        LogUtils.log("tester", "verify result goto_scheme:" + gotoScheme
                + ", fast:" + fastRegisterScheme);
        // gotoScheme wins: goto "a" with fast "b" stores "a"; an empty goto with fast "b" stores
        // "b"; if both are empty, nothing is written.
        if (!TextUtils.isEmpty(gotoScheme)) {
            fastRegisterScheme = gotoScheme;
        }
        if (!TextUtils.isEmpty(fastRegisterScheme)) {
            SharedPreferences pref = getSharedPreferences(
                    "com.sina.weibo.video.action.account_new", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("follow_scheme", fastRegisterScheme);
            // commit writes synchronously, so the scheme is stored before finish runs.
            editor.commit();
            LogUtils.log("tester", "verify end fillinfo");
        }
        ActivityUtils.hideSoftInput(this);
        this.finish();
    }

    private boolean isVerifyTaskRunning() {
        // Looks only at registerTask, the LoginTask of modes 4 and 5.
        return registerTask != null
                && registerTask.getStatus() == ExtendedAsyncTask.Status.RUNNING;
    }

    @Override
    public void onVerifySuccess(int verifyMode, NewRegistResult result, VerifyCodeTask.VerifyRequest request) {
        saveFollowScheme(verifyMode, result);
        AccountUtils.completeLogin(this);
        Router.getInstance().build("main")
                .navigate((PageContext) this);
        this.finish();
    }

    private void saveFollowScheme(int verifyMode, NewRegistResult result) {
        // Only mode 0 writes preferences: a true flag under a key equal to the preferences file
        // name, plus follow_scheme from the result. Other modes write nothing.
        switch (verifyMode) {
            case 0:
                SharedPreferences pref = getSharedPreferences(
                        "com.sina.weibo.video.action.account_new", 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("com.sina.weibo.video.action.account_new", true);
                LogUtils.log("tester", "getFollowScheme:"
                        + result.getFollowScheme());
                editor.putString("follow_scheme",
                        result.getFollowScheme());
                editor.commit();
                break;
        }
    }

}
