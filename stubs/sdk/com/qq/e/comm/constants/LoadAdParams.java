// Stand-in for the GDT (Tencent ads) load parameters: holds the pass-through info map.
package com.qq.e.comm.constants;

import java.util.Collections;
import java.util.Map;

public class LoadAdParams {

    private Map<String, ?> passThroughInfo = Collections.emptyMap();

    public void setPassThroughInfo(Map<String, ?> info) {
        passThroughInfo = info;
    }
}
