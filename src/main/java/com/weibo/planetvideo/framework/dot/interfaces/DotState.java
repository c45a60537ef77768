package com.weibo.planetvideo.framework.dot.interfaces;

/**
 * How an item shows its dot: valid 1 shows it; type 1 a plain dot, 2 a number in dotValue.
 */
public interface DotState {
    int getValid();

    void setValid(int valid);

    int getDotType();

    void setDotType(int dotType);

    String getDotValue();

    void setDotValue(String dotValue);
}
