package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Properties implements Serializable {

	private static final long serialVersionUID = 1L;
	@ElementList(entry = "property", inline = true, required = false)
	protected List<Property> properties;

}
