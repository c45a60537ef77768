/*
 * Supplies the list of frame samples (timestamp and count) kept by WBCameraLogModel.
 */
package com.sina.weibo.camerakit.capture;

import java.util.List;

public interface SampleProvider {

    List<WBCameraLogModel.FrameSample> getSamples();

}
