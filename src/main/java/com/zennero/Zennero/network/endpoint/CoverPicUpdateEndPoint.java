/*
 * Result of a cover photo upload: the URL of the stored picture.
 */
package com.zennero.Zennero.network.endpoint;

public class CoverPicUpdateEndPoint {

    public String cover_beat_pic_url;

}
