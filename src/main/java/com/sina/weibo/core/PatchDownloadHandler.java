package com.sina.weibo.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchExecutor;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.core.log.WLogHelper;
import com.sina.weibo.core.patch.PatchManipulateImp;
import com.sina.weibo.core.patch.RobustCallBackImp;
import com.sina.weibo.core.task.ConcurrentManager;
import com.sina.weibo.core.utils.FileUtils;
import com.sina.weibo.core.utils.LogUtil;
import com.sina.weibo.core.utils.NetUtils;
import com.sina.weibo.core.utils.SignatureVerify;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchDownloadHandler extends BaseInstallTask {

    public static ChangeQuickRedirect quickRedirect;
    public static final String JAR_EXTENSION = ".jar";
    private static final String TAG = "robust";

    private Context context;
    private PatchModel patchInfo;

    public PatchDownloadHandler(Context context, DownloadItem item) {
        super(item);
        this.context = context;
        if (item instanceof PatchModel) {
            patchInfo = (PatchModel) item;
        }
    }

    @Override
    public boolean shouldInstall() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 76, new Class[0], Boolean.TYPE)) {
            return ((Boolean)PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 76, new Class[0], Boolean.TYPE)).booleanValue();
        }
        if (context != null && patchInfo != null) {
            if (!patchInfo.isWifiOnly() || NetUtils.isWifi(context)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onComplete() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 78, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 78, new Class[0], Void.TYPE);
            return;
        }
        LogUtil.d(TAG, "onDownloadFail()");
        String patch = "patchID:" + patchInfo.getPatchId() + "|patchVersion:" + patchInfo.getPatchVersion();
        WLogHelper.recordPatchLog(context, "patchDownLoadFail", patch);
    }

    @Override
    public void installApk(final String path) {
        if (PatchProxy.isSupport(new Object[]{path}, this, quickRedirect, false, 77, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{path}, this, quickRedirect, false, 77, new Class[]{String.class}, Void.TYPE);
            return;
        }
        LogUtil.d(TAG, "onDownloadSuccess()");
        String patch = "patchID:" + patchInfo.getPatchId() + "|patchVersion:" + patchInfo.getPatchVersion();
        WLogHelper.recordPatchLog(context, "patchDownLoadSuccess", patch);
        if (patchInfo == null) {
            return;
        }
        ConcurrentManager.getInstance().execute(new Runnable() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void run() {
                if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 90, new Class[0], Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 90, new Class[0], Void.TYPE);
                    return;
                }
                File file = new File(path);
                copyPatchToData(file);
                File patchFile = new File(context.getDir("robust_" + patchInfo.getModuleName(), Context.MODE_PRIVATE), file.getName());
                boolean verify = SignatureVerify.verify(patchFile.getAbsolutePath(),
                        patchInfo.getSignature());
                LogUtil.d(TAG, "verify: " + verify);
                if (verify) {
                    savePatchConfig();
                    startRobust();
                } else {
                    //remove file
                    file.delete();
                    patchFile.delete();

                    String patch = "patchID:" + patchInfo.getPatchId() + "|patchVersion:" + patchInfo.getPatchVersion();
                    WLogHelper.recordPatchLog(context, "patchVerifyFail", patch);
                }
            }
        });
    }

    private void savePatchConfig() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 79, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 79, new Class[0], Void.TYPE);
            return;
        }
        String localPatchConfigStr = context.getSharedPreferences("weibo_sdk_patch", Context.MODE_PRIVATE)
                .getString("patch_config", "");
        LogUtil.d(TAG, "savePatchConfig(),local_config:" + localPatchConfigStr);
        if (TextUtils.isEmpty(localPatchConfigStr)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                jsonObject.put("patch_info", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            localPatchConfigStr = jsonObject.toString();
        }
        LogUtil.d(TAG, "savePatchConfig(), mPatchResource is :" + patchInfo.buildFileName());
        try {
            PatchConfig patchConfig = new PatchConfig(localPatchConfigStr);
            PatchList configPatchInfo = patchConfig.getPatchInfo();
            List<PatchModel> patchModelList = configPatchInfo.getPatches();
            //补丁列表中去除同一个module中的较小patchVersion的补丁
            for (int i = 0; i < patchModelList.size(); i++) {
                PatchModel model = patchModelList.get(i);
                if (model.getModuleName().equals(patchInfo.getModuleName()) && model.getPatchVersion() < patchInfo.getPatchVersion()) {
                    patchModelList.remove(model);
                    i--;
                    LogUtil.d(TAG, "savePatchConfig(), need remove small version patch :" + model.buildFileName());
                }
            }
            patchModelList.add(patchInfo);
            LogUtil.d(TAG, "savePatchConfig(),add mPatchResource to patchConfig ");
            //存储新的补丁列表
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            for (int i = 0; i < patchModelList.size(); i++) {
                PatchModel patchModel = patchModelList.get(i);
                JSONObject patchInfo = new JSONObject();
                patchInfo.put("patch_id", patchModel.getPatchId());
                patchInfo.put("sign", patchModel.getSignature());
                patchInfo.put("module", patchModel.getModuleName());
                patchInfo.put("module_version", patchModel.getModuleVersion());
                patchInfo.put("patch_version", patchModel.getPatchVersion());
                patchInfo.put("patch_url", patchModel.getPatchUrl());
                patchInfo.put("wifionly", patchModel.isWifiOnly());
                array.put(patchInfo);
            }
            jsonObject.put("patch_info", array);
            String patchInfoJson = jsonObject.toString();
            if (TextUtils.isEmpty(patchInfoJson)) {
                return;
            }
            SharedPreferences.Editor edit = context.getSharedPreferences("weibo_sdk_patch", Context.MODE_PRIVATE).edit();
            edit.putString("patch_config", patchInfoJson);
            edit.apply();
            LogUtil.d(TAG, "savePatchConfig(), ,patch_config:" + patchInfoJson);
        } catch (ConfigParseException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把下载下来的补丁放入patch目录
     */
    private void copyPatchToData(File file) {
        if (PatchProxy.isSupport(new Object[]{file}, this, quickRedirect, false, 80, new Class[]{File.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{file}, this, quickRedirect, false, 80, new Class[]{File.class}, Void.TYPE);
            return;
        }
        LogUtil.d(TAG, "copyPatchToData()");
        File patchDir = context.getDir("robust_" + patchInfo.getModuleName(), Context.MODE_PRIVATE);
        patchDir.mkdirs();
        String patchDirPath = patchDir.getAbsolutePath();
        File patchFileDirFile = new File(patchDirPath);
        if (patchFileDirFile.exists() && patchFileDirFile.isDirectory()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                copyStream(inputStream, new FileOutputStream(new File(patchDirPath, file.getName())));
            } catch (IOException e) {
                LogUtil.e(TAG, "copy patch to dir failed " + e.getMessage());
                FileUtils.closeStream(inputStream);
            }
        }
    }

    /**
     * 从输入流读取内容输出到输出流中
     *
     * @param in  输入流
     * @param out 输出流
     */
    private void copyStream(InputStream in, OutputStream out) {
        if (PatchProxy.isSupport(new Object[]{in, out}, this, quickRedirect, false, 81, new Class[]{InputStream.class, OutputStream.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{in, out}, this, quickRedirect, false, 81, new Class[]{InputStream.class, OutputStream.class}, Void.TYPE);
            return;
        }
        LogUtil.d(TAG, "copyFile()");
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "copy patch failed " + e.getMessage());
        } finally {
            FileUtils.closeStream(in);
            FileUtils.closeStream(out);
        }
    }


    private void startRobust() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 82, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 82, new Class[0], Void.TYPE);
            return;
        }
        LogUtil.d(TAG, "startRunRobust()");
        PatchExecutor patchExecutor = new PatchExecutor(context.getApplicationContext(), new PatchManipulateImp(patchInfo), new RobustCallBackImp(context));
        patchExecutor.start();
    }
}
