// Stand-in for simple-fb's Attributes (com.sromku.simple.fb is not served).
// Options attached to a requested profile property.
package com.sromku.simple.fb.utils;

public abstract class Attributes {

    public static PictureAttributes createPictureAttributes() {
        return new PictureAttributes();
    }
}
