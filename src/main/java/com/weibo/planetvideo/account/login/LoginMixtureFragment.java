/*
 * A phone-or-password login page hosted inside a BaseFragment, switched between four screens by
 * loginUiMode. The constructor reads the start mode and source from the host's arguments.
 * onCreateView then binds the views, lays out the current mode, and starts a saved-account lookup
 * whose callback installs the username suggestions. The login button either runs a LoginTask for
 * password login or an SmsLoginTask to request a verification code. Their callbacks, plus bus
 * events and activity results (Weibo token, country picker), route outcomes to inline tips,
 * dialogs or the verification pages. The loggingIn flag and smsMode are shared between the request
 * methods and these callbacks.
 */
package com.weibo.planetvideo.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.WBAuthActivity;
import com.weibo.planetvideo.account.fragment.AccountHomeFragment;
import com.weibo.planetvideo.account.models.SmsCodeResult;
import com.weibo.planetvideo.account.suggest.EmailSuggestAdapter;
import com.weibo.planetvideo.account.task.LoginTask;
import com.weibo.planetvideo.account.task.SmsLoginTask;
import com.weibo.planetvideo.account.task.UserListTask;
import com.weibo.planetvideo.account.util.AccountUtils;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.common.crypto.RsaEncryptor;
import com.weibo.planetvideo.framework.common.model.DialogInfo;
import com.weibo.planetvideo.framework.common.network.base.ErrorMessage;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.event.RefreshEvent;
import com.weibo.planetvideo.framework.event.UserResultEvent;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.utils.UriBundleUtils;
import com.weibo.planetvideo.utils.AppConstants;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Acts as the callback for three tasks: UserListTask reports saved accounts, LoginTask reports
 * password or token login, SmsLoginTask reports code requests. Each login and SMS callback calls
 * resetLoggingInState before reacting.
 */
