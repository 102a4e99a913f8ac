/*
 * The interface through which every GHome result reaches the game.
 */
package com.velrizo.sdk.common;

import java.util.Map;

public interface IGHomeApi {

    /**
     * 结果回调: GHome 结果码, 消息与数据
     */
    interface Callback {
        void onCallback(int code, String msg, Map<String, String> data);
    }
}
