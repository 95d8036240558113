// Stand-in for the WorldGuard API: the flags WorldGuard defines.
package com.sk89q.worldguard.protection.flags;

public final class Flags {

    public static final StateFlag BUILD = new StateFlag("build");
    public static final StateFlag USE = new StateFlag("use");
    public static final StateFlag CHEST_ACCESS = new StateFlag("chest-access");
    public static final StateFlag INTERACT = new StateFlag("interact");

    private Flags() {
    }
}
