/*
 * Reads video, image and folder data from the platform MediaStore and turns each cursor row into a
 * model object. Every query catches SQLiteException and SecurityException and then treats a null
 * cursor as an empty result. The row builders also swallow exceptions and return partly filled
 * objects. Lists are then filtered by file checks and, for videos, by duration. The bucket list
 * can optionally start with a synthetic entry that covers all qualifying videos. Two formatting
 * and validation helpers are shared by the query methods and by callers.
 */
package com.weibo.planetvideo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.model.BucketInfo;
import com.weibo.planetvideo.composer.model.ComposerVideoInfo;
import com.weibo.planetvideo.composer.model.ImageInfo;
import com.weibo.planetvideo.framework.utils.FileUtils2;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaQueryUtils {

    private static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static String[] videoProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.LATITUDE, MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.MediaColumns.DATE_MODIFIED};

    private static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static String[] imageProjection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE, MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE};


    /**
     * The last column is an aggregate. buildBucketInfo reads it back by the literal name
     * "count(bucket_id)", so this text and that lookup must stay identical.
     */
    private static String[] bucketProjection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
            "count(" + MediaStore.Images.Media.BUCKET_ID + ")"};

    /**
     * Groups rows of the video table by bucket, newest first by latest DATE_TAKEN. Only buckets
     * whose folder path was resolved are returned.
     */
    public static List<BucketInfo> getBucketList(Context context, boolean withAll) {
        Cursor cursor = null;
        try {
            // Before Android 11 the selection smuggles a GROUP BY clause into the query
            String groupBy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? "" : "1) GROUP BY 1,(2";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From Android 11 the grouping is passed as a query argument instead
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY,
                        MediaStore.Images.Media.BUCKET_ID + "," + MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                        "MAX(" + MediaStore.Images.Media.DATE_TAKEN + ") DESC");
                cursor = context.getContentResolver().query(videoUri, bucketProjection, queryArgs, null);
            } else {
                cursor = context.getContentResolver().query(videoUri, bucketProjection,
                        groupBy, null, "MAX(" + MediaStore.Images.Media.DATE_TAKEN + ") DESC");
            }
        } catch (SQLiteException | SecurityException e) {
        }
        List<BucketInfo> list;
        if(cursor != null){
            list = new ArrayList<>(cursor.getCount());
            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                BucketInfo bucket = buildBucketInfo(cursor);
                // buildBucketInfo sets a path only when the count is positive and the parent
                // folder is valid, so any other bucket is dropped here.
                if (!TextUtils.isEmpty(bucket.getPath())) {
                    list.add(bucket);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }else {
            list = Collections.emptyList();
        }
        // The synthetic first entry is named from a string resource. Its image and count come from
        // the first and total of getVideoList, and they stay unset when that list is empty.
        if (withAll) {
            BucketInfo bucketInfo = new BucketInfo();
            bucketInfo.setName(context.getResources().getString(R.string.video));
            List<ComposerVideoInfo> videos = getVideoList(context);
            if(videos != null && videos.size() > 0){
                bucketInfo.setImgPath(videos.get(0).getVideoPath());
                bucketInfo.setCount(videos.size());
            }
            try {
                // When the query gave a null cursor, list is the immutable empty list. The insert
                // then throws, the exception is swallowed, and an empty list is returned without
                // the synthetic entry.
                list.add(0,bucketInfo);
            }catch (UnsupportedOperationException e){}
        }
        return list;
    }

    public static List<ComposerVideoInfo> getVideoList(Context context) {
        return queryVideos(context, 0, true);
    }

    public static List<ComposerVideoInfo> getVideosInBucket(Context context, int bucketId) {
        return queryVideos(context, bucketId, false);
    }

    /**
     * When needFilterTs is true, every video is queried and bucketId is ignored. Both modes apply
     * the same duration and file filters.
     */
    private static List<ComposerVideoInfo> queryVideos(Context context, int bucketId, boolean needFilterTs) {
        Cursor videoCursor = null;
        final String selection = needFilterTs ? null : MediaStore.Video.Media.BUCKET_ID + " = ?";
        final String[] selectionArgs = needFilterTs ? null : new String[]{String.valueOf(bucketId)};
        try {
            videoCursor = context.getContentResolver().query(videoUri, videoProjection, selection, selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        } catch (SQLiteException | SecurityException e) {
        }

        List<ComposerVideoInfo> videoList;
        if (videoCursor != null) {
            videoList = new ArrayList<>(videoCursor.getCount());
            videoCursor.moveToFirst();
            while (!videoCursor.isAfterLast()) {
                ComposerVideoInfo videoInfo = buildVideoInfo(videoCursor);
                // Integer division: 60999 ms gives 60 and is excluded, while 61000 ms gives 61 and
                // is kept. So only videos of at least 61 seconds pass, and only if their file is
                // valid and not ".ts".
                if (videoInfo.getDuration() / 1000 > 60 && isValidVideo(videoInfo.getVideoPath())) {
                    videoList.add(videoInfo);
                }
                videoCursor.moveToNext();
            }
            videoCursor.close();
        } else {
            videoList = Collections.emptyList();
        }
        return videoList;
    }

    /**
     * Uses the same duration rule as queryVideos but skips isValidVideo, so the count can be
     * larger than the size of the matching video list.
     */
    public static int countLongVideos(Context context, int bucketId, boolean all) {
        Cursor videoCursor = null;
        final String selection = all ? null : MediaStore.Video.Media.BUCKET_ID + " = ?";
        final String[] selectionArgs = all ? null : new String[]{String.valueOf(bucketId)};
        try {
            videoCursor = context.getContentResolver().query(videoUri, videoProjection, selection, selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        } catch (SQLiteException | SecurityException e) {
        }
        int count = 0;
        if (videoCursor != null) {
            videoCursor.moveToFirst();
            while (!videoCursor.isAfterLast()) {
                ComposerVideoInfo videoInfo = buildVideoInfo(videoCursor);
                if (videoInfo.getDuration() / 1000 > 60) {
                    ++count;
                }
                videoCursor.moveToNext();
            }
            videoCursor.close();
        }
        return count;
    }

    /**
     * Returns a mutable list, possibly empty, of images newest first by DATE_TAKEN. Paths that are
     * empty, fail the file check or end with ".gif" are excluded.
     */
    public static List<ImageInfo> getImageList(Context context) {
        Cursor imageCursor = null;
        try {
            imageCursor = context.getContentResolver().query(imageUri, imageProjection, null,
                    null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        } catch (SQLiteException | SecurityException e) {
        }

        List<ImageInfo> imageList = new ArrayList<>();
        if (imageCursor != null) {
            imageCursor.moveToFirst();
            while (!imageCursor.isAfterLast()) {
                ImageInfo imageInfo = buildImageInfo(context, imageCursor);
                if (isValidImage(imageInfo.getImagePath())) {
                    imageList.add(imageInfo);
                }

                imageCursor.moveToNext();
            }
            imageCursor.close();
        }
        return imageList;
    }


    /**
     * Fields stay unset when the count is 0 or any column read fails. An unset path makes
     * getBucketList skip the bucket.
     */
    private static BucketInfo buildBucketInfo(Cursor cursor) {
        BucketInfo bucketInfo = new BucketInfo();
        try {
            int count = cursor.getInt(cursor.getColumnIndex("count(bucket_id)"));
            if (count > 0) {
                bucketInfo.setCount(count);
                bucketInfo.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)));
                bucketInfo.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                // Reads the DATA column of a representative row in the group. That file's parent
                // directory becomes the bucket path.
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                bucketInfo.setImgPath(path);
                File file = new File(path);
                String parentPath = file.getParent();
                if (FileUtils2.isValidDir(parentPath)) {
                    bucketInfo.setPath(parentPath);
                }
            }
        } catch (Exception e) {
        }
        return bucketInfo;
    }

    /**
     * The context parameter is not read here. Any exception stops filling, and the fields set
     * before it are kept.
     */
    private static ImageInfo buildImageInfo(Context context, Cursor cursor) {
        ImageInfo imageInfo = new ImageInfo();
        try {
            imageInfo.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
            imageInfo.setImagePath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            imageInfo.setDateTaken(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
            imageInfo.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
            imageInfo.setLatitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE)));
            imageInfo.setLongitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE)));
            imageInfo.setModifyTime(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)));
            imageInfo.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
        } catch (Exception e) {
        }
        return imageInfo;
    }

    /**
     * Stops at the first failing column read. Fields after it keep their defaults, so a failed
     * duration read excludes the video from both the list and the count.
     */
    private static ComposerVideoInfo buildVideoInfo(Cursor cursor) {
        ComposerVideoInfo videoInfo = new ComposerVideoInfo();
        try {
            videoInfo.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
            videoInfo.setVideoPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
            videoInfo.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
            videoInfo.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
            videoInfo.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
            videoInfo.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)));
            videoInfo.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
            videoInfo.setDateTaken(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)));
            videoInfo.setModifyTime(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)));
        } catch (Exception e) {
        }
        return videoInfo;
    }

    /**
     * Milliseconds to [HH:]MM:SS. For example, 3725000 gives "01:02:05" and 65000 gives "01:05".
     * Hours are not capped, so 100 hours prints as "100:…".
     */
    public static String formatDuration(long duration) {
        long minute = duration % 3600000 / 60000;
        long second = duration % 60000 / 1000;
        long hour = duration / 3600000;

        DecimalFormat format = new DecimalFormat("00");
        StringBuffer sb = new StringBuffer();
        sb.append(hour > 0 ? format.format(hour) + ":" : "")
                .append(format.format(minute)).append(":")
                .append(format.format(second));

        return sb.toString();
    }

    public static boolean isValidImage(String imagePath) {
        // The ".gif" test is case-sensitive, so ".GIF" paths pass.
        return !TextUtils.isEmpty(imagePath) && FileUtils2.isValidFile(imagePath) && !imagePath.endsWith(".gif");
    }

    /**
     * The ".ts" test is case-sensitive, so ".TS" paths pass.
     */
    public static boolean isValidVideo(String videoPath) {
        return !TextUtils.isEmpty(videoPath) && FileUtils2.isValidFile(videoPath)
                && !videoPath.endsWith(".ts");
    }
}
