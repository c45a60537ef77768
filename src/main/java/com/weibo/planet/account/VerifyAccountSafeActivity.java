/*
 * Lets the user pick which of up to three bound phone numbers will receive a verification code,
 * then requests the code and moves on to code entry. initData takes the account, password, retcode
 * and either a JSON phone list or a single phone and code from the intent, and the first entry is
 * preselected. The confirm button sends a RegisterTask with the chosen phone, code and index. On
 * success this screen starts VerifySmsCodeActivity with request code 8, and it finishes itself
 * with RESULT_OK when that screen returns RESULT_OK.
 */
package com.weibo.planet.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.planet.account.presenter.AccountPresenter;
import com.weibo.planet.account.task.RegisterTask;
import com.weibo.planet.account.utils.AccountUtils;
import com.weibo.planet.account.models.NewRegistResult;
import com.weibo.planet.account.models.Phone;
import com.weibo.planet.account.models.PhoneList;
import com.weibo.planet.framework.base.BaseLayoutActivity;

import java.util.List;

/**
 * 手机验证界面，选择验证的手机号
 */
public class VerifyAccountSafeActivity extends BaseLayoutActivity implements RegisterTask.RegisterCallback {
    private String phone;
    private String code;
    private String phoneListJson;
    /**
     * Null when no JSON list was passed or it failed to parse; the row click handlers then return
     * early and leave the preselected phone unchanged.
     */
    private List<Phone> phoneList;
    private String retCode;
    private String account;
    private String password;
    // phonetype
    private String phoneType;
    // phoneuserid
    private String phoneUserId;
    // 第几个
    private int selectedIndex;

