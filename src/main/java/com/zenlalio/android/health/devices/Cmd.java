/*
 * Pairs an integer command type with its raw byte payload.
 */
package com.zenlalio.android.health.devices;

public class Cmd {
	public int type;
	public byte[] data;
}
