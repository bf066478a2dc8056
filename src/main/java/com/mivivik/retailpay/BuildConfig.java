package com.mivivik.retailpay;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