    private View phoneItem1;
    private TextView phoneNumber1;
    private View phoneItem2;
    private TextView phoneNumber2;
    private View phoneItem3;
    private TextView phoneNumber3;
    /**
     * The three check icons pair with rows 1, 2 and 3 in that order, whatever the field names
     * suggest.
     */
    private ImageView checkIcon2;
    private ImageView checkIcon22;
    private ImageView checkIcon3;
    private AccountPresenter accountPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_account_safe_activity);

        initData();

        phoneItem1 = findViewById(R.id.fl_phonelist1);
        phoneItem2 = findViewById(R.id.fl_phonelist2);
        phoneItem3 = findViewById(R.id.fl_phonelist3);
        phoneNumber1 = (TextView) findViewById(R.id.tv_number1);
        phoneNumber2 = (TextView) findViewById(R.id.tv_number2);
        phoneNumber3 = (TextView) findViewById(R.id.tv_number3);

        checkIcon2 = (ImageView) findViewById(R.id.iv_check1);
        checkIcon22 = (ImageView) findViewById(R.id.iv_check2);
        checkIcon3 = (ImageView) findViewById(R.id.iv_check3);
        // The first row always shows the current phone, which comes from either the list or the
        // intent extras.
        phoneNumber1.setText(AccountUtils.formatPhone(phone));
        // Rows 2 and 3 are made visible only when the list has at least two or three entries; for
        // a list of two, row 3 keeps its layout visibility.
        if (phoneList != null && phoneList.size() >= 2) {
            phoneItem2.setVisibility(View.VISIBLE);
            phoneNumber2.setText(AccountUtils.formatPhone(phoneList.get(1).getPhone()));
            if (phoneList.size() >= 3) {
                phoneItem3.setVisibility(View.VISIBLE);
                phoneNumber3.setText(AccountUtils.formatPhone(phoneList.get(2).getPhone()));
            }
        }
        phoneItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneList == null || phoneList.size() < 1) {
                    return;
                }
                phone = phoneList.get(0).getPhone();
                code = phoneList.get(0).getCode();
                // Each row handler shows its own check icon, hides the other two and records its
                // index, so exactly one row is marked after a tap.
                checkIcon2.setVisibility(View.VISIBLE);
                checkIcon22.setVisibility(View.GONE);
                checkIcon3.setVisibility(View.GONE);
                selectedIndex = 0;
            }
        });
        phoneItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneList == null || phoneList.size() < 2) {
                    return;
                }
                phone = phoneList.get(1).getPhone();
                code = phoneList.get(1).getCode();
                checkIcon2.setVisibility(View.GONE);
                checkIcon22.setVisibility(View.VISIBLE);
                checkIcon3.setVisibility(View.GONE);
                selectedIndex = 1;
            }
        });
        phoneItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneList == null || phoneList.size() < 3) {
                    return;
                }
                phone = phoneList.get(2).getPhone();
                code = phoneList.get(2).getCode();
                checkIcon2.setVisibility(View.GONE);
                checkIcon22.setVisibility(View.GONE);
                checkIcon3.setVisibility(View.VISIBLE);
                selectedIndex = 2;
            }
        });
        ImageView backButton = (ImageView) findViewById(R.id.iv_title_bar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView sure = (TextView) findViewById(R.id.tv_account_safe_commit);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerify();
            }
        });
        accountPresenter = new AccountPresenter(this);
        accountPresenter.register();
    }

    public void initData() {
        // 账号信息
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        // The user id sent with the phone is the account string, and the phone type is fixed at
        // "0".
        phoneUserId = account;
        phoneType = "0";
        selectedIndex = 0;
        password = intent.getStringExtra("pwd");
        phoneListJson = intent.getStringExtra("phonelist");
        // Falls back to the plain phone and code extras when the list extra is empty, parses to an
        // empty list, or throws while parsing; otherwise the first list entry is preselected.
        if (TextUtils.isEmpty(phoneListJson)) {
            phone = intent.getStringExtra("phone");
            code = intent.getStringExtra("code");
        } else {
            try {
                PhoneList phoneListWrapper = new PhoneList(phoneListJson);
                this.phoneList = phoneListWrapper.getLists();
                if (this.phoneList.size() <= 0) {
                    phone = intent.getStringExtra("phone");
                    code = intent.getStringExtra("code");
                } else {
                    phone = phoneList.get(0).getPhone();
                    code = phoneList.get(0).getCode();
                }
            } catch (Exception e) {
                e.printStackTrace();
                phone = intent.getStringExtra("phone");
                code = intent.getStringExtra("code");
            }
        }
        retCode = intent.getStringExtra("retcode");
    }

    private void submitVerify() {
        // The params are built from the current selection on each submit, so a tap after a failed
        // attempt changes what the next submit sends.
        RegisterTask.RegisterParams params = new RegisterTask.RegisterParams(5);
        params.phone = phone;
        params.retCode = retCode;
        params.code = code;
        params.phoneId = selectedIndex;
        params.phoneType = phoneType;
        params.phoneUserId = phoneUserId;
        RegisterTask task = new RegisterTask(this, this, params);
        task.execute();
    }

    @Override
    protected TOOLBAR_MODE getToolbarMode() {
        return TOOLBAR_MODE.OVERLY;
    }

    @Override
    public boolean onError(Throwable error, Context context) {
        // A null error is consumed without a toast; otherwise its message is shown for a long
        // duration.
        if (error == null) {
            return true;
        }
        showToast(error.getMessage());
        return true;
    }

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onSuccess(NewRegistResult result) {
        // A null result is consumed without leaving the screen.
        if (result == null) {
            return true;
        }
        Intent intent = new Intent();
        intent.setClass(this, VerifySmsCodeActivity.class);
        // Passes 0 as phonesize when no list was parsed, even though one phone is still shown and
        // sent.
        int phonesize = 0;
        if (phoneList != null) {
            phonesize = phoneList.size();
        }
        intent.putExtra("phonesize", phonesize);
        intent.putExtra("phoneid", selectedIndex);
        intent.putExtra("phonetype", phoneType);
        intent.putExtra("phoneuserid", phoneUserId);
        intent.putExtra("account", account);
        intent.putExtra("password", password);
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        intent.putExtra("retcode", retCode);
        intent.putExtra("number", result.getNumber());
        // cfrom is added only when the result carries a non-empty value, while number is always
        // taken from the result.
        if (!TextUtils.isEmpty(result.getCfrom())) {
            intent.putExtra("cfrom", result.getCfrom());
        }
        intent.putExtra("verify_mode", 5);
        // Request code 8 matches the check in onActivityResult.
        startActivityForResult(intent, 8);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the code screen closes this one and passes RESULT_OK up; any other
        // result leaves the user here to choose again.
        if (8 == requestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the register call at the end of onCreate.
        if (accountPresenter != null) {
            accountPresenter.unregister();
        }
        super.onDestroy();
    }
}
