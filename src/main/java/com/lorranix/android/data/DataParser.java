/*
 * Turns server XML, already parsed into W3C DOM documents, into the app's model objects: branding,
 * channel menus, address suggestions, realtor and lender lists, search results, comparables,
 * property details and refine options. Each parser walks child nodes, dispatches on element name
 * and reads text through DataProvider.getNodeValue. Some methods return new objects, while others
 * write into objects the caller passes in (PlaceResults, the sort map) or into the ChannelProvider
 * and BrandProvider singletons. parseSearch fills its counters only for page 0, so later pages
 * rely on an earlier page-0 call on the same PlaceResults. Absent elements mostly leave nulls or
 * defaults, but several attribute lookups expect the attribute to be present.
 */
package com.lorranix.android.data;

import com.lorranix.android.CrashReporter;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.ActionItem;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.Addresses;
import com.lorranix.android.xml.AgentPhoto;
import com.lorranix.android.xml.ContactInfo;
import com.lorranix.android.xml.ContentData;
import com.lorranix.android.xml.ContentHeader;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Header;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.ListingId;
import com.lorranix.android.xml.OpenHouseSchedules;
import com.lorranix.android.xml.PreDownloadableImage;
import com.lorranix.android.xml.PriceChange;
import com.lorranix.android.xml.PropertyData;
import com.lorranix.android.xml.SortOption;
import com.lorranix.android.xml.SubHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses XML documents into model objects
 * 
 */
class DataParser {

	/**
	 * Any parse failure returns 0, including a null argument, because Double.parseDouble's
	 * NullPointerException is also caught. An absent or malformed coordinate becomes 0; for
	 * example "12.5x" gives 0.
	 */
	private double parseDouble(String d) {
		double d1 = 0;
		try {
			d1 = Double.parseDouble(d);
		} catch (Exception e) {

		}
		return d1;
	}

	/**
	 * All text reads in this class go through this delegate, so what a missing (null) node yields
	 * is decided by DataProvider.
	 */
	private String getNodeValue(Node n) {
		return DataProvider.getNodeValue(n);
	}

	/**
	 * Returns "" only when the document is null. Otherwise it reads the first <message> at any
	 * depth; if there is none, item(0) is null and that null is passed on to getNodeValue.
	 */
	protected String getMessage(Document msgdoc) {
		String res = "";
		if (msgdoc != null) {
			res = getNodeValue(msgdoc.getElementsByTagName("message").item(0));
		}
		return res;
	}

	/**
	 * Only the first <brandingInfo> in document order is used. The result is null when the
	 * document is null or has no such element.
	 */
	protected BrandingInformation parseBrandingInfo(Document bdoc) {
		NodeList l = null;
		if (bdoc != null)
			l = bdoc.getElementsByTagName("brandingInfo");
		if (l != null && l.getLength() > 0) {
			BrandingInformation information = parseBrandingNode(l.item(0));
			if (information != null) {
				return information;
			}
		}
		return null;
	}

	/**
	 * Scans the direct children for imageUrl and lastModified, with a later duplicate overwriting
	 * an earlier one. A bitmap is built only when both values are non-null; otherwise the caller
	 * receives null.
	 */
	private BrandProvider.BrandBitmap parseSplash(Node n) {
		String url = null;
		String time = null;
		if (n != null && n.getChildNodes().getLength() > 0) {

			NodeList attr = n.getChildNodes();
			for (int i = 0; i < attr.getLength(); i++) {
				Node cur = attr.item(i);
				if ("imageUrl".equals(cur.getNodeName())) {
					url = getNodeValue(cur);
				}
				if ("lastModified".equals(cur.getNodeName())) {
					time = getNodeValue(cur);
				}
			}
		}

		return (url != null && time != null) ? new BrandProvider.BrandBitmap(
				url, time) : null;
	}

	/**
	 * Parses the provided branding node. Could contain either color information
	 * only, or both - images and color information at the same time.
	 * 
	 * @param bd
	 *            branding node to parse
	 * @return {@link BrandingInformation} object. Object itself will always be
	 *         not null, but can have null inside some of it's properties
	 */
	private BrandingInformation parseBrandingNode(Node bd) {

		// Children are matched by exact name, and unmatched nodes such as whitespace text nodes
		// ("#text") are ignored. A repeated element overwrites the value set by an earlier one.
		NodeList attribs = bd.getChildNodes();
		BrandingInformation brandconf = new BrandingInformation(null);
		for (int i = 0; i < attribs.getLength(); i++) {
			Node cur = attribs.item(i);

			String nodename = cur.getNodeName();
			// masterImage takes its URL from its first child node only, so that node must hold the
			// URL; a leading whitespace text node would be read instead.
			if ("masterImage".equals(nodename)) {
				NodeList t = cur.getChildNodes();
				cur = t.item(0);
				brandconf.setImageUrl(getNodeValue(cur));
			} else if ("color".equals(nodename)) {
				brandconf.setBackgroundColor(getNodeValue(cur));
			} else if ("color2".equals(nodename)) {
				brandconf.setBackgroundColor2(getNodeValue(cur));
			} else if ("textColor".equals(nodename)) {
				brandconf.setTextColor(getNodeValue(cur));
			} else if ("textColor2".equals(nodename)) {
				brandconf.setTextColor2(getNodeValue(cur));
			} else if ("highlightedTextColor".equals(nodename)) {
				brandconf.setHighlightedText(getNodeValue(cur));
			} else if ("highlightedColor".equals(nodename)) {
				brandconf.setHighlightedColor(getNodeValue(cur));
			} else if ("highlightedTextColor2".equals(nodename)) {
				// The "2" variants of the highlighted pair feed the button colours, not a second
				// set of highlight setters.
				brandconf.setButtonsTextColor(getNodeValue(cur));
			} else if ("highlightedColor2".equals(nodename)) {
				brandconf.setButtonsColor(getNodeValue(cur));
			} else if ("phone".equals(nodename)) {
				String ph = getNodeValue(cur);
				brandconf.setBrandPhone(ph);
			} else if ("name".equals(nodename)) {
				// company name
				brandconf.setBrandName(getNodeValue(cur));
			} else if ("displayName".equals(nodename)) {
				brandconf.setDisplayName(getNodeValue(cur));
			} else if ("headerColor".equals(nodename)) {
				// header color
				brandconf.setHeaderColor(getNodeValue(cur));
			} else if ("headerTextColor".equals(nodename)) {
				// color of text in the header of the app
				brandconf.setHeaderTextColor(getNodeValue(cur));
			} else if ("splashBackgroundColor".equals(nodename)) {
				// color of splash background
				brandconf.setSplashBackgroundColor(getNodeValue(cur));
			} else if ("splashImage".equals(nodename)) {
				// url of new splash screen image
				Node c = cur.getChildNodes().item(0);
				// As with masterImage, only the first child node of <splashImage> supplies the
				// URL.
				brandconf.setSplashImage(getNodeValue(c));
			} else if ("email".equals(nodename)) {
				// contact email of the company
				brandconf.setEmail(getNodeValue(cur));
			} else if ("brandLevel".equals(nodename)) {

				// A missing or non-numeric brandLevel is swallowed, and setBrandLevel is not
				// called at all in that case.
				String nodeValue = getNodeValue(cur);
				try {
					int brandLevel = Integer.parseInt(nodeValue);
					brandconf.setBrandLevel(brandLevel);
				} catch (Exception e) {
				}

			} else if ("contactInfo".equals(nodename)) {
				brandconf.setContactInfo(parseContactNode(cur));
			}
		}
		// finalize() is called explicitly, after every child has been applied, so it sees the full
		// set of parsed values.
		brandconf.finalize();
		return brandconf;
	}

