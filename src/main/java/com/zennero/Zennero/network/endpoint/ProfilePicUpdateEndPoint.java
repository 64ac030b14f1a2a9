/*
 * Result of a profile picture upload: full-size and 200-variant picture URLs.
 */
package com.zennero.Zennero.network.endpoint;

public class ProfilePicUpdateEndPoint {

    public String profile_pic_url;
    public String profile_pic_200_url;
}
