package com.seltetra.connection;

/**
 * How a Wi-Fi network is secured.
 */
public class WifiAdmin {
    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID;

        public int value() {
            return ordinal();
        }
    }
}
