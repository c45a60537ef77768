/*
 * Lets the user pick one of up to three verification phones for an account-safety check and
 * requests an SMS code for it. readArguments sets phone, areaCode and the phones list from the
 * page arguments, and the row click handlers change the selection. The commit button sends
 * SmsLoginTask in mode 5, and onResult forwards the selection, the credentials and the returned
 * number to the SMS verification page. phone, areaCode and selectedPhoneIndex form the shared
 * selection read by both sendVerifyCode and onResult.
 */
package com.weibo.planetvideo.account.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.task.SmsLoginTask;
import com.weibo.planetvideo.account.models.Phone;
import com.weibo.planetvideo.account.models.PhoneList;
import com.weibo.planetvideo.account.models.SmsCodeResult;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.util.List;

/**
 * 输入账号安全手机号验证 Fragment
 */
public class VerifyAccountSafeFragment extends AbsPage implements SmsLoginTask.ResultListener {
    /**
     * originalAccount holds the same value as account: sendVerifyCode sends originalAccount, while
     * onResult forwards account.
     */
    private String account;
    private String originalAccount;
    private String password;
    /**
     * The index into phones of the chosen number; it is sent as the phone id and forwarded as
     * "phoneid".
     */
    private int selectedPhoneIndex;
    private String phone;
    private String areaCode;
    private String retCode;
    private String phoneListJson;
    private List<Phone> phones; // 用户可选择的验证手机号
    private String phoneType = "0"; // phonetype，默认为"0"

    private View phoneView1;
    private View phoneView2;
    private View phoneView3;
    private TextView phoneText1;
    private TextView phoneText2;
    private TextView phoneText3;
    private ImageView checkIcon1;
    private ImageView checkIcon2;
    private ImageView checkIcon3;

