/*
 * Menu entry bound from XML by Simple, with strict=false so unknown elements are skipped, and
 * every member optional, so absent strings and objects stay null and the flag false. An item can
 * carry a nested Menu, two images of different types, and strings describing how its content is
 * shown. It is also Serializable, so a parsed item can be stored whole.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A configured menu item.
 * These can be children of the main menu or an implicit submenu
 *
 */
@Root(strict=false)
public class MenuItem implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Read from an XML attribute of the item element rather than a child element; absent means
	 * false.
	 */
	@Attribute(required=false)
	protected boolean authenticate;
	@Element( name="name" , data = false, required=false)
	protected String name;
	
	@Element( name="shortName" , data = false, required=false)
	protected String shortName;
	
	/**
	 * The XML element named icon binds to this MenuImage field, while the element named image
	 * binds to the IconImage field below.
	 */
	@Element( name="icon" , data = false, required=false)
	protected MenuImage image;
	
	@Element( name="image" , data = false, required=false)
	protected IconImage icon;
	
	@Element( name="menuId" , data = false, required=false)
	protected String menuId;
	
	@Element( name="type" , data = false, required=false)
	protected String menuType;
	
	@Element( name="menu" , data = false, required=false)
	protected Menu menu;
	
	@Element( name="dataType" , data = false, required=false)
	protected String dataType;
	
	@Element( name="webView" , data = false, required=false)
	protected String webView;
	
	@Element( name="parameters" , data = false, required=false)
	protected String parameters;
	
	/**
	 * Nested element parsed into RefineSettings; stays null when absent.
	 */
	@Element( name="refineSettings" , data = false, required=false)
	protected RefineSettings refineSettings;
	
	public RefineSettings getRefineSettings() {
		return refineSettings;
	}
	
	public void setRefineSettings(RefineSettings refineSettings) {
		this.refineSettings = refineSettings;
	}
	
	public boolean isAuthenticate() {
		return authenticate;
	}

	public void setAuthenticate(boolean authenticate) {
		this.authenticate = authenticate;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getWebView() {
		return webView;
	}

	public void setWebView(String webView) {
		this.webView = webView;
	}

	public String getMenuType() {
		return menuType;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public MenuImage getImage() {
		return image;
	}

	public void setImage(MenuImage image) {
		this.image = image;
	}

	public IconImage getIcon() {
		return icon;
	}

	public void setIcon(IconImage icon) {
		this.icon = icon;
	}
	
	/**
	 * Returns the same menuType field as getMenuType.
	 */
	public String geMenutType() {
        return menuType;
    }

    /**
     * Setter paired with both getMenuType and geMenutType.
     */
    public void setMenuType(String type) {
        this.menuType = type;
    }

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	
}
