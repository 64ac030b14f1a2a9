// Stand-in for Fabric (io.fabric.sdk.android is not served). with() only records the kits; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric instance;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        // Each call here replaces the instance, unlike Fabric, which keeps the one made by its
        // first with() call.
        instance = new Fabric(kits == null ? new ArrayList<Kit>() : new ArrayList<Kit>(Arrays.asList(kits)));
        Log.d("Fabric", "initialised with " + instance.kits.size() + " kit(s)");
        return instance;
    }
}