	/**
	 * Returns null when the node has no children; otherwise a ContactInfo holding whichever fields
	 * appear. The image is wrapped in AgentPhoto even when parseImage returns null for an empty
	 * <image>.
	 */
	private ContactInfo parseContactNode(Node contactNode) {
		NodeList attribs = contactNode.getChildNodes();
		ContactInfo cinfo = null;
		int length = 0;
		if (attribs != null) {
			length = attribs.getLength();
		}
		if (length > 0) {
			cinfo = new ContactInfo();
			for (int i = 0; i < length; i++) {
				Node cur = attribs.item(i);

				String nodename = cur.getNodeName();
				if ("name".equals(nodename)) {
					cinfo.setName(getNodeValue(cur));
				} else if ("phone".equals(nodename)) {
					cinfo.setPhone(getNodeValue(cur));
				} else if ("email".equals(nodename)) {
					cinfo.setEmail(getNodeValue(cur));
				} else if ("leadFormType".equals(nodename)) {
					cinfo.setLeadFormType(getNodeValue(cur));
				} else if ("image".equals(nodename)) {
					cinfo.setImage(new AgentPhoto(parseImage(cur)));
				}
			}
		}
		return cinfo;
	}

	/**
	 * Each child of the channel list is one channel, and its fields are collected before anything
	 * is registered. The locals are declared inside the loop so no value carries over from the
	 * previous channel. The actionType then decides which ChannelProvider.addChannel overload is
	 * used.
	 */
	private void processChanList(NodeList ch, int appcode) {

		for (int i = 0; i < ch.getLength(); i++) {
			Node menunode = null;
			String brandcode = null;
			String name = null;
			String url = null;
			String actstring = null;
			BrandingInformation brand = null;

			NodeList cur = ch.item(i).getChildNodes();

			for (int j = 0; j < cur.getLength(); j++) {
				Node t = cur.item(j);
				final String nodename = t.getNodeName();
				if ("brandCode".equals(nodename)) {
					brandcode = getNodeValue(t);
				} else if ("name".equals(nodename)) {
					name = getNodeValue(t);
				} else if ("actionType".equals(nodename)) {
					actstring = getNodeValue(t);
				} else if ("menuItems".equals(nodename)) {
					menunode = t;
				} else if ("brandingInfo".equals(nodename)) {
					brand = parseBrandingNode(t);
				} else if ("webView".equals(nodename)) {
					url = getNodeValue(t);
				}

			}

			// WEB_VIEW registers the webView URL. FIND_REALTOR and GET_MORTGAGE register fixed
			// type codes 2 and 3. Any other or missing actionType, for example "BROWSE", falls
			// through to a regular channel with brand code and branding.
			if ("WEB_VIEW".equals(actstring)) {
				ChannelProvider.getInstance().addChannel(name, url, appcode);
			} else if ("FIND_REALTOR".equals(actstring)) {
				// add realtor channel
				ChannelProvider.getInstance().addChannel(name, appcode, 2);
			} else if ("GET_MORTGAGE".equals(actstring)) {
				// add mortgage channel
				ChannelProvider.getInstance().addChannel(name, appcode, 3);
			} else {
				// add regular
				ChannelProvider.getInstance().addChannel(name, brandcode,
						appcode, brand);
				// menunode is reset for each channel, so a regular channel without its own
				// <menuItems> gets no menu options. Without a <brandingInfo> child the brand name
				// is null.
				if (menunode != null) {
					processMenuItems(menunode.getChildNodes(),
							brand != null ? brand.getBrandName() : null,
							appcode, name);
				}
			}
		}
	}

	/**
	 * name, type and index are declared outside the loop, so a menu item that omits one of them
	 * reuses the previous item's value. url is reset for each item. Options are keyed by channel
	 * name and appcode in ChannelProvider.
	 */
	protected void processMenuItems(NodeList items, String brandname,
			int appcode, String channame) {
		String name = null;
		String type = null;
		String url = null;
		int index = 0;

		for (int i = 0; i < items.getLength(); i++) {
			Node t = items.item(i); // <menuItem>
			NodeList curMenuItem = t.getChildNodes();

			// An <interstitialSplashImage> entry sets the channel's splash bitmap under the brand
			// name instead of adding a menu option. The bitmap is null when imageUrl or
			// lastModified is missing.
			if ("interstitialSplashImage".equals(t.getNodeName())) {
				BrandProvider.BrandBitmap bm = parseSplash(t);
				BrandProvider.getInstance()
						.setChannelBitmap(bm, brandname, appcode);
			} else {

				url = null;
				for (int j = 0; j < curMenuItem.getLength(); j++) {
					Node cur = curMenuItem.item(j);

					if ("menuId".equals(cur.getNodeName())) {
						// Integer.parseInt is not guarded here, so a non-numeric menuId throws and
						// the remaining items are not processed.
						index = Integer.parseInt(getNodeValue(cur));
					} else if ("name".equals(cur.getNodeName())) {
						name = getNodeValue(cur);
					} else if ("type".equals(cur.getNodeName())) {
						type = getNodeValue(cur);
					} else if ("webView".equals(cur.getNodeName())) {
						url = getNodeValue(cur);
					}
				}
				ChannelProvider.getInstance().addChannelOptions(channame,
						appcode, index, name, type, url);
			}
		}
	}

	/**
	 * Reads every <address> in the document at any depth. Only entries whose street is longer than
	 * one character are kept. A missing city or state is concatenated as "null"; for example
	 * street "1 Main", city "Austin", state "TX" gives "1 Main, Austin TX".
	 */
	protected String[] parseAddressList(Document d) {
		List<String> probables = new ArrayList<String>();

		NodeList addrs = d.getElementsByTagName("address");
		for (int x = 0; x < addrs.getLength(); x++) {
			String city = null;
			String state = null;
			String street = null;
			String zip = null;

			Node addr = addrs.item(x);
			NodeList addp = addr.getChildNodes();
			for (int i = 0; i < addp.getLength(); i++) {
				Node t = addp.item(i);

				if (t.getNodeName().equals("state")) {
					state = getNodeValue(t);
				} else if (t.getNodeName().equals("city")) {
					city = getNodeValue(t);
				} else if (t.getNodeName().equals("zip")) {
					zip = getNodeValue(t);
				} else if (t.getNodeName().equals("street")) {
					street = getNodeValue(t);
				}
			}
			// The zip is read but not used in the display string.
			if (street != null && street.length() > 1) {
				probables.add(street + ", " + city + " " + state);
			}
		}
		// The array keeps document order of the kept addresses.
		String[] rval = new String[probables.size()];
		for (int y = 0; y < probables.size(); y++) {
			rval[y] = probables.get(y);
		}
		return rval;
	}

	protected Map<String, String[]> parseBrokerList(Document d) {
		// Each <realtor> at any depth becomes one entry keyed by its display line.
		NodeList brokers = d.getElementsByTagName("realtor");
		return parseAncillarySearch(brokers);
	}

	protected Map<String, String[]> parseMortgageList(Document d) {
		// Each <lender> at any depth becomes one entry keyed by its display line.
		NodeList brokers = d.getElementsByTagName("lender");
		return parseAncillarySearch(brokers);
	}