public class LoginMixtureFragment extends AbsPage implements View.OnClickListener,
        UserListTask.UserListCallback, LoginTask.LoginCallback,
        SmsLoginTask.ResultListener {
    /**
     * onLoginError matches these strings against getErrorCode() only after the wrong-password,
     * -4098, 5 and -1007 checks. A listed code gets a one-button dialog with the server message;
     * an unlisted one goes to handleJumpError.
     */
    private static final String[] errorCodes = {"-4500", "-4501", "-4502", "-4503", "-4504", "-4505", "-4510", "-4511", "-4512",
            "-4513", "-4514", "-4520", "-4097", "-2031", "1001", "-70", "-310", "-2000", "-2002", "-2022", "-2077", "-4096", "-4400", "-4401", "-80", "-20", "-4322",
            "-1000", "-4047"};
    // 10000 password, 10001 mixture, 10002 SMS only, 10003 entry screen
    private int loginUiMode = 10001;
    /**
     * onBackPressed lets the host handle back only when this equals 1. Any other value, including
     * this default 3, turns back into a switch to the entry screen.
     */
    private int loginSource = 3;
    /**
     * Holds the mode of the latest requestSmsCode call so onResult can pass it to the verify page.
     * The default 4 matches the login button's request.
     */
    private int smsMode = 4;
    private AutoCompleteTextView usernameInput;
    private EditText passwordInput;
    private EditText phoneInput;
    private TextView errorTips;
    private View countryLayout;
    private TextView areaCodeView;
    private TextView loginSwitch, noticeView;
    private TextView loginButton;
    private TextView smsLoginView, weiboLoginView, pwdLoginView, titleView;
    private ImageView clearUsernameButton;
    private ImageView clearPasswordButton;
    private ImageView clearPhoneButton;
    private List<User> users;
    private View pwdModeLayout;
    private View mixtureModeLayout;
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private View topRightBg,bottomLeftBg;
    /**
     * True from setLoggingInState until resetLoggingInState. While it is set, the three clear
     * buttons ignore clicks so inputs are not wiped mid-request.
     */
    private boolean loggingIn = false;

    /**
     * Runs before any view exists, so it only reads state. With a bundle present, a missing key
     * yields getInt's default of 0. A mode of 0 matches no case in updateLayout, and refreshUi
     * then treats it as a non-entry screen.
     */
    public LoginMixtureFragment(BaseFragment fragment) {
        super(fragment);
        Bundle bundle = fragment.getArguments();
        if(null!=bundle){
            loginUiMode = bundle.getInt("key_login_ui_mode");
            loginSource = bundle.getInt("key_login_source");
        }
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        initViews();
        updateLayout();
        new UserListTask(getActivity(), this).runTask();
    }

    /**
     * Each clear button is looked up before its init method runs, because those methods attach
     * listeners to the buttons directly. applyTopPadding likewise needs firstLayout and
     * secondLayout bound first.
     */
    private void initViews() {
        findViewById(R.id.iv_title_bar_back).setOnClickListener(this);
        pwdModeLayout = findViewById(R.id.ll_mode_pwd);
        mixtureModeLayout = findViewById(R.id.ll_mode_mixture);
        firstLayout = (LinearLayout) findViewById(R.id.firstLayout);
        secondLayout = (LinearLayout) findViewById(R.id.secondLayout);
        applyTopPadding();
        topRightBg = findViewById(R.id.iv_top_right_bg);
        bottomLeftBg = findViewById(R.id.iv_bottol_left_bg);
        smsLoginView = (TextView) findViewById(R.id.tvSmsLogin);
        smsLoginView.setOnClickListener(this);
        weiboLoginView = (TextView) findViewById(R.id.tvWeiboLogin);
        weiboLoginView.setOnClickListener(this);
        pwdLoginView = (TextView) findViewById(R.id.tvLoginPwd);
        pwdLoginView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvLoginTitle);
        usernameInput = (AutoCompleteTextView) findViewById(R.id.actv_username);
        clearUsernameButton = (ImageView) findViewById(R.id.iv_clear_username);
        initUsernameInput();

        passwordInput = (EditText) findViewById(R.id.et_password);
        clearPasswordButton = (ImageView) findViewById(R.id.iv_clear_password);
        initPasswordInput();

        phoneInput = (EditText) findViewById(R.id.et_phone);
        clearPhoneButton = (ImageView) findViewById(R.id.iv_clear_phone);
        initPhoneInput();
        countryLayout = findViewById(R.id.ll_change_country);
        areaCodeView = (TextView) findViewById(R.id.tv_area_code);
        countryLayout.setOnClickListener(this);
        errorTips = (TextView) findViewById(R.id.tv_error_tips);

        loginButton = (TextView) findViewById(R.id.tv_login_btn);

        loginButton.setOnClickListener(this);
        loginSwitch = (TextView) findViewById(R.id.tv_login_switch);
        // Toggles between password (10000) and mixture (10001). Any mode other than 10000, such as
        // 10003, goes to 10000. updateLayout then redraws both the layout and the switch text.
        loginSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(loginUiMode==10000) {
                    loginUiMode = 10001;
                }else{
                    loginUiMode = 10000;
                }
                updateLayout();
            }
        });
        noticeView = (TextView) findViewById(R.id.tv_notice);
        // Turns parts of the notice text into clickable agreement links.
        applyAgreementSpans(noticeView);
    }

    /**
     * Both screens start below the status bar plus the page's custom offset. For example, a 72px
     * bar with a 24px offset gives a top padding of 96px for each layout.
     */
    private void applyTopPadding(){
        int barHeight = DisplayUtils.getStatusBarHeightCompat(getContext());
        int offset = getCustomTopPadding();
        firstLayout.setPadding(0,barHeight+offset,0,0);
        secondLayout.setPadding(0,barHeight+offset,0,0);
    }

    private void initUsernameInput() {
        usernameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // A suggestion fills the field only when it is a User with a non-empty name. Focus
                // moves to the password field in every case, so the user can type the password
                // next.
                final Object item = adapterView.getItemAtPosition(pos);
                if (item instanceof User) {
                    String name = ((User) item).getName();
                    if (!TextUtils.isEmpty(name)) {
                        usernameInput.setText(name);
                    }
                }
                passwordInput.requestFocus();
            }
        });

        usernameInput.setThreshold(0);
        clearUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored during a login so the submitted values stay on screen.
                if(!loggingIn) {
                    usernameInput.setText("");
                    clearError();
                }
            }
        });
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear button only while text exists. refreshUi then re-evaluates the
                // login button, and because refreshUi clears the error tip in non-entry modes, any
                // edit wipes the last error message.
                if (TextUtils.isEmpty(editable.toString())) {
                    clearUsernameButton.setVisibility(View.GONE);
                } else {
                    clearUsernameButton.setVisibility(View.VISIBLE);
                }
                refreshUi();
            }
        });

        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Hides the clear button whenever the field loses focus, even with text present;
                // afterTextChanged shows it again on the next edit.
                if (hasFocus && !TextUtils.isEmpty(usernameInput.getText().toString())) {
                    clearUsernameButton.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initPasswordInput() {
        // Masks the characters shown while leaving the real text readable through getText for the
        // login request.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.setTypeface(Typeface.SANS_SERIF);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the username clear button: clearing during a login is blocked.
                if(!loggingIn) {
                    passwordInput.setText("");
                    clearError();
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same pattern as the username field: toggles the clear button, then refreshUi
                // re-checks that both fields are filled.
                if (TextUtils.isEmpty(editable.toString())) {
                    clearPasswordButton.setVisibility(View.GONE);
                } else {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                }
                refreshUi();
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Clear button visible only while this field is focused and non-empty.
                if (hasFocus && !TextUtils.isEmpty(passwordInput.getText().toString())) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initPhoneInput() {
        // Offers a numeric keyboard; the spaces in the formatted number are inserted only by the
        // watcher below, not typed.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocked during a request like the other clear buttons.
                if(!loggingIn) {
                    phoneInput.setText("");
                    clearError();
                }
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int i2) {
                // For the +86 area code, the number is rebuilt in a 3-4-4 grouping. For example,
                // pasting 13812345678 appends 138, then on the 4th character inserts a space
                // before it giving "138 1", and on the 9th gives "138 1234 5", ending as "138 1234
                // 5678". Other area codes return early and skip refreshUi here, though
                // afterTextChanged still runs it.
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    // 如果是中国手机号，则表格显示，去掉空格，下次加上空格
                    boolean chinnPhone = "+86".equals(areaCodeView.getText().toString().trim());
                    if (charSequence.length() == 0 || !chinnPhone) {
                        return;
                    }

                    String phoneNumber = charSequence.toString();
                    StringBuilder sb = new StringBuilder();
                    for (int k = 0; k < charSequence.length(); k++) {
                        // keep positions 3 and 8 as they are, skip spaces elsewhere
                        if (k == 3 || k == 8 || charSequence.charAt(k) != ' ') {
                            sb.append(charSequence.charAt(k));
                            // Reaching length 4 or 9 with a digit means a group just overflowed,
                            // so a space is slid in before that digit.
                            if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }

                    String sbRes = sb.toString();

                    // setText fires this watcher again, but the second pass rebuilds an identical
                    // string and stops here, so the text is not reformatted in a loop.
                    if (!sbRes.equals(phoneNumber)) {
                        // Places the cursor after the edited character. If the rebuilt text has a
                        // space at start, the cursor hops past it when adding (before == 0) or
                        // steps back when deleting. Otherwise a one-character deletion moves it
                        // back one. Example: typing 1 after "138" gives start 3, text "138 1", a
                        // space at 3, index 5.
                        int index = start + 1;
                        if (sb.charAt(start) == ' ') {
                            if (before == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else {
                            if (before == 1) {
                                index--;
                            }
                        }

                        phoneInput.setText(sb.toString());
                        phoneInput.setSelection(index);
                    }

                }
                refreshUi();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clear button follows emptiness of the formatted text, then refreshUi
                // re-validates the digits.
                if (TextUtils.isEmpty(editable.toString())) {
                    clearPhoneButton.setVisibility(View.GONE);
                } else {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                }
                refreshUi();
            }
        });

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Same focus rule as the other two inputs.
                if (hasFocus && !TextUtils.isEmpty(phoneInput.getText().toString())) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void applyAgreementSpans(TextView textView) {
        // The cast requires the notice TextView to hold Spannable text, otherwise a
        // ClassCastException is thrown. The span ranges 8–12 and 13–17 are fixed character offsets
        // into that string resource, so they must be updated whenever the notice text changes.
        Spannable text = (Spannable) textView.getText();
        text.setSpan(new AgreementSpan("https://app.example/vlog/static/agreement.html"), 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new AgreementSpan("https://app.example/vlog/static/privacy.html"), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links
        // would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setFocusable(false);
    }

    /**
     * 10001 and 10002 share the mixture layout and differ only in refreshUi's handling of the
     * switch. Entry mode 10003 matches no case, so the pwd and mixture visibilities are left as
     * they were and refreshUi hides their parent instead. The trailing refreshUi runs for every
     * mode.
     */
    private void updateLayout(){
        switch (loginUiMode){
            case 10001:
            case 10002:
                pwdModeLayout.setVisibility(View.GONE);
                mixtureModeLayout.setVisibility(View.VISIBLE);
                break;
            case 10000:
                pwdModeLayout.setVisibility(View.VISIBLE);
                mixtureModeLayout.setVisibility(View.GONE);
                usernameInput.requestFocus();
                refreshUi();
                break;
            default:
                break;
        }
        refreshUi();
    }

    /**
     * Called after every edit and mode change. Entry mode shows the first layout and its two
     * background images. Every other mode shows the second layout, clears the error, hides the
     * switch only in SMS-only mode, and recomputes the login button text and enabled state.
     */
    private void refreshUi() {
        if(loginUiMode==10003){
            firstLayout.setVisibility(View.VISIBLE);
            topRightBg.setVisibility(View.VISIBLE);
            bottomLeftBg.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
        }else{
            firstLayout.setVisibility(View.GONE);
            topRightBg.setVisibility(View.GONE);
            bottomLeftBg.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
            clearError();
            if(loginUiMode == 10002){
                loginSwitch.setVisibility(View.GONE);
            }else{
                if(loginUiMode == 10000){
                    loginSwitch.setText(getContext().getString(R.string.mixture_switch_to_sms));
                }else if(loginUiMode == 10001){
                    loginSwitch.setText(getContext().getString(R.string.mixture_switch_to_psw));
                }
                loginSwitch.setVisibility(View.VISIBLE);
            }
            updateLoginButtonText();
            updateLoginButtonEnabled();
        }
    }

    private void updateLoginButtonText() {
        // Mixture and SMS-only modes both begin by requesting a verification code, so they share
        // the button text.
        if(loginUiMode==10002 || loginUiMode==10001) {
            loginButton.setText(getContext().getString(R.string.get_sms_verification_code));
        }else if(loginUiMode==10000){
            loginButton.setText(getContext().getString(R.string.login));
        }
    }

    private void updateLoginButtonEnabled() {
        if(loginUiMode==10002 || loginUiMode==10001) {
            // Spaces from the formatter are removed before validation, so "138 1234 5678" is
            // checked as 13812345678. +86 numbers must pass isChinaMobile, while any other area
            // code uses isNonMobileDigits.
            String phone = phoneInput.getText().toString();
            phone = phone.replaceAll(" ", "");
            if (TextUtils.isEmpty(phone)) {
                loginButton.setEnabled(false);
            } else {
                if (areaCodeView.getText().toString().trim().equals("+86")) {
                    boolean loginEnabled = AccountUtils.isChinaMobile(phone);
                    loginButton.setEnabled(loginEnabled);
                } else {
                    boolean loginEnabled = AccountUtils.isNonMobileDigits(phone);
                    loginButton.setEnabled(loginEnabled);
                }
            }
        }else if(loginUiMode==10000){
            // Checks untrimmed text, so a whitespace-only entry enables the button while
            // submitPasswordLogin, which trims, then sends nothing.
            String username = usernameInput.getText().toString();
            String password = passwordInput.getText().toString();
            boolean loginEnabled = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
            loginButton.setEnabled(loginEnabled);
        }
    }

    private void showError(String tips) {
        errorTips.setText(tips);
    }

    private void clearError() {
        errorTips.setText("");
    }

    // user adapter
    private void setupUserAdapter() {
        EmailSuggestAdapter<User> userAdapter = createUserAdapter(R.layout.item_autocomplateview_user,
                R.dimen.login_auto_tips_height);
        setupDropDown();
        usernameInput.setAdapter(userAdapter);
    }

    private EmailSuggestAdapter<User> createUserAdapter(int nameLayoutId, int heightDimenRes) {
        EmailSuggestAdapter<User> emailAdapter = new EmailSuggestAdapter<>(getContext(),
                nameLayoutId, users);

        // With two or more suggestions the drop-down gets the fixed height from heightDimenRes, so
        // it shows at that height. With fewer, it wraps its content. For example, three matching
        // accounts get the fixed height and one account gets a wrapped height.
        emailAdapter.setCountListener(new EmailSuggestAdapter.CountListener() {
            @Override
            public void onCountChanged(int count) {
                if (count >= 2) {
                    int height = BaseApp.getApp().getResources().getDimensionPixelSize(heightDimenRes);
                    usernameInput.setDropDownHeight(height);
                } else {
                    usernameInput.setDropDownHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
                }
            }
        });

        return emailAdapter;
    }

    private void setupDropDown() {
        usernameInput.setDropDownHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        usernameInput.setDropDownAnchor(R.id.ll_input_name);
        // The background and offset are set through reflection. Any failure is swallowed, leaving
        // the drop-down with its default look while the adapter still works.
        try {
            Class<?> autoCompleteTextViewClass = usernameInput.getClass();

            Method mAutoCompleteTextView_setDropDownBackgroundResource = autoCompleteTextViewClass
                    .getMethod("setDropDownBackgroundResource", int.class);
            mAutoCompleteTextView_setDropDownBackgroundResource.invoke(usernameInput, R.color.c_f8f8f8_t95);

            Method mAutoCompleteTextView_setDropDownVerticalOffset = autoCompleteTextViewClass
                    .getMethod("setDropDownVerticalOffset", int.class);
            mAutoCompleteTextView_setDropDownVerticalOffset.invoke(usernameInput, 1);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Locks the username and password fields against touch and disables the button with the
     * in-progress text. resetLoggingInState undoes each of these steps.
     */
    private void setLoggingInState() {
        loggingIn = true;
        loginButton.setText(R.string.logining);
        loginButton.setEnabled(false);
        usernameInput.setClickable(false);
        usernameInput.setFocusableInTouchMode(false);
        passwordInput.setClickable(false);
        passwordInput.setFocusableInTouchMode(false);
    }

    /**
     * Restores the button from the current mode and inputs rather than forcing it enabled, so an
     * input made invalid meanwhile stays disabled. The flag is cleared last.
     */
    private void resetLoggingInState() {
        updateLoginButtonText();
        updateLoginButtonEnabled();
        usernameInput.setClickable(true);
        usernameInput.setFocusableInTouchMode(true);
        passwordInput.setClickable(true);
        passwordInput.setFocusableInTouchMode(true);
        loggingIn = false;
    }

    /**
     * Trimmed values are sent. A failed network check shows the no-signal tip, while empty fields
     * return silently without setting the logging-in state.
     */
    private void submitPasswordLogin() {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if(checkNetwork() && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            setLoggingInState();
            LoginTask.LoginParams params = new LoginTask.LoginParams(7);
            params.username = username;
            params.password = password;
            LoginTask loginTask = new LoginTask(getActivity(), this, this, params);
            loginTask.markCancelled();
            loginTask.runTask();
        }
    }

    /**
     * Reached only from onActivityResult after Weibo authorisation returns an access token. It
     * uses the same LoginCallback methods as password login.
     */
    private void loginWithToken(String token) {
        if(checkNetwork() && !TextUtils.isEmpty(token)) {
            setLoggingInState();
            LoginTask.LoginParams params = new LoginTask.LoginParams(13);
            params.accessToken = token;
            new LoginTask(getActivity(), this, this, params).runTask();
        }
    }

    private void requestSmsCode(int mode) {
        // smsMode is recorded before the network check, so a failed check still changes it for the
        // next onResult.
        smsMode = mode;
        if(!checkNetwork()) {
            return;
        }
        setLoggingInState();
        SmsLoginTask.SmsLoginParams smsLoginParams = new SmsLoginTask.SmsLoginParams(mode);

        //手机号码去掉空格
        String smsPhoneNumber = phoneInput.getText().toString().trim().replace(" ", "");
        smsLoginParams.phone = smsPhoneNumber;
        //加上区号
        String smsregion = areaCodeView.getText().toString();
        // An empty area code leaves areaCode unset on the params. Otherwise the displayed value is
        // converted by toZeroPrefix, the inverse direction of onActivityResult's toPlusPrefix.
        if (!TextUtils.isEmpty(smsregion)) {
            smsLoginParams.areaCode = AccountUtils.toZeroPrefix(smsregion);
        }

        new SmsLoginTask(getActivity(), this, this, smsLoginParams).runTask();
    }

    /**
     * Shows the no-signal message in the inline tip and returns false so callers can abort.
     */
    private boolean checkNetwork(){
        if (!NetUtils.isAnyConnected(getContext())) {
            String noSignalText = getContext().getString(R.string.NoSignalException);
            showError(noSignalText);
            return false;
        }
        return true;
    }

    /**
     * Mode 4 relabels the confirm button and, on confirm, only switches to mixture mode. Any other
     * mode sends an SMS request for the username with the RSA-encrypted password. A failed
     * encryption leaves the password null and the request is still sent. This path neither sets
     * the logging-in state nor updates smsMode.
     */
    private void showSmsLoginDialog(final int mode, final String content) {
        String okText = getContext().getString(R.string.ok);
        if(4 == mode){
            okText = getContext().getString(R.string.smscode_login);
        }
        DialogUtils.createButtonDialog(getContext(), new DialogUtils.OnButtonClickListener() {
            @Override
            public void onRightClick() {
                if( 4 == mode ){
                    loginUiMode = 10001;
                    updateLayout();
                }else {
                    String password = passwordInput.getText().toString().trim();
                    String encryptedPwd = null;
                    try {
                        RsaEncryptor encryptor = new RsaEncryptor();
                        encryptedPwd = encryptor.encrypt(password);
                    } catch (Exception ignore ) {
                    }
                    SmsLoginTask.SmsLoginParams smsLoginParams = new SmsLoginTask.SmsLoginParams(mode);
                    smsLoginParams.phone = usernameInput.getText().toString().trim();
                    smsLoginParams.password = encryptedPwd;
                    new SmsLoginTask(getActivity(), LoginMixtureFragment.this,LoginMixtureFragment.this, smsLoginParams).runTask();
                }
            }

            @Override
            public void onLeftClick() {
            }
        }).setLeftButtonText(getContext().getString(R.string.cancel)).setRightButtonText(okText)
                .setContent(content).setCancelable(true).show();
    }

    /**
     * One-button dialog showing the server's message; dismissing it does nothing else.
     */
    private void showErrorDialog(ErrorMessage errorMessage) {
        DialogUtils.createConfirmDialog(getContext(), null).setCancelable(true)
                .setOneButtonText(getContext().getString(R.string.awared)).setContent(errorMessage.getErrorMessage()).show();
    }

    /**
     * Confirming switches to mixture mode so the user can continue with phone and SMS login.
     * Cancel leaves the screen unchanged.
     */
    private void showOverseaDialog(String username){
        DialogUtils.createButtonDialog(getContext(), new DialogUtils.OnButtonClickListener() {
            @Override
            public void onRightClick() {
                loginUiMode = 10001;
                updateLayout();
            }

            @Override
            public void onLeftClick() {
            }
        }).setLeftButtonText(getContext().getString(R.string.cancel)).setRightButtonText(getContext().getString(R.string.switch_user_oversea))
                .setContent(getContext().getString(R.string.switch_user_phone_error)).setCancelable(true).show();
    }

    private void handleVerifyRequired(ErrorMessage errorMessage,String phone,String password){
        // The safety check page (VerifyAccountSafeFragment) reads these keys; it opens on the main
        // screen in place of this login screen.
        Bundle bundle = getStatisticsInfoArgs();
        // Carries the typed username and password plus the server's phone list, phone and retcode.
        // finish() runs after pushFragment, so the new page is queued before this activity closes.
        bundle.putString("account", phone);
        bundle.putString("password", password);
        bundle.putString("phonelist", errorMessage.phone_list);
        bundle.putString("phone", errorMessage.phone);
        bundle.putString("retcode", errorMessage.retcode);
        AccountHomeFragment fragment = new AccountHomeFragment();
        fragment.setArguments(bundle);
        PageNavigator.pushFragment(fragment);
        getActivity().finish();
    }

    /**
     * Optional keys are left out of the bundle when empty, while verify_mode is always written.
     */
    private void openVerifyPage(int smsMode,String phone,String password,String cfrom,String areaCode){
        Bundle bundle = getStatisticsInfoArgs();
        bundle.putString("phone",phone);
        if(!TextUtils.isEmpty(password)) {
            bundle.putString("password", password);
        }
        if(!TextUtils.isEmpty(cfrom)){
            bundle.putString("cfrom",cfrom);
        }
        if(!TextUtils.isEmpty(areaCode)){
            bundle.putString("areacode",areaCode);
        }
        bundle.putInt("verify_mode",smsMode);
        PageNavigator.openVerifySmsPage(getActivity(),bundle);
    }

    @Override
    public void onLoaded(List<User> users) {
        this.users = users;
        setupUserAdapter();
        usernameInput.setOnClickListener(this);
    }

    @Override
    public void onEmpty() {
        setupUserAdapter();
    }

    @Override
    public void onLoggedIn(User user) {
        if (user != null) {
            UmengUtils.onProfileSignIn(user.getUid());
        }
        AccountUtils.handleLoginSuccess(this,user);
        KeyboardUtils.hideActivityKeyboard(getActivity());
        Intent intent = new Intent(AppConstants.actionUserLogin);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        resetLoggingInState();
    }

    @Override
    public void onLoginError(Throwable e) {
        // Errors that are not APIException only reset the state and show nothing.
        resetLoggingInState();
        if (e instanceof APIException) {
            ErrorMessage errorMessage = ((APIException) e).getErrorMessage();
            if (errorMessage != null) {
                String username = usernameInput.getText().toString();
                // Checked before any error code: a username made only of non-mobile digits always
                // gets the overseas dialog, whatever the server code was.
                if (!TextUtils.isEmpty(username)){
                    if(AccountUtils.isNonMobileDigits(username)) {
                        showOverseaDialog(username);
                        return;
                    }
                }
                if (errorMessage.isWrongPassword()) {
                    // 密码错误，不需要弹框
                    showError(errorMessage.getErrorMessage());
                } else if ("-4098".equals(errorMessage.getErrorCode())) {
                    showSmsLoginDialog(4, errorMessage.getErrorMessage());
                } else if ("5".equals(errorMessage.getErrorCode())) {
                    showError(getContext().getString(R.string.need_use_weibo_login));
                } else if ("-1007".equals(errorMessage.getErrorCode())) {
                    // The verify page opens only when phone, retcode and code are all present.
                    // Otherwise the user is offered the SMS login dialog with mode 0.
                    if(!TextUtils.isEmpty(errorMessage.phone)
                            && !TextUtils.isEmpty(errorMessage.retcode)
                            && !TextUtils.isEmpty(errorMessage.code)){
                        handleVerifyRequired(errorMessage,usernameInput.getText().toString(),passwordInput.getText().toString());
                    }else {
                        showSmsLoginDialog(0, errorMessage.getErrorMessage());
                    }
                } else {
                    // Linear scan of errorCodes; an unmatched code reaches handleJumpError.
                    boolean contains = false;
                    for (String errorCode : errorCodes) {
                        if (errorCode.equals(errorMessage.getErrorCode())) {
                            contains = true;
                            break;
                        }
                    }
                    if (contains) {
                        showErrorDialog(errorMessage);
                    }else {
                        handleJumpError(errorMessage);
                    }
                }
            } else {
                // An APIException without an ErrorMessage falls back to the exception's own
                // message in the inline tip.
                showError(e.getMessage());
            }
        }
    }

    /**
     * Acts only when the server marks isjump == 1 and supplies errurl; otherwise the error is
     * dropped silently. Code -2109 opens errurl directly in the in-app browser with the same two
     * flags used by AgreementSpan. Every other code first shows an info dialog built from the
     * server's title, message and button texts, whose confirm button navigates to errurl.
     */
    private void handleJumpError(ErrorMessage errorMessage) {
        if (errorMessage.isjump == 1 && !TextUtils.isEmpty(errorMessage.getErrurl())) {
            if("-2109".equals(errorMessage.getErrorCode())){
                String errurl = errorMessage.getErrurl();
                if (!TextUtils.isEmpty(errurl)) {
                    Uri uri = Uri.parse(errurl);
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_browser_launch_model", 1);
                    bundle.putInt("hide_more", 1);
                    uri = UriBundleUtils.appendBundle(uri, bundle);
                    Router.getInstance().build(uri).navigate(LoginMixtureFragment.this);
                }else if(!TextUtils.isEmpty(errorMessage.getErrmsg())){
                    ToastUtils.showShort(errorMessage.getErrmsg());
                }
            }else{
                DialogInfo dialogInfo = new DialogInfo();
                dialogInfo.title = errorMessage.getErrtitle();
                dialogInfo.content = errorMessage.getErrmsg();
                dialogInfo.leftBtnText = errorMessage.getCanclebtntext();
                dialogInfo.rightBtnText = errorMessage.getOkbtntext();
                dialogInfo.cancelable = true;
                dialogInfo.isAutoDismiss = true;
                DialogUtils.createInfoDialog(getContext(), dialogInfo, new DialogUtils.OnButtonClickListener() {
                    @Override
                    public void onRightClick() {
                        String errurl = errorMessage.getErrurl();
                        if (!TextUtils.isEmpty(errurl)) {
                            Router.getInstance().build(Uri.parse(errurl)).navigate(LoginMixtureFragment.this);
                        }
                    }

                    @Override
                    public void onLeftClick() {
                    }
                }).show();
            }
        }
    }

    @Override
    public void onResult(SmsCodeResult result) {
        resetLoggingInState();
        if(result.isSentSMS()){
            if(10001 == loginUiMode ||
            10002 == loginUiMode){//进入验证码界面
                String smsphoneNumber = phoneInput.getText().toString().trim();
                String smsregion = AccountUtils.toZeroPrefix(areaCodeView.getText().toString());
                openVerifyPage(smsMode,smsphoneNumber.replace(" ",""),"",result.getCFrom(),smsregion);
            }else {
                showError(result.getMessage());
                String password = passwordInput.getText().toString().trim();
                String encryptedPwd = null;
                try {
                    RsaEncryptor encryptor = new RsaEncryptor();
                    encryptedPwd = encryptor.encrypt(password);
                } catch (Exception ignore) {
                }
                openVerifyPage(0,usernameInput.getText().toString(),encryptedPwd,result.getCFrom(),null);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        // For code 1006 a fresh code request with mode 0 is started, which sets smsMode to 0 and
        // locks the inputs again. The error text is shown in every case, after that request
        // starts.
        resetLoggingInState();
        if (e instanceof APIException && ((APIException) e).getErrorMessage() != null
                && "1006".equals(((APIException) e).getErrorMessage().getErrorCode())) {
            requestSmsCode(0);
        }
        showError(e.getLocalizedMessage());
    }

    @Subscribe
    public void handleAltLoginResult(UserResultEvent userResultEvent) {
        if (userResultEvent == null) {
            return;
        }

        MainThreadBus.getInstance().post(new RefreshEvent());
        if (userResultEvent.isSuccess && userResultEvent.getUser() != null) {
            onLoggedIn(userResultEvent.getUser());
        } else {
            if (userResultEvent.getError() != null) {
                onLoginError(userResultEvent.getError());
            } else {
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actv_username:
                if (TextUtils.isEmpty(usernameInput.getText().toString())) {
                    if(users.size()>0) {
                        usernameInput.showDropDown();
                    }
                }
                break;
            case R.id.iv_title_bar_back:
                KeyboardUtils.hideActivityKeyboard(getActivity());
                onBackPressed();
                break;
            case R.id.ll_change_country:
                PageNavigator.openCountryPage(getActivity(), getStatisticsInfoArgs());
                break;
            case R.id.tvLoginPwd:
                loginUiMode = 10000;
                updateLayout();
                break;
            case R.id.tvSmsLogin:
                loginUiMode = 10002;
                updateLayout();
                break;
            case R.id.tvWeiboLogin:
                Fragment fragment = getFragment();
                if(null!=fragment) {
                    fragment.startActivityForResult(new Intent(getContext(),WBAuthActivity.class), 10009);
                }
                break;
            case R.id.tv_login_btn:
                if(loginUiMode==10000){
                    submitPasswordLogin();
                }else if(loginUiMode==10001 || loginUiMode ==10002){
                    requestSmsCode(4);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        if(this.loginSource!=1){
            loginUiMode = 10003;
            updateLayout();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10009) {
                if(data!=null) {
                    String token = data.getStringExtra("access_token");
                    if(!TextUtils.isEmpty(token)) {
                        loginWithToken(token);
                    }
                }
            } else if (requestCode == 1000) {
                String smscode = data.getStringExtra("result_key_area_code");
                smscode = AccountUtils.toPlusPrefix(smscode);
                areaCodeView.setText(smscode);
                refreshUi();
            }
        }
    }

    /**
     * Clickable link over part of the agreement notice that opens its url in the in-app browser.
     */
    private class AgreementSpan extends ClickableSpan {
        private String url;

        public AgreementSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View view) {
            ((TextView) view).setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));

            Uri uri = Uri.parse(url);
            // Same browser flags as the -2109 branch of handleJumpError, appended to the url
            // before routing.
            Bundle bundle = new Bundle();
            bundle.putInt("key_browser_launch_model", 1);
            bundle.putInt("hide_more", 1);
            uri = UriBundleUtils.appendBundle(uri, bundle);
            Router.getInstance().build(uri).navigate(LoginMixtureFragment.this);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_login;
    }

    @Override
    protected boolean autoLayoutStatusBar() {
        return false;
    }


    @Override
    public String getFid() {
        return "mixture_login";
    }

    @Override
    public String getUICode() {
        return "30000471";
    }

    @Override
    protected boolean needUnregisteredOnPause() {
        return false;
    }
}
