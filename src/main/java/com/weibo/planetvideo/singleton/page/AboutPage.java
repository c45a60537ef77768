/*
 * About screen: it fills in the app version, makes two ranges of the protocol text into in-app
 * browser links, and handles clicks on back, logo and beta views. The beta entry is shown only
 * when UmengUtils reports the channel as enabled, and tapping it opens a store page through a
 * market URI. Tapping the logo eight times shows the channel value from AppConfig in a toast.
 */
package com.weibo.planetvideo.singleton.page;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AboutPage extends AbsPage implements View.OnClickListener {

    /**
     * Counts logo taps since the last toast. It returns to zero after each eighth tap, so the
     * toast comes again on every eighth tap.
     */
    private int iconClickNum;

    public AboutPage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);

        initProtocolTV((TextView) findViewById(R.id.tvProtocol));

        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        // If the package lookup fails, the trace is printed and the version view keeps the text it
        // got from the layout.
        try {
            tvVersion.setText(DeviceUtils.getAppVersionName(getContext()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgLogo).setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.about);

        TextView tvBeta = (TextView) findViewById(R.id.tvBeta);
        tvBeta.setOnClickListener(this);

        if (UmengUtils.isChannelEnabled()) {
            tvBeta.setVisibility(View.VISIBLE);
        } else {
            tvBeta.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_about;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Throwable is caught so that a device with no app for the market URI does not crash
            // the page; the tap then does nothing.
            case R.id.tvBeta:
                try{
                    Uri uri = Uri.parse("market://details?id=com.weibo.planetvideo");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK is needed because getContext() may not be an Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }catch (Throwable e){
                    e.printStackTrace();
                }
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgLogo:
                iconClickNum ++;
                // Example: taps 1 to 7 only raise the counter, tap 8 resets it to 0 and shows the
                // toast, and tap 16 shows it again.
                if (iconClickNum >= 8){
                    iconClickNum = 0;
                    AppConfig appConfig = (AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0);
                    ToastUtils.showShort("Channel:"+appConfig.getWm());
                }
                break;
        }
    }

    /**
     * Clickable span that draws in a fixed colour with no underline and opens its URL through the
     * app router instead of an external browser.
     */
    private class LinkSpan extends ClickableSpan {

        private String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#698fff"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            ((TextView)widget).setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
            try {
                // The target URL is percent-encoded so its own query characters stay inside the
                // url parameter. UTF-8 is a charset every Java platform must support, so the catch
                // is not reached in practice.
                Uri uri = Uri.parse("wbplanet://" +
                        "browser" + "?url=" + URLEncoder.encode(url, "UTF-8") + "&hide_more=1");
                Router.getInstance().build(uri).navigate(getWeiboContext());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The TextView's text must already be Spannable, or the cast throws ClassCastException.
     */
    private void initProtocolTV(TextView tvProtocol) {
        Spannable spannable = (Spannable) tvProtocol.getText();
        String url1 = "https://app.example/static/agreement.html";
        String url2 = "https://app.example/static/privacy.html";
        // Offsets are character positions in the protocol text, with the end excluded: characters
        // 4 to 11 open the first URL and 13 to 22 open the second. Changing the string resource
        // means these must change too.
        spannable.setSpan(new LinkSpan(url1), 4, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new LinkSpan(url2), 13, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvProtocol.setText(spannable);

        // Without LinkMovementMethod the ClickableSpans would never get touch events.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocol.setFocusable(false);
    }
}
