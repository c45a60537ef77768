/*
 * Read-only RuntimeInfo holding a numeric value and a tag, which SdkCoreImpl hands out as one
 * shared instance from getRuntimeInfo.
 */
package com.sina.wbs.impl;

import com.sina.wbs.api.RuntimeInfo;

public class SamplingInfoImpl implements RuntimeInfo {
    private double runtimeValue;
    private String runtimeTag;

    @Override
    public double getRuntimeValue() {
        return runtimeValue;
    }

    @Override
    public String getRuntimeTag() {
        return runtimeTag;
    }

}
