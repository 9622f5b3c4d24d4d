/*
 * Serializable holder for a SortableValueMap of strings; with the no-argument constructor the map
 * stays null until set.
 */
package com.lorranix.android.util;

import java.io.Serializable;

public class IndexWrapper implements Serializable{
	private static final long serialVersionUID = 1L;
	SortableValueMap<String,String> map;

	
	public IndexWrapper(){
		
	}
	public IndexWrapper(SortableValueMap<String,String> map){
		this.map = map;
	}
	public SortableValueMap<String,String> getMap() {
		return map;
	}
	public void setMap(SortableValueMap<String,String> map) {
		this.map = map;
	}


}
