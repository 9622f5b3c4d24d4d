/*
 * Address extended with a property id and a distance string, bound by Simple.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Contains specific address information relevant to a real estate property.
 * Extends Address
 */
@Root(strict=false)
public class PropertyAddress extends Address implements Serializable{
    
	private static final long serialVersionUID = -5236086075201502711L;
	@Element(name="distance",required=false)
    private String distance;
	/**
	 * Values longer than three characters are cut to three, given a " mi" suffix and stored back,
	 * so "10.25" becomes "10. mi" on this call and every later one; shorter values get no suffix.
	 */
	public String getDistance() {
		
		if(distance != null  && distance.length() > 3){
			return distance = distance.substring(0,3) + " mi";
		}
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getPropId() {
		return propId;
	}
	public void setPropId(String propId) {
		this.propId = propId;
	}
	@Element(name="propId",required=false)
    private String propId;
}
