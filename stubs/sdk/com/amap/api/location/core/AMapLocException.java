// Stand-in for AMap location SDK 1.x com.amap.api.location.core.AMapLocException: the error of a fix; 0 means none.
package com.amap.api.location.core;

public class AMapLocException {
    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
