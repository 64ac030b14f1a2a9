// Stand-in for SnappyDB's DBFactory (com.snappydb, whose store is native and cannot load on the JVM).
// Opens the stand-in DB kept in <files dir>/snappydb of the app.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    private static final String DEFAULT_NAME = "snappydb";

    private DBFactory() {}

    public static DB open(Context context) throws SnappydbException {
        if (context == null) {
            throw new SnappydbException("Context must not be null");
        }
        File dir = new File(context.getFilesDir(), DEFAULT_NAME);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("Cannot create the database folder " + dir);
        }
        return new DB(dir);
    }
}
