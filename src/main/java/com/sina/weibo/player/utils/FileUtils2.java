package com.sina.weibo.player.utils;

public class FileUtils2 {
}
