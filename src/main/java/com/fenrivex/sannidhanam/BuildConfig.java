package com.fenrivex.sannidhanam;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
