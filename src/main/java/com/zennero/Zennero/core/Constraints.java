/*
 * Holds a shared string key whose value is its own name.
 */
package com.zennero.Zennero.core;

public class Constraints {

    public final static String kUnAuthPreview = "kUnAuthPreview";

}
