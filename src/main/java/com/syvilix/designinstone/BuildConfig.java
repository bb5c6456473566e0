package com.syvilix.designinstone;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
