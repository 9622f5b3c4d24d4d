/*
 * Builds the scrolling detail screen for one property listing as a list adapter whose rows are
 * assembled in code. getView picks each row by position: a navigation header with prev/next
 * buttons, a cached photo gallery, the property-info table, the description, the additional
 * features, an optional comparison list and closing rows for a schools entry and a disclaimer.
 * getCount decides how many rows exist and sets c21ItemsCount, which getView then reads, so the
 * count must be taken before the trailing rows are placed. Expand/collapse state per row lives in
 * flagMap and is read on every rebuild, and gallery bitmaps arrive later through updatePictures
 * into the shared GalleryAdapter.
 */
package com.lorranix.android.results.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.util.ProjectUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PropertyAdapter extends AbstractResultAdapter {
	protected final Property _currentProperty;
	// the two elements that always appear at the top
	public static final int TOP_VIEW_COUNT = 2;
	/**
	 * Horizontal padding in pixels applied to both sides of every gallery cell.
	 */
	public static final int GALLERY_PADDING = 12;
	private static final int LEFT_PADDING = 10;
	/**
	 * Longest unit string still appended to the street in the header; longer units are left out.
	 */
	protected static final int UNIT_CUTOFF = 5;
	/**
	 * Placeholder shared by all instances; built once in setupTopView and shown by the gallery for
	 * images not yet supplied.
	 */
	protected static Bitmap _downloadingBitmap;
	protected final View.OnClickListener _nextlisten, _prevlisten;
	private final OnItemClickListener _galleryListen;
	private GalleryAdapter _galleryData;
	private RelativeLayout glayout = null;
	/**
	 * Set to 1 by getCount when the build flag is on, and then used by getView to place the
	 * schools row before the disclaimer.
	 */
	protected int c21ItemsCount = 0;

	/**
	 * Base left inset in pixels; detail rows are indented by this plus leftMarginIncrement, 10 + 5
	 * = 15 by default.
	 */
	protected int leftMarginStart = LEFT_PADDING;
	protected int leftMarginIncrement = 5;
	/**
	 * Running id counter; each section build pre-increments it, so the first built section gets id
	 * 11 and ids keep rising on every rebuild.
	 */
	protected int COMPONENT_IDS = 10;
	protected int listFontSize = ProjectUtil.getMenuFontHeight();
	/**
	 * Row position to expanded flag; positions absent from the map read as collapsed.
	 */
	protected Map<Integer, Boolean> flagMap;
	protected Activity act;

	/**
	 * Comparison places supplied by setCompareProp; stays null until then, and row 5 shows only
	 * its title while null.
	 */
	private PlaceResults returnArray;

	public PropertyAdapter(Activity a, Property p, OnClickListener nextlistner, OnClickListener prevlistner,
			OnItemClickListener glisten, BrandingInformation _currentBrand) {
		// Bare assignment of the shared references; the listeners are attached later to buttons
		// and the gallery as rows are built.
		_currentProperty = p;
		act = a;
		_nextlisten = nextlistner;
		_prevlisten = prevlistner;
		_galleryListen = glisten;
		// set 2, 3, 4
		flagMap = new HashMap<Integer, Boolean>();
		flagMap.put(2, true);
		flagMap.put(3, true);
		flagMap.put(4, true);
		this._currentBrand = _currentBrand;
		// Colors come from the brand when one is given, otherwise from app resources, and are used
		// by every row built afterwards.
		bgColor = (_currentBrand != null) ? _currentBrand.getBackgroundColor() : a.getResources().getColor(
				R.color.app_background);
		textColor = (_currentBrand != null) ? _currentBrand.getTextColor() : a.getResources().getColor(
				R.color.app_text_color);

	}

	/** Used to expand/collapse nodes in the list */
	public void setClickSelection(Integer pos) {
		// Toggles the stored flag: a missing or false entry becomes true and true becomes false,
		// so a first tap on row 5 expands it.
		Boolean b = flagMap.get(pos);
		b = (b == null || b == false);
		flagMap.put(pos, b);
	}

	public boolean getSelectFlag(Integer pos) {
		// Missing entries are reported as false rather than null, keeping unboxing in callers from
		// failing.
		Boolean b = flagMap.get(pos);
		b = (b == null) ? false : b;
		return b;

	}

	public void updatePictures(Map<Integer, Bitmap> _displayImgs) {
		// Does nothing until row 1 has been built, because the gallery adapter is created lazily
		// in setupPicView.
		if (_galleryData != null)
			_galleryData.setBitmaps(_displayImgs);
	}

	@Override
	public int getCount() {
		// Six fixed rows are positions 0 to 4 plus the disclaimer; the build flag and a nonempty
		// comparison name each add one.
		int count = 6;
		// Side effect: records c21ItemsCount here, which getView depends on to place the schools
		// row.
		if (Boolean.parseBoolean(act.getString(R.string.is_c21_build))) {
			count += 1;
			c21ItemsCount = 1;
		}
		String compare = _currentProperty.getCompName();
		// A null or empty comparison name leaves the comparison row out of the count.
		if (compare != null && compare.length() > 0)
			count += 1;
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Rows are built straight from the current property, so there is no item object and no
		// stable id to return.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	/** 
	 * Because I need to support the ability to navigate in Properties, I need
	 * to always have a row with some information to get back to the other
	 * Properties. This goes into the 0 spot and the picture into the 1st spot
	 */
	public View getView(int position, View recycleview, ViewGroup parent) {
		View returnView;
		String [] ss = null;
		
		Context c = parent.getContext();
		String compare = _currentProperty.getCompName();
		// Example with the build flag on and a comparison name: count is 8, positions 0 to 5 as
		// listed, 6 is the schools row and 7 the disclaimer. With neither, count is 6 and position
		// 5 becomes the disclaimer.
		if (position == 0)
			returnView = setupNavigationView(c);
		else if (position == 1)
			returnView = setupPicView(c);
		else if (position == 2)
			returnView = setupPropertyInfo(c, _currentProperty.getInfoHeader(), _currentProperty._propInfoPairs,
					getSelectFlag(position));
		else if (position == 3)
			returnView = setupDiscriptionInfo(c,
					_currentProperty._detailCategories.size() > 0 ? _currentProperty._detailCategories.get(0) : ss ,
					getSelectFlag(position));
		else if (position == 4)
			returnView = setupAdditionalInfo(c, _currentProperty._detailCategories, getSelectFlag(position));
		else if (position == 5 && compare != null && compare.length() > 0)
			returnView = showCompareProp(c, _currentProperty.getCompName(), returnArray, getSelectFlag(position));
		else if (position == getCount() - 1)
			returnView = getDisclaimerView(_currentProperty.getDisclaimer(), _currentProperty.getDisclaimerLogo(),
					parent.getContext(), true);// one more below
		else if (c21ItemsCount > 0 && position == getCount() - 2)// two more
																	// below
			returnView = makeOptionsView("Area Schools", null, c);
		else
			returnView = new LinearLayout(c);

		// Applied on every call, including to the cached gallery layout that is returned again.
		returnView.setPadding(0, 5, 0, 0);
		return returnView;
	}

	private View makeOptionsView(String titletxt, String detail, Context parent) {
		RelativeLayout layout = new RelativeLayout(parent);
		TextView tv = new TextView(parent);
		tv.setText(titletxt);
		tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The millisecond clock, truncated to int, gives the title an id so the detail view can be
		// positioned below it.
		tv.setId((int) System.currentTimeMillis());
		tv.setTextSize(listFontSize);
		tv.setTextColor(textColor);
		layout.addView(tv);
		// With a null detail only the title is added.
		if (detail != null) {
			TextView tvDet = new TextView(parent);
			tvDet.setTextColor(textColor);
			tvDet.setPadding(5, 1, 0, 4);
			tvDet.setText(detail);
			RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParms.addRule(RelativeLayout.BELOW, tv.getId());
			layout.addView(tvDet, layoutParms);
		}
		return layout;
	}

	/**
	 * Setup the top row, first get price, beds baths. If the number of street
	 * address items is short we can add it on this row
	 */
	private LinearLayout setupNavigationView(Context parentHandle) {
		LinearLayout v = (LinearLayout) android.view.View.inflate(parentHandle, R.layout.prop_nopic, null);
		setupTopView(v, parentHandle);
		return v;
	}

	protected void setupTopView(LinearLayout v, Context parentHandle) {
		TextView tva = (TextView) v.findViewById(R.id.AddressText);
		tva.setTextSize(DISCLAIMER_FONT_SIZE);
		tva.setTextColor(textColor);
		// Example: street "Main St" with unit "12B" shows "Main St 12B"; a unit of "Suite 400", 9
		// characters, is beyond the cutoff and only the street is shown.
		if (_currentProperty.getUnit() != null && _currentProperty.getUnit().length() <= UNIT_CUTOFF)
			tva.setText(_currentProperty.getStreet() + " " + _currentProperty.getUnit());
		else
			tva.setText(_currentProperty.getStreet());
		TextView tvb = (TextView) v.findViewById(R.id.BedsBathsText);
		String s = _currentProperty.getBasicDisplay();
		// An empty basic summary hides the beds/baths line with GONE so it takes no space.
		if (s != null && s.length() > 0) {
			tvb.setTextSize(DISCLAIMER_FONT_SIZE);
			tvb.setText(s);
			tvb.setTextColor(textColor);
			tvb.setVisibility(View.VISIBLE);

		} else
			tvb.setVisibility(View.GONE);
		TextView tvp = (TextView) v.findViewById(R.id.PriceText);
		tvp.setTextSize(DISCLAIMER_FONT_SIZE);
		tvp.setText(_currentProperty.getPrice());
		tvp.setTextColor(textColor);
		// Created once across instances, half the device width wide with a 4:3 ratio, for example
		// 720 px gives 360 by 270.
		if (_downloadingBitmap == null) {
			Bitmap tmp = ProjectUtil.RES_DOWNLOADING;
			_downloadingBitmap = Bitmap.createScaledBitmap(tmp, ProjectUtil.DEVICE_WIDTH / 2,
					(int) (ProjectUtil.DEVICE_WIDTH / 2 * 0.75F), false);
		}

		setupPrevNextButtons(v);
	}

	protected void setupPrevNextButtons(LinearLayout v) {
		Button prevButton = (Button) v.findViewById(R.id.PrevProperty);
		// INVISIBLE rather than GONE keeps the button's space, so the header layout does not shift
		// at the first or last property.
		if (_currentProperty.getIterator().isFirst() == true) {
			prevButton.setVisibility(View.INVISIBLE);
		} else {
			prevButton.setVisibility(View.VISIBLE);
			prevButton.setOnClickListener(_prevlisten);
		}
		Button nextButton = (Button) v.findViewById(R.id.NextProperty);
		if (_currentProperty.getIterator().isLast() == true) {
			nextButton.setVisibility(View.INVISIBLE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setOnClickListener(_nextlisten);
		}
	}

	private String formatPropertyDetails(String[] t) {
		StringBuilder rval = new StringBuilder();
		// Wraps each entry in newlines, so {"a","b"} gives "\na\n\nb\n"; an empty array yields "No
		// Information Available."
		if (t.length > 0) {
			for (int j = 0; j < t.length; j++) {
				rval.append('\n');
				rval.append(t[j]);
				rval.append('\n');
			}
		} else {
			rval.append("No Information Available.");
		}
		return rval.toString();
	}

	private RelativeLayout setupPicView(Context parentHandle) {
		// Returns the same layout on later calls, so the Gallery and its adapter survive list
		// rebuilds and keep the bitmaps passed to updatePictures.
		if (glayout != null)
			return glayout;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		glayout = new RelativeLayout(parentHandle);
		Gallery g = new Gallery(parentHandle);
		g.setLayoutParams(lp);
		// The adapter is kept in a field so updatePictures can push bitmaps into it later.
		_galleryData = new GalleryAdapter();
		g.setOnItemClickListener(_galleryListen);
		g.setAdapter(_galleryData);
		glayout.addView(g);
		glayout.setBackgroundColor(bgColor);

		return glayout;
	}

	/** Setup the property information for the particular listing */
	protected View setupPropertyInfo(Context c, String infoHeader, List<String[]> propInfoPairs, boolean isopen) {
		TableLayout layout = new TableLayout(c);
		layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setId(++COMPONENT_IDS);
		layout.setBackgroundColor(bgColor);
		TextView tv = new TextView(c);
		tv.setTextColor(textColor);
		// A null header shows as empty text rather than failing.
		tv.setText(infoHeader != null ? infoHeader : "");
		tv.setTextSize(listFontSize);
		tv.setBackgroundColor(bgColor);
		layout.addView(tv);
		Iterator<String[]> iterator = null;
		if (propInfoPairs != null)
			iterator = propInfoPairs.iterator();
		// The header is always present; the name/value rows are added only when the row is
		// expanded and pairs exist.
		if (iterator != null && isopen)
			getListingExpandInfo(c, infoHeader, layout, iterator);
		return layout;
	}

	/** Actually add the views to the layout for property info */
	protected void getListingExpandInfo(Context c, String infoHeader, TableLayout layout, Iterator<String[]> detailsIt) {

		TableLayout.LayoutParams layoutParms = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The same params object is shared by every row built in the loop and changed after the
		// first row is set.
		layoutParms.setMargins(leftMarginStart + leftMarginIncrement, 7, 0, 0);
		while (detailsIt.hasNext()) {
			String[] namevalue = detailsIt.next();
			TableRow row = new TableRow(c);
			row.setBackgroundColor(bgColor);
			row.setLayoutParams(layoutParms);
			layoutParms.setMargins(leftMarginStart + leftMarginIncrement, 0, 0, 0);
			TextView name = new TextView(c);
			name.setGravity(Gravity.LEFT);
			// Null or short pairs show empty cells instead of throwing, so a one-element pair
			// shows just its name.
			name.setText(namevalue != null && namevalue.length > 0 ? namevalue[0] : "");
			name.setTextColor(textColor);
			name.setTextSize(DISCLAIMER_FONT_SIZE);
			name.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			name.setSingleLine(false);
			row.addView(name);
			TextView value = new TextView(c);
			value.setGravity(Gravity.LEFT);
			value.setText(namevalue != null && namevalue.length > 1 ? namevalue[1] : "");
			value.setTextColor(textColor);
			value.setTextSize(DISCLAIMER_FONT_SIZE);
			// Weight 1 lets the value column take the remaining width beside the name.
			LayoutParams valParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			valParams.leftMargin = 4;
			value.setLayoutParams(valParams);
			value.setSingleLine(false);
			row.addView(value);
			layout.addView(row);
		}
	}

	/** Get the Property Description info */
	protected View setupDiscriptionInfo(Context c, String[] strings, boolean isopen) {
		TableLayout layout = new TableLayout(c);
		layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setId(++COMPONENT_IDS);
		layout.setBackgroundColor(bgColor);

		TextView tv = new TextView(c);
		tv.setTextColor(textColor);
		// Element 0 is the section title and element 1 the body text shown when expanded; null or
		// short arrays show empty text.
		tv.setText(strings != null && strings.length > 0 ? strings[0] : "");
		tv.setTextSize(listFontSize);
		TableRow header = new TableRow(c);
		tv.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		header.addView(tv);
		header.setBackgroundColor(bgColor);
		
		TableLayout.LayoutParams layoutParms = new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(layoutParms);
		layout.addView(header);
		if (isopen)
			getExpandedPropertyDesc(c, strings, layout);
		return layout;
	}

	/** Add the views */
	protected void getExpandedPropertyDesc(Context c, String[] strings, TableLayout layout) {
		TableRow row = new TableRow(c);
		row.setBackgroundColor(bgColor);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Right margin of leftMarginStart plus right padding of twice that keeps the body text off
		// the right edge.
		params.setMargins(0, 7, leftMarginStart, 0);
		row.setLayoutParams(params);
		TextView tv1 = new TextView(c);
		tv1.setTextColor(textColor);
		tv1.setText(strings != null && strings.length > 1 ? strings[1] : "");
		tv1.setTextSize(DISCLAIMER_FONT_SIZE);
		tv1.setSingleLine(false);
		TableRow.LayoutParams tv1LayoutParms = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv1LayoutParms.setMargins(leftMarginStart + leftMarginIncrement, 7, 0, 0);
		tv1.setPadding(0, 0, leftMarginStart*2, 0);
		tv1.setLayoutParams(tv1LayoutParms);
		row.addView(tv1);
		layout.addView(row);
	}

	protected View showCompareProp(Context c, String string, PlaceResults returnArray2, boolean expand) {
		TableLayout layout = new TableLayout(c);
		layout.setBackgroundColor(bgColor);
		TextView tv = new TextView(c);
		tv.setTextSize(listFontSize);
		tv.setText(string);
		tv.setTextColor(textColor);
		layout.addView(tv);

		// Rows stay collapsed when the comparison data has not been supplied through
		// setCompareProp.
		if (expand && returnArray2 != null)
			getExpandedCompareProp(c, returnArray2, layout);

		return layout;
	}

	protected void getExpandedCompareProp(Context c, PlaceResults compareprop, TableLayout layout) {
		TableLayout.LayoutParams layoutParms = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParms.setMargins(leftMarginStart + leftMarginIncrement, 7, 0, 0);
		int size = compareprop.getTotalPlaces();
		if (compareprop != null && size > 0) {
			LinearLayout imageRow = new LinearLayout(c);
			LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rowParams.gravity = Gravity.LEFT;
			imageRow.setGravity(Gravity.LEFT);
			// Only the first place's logo is used, scaled to 60 by 15 via ProjectUtil.getPixels,
			// as a single heading for the whole list.
			Bitmap bmp = compareprop.getPlace(0).getDisclaimerLogo();
			ImageView iv = new ImageView(c);

			if (bmp != null) {
				bmp = Bitmap.createScaledBitmap(bmp, ProjectUtil.getPixels(60), ProjectUtil.getPixels(15), false);
				iv.setImageBitmap(bmp);
			}
			imageRow.addView(iv, rowParams);
			layout.addView(imageRow, layoutParms);
			for (int i = 0; i < size; i++) {
				TableRow row = new TableRow(c);
				row.setBackgroundColor(bgColor);
				// Each place is cast to Property so its address and info pairs can be shown.
				Property p = (Property) compareprop.getPlace(i);
				View compare = getCompareProp(c, p);
				row.addView(compare);
				layout.addView(row, layoutParms);
			}
		}
	}

	protected View getCompareProp(Context c, Property p) {
		TableLayout layout = new TableLayout(c);
		layout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		// A property with no info pairs yields an empty table, with no address line either.
		if (p != null && p._propInfoPairs != null && p._propInfoPairs.size() > 0) {
			Iterator<String[]> detailsIt = p._propInfoPairs.iterator();
			
			TextView tv1 = new TextView(c);
			tv1.setText(p.getAddress());
			tv1.setTextSize(DISCLAIMER_FONT_SIZE);
			tv1.setTextColor(textColor);
			tv1.setLayoutParams(new  TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			tv1.setTypeface(Typeface.DEFAULT_BOLD);
			layout.addView(tv1);

			while (detailsIt.hasNext()) {
				String[] namevalue = detailsIt.next();
				TableRow row = new TableRow(c);
				row.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				row.setBackgroundColor(bgColor);
				TextView name = new TextView(c);
				name.setGravity(Gravity.LEFT);
				name.setText(namevalue != null && namevalue.length > 0 ? namevalue[0] : "");
				name.setTextColor(textColor);
				name.setTextSize(DISCLAIMER_FONT_SIZE);
				// Name and value both get weight 1, splitting the row width evenly, unlike the
				// main info table.
				name.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
				name.setSingleLine(false);
				row.addView(name);
				TextView value = new TextView(c);
				value.setGravity(Gravity.LEFT);
				value.setText(namevalue != null && namevalue.length > 1 ? namevalue[1] : "");
				value.setTextColor(textColor);
				value.setTextSize(DISCLAIMER_FONT_SIZE);
				LayoutParams valParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
				valParams.leftMargin = 4;
				value.setLayoutParams(valParams);
				value.setSingleLine(false);
				row.addView(value);
				layout.addView(row);
			}
		}
		return layout;
	}

	protected View setupAdditionalInfo(Context c, List<String[]> _detailCategories, boolean isOpen) {
		TableLayout layout = new TableLayout(c);
		layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setId(++COMPONENT_IDS);
		layout.setBackgroundColor(bgColor);

		// The "Additional Features" header is added only when categories exist, so with none the
		// row is an empty table.
		if (_detailCategories != null && _detailCategories.size() > 0) {
			TextView header = new TextView(c);
			header.setText("Additional Features");
			header.setId(++COMPONENT_IDS);
			header.setTextColor(textColor);

			TableLayout.LayoutParams headerParms = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			header.setGravity(Gravity.LEFT);
			header.setTextSize(listFontSize);
			layout.addView(header, headerParms);
		}
		if (_detailCategories != null && _detailCategories.size() > 0 && isOpen == true)
			getExpandedAdditionalFeatures(c, _detailCategories, layout);
		return layout;
	}

	/**
	 * Add the additional features to the view. Create a layout for each subcat
	 * and text view with name and one with features
	 */
	protected void getExpandedAdditionalFeatures(Context c, List<String[]> _detailCategories, TableLayout layout) {
		TableLayout.LayoutParams nameParms = new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		nameParms.setMargins(leftMarginStart, 10, leftMarginStart, 5);
		int size = _detailCategories.size();
		// Starts at index 1 because category 0 is already shown as the description row.
		for (int i = 1; i < size; i++) {
			String feature[] = _detailCategories.get(i);
			TextView name = new TextView(c);
			name.setTextColor(textColor);
			name.setText(feature != null && feature.length > 0 ? feature[0] : "");
			name.setLayoutParams(nameParms);
			// Params are replaced after the first name, so only the first heading gets the 10 px
			// top margin and later ones use 0.
			nameParms = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			nameParms.setMargins(leftMarginStart, 0, leftMarginStart, 5);
			name.setGravity(Gravity.LEFT);
			// Category names are drawn 5 units smaller than list titles and in bold.
			name.setTextSize(listFontSize - 5);
			name.setTypeface(Typeface.DEFAULT_BOLD);
			layout.addView(name);

			TableLayout subCatLayout = new TableLayout(c);
			TableRow row = new TableRow(c);
			TableLayout.LayoutParams subcatParms = new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			subcatParms.setMargins(leftMarginStart + leftMarginIncrement, 0, leftMarginStart, 0);
			row.setLayoutParams(subcatParms);
			TextView subcatValue = new TextView(c);
			subcatValue.setTextColor(textColor);
			subcatValue.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));

			StringBuilder sb = new StringBuilder();
			// Elements after the name become one line each; a category holding only its name
			// yields empty text.
			for (int j = 1; j < feature.length; j++) {
				sb.append(feature[j]).append('\n');
			}
			subcatValue.setText(sb.toString());
			subcatValue.setSingleLine(false);
			subcatValue.setTextSize(DISCLAIMER_FONT_SIZE);
			subcatValue.setGravity(Gravity.LEFT);
			row.addView(subcatValue);
			subCatLayout.addView(row);
			layout.addView(subCatLayout);
		}
	}

	/** Sets the properties shown in the comparison section */
	public void setCompareProp(PlaceResults soldNearBy) {
		// Stored only; the list shows the new data when row 5 is next built.
		returnArray = soldNearBy;
	}

	private class GalleryAdapter extends BaseAdapter {
		/**
		 * Position to bitmap, replaced wholesale by setBitmaps rather than merged.
		 */
		private Map<Integer, Bitmap> _displayImgs;

		public GalleryAdapter() {
			super();
			_displayImgs = new HashMap<Integer, Bitmap>();
		}

		public Object getItem(int i) {
			return null;
		}

		public void setBitmaps(Map<Integer, Bitmap> _displayImgs) {
			this._displayImgs = _displayImgs;
			// Tells the Gallery to rebuild its cells so downloaded images replace the placeholder.
			this.notifyDataSetChanged();
		}

		public long getItemId(int i) {
			return i;
		}

		public int getCount() {
			// Count comes from the property's image count, not the map size, so cells exist for
			// images not yet downloaded.
			return _currentProperty.getImageCount();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Bitmap bm = null;
			// Reuses recycled cells and inflates only when none is offered.
			if (convertView == null)
				convertView = View.inflate(parent.getContext(), R.layout.photo_downloading_layout, null);
			View progressbar = convertView.findViewById(R.id.progressBarLayout);
			ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
			TextView count = (TextView) convertView.findViewById(R.id.imageCount);
			
			// Counter colors are inverted against the list so the label stands out over the photo.
			count.setTextColor(bgColor);
			count.setBackgroundColor(textColor);
			count.setText((position + 1) + " of " + getCount());
			// Lookup only when the map is larger than the position: with keys 0 and 2 only, size
			// is 2, so position 2 shows the placeholder.
			if (_displayImgs.size() > position)
				bm = _displayImgs.get(position);

			// Cell image size matches the placeholder, half the device width at 4:3.
			thumb.getLayoutParams().width = (ProjectUtil.DEVICE_WIDTH / 2);
			thumb.getLayoutParams().height = (int) ((ProjectUtil.DEVICE_WIDTH / 2) * 0.75F);

			// A missing bitmap shows the shared placeholder with the progress indicator visible.
			if (bm != null) {
				thumb.setImageBitmap(bm);
				progressbar.setVisibility(View.GONE);
			} else {
				thumb.setImageBitmap(_downloadingBitmap);
				progressbar.setVisibility(View.VISIBLE);
			}
			convertView.setPadding(GALLERY_PADDING, 0, GALLERY_PADDING, 0);
			return convertView;
		}
	}

}
