package hassan.azizi.parsegardi;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
