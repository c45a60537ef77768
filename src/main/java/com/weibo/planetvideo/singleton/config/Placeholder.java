/*
 * Empty class with no fields or methods, so it carries no behavior.
 */
package com.weibo.planetvideo.singleton.config;

public class Placeholder {

}
