package com.sina.weibo.player.view;

public class PlayerShapeMode {
}
