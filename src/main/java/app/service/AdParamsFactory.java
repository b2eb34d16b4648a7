package app.service;

import com.qq.e.comm.constants.LoadAdParams;

import java.util.HashMap;
import java.util.Map;

/** Load parameters for the splash ad; the name travels as pass-through info. */
public class AdParamsFactory {
    public static LoadAdParams create(String name) {
        LoadAdParams params = new LoadAdParams();
        Map<String, String> info = new HashMap<>();
        // The only pass-through key is "name". A null name is still stored, since HashMap accepts
        // null values.
        info.put("name", name);
        params.setPassThroughInfo(info);
        return params;
    }

    /**
     * This always returns false, and nothing here switches bidding on.
     */
    public static boolean isBiddingEnabled() {
        return false;
    }
}
