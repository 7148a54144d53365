// Stand-in for walle's channel reader (com.meituan.android.walle), which no registry serves. Walle
// reads a channel written into the APK signing block; a build here writes none, so there is none.
package com.meituan.android.walle;

import android.content.Context;

public class f {
    public static String a(Context context, String key) {
        return null;
    }
}
