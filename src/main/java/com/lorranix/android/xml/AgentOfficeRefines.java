/*
 * XML bean for a titled set of refine data: a country list and a list of refine options, plus a
 * lookup that finds a country by its code.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class AgentOfficeRefines implements Serializable {
    private static final long serialVersionUID = 1L;

    @Attribute(name = "title", required = false)
    private String title;

    /**
     * Not inline, so the entries must sit inside a wrapping element. The list stays null when that
     * element is missing.
     */
    @ElementList(required = false)
    private List<Country> countryList;

    @ElementList(required = false)
    private List<RefineOptions> refineOptionsList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<RefineOptions> getRefineOptionsList() {
        return refineOptionsList;
    }

    public void setRefineOptionsList(List<RefineOptions> refineOptionsList) {
        this.refineOptionsList = refineOptionsList;
    }

    /**
     * Returns null, without scanning, for a null or one-character code and for a null or empty
     * list. Matching ignores case, so "gb" finds a country coded "GB", and the first match wins. A
     * country whose getCode() returns null throws NullPointerException here.
     */
    public Country getCountryByCode(String code) {
        if (code != null && code.length() >= 2 && countryList != null
                && countryList.size() >= 1) {
            for (Country country : countryList) {
                if (country.getCode().equalsIgnoreCase(code)) {
                    return country;
                }
            }
        }
        return null;
    }

    public List<Country> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<Country> countryList) {
        this.countryList = countryList;
    }
}
