/*
 * Static shared cache of Property objects keyed by string, using weak keys.
 */
package com.lorranix.android.util;

import com.lorranix.android.xml.Property;

import java.util.WeakHashMap;

public class ProjectDictionary {

	public static final WeakHashMap<String, Property> propertyDic = new WeakHashMap<String, Property>();// size management

}
