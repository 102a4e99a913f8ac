/*
 * Hears how a share goes: opened, then completed, cancelled or failed with a message.
 */
package com.velrizo.gshare.listener;

import com.velrizo.gshare.GSharePlatformType;

public interface GShareListener {
    void onOpen(GSharePlatformType type);

    void onComplete(GSharePlatformType type);

    void onCancel(GSharePlatformType type);

    void onError(GSharePlatformType type, String message);
}
