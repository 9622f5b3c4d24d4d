/*
 * XML bean that carries an authenticated flag attribute and the AuthenticationAction entries
 * listed in the response.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Authenticate implements Serializable {
    private static final long serialVersionUID = 3905699901186731398L;

    /**
     * A primitive boolean, so an absent attribute reads as false.
     */
    @Attribute(name = "authenticated", required = false)
    protected boolean authenticated;
    /**
     * Inline, so each AuthenticationAction element sits directly under the root. The list is null,
     * not empty, when none appear.
     */
    @ElementList(entry = "AuthenticationAction", inline = true, name = "AuthenticationAction", required = false)
    protected List<AuthenticationAction> authenticationActionList;

    public Authenticate() {

    }


    public boolean isAuthenticated() {
        return authenticated;
    }


    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }


    public List<AuthenticationAction> getAuthenticationActionList() {
        return authenticationActionList;
    }


    public void setAuthenticationActionList(List<AuthenticationAction> authenticationActionList) {
        this.authenticationActionList = authenticationActionList;
    }

}
