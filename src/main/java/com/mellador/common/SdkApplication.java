package com.mellador.common;

import android.app.Application;

import com.mellador.common.utils.CommonUtils;

/**
 * The application named in the manifest: it starts CommonUtils.
 */
public class SdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.init(this);
    }
}
