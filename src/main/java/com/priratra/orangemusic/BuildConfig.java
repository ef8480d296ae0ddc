package com.priratra.orangemusic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
