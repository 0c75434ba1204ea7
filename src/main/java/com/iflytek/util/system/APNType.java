package com.iflytek.util.system;

/**
 * This enum describes APN types.
 * @see ApnAccessorType
 * @see SimType
 */
public enum APNType {
    /**
     * Net APN.
     */
	Net,
	/**
	 * WAP APN.
	 */
    Wap,
   
}
