// Stand-in for the Baidu location SDK's result: its type (61 GPS fix, 161 network fix, 62 no fix
// possible) and the address the position was named with.
package com.baidu.location;

/**
 * Unlike the SDK's class, this keeps no latitude or longitude.
 */
public class BDLocation {
    private final int locType;
    private final String addrStr;

    BDLocation(int locType, String addrStr) {
        this.locType = locType;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
