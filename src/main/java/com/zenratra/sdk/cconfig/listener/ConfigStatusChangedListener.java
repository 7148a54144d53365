package com.zenratra.sdk.cconfig.listener;

/**
 * Told of each change of the remote config's state, with the time it happened.
 */
public interface ConfigStatusChangedListener {
    int STATUS_CHANGED = 1;
    int STATUS_SUCCESSED = 2;
    int STATUS_FAILED = 3;

    void onStatusChanged(int status, long time);
}
