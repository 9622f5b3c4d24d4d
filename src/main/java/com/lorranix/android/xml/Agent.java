/*
 * Simple XML bean for one agent: identity, contact numbers, office, distance, postal address and
 * images. Every field is optional and stays null when its element is absent. Only getDistance does
 * more than store a value: it formats the raw distance for display. The non-strict root ignores
 * elements it does not know.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Agent implements Serializable {
    private static final long serialVersionUID = 1L;
    @Element(name = "agentId", required = false)
    private String agentId;
    @Element(name = "agentName", required = false)
    private String agentName;
    @Element(name = "agentEmail", required = false)
    private String agentEmail;
    @Element(name = "agentMobilePhone", required = false)
    private String agentMobilePhone;
    @Element(name = "agentOfficePhone", required = false)
    private String agentOfficePhone;
    /**
     * The XML element is named detailView, but the value is exposed through getWebURL and
     * setWebURL.
     */
    @Element(name = "detailView", required = false)
    private String webURL;
    @Element(name = "officeId", required = false)
    private String officeId;
    @Element(name = "officeName", required = false)
    private String officeName;
    /**
     * Holds the raw string from the server; the mile suffix is added only when the value is read.
     */
    @Element(name = "distance", required = false)
    private String distance;
    @Element(name = "address", required = false)
    private Address address;
    /**
     * Images arrive in a PropImagesPot container rather than as a single Image.
     */
    @Element(name = "images", required = false)
    private PropImagesPot agentImages;

    public Agent() {
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String agentURL) {
        webURL = agentURL;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentEmail() {
        return agentEmail;
    }

    public void setAgentEmail(String agentEmail) {
        this.agentEmail = agentEmail;
    }

    public String getAgentMobilePhone() {
        return agentMobilePhone;
    }

    public void setAgentMobilePhone(String agentMobilePhone) {
        this.agentMobilePhone = agentMobilePhone;
    }

    public String getAgentOfficePhone() {
        return agentOfficePhone;
    }

    public void setAgentOfficePhone(String agentOfficePhone) {
        this.agentOfficePhone = agentOfficePhone;
    }

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    /**
     * Keeps at most the first three characters of the untrimmed value and appends " mi". For
     * example, "2.4567" gives "2.4 mi", "12" gives "12 mi" and " 5.2" gives " 5. mi". Null, or a
     * string that is blank after trimming, is returned unchanged without the suffix.
     */
    public String getDistance() {
        return (distance != null) && (distance.trim().length() > 0) ? distance.substring(0, distance.length() <= 3 ? distance.length() : 3) + " mi" : distance;
    }

    /**
     * Stores the raw string; getDistance formats a copy and never changes this field.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    public PropImagesPot getAgentImages() {
        return agentImages;
    }

    public void setAgentImages(PropImagesPot agentImages) {
        this.agentImages = agentImages;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
