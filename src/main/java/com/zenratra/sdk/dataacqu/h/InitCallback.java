/*
 * Callback pair reporting whether initialization succeeded, or failed with an error message.
 */
package com.zenratra.sdk.dataacqu.h;

/**
 * 初始化回调接口
 */
public interface InitCallback {
    void onInitSuccess();
    void onInitError(String error);
}
