/*
 * Content provider that lets other apps open a validated kernel APK by URI. onCreate stores the
 * application context and builds a UriMatcher for <package>.wbs.provider with path getYttriumApk;
 * openFile routes code 1 to openYttriumFile, which needs an initialized SdkCore, a URI carrying
 * kernel version and MD5, a non-empty yttrium_webview.wpk in that version's StorageDirs
 * subdirectory, and a passing ApkValidator check before returning a read-only descriptor.
 */
package com.sina.wbs.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.sina.wbs.SdkCore;
import com.sina.wbs.utils.AppContext;
import com.sina.wbs.utils.Logger;
import com.sina.wbs.yttrium.ApkValidator;
import com.sina.wbs.yttrium.StorageDirs;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * WBSProvider - 向外部应用进行数据的提供
 * support：
 * 1.提供ApK获取
 */
public class WBSProvider extends ContentProvider {

    private UriMatcher uriMatcher;

    // 创建UriMatcher
    private synchronized UriMatcher buildUriMatcher() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // 访问下载内核APK
        uriMatcher.addURI(ProviderUri.getAuthority(getContext().getPackageName()), "getYttriumApk", 1);
        return uriMatcher;
    }

    @Override
    public boolean onCreate() {
        // Any failure is swallowed and true is still returned, so the provider always reports
        // successful creation.
        try {
            AppContext.init(getContext());
            if (uriMatcher == null) {
                uriMatcher = buildUriMatcher();
            }
        } catch (Throwable e) {
        }
        return true;
    }


    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // A fresh matcher is built on each call instead of reading the field set in onCreate.
            UriMatcher uriMatcher = buildUriMatcher();
            switch (uriMatcher.match(uri)) {
                case 1: {
                    return openYttriumFile(uri, mode);
                }
                default: {

                }
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            Logger.error(e);
        }
        throw new FileNotFoundException(
                "No files supported by provider at " + uri);

    }


    // 打开加载文件
    private ParcelFileDescriptor openYttriumFile(Uri uri, String mode) throws FileNotFoundException {
        // 检查SDK是否已初始化
        if (!SdkCore.getInstance().isInitialized()) {
            throw new FileNotFoundException("SDKCore may not init before provider");
        }
        // 进行URI的解析
        ProviderUri providerUri = ProviderUri.parse(uri);
        // Rejects URIs lacking the getYttriumApk segment, a yttriumVersion or an md5 parameter.
        if (!providerUri.isValid()) {
            throw new FileNotFoundException("Invalid uri");
        }
        // 进行相应文件的查找
        File templFile = StorageDirs.getSubFile(providerUri.getYttriumVersion(), "yttrium_webview.wpk");
        if (templFile == null || !templFile.exists() || templFile.length() == 0) {
            throw new FileNotFoundException("Invalid Version apk File");
        }
        // Compares the file's MD5, versionName and WBS_API_VERSION meta-data against the request
        // and the SDK.
        if (!ApkValidator.isValid(getContext(), providerUri.getMd5(), providerUri.getYttriumVersion(), templFile)) {
            throw new FileNotFoundException("No Valid share apk File");
        }
        // The mode argument is not consulted; callers always get a read-only descriptor.
        return ParcelFileDescriptor.open(templFile, ParcelFileDescriptor.MODE_READ_ONLY);
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        return 0;
    }


}
