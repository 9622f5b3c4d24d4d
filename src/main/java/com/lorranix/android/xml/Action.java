/*
 * Simple XML bean for an action element that holds its URL, parameters, type, help text and
 * passwordRegx as optional strings. The root is non-strict, so child elements it does not know are
 * ignored during parsing.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Action implements Serializable {
    private static final long serialVersionUID = 1L;
    @Element(name = "URL", required = false)
    protected String url;
    @Element(name = "parameters", required = false)
    protected String parameters;
    @Element(name = "type", required = false)
    protected String type;
    @Element(name = "help", required = false)
    protected String helptext;
    @Element(name = "passwordRegx", required = false)
    protected String passwordRegx;

    /**
     * Simple creates the object through this constructor, so when the parameters element is absent
     * getParameters returns an empty string rather than null. Every other field stays null until a
     * value is parsed or set.
     */
    public Action() {
        parameters = "";
    }

    public String getHelptext() {
        return helptext;
    }

    public void setHelptext(String helptext) {
        this.helptext = helptext;
    }

    public String getPasswordRegx() {
        return passwordRegx;
    }

    public void setPasswordRegx(String passwordRegx) {
        this.passwordRegx = passwordRegx;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public String getUrl() {
        return url;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public String getParameters() {
        return parameters;
    }


    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

}
