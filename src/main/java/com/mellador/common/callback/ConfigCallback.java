package com.mellador.common.callback;

import com.mellador.common.bean.OtherConfig;

/**
 * Gets the merged config once both config loads of SdkConfigManager have finished.
 */
public interface ConfigCallback {
    void onConfigLoaded(OtherConfig config);
}
