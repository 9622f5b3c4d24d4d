/*
 * Root object for a server response parsed by Simple XML, where each optional child element maps
 * to one field. Only the elements present in the input are filled and all others stay null, and
 * unknown elements are ignored because the root is not strict. Accessors are plain pass-throughs
 * except getAppConfig, which never returns null, and the unannotated dataType is set only through
 * code.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Response implements Serializable {
	/**
	 * Fixed stream version; changing it makes previously serialized Response objects fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 3905699901186731398L;
	/**
	 * Read as an attribute of the root element rather than a child element.
	 */
	@Attribute(name = "schemaLocation", required = false)
	protected String schemaLocation;
	@Element(name = "message", required = false)
	protected String message;
	@Element(name = "mainMenu", required = false)
	protected MainMenu mainMenu;
	@Element(name = "authentication", required = false)
	protected Authenticate authenticate;
	@Element(name = "appConfig", required = false)
	protected AppConfig appConfig;
	@Element(name = "guid", required = false)
	protected String guid;
	@Element(name = "properties", required = false)
	protected Properties properties;
	@Element(name = "locations", required = false)
	protected Locations locations;
	@Element(name = "offices", required = false)
	protected OfficeList offices;
	@Element(name = "agents", required = false)
	protected AgentsList agents;
	@Element(name = "email", required = false)
	protected Email email;
	@Element(name = "error", required = false)
	protected Error error;
	@Element(name = "share", required = false)
	protected Share share;
	@Element(name = "webView", required = false)
	protected WebView webView;
	/**
	 * Stored as HomeBrandInfo but returned by getBrinfo as BrandingInfo, so HomeBrandInfo must be
	 * assignable to BrandingInfo.
	 */
	@Element(name = "brandingInfo", required = false)
	protected HomeBrandInfo brinfo;
	@Element(name = "property", required = false)
	protected Property property;
	@Element(name = "saved", required = false)
	protected SavedData saveddata;
	@Element(name = "dialog", required = false)
    protected ActionDialog dialog;

	/**
	 * A single address element, held apart from the addresses wrapper in the next field; getAddr
	 * and getAddresses read them separately.
	 */
	@Element(name = "address", required = false)
	protected Address addr;
	//List of Addresses.
	@Element(name = "addresses", required = false)
	protected Addresses address;
	@Element(name = "advertisement", required = false)
	protected Advertisement advertisement;
	@Element(name = "refineSettings", required = false)
	protected RefineSettings refineSettings;
	/**
	 * Private where the other mapped fields are protected, so subclasses reach it only through its
	 * accessors.
	 */
	@Element(name = "officeagentRefines", required = false)
	private OfficeagentRefines officeagentRefines;
	
	/**
	 * Not annotated, so parsing never sets it; it stays null until setDataType is called.
	 */
	protected String dataType;
	
	public ActionDialog getDialog() {
	    return dialog;
	}
	
	public void setDialog(ActionDialog dialog) {
	    this.dialog = dialog;
	}

	public RefineSettings getRefineSettings() {
		return refineSettings;
	}

	public void setRefineSettings(RefineSettings refineSettings) {
		this.refineSettings = refineSettings;
	}

	public AppConfig getAppConfig() {
		// A missing appConfig element yields a new default AppConfig on each call that is not
		// stored, so changes made to it are lost and two calls return different objects.
		if (appConfig == null)
			return new AppConfig();
		return appConfig;
	}

	public void setAppConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
	}

	public Authenticate getAuthenticate() {
		return authenticate;
	}

	public void setAuthenticate(Authenticate auth) {
		this.authenticate = auth;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public OfficeList getOffices() {
		return offices;
	}

	public void setOffices(OfficeList offices) {
		this.offices = offices;
	}

	public AgentsList getAgents() {
		return agents;
	}

	public void setAgents(AgentsList agents) {
		this.agents = agents;
	}

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }
    
    public WebView getWebView() {
        return webView;
    }
    
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

	/**
	 * Writes the addresses wrapper field named address, not the single addr field.
	 */
	public void setAddresses(Addresses address) {
		this.address = address;
	}
	public Addresses getAddresses() {
		return this.address;
	}
	
	public Email getEmail() {
		return email;
	}

	public void setEmail(Email email) {
		this.email = email;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties prop) {
		this.properties = prop;
	}

	public Locations getLocations() {
		return locations;
	}

	public void setLocations(Locations location) {
		this.locations = location;
	}

	public Advertisement getAdvertisement() {
		return advertisement;
	}

	public void setAdvertisement(Advertisement advertisement) {
		this.advertisement = advertisement;
	}

	
	public Address getAddr() {
		return addr;
	}

	public void setAddr(Address adr) {
		this.addr = adr;
	}

	public Error getError() {
		return error;
	}

	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		this.property = property;
	}

	public void setError(Error error) {
		this.error = error;
	}

	/**
	 * The setter accepts only HomeBrandInfo, so whatever this returns was stored as that subtype
	 * or came from parsing.
	 */
	public BrandingInfo getBrinfo() {
		return brinfo;
	}

	public void setBrinfo(HomeBrandInfo brinfo) {
		this.brinfo = brinfo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public MainMenu getMainMenu() {
		return mainMenu;
	}

	public void setMainMenu(MainMenu mainMenu) {
		this.mainMenu = mainMenu;
	}

	public String getSchemaLocation() {
		return schemaLocation;
	}

	public void setSchemaLocation(String schemaLocation) {
		this.schemaLocation = schemaLocation;
	}

	public SavedData getSaveddata() {
		return saveddata;
	}

	public void setSaveddata(SavedData saveddata) {
		this.saveddata = saveddata;
	}
	public OfficeagentRefines getOfficeagentRefines() {
		return officeagentRefines;
	}

	/**
	 * Sets the private field that the officeagentRefines element fills during parsing.
	 */
	public void setOfficeagentRefines(
			OfficeagentRefines officeagentRefines) {
		this.officeagentRefines = officeagentRefines;
	}
	
}
