/*
 * Subscription preferences for one notification type, filled by Simple from optional XML elements
 * and Serializable so they can be stored. Three booleans mark delivery frequency (instant, daily
 * and weekly) next to the active switch; the rest are strings held exactly as received. The
 * accessors only read and write fields, with no checks tying the frequency flags together.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The notification setting list.
 *
 * They have booleans for the preference values.
 *
 */
@Root(strict=false)
public class NotificationSettings implements Serializable{

    /**
     * A fixed value, so serialized instances stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 5819487965050946347L;
    
    /**
     * Primitive booleans become false when their element is absent, so a missing flag cannot be
     * told apart from an explicit false.
     */
    @Element(required=false,name="active")
    protected boolean active;
    @Element(required=false,name="applicationSnowflake")
    protected String applicationSnowflake;
    /**
     * Field names differ from element names here: daily, instant and weekly are read from
     * frequencyDaily, frequencyInstant and frequencyWeekly.
     */
    @Element(required=false,name="frequencyDaily")
    protected boolean daily;
    @Element(required=false,name="delivery")
    protected String delivery;
    @Element(required=false,name="frequencyInstant")
    protected boolean instant;
    /**
     * Kept as the raw string from the XML; no date parsing takes place.
     */
    @Element(required=false,name="lastUpdate")
    protected String lastUpdate;
    @Element(required=false,name="notificationMethod")
    protected String notificationMethod;
    @Element(required=false,name="notificationSubscriptionSnowflake")
    protected String notificationSubscriptionSnowflake;
    @Element(required=false,name="notificationType")
    protected String notificationType;
    @Element(required=false,name="subscribeForId")
    protected String subscribeForId;
    @Element(required=false,name="subscriptionName")
    protected String subscriptionName;
    @Element(required=false,name="userGuid")
    protected String userGuid;
    @Element(required=false,name="userSnowflake")
    protected String userSnowflake;
    @Element(required=false,name="frequencyWeekly")
    protected boolean weekly;
    
	public String getNotificationMethod() {
		return notificationMethod;
	}
	
	public void setNotificationMethod(String notificationMethod) {
		this.notificationMethod = notificationMethod;
	}
	
	public String getUserSnowflake() {
		return userSnowflake;
	}
	
	public void setUserSnowflake(String userSnowflake) {
		this.userSnowflake = userSnowflake;
	}
	
	public String getSubscribeForId() {
		return subscribeForId;
	}
	
	public void setSubscribeForId(String subscribeForId) {
		this.subscribeForId = subscribeForId;
	}
	
	public String getSubscriptionName() {
		return subscriptionName;
	}
	
	public void setSubscriptionName(String subscriptionName) {
		this.subscriptionName = subscriptionName;
	}
	
	public String getApplicationSnowflake() {
		return applicationSnowflake;
	}
	
	public void setApplicationSnowflake(String applicationSnowflake) {
		this.applicationSnowflake = applicationSnowflake;
	}
	
	public String getLastUpdate() {
		return lastUpdate;
	}
	
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	
	public String getDelivery() {
		return delivery;
	}
	
	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}
	
	public String getUserGuid() {
		return userGuid;
	}
	
	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}
	
	public String getNotificationSubscriptionSnowflake() {
		return notificationSubscriptionSnowflake;
	}
	
	public void setNotificationSubscriptionSnowflake(
			String notificationSubscriptionSnowflake) {
		this.notificationSubscriptionSnowflake = notificationSubscriptionSnowflake;
	}
	
	public String getNotificationType() {
		return notificationType;
	}
	
	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * Reports the flag read from the frequencyInstant element.
	 */
	public boolean isInstant() {
		return instant;
	}
	
	public void setInstant(boolean instant) {
		this.instant = instant;
	}
	
	public boolean isWeekly() {
		return weekly;
	}
	
	public void setWeekly(boolean weekly) {
		this.weekly = weekly;
	}
	
	public boolean isDaily() {
		return daily;
	}
	
	
	/**
	 * Set independently of instant and weekly; nothing clears the other frequency flags.
	 */
	public void setDaily(boolean daily) {
		this.daily = daily;
	}

    
}
