package com.sina.weibo.player.model;

public class QualityConfig {
}
