/*
 * Lets a new user pick a gender by tapping one of two images and sends the choice to the server. A
 * tap goes through selectGender, which checks the network, marks the chosen image and calls
 * requestGender. requestGender shows a looping loading animation and fires
 * ApiRequests.selectFreshUserGender with a GenderSelectCallback. A true result routes to the
 * interests category page; otherwise the callback calls selectGender again without a request and
 * hides the loading layer. The loading AnimationDrawable is built in onCreateView before initViews
 * and is stopped in onStop.
 */
package com.weibo.planetvideo.account.login;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;

import java.lang.ref.WeakReference;

public class GenderSelectPresenter extends AbsPage implements View.OnClickListener {
    ImageView manView, womanView;
    FrameLayout loadingLayout;
    ImageView loadingImage;
    /**
     * Shared by loadingImage and showLoading. It is created in onCreateView, so showLoading and
     * onStop depend on that having run.
     */
    private AnimationDrawable loadingAnimation;

    public GenderSelectPresenter(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // This must come before initViews, which puts this drawable into loadingImage. The cast
        // throws ClassCastException if the resource is not an AnimationDrawable.
        loadingAnimation = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.header_refreshing_anim);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void initViews() {
        loadingLayout = (FrameLayout) findViewById(R.id.lvLoading);
        loadingImage = (ImageView) findViewById(R.id.imgLoading);
        loadingImage.setImageDrawable(loadingAnimation);
        manView = (ImageView) findViewById(R.id.imgMan);
        manView.setOnClickListener(this);
        womanView = (ImageView) findViewById(R.id.imgWoman);
        womanView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgMan:
                selectGender(1, true);
                break;
            case R.id.imgWoman:
                selectGender(2, true);
                break;
        }
    }

    private void showLoading(boolean isLoading) {
        if (isLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        } else {
            loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();
        }
    }

    /**
     * type 1 is the man image and 2 the woman image; any other value changes no image. With
     * animate true, type 1 checks man, unchecks woman and sends the request. With animate false,
     * type 1 leaves both images unchecked and sends nothing, which is how a failed request is
     * undone.
     */
    private void selectGender(int type, boolean animate) {
        // When offline, nothing changes on screen and no request is sent, so the toast is the only
        // feedback.
        if (!NetUtils.isConnected(AppHelper.getAppContext())) {
            ToastUtils.showShort(BaseApp.getApp().getString(R.string.NoSignalException));
            return;
        }
        switch (type) {
            case 1:
                if (animate) {
                    manView.setImageResource(R.drawable.gender_icon_man_checked);
                } else {
                    manView.setImageResource(R.drawable.gender_icon_man);
                }
                womanView.setImageResource(R.drawable.gender_icon_woman);
                break;
            case 2:
                if (animate) {
                    womanView.setImageResource(R.drawable.gender_icon_woman_checked);
                } else {
                    womanView.setImageResource(R.drawable.gender_icon_woman);
                }
                manView.setImageResource(R.drawable.gender_icon_man);
                break;
        }
        if (animate) requestGender(type);
    }

    public void requestGender(int type) {
        // Loading is shown before the call. The callback hides it again on false, null or failure,
        // but not on success, when the page routes onward.
        showLoading(true);
        ApiRequests.selectFreshUserGender(this, type, new GenderSelectCallback(this, type));
    }

    /**
     * Connectivity is checked again at error time: offline gives the no-signal toast, and
     * otherwise the generic system error is shown.
     */
    public void showRequestError() {
        if (!NetUtils.isConnected(AppHelper.getAppContext())) {
            ToastUtils.showShort(BaseApp.getApp().getString(R.string.NoSignalException));
        }else{
            ToastUtils.showShort(BaseApp.getApp().getString(R.string.msg_system_error));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the looping animation whenever the page stops, even if the loading layer is still
        // visible.
        loadingAnimation.stop();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_gender_select;
    }

    @Override
    public String getUICode() {
        return "";
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled, and the imgBack click does nothing beyond
        // calling this.
        return true;
    }
    /**
     * A static nested class, so its only link to the page is the weak presenterRef field, filled
     * once in the constructor.
     */
    private static class GenderSelectCallback extends MTarget<Boolean> {
        GenderSelectPresenter presenter;
        WeakReference<GenderSelectPresenter> presenterRef;
        /**
         * The type that was sent, kept so that a failure can call selectGender with the same value
         * and uncheck that image.
         */
        int gender;

        public GenderSelectCallback(GenderSelectPresenter presenter, int type) {
            presenterRef = new WeakReference<>(presenter);
            this.gender = type;
        }

        public void handleResult(Boolean result) {
            // Runs the base success handling first. Only a non-null true result counts as success;
            // null or false is handled like a failure, and nothing happens on screen once the page
            // has been collected.
            super.onRequestSuccess(result);
            GenderSelectPresenter presenter = presenterRef.get();
            if (result != null && result) {
                if (presenter != null) {
                    Router.getInstance().build(Uri.parse("wbplanet://interests/category")).navigate(presenter);
                }
            } else {
                if (presenter != null) {
                    presenter.showRequestError();
                    // With animate false this shows both images unchecked when the device is
                    // online. When offline, selectGender returns early and leaves the checked
                    // image as it is.
                    presenter.selectGender(gender, false);
                    presenter.showLoading(false);
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            GenderSelectPresenter presenter = presenterRef.get();
            if (presenter != null) {
                // Only an APIException gets a toast: the server's message when it is non-empty,
                // otherwise showRequestError. Any other exception resets the images and loading
                // without a message.
                if (e instanceof APIException) {
                    APIException exception = (APIException) e;
                    if (exception != null && exception.getErrorMessage() != null && !TextUtils.isEmpty(exception.getErrorMessage().getErrorMessage())) {
                        ToastUtils.showShort(exception.getErrorMessage().getErrorMessage());
                    } else {
                        presenter.showRequestError();
                    }
                }
                presenter.selectGender(gender, false);
                presenter.showLoading(false);
            }
        }

        @Override
        public void onRequestSuccess(Boolean data) {
            // A payload that is not a Boolean throws ClassCastException before this method runs.
            handleResult(data);
        }
    }
}
