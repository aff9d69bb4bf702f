// Stand-in for the old ad SDK's ad type (ad services are not rebuilt here).
package com.google.ads;

public interface Ad {
}
