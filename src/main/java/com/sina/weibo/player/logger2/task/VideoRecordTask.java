package com.sina.weibo.player.logger2.task;

public class VideoRecordTask {
}
