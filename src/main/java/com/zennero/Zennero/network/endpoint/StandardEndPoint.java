package com.zennero.Zennero.network.endpoint;

/**
 * Minimal response holder that reads only status_code from the body.
 */
public class StandardEndPoint {

    public int status_code;

}
