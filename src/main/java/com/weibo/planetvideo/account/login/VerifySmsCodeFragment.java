/*
 * Collects the SMS verification code and completes registration, SMS login or account-safety
 * login, depending on verify_mode. onCreateView reads the arguments, binds the views and starts a
 * 60-second resend countdown. Typing six characters or tapping confirm calls submitCode, which
 * builds a LoginTask that fits the mode. Resend goes through SmsLoginTask, and its result may
 * update cFrom and number for the next submit. Login success arrives in onLoggedIn; errors from
 * both kinds of task reach handleError, which either opens a page named in the server error or
 * shows the message in the tips view.
 */
package com.weibo.planetvideo.account.login;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.task.LoginTask;
import com.weibo.planetvideo.account.task.SmsLoginTask;
import com.weibo.planetvideo.account.util.AccountUtils;
import com.weibo.planetvideo.account.models.SmsCodeResult;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.common.network.base.ErrorMessage;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;

/**
 * 手机号短信验证码验证 Fragment
 */
public class VerifySmsCodeFragment extends AbsPage implements LoginTask.LoginCallback, SmsLoginTask.ResultListener {
    /**
     * Selects the flow: 0 is registration and 4 and 5 are logins (the confirm button reads
     * "login"), with 5 being account-safety verification. It is 0 when the argument is absent.
     */
    private int verifyMode = 0;
    private int phoneId;
    private String phoneType;
    private String phone;
    private String password;
    private String account;
    private String retCode;
    private String areaCode;
    private String sessionId;
    private String cFrom;
    private String number;

    private SmsCountDownTimer countDownTimer;
    private TextView tipsView;
    private TextView confirmButton;
    private EditText codeInput;
    private TextView smsContentView;
    private TextView resendButton;
    private TextView countdownView;
    private String requestKey;

    public VerifySmsCodeFragment(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_verify_sms_code;
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        readArguments();
        bindViews();
        // Counts down 60000 ms in 1000 ms steps. Callers such as VerifyAccountSafeFragment open
        // this page right after a code has been sent, so resend starts out hidden.
        countDownTimer = new SmsCountDownTimer(60 * 1000, 1000);
        countDownTimer.start();

    }

    /**
     * A missing int argument reads as 0 and a missing string as null.
     */
    private void readArguments() {
        if (arguments == null) {
            return;
        }
        verifyMode = arguments.getInt("verify_mode", 0);
        phoneId = arguments.getInt("phoneid", 0);
        phoneType = arguments.getString("phonetype");
        phone = arguments.getString("phone");
        password = arguments.getString("password");
        account = arguments.getString("account");
        retCode = arguments.getString("retcode");
        areaCode = arguments.getString("areacode");
        cFrom = arguments.getString("cfrom");
        number = arguments.getString("number");
    }

