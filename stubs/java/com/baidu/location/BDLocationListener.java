// Stand-in for the Baidu location SDK's listener: called with each location result.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
