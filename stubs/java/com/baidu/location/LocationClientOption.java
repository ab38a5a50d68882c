// Stand-in for the Baidu location SDK's client options: the interval between fixes, whether GPS is
// used and whether the position is named with an address.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    boolean needAddress;
    boolean openGps;

    /**
     * Ignored, unlike the SDK's option: only setOpenGps decides on GPS here.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }
}
