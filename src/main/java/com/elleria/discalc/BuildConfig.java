package com.elleria.discalc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
