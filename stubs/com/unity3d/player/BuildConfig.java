// Stand-in for the Unity engine's generated BuildConfig: the version name the game reads.
package com.unity3d.player;

public final class BuildConfig {
    public static final String VERSION_NAME = "1.0";
}
