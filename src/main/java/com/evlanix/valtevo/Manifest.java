/*
 * Holds one custom permission name as a string constant.
 */
package com.evlanix.valtevo;

public final class Manifest {
	public static final class permission {
		public static final String valtevo = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.evlanix.valtevo";
	}
}
