// Stand-in for Umeng's remote-config listener (com.umeng.cconfig), which no registry serves.
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
