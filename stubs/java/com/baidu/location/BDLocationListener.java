// Stand-in for the location SDK's listener: told of each located position on the main thread.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
