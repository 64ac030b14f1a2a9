// Stand-in for image-chooser's ChosenImage (com.kbeanie.imagechooser is not served): the picked image's local file.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private final String filePathOriginal;

    ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    /** Absolute path of the image file, e.g. /data/.../files/Pictures/Zennero/IMG_1700000000000.jpg. */
    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
