package com.sina.weibo.player.net;

public class NetException extends Exception {
}
