/*
 * A saved search with a database id and a last-access time that sorts newest first. Two instances
 * count as equal when area and application type agree, the type compared ignoring case.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RecentSearch extends SavedSearch implements Comparable<RecentSearch>{

	private static final long serialVersionUID = 1L;
	/**
	 * Not annotated, so it is never filled from XML and is set only through setdBID.
	 */
	protected long dBID;
	@Element(name = "lastAccess", required = false)
	protected long lastSearched;
	
	public long getdBID() {
		return dBID;
	}

	public void setdBID(long dBID) {
		this.dBID = dBID;
	}

	public long getLastSearched() {
		return lastSearched;
	}

	public void setLastSearched(long lastSearched) {
		this.lastSearched = lastSearched;
	}

	/**
     *  Get HASH Value for RecentSearch Instance.
     */
    public int hashCode() {
        return this.toString().hashCode();
    }
    
    /**
     *  Check Equality of two RecentSearch instances.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that == this) {
            return true;
        }
        // Exact class match, so a RecentSearch never equals another SavedSearch subtype or a plain
        // SavedSearch.
        if (this.getClass() != that.getClass()) {
            return false;
        }
        // area and applicationType are fields inherited from SavedSearch; lastSearched and dBID
        // play no part in equality.
        RecentSearch thatobj = (RecentSearch) that;
        //Evaluate Equality on area and application type.
        if (thatobj.area.equals(this.area) && thatobj.applicationType.equalsIgnoreCase(this.applicationType)) {        	 
        	return true;
        } else {
            return false;
        }
    }

	@Override
	public int compareTo(RecentSearch o) {
		// Descending by lastSearched: with this at 5 and o at 9 the result is 1, so this sorts
		// after o and the larger timestamp comes first.
		return o.getLastSearched() > this.lastSearched ? 1 : (o.getLastSearched() < this.lastSearched ? -1 : 0); //latest first
	}
		
}
