/*
 * Holds the text of an element together with its optional display attribute.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class Description implements Serializable {

    @Attribute(name = "display", required = false)
    private String display;
    private String text;

    /**
     * The text content is mapped through this setter and the getText below. The element must hold
     * plain text, which is stored unchanged.
     */
    @Text
    public void setText(String text) {
        this.text = text;
    }

    @Text
    public String getText() {
        return text;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

}
