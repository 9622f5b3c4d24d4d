/*
 * Holds a list of value strings plus an optional displaystyle attribute.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ContentData implements Serializable {

    private static final long serialVersionUID = -5950576931800363654L;

    @Attribute(name = "displaystyle", required = false)
    private String displayStyle;
    /**
     * Inline, so the value elements sit directly inside the parent. Unlike the attribute, it keeps
     * Simple's default required setting. It is initialised to null, so it stays null until parsed
     * or set.
     */
    @ElementList(name = "value", inline = true)
    private List<String> contentData = null;

    public String getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(String displayStyle) {
        this.displayStyle = displayStyle;
    }

    public List<String> getContentData() {
        return contentData;
    }

    public void setContentData(List<String> contentData) {
        this.contentData = contentData;
    }
}
