/*
 * Serializable holder for image metadata named after EXIF tags, plus a projection type. The flat
 * camera and image values are filled in one call to SetExifCommon, while GPS and lens values go
 * into two nested objects through setGeolocation and setLensInfo. The nested objects are created
 * with each instance, so those two setters write into them in place and the three setters can be
 * called in any order.
 */
package com.weibo.planetvideo.composer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ExifInfo implements Serializable {
    public int mImageWidth;
    public int mImageHeight;
    public int mRelatedImageWidth;
    public int mRelatedImageHeight;
    public String mImageDescription;
    public String mMake;
    public String mModel;
    public int mOrientation;
    public double mXResolution;
    public double mYResolution;
    public int mResolutionUnit;
    public int mBitsPerSample;
    public String mSoftware;
    /**
     * Date and time values are kept as the strings passed in; nothing here parses them.
     */
    public String mDateTime;
    public String mDateTimeOriginal;
    public String mDateTimeDigitized;
    public String mSubSecTimeOriginal;
    public String mCopyright;
    public double mExposureTime;
    public double mFNumber;

    public int mExposureProgram;
    public int mISOSpeedRatings;
    public double mShutterSpeedValue;
    public double mApertureValue;
    public double mBrightnessValue;
    public double mExposureBiasValue;
    public double mSubjectDistance;
    public double mFocalLength;
    public int mFlash;
    /**
     * None of the setters here touch this list, so it stays null unless assigned directly.
     */
    public ArrayList<Integer> mSubjectArea;
    public int mMeteringMode;
    public int mLightSource;

    /**
     * Created eagerly so setGeolocation and setLensInfo never start from null; since these fields
     * are public, replacing either one with null would make its setter throw NullPointerException.
     */
    public GeoLocation mGeolocation = new GeoLocation();
    public LensInfo mLensInfo = new LensInfo();

    /**
     * 投影类型
     * 等距矩形投影
     */
    public int mProjectionType;


    /**
     * Non-static inner class with package-private members, so code outside this package can fill
     * it through setLensInfo but cannot read its fields directly.
     */
    class LensInfo implements Serializable{
        double minFocalLength;// 最短焦距
        double maxFocalLength;// 最长焦距
        double maxApertureAtMinFocal;
        double maxApertureAtMaxFocal;
        double minFocalLengthIn35mm;
        double maxFocalLengthIn35mm;
        double minFNumber;
        double maxFNumber;
        int focalPlaneUnit;
        String lensMake;
        String lensModel;
    }

    /**
     * Same access pattern as LensInfo: written through setGeolocation, with fields readable only
     * inside this package.
     */
    class GeoLocation implements Serializable{
        double latitude;
        double longitude;
        double altitude;
        int altitudeRef;
        double speed;
        double direction;
        double imgDirection;
        double destLatitude;
        double destBearing;
        int destBearingRef;
        String gpsDateStamp;
        String gpsProcessingMethod;
        String gpsAreaInformation;
    }

    /**
     * Overwrites every plain field of this object from its arguments by position, so callers must
     * keep the declared order; swapping two same-typed values such as width and height still
     * compiles. mSubjectArea, mGeolocation and mLensInfo are left unchanged.
     */
    public void SetExifCommon(int mImageWidth, int mImageHeight, int mRelatedImageWidth,
    int mRelatedImageHeight, String mImageDescription, String mMake, String mModel,
    int mOrientation, double mXResolution, double mYResolution ,int mResolutionUnit,
    int mBitsPerSample, String mSoftware, String mDateTime, String mDateTimeOriginal,
    String mDateTimeDigitized, String mSubSecTimeOriginal, String mCopyright,
    double mExposureTime,  double mFNumber, int mExposureProgram, int mISOSpeedRatings,
    double mShutterSpeedValue, double mApertureValue, double mBrightnessValue,
    double mExposureBiasValue, double mSubjectDistance, double mFocalLength, int mFlash, int mMeteringMode,
    int mLightSource, int mProjectionType){

        this.mImageWidth = mImageWidth;
        this.mImageHeight = mImageHeight;
        this.mRelatedImageWidth = mRelatedImageWidth;
        this.mRelatedImageHeight = mRelatedImageHeight;
        this.mImageDescription = mImageDescription;
        this.mMake = mMake;
        this.mModel = mModel;
        this.mOrientation = mOrientation;
        this.mXResolution = mXResolution;
        this.mYResolution = mYResolution;
        this.mResolutionUnit = mResolutionUnit;
        this.mBitsPerSample = mBitsPerSample;
        this.mSoftware = mSoftware;
        this.mDateTime = mDateTime;
        this.mDateTimeOriginal = mDateTimeOriginal;
        this.mDateTimeDigitized = mDateTimeDigitized;
        this.mSubSecTimeOriginal = mSubSecTimeOriginal;
        this.mCopyright = mCopyright;
        this.mExposureTime = mExposureTime;
        this.mFNumber = mFNumber;
        this.mExposureProgram = mExposureProgram;
        this.mISOSpeedRatings = mISOSpeedRatings;
        this.mShutterSpeedValue = mShutterSpeedValue;
        this.mApertureValue = mApertureValue;
        this.mBrightnessValue = mBrightnessValue;
        this.mExposureBiasValue = mExposureBiasValue;
        this.mSubjectDistance = mSubjectDistance;
        this.mFocalLength = mFocalLength;
        this.mFlash = mFlash;
        this.mMeteringMode = mMeteringMode;
        this.mLightSource = mLightSource;
        this.mProjectionType = mProjectionType;

    }

    /**
     * Writes each GPS value into the existing mGeolocation object rather than replacing it, so any
     * other holder of that object sees the new values.
     */
    public void setGeolocation(double latitude, double longitude, double altitude, int altitudeRef, double speed,
                        double direction, double imgDirection, double destLatitude, double destBearing, int destBearingRef,
                        String gpsDateStamp, String gpsProcessingMethod, String gpsAreaInformation) {
        mGeolocation.latitude = latitude;
        mGeolocation.longitude = longitude;
        mGeolocation.altitude = altitude;
        mGeolocation.altitudeRef = altitudeRef;
        mGeolocation.speed = speed;
        mGeolocation.direction = direction;
        mGeolocation.imgDirection = imgDirection;
        mGeolocation.destLatitude = destLatitude;
        mGeolocation.destBearing = destBearing;
        mGeolocation.destBearingRef = destBearingRef;
        mGeolocation.gpsDateStamp = gpsDateStamp;
        mGeolocation.gpsProcessingMethod = gpsProcessingMethod;
        mGeolocation.gpsAreaInformation = gpsAreaInformation;
    }


    /**
     * Same in-place update for mLensInfo; all eleven values are overwritten on each call,
     * including the two strings.
     */
    public void setLensInfo(double minFocalLength, double maxFocalLength, double maxApertureAtMinFocal,
                     double maxApertureAtMaxFocal, double minFocalLengthIn35mm, double maxFocalLengthIn35mm,
                     double minFNumber, double maxFNumber, int focalPlaneUnit, String lensMake, String lensModel) {
        mLensInfo.minFocalLength = minFocalLength;
        mLensInfo.maxFocalLength = maxFocalLength;
        mLensInfo.maxApertureAtMinFocal = maxApertureAtMinFocal;
        mLensInfo.maxApertureAtMaxFocal = maxApertureAtMaxFocal;
        mLensInfo.minFocalLengthIn35mm = minFocalLengthIn35mm;
        mLensInfo.maxFocalLengthIn35mm = maxFocalLengthIn35mm;
        mLensInfo.minFNumber = minFNumber;
        mLensInfo.maxFNumber = maxFNumber;
        mLensInfo.focalPlaneUnit = focalPlaneUnit;

        mLensInfo.lensMake = lensMake;
        mLensInfo.lensModel = lensModel;
    }

    /**
     * mProjectionType holds this value 2 for an equirectangular projection.
     */
    public static final int EXIF_INFO_VALUE_EQUIRECTANGULAR = 2;
}
