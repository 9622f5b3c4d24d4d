package com.lorranix.android.model;

import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.PropertyData;

import java.util.ArrayList;
import java.util.List;

/**
 * A property class. A property is a more detailed place. It adds beds, baths,
 * property details and allow you to fill in data about the place.
 */

public class Property extends AbstractPlace {
  private String _beds;
  private String _fullBaths;
  private String _halfBaths;
  private String _infoName;
  private String _compName;
  private String _propertyId;
  private boolean _complete;
  private boolean _isError;
  private String _unitNum;

  public List<String[]> _detailCategories = new ArrayList<String[]>();
  public List<String[]> _propInfoPairs = new ArrayList<String[]>();

  private PropertyData propertyData;

  /**
   * Constructor for a basic Property. This can be inflated using selfGetData
   * 
   * @param complete
   *            - whether the data object is fully formed or not.
   */
  public Property(boolean complete) {
    super();

    // An incomplete property fetches its full data on the next fill.
    _complete = complete;
    _isError = false;
    myCurrentCounter = myCountIndex;
  }

  public PropertyData getPropertyData() {
    return propertyData;
  }

  public void setPropertyData(PropertyData propertyData) {
    this.propertyData = propertyData;
  }

  /**
   * Copies important info between same Place type classes
   * 
   * @param loc
   */
  public void copyFrom(Property loc) {
    // Half baths and the id are copied, but beds, full baths and the detail lists are not.
    _halfBaths = loc._halfBaths;
    super.copyFrom(loc);
    _propertyId = loc._propertyId;
  }

  /**
   * @return true if this object needs data, false otherwise.
   */
  @Override
  public boolean needsData() {
    return !_complete;
  }

  /**
   * sets the completeness of this object
   * 
   * @param complete
   */
  public void setComplete(boolean complete) {
    _complete = complete;
  }

  /**
   * sets the property info header for this property.
   * 
   * @param infoDisplay
   */
  public void setInfoDisplayName(String infoDisplay) {
    _infoName = infoDisplay;
  }

  /**
   * sets the company trackable property id
   * 
   * @param propertyId
   */
  public void setId(String propertyId) {
    _propertyId = propertyId;
  }

  /**
   * Sets the company display name for this property
   * 
   * @param companyDisplay
   */
  public void setCompDisplay(String companyDisplay) {
    _compName = companyDisplay;
  }

  /**
   * sets the basic information for this property
   * 
   * @param beds
   * @param fullBaths
   * @param halfBaths
   * @param price
   */
  public void setBasicInfo(String beds, String fullBaths, String halfBaths,
      String price) {
    _beds = beds;
    _price = price;
    _fullBaths = fullBaths;
    _halfBaths = halfBaths;
  }

  /**
   * sets the unit number for this property
   * 
   * @param unit
   */
  public void setUnit(String unit) {
    _unitNum = unit;
  }

  /**
   * places the description into the detail list
   * 
   * @param descripName
   * @param descrip
   */
  public void setPropertyDescription(String descripName, String descrip) {
    // The list is created again here because it is a public field and can be set to null from
    // outside.
    if (_detailCategories == null)
      _detailCategories = new ArrayList<String[]>();
    _detailCategories.add(new String[] { descripName, descrip });
  }

  /**
   * use this if you already have some detail
   * 
   * @param detailCats
   *            list of string arrays where each line is a name, value pair.
   */
  public void setPropDetails(List<String[]> detailCats) {
    // When the list is null, the caller's list is adopted as it is, so later additions also change
    // the caller's list.
    if (_detailCategories == null)
      _detailCategories = detailCats;
    else {
      for (int i = 0; i < detailCats.size(); ++i) {
        _detailCategories.add(detailCats.get(i));
      }
    }
  }

  /**
   * used to add additional info to this property.
   * 
   * @param key
   *            the lookup term to get the information from
   * @param value
   *            the actual value to be retrieved
   */
  public void addKeyValue(String key, String value) {
    _propInfoPairs.add(new String[] { key, value });
  }

  /**
   * get the info header
   * 
   * @return String - the info list header
   */
  public String getInfoHeader() {
    return (_infoName == null ? "" : _infoName);
  }