	/**
	 * Builds a map from a display line "name - street, city, state zip" to {description, phone}.
	 * Fields start as "" so an absent tag adds nothing. For example name "A", street "1 B", city
	 * "C", state "D", zip "9" gives "A - 1 B, C, D 9". Identical display lines overwrite each
	 * other, and HashMap keeps no order.
	 */
	private Map<String, String[]> parseAncillarySearch(NodeList nodes) {
		Map<String, String[]> retval = new HashMap<String, String[]>();
		for (int i = 0; i < nodes.getLength(); i++) {
			String phone = "";
			String desc = "";
			String city = "";
			String state = "";
			String street = "";
			String zip = "";
			String name = "";
			Node cur = nodes.item(i);

			NodeList lenderinfo = cur.getChildNodes();
			for (int x = 0; x < lenderinfo.getLength(); x++) {
				Node t = lenderinfo.item(x);
				if ("phone".equals(t.getNodeName())) {
					phone = getNodeValue(t);
				} else if ("description".equals(t.getNodeName())) {
					desc = getNodeValue(t);
				} else if ("state".equals(t.getNodeName())) {
					state = getNodeValue(t);
				} else if ("city".equals(t.getNodeName())) {
					city = getNodeValue(t);
				} else if ("zip".equals(t.getNodeName())) {
					zip = getNodeValue(t);
				} else if ("street".equals(t.getNodeName())) {
					street = getNodeValue(t);
				} else if ("name".equals(t.getNodeName())) {
					name = getNodeValue(t);
				}
			}
			StringBuilder display = new StringBuilder(name);
			display.append(" - ").append(street);
			display.append(", ").append(city);
			display.append(", ").append(state);
			display.append(" ").append(zip);
			retval.put(display.toString(), new String[] { desc, phone });
		}
		return retval;
	}

	/**
	 * Parse search data and add it to the {@link PlaceResults} object
	 * 
	 * @param d
	 *            the Document with the data to take info from
	 * @param rs
	 *            PlaceResults object to add the data to
	 * @param page
	 * @param stype
	 * @param sortmap
	 */
	protected void parseSearch(Document d, PlaceResults rs,
			int page, int stype, Map<String, SortOption> sortmap) {

		// Collects every <location> at any depth, i.e. all places on the current page.
		NodeList props = d.getElementsByTagName("location");// Getting all
																// locations
		NodeList locationS = d.getElementsByTagName("locations");
		NodeList multiAddress = d.getElementsByTagName("addresses");// if multiple
																	
		int size = 0;
		Node locations = null;
		// Only the first <locations> element's direct <disclaimer> children are read, and they set
		// the results-level disclaimer on rs.
		if (locationS != null) {
			locations = locationS.item(0);//<locations>
		}
		NodeList childs = null;
		if (locations != null) {
			childs = locations.getChildNodes();//<disclaimer>, <resultTitle> etc tags within <locations> element
		}
		if (childs != null) {
			for (int i = 0; i < childs.getLength(); i++) {// iterating locations
															// <disclaimer>,
															// <resultTitle> etc
															// tags one by one
															
				Node n = childs.item(i);
				if ("disclaimer".equals(n.getNodeName())) {
					parseDisclaimer(n, rs);
				}
			}
		}

		if (multiAddress != null) {
			size = multiAddress.getLength();
		}

		// When an <addresses> element exists, only the first one's children become Address
		// entries. Childless nodes such as whitespace text make parseAddress return null and are
		// skipped.
		if (size > 0) {

			Addresses addresses = new Addresses();
			List<Address> addressList = new ArrayList<Address>();
			NodeList addressNodes = multiAddress.item(0).getChildNodes();
			int addressCount = addressNodes.getLength();

			for (int i = 0; i < addressCount; i++) {

				Node n = addressNodes.item(i);

				Address a = parseAddress(n);

				if (a != null) {
					addressList.add(a);
				}
			}

			addresses.setAddressList(addressList);

			rs.setAddresses(addresses);
		}

		// Page 0 initialises rs; later pages only append places. Each counter is the first
		// matching element anywhere in the document. The defaults are count 0, totalPages 1,
		// pageSize 10 and totalCount 10. Present but non-numeric values throw
		// NumberFormatException.
		if (page == 0) {

			String propSize = getTopLevelValue(d, "count");	

			String summaryText = getTopLevelValue(d, "summary");

			String maxPage = getTopLevelValue(d, "totalPages");

			String resultSize = getTopLevelValue(d, "pageSize");

			String totalProperties = getTopLevelValue(d, "totalCount");

			int totalcount = 0;
			if (propSize != null) {
				totalcount = Integer.parseInt(propSize);
			}
			int totalpages = 1;
			if (maxPage != null) {
				totalpages = Integer.parseInt(maxPage);
			}
			
			int resultSizeint = 10;
			if (resultSize != null) {
				resultSizeint = Integer.parseInt(resultSize);
			}

			int i = 10;
			if (totalProperties != null) {
				i = Integer.parseInt(totalProperties);
			}

			// first page: initialise the results
			rs.init(props.getLength(), totalcount, stype, totalpages);
			rs.setTotalProperties(i);
			rs.setResultSize(resultSizeint);

			// Sort options go into the caller's map, not into rs.
			parseSortOptions(d, sortmap);

			Map<String, String> searchParams = parseSearchParameters(d);

			rs.setSearchParameters(searchParams);

			rs.setSummaryText(summaryText);
		}

		// A location carrying more than one place is added as a whole. Otherwise its first place
		// is copied from the location and added on its own. That branch requires place 0 to exist
		// and to be a Property, i.e. an address with a propId.
		for (int i = 0; i < props.getLength(); i++) { // iterate over every
														// property that is
														// in current page
			NodeList cur = props.item(i).getChildNodes();// Getting all tags
															// related to this
															// <location>
			Location loc = parseLocation(cur); // parsing and getting each
												// properties of particular
												// <location>
			if (loc.getTotalPlaces() > 1) // means if more than 1 item is for
											// sale at this address
			{
				rs.addPlace(loc);
			} else {
				Property p = (Property) loc.getPlace(0);
				p.copyFrom(loc);
				rs.addPlace(p);
			}

		}
	}

	/**
	 * Retrieves searchParameters from the document.
	 * 
	 * @param doc
	 * @return null if not found. searchParametersList found from the document
	 *         as {@link HashMap} object which contains the keys and values.
	 */
	private Map<String, String> parseSearchParameters(Document doc) {
		// Only the first <searchParameters> is read. Each child is expected to be an element
		// carrying a key attribute, with its text as the value, and a duplicate key keeps the last
		// value. Returns null when the element is missing or has no children.
		Map<String, String> returnMap = null;
		NodeList searchParametersList = doc
				.getElementsByTagName("searchParameters");
		if (searchParametersList != null && searchParametersList.getLength() > 0) {
			Node searchParametersNode = searchParametersList.item(0);
			NodeList parametersNodeLists = searchParametersNode.getChildNodes();
			int size = parametersNodeLists.getLength();
			if (size > 0) {
				returnMap = new HashMap<String, String>();
			}
			for (int i = 0; i < size; i++) {
				Node parameter = parametersNodeLists.item(i);
				Node isCurrentSort = parameter.getAttributes().getNamedItem(
						"key");
				String key = isCurrentSort.getNodeValue();
				String value = getNodeValue(parameter);
				returnMap.put(key, value);
			}
		}
		return returnMap;
	}

	/**
	 * Matches names case-insensitively and stores latitude and longitude as strings. Returns null
	 * for a null or childless node, so text nodes between addresses are dropped by the caller.
	 */
	private Address parseAddress(Node n) {

		Address a = null;

		NodeList nlist = null;

		if (n != null) {
			nlist = n.getChildNodes();
		}

		int childCount = (nlist != null) ? nlist.getLength() : 0;

		if (childCount > 0) {

			a = new Address();

			for (int i = 0; i < childCount; i++) {

				Node cur = nlist.item(i);

				final String nodeName = cur.getNodeName();

				if ("street".equalsIgnoreCase(nodeName)) {
					a.setStreet(getNodeValue(cur));
				} else if ("city".equalsIgnoreCase(nodeName)) {
					a.setCity(getNodeValue(cur));
				} else if ("county".equalsIgnoreCase(nodeName)) {
					a.setCounty(getNodeValue(cur));
				} else if ("latitude".equalsIgnoreCase(nodeName)) {
					a.setLat(getNodeValue(cur));
				} else if ("longitude".equalsIgnoreCase(nodeName)) {
					a.setLon(getNodeValue(cur));
				} else if ("zip".equalsIgnoreCase(nodeName)) {
					a.setZip(getNodeValue(cur));
				} else if ("state".equalsIgnoreCase(nodeName)) {
					a.setState(getNodeValue(cur));
				}
			}
		}

		return a;
	}

