/*
 * Runs a login screen with two modes chosen by mLoginMode: account and password (0) or phone
 * number plus SMS code (1). In mode 0 the login button leads through submitLogin, checkInputs and
 * startLoginTask to a LoginTask, whose result comes back through onLoginSuccess or onLoginError.
 * In mode 1 the button calls sendSmsCode, which starts a RegisterTask; onSmsSent then opens the
 * code-entry screen. Login errors are sorted in onLoginError and handleAccessError into inline
 * text, dialogs, an SMS request or an access-code dialog, and confirming that dialog clicks the
 * login button again. The loggingin flag, accessCode and the two SMS type fields are the state
 * these callbacks share.
 */
package com.weibo.planet.account;

import android.app.Dialog;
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
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planet.account.adapter.UserSuggestionAdapter;
import com.weibo.planet.account.presenter.AccountPresenter;
import com.weibo.planet.account.task.LoginConfigTask;
import com.weibo.planet.account.task.LoginTask;
import com.weibo.planet.account.task.RegisterTask;
import com.weibo.planet.account.utils.AccessCodeUtils;
import com.weibo.planet.account.utils.AccountUtils;
import com.weibo.planet.account.models.NewRegistResult;
import com.weibo.planet.account.quickauth.QuickAuthUtils;
import com.weibo.planet.account.sdk.model.AccessCode;
import com.weibo.planet.account.sdk.view.AccessCodeDialog;
import com.weibo.planet.framework.account.model.User;
import com.weibo.planet.framework.base.BaseLayoutActivity;
import com.weibo.planet.framework.base.RouteCallback;
import com.weibo.planet.framework.common.crypto.PasswordEncryptor;
import com.weibo.planet.framework.common.exttask.ExtendedAsyncTask;
import com.weibo.planet.framework.common.network.base.RequestErrorMessage;
import com.weibo.planet.framework.common.network.exception.APIException;
import com.weibo.planet.framework.route.Router;
import com.weibo.planet.framework.utils.ActivityUtils;
import com.weibo.planet.framework.utils.DialogUtils;
import com.weibo.planet.framework.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Is the activity and also the listener for the config, login and register tasks and for the
 * access-code dialog, so every task result is handled here on the activity instance.
 */
