/*
 * Uses the content-provider lifecycle only to hand the app Context to PlayerManager. Android
 * creates a registered provider during app startup, so the context is set without an explicit init
 * call. Every data operation does nothing and returns null or 0.
 */
package com.sina.weibo.player.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sina.weibo.player.PlayerManager;

public class ContextProvider extends ContentProvider {


    @Override
    public boolean onCreate() {
        // DeviceInfo, PlayerPrefs and the default ForegroundChecker all read this context through
        // PlayerManager.
        PlayerManager.getInstance().setContext(getContext());
        return true;
    }


    @Override
    public Uri insert( Uri uri,  ContentValues values) {
        return null;
    }


    @Override
    public int delete( Uri uri,  String selection,  String[] selectionArgs) {
        return 0;
    }


    @Override
    public int update( Uri uri,  ContentValues values,  String selection,  String[] selectionArgs) {
        return 0;
    }


    @Override
    public String getType( Uri uri) {
        return null;
    }


    @Override
    public Cursor query( Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {

        return null;
    }
}