	/**
	 * Parses the sort options from {@link Document} and inserts into the sort
	 * map
	 * 
	 * @param d
	 * @param sortmap
	 */
	private void parseSortOptions(Document d, Map<String, SortOption> sortmap) {
		// name is declared outside the loop, so an option with no <label> reuses the previous
		// label and replaces that entry in the map. Entries are keyed by label.
		NodeList soptions = d.getElementsByTagName("sortOption");
		String name = "";
		for (int i = 0; i < soptions.getLength(); i++) {
			SortOption so = new SortOption();
			NodeList t = soptions.item(i).getChildNodes();
			for (int x = 0; x < t.getLength(); x++) {
				Node cur = t.item(x);
				if ("label".equals(cur.getNodeName())) {
					name = getNodeValue(cur);
					so.setLabel(name);
				} else if ("value".equals(cur.getNodeName())) {
					String code = getNodeValue(cur);
					so.setValue(code);
				}
			}
			// The isCurrentSort attribute is required on every option. Only a value of "true", in
			// any case, marks the current sort.
			Node isCurrentSort = soptions.item(i).getAttributes()
					.getNamedItem("isCurrentSort");
			String flagStr = isCurrentSort.getNodeValue();
			boolean flag = Boolean.parseBoolean(flagStr);
			so.setCorrentSort(flag);
			sortmap.put(name, so);
		}
	}

	/**
	 * Parse the comparable properties from {@link Document}. Returns
	 * {@link PlaceResults} object containing the properties.
	 * 
	 * @param d
	 *            Document to take data from
	 * @return PlaceResults object with the comps data in it
	 */
	protected PlaceResults parseComps(Document d) {
		// Every <property> at any depth becomes one result. The count is passed both as page size
		// and as total, with sort type 0.
		NodeList props = d.getElementsByTagName("property");
		PlaceResults rval = new PlaceResults();
		String maxPage = getTopLevelValue(d, "totalPages");
		int totalpages = 1;
		if (maxPage != null) {
			totalpages = Integer.parseInt(maxPage);
		}
		rval.init(props.getLength(), props.getLength(), 0, totalpages);
		for (int i = 0; i < props.getLength(); i++) {
			// The id passed in is "", so a result's id comes from its <propId> child when that
			// child exists.
			Property prop = parsePropertyInformation(props.item(i), "");
			rval.addPlace(prop);
		}
		return rval;
	}

	/**
	 * Creates and returns a new {@link Location} object by iterating the {@link NodeList} object
	 *
	 * @param curprop
	 * 		{@link NodeList} object to parse
	 * @return <code>Location</code> returns newly created object.
	 */
	protected Location parseLocation(NodeList curprop) {

		// The place count comes from the propertyCount child, and 0 is used if it is missing.
		// Children are then handled in document order, and the address handler adds one Property
		// per propId.
		int size = getLocationSize(curprop);

		Location location = new Location(size);

		for (int j = 0; j < curprop.getLength(); j++) {

			Node t = curprop.item(j);
			String name = t.getNodeName();

			if ("address".equals(name)) {
				parseAddress(t, location);
			} else if ("price".equals(name)) {
				location.setPrice(getNodeValue(t));
			} else if ("description".equals(name)) {
				location.setDescription(getNodeValue(t));
			} else if ("courtesy".equals(name)) {
				parselistingOffice(location, t);
			} else if ("image".equals(name)) {
				// Only the first child of <image> is read. Without a '?', the session id is
				// appended at the end. The session id is spliced in before the query, so
				// "a/b?x=1" becomes "a/b;jsessionid=<id>?x=1".
				NodeList iu = t.getChildNodes();
				Node n = iu.item(0);
				String raw = getNodeValue(n);
				int q = raw.indexOf('?');
				if (q < 0) {
					q = raw.length();
				}
				// The session id is read from the DataProvider static at parse time, so the URL
				// carries whatever id is current then.
				String newurl = raw.substring(0, q)
						+ ";jsessionid=" + DataProvider._jsessionid
						+ raw.substring(q);
				location.setThumbnail(newurl);
			} else if ("disclaimer".equals(name)) {

				// Unlike parseDisclaimer, the logoInSearchResult attribute is dereferenced
				// directly, so it must be present on this <disclaimer>. Repeated <logo> or <text>
				// children overwrite earlier ones.
				NodeList childs = t.getChildNodes();
				NamedNodeMap attributes = t.getAttributes();
				Node logoInSearchResultNode = attributes
						.getNamedItem("logoInSearchResult");
				String logoInSearchResult = logoInSearchResultNode
						.getNodeValue();
				location.setShowDisclimerInSearch(Boolean
						.parseBoolean(logoInSearchResult));
				for (int i = 0; i < childs.getLength(); i++) {
					if ("logo".equals(childs.item(i).getNodeName())) {
						Node logo = childs.item(i);

						// The logo URL is the first child of <logo>.
						Node imgurl = logo.getFirstChild();
						location.setDisclaimerLogo(getNodeValue(imgurl));

					}
					if ("text".equals(childs.item(i).getNodeName())) {
						String dis = parseDisclaimerText(childs.item(i));
						location.setDisclaimer(dis);
					}
				}

			} else if ("displayAttributes".equals(name)) {

				DisplayAttributes dis = parseDisplayAttributes(t);
				location.setDisplayAttr(dis);

			} else if ("indicators".equals(name)) {
				Indicators indicators = parseIndicators(t);
				location.setShortIndicators(indicators);
			} else if ("mapIcon".equals(name)) {
				// Only the first <image> under <mapIcon> is used.
				doMapIcon(t, location);
			}
		}
		return location;
	}
	
	/**
	 * Returns null for a null or childless node. Every child becomes an Indicator, so each child
	 * must be an element with a type attribute.
	 */
	private Indicators parseIndicators(Node t) {
		
		Indicators indicators = null;
		
		if ( t == null || !t.hasChildNodes() ) return indicators;
		
		NodeList indicatorsNode = t.getChildNodes();
		int size = indicatorsNode.getLength();
		indicators = new Indicators();
		List<Indicator> indicatorsList = new ArrayList<Indicator>();
		
		for ( int i = 0; i < size ; i++ ) {
			Indicator indicator = parseIndicator(indicatorsNode.item(i));
			indicatorsList.add(indicator);
		}
		
		indicators.setIndicators(indicatorsList);
		
		return indicators;
	}
	
	private Indicator parseIndicator( Node item ) {
		
		Indicator indicator = null;
		
		if ( item == null ) return indicator;
		
		// The type attribute is required; each indicator is constructed from it before its
		// children are read.
		String type = item.getAttributes().getNamedItem("type").getNodeValue();
		indicator = new Indicator(type);
		
		NodeList indicatorChilds = item.getChildNodes();
		
		int size = indicatorChilds!=null ? indicatorChilds.getLength() : 0;
		
		for ( int i = 0; i < size ; i ++ ) {
			
			Node n = indicatorChilds.item(i);
			String name = n.getNodeName();
			
			if ( "message".equalsIgnoreCase(name) ) {
				indicator.setMessage(getNodeValue(n));
			} else if ( "priceChange".equalsIgnoreCase(name) ) {
				PriceChange change = parsePriceChange(n);
				indicator.setPchange(change);
			} else if ( "openHouses".equalsIgnoreCase(name) ) {
				List<OpenHouseSchedules> schedules = parseOpenHouseSchedules(n);
				indicator.setSchedules(schedules);
			}
		}
		return indicator;
	}
	