public class LoginActivity extends BaseLayoutActivity implements
		LoginConfigTask.OnLoginConfigListener, LoginTask.LoginListener, RegisterTask.RegisterCallback,
		AccessCodeDialog.AccessCodeCallback {
	private TextView mLoginButton;
	private TextView quickLoginButton;
	private TextView mSwitchModeButton;

	private EditText mPasswordInput;
	private AutoCompleteTextView mUsernameInput;

	private View mCountryLayout;
	private ImageView mClearUserName;
	private ImageView mClearPassword;

	private TextView errorTips;
	private TextView areaCodeText;
	private TextView mNoticeText;

	private View mMixtureModeLayout;
	private View mPwdModeLayout;

	private EditText mPhoneInput;
	private ImageView mClearPhoneInput;


	private List<User> mUsers;
	// 0: account and password, 1: SMS code
	private int mLoginMode = 1;
	private Dialog dialog;

	/**
	 * True between lockInputs and unlockInputs; while set, the three clear buttons do nothing, so
	 * a request's inputs cannot be wiped mid-flight.
	 */
	private boolean loggingin = false;
	/**
	 * Type of the most recent sendSmsCode call; onSmsSent reuses it in SMS mode. It starts at 4,
	 * the same type the login button sends.
	 */
	private int mSmsType = 4;

	private int pendingSmsType = -1;

	private LoginTask loginTask;
	/**
	 * Access code kept across attempts; startLoginTask puts it in every LoginRequest until
	 * clearAccessCode or a new parse replaces it.
	 */
	private AccessCode accessCode;
	private AccessCodeDialog accessCodeView;
	private AccountPresenter tracker;


	/**
	 * Span used on the agreement notice: it draws its range bold and underlined, and a tap opens
	 * the URL through an ACTION_VIEW intent.
	 */
	private class LinkSpan extends ClickableSpan {
		private String url;
		public LinkSpan(String url) {
			this.url = url;
		}
		@Override public void updateDrawState(TextPaint ds) {
			ds.setTypeface(Typeface.DEFAULT_BOLD);
			ds.setUnderlineText(true);
		}

		@Override public void onClick(View widget) {
			Uri uri = Uri.parse(url);
			Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
			LoginActivity.this.startActivity(webIntent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// initViews has to run before updateModeView, which shows or hides the layouts and reads
		// the inputs that initViews looks up.
		initViews();
		updateModeView();
		// The activity is passed as the config task's listener, so its results arrive through this
		// class's callbacks.
		LoginConfigTask loginConfig = new LoginConfigTask(this, this);
		loginConfig.start();
		tracker = new AccountPresenter(this);
		// The presenter is detached again in onDestroy.
		tracker.attach();
	}

	private void initViews() {
		ImageView backImage = (ImageView) findViewById(R.id.iv_title_bar_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.hideSoftInput(LoginActivity.this);
				onBackPressed();
			}
		});

		mPwdModeLayout = findViewById(R.id.ll_mode_pwd);
		mMixtureModeLayout = findViewById(R.id.ll_mode_mixture);

		mUsernameInput = (AutoCompleteTextView) findViewById(R.id.actv_username);
		mClearUserName = (ImageView) findViewById(R.id.iv_clear_username);
		// Each init*Listener call follows the lookup of its input and clear button, since the
		// listeners use both fields.
		initAccountLisenter();

		mPasswordInput = (EditText) findViewById(R.id.et_password);
		mClearPassword = (ImageView) findViewById(R.id.iv_clear_password);
		initPasswordListener();

		mPhoneInput = (EditText) findViewById(R.id.et_phone);
		mClearPhoneInput = (ImageView) findViewById(R.id.iv_clear_phone);
		initPhoneListener();

		mCountryLayout = findViewById(R.id.ll_change_country);
		areaCodeText = (TextView) findViewById(R.id.tv_area_code);
		mCountryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1002: request code of the country picker, handled in onActivityResult
				Router.getInstance().build("select_country").requestCode(1002).navigate((RouteCallback) LoginActivity.this);
			}
		});

		errorTips = (TextView) findViewById(R.id.tv_error_tips);

		mLoginButton = (TextView) findViewById(R.id.tv_login_btn);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button does both jobs; the current mode decides whether it logs in or
				// requests an SMS code of type 4.
				if (mLoginMode == 0) {
					submitLogin();
				} else if (mLoginMode == 1) {
					sendSmsCode(4);
				}
			}
		});

		mSwitchModeButton = (TextView) findViewById(R.id.tv_login_switch);
		mSwitchModeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles between the two modes; updateModeView then swaps the layouts and the
				// button labels.
				if (mLoginMode == 0) {
					mLoginMode = 1;
				} else {
					mLoginMode = 0;
				}
				updateModeView();
			}

		});


		quickLoginButton = (TextView) findViewById(R.id.tv_quick_login);
		quickLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Router.getInstance().build("quick_login").navigate((RouteCallback) LoginActivity.this);
			}
		});
		// The quick-login entry is hidden when QuickAuthUtils reports it cannot be used.
		if (!QuickAuthUtils.isAvailable()) {
			quickLoginButton.setVisibility(View.GONE);
		}

		mNoticeText = (TextView) findViewById(R.id.tv_notice);
		setupAgreementLinks(mNoticeText);
	}

	private void initAccountLisenter() {
		mUsernameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Object selectItem = adapterView.getItemAtPosition(position);
				if (selectItem instanceof User) {
					String userName = ((User) selectItem).getName();
					if (!TextUtils.isEmpty(userName))
						mUsernameInput.setText(userName);
				}
				mPasswordInput.requestFocus();
			}
		});
		// Threshold 0 lets the saved-account dropdown open with no text typed.
		mUsernameInput.setThreshold(0);
		mClearUserName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing is ignored while a login is in progress; applyToolbarMode also wipes
				// any error text.
				if (!loggingin) {
					mUsernameInput.setText("");
					applyToolbarMode();
				}
			}
		});
		mUsernameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					mClearUserName.setVisibility(View.GONE);
				} else {
					mClearUserName.setVisibility(View.VISIBLE);
				}
				refreshLoginButton();
			}


		});
		// The clear icon shows only while the field has focus and holds text; losing focus always
		// hides it.
		mUsernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!TextUtils.isEmpty(mUsernameInput.getText().toString())) {
						mClearUserName.setVisibility(View.VISIBLE);
					} else {
						mClearUserName.setVisibility(View.GONE);
					}
				} else {
					mClearUserName.setVisibility(View.GONE);
				}
			}
		});

	}


	private void initPasswordListener() {
		mPasswordInput.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
		mPasswordInput.setTypeface(Typeface.SANS_SERIF);
		// 6 is the platform's IME_ACTION_DONE value, so the keyboard's action key reads Done on
		// the password field.
		mPasswordInput.setImeOptions(6);
		mClearPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!loggingin) {
					mPasswordInput.setText("");
					applyToolbarMode();
				}
			}
		});
		mPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					mClearPassword.setVisibility(View.GONE);
				} else {
					mClearPassword.setVisibility(View.VISIBLE);
				}
				refreshLoginButton();
			}
		});

		mPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!TextUtils.isEmpty(mPasswordInput.getText().toString())) {
						mClearPassword.setVisibility(View.VISIBLE);
					} else {
						mClearPassword.setVisibility(View.GONE);
					}
				} else {
					mClearPassword.setVisibility(View.GONE);
				}
			}
		});

	}

	private void initPhoneListener() {
		// Digits-only keyboard; the grouping spaces come from the watcher below, not from the
		// user.
		mPhoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);

		mClearPhoneInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!loggingin) {
					mPhoneInput.setText("");
					applyToolbarMode();
				}
			}
		});

		mPhoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (TextUtils.isEmpty(s.toString())) {
					return;
				}

				// For +86 numbers, groups the digits as "xxx xxxx xxxx" and keeps the cursor in place
				boolean tmp_flag = "+86".equals(areaCodeText.getText().toString().trim());
				// Rebuilds the text keeping every non-space char plus whatever sits at indexes 3
				// and 8, and puts a space before the 4th and 9th char; "13812345678" becomes "138
				// 1234 5678".
				if (s.length() != 0 && tmp_flag) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < s.length(); i++) {
						if (i == 3 || i == 8 || s.charAt(i) != ' ') {
							sb.append(s.charAt(i));
							if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
								sb.insert(sb.length() - 1, ' ');
							}
						}
					}
					// Text is set again only when the grouping changed; setText re-enters this
					// watcher, and on that pass sb equals s, so the recursion ends there.
					if (!sb.toString().equals(s.toString())) {
						// Cursor goes one past the edit start, with a step over a new space when
						// typing (before == 0); typing the 4th digit into "138" gives start 3,
						// "138 1", index 5, just after the digit.
						int index = start + 1;
						if (sb.charAt(start) == ' ') {
							if (before == 0) {
								index++;
							} else {
								index--;
							}
						} else {
							// A one-char deletion that did not land on a space moves the cursor
							// back one.
							if (before == 1) {
								index--;
							}
						}
						mPhoneInput.setText(sb.toString());
						mPhoneInput.setSelection(index);
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					mClearPhoneInput.setVisibility(View.GONE);
				} else {
					mClearPhoneInput.setVisibility(View.VISIBLE);
				}
				refreshLoginButton();
			}
		});

		mPhoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!TextUtils.isEmpty(mPhoneInput.getText().toString())) {
						mClearPhoneInput.setVisibility(View.VISIBLE);
					} else {
						mClearPhoneInput.setVisibility(View.GONE);
					}
				} else {
					mClearPhoneInput.setVisibility(View.GONE);
				}
			}
		});
	}


	private void setupAgreementLinks(TextView mNoticeText) {
		// The cast expects the notice text to be held as a Spannable; any other buffer type throws
		// ClassCastException here.
		Spannable spans = (Spannable) mNoticeText.getText();
		// Links are added only in SMS mode; this runs once from initViews, and mLoginMode starts
		// at 1, so they are set at startup.
		if(1 == mLoginMode){
			// Char ranges 7–11 and 12–16 of the notice text become the two clickable links;
			// changing the notice string means changing these offsets.
			spans.setSpan(
					new LinkSpan(
							"http://site.example/dpool/ttt/h5/regagreement.php?from=h5&showmenu=0&lang="
									+ "zh_CN"
									+ "&hide_more=1"), 7, 11,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spans.setSpan(
					new LinkSpan(
							"https://m.site.example/c/privacy?from=h5&wm=3349&showmenu=0&lang="
									+ "zh_CN"
									+ "&hide_more=1"), 12, 16,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		mNoticeText.setText(spans);
		// Without LinkLinkMovementMethod the spans draw but taps on them do nothing.
		mNoticeText.setMovementMethod(LinkMovementMethod.getInstance());
		mNoticeText.setFocusable(false);
	}

	private void updateModeView() {
		switch (mLoginMode) {
			case 0:
				mPwdModeLayout.setVisibility(View.VISIBLE);
				mMixtureModeLayout.setVisibility(View.GONE);
				// Only password mode moves focus, to the username field.
				mUsernameInput.requestFocus();
				refreshLoginButton();
				break;
			case 1:
				mPwdModeLayout.setVisibility(View.GONE);
				mMixtureModeLayout.setVisibility(View.VISIBLE);
				refreshLoginButton();
				break;
			default:
				break;
		}
	}

	/**
	 * Resets labels and error text for the current mode and enables the button only when the
	 * mode's required fields are non-blank after trim: username and password in mode 0, phone
	 * number in mode 1.
	 */
	private void refreshLoginButton() {
		applyToolbarMode();
		if (mLoginMode == 0) {
			mLoginButton.setText("登录");
			mSwitchModeButton.setText("短信注册登录");
			String username = mUsernameInput.getText().toString().trim();
			String pwd = mPasswordInput.getText().toString().trim();
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
				mLoginButton.setEnabled(false);
			} else {
				mLoginButton.setEnabled(true);
			}
		} else {
			mLoginButton.setText("获取短信验证码");
			mSwitchModeButton.setText("账号密码登录");
			if (TextUtils.isEmpty(mPhoneInput.getText().toString().trim())) {
				mLoginButton.setEnabled(false);
			} else {
				mLoginButton.setEnabled(true);
			}
		}
	}

	/**
	 * Disables the login button along with showing the text; the next text change runs
	 * refreshLoginButton and enables it again.
	 */
	public void showError(final String error){
		errorTips.setText(error);
		mLoginButton.setEnabled(false);
	}

	/**
	 * Only clears the inline error text; every input change and clear button calls it.
	 */
	public void applyToolbarMode() {
		errorTips.setText("");
	}

	@Override
	public void onUsersLoaded(List<User> list) {
		mUsers = list;
		setupUsernameAdapter();

		mUsernameInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dropdown is opened by a tap only when the field is empty and at least one
				// saved user exists.
				if(TextUtils.isEmpty(mUsernameInput.getText().toString()) && mUsers.size() > 0){
					mUsernameInput.showDropDown();
				}
			}
		});
	}

	@Override
	public void onUsersUpdated() {
		setupUsernameAdapter();
	}

	private void setupUsernameAdapter() {
		// A null list becomes an empty one, so the adapter and the size check in the click
		// listener both get a list.
		if (mUsers == null) {
			mUsers = new ArrayList<>();
		}
		UserSuggestionAdapter adapter = new UserSuggestionAdapter(LoginActivity.this, mUsers);

		adapter.setOnItemCountListener(new UserSuggestionAdapter.OnItemCountListener() {
			@Override
			public void onItemCount(int count) {
				// With 3 or more suggestions the dropdown gets a fixed height from resources; with
				// fewer it wraps its content.
				if (count >= 3) {
					mUsernameInput.setDropDownHeight(getResources().getDimensionPixelSize(R.dimen.login_auto_tips_height));
				} else {
					mUsernameInput.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}

		});

		adapter.setOnDataChangedListener(new UserSuggestionAdapter.OnDataChangedListener() {
			@Override
			public void onDataChanged() {
				// showDropDown is posted to the view's queue so it runs after the adapter's data
				// change has been handled.
				mUsernameInput.post(new Runnable() {
					@Override
					public void run() {
						mUsernameInput.showDropDown();
					}
				});
			}
		});
		mUsernameInput.setAdapter(adapter);
		mUsernameInput.setDropDownAnchor(R.id.ll_input_name);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, whatever the request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			// 1002 is the request code used by the country picker route in initViews.
			case 1002:
				if (data == null) {
					return;
				}
				String code = data.getStringExtra("code");
				// The area code is formatted before display; the phone watcher compares this text
				// with "+86" to decide on digit grouping.
				code = AccountUtils.formatAreaCode(code);
				areaCodeText.setText(code);
				break;
			default:
				break;
		}
	}


	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The "is_canceled" extra lets the caller tell a back press from other cancelled results.
		intent.putExtra("is_canceled", true);
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch-down anywhere in the window hides the soft keyboard before the event is
		// passed on.
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			ActivityUtils.hideSoftInput(this);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(tracker != null)
			tracker.detach();
	}

	@Override
	protected TOOLBAR_MODE getToolbarMode() {
		return TOOLBAR_MODE.OVERLY;
	}

	private String encryptedPassword;
	private void submitLogin() {
		String username = mUsernameInput.getText().toString().trim();
		String password = mPasswordInput.getText().toString().trim();
		try {
			// The encrypted form is kept in a field because the verify dialog and onSmsSent send
			// it later; an encryption failure is only logged and leaves the earlier value.
			encryptedPassword = new PasswordEncryptor().encrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!checkInputs(username, password)) {
			return;
		}
		// The trimmed plain password is what goes to the login task here.
		startLoginTask(username,password);

	}

	private void startLoginTask(final String userName, final String password) {
		try {
			// A second tap while a task is RUNNING starts nothing, so only one login request is in
			// flight.
			if (!isLoginTaskRunning()) {
				LoginTask.LoginRequest param = new LoginTask.LoginRequest(7);
				param.username = userName;
				param.password = password;
				param.accessCode = accessCode;
				loginTask = new LoginTask(this, this, param);
				loginTask.prepare();
				// Inputs are locked before start so the task's callbacks, which call unlockInputs,
				// always follow a lock.
				lockInputs();
				loginTask.start();
			}
		} catch (Exception e) {
			unlockInputs();
		}
	}


	/**
	 * Only the username and password fields are locked; the phone field stays editable.
	 */
	public void lockInputs() {
		loggingin = true;

		mLoginButton.setText(R.string.logining);

		mUsernameInput.setClickable(false);
		mUsernameInput.setFocusable(false);
		mUsernameInput.setFocusableInTouchMode(false);

		mPasswordInput.setClickable(false);
		mPasswordInput.setFocusable(false);
		mPasswordInput.setFocusableInTouchMode(false);

		mLoginButton.setEnabled(false);
	}


	public void unlockInputs() {
		mUsernameInput.setClickable(true);
		mUsernameInput.setFocusable(true);
		mUsernameInput.setFocusableInTouchMode(true);

		mPasswordInput.setClickable(true);
		mPasswordInput.setFocusable(true);
		mPasswordInput.setFocusableInTouchMode(true);

		mLoginButton.setEnabled(true);

		// Also cancels the dialog field if one is set, then clears loggingin last.
		dismissDialog();

		mLoginButton.setText(R.string.login);

		loggingin = false;
	}


	private boolean isLoginTaskRunning(){
		return this.loginTask != null &&
				this.loginTask.getStatus() == ExtendedAsyncTask.Status.RUNNING;
	}

	private boolean checkInputs(final String username, final String password) {
		// Fails on an empty username or password without a message; checkNetwork runs only when
		// both are present and shows its own error.
		if (
				username.length() == 0 || password.length() == 0 || !checkNetwork()
				) {
			return false;
		}
		return true;
	}

	private boolean checkNetwork(){
		if (!NetUtils.isConnected(this)) {
			showError(getString(R.string.NoSignalException));
			return false;
		}
		return true;
	}

	/**
	 * Type 4 relabels the confirm button and switches to SMS mode on confirm; any other type
	 * starts a RegisterTask with that type, the username and the encrypted password.
	 */
	private final void showVerifyDialog(final int type, String message) {
		String okStr = getString(R.string.ok);
		String rightBtn = okStr;
		if (4 == type) {
			rightBtn = getString(R.string.smscode_login);
		}
		DialogUtils.DialogCallback listener = new DialogUtils.DialogCallback() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				if (4 == type) {
					mLoginMode = 1;
					updateModeView();
				} else {
					// This is remembered so that onSmsSent can start the code screen with the same
					// type. It stays -1 until a verify dialog is confirmed or code 1006 requests an SMS.
					pendingSmsType = type;
					RegisterTask.RegisterParams param = new RegisterTask.RegisterParams(type);
					param.account = mUsernameInput.getText().toString();
					param.password = encryptedPassword;
					RegisterTask registerWork = new RegisterTask(LoginActivity.this, LoginActivity.this, param);
					registerWork.start();
				}
			}

		};
		DialogUtils
				.builder(this, listener)
				.setNegativeButton(getString(R.string.cancel))
				.setPositiveButton(
						rightBtn).setMessage(message).setCancelable(true)
				.create()
				.show();
	}

	private final void showErrorDialog(RequestErrorMessage error) {
		DialogUtils
				.builder(this, (DialogUtils.DialogDismissListener) null)
				.setCancelable(true).setNeutralButton(getString(R.string.awared))
				.setMessage(error.getErrorMessage()).create()
				.show();
	}

	/**
	 * Error codes from the server that are shown in a plain dialog with one acknowledge button
	 * rather than inline.
	 */
	private static final String[] dialogErrorCodes = {"-4500", "-4501",
			"-4502", "-4503", "-4504", "-4505", "-4510",
			"-4511", "-4512", "-4513", "-4514",
			"-4520", "-4097", "-2031", "1001", "-70",
			"-310", "-2000", "-2002", "-2022", "-2077",
			"-4096", "-4400", "-4401",
			"-80", "-20", "-4322", "-1000", "-4047"};

	private final void showOverseaDialog(String phoneOrEmail) {
		String leftBtn = getString(R.string.cancel);
		String rightBtn = getString(R.string.switch_user_oversea);
		String msg = getString(R.string.switch_user_phone_error);
		DialogUtils.DialogCallback listener = new DialogUtils.DialogCallback() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onConfirm() {
				// Confirming moves the user to SMS mode.
				mLoginMode = 1;
				updateModeView();
			}

		};
		DialogUtils
				.builder(this, listener)
				.setNegativeButton(
						leftBtn)
				.setPositiveButton(
						rightBtn).setMessage(msg).setCancelable(true)
				.create()
				.show();
	}

	@Override
	public void onLoginError(Throwable throwable,String message) {
		// Inputs are unlocked first so every error branch leaves the form usable; errors other
		// than APIException, or with no message, change nothing else.
		unlockInputs();
		if(throwable instanceof APIException){
			RequestErrorMessage error = ((APIException) throwable).getErrorMessage();
			if (error != null) {
				String username = mUsernameInput.getText().toString();
				// The oversea check runs before any error code is looked at, so an oversea
				// username always gets the oversea dialog.
				if (!TextUtils.isEmpty(username) && AccountUtils.isOverseaAccount(username)) {
					showOverseaDialog(username);
				} else if (error.isWrongPassword()) {
					showError(error.getErrorMessage());
				} else if ("-4098".equals(error.getErrorCode())) {
					showVerifyDialog(4, error.getErrorMessage());
				} else if ("5".equals(error.getErrorCode())) {
					Context context = getContext();
					String toastMesasge = context.getString(R.string.need_use_weibo_login);
					showError(toastMesasge);
				}else if ("-1007".equals(error.getErrorCode())) {
					// With phone, retcode and code all present the phone-verify screen opens with
					// the typed credentials; if any is missing a verify dialog of type 0 is shown.
					if (!TextUtils.isEmpty(error.phone) && !TextUtils.isEmpty(error.retcode) && !TextUtils.isEmpty(error.code)) {
						AccountUtils.startPhoneVerify(this, error, mUsernameInput.getText().toString(), mPasswordInput.getText().toString());
					} else {
						showVerifyDialog(0, error.getErrorMessage());
					}
				} else {
					// Codes in dialogErrorCodes end here with a dialog; anything else either
					// follows the server's jump URL when isjump is 1 or goes to handleAccessError.
					for (String it : dialogErrorCodes) {
						if (it.equals(error.getErrorCode())) {
							showErrorDialog(error);
							return;
						}
					}
					if (error.isjump == 1 && !TextUtils.isEmpty(error.getErrurl())) {
						Uri uri = Uri.parse(error.getErrurl());
						Router.getInstance().build(uri).navigate((RouteCallback) this);
					}else {
						handleAccessError(throwable,getApplication());
					}
				}
			}
		}
	}


	@Override
	public boolean handleAccessError(final Throwable throwable, Context context) {
		if (throwable instanceof APIException) {
			APIException e = (APIException) throwable;
			// Code 1006 asks for an SMS code: pendingSmsType is set to 0 so onSmsSent opens the
			// code screen with that type.
			if (e.getErrorMessage().getErrorCode().equals("1006")) {
				pendingSmsType = 0;
				sendSmsCode(0);
				return true;
			}
			if (AccessCodeUtils.isAccessCodeRequired(e)) {
				if(accessCodeView!=null)
					accessCodeView.dismiss();
				// Keeps the type of an access code that already exists: with a prior type 2 and a
				// newly parsed type 5, the new code keeps type 2.
				int access_type = -1;
				if(accessCode!=null)
					access_type=accessCode.type;
				accessCode = AccessCodeUtils.parseAccessCode(e);
				accessCode.type = access_type == -1 ? accessCode.type : access_type;
				// Any open access-code dialog is dismissed above, so only one is shown at a time.
				accessCodeView = new AccessCodeDialog(this, accessCode, this,true);
				accessCodeView.show();
				return true;
			}

		}
		// Every other error falls back to inline text; the method returns true on every path.
		showError(throwable.getLocalizedMessage());
		return true;
	}

	@Override
	public void setAccessCode(AccessCode access_code) {
		this.accessCode = access_code;
	}

	@Override
	public void onAccessCodeConfirmed(AccessCode code) {
		setAccessCode(code);
		// Clicking the button repeats the mode's action: in password mode the new access code goes
		// into the next LoginRequest.
		mLoginButton.performClick();
	}

	@Override
	public void clearAccessCode() {
		this.accessCode=null;
	}

	@Override
	public boolean onSmsSent(NewRegistResult ret) {
		// Nothing happens unless the result says an SMS was sent.
		if (ret.isSentSMS()) {
			if (1 == mLoginMode) {
				String phone_no = mPhoneInput.getText().toString().trim();
				String area_code = areaCodeText.getText().toString();
				area_code = AccountUtils.parseAreaCode(area_code);
				// SMS mode sends the phone number with grouping spaces removed, the area code and
				// the type stored by sendSmsCode.
				AccountUtils.startSmsCodeInput(this, mSmsType, phone_no.replace(" ", ""), "", ret.getCfrom(),area_code);
			} else {
				// Outside SMS mode the server message is shown and the code screen gets the
				// username, encrypted password and pendingSmsType.
				showError(ret.getMessage());
				AccountUtils.startSmsCodeInput(this, pendingSmsType, mUsernameInput.getText().toString(), encryptedPassword,
						ret.getCfrom(),null);
			}
		}
		return true;
	}


	@Override
	public void onLoginSuccess(User user) {
		// The account goes back to the caller under the "account" extra with RESULT_OK before the
		// activity finishes.
		AccountUtils.handleLoginSuccess(this);
		Intent intent = new Intent();
		intent.putExtra("account", user);
		setResult(RESULT_OK, intent);
		ActivityUtils.hideSoftInput(LoginActivity.this);
		unlockInputs();
		finish();
	}

	@Override
	public void onUserSelected(User user) {

	}

	public void dismissDialog() {
		// The dialog is cancelled only while the activity is not finishing, and the field is
		// cleared so the next call does nothing.
		if (dialog != null && !isFinishing()) {
			try {
				dialog.cancel();
				dialog = null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	private void sendSmsCode(int type) {
		// The type is stored before the network check, so onSmsSent sees the latest requested type
		// even if this call returns early.
		mSmsType = type;
		if (!checkNetwork()) {
			return;
		}
		RegisterTask.RegisterParams params = new RegisterTask.RegisterParams(type);
		params.account = mPhoneInput.getText().toString().trim()
				.replace(" ", "");
		String area_code = areaCodeText.getText().toString();
		// An empty area-code label leaves areaCode unset in the request.
		if (!TextUtils.isEmpty(area_code)) {
			params.areaCode = AccountUtils.parseAreaCode(area_code);
		}
		RegisterTask registerWork = new RegisterTask(this, this, params);
		registerWork.start();
	}

}
