package uts.sdk.modules.sdWorkoutLocation;

public final class R {
    private R() {}
}
