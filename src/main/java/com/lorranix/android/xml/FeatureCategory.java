/*
 * Parses an element into an object with no fields, so all its content is discarded.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class FeatureCategory implements Serializable {

	private static final long serialVersionUID = 1L;
}
