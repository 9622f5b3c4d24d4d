/*
 * Accepts a properties element of any content and keeps none of it.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class Properties implements Serializable {

	private static final long serialVersionUID = 1L;
}
