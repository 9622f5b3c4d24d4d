package com.lorranix.android.model;

import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Addresses;

import java.util.Map;

/**
 * Property Search Result container.
 *
 */
public class PlaceResults extends AbstractPlace implements Cloneable {
  // active page
  private int currentPage;

  // total number of pages in the results
  private int _lastPage;

  // number of properties in this result
  private int resultSize;

  // total number of properties found on the search
  private int totalProperties;

  // unique id for the search type
  private int _searchType;

  // if an error must be reported
  private boolean _isError;
  
  // application Type
  private int applicationType;
  
  // the host adresses
  private Addresses addresses;

  // search parameters send to the server
  private Map<String, String> searchParameters;

  private String summaryText;

  /**
   * Copies another result set. A null source leaves every field of this class at its default, and
   * it is still passed to the parent constructor.
   */
  public PlaceResults(PlaceResults src) {
    super(src);
    if (src != null) {
      _lastPage = src._lastPage;
      currentPage = src.currentPage;
      resultSize = src.resultSize;
      totalProperties = src.totalProperties;
      _searchType = src._searchType;
      _isError = src._isError;
      applicationType = src.applicationType;
      // The addresses are copied into a new object, so later changes to the copy's addresses do
      // not reach the source.
      if (src.addresses != null) {
        addresses = new Addresses(src.addresses);
      }
      // The parameter map and summary text are shared with the source, so changing the map through
      // either object affects both.
      searchParameters = src.searchParameters;
      summaryText = src.summaryText;
    }
  }

  /**
   * get the page number of the current list
   * 
   * @return the page number of the current list
   */
  public int getCurrentPage() {
    return currentPage;
  }

  /**
   * set the page number of the current list
   * 
   * @param currentPage
   */
  public void setCurrentPage(int currentPage) {
    this.currentPage = currentPage;
  }

  /**
   * return the addresses object containing the servers information for a Place
   * Search Results object
   * 
   * @return the addresses
   */
  public Addresses getAddresses() {
    return addresses;
  }

  /**
   * sets the addresses object containing the servers information for a Place
   * Search Results object
   * 
   * @param addresses
   *            the addresses to set
   */
  public void setAddresses(Addresses addresses) {
    this.addresses = addresses;
  }

  /**
   * set the number of properties on this page
   * 
   * @param size
   *            - the number of properties on this page
   */
  public void setResultSize(int size) {
    resultSize = size;
  }

  /**
   * get the number of properties on this page
   * 
   * @return The number of properties on this page
   */
  public int getResultSize() {
    return resultSize;
  }

  /**
   * set the total number of properties for a search
   * 
   * @param total
   *            - the total number of properties a search
   */
  public void setTotalProperties(int total) {
    totalProperties = total;
  }

  /**
   * get the total number of properties for a search
   * 
   * @return the total number of properties a search
   */
  public int getTotalProperties() {
    return totalProperties;
  }

  /**
   * sets some bookkeeping after a search
   */
  public void init(int len, int setsize, int type, int totalPages) {
    // The arguments are not in field order: setsize becomes the capacity and totalPages the last
    // page, while len is not read at all.
    _lastPage = totalPages;
    _maxCapacity = setsize;
    // The application type is read again here, so it overrides whatever value was passed to the
    // constructor.
    applicationType = ProjectUtil.getAppType();
    _searchType = type;
    _isError = false;
    // Resets the iteration counter to the count index, so stepping through starts from there again
    // after a new search.
    myCurrentCounter = myCountIndex;
  }

  /**
   * Initialize an empty result list for the given application type.
   * 
   * @param appType
   *            - the application type
   */
  public PlaceResults(int appType) {
    super();
    applicationType = appType;
  }

  public PlaceResults() {
    // Without arguments the current application type is used.
    this(ProjectUtil.getAppType());
  }

  /**
   * get the appType to determine the class structure of this object
   */
  public int getApplicationType() {
    return applicationType;
  }

  /**
   * Clones a search place results object. The place results children will not
   * be cloned
   * 
   * @throws CloneNotSupportedException
   */
  public Object clone() throws CloneNotSupportedException {
    // This is the plain Object.clone copy, so reference fields such as the addresses and the
    // parameter map are shared with the clone.
    return super.clone();
  }

  public Map<String, String> getSearchParameters() {
    return searchParameters;
  }

  public void setSearchParameters(Map<String, String> searchParameters) {
    this.searchParameters = searchParameters;
  }

  public String getSummaryText() {
    return summaryText;
  }

  public void setSummaryText(String summaryText) {
    this.summaryText = summaryText;
  }

  public void setLastPage(int last) {
    _lastPage = last;
  }

  public void setSearchType(int type) {
    _searchType = type;
  }

  public void setError(boolean flag) {
    _isError = flag;
  }

  public boolean needsData() {
    // A result list never reports that it needs data. Pages are loaded only through forwardFill.
    return false;
  }

  public boolean isError() {
    return _isError;
  }

  public void setError() {
    _isError = true;
  }

  public int getLastPage() {
    return _lastPage;
  }

  public int getSearchType() {
    return _searchType;
  }

  @Override
  public void reverseFill() {
  }

  @Override
  public void forwardFill() {
    // Moving forward past the loaded places asks the data layer for the next search page.
    DataFacade.nextSearchPage(this);
  }

  /*
   * @see c.s.a.model.AbstractPlace#getPositionText()
   */
  public String getPositionText() {
    StringBuilder posStr = new StringBuilder("View ");
    // Gives text such as "View 3 of 120", the place count against the total number of places.
    posStr.append(placeCount()).append(" of ").append(getTotalPlaces());
    return posStr.toString();
  }

}
