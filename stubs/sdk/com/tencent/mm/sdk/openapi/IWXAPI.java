/*
 * Stand-in for the old WeChat SDK's IWXAPI (WeChat open API handle). The app only creates it.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
