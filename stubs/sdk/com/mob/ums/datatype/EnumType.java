/* Stand-in for UMSSDK's com.mob.ums.datatype.EnumType: a profile value with a code (sent to the server) and the name of its string resource. */
package com.mob.ums.datatype;

import java.io.Serializable;

public abstract class EnumType implements Serializable {

	public abstract int code();

	public abstract String resName();

	public String toString() {
		return resName();
	}
}
