/*
 * Send job for publishing a draft. Its only operation is a status commit configured from the job's
 * draft and statistics context. On success or on error it first runs the base handling and then
 * shows a short toast with the matching message.
 */
package com.weibo.planetvideo.composer.send.job;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.send.model.SendException;
import com.weibo.planetvideo.composer.send.operation.StatusCommitOperation;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.utils.ToastUtils;

public class PublishTask extends SendJob {

    public PublishTask(StatisticsContext context, String jobId) {
        super(context, jobId);
    }

    @Override
    protected void onPrepare() {
        // The operation goes into the inherited operations list, which the base job runs; draft
        // and context must already be set when onPrepare is called.
        StatusCommitOperation sco = new StatusCommitOperation();
        sco.configure(draft, context);
        operations.add(sco);
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        ToastUtils.showShort(BaseApp.getApp().getString(R.string.publish_success));
    }

    @Override
    protected void onError(SendException error) {
        super.onError(error);
        ToastUtils.showShort(BaseApp.getApp().getString(R.string.publish_failed));
    }


}
