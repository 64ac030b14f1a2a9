/*
 * Opens the app's SnappyDB store with the AppController application context and names the key
 * under which a user is cached.
 */
package com.zennero.Zennero.core;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

public class DatabaseController {

    public static final String kCachedUser = "key_cached_user";

    /**
     * Each call opens a new store handle, which the caller must close.
     */
    public static DB open() throws SnappydbException {
        return DBFactory.open(AppController.getInstance());
    }


}
