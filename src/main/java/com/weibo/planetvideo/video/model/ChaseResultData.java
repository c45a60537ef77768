/*
 * Response holder with an integer status and an error message.
 */
package com.weibo.planetvideo.video.model;

public class ChaseResultData {
    public int success; // 状态
    public String errorMsg; // 错误信息
}
