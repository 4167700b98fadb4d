/* Stand-in for MobTools' obfuscation marker com.mob.tools.proguard.PublicMemberKeeper: no members. */
package com.mob.tools.proguard;

public interface PublicMemberKeeper {
}