	/**
	 * Returns null when there are no children. Each child becomes one schedule, even one with no
	 * recognised fields, and names match case-insensitively.
	 */
	private List<OpenHouseSchedules> parseOpenHouseSchedules( Node n ) {
		
		List<OpenHouseSchedules> schedules = null;
		
		if ( n == null  || !n.hasChildNodes() ) return schedules;
		schedules = new ArrayList<OpenHouseSchedules>();
		NodeList schedulesNode = n.getChildNodes();
		
		int count = schedulesNode!=null ? schedulesNode.getLength() : 0;
		for ( int i = 0; i < count; i ++ ) {
			
			Node scheduleNode = schedulesNode.item(i);
			OpenHouseSchedules schedule = new OpenHouseSchedules();
			NodeList scheduleNodeChilds = scheduleNode.getChildNodes();
			int scheduleNodeChildCount = scheduleNodeChilds!=null ? scheduleNodeChilds.getLength():0;
			
			for ( int j = 0; j < scheduleNodeChildCount; j ++ ) {
				
				Node sn = scheduleNodeChilds.item(j);
				String name = sn.getNodeName();
				
				if ( "startTime".equalsIgnoreCase(name) ) {
					schedule.setStartTime(getNodeValue(sn));
				} else if ( "endTime".equalsIgnoreCase(name) ) {
					schedule.setEndTime(getNodeValue(sn));
				} else if ( "remarks".equalsIgnoreCase(name) ) {
					schedule.setRemarks(getNodeValue(sn));
				} else if ( "type".equalsIgnoreCase(name) ) {
					schedule.setType(getNodeValue(sn));
				} else if ( "display".equalsIgnoreCase(name) ) {
					schedule.setDisplay(getNodeValue(sn));
				}
			}
			
			schedules.add(schedule);
		}
		
		return schedules;
	}
	
	/**
	 * Returns null for a null or childless node. All price values stay as the raw strings; none
	 * are parsed as numbers here.
	 */
	private PriceChange parsePriceChange( Node n ) {
		
		PriceChange change = null;
		
		if ( n == null || !n.hasChildNodes() ) return change;
		
		change = new PriceChange();
		NodeList priceChangeChildNodes = n.getChildNodes();
		int size = priceChangeChildNodes!=null ? priceChangeChildNodes.getLength() : 0;
		for ( int i = 0; i < size ; i ++ ) {
			
			Node child = priceChangeChildNodes.item(i);
			String name = child.getNodeName();
			
			if ( "changeDate".equalsIgnoreCase(name) ) {
				change.setChangeDate(getNodeValue(child));
			} else if ( "changeDirection".equalsIgnoreCase(name) ) {
				change.setChangeDirection(getNodeValue(child));
			} else if ( "previousPrice".equalsIgnoreCase(name) ) {
				change.setPreviousPrice(getNodeValue(child));
			} else if ( "currentPrice".equalsIgnoreCase(name) ) {
				change.setCurrentPrice(getNodeValue(child));
			} else if ( "percentChange".equalsIgnoreCase(name) ) {
				change.setPercentChange(getNodeValue(child));
			}
		}
		
		return change;
	}
	
	/**
	 * Non-null whenever the node is non-null, even with no recognised children. Names match
	 * case-insensitively, so "displayprice" also sets the display price.
	 */
	private DisplayAttributes parseDisplayAttributes( Node t ) {
		
		DisplayAttributes attributes = null;
		if ( t != null) {
			attributes = new DisplayAttributes();
			NodeList childsList = t.getChildNodes();
			int count = childsList.getLength();
			for ( int i = 0; i < count ; i ++ ) {
				
				Node c = childsList.item(i);
				String name = c.getNodeName();
				
				if ( "listingid".equalsIgnoreCase(name) ) {
					attributes.setListingid( parseListingId(c) );
				} else if ( "beds".equalsIgnoreCase(name) ) {
					attributes.setBeds(getNodeValue(c));
				} else if ( "baths".equalsIgnoreCase(name) ) {
					attributes.setBaths(getNodeValue(c));
				} else if ( "fullbaths".equalsIgnoreCase(name) ) {
					attributes.setFullbaths(getNodeValue(c));
				} else if ( "sqft".equalsIgnoreCase(name) ) {
					attributes.setSqft(getNodeValue(c));
				} else if ( "halfbaths".equalsIgnoreCase(name) ) {
					attributes.setHalfbaths(getNodeValue(c));
				} else if ( "acres".equalsIgnoreCase(name) ) {
					attributes.setAcres(getNodeValue(c));
				} else if ( "listingstatus".equalsIgnoreCase(name) ) {
					attributes.setListingstatus(getNodeValue(c));
				} else if ( "displayPrice".equalsIgnoreCase(name) ) {
					attributes.setDisplayPrice(getNodeValue(c));
				} else if ( "displayPriceShort".equalsIgnoreCase(name) ) {
					attributes.setDisplayPriceShort(getNodeValue(c));
				}
			}
			
		}
		
		return attributes;
	}
	
	/**
	 * The label attribute is optional; the value is the element's own text.
	 */
	private ListingId parseListingId( Node c ) {
		
		ListingId id = null;
		
		if ( c != null ) {
			id = new ListingId();
			NamedNodeMap attributes = c.getAttributes();
			Node namedItem = attributes!=null?attributes.getNamedItem("label"):null;
			if ( namedItem != null ) {
				id.setLabel(namedItem.getNodeValue());
			}
			id.setValue(getNodeValue(c));
		}
		
		return id;
		
	}
	
	/**
	 * Stops at the first <image> child; later ones are ignored.
	 */
	private void doMapIcon( Node t, AbstractPlace p ) {
		NodeList imgs = t.getChildNodes();
		for ( int i = 0; i < imgs.getLength(); i ++ ) {
			Node component = imgs.item(i);
			if ( component.getNodeName().equals("image") ) {
				p.setMapIcon(getNodeValue(component));
				break;
			}
		}
	}
	
	/**
	 * The logoInSearchResult attribute is passed through getNodeValue rather than dereferenced, so
	 * this path does not dereference the attribute node itself. The flag is true only for "true"
	 * in any case.
	 */
	private void parseDisclaimer( Node dnode, AbstractPlace prop ) {
		NodeList nl = dnode.getChildNodes();
		Node logoInSearchResultNode = dnode.getAttributes().getNamedItem("logoInSearchResult");
		String logoInSearchResult = getNodeValue(logoInSearchResultNode);
		prop.setShowDisclimerInSearch(Boolean.parseBoolean(logoInSearchResult));
		for (int i=0; i<nl.getLength(); i++) {
			Node cur = nl.item(i);
			if ( "text".equals(cur.getNodeName()) ) {
				prop.setDisclaimer( parseDisclaimerText(cur) );
			} else if ( "logo".equals(cur.getNodeName()) ) {
				Node imgurl = cur.getFirstChild();
				prop.setDisclaimerLogo(getNodeValue(imgurl));
			}
		}
	}
	
	/**
	 * Joins the DOM node values of the direct children. Text and CDATA nodes contribute, but
	 * element children have a null node value and are dropped; for example "A<b>B</b>C" gives
	 * "AC".
	 */
	private String parseDisclaimerText( Node txt ) {
		
		StringBuilder disclaimer = new StringBuilder();
		NodeList c = txt.getChildNodes();
		for ( int i = 0; i < c.getLength() ; i ++ ) {
			Node cur = c.item(i);
			if ( cur.getNodeValue() != null ) {
				disclaimer.append(cur.getNodeValue());
			}
		}
		return disclaimer.toString();
	}
	
