/*
 * Pairs a display name with a nested ContentData block read from the contentdata element.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class ContentHeader implements Serializable {

    private static final long serialVersionUID = -8685206441223575114L;

    @Element(name = "displayname", required = false)
    private String displayName;

    /**
     * Null when contentdata is absent, so callers must check before reading its values.
     */
    @Element(name = "contentdata", required = false)
    private ContentData cdata = null;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ContentData getCdata() {
        return cdata;
    }

    public void setCdata(ContentData cdata) {
        this.cdata = cdata;
    }

}
