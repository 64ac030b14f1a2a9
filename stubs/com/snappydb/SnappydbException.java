// Stand-in for SnappyDB's SnappydbException (com.snappydb, whose store is native and cannot load on the JVM).
// Thrown by the stand-in DB when a key is missing or the files cannot be read or written.
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
