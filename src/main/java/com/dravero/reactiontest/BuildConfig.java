package com.dravero.reactiontest;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
