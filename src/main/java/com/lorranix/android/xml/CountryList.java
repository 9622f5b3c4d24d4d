/*
 * A named, labelled list of Country entries read inline, with a case-insensitive lookup by code.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CountryList implements Serializable {

    private static final long serialVersionUID = 2751263712516170814L;

    @Attribute(name = "name", required = false)
    private String name;

    @Attribute(name = "label", required = false)
    private String label;

    /**
     * Inline, so the country elements sit directly under the root. The list is null when none
     * appear.
     */
    @ElementList(inline = true, required = false, name = "country")
    private List<Country> countryList;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Country> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<Country> countryList) {
        this.countryList = countryList;
    }

    /**
     * Returns null, before scanning, for a null list or for a null or one-character code. It calls
     * equalsIgnoreCase on the argument, so a country whose code is null is skipped rather than
     * throwing. For example, "fr" matches "FR", and the first match is returned.
     */
    public Country getCountryByCode(String code) {
        if (countryList == null) {
            return null;
        }
        if (code == null || code.length() < 2) {
            return null;
        }
        for (Country c : countryList) {
            if (code.equalsIgnoreCase(c.getCode())) {
                return c;
            }
        }
        return null;
    }
}
