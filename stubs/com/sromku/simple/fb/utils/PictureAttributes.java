// Stand-in for simple-fb's PictureAttributes (com.sromku.simple.fb is not served).
// Size and shape asked for with the "picture" profile property.
package com.sromku.simple.fb.utils;

public class PictureAttributes extends Attributes {

    public enum PictureType {
        SQUARE
    }

    private int height;
    private int width;
    private PictureType type;

    PictureAttributes() {
    }

    public void setHeight(int pixels) {
        this.height = pixels;
    }

    public void setWidth(int pixels) {
        this.width = pixels;
    }

    public void setType(PictureType type) {
        this.type = type;
    }
}
