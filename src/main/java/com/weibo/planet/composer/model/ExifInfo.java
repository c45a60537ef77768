/*
 * Holds image metadata as public fields in three groups: common image and exposure values, lens
 * values and GPS values. Three setters fill these groups. SetExifCommon writes the flat fields,
 * and setLensInfo and setGeolocation write into the LensInfo and GeoLocation objects created with
 * every ExifInfo. The setters can run in any order, and each overwrites only its own group. Fields
 * that no setter writes, such as mSubjectArea, keep their Java defaults.
 */
package com.weibo.planet.composer.model;

import java.util.ArrayList;

public class ExifInfo {

    /**
     * Created eagerly so setLensInfo can write into it without a null check. The same object is
     * changed on each call, so a reference taken earlier sees later values.
     */
    public LensInfo mLensInfo = new LensInfo();

    /**
     * Created eagerly like mLensInfo and filled in place by setGeolocation.
     */
    public GeoLocation mGeolocation = new GeoLocation();

    /**
     * These strings stay null until SetExifCommon runs.
     */
    public String mCopyright;
    public String mDateTime;
    public String mDateTimeOriginal;
    public String mDateTimeDigitized;
    public String mSubSecTimeOriginal;
    public String mImageDescription;
    public String mMake;
    public String mModel;
    public String mSoftware;

    /**
     * Numeric fields read 0 until SetExifCommon runs, so a stored 0 cannot be told apart from a
     * value that was never set.
     */
    public int mISOSpeedRatings;
    public int mImageWidth;
    public int mImageHeight;
    public int mRelatedImageWidth;
    public int mRelatedImageHeight;
    public int mOrientation;

    public double mXResolution;
    public double mYResolution;
    public int mResolutionUnit;
    public int mBitsPerSample;
    public double mExposureTime;
    public double mFNumber;
    public int mExposureProgram;
    public double mShutterSpeedValue;
    public double mApertureValue;
    public double mBrightnessValue;
    public double mExposureBiasValue;
    public double mSubjectDistance;
    public double mFocalLength;
    public int mFlash;
    public int mMeteringMode;
    public int mLightSource;
    /**
     * No setter here writes this list, so it stays null unless assigned directly.
     */
    public ArrayList<Integer> mSubjectArea;

    public int mProjectionType;

    /**
     * Constant 2, named for an equirectangular projection.
     */
    public final static int EXIF_INFO_VALUE_EQUIRECTANGULAR = 2;

    /**
     * Copies each argument into its matching m-prefixed field, one to one, and leaves
     * mSubjectArea, mLensInfo and mGeolocation untouched. Many neighbouring parameters share a
     * type, so arguments in the wrong order still compile: passing yResolution before xResolution
     * silently stores them swapped.
     */
    public void SetExifCommon(int imageWidth, int imageHeight,
                              int relatedImageWidth, int relatedImageHeight,
                              String imageDescription, String make,
                              String model, int orientation, double xResolution,
                              double yResolution, int resolutionUnit,
                              int bitsPerSample, String software, String dateTime,
                              String dateTimeOriginal, String dateTimeDigitized,
                              String subSecTimeOriginal, String copyright,
                              double exposureTime, double fNumber,
                              int exposureProgram, int iSOSpeedRatings, double shutterSpeedValue,
                              double apertureValue, double brightnessValue,
                              double exposureBiasValue, double subjectDistance,
                              double focalLength, int flash, int meteringMode,
                              int lightSource, int projectionType) {

        this.mImageWidth = imageWidth;
        this.mImageHeight = imageHeight;
        this.mRelatedImageWidth = relatedImageWidth;
        this.mRelatedImageHeight = relatedImageHeight;
        this.mImageDescription = imageDescription;
        this.mMake = make;
        this.mModel = model;
        this.mOrientation = orientation;
        this.mXResolution = xResolution;
        this.mYResolution = yResolution;
        this.mResolutionUnit = resolutionUnit;
        this.mBitsPerSample = bitsPerSample;
        this.mSoftware = software;
        this.mDateTime = dateTime;
        this.mDateTimeOriginal = dateTimeOriginal;
        this.mDateTimeDigitized = dateTimeDigitized;
        this.mSubSecTimeOriginal = subSecTimeOriginal;
        this.mCopyright = copyright;
        this.mExposureTime = exposureTime;
        this.mFNumber = fNumber;
        this.mExposureProgram = exposureProgram;
        this.mISOSpeedRatings = iSOSpeedRatings;
        this.mShutterSpeedValue = shutterSpeedValue;
        this.mApertureValue = apertureValue;
        this.mBrightnessValue = brightnessValue;
        this.mExposureBiasValue = exposureBiasValue;
        this.mSubjectDistance = subjectDistance;
        this.mFocalLength = focalLength;
        this.mFlash = flash;
        this.mMeteringMode = meteringMode;
        this.mLightSource = lightSource;
        this.mProjectionType = projectionType;
    }

