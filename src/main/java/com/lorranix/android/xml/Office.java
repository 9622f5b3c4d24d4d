/*
 * Office record bound by Simple from optional XML elements, holding its address, image URLs and a
 * detail-view link; Serializable so it can be stored whole.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Office and it's detail information
 */
@Root(strict = false)
public class Office implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(required = false, name = "officeId")
	private String officeId;
	@Element(required = false, name = "officeName")
	private String officeName;
	@Element(required = false, name = "officeEmail")
	private String officeEmail;
	@Element(required = false, name = "officePhone")
	private String officePhone;
	/**
	 * Nested Address element; null when absent.
	 */
	@Element(required = false, name = "address")
	private Address address;
	@Element(required = false, name = "distance")
	private String distance;
	/**
	 * The images element is parsed into a PropImagesPot, which holds the URLs and downloads
	 * bitmaps on request.
	 */
	@Element(required = false, name = "images")
	private PropImagesPot officeImages;
    /**
     * The detailView element is stored under the name webURL.
     */
    @Element(required=false,name="detailView")
    private String webURL;

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }
	public PropImagesPot getOfficeImages() {
		return officeImages;
	}
	public void setOfficeImages(PropImagesPot officeImages) {
		this.officeImages = officeImages;
	}
	/**
	 * Keeps at most the first three characters and appends " mi" without changing the field:
	 * "2.57" gives "2.5 mi", "12.34" gives "12. mi" and "7" gives "7 mi"; null or blank values
	 * come back unchanged.
	 */
	public String getDistance() {
		
		if(distance != null && distance.trim().length() > 0){
			return distance.substring(0,distance.length() > 3 ? 3 : distance.length())+ " mi";
		}
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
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
	public String getOfficeEmail() {
		return officeEmail;
	}
	public void setOfficeEmail(String officeEmail) {
		this.officeEmail = officeEmail;
	}
	public String getOfficePhone() {
		return officePhone;
	}
	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}
	public Address getAddress() {
		return address;
	}
	public void setAddress(Address address) {
		this.address = address;
	}

}