  /**
   * return the basic display info about the property.
   * 
   * @return String - beds - baths
   */
  public String getBasicDisplay() {
    StringBuilder basic = new StringBuilder("");
    // The line is dropped only when both beds and full baths are exactly "0". A null value still
    // goes through and is printed as "null".
    if (!"0".equals(_beds) || !"0".equals(_fullBaths)) {
      basic.append(_beds).append(" Beds, ");
      // Any non-empty half-bath value adds a "+" to the full baths, for example "3 Beds, 2+
      // Baths".
      if (!(_halfBaths == null || _halfBaths.equals(""))) {
        basic.append(_fullBaths).append("+");
      } else
        basic.append(_fullBaths);
      basic.append(" Baths");
    }
    return basic.toString();
  }

  /**
   * get the display name of the company running this property
   * 
   * @return String
   */
  public String getCompName() {
    return (_compName == null ? "" : _compName);
  }

  public String getPropertyId() {
    return _propertyId;
  }

  /**
   * return the unit number for this property
   */
  public String getUnit() {
    return _unitNum == null ? "" : _unitNum;
  }

  /**
   * lookup a value from a key.
   * 
   * @param key
   *            the key to use.
   * @return String Object.
   */
  public String findValueFromKey(String key) {
    String rval = null;
    for (int i = 0; i < _propInfoPairs.size(); ++i) {
      String[] temp = _propInfoPairs.get(i);
      // The first matching key wins. Null is returned when the key is missing. A pair stored with
      // a null key throws here.
      if (temp[0].equals(key)) {
        rval = temp[1];
        break;
      }
    }
    return rval;
  }

  /**
   * keeps only the first image
   */
  public void cleanupImages() {
    // Keeps only the first image and drops the rest of the bitmap list.
    if (hasImages() && _bitmapList != null && !_bitmapList.isEmpty()) {
      byte[] firstImage = _bitmapList.get(0);
      clearBitmapList();
      // The first image is put back after clearing, which expects clearBitmapList to leave the
      // list non-null.
      _bitmapList.add(0, firstImage);
    }
  }

  public String getPrice() {
    // This uses the display attributes, not the _price set by setBasicInfo. It is empty when there
    // are no display attributes.
    return (displayAttr != null ? displayAttr.getDisplayPrice() : "");
  }

  /**
   * Get a new iterator for this object.
   * 
   * @return an iterator
   */
  public PlaceIterator getIterator() {
    return new PlaceIterator(this);
  }

  @Override
  public void forwardFill() {
    selfGetData();
  }

  @Override
  public void reverseFill() {
    selfGetData();
  }

  public boolean dataError() {
    return _isError;
  }

  public void clearError() {
    _isError = false;
  }

  public void selfGetData() {
    PlaceResults pr = ProjectUtil.getSearchPlaceResults(this);
    // Without a search result the search type is sent as -1.
    Property temp = DataFacade.getOneProperty(_propertyId,
        (pr != null ? pr.getSearchType() : -1));
    // The record counts as an error unless a property came back and the data layer reports no
    // error. On error the current fields stay as they are.
    if (temp != null && !(DataFacade.error())) {
      _isError = false;
      setAddress(temp.getStreet(), temp.getCity(), temp.getState(),
          temp.getZip());
      setBasicInfo(temp._beds, temp._fullBaths, temp._halfBaths, temp._price);
      setCallNumber(temp._phoneNumber);
      setCompDisplay(temp.getCompName());
      setDisclaimer(temp.getDisclaimer());
      setDistance(temp.getDistance());
      setInfoDisplayName(temp.getInfoHeader());
      setUnit(temp.getUnit());
      setDisplayAttr(temp.getDisplayAttr());
      setPlaceCoordinates(temp.getLatitude(), temp.getLongitude());
      // The lists are shared with the fetched object, not copied.
      _detailCategories = temp._detailCategories;
      _propInfoPairs = temp._propInfoPairs;
      _imageList = temp._imageList;
      _recipLogoUrl = temp._recipLogoUrl;
      setBrand(temp.getBrand());
      longIndicators = temp.getLongIndicators();
      propertyData = temp.getPropertyData();
      showListerInBigPhoto = temp.isShowListerInBigPhoto();
      // An existing description is kept. The fetched one is used only when the current one is null
      // or empty.
      if (_description == null || _description.equals(""))
        setDescription(temp.getDescription());
      _complete = true;
    } else
      _isError = true;
  }
}
