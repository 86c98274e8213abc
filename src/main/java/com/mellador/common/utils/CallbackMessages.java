/*
 * Holds the string names used to report authorization, privacy-acceptance and permission-request
 * outcomes to callback receivers.
 */
package com.mellador.common.utils;

public class CallbackMessages {
    public final static String AUTH_SUCCESS = "onAuthSuccess";
    public final static String AUTH_CANCEL = "onAuthCancel";

    public static String PRIVACY_ACCEPT="onPrivacyAccept";

    public static String PERMISSIONS_SUCCESS="onRequestPermissionsSuccess";

    public static String PERMISSIONS_FAIL="onRequestPermissionsFail";

    public static String PERMISSIONS_NEVER_ASK="onRequestFailAndNeverAsk";

}
