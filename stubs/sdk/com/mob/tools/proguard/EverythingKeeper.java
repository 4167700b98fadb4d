/* Stand-in for MobTools' obfuscation marker com.mob.tools.proguard.EverythingKeeper: no members. */
package com.mob.tools.proguard;

public interface EverythingKeeper {
}
