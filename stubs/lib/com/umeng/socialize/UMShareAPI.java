// Stand-in for com.umeng.socialize.UMShareAPI (outside library Umeng social share SDK, not served
// by any registry). The stand-in has no share platforms, so no result awaits delivery.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Would hand a share platform's answer to its callback; none is pending here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
