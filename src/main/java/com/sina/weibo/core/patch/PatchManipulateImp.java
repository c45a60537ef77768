/*
 * Finds at most one patch for the module described by a PatchModel and stages it for the patch
 * framework to load. fetchPatchList scans the app-private directory robust_<module>, deletes
 * entries not named patch_*.jar, parses the rest into module name, module version and patch
 * version, and keeps the one matching the model. addPatchInfo turns that file into a Patch whose
 * path is the same name without ".jar". verifyPatch then copies that file into a cache temp path,
 * and ensurePatchExist accepts any patch. With no model, a fixed placeholder patch is listed but
 * verifyPatch rejects it.
 */
package com.sina.weibo.core.patch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.robust.Patch;
import com.meituan.robust.PatchManipulate;
import com.sina.weibo.core.PatchModel;
import com.sina.weibo.core.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PatchManipulateImp extends PatchManipulate {
    private static final String TAG = "robust";

    /**
     * May be null, which switches fetchPatchList to the placeholder patch and makes verifyPatch
     * refuse every patch.
     */
    private PatchModel mPatchResource;

    public PatchManipulateImp(PatchModel patchResource) {
        mPatchResource = patchResource;
    }

    @Override
    public List<Patch> fetchPatchList(Context context) {
        List<Patch> patches = new ArrayList<>();
        if (mPatchResource == null) {
            Patch patch = new Patch();
            patch.setName("test");
            if (context.getExternalCacheDir() != null) {
                patch.setLocalPath(context.getExternalCacheDir().getAbsolutePath() + "/sdk_patch/patch");
            } else {
                // Fallback used only when the external cache directory is unavailable.
                patch.setLocalPath("/storage/emulated/0/Android/data/cache/sdk_patch/");
            }
            //patchesInfoImplClassFullName 补丁配置类名
            patch.setPatchesInfoImplClassFullName("com.sina.weibo.core.PatchesInfoImpl");
            patches.add(patch);
        } else {
            // getDir creates the directory if needed, so the exists check below only fails when
            // creation failed or the name is taken by a plain file.
            File patchDir = context.getDir("robust_" + mPatchResource.getModuleName(), Context.MODE_PRIVATE);
            patchDir.mkdirs();
            //补丁根目录是否存在
            if (!patchDir.exists() || !patchDir.isDirectory()) {
                LogUtil.e(TAG, patchDir.getAbsolutePath() + " does not exists");
                return patches;
            }
            //补丁根目录是否有文件
            File[] files = patchDir.listFiles();
            if (files == null || files.length == 0) {
                LogUtil.e(TAG, patchDir.getAbsolutePath() + " no files");
                return patches;
            }
            LogUtil.d(TAG, "patchDir:" + patchDir.getAbsolutePath());

            String fileName;
            File targetFile = null;
            String targetModuleName = mPatchResource.getModuleName();
            int targetModuleVersion = mPatchResource.getModuleVersion();
            int targetPatchVersion = mPatchResource.getPatchVersion();
            LogUtil.d(TAG, "scan patchDir and files's size is  :" + files.length);
            for (File file : files) {
                fileName = file.getName();
                LogUtil.d(TAG, "scan patchDir and fileName is  :" + fileName);
                // Non-matching entries are deleted, not just skipped, so the directory is pruned
                // on each scan.
                if (!fileName.startsWith("patch_") || !fileName.endsWith(".jar")) {
                    LogUtil.e(TAG, "fileName is not right " + fileName);
                    file.delete();
                    continue;
                }

                String moduleName = getModuleNameFromFileName(fileName);
                int moduleVersion = getModuleVersionFromFileName(fileName);
                int patchVersion = getPatchVersionFromFileName(fileName);

                LogUtil.d(TAG, "scan patchDir and moduleName is  :" + moduleName);
                LogUtil.d(TAG, "scan patchDir and moduleVersion is  :" + moduleVersion);
                LogUtil.d(TAG, "scan patchDir and patchVersion is  :" + patchVersion);
                // A negative value is the parsers' failure marker, but an explicit "-1" in the
                // name parses to -1 and is also rejected here. Files failing this check are
                // skipped but kept on disk.
                if (TextUtils.isEmpty(moduleName) || patchVersion < 0 || moduleVersion < 0) {
                    LogUtil.e(TAG, "moduleVersion is not right ");
                    continue;
                }
                // All three parts must equal the model's values. If several names parse to the
                // same values, for example "03" and "3", the last one returned by listFiles wins.
                if ((patchVersion == targetPatchVersion) && (moduleVersion == targetModuleVersion) && (moduleName.equals(targetModuleName))) {
// if the version name is the same, then regard them are the same version
                    LogUtil.d(TAG, "found the right patch file");
                    targetFile = file;
                }
            }
            // A null targetFile leaves the list empty.
            addPatchInfo(targetFile, patches);
        }
        return patches;
    }

    @Override
    public boolean ensurePatchExist(Patch patch) {
        // No existence check is done here; verifyPatch's copy throws if the local file is missing.
        return true;
    }

    @Override
    public boolean verifyPatch(Context context, Patch patch) {
        if (mPatchResource == null) {
            patch.setTempPath(context.getCacheDir() + File.separator + "robust" + File.separator + "patch");
            // patches from shared external storage are not accepted for execution
            Log.w(TAG, "patch outside private storage not accepted :" + patch.getLocalPath());
            return false;
        } else {
            // Example: module "feed" stages the patch at <cacheDir>/robust_feed/patch, overwriting
            // any earlier copy.
            patch.setTempPath(context.getCacheDir() + File.separator + "robust_" + mPatchResource.getModuleName() + File.separator + "patch");
        }
        Log.w(TAG, "TempPath :" + patch.getTempPath());
        try {
            copy(patch.getLocalPath(), patch.getTempPath());
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy escapes as an unchecked exception instead of a false result.
            throw new RuntimeException("copy source patch to local patch error, no patch execute in path " + patch.getTempPath());
        }
        return true;
    }

    public void copy(String from, String to) throws IOException {
        Log.w(TAG, "copy :" + from + ",dstPath=" + to);
        File sourceFile = new File(from);
        if (!sourceFile.exists()) {
            // source patch does not exist
            throw new RuntimeException("source patch does not exist ");
        }
        File file = new File(to);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Copies in 1 KB chunks until read returns -1 at end of stream. Both streams are closed by
        // try-with-resources even if a write fails.
        byte[] bt = new byte[1024];
        int c;
        try (InputStream inputStream = new FileInputStream(sourceFile)) {
            try (OutputStream outputStream = new FileOutputStream(file)) {
                while ((c = inputStream.read(bt)) > 0) {
                    outputStream.write(bt, 0, c);
                }
            }
        }
    }

    private void addPatchInfo(File patchFile, List<Patch> patches) {
        if (patchFile != null) {
            Patch patch = new Patch();
            // replace removes every ".jar" in the string, not only the suffix, and the same holds
            // for the absolute path below.
            patch.setName(patchFile.getName().replace(".jar", ""));
            patch.setLocalPath(patchFile.getAbsolutePath().replace(".jar", ""));
            // The Patch points at a separate file without the ".jar" extension. Example:
            // .../robust_feed/patch_feed_3_7.jar gives .../robust_feed/patch_feed_3_7, which must
            // already exist or the patch is dropped.
            if (!new File(patch.getLocalPath()).exists()) {
                LogUtil.e(TAG, "patch is not exits");
                return;
            }
            //patchesInfoImplClassFullName 补丁配置类名
            patch.setPatchesInfoImplClassFullName("com.sina.weibo.core.PatchesInfoImpl");
            patches.add(patch);
        }
    }

    private int getPatchVersionFromFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return -1;
        }
        // Names must split into exactly four parts: "patch_feed_3_7.jar" gives
        // ["patch","feed","3","7.jar"]. A module name containing "_" yields more parts and is
        // rejected.
        String[] strings = fileName.split("_");
        if (strings.length != 4) {
            return -1;
        }
        String patchVersion = strings[3].replace(".jar", "");
        int version = -1;
        try {
            // Non-numeric or out-of-int-range text throws NumberFormatException, which leaves
            // version at -1.
            version = Integer.valueOf(patchVersion);
        } catch (NumberFormatException e) {

        }
        return version;
    }

    private String getModuleNameFromFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String[] strings = fileName.split("_");
        if (strings.length != 4) {
            return "";
        }
        // Returns the second part, "feed" in "patch_feed_3_7.jar". An empty string means the name
        // was rejected.
        return strings[1];
    }

    private int getModuleVersionFromFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return -1;
        }
        String[] strings = fileName.split("_");
        if (strings.length != 4) {
            return -1;
        }
        // The third part, 3 in "patch_feed_3_7.jar". It needs no ".jar" stripping because it is
        // never last.
        String moduleVersion = strings[2];
        int version = -1;
        try {
            version = Integer.valueOf(moduleVersion);
        } catch (NumberFormatException e) {

        }
        return version;
    }
}
