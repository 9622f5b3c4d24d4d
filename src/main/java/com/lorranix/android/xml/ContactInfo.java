/*
 * Contact block with a name, phone, email and lead form type, plus an agent photo read from the
 * image element.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ContactInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Element(name = "name", required = false, data = false)
    protected String name;

    @Element(name = "phone", required = false, data = false)
    protected String phone;

    @Element(name = "email", required = false, data = false)
    protected String email;

    @Element(name = "leadFormType", required = false, data = false)
    protected String leadFormType;

    /**
     * Not field-annotated; Simple fills it through the annotated getAgentPhoto and setAgentPhoto.
     * Because those are typed as AgentPhoto, the image element is read into that type.
     */
    protected AgentPhoto agentPhoto;

    public String getName() {
        return name;
    }

    public void setName(String company_name) {
        name = company_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLeadFormType() {
        return leadFormType;
    }

    public void setLeadFormType(String leadFormType) {
        this.leadFormType = leadFormType;
    }

    @Element(name = "image", required = false, data = false)
    public AgentPhoto getAgentPhoto() {
        return agentPhoto;
    }

    /**
     * Simple pairs this setter with getAgentPhoto by their matching image annotations, so both
     * must change together.
     */
    @Element(name = "image", required = false, data = false)
    public void setAgentPhoto(AgentPhoto image) {
        this.agentPhoto = image;
    }


    /**
     * Carries no annotation, so Simple does not call it. It writes the same field as
     * setAgentPhoto, for callers in code.
     */
    public void setImage(AgentPhoto image) {
        this.agentPhoto = image;
    }


}
