/*
 * Detail view of a property bound by Simple: image URLs, description, disclaimer and a list of
 * feature categories, all optional.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 *
 * The <code>PropertyDetail</code> class provides access to various elements that
 * give the details of the property.
 * 
 */
@Root(strict=false)
public class PropertyDetail implements Serializable{
    
	private static final long serialVersionUID = 1201121744186287493L;
	/**
	 * PropImagesPot serializes only its URL list, so downloaded image bytes are lost when this
	 * object is serialized and must be downloaded again.
	 */
	@Element(name="images",required=false)
    private PropImagesPot imagesPot;
	@Element(name="description",required=false)
    private Description description;
	@Element(name="disclaimer",required=false)
    private Disclaimer disclaimer;
    
    
    /**
     * Inline, so each featureCategory element sits directly inside the root with no wrapping list
     * element; the field stays null when none are present.
     */
    @ElementList(required=false, inline=true, name="featureCategory")
    protected List<FeatureCategory> featureCategory;
    
    
    public Description getDescription() {
		return description;
	}
	public void setDescription(Description description) {
		this.description = description;
	}
	public Disclaimer getDisclaimer() {
		return disclaimer;
	}
	public void setDisclaimer(Disclaimer disclaimer) {
		this.disclaimer = disclaimer;
	}
	public List<FeatureCategory> getFeatureCategory() {
		return featureCategory;
	}
	public void setFeatureCategory(List<FeatureCategory> featureCategory) {
		this.featureCategory = featureCategory;
	}

	public PropImagesPot getImagesPot() {
		return imagesPot;
	}
	public void setImagesPot(PropImagesPot imagesPot) {
		this.imagesPot = imagesPot;
	}

}
