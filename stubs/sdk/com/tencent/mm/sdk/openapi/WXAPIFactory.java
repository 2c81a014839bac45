/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (WeChat open API): hands out a handle that talks
 * to no WeChat app or host.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
        };
    }
}
