package syvavo.adidas;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