    public VerifyAccountSafeFragment(BaseFragment fragment){
        super(fragment);
    }
    @Override
    protected int getContentView() {
        return R.layout.fragment_verify_account_safe;
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        readArguments();
        phoneView1 = findViewById(R.id.fl_phonelist1);
        phoneView2 = findViewById(R.id.fl_phonelist2);
        phoneView3 = findViewById(R.id.fl_phonelist3);
        phoneText1 = (TextView) findViewById(R.id.tv_number1);
        phoneText2 = (TextView) findViewById(R.id.tv_number2);
        phoneText3 = (TextView) findViewById(R.id.tv_number3);
        checkIcon1 = (ImageView) findViewById(R.id.iv_check1);
        checkIcon2 = (ImageView) findViewById(R.id.iv_check2);
        checkIcon3 = (ImageView) findViewById(R.id.iv_check3);
        // Row 1 shows the phone picked by readArguments, which is either the first list entry or
        // the fallback "phone" argument, masked for display.
        if(phone != null)
            phoneText1.setText(com.weibo.planetvideo.account.util.AccountUtils.maskPhone(phone));
        // Row 2 appears when the list has at least two entries, and row 3 only when it has exactly
        // three.
        if(phones != null && phones.size() >= 2){
            phoneView2.setVisibility(View.VISIBLE);
            phoneText2.setText(com.weibo.planetvideo.account.util.AccountUtils.maskPhone(phones.get(1).getPhone()));
            if(phones.size() == 3) {
                phoneView3.setVisibility(View.VISIBLE);
                phoneText3.setText(com.weibo.planetvideo.account.util.AccountUtils.maskPhone(phones.get(2).getPhone()));
            }
        }
        // Each row handler checks the list size first, so when no list was parsed, taps are
        // ignored and the argument phone stays selected. Otherwise a tap copies that entry's
        // number and code, shows only its own check icon and records its index.
        phoneView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(phones == null || phones.size() < 1)
                    return;
                phone = phones.get(0).getPhone();
                areaCode = phones.get(0).getCode();
                checkIcon1.setVisibility(View.VISIBLE);
                checkIcon2.setVisibility(View.GONE);
                checkIcon3.setVisibility(View.GONE);
                selectedPhoneIndex = 0;
            }
        });
        phoneView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(phones == null || phones.size() < 2)
                    return;
                phone = phones.get(1).getPhone();
                areaCode = phones.get(1).getCode();
                checkIcon1.setVisibility(View.GONE);
                checkIcon2.setVisibility(View.VISIBLE);
                checkIcon3.setVisibility(View.GONE);
                selectedPhoneIndex = 1;
            }
        });
        phoneView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(phones == null || phones.size() < 3)
                    return;
                phone = phones.get(2).getPhone();
                areaCode = phones.get(2).getCode();
                checkIcon1.setVisibility(View.GONE);
                checkIcon2.setVisibility(View.GONE);
                checkIcon3.setVisibility(View.VISIBLE);
                selectedPhoneIndex = 2;
            }
        });
        ImageView imageView = findViewById(R.id.iv_title_bar_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView nextStepBtn = findViewById(R.id.tv_account_safe_commit);
        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerifyCode();
            }
        });
    }

    /**
     * 读取传入的参数：账号，密码，验证手机列表
     */
    public void readArguments(){
        // A non-empty "phonelist" JSON takes priority, and its first entry becomes the default
        // selection. When the JSON is empty, fails to parse or yields no entries, the single
        // "phone" and "areacode" arguments are used instead. With no arguments at all, every field
        // stays null and the index stays 0.
        if(arguments == null)
            return;
        account = arguments.getString("account");//登录使用的用户名
        originalAccount = account; // 原始登录名
        selectedPhoneIndex = 0;
        password = arguments.getString("password");
        phoneListJson = arguments.getString("phonelist"); // 需要选择的验证手机列表json
        if(TextUtils.isEmpty(phoneListJson)){
            phone = arguments.getString("phone"); // 验证手机号码
            areaCode = arguments.getString("areacode"); // 验证手机国家地区
        } else {
            try {
                PhoneList phoneList = new PhoneList(phoneListJson); // 按json解析出验证手机号
                phones = phoneList.getLists();
                // phones keeps the empty list here, so every row handler ignores taps.
                if(phones.size() <= 0){
                    phone = arguments.getString("phone"); // 验证手机号码
                    areaCode = arguments.getString("areacode"); // 验证手机国家地区
                } else {
                    phone = phones.get(0).getPhone();
                    areaCode = phones.get(0).getCode();
                }
            } catch(Exception e){
                // On a parse failure phones is not assigned, so on the first read it stays null
                // and the row handlers ignore taps.
                phone = arguments.getString("phone"); // 验证手机号码
                areaCode = arguments.getString("areacode"); // 验证手机国家地区
            }
        }
        retCode = arguments.getString("retcode"); // retcode状态码
    }

    /**
     * Builds the request from the current selection in mode 5, the same mode onResult writes as
     * "verify_mode" for the next page. The outcome arrives in onResult or onError.
     */
    private void sendVerifyCode(){
        SmsLoginTask.SmsLoginParams params = new SmsLoginTask.SmsLoginParams(5); // 账号安全验证
        params.phone = phone; // phone
        params.retcode = retCode; // retcode
        params.areaCode = areaCode; // 验证手机区域码
        params.phoneId = selectedPhoneIndex; // phoneid 第几个验证手机号
        params.type = phoneType; // phonetype
        params.username = originalAccount; // 原始登录名
        new SmsLoginTask(getActivity(),this,this,params).runTask();
    }

    @Override
    public void onResult(SmsCodeResult smsResult) {
        // A null result is ignored and the user stays on this page.
        if(smsResult == null)
            return;
        // These keys are the ones VerifySmsCodeFragment.readArguments reads, so renaming a key on
        // one side breaks the hand-off. "number" comes from the SMS result, and the next page
        // sends it back when it logs in.
        Bundle bundle = getStatisticsInfoArgs();
        bundle.putInt("phoneid", selectedPhoneIndex);
        bundle.putString("phonetype", phoneType);
        bundle.putString("account", account); // 登录使用的帐号
        bundle.putString("password", password);
        bundle.putString("phone", phone);
        bundle.putString("areacode", areaCode);
        bundle.putString("retcode", retCode); // 安全验证状态码
        bundle.putString("number", smsResult.getNumber());
        if (!TextUtils.isEmpty(smsResult.getCFrom()))
            bundle.putString("cfrom", smsResult.getCFrom());
        bundle.putInt("verify_mode", 5); // 验证模式
        PageNavigator.openVerifySmsPage(getActivity(),bundle);
    }

    @Override
    public void onError(Throwable e) {
        // A null error is ignored; otherwise the exception message is shown as a long toast.
        if(e == null)
            return;
        String message = e.getMessage();
        Toast.makeText(getContext(),message,Toast.LENGTH_LONG).show();
    }
}
