// Stand-in for the 1.x com.makeramen.RoundedTransformationBuilder (roundedimageview 2.0.1 on the class path
// moved it to com.makeramen.roundedimageview); it hands every call to the 2.0.1 builder.
package com.makeramen;

import com.squareup.picasso.Transformation;

public final class RoundedTransformationBuilder {

    private final com.makeramen.roundedimageview.RoundedTransformationBuilder builder =
            new com.makeramen.roundedimageview.RoundedTransformationBuilder();

    public RoundedTransformationBuilder borderColor(int color) {
        builder.borderColor(color);
        return this;
    }

    public RoundedTransformationBuilder borderWidthDp(float width) {
        builder.borderWidthDp(width);
        return this;
    }

    public RoundedTransformationBuilder cornerRadiusDp(float radius) {
        builder.cornerRadiusDp(radius);
        return this;
    }

    public RoundedTransformationBuilder oval(boolean oval) {
        builder.oval(oval);
        return this;
    }

    public Transformation build() {
        return builder.build();
    }
}
