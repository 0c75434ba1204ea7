package com.iflytek.util.system;

/**
 * APN accessor types.
 * @see APNType
 * @see SimType
 */
public enum ApnAccessorType {
	/**
	 * WiFi, not APN.
	 */
    WIFI,
    /**
     * China Mobile WAP APN type
     */
    CMWAP,
    /**
     * China Telecom WAP APN type
     */
    CTWAP,
    /**
     * China Unicom WAP APN type
     */
    UNIWAP,
    /**
     * China Mobile Net APN type
     */
    CMNET,
    /**
     * China Unicom Net APN type
     */
    UNINET,
    /**
     * China Telecom Net APN type
     */
    CTNET,
    /**
     * Unknown APN type.
     */
    UNKNOWN,
   
}
