/*
 * Where a share goes: a WeChat chat, or the WeChat timeline (朋友圈).
 */
package com.velrizo.gshare;

public enum GSharePlatformType {
    WEIXIN_PLATFORM,
    WEIXIN_CIRCLE_PLATFORM
}
