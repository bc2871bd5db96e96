package com.dorveza;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