	/**
	 * Coordinates default to 0 and stay 0 when they are missing or unparsable. Address and
	 * coordinates are applied after the loop, so the order of the child elements does not matter
	 * for them.
	 */
	private void parseAddress(Node addr, Location location) {

		String state = null;
		String city = null;
		String zip = null;
		String street = null;
		double lat = 0;
		double lon = 0;
		
		NodeList addp = addr.getChildNodes();
		for (int i = 0; i < addp.getLength(); i++) {
			Node t = addp.item(i);

			if ("state".equals(t.getNodeName())) {
				state = getNodeValue(t);
			} else if ("city".equals(t.getNodeName())) {
				city = getNodeValue(t);
			} else if ("zip".equals(t.getNodeName())) {
				zip = getNodeValue(t);
			} else if ("street".equals(t.getNodeName())) {
				street = getNodeValue(t);
			} else {

				// These checks sit in the else branch, so they run only for names other than
				// state, city, zip and street.
				if ("latitude".equals(t.getNodeName())) {
					lat = parseDouble(getNodeValue(t));
				}

				if ("longitude".equals(t.getNodeName())) {
					lon = parseDouble(getNodeValue(t));
				}

				if ("distance".equals(t.getNodeName())) {
					location.setDistance(getNodeValue(t));
				} else if ("propId".equals(t.getNodeName())) {
					// Each propId adds a bare Property(false) holding only its id; these become
					// the location's places, which parseSearch counts.
					String id = getNodeValue(t);
					Property props = new Property(false);
					props.setId(id);
					location.addPlace(props);
				}
			}
		}
		
		location.setPlaceCoordinates(lat, lon);
		
		location.setAddress(street, city, state, zip);
	}

	/**
	 * Parses/fills out {@link Property} class object
	 */

	protected Property parsePropertyInformation(Node propnode, String id) {

		// Returns null for a null node. The id argument is a default that a <propId> child
		// overrides. Basic info, address, coordinates and unit are collected first and applied
		// after the loop, receiving null for any that were absent.
		String beds = null;
		String full = null;
		String half = null;
		String price = null;
		String state = null;
		String city = null;
		String street = null;
		String zip = null;
		String unit = null;
		double lat = 0;
		double lon = 0;
		Property currentProperty = null;

		if (propnode != null) {

			currentProperty = new Property(true);


			NodeList attributes = propnode.getChildNodes();
			int size = 0;

			if (attributes != null) {
				size = attributes.getLength();
			}
			currentProperty.setId(id);

			for (int i = 0; i < size; i++) {
				Node cur = attributes.item(i);

				final String nodename = cur.getNodeName();

				if ("beds".equals(nodename)) {
					beds = getNodeValue(cur);
				} else if ("fullBaths".equals(nodename)) {
					full = getNodeValue(cur);
				} else if ("halfBaths".equals(nodename)) {
					half = getNodeValue(cur);
				} else if ("listPrice".equals(nodename)) {
					price = getNodeValue(cur);
				} else if ("phoneNumber".equals(nodename)) {
					currentProperty.setCallNumber(getNodeValue(cur));
				} else if ("city".equals(nodename)) {
					city = getNodeValue(cur);
				} else if ("street".equals(nodename)) {
					street = getNodeValue(cur);
				} else if ("state".equals(nodename)) {
					state = getNodeValue(cur);
				} else if ("zip".equals(nodename)) {
					zip = getNodeValue(cur);
				} else if ("courtesy".equals(nodename)) {
					parselistingOffice(currentProperty, cur);
				} else if ("propertyDetail".equals(nodename)) {
					processPropertyDetails(cur.getChildNodes(), currentProperty);
				} else if ("propId".equals(nodename)) {
					currentProperty.setId(getNodeValue(cur));
				} else if ("latitude".equals(nodename)) {
					lat = parseDouble(getNodeValue(cur));
				} else if ("longitude".equals(nodename)) {
					lon = parseDouble(getNodeValue(cur));
				} else if ("unit".equals(nodename)) {
					unit = getNodeValue(cur);
				} else if ("propertyInfo".equals(nodename)) {
					// <propertyInfo> requires a display attribute, which becomes the info
					// section's display name.
					NamedNodeMap attr = cur.getAttributes();
					Node dname = attr.getNamedItem("display");
					currentProperty.setInfoDisplayName(dname.getNodeValue());
					processPropertyInfo(cur.getChildNodes(), currentProperty);
				} else if ("comparableProperties".equals(nodename)) {
					NamedNodeMap attr = cur.getAttributes();
					Node dname = attr.getNamedItem("display");
					// The comparables display name is set only when the element's text is exactly
					// "true"; in that case the display attribute must be present.
					if ("true".equals(getNodeValue(cur))) {
						currentProperty.setCompDisplay(dname.getNodeValue());
					}
				} else if ("displayAttributes".equals(nodename)) {

					DisplayAttributes dis = parseDisplayAttributes(cur);
					currentProperty.setDisplayAttr(dis);

				} else if ( "indicators".equals(nodename) ) {
					
					Indicators indicators = parseIndicators(cur);
					currentProperty.setLongIndicators(indicators);
				}
			}

			currentProperty.setBasicInfo(beds, full, half, price);
			currentProperty.setAddress(street, city, state, zip);

			currentProperty.setPlaceCoordinates(lat, lon);
			currentProperty.setUnit(unit);

		}
		return currentProperty;
	}
	
	/**
	 * Each child of <headerlist> becomes one Header. A childless child such as whitespace text
	 * yields null, which is still added, so the list can contain nulls.
	 */
	private PropertyData parsePropertyData( Node cur ) {
		
		PropertyData returnObj = null;
		NodeList headerNodesList = null;
		
		if ( cur != null ) {
			headerNodesList = cur.getChildNodes();
		}
		
		int size = headerNodesList!=null?headerNodesList.getLength():0;
		if ( size > 0 ) {
			returnObj = new PropertyData();
			List<Header> headers = new ArrayList<Header>();
			for ( int i = 0; i < size ; i ++ ) {
				headers.add(parsePropertyHeader(headerNodesList.item(i)));				
			}
			returnObj.setHeaders(headers);
		}
		
		return returnObj;
	}
	
	private Header parsePropertyHeader( Node item ) {
		
		Header header = null;
		NodeList headerChild = null;
		
		if ( item != null ) {
			headerChild = item.getChildNodes();
		}
		
		int size = headerChild != null ? headerChild.getLength():0;
		if ( size > 0 ) {
			
			header = new Header();
			
			for ( int i = 0; i < size; i ++ ) {
				
				Node child = headerChild.item(i);
				
				final String nodename = child.getNodeName();
				// Names here match exactly and in lower case ("displayname"), unlike the
				// case-insensitive matching in parseDisplayAttributes.
				if ( "displayname".equals(nodename) ) {
					header.setDisplayName(getNodeValue(child));
				} else if ( "expanded".equals(nodename) ) {
					header.setExpanded(Boolean.parseBoolean(getNodeValue(child)));
				} else if ( "requiredaction".equals(nodename) ) {
					header.setRequiredaction(getNodeValue(child));
				} else if ( "subheaderlist".equals(nodename) ) {
					header.setSubHeaders(parseSubHeaders(child));
				}
			}
			
		}
		
		return header;
		
	}
	
	/**
	 * Returns null when there are no children. As with headers, childless children add null
	 * entries to the list.
	 */
	private List<SubHeader> parseSubHeaders( Node child ) {

		List<SubHeader> returnList = null;
		NodeList subHeaders = null;

		if ( child != null) {
			subHeaders = child.getChildNodes();
		}

		int size = subHeaders != null ? subHeaders.getLength() : 0;
		if ( size > 0 ) {

			returnList = new ArrayList<SubHeader>();

			for ( int i = 0; i < size ; i ++ ) {
				returnList.add(parseSubHeader(subHeaders.item(i)));
			}
		}
		return returnList;
	}
	