    /**
     * Overwrites all eleven LensInfo fields in place. focalPlaneResolutionUnit arrives as a
     * double, while mResolutionUnit is an int.
     */
    public void setLensInfo(double minFocalLength, double maxFocalLength,
                            double minFNumber, double maxFNumber,
                            double focalPlaneXResolution, double focalPlaneYResolution,
                            double focalLengthIn35mm, double focalPlaneResolutionUnit,
                            int lensModelId, String lensMake, String lensModel) {
        this.mLensInfo.minFocalLength = minFocalLength;
        this.mLensInfo.maxFocalLength = maxFocalLength;
        this.mLensInfo.minFNumber = minFNumber;
        this.mLensInfo.maxFNumber = maxFNumber;
        this.mLensInfo.focalPlaneXResolution = focalPlaneXResolution;
        this.mLensInfo.focalPlaneYResolution = focalPlaneYResolution;
        this.mLensInfo.focalLengthIn35mm = focalLengthIn35mm;
        this.mLensInfo.focalPlaneResolutionUnit = focalPlaneResolutionUnit;
        this.mLensInfo.lensModelId = lensModelId;
        this.mLensInfo.lensMake = lensMake;
        this.mLensInfo.lensModel = lensModel;
    }

    /**
     * Writes all thirteen GeoLocation fields in place. Parameters with an m or dst prefix map to
     * unprefixed or dest fields, for example dstLatitude goes to destLatitude and mGPSStatus to
     * gpsStatus.
     */
    public void setGeolocation(double latitude, double longitude,
                               double mAltitude, int mAltitudeRef,
                               double mSpeed, double mTrackDirection,
                               double mImageDirection, double dstLatitude,
                               double dstLongitude, int mGPSStatus,
                               String dateStamp, String processingMethod,
                               String mapDatum) {
        this.mGeolocation.latitude = latitude;
        this.mGeolocation.longitude = longitude;
        this.mGeolocation.altitude = mAltitude;
        this.mGeolocation.altitudeRef = mAltitudeRef;
        this.mGeolocation.speed = mSpeed;
        this.mGeolocation.trackDirection = mTrackDirection;
        this.mGeolocation.imageDirection = mImageDirection;
        this.mGeolocation.destLatitude = dstLatitude;
        this.mGeolocation.destLongitude = dstLongitude;
        this.mGeolocation.gpsStatus = mGPSStatus;
        this.mGeolocation.dateStamp = dateStamp;
        this.mGeolocation.processingMethod = processingMethod;
        this.mGeolocation.mapDatum = mapDatum;
    }

    /**
     * EXIF_TAG_LENS_INFO
     */
    class LensInfo {
        /**
         * These package-private fields sit in a non-static inner class, so each instance is tied
         * to its ExifInfo. Code outside this package can hold mLensInfo but cannot read these
         * values.
         */
        double minFocalLength;
        double maxFocalLength;
        double minFNumber;
        double maxFNumber;
        double focalPlaneXResolution;
        double focalPlaneYResolution;
        double focalLengthIn35mm;
        double focalPlaneResolutionUnit;
        int lensModelId;
        String lensMake;
        String lensModel;
    }

    /**
     * EXIF_TAG_GPS_LATITUDE_REF
     * EXIF_TAG_GPS_LATITUDE
     * EXIF_TAG_GPS_LONGITUDE_REF
     * EXIF_TAG_GPS_LONGITUDE
     */
    class GeoLocation {
        /**
         * No field stores a latitude or longitude reference, unlike altitude, which keeps
         * altitudeRef beside it.
         */
        double latitude;
        double longitude;
        /**
         * EXIF_TAG_GPS_ALTITUDE_REF
         * EXIF_TAG_GPS_ALTITUDE
         */
        double altitude;
        int altitudeRef;
        double speed;
        double trackDirection;
        double imageDirection;

        /**
         * Filled from setGeolocation's dstLatitude and dstLongitude arguments.
         */
        double destLatitude;
        double destLongitude;

        int gpsStatus;

        /**
         * These strings stay null until setGeolocation runs.
         */
        String dateStamp;
        String processingMethod;
        String mapDatum;
    }

}
