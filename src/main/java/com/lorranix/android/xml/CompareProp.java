/*
 * XML bean whose display attribute is read into display and whose text content is read into flag.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class CompareProp implements Serializable {

    private static final long serialVersionUID = -3786402906267312473L;

    @Attribute(name = "display", required = false)
    private String display;
    private String flag;

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * flag is mapped as the element's text through this getter and setter pair, so the element
     * must carry plain text, not child elements.
     */
    @Text
    public String getFlag() {
        return flag;
    }

    @Text
    public void setFlag(String flag) {
        this.flag = flag;
    }

}
