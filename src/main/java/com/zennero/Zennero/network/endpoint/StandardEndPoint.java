package com.zennero.Zennero.network.endpoint;

/**
 * Minimal response holder: status_code, and the user_id a registration answers with.
 */
public class StandardEndPoint {

    public int status_code;

    public int user_id;

}
