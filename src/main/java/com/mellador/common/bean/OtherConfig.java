package com.mellador.common.bean;

/**
 * The merged config that the game gets. The union JSON uses the same field names.
 */
public class OtherConfig {
    public int privacyOpen;
    public String privacyLink;
    public String termsLink;
    public int statInterval;
    public int realNameAuthOpen;
    public int apiAuth;
    public int skipAuth;
    public int fromServer;
}
