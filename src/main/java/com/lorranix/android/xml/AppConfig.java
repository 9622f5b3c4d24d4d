package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * Server settings, read from entries like <entry key="NOTIFICATIONS_ENABLED">true</entry>.
 */
@Root(strict = false)
public class AppConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Entries sit directly under the root with the key as an attribute. The map starts empty, so
	 * getValue works on a config without entries.
	 */
	@ElementMap(entry = "entry", key = "key", attribute = true, inline = true, required = false)
	protected Map<String, String> values = new HashMap<String, String>();

	/**
	 * Null when the key is absent.
	 */
	public String getValue(String key) {
		return values.get(key);
	}
}
