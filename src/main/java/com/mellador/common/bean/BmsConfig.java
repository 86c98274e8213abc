package com.mellador.common.bean;

/**
 * The data of the BMS config answer.
 */
public class BmsConfig {
    public int rnAuth;
    public int rnAuthApi;
    public int rnNoAuthBtn;
}