	/**
	 * Returns null for a childless node. The type attribute is optional.
	 */
	private SubHeader parseSubHeader( Node item ) {

		SubHeader subheader = null;
		NodeList subHeaderList = null;
		if ( item != null ) {
			subHeaderList = item.getChildNodes();
		}

		int size = subHeaderList!=null ? subHeaderList.getLength():0;

		if ( size > 0 ) {

			subheader = new SubHeader();
			NamedNodeMap attributes = item != null ? item.getAttributes():null;
			Node n = attributes!=null ? attributes.getNamedItem("type") : null;
			if ( n != null ) {
				subheader.setType(n.getNodeValue());
			}

			for ( int i = 0; i < size ; i ++ ) {

				Node child = subHeaderList.item(i);

				final String nodename = child.getNodeName();

				if ( "displayname".equals(nodename) ) {
					subheader.setDisplayName(getNodeValue(child));
				} else if ( "expanded".equals(nodename) ) {
					subheader.setExpanded(Boolean.parseBoolean(getNodeValue(child)));
				} else if ( "contentheaderlist".equals(nodename) ) {
					subheader.setContentHeader(parseContentHeaderList(child));
				} else if ( "actionItem".equals(nodename) ) {
					subheader.setActionItem( parseActionItem(child) );
				}
			}
		}

		return subheader;
	}
	
	/**
	 * Returns null for a null or childless node. Its <image> is wrapped in PreDownloadableImage
	 * even when parseImage returns null.
	 */
	private ActionItem parseActionItem( Node node ) {

		ActionItem actionItem = null;

		if ( node == null || !node.hasChildNodes() ) return actionItem;

		NodeList subHeaderList = node.getChildNodes();
		int size = subHeaderList!=null ? subHeaderList.getLength() : 0;

		if ( size > 0 ) {

			actionItem = new ActionItem();

			for ( int i = 0; i < size; i++ ) {

				Node child = subHeaderList.item(i);
				final String nodename = child.getNodeName();
				if ( "actionvalue".equals( nodename ) ) {
					actionItem.setActionvalue(getNodeValue(child));
				} else if ( "type".equals( nodename ) ) {
					actionItem.setType(getNodeValue(child));
				} else if ( "image".equals( nodename ) ) {
					actionItem.setImage(new PreDownloadableImage( parseImage( child ) ));
				}
			}
		}
		return actionItem;
	}

	/**
	 * Parses an image node and return a {@link Image} object with the values
	 * in it.
	 *
	 * @param node image node, may be null
	 * @return <code> Image </code>, or null if the node has no children
	 */
	private Image parseImage( Node node ) {

		// Returns null for a null or childless node. The requested width is half of
		// ProjectUtil.DEVICE_WIDTH, truncated; for example 1081 gives 540.
		Image image = null;

		if ( node == null || !node.hasChildNodes() ) return image;

		NodeList subHeaderList = node.getChildNodes();
		int size = subHeaderList!=null?subHeaderList.getLength():0;

		if ( size > 0 ) {

			image = new Image();
			image.setImageWidth((int)(ProjectUtil.DEVICE_WIDTH*0.5));
			NamedNodeMap attributes = node!=null?node.getAttributes():null;
			// The attribute is looked up by the literal qualified name "xsi:type", not by
			// namespace.
			Node n = attributes!=null ? attributes.getNamedItem("xsi:type") : null;
			if ( n != null ) {
				image.setXsiType(n.getNodeValue());
			}

			for ( int i = 0; i < size ; i++ ) {

				Node child = subHeaderList.item(i);
				final String nodename = child.getNodeName();

				if ( "imageUrl".equals(nodename) ) {
					image.setImageURL(getNodeValue(child));
				} else if ( "lastModified".equals(nodename) ) {
					image.setLastModifed(getNodeValue(child));
				}
			}
		}

		return image;
	}
	
	/**
	 * One ContentHeader per child, in order. Childless children give null entries.
	 */
	private List<ContentHeader> parseContentHeaderList( Node child ) {

		List<ContentHeader> contentHeaders = null;
		NodeList contentHeaderNodes = null;

		if ( child != null ) {
			contentHeaderNodes = child.getChildNodes();
		}

		int size = contentHeaderNodes != null ?
				contentHeaderNodes.getLength() : 0;

		if ( size > 0 ) {
			contentHeaders = new ArrayList<ContentHeader>();
			for ( int i = 0; i < size; i ++ ) {
				contentHeaders.add(parseContentHeader( contentHeaderNodes.item(i) ));
			}
		}

		return contentHeaders;
	}
	
	/**
	 * Returns null for a childless node; otherwise fills the display name and the content data.
	 */
	private ContentHeader parseContentHeader( Node item ) {
		
		ContentHeader contentHeader = null;
		
		NodeList contentNodeList = null;
		if ( item != null ) {
			contentNodeList = item.getChildNodes();
		}
		
		int size = contentNodeList != null ? contentNodeList.getLength():0;
		if ( size > 0 ) {
			
			contentHeader = new ContentHeader();
			
			for ( int i = 0; i < size; i ++ ) {
				
				Node child = contentNodeList.item(i);
				final String nodename = child.getNodeName();
				if ( "displayname".equals(nodename) ) {
					contentHeader.setDisplayName(getNodeValue(child));
				} else if ( "contentdata".equals(nodename) ) {
					contentHeader.setCdata(parseContentData(child));
				}
			}
			
		} 
		
		return contentHeader;
	}
	
	private ContentData parseContentData( Node child ) {

		// A ContentData is created when the displaystyle attribute exists or when there are
		// children. It is null only when both are absent.
		ContentData data = null;
		Node n = null;
		NamedNodeMap attributes = child!=null?child.getAttributes():null;
		n = attributes!=null ? attributes.getNamedItem("displaystyle") : null;

		if ( n != null ) {
			data = new ContentData();
			data.setDisplayStyle(n.getNodeValue());
		}
		NodeList contentDataNodes = null;
		if ( child != null ) {
			contentDataNodes = child.getChildNodes();
		}

		int size = contentDataNodes!=null?contentDataNodes.getLength():0;

		if ( size > 0 ) {

			List<String> contentData = new ArrayList<String>();
			if ( data == null ) {
				data = new ContentData();
			}
			// Every child node contributes one entry in document order, including any whitespace
			// text nodes.
			for ( int i = 0 ; i < size; i ++ ) {
				Node value = contentDataNodes.item(i);
				contentData.add(getNodeValue(value));
			}

			data.setContentData(contentData);
		}

		return data;
	}

	/**
	 * The listing office string is label and value joined by one space; for example label "Listed
	 * by" and value "Main Office" give "Listed by Main Office". With both absent the result is "
	 * ". requiredForPhoto is true only for "true" in any case.
	 */
	private void parselistingOffice(AbstractPlace place, Node rootnode) {

		NodeList comps = rootnode.getChildNodes();
		String label = "";
		String office = "";

		for (int z = 0; z < comps.getLength(); z++) {
			Node component = comps.item(z);
			if (component.getNodeName().equals("label")) {
				label = getNodeValue(component);
			} else if (component.getNodeName().equals("value")) {
				office = getNodeValue(component);
			}else if(component.getNodeName().equals("requiredForPhoto")){
				place.setShowListerInBigPhoto(Boolean.parseBoolean(getNodeValue(component)));
			}
		}
		place.setListingOffice(label + " " + office);
	}