    /**
     * Each tick hides the resend button and shows the countdown; onFinish swaps them back. Calling
     * start() again restarts the full 60 seconds.
     */
    private class SmsCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link
         *                          #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            resendButton.setVisibility(View.GONE);
            countdownView.setVisibility(View.VISIBLE);
            // Shows whole seconds left, truncated: 59400 ms displays as "59".
            countdownView.setText(String.format(getContext().getString(R.string.resent_verification_code_countdown), String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            resendButton.setVisibility(View.VISIBLE);
            countdownView.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        ((ImageView) (findViewById(R.id.iv_title_bar_back))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsActivity activity = getActivity();
                // Hides the keyboard before the activity goes away.
                KeyboardUtils.hideActivityKeyboard(activity);
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        //验证码内容为 手机号
        smsContentView = (TextView) findViewById(R.id.tv_sms_content);
        // Builds an optional "+code " prefix, then the number. With phoneType empty, a mainland
        // mobile number is formatted and any other is shown raw. With phoneType set, as the
        // account-safety page does by always passing "0", the number is masked.
        if (!TextUtils.isEmpty(phone)) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(areaCode))
                builder.append(com.weibo.planetvideo.account.util.AccountUtils.toPlusPrefix(areaCode) + " ");
            if (com.weibo.planetvideo.account.util.AccountUtils.isChinaMobile(phone))
                if (TextUtils.isEmpty(phoneType))
                    builder.append(com.weibo.planetvideo.account.util.AccountUtils.formatPhone(phone));
                else
                    builder.append(com.weibo.planetvideo.account.util.AccountUtils.maskPhone(phone));
            else {
                if (TextUtils.isEmpty(phoneType))
                    builder.append(phone);
                else
                    builder.append(com.weibo.planetvideo.account.util.AccountUtils.maskPhone(phone));
            }
            smsContentView.setText(String.format(getContext().getString(R.string.account_verification_content), builder.toString()));
        }
        //验证码输入框
        codeInput = (EditText) findViewById(R.id.et_verification_code);
        // tipsView is bound a few lines below; the watcher only runs on later edits, by which
        // point that field is set.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the previous error. When the text reaches exactly six characters
                // it is submitted at once, so the user does not need to tap confirm.
                tipsView.setText("");
                String code = s.toString();
                if (!TextUtils.isEmpty(code)) {
                    //验证码为6位时自动提交
                    if (code.length() == 6) {
                        submitCode();
                    }
                }
            }
        });
        //错误提示
        tipsView = (TextView) findViewById(R.id.tv_tips);
        //确认按钮
        confirmButton = (TextView) findViewById(R.id.tv_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode();
            }
        });
        // Modes 4 and 5 label the button as login; every other mode, including the default 0,
        // labels it as register.
        if (verifyMode == 4 || verifyMode == 5) {
            confirmButton.setText(getContext().getString(R.string.login));
        } else {
            confirmButton.setText(getContext().getString(R.string.register));
        }
        //倒计时
        countdownView = (TextView) findViewById(R.id.tv_sms_countdown);
        resendButton = (TextView) findViewById(R.id.tv_resent_sms_btn);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendSmsCode();
            }
        });
    }

    /**
     * Restarting the countdown first hides the resend button at once, so it cannot be tapped again
     * while the request runs. Mode 5 sends retcode and every other mode sends the password;
     * requestKey, when set, replaces the phone number.
     */
    private void resendSmsCode() {
        //请求发送倒计时
        countDownTimer.start();
        SmsLoginTask.SmsLoginParams params = new SmsLoginTask.SmsLoginParams(verifyMode);
        if (requestKey != null) {
            params.username = requestKey;
        } else {
            params.phone = phone;
        }
        if (verifyMode == 5) {
            params.areaCode = areaCode;
            params.retcode = retCode;
        } else {
            params.areaCode = areaCode;
            params.password = password;
        }
        new SmsLoginTask(getActivity(), this, this, params).runTask();
    }

    /**
     * Checks the network, then the untrimmed input, before sending the trimmed code. Only modes 0,
     * 4 and 5 build a request; any other mode does nothing.
     */
    private void submitCode() {
        if (!NetUtils.isConnected(getContext())) {
            showError(getContext().getString(R.string.NoSignalException));
            return;
        }
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            showError(getContext().getString(R.string.new_regist_code_empty));
            return;
        }
        String verifyCode = codeInput.getText().toString().trim();
        // Mode 5 sends the selection, retcode and number forwarded from VerifyAccountSafeFragment,
        // together with the typed code.
        if (verifyMode == 5) {
            LoginTask.LoginParams params = new LoginTask.LoginParams(8);
            params.username = account;
            params.password = password;
            params.phone = phone;
            params.retCode = retCode;
            params.smsVerifyCode = verifyCode;
            params.number = number;
            params.areaCode = areaCode;
            params.phoneId = phoneId;
            params.type = phoneType;
            params.code = sessionId;
            LoginTask task = new LoginTask(getActivity(), this, this, params);
            task.markCancelled();
            task.runTask();
        } else if (verifyMode == 0) {
            // 注册
            LoginTask.LoginParams params = new LoginTask.LoginParams(3);
            params.phone = phone;
            params.smsCode = verifyCode;
            params.password = password;
            params.areaCode = areaCode;
            new LoginTask(getActivity(), this, this, params).runTask();
        } else if (verifyMode == 4) {

            LoginTask.LoginParams params = new LoginTask.LoginParams(5);
            if (requestKey != null)
                params.userName = requestKey;
            else
                params.phone = phone;
            params.areaCode = areaCode;
            params.smsCode = verifyCode;
            params.from = cFrom;
            LoginTask task = new LoginTask(getActivity(), this, this, params);
            task.markCancelled();
            task.runTask();
        }
    }

    private void showError(String message) {
        tipsView.setText(message);
    }

    /**
     * 需要跳转时打开错误信息中的页面，否则在当前页面给予错误提示
     */
    private void handleError(Throwable e) {
        // An APIException whose message has isjump 1 and a non-empty errurl opens that URL through
        // Router and shows no error text. Every other error, including non-API exceptions, shows
        // its message in the tips view.
        if (e == null) {
            return;
        }

        if (e instanceof APIException) {
            ErrorMessage message = ((APIException) e).getErrorMessage();
            if (message != null && message.isjump == 1 && !TextUtils.isEmpty(message.getErrurl())) {
                Uri uri = Uri.parse(message.getErrurl());
                Router.getInstance().build(uri).navigate(this);
                return;
            }
        }

        String error = e.getMessage();
        showError(error);
    }

    @Override
    public void onResult(SmsCodeResult smsResult) {
        // A resend result replaces cFrom and number only when they are non-empty, and keeps the
        // earlier values otherwise. The next submit sends cFrom as "from" in mode 4 and number in
        // mode 5.
        if (smsResult == null) {
            return;
        }
        if (!TextUtils.isEmpty(smsResult.getCFrom())) {
            cFrom = smsResult.getCFrom();
        }

        if (!TextUtils.isEmpty(smsResult.getNumber())) {
            number = smsResult.getNumber();
        }
        Toast.makeText(getContext(), smsResult.getMessage(), Toast.LENGTH_LONG).show();
    }


    @Override
    public void onError(Throwable e) {
        handleError(e);
    }

    @Override
    public void onLoggedIn(User user) {
        //登录成功，保存用户并关闭页面
        AccountUtils.handleLoginSuccess(this, user);
        // AccountUtils.handleLoginSuccess above runs first, then the keyboard is hidden before the
        // activity closes.
        KeyboardUtils.hideActivityKeyboard(getActivity());
        StatisticsActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onLoginError(Throwable e) {
        handleError(e);
    }

    @Override
    public void onDestroyView() {
        // Cancels the countdown so no tick or finish callback touches the views after they are
        // torn down.
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
