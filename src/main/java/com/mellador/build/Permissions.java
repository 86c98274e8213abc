package com.mellador.build;

/**
 * Permission names declared by the application.
 */
public final class Permissions {
    public static final class Pangolin {
        /**
         * The name begins with the APPLICATION_ID value from BuildConfig.
         */
        public static final String PANGOLIN_PERMISSION = "com.mellador.zqxb.openadsdk.permission.TT_PANGOLIN";
    }
}
