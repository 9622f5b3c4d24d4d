/*
 * Holds one listing or a group of listings: address, price, disclaimer and coordinate text,
 * thumbnail and photo bytes fetched through DataProvider, and an optional fixed-size array of
 * child places that makes a tree. Children go in with addPlace, or into a chosen slot with
 * replace. Each child records its parent, its slot and a running count index, which PlaceIterator
 * and the subclasses' fill methods read to walk and page through the tree. Disclaimer logos and
 * map icons sit in static caches keyed by URL that every instance shares.
 */
package com.lorranix.android.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Indicators;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AbstractPlace implements Cloneable {

	/**
	 * Before a new logo is added, the shared logo cache is emptied if it already holds eight or
	 * more entries.
	 */
	private static final int LOGO_CAPACITY = 7;
	/**
	 * Image requests ask for a height of width times this ratio, so a width of 200 gives a height
	 * of 150.
	 */
	public static final float IMAGE_HEIGHT_RATIO = (float) .75;

	public static final String QUALITY = "0.8";
	public static final String THUMBNAIL_QUALITY = "0.8";

	private BrandingInformation brand;

	protected String _price;
	protected String _street;
	protected String _state;
	protected String _city;
	protected String _zip;
	protected String _lister;
	protected String _unit;
	protected String _distance;
	protected String _disclaimer;

	protected boolean showDisclimerInSearch;

	public boolean isShowDisclimerInSearch() {
		return showDisclimerInSearch;
	}

	public void setShowDisclimerInSearch(boolean showDisclimerInSearch) {
		this.showDisclimerInSearch = showDisclimerInSearch;
	}

	protected String _phoneNumber;
	protected String _description;
	protected double _latitude;
	protected double _longitude;
	protected byte[] _thumbnail;
	protected String _recipLogoUrl;
	protected String _myMapIcon;
	protected String _thumbUrl;

	protected List<byte[]> _bitmapList;
	protected List<String> _imageList;

	protected static DecimalFormat _dollarFormat;
	/**
	 * Keyed by logo URL. A failed download stores nothing, so the same URL is fetched again on the
	 * next call.
	 */
	protected static final Map<String, Bitmap> _disclaimerLogos = new HashMap<String, Bitmap>();
	protected static final Map<String, Bitmap> _mapIcons = new HashMap<String, Bitmap>();

	/**
	 * Allocated at _maxCapacity by the first addPlace or replace. Slots whose page has not been
	 * loaded stay null.
	 */
	protected AbstractPlace[] _subPlaces;
	/**
	 * getTotalPlaces reports this capacity, not the number of children loaded.
	 */
	public int _maxCapacity;
	/**
	 * The next slot addPlace fills. replace does not move it, so isEmpty and isFull count only
	 * sequential adds.
	 */
	protected int _lastIndex = 0;

	public AbstractPlace _parent;
	public int _myIndex;
	/**
	 * This place's position in its parent's running count (see addPlace). myCurrentCounter is the
	 * next value this place hands to a child.
	 */
	protected int myCountIndex = 0;
	protected int myCurrentCounter = 0;
	protected DisplayAttributes displayAttr = null;
	protected Indicators shortIndicators = null;
	protected Indicators longIndicators = null;
	protected boolean showListerInBigPhoto;

	public boolean isShowListerInBigPhoto() {
		return showListerInBigPhoto;
	}

	public void setShowListerInBigPhoto(boolean showListerInBigPhoto) {
		this.showListerInBigPhoto = showListerInBigPhoto;
	}

	public BrandingInformation getBrand() {
		return brand;
	}

	public void setBrand(BrandingInformation brand) {
		this.brand = brand;
	}

	public Indicators getShortIndicators() {
		return shortIndicators;
	}

	public void setShortIndicators(Indicators shortIndicators) {
		this.shortIndicators = shortIndicators;
	}

	public Indicators getLongIndicators() {
		return longIndicators;
	}

	public void setLongIndicators(Indicators longIndicators) {
		this.longIndicators = longIndicators;
	}

	public DisplayAttributes getDisplayAttr() {
		return displayAttr;
	}

	public void setDisplayAttr(DisplayAttributes displayAttr) {
		this.displayAttr = displayAttr;
	}

	/**
	 * The format is static, so only the first construction sets it up. The English locale gives
	 * comma grouping.
	 */
	public AbstractPlace() {
		if (_dollarFormat == null) {
			_dollarFormat = (DecimalFormat) NumberFormat
					.getNumberInstance(Locale.ENGLISH);
			_dollarFormat.applyPattern("$###,###,###");
		}
	}

	public abstract boolean needsData();

	public abstract void forwardFill();

	public abstract void reverseFill();

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * A null other leaves every field at its default. Otherwise the copy shares the thumbnail
	 * array, image lists, indicators and parent with other. Only the child array is new, and its
	 * entries are the same child objects, whose _parent still points at other.
	 */
	public AbstractPlace(AbstractPlace other) {

		if (other != null) {
			this.brand = other.brand;
			this._price = other._price;
			this._street = other._street;
			this._state = other._state;
			this._city = other._city;
			this._zip = other._zip;
			this._lister = other._lister;
			this._unit = other._unit;
			this._distance = other._distance;
			this._disclaimer = other._disclaimer;
			this.showDisclimerInSearch = other.showDisclimerInSearch;
			this._phoneNumber = other._phoneNumber;
			this._description = other._description;
			this._latitude = other._latitude;
			this._longitude = other._longitude;
			this._thumbnail = other._thumbnail;
			this._recipLogoUrl = other._recipLogoUrl;
			this._myMapIcon = other._myMapIcon;
			this._thumbUrl = other._thumbUrl;
			this._bitmapList = other._bitmapList;
			this._imageList = other._imageList;
			this.showListerInBigPhoto = other.showListerInBigPhoto;

			if (other._subPlaces != null) {
				this._subPlaces = new AbstractPlace[other._subPlaces.length];
				for (int i = 0; i < other._subPlaces.length; i++) {
					this._subPlaces[i] = other._subPlaces[i];
				}
			}
			this._maxCapacity = other._maxCapacity;
			this._lastIndex = other._lastIndex;
			this._parent = other._parent;
			this._myIndex = other._myIndex;
			this.myCountIndex = other.myCountIndex;
			this.myCurrentCounter = other.myCurrentCounter;
			this.displayAttr = other.displayAttr;
			this.shortIndicators = other.shortIndicators;
			this.longIndicators = other.longIndicators;
		}
	}

	/**
	 * Goes through the setters, so values are normalised again. The price becomes loc's display
	 * price from getPrice rather than its _price. Thumbnail bytes are deep-copied only when loc
	 * has some; otherwise this place keeps its own. Children, parent, slot, unit, phone number,
	 * brand and image lists are not copied.
	 */
	public void copyFrom(AbstractPlace loc) {
		this.setAddress(loc.getStreet(), loc.getCity(), loc.getState(),
				loc.getZip());
		this.setDistance(loc.getDistance());
		this.setPrice(loc.getPrice());
		this.setDisclaimer(loc.getDisclaimer());
		this.setDescription(loc.getDescription());
		this.setListingOffice(loc.getLister());
		this.setPlaceCoordinates(loc.getLatitude(), loc.getLongitude());
		this.setThumbnail(loc._thumbUrl);
		this._myMapIcon = loc._myMapIcon;
		
		this.setDisplayAttr(loc.getDisplayAttr());
		this.setLongIndicators(loc.getLongIndicators());
		this.setShortIndicators(loc.getShortIndicators());
		this.showListerInBigPhoto = loc.showListerInBigPhoto;

		if (loc._thumbnail != null) {
			this._thumbnail = new byte[loc._thumbnail.length];
			System.arraycopy(loc._thumbnail, 0, this._thumbnail, 0,
					loc._thumbnail.length);
		}

		this._recipLogoUrl = loc._recipLogoUrl;
		this.showDisclimerInSearch = loc.showDisclimerInSearch;
		this.myCurrentCounter = loc.myCurrentCounter;
		this.myCountIndex = loc.myCountIndex;
	}

	public void copyThumbnail(AbstractPlace p) {
		this._thumbnail = new byte[p._thumbnail.length];

		System.arraycopy(p._thumbnail, 0, this._thumbnail, 0,
				p._thumbnail.length);

	}

	public int getMyCountIndex() {
		return myCountIndex;
	}

	/**
	 * Null children and adds past capacity are ignored. A child with capacity above one reserves a
	 * block of count values the size of its capacity and numbers its own children from the block's
	 * start; any other child takes one value. Example: with the counter at 0, a single place gets
	 * index 0 and the counter moves to 1; a group of capacity 5 then gets index 1, and the counter
	 * moves to 6.
	 */
	public void addPlace(AbstractPlace p) {
		if (_subPlaces == null) {
			_subPlaces = new AbstractPlace[_maxCapacity];
		}
		if (p != null && (_lastIndex < _maxCapacity)) {
			p._parent = this;
			p._myIndex = _lastIndex;
			_subPlaces[_lastIndex] = p;

			if (p.getTotalPlaces() > 1) {
				p.myCountIndex = myCurrentCounter;
				p.myCurrentCounter = myCurrentCounter;
				myCurrentCounter += p.getTotalPlaces();
			} else {
				p.myCurrentCounter = myCurrentCounter;
				p.myCountIndex = myCurrentCounter++;
			}

			_lastIndex += 1;
		}
	}

	/**
	 * Fills any slot, for pages loaded out of order, without advancing _lastIndex. The count index
	 * is the current counter plus the position, so counter 10 and slot 3 give 13. Null children
	 * and out-of-range positions are ignored.
	 */
	public void replace(int position, AbstractPlace p) {
		if (_subPlaces == null) {
			_subPlaces = new AbstractPlace[_maxCapacity];
		}
		if (p != null && position >= 0 && position < _subPlaces.length) {
			p._parent = this;
			p._myIndex = position;
			_subPlaces[position] = p;
			p.myCountIndex = myCurrentCounter + position;
		}
	}

	public boolean isEmpty() {
		return _subPlaces == null || _lastIndex < 1 || _maxCapacity < 1;
	}

	public boolean isFull() {
		return _subPlaces != null && (_lastIndex == _maxCapacity);
	}

	public int placeCount() {
		int rval = 0;
		if (_subPlaces != null) {
			for (AbstractPlace p : _subPlaces) {
				if (p != null) {
					rval = rval + 1;
				}
			}
		}
		return rval;
	}

	/**
	 * Expects a non-negative index. Returns null for an unallocated array, an index at or past
	 * capacity, or an unloaded slot.
	 */
	public AbstractPlace getPlace(int i) {
		return (_subPlaces != null && i < _maxCapacity) ? _subPlaces[i] : null;
	}

	public void addImage(String url) {
		if (_imageList == null) {
			_imageList = Collections
					.synchronizedList(new ArrayList<String>());
		}
		_imageList.add(url);
	}

	/**
	 * A plain digit string is formatted, so "250000" becomes "$250,000". Text that already
	 * contains a dollar sign or a comma is returned unchanged, as is anything Long.parseLong
	 * rejects, which is also logged. Expects non-null input.
	 */
	protected String formatAsCurrency(String inval) {
		String rval = inval;
		if (inval.indexOf('$') < 0 && inval.indexOf(',') < 0) {
			try {
				rval = _dollarFormat.format(Long.parseLong(inval));
				rval = "$" + rval.substring(1);
			} catch (Exception e) {
				CrashReporter.Log("Exception converting currency "
						+ CrashReporter.getStackTrace(e));
			}
		}
		return rval;
	}

	public void setAddress(String streetarg, String cityarg, String statearg,
			String ziparg) {
		_street = streetarg;
		_state = statearg;
		_city = cityarg;
		_zip = ziparg;
	}

	public void setPlaceCoordinates(double lat, double lon) {
		_latitude = lat;
		_longitude = lon;
	}

	public void setListingOffice(String office) {
		_lister = office;
	}

	public void setDisclaimer(String txt) {
		_disclaimer = (txt == null ? "" : txt);
	}

	/**
	 * The URL is recorded even when the download fails, and getDisclaimerLogo then returns null.
	 * The request appends ProjectUtil.getBRLogoSize() to the URL.
	 */
	public void setDisclaimerLogo(String logourl) {
		_recipLogoUrl = logourl;
		if (!_disclaimerLogos.containsKey(logourl) && logourl != null) {
			if (_disclaimerLogos.size() > LOGO_CAPACITY) {
				_disclaimerLogos.clear(); // Start over and clean up
			}
			Bitmap bm = DataProvider.downloadBitmap(logourl +
					ProjectUtil.getBRLogoSize());
			if (bm != null) {
				_disclaimerLogos.put(logourl, bm);
			}
		}
	}

	public void setPrice(String price) {
		_price = price;
	}

	/**
	 * Keeps at most three characters and appends " mi", so "0.75" becomes "0.7 mi". A null or
	 * blank argument keeps the old distance.
	 */
	public void setDistance(String d) {
		if (d != null && d.trim().length() > 0) {
			_distance = d.substring(0, (d.length() > 3 ? 3 : d.length())) +
					" mi";
		}
	}

	public void setCallNumber(String num) {
		_phoneNumber = num;
	}

	/**
	 * Must run before the first addPlace or replace, because the child array is sized from it only
	 * once.
	 */
	public void setMax(int max) {
		_maxCapacity = max;
	}

	/**
	 * If "Listing" first appears after position 1, a space is put before every occurrence: "Nice
	 * homeListing provided" becomes "Nice home Listing provided".
	 */
	public void setDescription(String desc) {
		if (desc.indexOf("Listing") > 1) {
			_description = desc.replace("Listing", " Listing");
		} else {
			_description = desc;
		}
	}

	public void setThumbnail(String img) {
		_thumbUrl = img;
	}

	public byte[] downloadThumbnail() {
		int size = ProjectUtil.getPropertyIconSize();
		return downloadThumbnail((int) (size * IMAGE_HEIGHT_RATIO), size);
	}

	/**
	 * Clearing the cached bytes forces a new download even when a good thumbnail is held.
	 */
	public byte[] reDownloadThumbnail(int height, int width) {
		_thumbnail = null;
		return downloadThumbnail(height, width);
	}

	/**
	 * There are three cases. With a URL and no usable bytes (none, or fewer than 100), it
	 * downloads. With no URL, it switches to the generic property image URL and recurses once into
	 * the first case. Otherwise it returns the cached bytes. A width of zero or less leaves out
	 * the width parameter.
	 */
	public byte[] downloadThumbnail(int height, int width) {
		byte[] bs = null;
		if (_thumbUrl != null && (_thumbnail == null || _thumbnail.length < 100)) {
			// Parameters are added with "&", so the URL must already carry a query string, as the
			// fallback ending in "?" does.
			StringBuilder sb = new StringBuilder(_thumbUrl).append("&height=")
					.append(height)
					.append((width > 0) ? ("&width=" + width) : "")
					.append("&quality=").append(THUMBNAIL_QUALITY);
			// Up to two download attempts
			for (int i = 0; i < 2; i++) {
				// A null or empty result triggers the second try. A result of one to ten bytes
				// ends the loop but is still rejected below.
				bs = DataProvider.downloadBitmapBytes(sb.toString());
				if (bs != null && bs.length > 0) {
					break;
				}
			}
			// Results of ten bytes or fewer count as missing, and NO_PHOTO is stored as a PNG
			// instead, scaled only when both sizes are positive. The method still returns the
			// download result, so the placeholder is reached through getThumbnail.
			if (bs != null && bs.length > 10) {
				_thumbnail = bs;
			} else {
				// Return place holder if real thumbnail not found
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if (width > 0 && height > 0) {
					Bitmap bmp = Bitmap.createScaledBitmap(
							ProjectUtil.NO_PHOTO, width, height, false);
					bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				} else {
					ProjectUtil.NO_PHOTO.compress(Bitmap.CompressFormat.PNG, 100,
							baos);
				}
				_thumbnail = baos.toByteArray();
			}
		} else if (_thumbUrl == null) {
			// Fall back to the generic property image URL for use in the
			// list and map
			setThumbnail(DataProvider._baseUrl + "PropertyImage.action?");
			bs = downloadThumbnail(height, width);
		} else {
			bs = _thumbnail;
		}
		return bs;
	}

	public void setMapIcon(String url) {
		_myMapIcon = url;
		if (url != null && !_mapIcons.containsKey(url)) {
			Bitmap bm = DataProvider.downloadBitmap(url);
			if (bm != null) {
				_mapIcons.put(url, bm);
			}
		}
	}

	public String getThumbnailUrl() {
		return _thumbUrl;
	}

	public Bitmap getMapIcon() {
		return _mapIcons.get(_myMapIcon);
	}

	public int getTotalPlaces() {
		return _maxCapacity;
	}

	public String getCallNumber() {
		return (_phoneNumber == null ? "" : _phoneNumber);
	}

	public Bitmap getThumbnail() {
		Bitmap bm = null;
		if (_thumbnail != null && _thumbnail.length > 0) {
			bm = BitmapFactory.decodeByteArray(_thumbnail, 0, _thumbnail.length);
		}
		return bm;
	}

	public double getLatitude() {
		return _latitude;
	}

	public double getLongitude() {
		return _longitude;
	}

	/**
	 * Reads the display attributes rather than the value given to setPrice, and returns the empty
	 * string when none are attached.
	 */
	public String getPrice() {
		if (displayAttr != null) {
			return displayAttr.getDisplayPrice();
		} else {
			return "";
		}
	}

	public String getDescription() {
		return (_description == null ? "" : _description);
	}

	public String getStreet() {
		return (_street == null ? "" : _street);
	}

	public String getState() {
		return (_state == null ? "" : _state);
	}

	public String getZip() {
		return (_zip == null ? "" : _zip);
	}

	public String getCity() {
		return (_city == null ? "" : _city);
	}

	public String getUnit() {
		return _unit;
	}

	/**
	 * Street "1 Main St", city "Springfield", state "IL" and zip "62701" give "1 Main
	 * St\nSpringfield, IL 62701".
	 */
	public String getAddress() {
		StringBuilder addr = new StringBuilder(_street);
		addr.append("\n");
		addr.append(_city).append(", ");
		addr.append(_state).append(" ");
		addr.append(_zip);
		return addr.toString();
	}

	public String getLister() {
		return (_lister == null ? "" : _lister);
	}

	public String getDisclaimer() {
		return (_disclaimer == null ? "" : _disclaimer);
	}

	public Bitmap getDisclaimerLogo() {
		return _disclaimerLogos.get(_recipLogoUrl);
	}

	public String getDisclaimerLogoURL() {
		return _recipLogoUrl;
	}

	public String getDistance() {
		return (_distance == null ? "" : _distance);
	}

	public boolean hasImages() {
		return _imageList != null && _imageList.isEmpty() == false;
	}

	/**
	 * Resumes from the number of images already held, so repeated calls fetch only the rest. The
	 * listener is told after each attempt, whether or not it succeeded. After clearBitmapList, the
	 * next call starts again from the first image.
	 */
	public void fetchImages(UpdateListener ul) {
		if (_imageList != null) {
			if (_bitmapList == null) {
				_bitmapList = Collections
						.synchronizedList(new ArrayList<byte[]>());
			}
			for (int i = _bitmapList.size(); i < _imageList.size(); i++) {
				downloadImage(i);
				if (ul != null)
					ul.newUpdate();
			}
		}
	}

	private void downloadImage(int index) {
		int size = ProjectUtil.getPropertyIconSize();
		StringBuilder imgurl = new StringBuilder(_imageList.get(index));
		imgurl.append("&height=").append((int) (size * IMAGE_HEIGHT_RATIO));
		imgurl.append("&width=").append(size);
		imgurl.append("&quality=").append(QUALITY);
		byte[] rawimg = DataProvider.downloadBitmapBytes(imgurl.toString());
		if (rawimg != null) {
			_bitmapList.add(rawimg);
		}
	}

	/**
	 * Downloads and decodes one photo at the given width without storing it. Returns null for an
	 * index past the list or a failed download.
	 */
	public Bitmap downloadImageBitmap(int index, int IMAGE_SIZE) {
		Bitmap bitmap = null;

		if (_imageList != null && _imageList.size() > index) {
			StringBuilder imgurl = new StringBuilder(_imageList.get(index));
			imgurl.append("&height=").append(
					(int) (IMAGE_SIZE * IMAGE_HEIGHT_RATIO));
			imgurl.append("&width=").append(IMAGE_SIZE);
			imgurl.append("&quality=").append(QUALITY);
			byte[] rawimg = DataProvider.downloadBitmapBytes(
					imgurl.toString());

			if (rawimg != null) {
				bitmap = BitmapFactory.decodeByteArray(rawimg, 0, rawimg.length);
			}
		}
		return bitmap;
	}

	public int getImageCount() {
		return (_imageList == null ? 0 : _imageList.size());
	}

	/**
	 * An out-of-range index gives the empty string here, but null from getImageUrl.
	 */
	public String imageUrlAt(int i) {
		return (_imageList != null && _imageList.size() > i) ? _imageList
				.get(i) : "";
	}

	public Bitmap getImage(int i) {
		Bitmap bitmap = null;
		if (_bitmapList != null && i < _bitmapList.size()) {
			byte[] data = _bitmapList.get(i);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return bitmap;
	}

	public String getImageUrl(int i) {
		return (_imageList != null && _imageList.size() > i) ? _imageList
				.get(i) : null;
	}

	public void clearBitmapList() {
		_bitmapList = Collections.synchronizedList(new ArrayList<byte[]>());
	}

	public static interface UpdateListener {

		public void newUpdate();

	}

}