	/**
	 * Each child is one label/value pair. A child lacking either one passes null for it, and text
	 * nodes between pairs pass (null, null).
	 */
	private void processPropertyInfo(NodeList det, Property thisprop) {

		for (int i = 0; i < det.getLength(); i++) {

			NodeList keyvalue = det.item(i).getChildNodes();

			String key = null;
			String value = null;
			for (int j = 0; j < keyvalue.getLength(); j++) {
				if ("label".equals(keyvalue.item(j).getNodeName())) {
					key = getNodeValue(keyvalue.item(j));
				} else if ("value".equals(keyvalue.item(j).getNodeName())) {
					value = getNodeValue(keyvalue.item(j));
				}
			}

			thisprop.addKeyValue(key, value);
		}

	}

	/**
	 * Processes the property information from the xml Builds string array,
	 * List<String[]> with the information and calls
	 * {@link Property#setPropDetails(List)} method to set list of string arrays
	 * to {@link Property} object.
	 *
	 * The list of string arrays contains first string of category name then
	 * series of strings.
	 *
	 * @param det
	 * @param thisprop
	 */
	private void processPropertyDetails(NodeList det, Property thisprop) {

		// Feature categories are collected and set at the end, so a detail block without any still
		// replaces the details with an empty list. Other children update thisprop directly as they
		// are met.
		ArrayList<String[]> rval = new ArrayList<String[]>();
		for (int i = 0; i < det.getLength(); i++) {

			Node cur = det.item(i);
			final String nodename = cur.getNodeName();

			if ("featureCategory".equals(nodename)) {
				String[] t = processFeatureCategory(cur.getChildNodes());
				rval.add(t);
			} else if ( "disclaimer".equals(nodename) ) {
				parseDisclaimer(cur, thisprop);
			} else if ( "images".equals(nodename) ) {
				NodeList t = cur.getChildNodes();
				// The first image becomes the thumbnail and is also the first entry in the image
				// list.
				if ( t.getLength() > 0 ) {
					thisprop.setThumbnail(getNodeValue(t.item(0)));
					for ( int x = 0; x < t.getLength(); x ++ ) {
						Node pic = t.item(x);
						thisprop.addImage(getNodeValue(pic));
					}
				}
			} else if ( "description".equals(nodename) ) {
				NamedNodeMap att = cur.getAttributes();
				// For an element the attribute map is non-null, so the display attribute is
				// required here.
				String s = att != null ? att.getNamedItem("display").getNodeValue() : "";	
				String desc = getNodeValue(cur);
				thisprop.setPropertyDescription(s, desc);
			} else if( "headerlist".equals(nodename) ) {
				PropertyData data = parsePropertyData(cur);
				thisprop.setPropertyData(data);
			}
		}
		thisprop.setPropDetails(rval);
	}

	/**
	 * Produces the category name followed by one string per subCategory. The subCategory's first
	 * child is its title and the rest are its features, joined with "\n \t". For example children
	 * "Rooms", "Kitchen", "Den" give "Rooms:\n \tKitchen\n \tDen", and a title alone gives
	 * "Rooms:\n \t".
	 */
	private String[] processFeatureCategory(NodeList fc) {

		ArrayList<String> v = new ArrayList<String>();
		int i;
		for (i = 0; i < fc.getLength(); i++) {

			Node cur = fc.item(i);
			final String nodename = cur.getNodeName();

			if ("name".equals(nodename)) {
				v.add(getNodeValue(cur));
			} else if ("subCategory".equals(nodename)) {
				NodeList sc = cur.getChildNodes();
				Node nm = sc.item(0);
				int len = sc.getLength();
				StringBuilder sb = new StringBuilder();
				for (int j = 1; j < len; j++) {
					Node ft = sc.item(j);
					sb.append(getNodeValue(ft));
					if (j != len - 1) {
						sb.append("\n \t");
					}
				}
				v.add(getNodeValue(nm) + ":\n \t" + sb.toString());
			}
		}
		String[] rval = new String[v.size()];
		for (i = 0; i < v.size(); i++) {
			rval[i] = v.get(i);

		}
		return rval;
	}

	protected RefineSettings parseRefineOptions(Document d) {
		RefineSettings rsettings = null;
		// Returns null only for a null document; a document with no <refineOptions> gives empty
		// settings.
		if (d == null) {
			rsettings = null;
		} else {

			rsettings = new RefineSettings();

			NodeList categories = d.getElementsByTagName("refineOptions");
			for (int i = 0; i < categories.getLength(); i++) {
				NodeList valuepairs = categories.item(i).getChildNodes();
				NamedNodeMap nm = categories.item(i).getAttributes();
				// type, label and name attributes are required on each <refineOptions>. Only the
				// exact type "COUNTRY" passes true to RefineOption.
				String type = nm.getNamedItem("type").getNodeValue();
				String label = nm.getNamedItem("label").getNodeValue();
				String name = nm.getNamedItem("name").getNodeValue();
				RefineOption opt = null;
				if (type.equals("COUNTRY")) {
					opt = new RefineOption(label, type, name, true); 
				}
				else
				{
					opt = new RefineOption(label, type, name,false); 
				}
				// Each child must hold its key as child 0 and its value as child 1. If several
				// children are marked selected, the last one wins.
				for (int j = 0; j < valuepairs.getLength(); j++) {// each child is a key-value pair of this option
					NodeList cur = valuepairs.item(j).getChildNodes();// first child is the key, second the value
					NamedNodeMap selNode = valuepairs.item(j).getAttributes();
					if (selNode != null) {
						Node n = selNode.getNamedItem("selected");
						if (n != null) {
							String selVal = n.getNodeValue();
							if (Boolean.parseBoolean(selVal)) {
								opt.selectedItemKey = getNodeValue(cur.item(0));
								// The position j counts all child nodes, including any text nodes
								// between pairs, so it matches the order of addKeyVal calls only
								// when there are none.
								opt.selectedItemPosition = j;
							}
						}
					}
					String key = getNodeValue(cur.item(0));
					String value = getNodeValue(cur.item(1));
					opt.addKeyVal(key, value);
				}
				// Sorting runs after every pair has been added, so the stored selected position
				// refers to the order before sorting.
				opt.sortRefineData();
				rsettings.addRefineOption(opt);
			}
		}
		return rsettings;
	}

	/**
	 * Takes the first element with this name at any depth, not only directly under the root. When
	 * none exists, item(0) is null, and callers treat a null result as absent.
	 */
	protected String getTopLevelValue(Document d, String val) {
		Node pc = d.getElementsByTagName(val).item(0);
		return getNodeValue(pc);
	}

	/**
	 * Looks up the "default" attribute of the provided node and checks for a
	 * "true" value. Used to detect the default channel inside the channel list
	 *
	 * @param a
	 *            Node to check
	 * @return true, if attribute was found with value "true", false otherwise
	 */
	protected boolean isDefaultApp(Node a) {

		// Only an exact, case-sensitive "true" counts, unlike the Boolean.parseBoolean checks
		// elsewhere in this class.
		Node def = a.getAttributes().getNamedItem("default");
		return ((def != null) && "true".equals(def.getNodeValue()));
	}

	/**
	 * Returns 0 and logs through CrashReporter when propertyCount is missing or not an integer.
	 */
	private int getLocationSize(NodeList list) {

		int length = 0;

		Node lennode = searchNodeList(list, "propertyCount");

		try {

			String lenstring = getNodeValue(lennode);

			length = Integer.parseInt(lenstring);

		} catch (Exception e) {
			CrashReporter.Log("Exception getting location size");
		}
		return length;
	}

	/**
	 * Returns the first direct child whose name matches exactly, or null when none does.
	 */
	private Node searchNodeList(NodeList list, String searchname) {
		Node node = null;
		for (int i = 0; i < list.getLength(); i++) {
			if (searchname.equals(list.item(i).getNodeName())) {
				node = list.item(i);
				break;
			}
		}
		return node;
	}

}
