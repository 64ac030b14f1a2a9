// Stand-in for Play services GCM's GoogleCloudMessaging (play-services-gcm is not served).
// register() answers the registration id the run sets (setRegistrationId or -Dzennero.gcm.registrationId).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

    /** Value of the "message_type" extra of a regular push message (also the default). */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    /** System property a run may set instead of calling setRegistrationId. */
    public static final String PROPERTY_REGISTRATION_ID = "zennero.gcm.registrationId";

    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging instance;
    private static volatile String registrationId;

    private GoogleCloudMessaging() {}

    /**
     * The context is ignored and not kept; one shared instance serves every caller.
     */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Sets the id that register() hands out; null takes it back, so register() fails again
     * (unless the system property is set).
     */
    public static void setRegistrationId(String id) {
        registrationId = id;
    }

    /**
     * Answers the id the run set. With none set it fails the way a registration does when the
     * service cannot be reached.
     */
    public String register(String... senderIds) throws IOException {
        // The sender ids are only checked for presence; the id returned does not depend on them,
        // unlike a real registration made for those senders.
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String id = registrationId;
        if (id == null || id.length() == 0) {
            id = System.getProperty(PROPERTY_REGISTRATION_ID);
        }
        if (id == null || id.length() == 0) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return id;
    }

    /** The "message_type" extra of a received GCM intent; a plain message carries none. */
    public String getMessageType(Intent intent) {
        if (intent == null) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
