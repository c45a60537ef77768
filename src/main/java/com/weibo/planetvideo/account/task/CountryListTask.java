/*
 * Fetches the area-code country list on a background thread while a processing dialog is shown,
 * then hands the result to a callback. The request is a GET to the register areacode path on the
 * host that AccountApi.host resolves for "areacode_host", with the device id sent as "did". Any
 * thrown failure is kept in the error field and passed to onError after the dialog is dismissed; a
 * parsed list with no countries is reported through onError as well.
 */
package com.weibo.planetvideo.account.task;

import com.weibo.planetvideo.account.util.AccountApi;
import com.sina.deviceidjnisdk.DeviceId;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.models.CountryList;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.async.BaseDialogTask;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;

public class CountryListTask extends BaseDialogTask {

    private CountryListCallback callback;

    StatisticsContext context;

    /**
     * Written on the worker thread and read in deliverResult; it stays null when the request
     * service is missing or the list is empty, so onError can receive null.
     */
    private Throwable error;

    public CountryListTask(StatisticsActivity activity, StatisticsContext context, CountryListCallback callback) {
        super(activity);
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        showDialog(R.string.processing);
    }

    @Override
    protected Object doInBackground(Object[] voids) {
        return fetchCountries((Void[]) voids);
    }

    protected CountryList fetchCountries(Void... params) {
        CountryList result = null;
        try {
            IRequestService service = AppCore.getInstance().getService(IRequestService.class);
            if (service != null) {
                RequestParam.Builder builder = new RequestParam.Builder(context)
                        .setShortUrl(AccountApi.host("areacode_host", "https://api.app.example") + "/2/register/areacode")
                        .addGetParam("did", DeviceId.getDeviceId(activity.getApplicationContext()));
                IResponse response = service.get(builder.build());
                result = new CountryList(response.getString());
            }
        } catch (Throwable e) {
            this.error = e;
        }
        // A list that parsed but holds no countries is turned into null, so the caller gets
        // onError instead of an empty onLoaded.
        if (result != null && (result.countries == null || result.countries.size() <= 0)) {
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object countryList) {
        deliverResult((CountryList) countryList);
    }

    protected void deliverResult(CountryList localities) {
        dismissDialog();
        // The dialog is dismissed first, before either callback runs.
        if (localities == null) {
            if (callback != null) {
                callback.onError(error);
            }
        } else {
            if (callback != null) {
                callback.onLoaded(localities);
            }
        }
    }

    public interface CountryListCallback {
        void onLoaded(CountryList countries);

        void onError(Throwable error);
    }
}
