// Stand-in for the old ad SDK's request (ad services are not rebuilt here).
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
        NO_FILL
    }
}
