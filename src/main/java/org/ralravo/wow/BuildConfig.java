package org.ralravo.wow;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
