/*
 * Holds one refine filter: a label, type and name, plus a key/value map of choices kept in a
 * SortableValueMap, along with a selected key and position that callers set directly. The
 * positional getters and getValueIndex follow the map's iteration order. They therefore agree with
 * getKeys and getValues until the map changes or sortRefineData reorders it.
 */
package com.lorranix.android.data;

import com.lorranix.android.util.SortableValueMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RefineOption implements Serializable {
	 
	private static final long serialVersionUID = 1L;
	public String label;
	SortableValueMap<String, String> map;
	public String type, name; 
	public String selectedItemKey;	
	public int selectedItemPosition;
	
	public RefineOption(boolean byVal) { 
		this("", "", "", byVal);
	}
	
	public RefineOption(String label, String type, String name, boolean byVal) { 

		this.label = label;
		this.type = type;
		this.name = name;		
		// byVal is handed to SortableValueMap unchanged; map is set here, yet getSize and the
		// lookups still guard against a null map.
		map = new SortableValueMap<String, String>(byVal);
	}
	
	public SortableValueMap<String,String> getMap(){
		return map;
	}
	
	public void delete(String keyVal){ 
		
		map.remove(keyVal);
	}
	
	public int getSize(){
		
		return map!=null ? map.size() : 0;
	}
	
	public int getSelectedIndex(){
		
		return selectedItemPosition;
	}
	
	public String getSelectedItemKey(){
		
		return selectedItemKey;
	}
	
	public void setLabel(String label){
		
		this.label = label;
	}
	
	public void setName(String name){
		
		this.name = name;
	}
	
	public String getName(){
		
		return this.name;
	}
	
	public String getLabel(){
		
		return this.label;
	}
	
	public void addKeyVal(String key, String val){

		map.put(key, val); 
	}
	
	public ArrayList <String> getValues(){
		 
		return new ArrayList<String>(map.values());
	}
	
	public ArrayList <String> getKeys(){
		 
		return new ArrayList<String>(map.keySet());
	}
	
	public String getValue(int index){	
		
		// Copies every value into a new list on each call, so one lookup costs O(n); an index
		// outside 0..size-1 throws IndexOutOfBoundsException.
		ArrayList <String> tempList = new ArrayList<String>(map.values());
		return tempList.get(index);
	}
	
	public String getKey(int index){	
		
		ArrayList <String> tempList = new ArrayList<String>(map.keySet());
		return tempList.get(index);
	}
	
	public String getValue(String key){	
		
		return map.get(key);
	}
	
	public void sortRefineData(){	
		
		map.sortByValue();
	}	
	
	/**
	 * Returns the first key, in iteration order, whose value equals val, or an empty string when
	 * none matches or map is null. tempKey is reset after each miss, so a failed search cannot
	 * return the last key visited. Example: {a=1, b=2} with val 2 gives b, with 3 gives empty. A
	 * null val throws once the map has entries.
	 */
	public String getKeyByVal(String val) {
		String tempKey = "";
		Set<String> keys = null;
		if (map != null) {
			keys = map.keySet();
		}
		Iterator<String> it = null;
		if (keys != null) {
			it = keys.iterator();
		}
		if (it != null) {
			while (it.hasNext()) {
				tempKey = it.next();
				if (val.equals(map.get(tempKey))) {
					break;
				} else {
					tempKey = "";
				}
			}
		}
		return tempKey;
	}

	/**
	 * Despite its name it searches keys: it returns the zero-based position of the key in
	 * iteration order, or -1 when absent or map is null. Example: keys x, y, z and value y give 1.
	 */
	public int getValueIndex(String value){

		if (map != null) {
			Set<String> keys = map.keySet();			
			if(keys.contains(value)){
				int index = 0;
				Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry<String, String> entry = entries.next();					
					if(entry.getKey().equals(value.trim())){
						return index;
					}
					index++;
				}
			}
		}

		return -1;
	}
}
