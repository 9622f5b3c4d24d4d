/*
 * Wraps the address entries of a document in a list, and offers a copy constructor that duplicates
 * one holder into another.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Addresses implements Serializable {
    /**
     * Inline, so the address entries sit directly under the root with no wrapper element. The
     * field stays null when none appear.
     */
    @ElementList(required = false, inline = true, name = "address")
    protected List<Address> addressList;
    private static final long serialVersionUID = 4296854484803457662L;

    public Addresses() {
    }

    /**
     * Copies only the list, not the Address objects, so both holders share the same entries. A
     * null source list leaves this list null, and a null argument throws NullPointerException.
     */
    public Addresses(Addresses addresses) {
        if (addresses.addressList != null) {
            addressList = new ArrayList<Address>(addresses.addressList.size());
            Address address;
            for (Iterator<Address> iterator = addresses.addressList.iterator(); iterator.hasNext(); addressList.add(address)) {
                address = iterator.next();
            }

        }
    }

    public List<Address> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<Address> addresslist) {
        addressList = addresslist;
    }
}
