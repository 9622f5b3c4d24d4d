/*
 * Holds only string constants: a store name, a device token key, and a registration status key
 * with its accepted, not-accepted and unknown values.
 */
package com.lorranix.android.services;

public class NotificationService {
    
    public static final String TAG = "NotificationService";
    public static final String NOTIFICATION_STORE = "notificationstorage";
    public static final String DEVICE_TOKEN = "device_token";
    
    public static final String SA_REG_STATUS = "reg_status";
    
    public static final String SA_REG_STATUS_ACCEPTED = "accepted";
    public static final String SA_REG_STATUS_NOTACCEPTED = "notaccepted";
    public static final String SA_REG_STATUS_UNKNOWN = "na";

}
