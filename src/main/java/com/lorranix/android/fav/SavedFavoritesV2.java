/*
 * Shows a user's saved properties and saved searches as two groups of an expandable list, and lets
 * each row open an edit screen or, for open houses, a calendar entry. Each group key is found by
 * position in the inherited content map's key order. Each row is filled from a SavedProperty or
 * SavedSearch, and that object is stored as the row view's tag, which the public edit handlers
 * later read back from the clicked view's parent. Tapping an open-house badge opens a schedule
 * picker. The chosen schedule then goes through a background share-data fetch and ends in an
 * Android calendar-edit intent.
 */
package com.lorranix.android.fav;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thirdparty.androidquery.AQuery;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Courtesy;
import com.lorranix.android.xml.Disclaimer;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.ListingId;
import com.lorranix.android.xml.OpenHouseSchedules;
import com.lorranix.android.xml.PriceChange;
import com.lorranix.android.xml.Property;
import com.lorranix.android.xml.PropertyDetail;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.android.xml.SavedSearch;
import com.lorranix.android.xml.Share;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the inherited content, _brandConfig, _server and listAQ fields, so it must run inside the
 * SavedFavoritesNew lifecycle that sets them up.
 */
public class SavedFavoritesV2 extends SavedFavoritesNew {

    /**
     * Builds a group header, inflating a fresh view only when no recycled one is offered. Brand
     * colours are applied only when _brandConfig is non-null; otherwise a recycled header keeps
     * whatever colours it already had.
     */
    @Override
    protected View getHeaderView(int groupPosition, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(this,
                    R.layout.saved_fav_new_grp_header_v2, null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.title);
        if (_brandConfig != null) {
            convertView.setBackgroundColor(_brandConfig.getBackgroundColor2());
            tv.setBackgroundColor(_brandConfig.getBackgroundColor2());
        }

        // The group index is used as an index into the key set's array form, so group i is the
        // i-th key in the map's iteration order. An index at or past the map size throws
        // ArrayIndexOutOfBoundsException.
        String key = (String) content.keySet().toArray()[groupPosition];
        if (_brandConfig != null)
            tv.setTextColor(_brandConfig.getTextColor2());
        // Only the exact key "properties" is titled Saved Properties; every other key, whatever
        // its value, is titled Saved Searches.
        if ("properties".equals(key)) {
            tv.setText("Saved Properties");
        } else {
            tv.setText("Saved Searches");
        }

        return convertView;
    }

    /**
     * Both groups share one pool of recycled child views, so each branch checks the offered view
     * for a marker id before reusing it. For example, a saved-search row handed back for a
     * property child has no locationItemLayout, so a fresh property layout is inflated instead.
     */
    @Override
    protected View getView(int groupPosition, int childPosition,
            View convertView, ViewGroup parent) {
        String key = content.keySet().toArray()[groupPosition].toString();
        // The list's element type is unchecked and is cast per branch, so the properties list must
        // hold SavedProperty items and every other list must hold SavedSearch items.
        List<?> propList = content.get(key);

        if ("properties".equals(key)) {
            if (convertView == null
                    || convertView.findViewById(R.id.locationItemLayout) == null) {
                convertView = View.inflate(this,
                        R.layout.location_item_v2_for_saved_list, null);
            }
            populateSavedProperty(convertView,
                    (SavedProperty) propList.get(childPosition));
        } else {
            if (convertView == null
                    || convertView.findViewById(R.id.savedSearchLayout) == null) {
                // Assumes this adapter is only attached to an ExpandableListView. The white child
                // divider is set again each time a saved-search row is inflated.
                ExpandableListView lv = (ExpandableListView) parent;
                lv.setChildDivider(new ColorDrawable(Color.WHITE));
                convertView = View.inflate(this,
                        R.layout.saved_searches_item_v2, null);
                convertView.setBackgroundColor(Color.WHITE);
            }
            populateSavedSearch(convertView,
                    (SavedSearch) propList.get(childPosition));
        }
        return convertView;
    }

    /**
     * Its public single-View signature matches what an XML onClick attribute calls. It finds the
     * SavedSearch only when the clicked view is a direct child of the row root tagged by
     * populateSavedSearch. If the parent has no tag, nothing happens.
     */
    public void editSavedSearch(View v) {
        if (v != null) {
            View parent = (View) v.getParent();
            Object tag = parent.getTag();
            if (tag != null) {
                editFavSearch((SavedSearch) tag);
            }
        }
    }

    private void editFavSearch(SavedSearch savedSearch) {
        savedSearch.getName();
        // Switches the server's application type to the saved search's own type before the edit
        // screen opens.
        _server.setApplication(savedSearch.getApplicationType());
        Map<String, Object> extras = new HashMap<String, Object>();
        // The saved search object travels to the EditSaveSearch screen under the extras key
        // editSaveSearch.
        extras.put("editSaveSearch", savedSearch);

        ProjectUtil.sendIntentWithFilters(this, "EditSaveSearch", extras, false);
    }

    /**
     * Mirrors editSavedSearch for property rows. It relies on populateSavedProperty having tagged
     * the parent view with the SavedProperty.
     */
    public void editSaveListing(View v) {
        if (v != null) {
            View parent = (View) v.getParent();
            Object tag = parent.getTag();

            if (tag != null) {
                editFavListing((SavedProperty) tag);
            }
        }
    }

    private void editFavListing(SavedProperty savedProperty) {
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("editSavedListing", savedProperty);
        ProjectUtil.sendIntentWithFilters(this, "EditSaveProperty", extras,
                false);
    }

    /**
     * Binds one saved-property row. The tag is set before anything else, so the edit handlers work
     * even when the listing has no Property. In that case only the tag and the three visibility
     * resets below are applied, and all other fields keep their recycled values.
     */
    protected void populateSavedProperty(View convertView,
            SavedProperty listing) {
        convertView.setTag(listing);
        TextView price = (TextView) convertView.findViewById(R.id.price);
        TextView pricePercentage = (TextView) convertView
                .findViewById(R.id.pricePercentage);
        View pricePercentageLayout = convertView
                .findViewById(R.id.pricePercentageLayout);
        TextView street = (TextView) convertView.findViewById(R.id.street);
        TextView cityState = (TextView) convertView.findViewById(R.id.cityState);
        TextView listingId = (TextView) convertView.findViewById(R.id.listingId);
        TextView homeSize = (TextView) convertView.findViewById(R.id.homeSize);
        TextView beds = (TextView) convertView.findViewById(R.id.beds);
        TextView baths = (TextView) convertView.findViewById(R.id.baths);
        TextView lotSize = (TextView) convertView.findViewById(R.id.lotSize);
        TextView userNotes = (TextView) convertView.findViewById(R.id.userNotes);
        View lotSizeLayout = convertView.findViewById(R.id.lotSizeLayout);
        TextView distance = (TextView) convertView.findViewById(R.id.distance);
        TextView propertyStatus = (TextView) convertView
                .findViewById(R.id.propertyStatus);
        View distanceLayout = convertView.findViewById(R.id.distanceLayout);
        View openHouseLayout = convertView.findViewById(R.id.openHouseLayout);
        TextView openHouseText = (TextView) convertView
                .findViewById(R.id.openHouseText);

        TextView newListingText = (TextView) convertView
                .findViewById(R.id.newListingText);

        View courtesyLayout = convertView.findViewById(R.id.courtesyLayout);
        TextView resultLister = (TextView) convertView
                .findViewById(R.id.ResultLister);
        ImageView brLogo = (ImageView) convertView.findViewById(R.id.ResultBRLogo);

        // These three badges are reset because rows are recycled. Only the indicator loop below
        // shows them again; without the reset, a row could show the previous listing's
        // new-listing, open-house or price-change badge.
        newListingText.setVisibility(View.GONE);
        openHouseLayout.setVisibility(View.GONE);
        pricePercentageLayout.setVisibility(View.GONE);

        final Property p = listing.getProp();
        if (p != null) {
            userNotes.setText(listing.getName());
            // Binds AQuery to this recycled row so its image loads target this view.
            AQuery aq = listAQ.recycle(convertView);
            Image listingImage = listing.getImage();
            if (listingImage != null) {
                // The extra parameters are joined with "&", so the image URL is expected to
                // already carry a query part. For example, a DEVICE_WIDTH of 720 appends
                // "&width=1440&quality=0.9".
                String url = listingImage.getImageURL() + "&width="
                        + ProjectUtil.DEVICE_WIDTH * 2 + "&quality=0.9";
                Log.i("Image Download", url);

                ((AQuery) aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout))
                        .image(url, true, true);
            }

            String priceStr = null, bedsStr = null, bathsStr = null, homeSizeStr = null, lotSizeStr = null, listingStatusStr = null;
            ListingId ld = null;

            // Every display attribute and the listing id stay null when the property has no
            // DisplayAttributes.
            DisplayAttributes da = p.getDisplayAttributes();
            priceStr = (da != null) ? da.getDisplayPrice() : null;
            bedsStr = (da != null) ? da.getBeds() : null;
            bathsStr = (da != null) ? da.getBaths() : null;
            homeSizeStr = (da != null) ? da.getSqft() : null;
            lotSizeStr = (da != null) ? da.getAcres() : null;
            listingStatusStr = (da != null) ? da.getListingstatus() : null;
            ld = (da != null) ? da.getListingid() : null;

            String distStr = p.getDistance();
            String streetStr = p.getStreet();
            String cityStateStr = p.getCity() + ", " + p.getState();
            // Label and value are joined with a trailing space, for example label "MLS#" and value
            // "123" give "MLS# 123 ".
            String listingIdStr = (ld != null) ? (ld.getLabel() + " "
                    + ld.getValue() + " ") : null;

            if (streetStr != null) {
                street.setText(streetStr);
                street.setVisibility(View.VISIBLE);
            } else {
                street.setVisibility(View.GONE);
            }

            if (cityStateStr != null) {
                cityState.setText(cityStateStr);
                cityState.setVisibility(View.VISIBLE);
            } else {
                cityState.setVisibility(View.GONE);
            }

            if (priceStr != null) {
                price.setText(priceStr);
                price.setVisibility(View.VISIBLE);
            } else {
                price.setVisibility(View.GONE);
            }

            if (listingIdStr != null) {
                listingId.setText(listingIdStr);
                listingId.setVisibility(View.VISIBLE);
            } else {
                listingId.setVisibility(View.GONE);
            }

            // A missing bed, bath or size value shows "--" but keeps its field visible. A missing
            // lot size instead hides the whole lot-size layout. A present lot size gets an " ac"
            // suffix, so "0.25" shows as "0.25 ac".
            if (bedsStr != null) {
                beds.setText(bedsStr);
            } else {
                beds.setText("--");
            }

            if (bathsStr != null) {
                baths.setText(bathsStr);
            } else {
                baths.setText("--");
            }

            if (homeSizeStr != null) {
                homeSize.setText(homeSizeStr);
            } else {
                homeSize.setText("--");
            }

            if (lotSizeStr != null) {
                lotSize.setText(lotSizeStr + " ac");
                lotSizeLayout.setVisibility(View.VISIBLE);
            } else {
                lotSizeLayout.setVisibility(View.GONE);
            }

            // The status line is the listing-type label, with the listing status appended after "
            // : " when present, for example "For Sale : Active".
            String dsiplayString = getListingType(listing
                    .getApplicationType());
            if (listingStatusStr != null) {
                dsiplayString += " : " + listingStatusStr;
            }
            propertyStatus.setText(dsiplayString);
            propertyStatus.setVisibility(View.VISIBLE);

            if (distStr != null && distStr.length() > 0) {
                distance.setText(distStr);
                distanceLayout.setVisibility(View.VISIBLE);
            } else {
                distanceLayout.setVisibility(View.GONE);
            }
            distanceLayout.setVisibility(View.GONE);

            Courtesy c = p.getCourtesy();
            // With a Courtesy, label and value are joined by a space, so if both are empty the
            // result is " ". The trim check catches that and hides the layout.
            String listerStr = (c != null) ? (c.getLabel() + " " + c.getValue())
                    : null;
            if (listerStr != null && listerStr.trim().length() > 0) {
                resultLister.setText(listerStr);
                courtesyLayout.setVisibility(View.VISIBLE);
            } else {
                courtesyLayout.setVisibility(View.GONE);
            }

            PropertyDetail pd = p.getDetails();
            Disclaimer d = (pd != null) ? pd.getDisclaimer() : null;
            Image logo = (d != null) ? d.getLogo() : null;
            // The broker logo appears only when the disclaimer asks for it in search results and
            // actually has a logo image. Its URL gets the size suffix from
            // ProjectUtil.getBRLogoSize.
            boolean logoinSearch = (d != null && d.isLogoInSearchResult()) ? true
                    : false;
            if (logoinSearch && logo != null) {
                String brUrl = logo.getImageURL() + ProjectUtil.getBRLogoSize();
                Log.i("Image Download", brUrl);
                ((AQuery) aq.id(R.id.ResultBRLogo)).image(brUrl, true, true);
                brLogo.setVisibility(View.VISIBLE);
            } else {
                ((AQuery) aq.id(R.id.ResultBRLogo)).gone();
            }

            Indicators indicators = p.getIndicators();
            Collection<Indicator> listIndicators = (indicators != null) ? indicators
                    .getIndicators() : null;
            // Only indicator types NL, PR and OH are handled, case-insensitively, and all others
            // are ignored. If two indicators share a type, the later one's text overwrites the
            // earlier one's.
            if (listIndicators != null && listIndicators.size() > 0) {
                for (final Indicator indicator : listIndicators) {// process all
                                                                  // indicators
                    String indType = indicator.getType();
                    if ("NL".equalsIgnoreCase(indType)) {
                        newListingText.setText(indicator.getMessage());
                        newListingText.setVisibility(View.VISIBLE);
                    } else if ("PR".equalsIgnoreCase(indType)) {
                        pricePercentageLayout.setVisibility(View.VISIBLE);
                        PriceChange pc = indicator.getPchange();
                        pc.getPreviousPrice();
                        pricePercentage
                                .setText(pc.getPercentChange() + "%");
                        ImageView priceChangeIndicatorImage = (ImageView) pricePercentageLayout
                                .findViewById(R.id.priceChangeIndicatorImage);
                        priceChangeIndicatorImage
                                .setImageResource("D"
                                        .equalsIgnoreCase(pc.getChangeDirection()) ? R.drawable.price_down
                                        : R.drawable.price_up);

                        pricePercentageLayout.invalidate();
                    } else if ("OH".equalsIgnoreCase(indType)) {
                        // The badge text is the indicator message, ": ", and the first schedule's
                        // display text. With no schedules it ends in ": " followed by nothing.
                        openHouseText.setText(indicator.getMessage() + ": "
                                + getOpenHouseDisplay(indicator));
                        openHouseLayout.setVisibility(View.VISIBLE);
                        openHouseLayout
                                .setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // The indicator and property are captured from the final
                                        // variables, so each row's click opens its own listing's
                                        // schedules.
                                        handleAction(indicator, p);
                                    }
                                });
                    }
                }
            }
            // The edit-notification control is shown only when the config value equals "true"
            // ignoring case. A missing or different value hides it.
            if (!"true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
                    .getValue("NOTIFICATIONS_ENABLED"))) {
                convertView.findViewById(R.id.editNotification).setVisibility(
                        View.GONE);
            } else {
                convertView.findViewById(R.id.editNotification).setVisibility(
                        View.VISIBLE);
            }
        }
    }

    /**
     * Maps the three known application types case-insensitively to labels and returns null for
     * anything else.
     */
    private String getListingType(String applicationType) {
        String dsiplayString = null;
        if ("FOR_SALE".equalsIgnoreCase(applicationType)) {
            dsiplayString = "For Sale";
        } else if ("FOR_RENT".equalsIgnoreCase(applicationType)) {
            dsiplayString = "For Rent";
        } else if ("RECENTLY_SOLD".equalsIgnoreCase(applicationType)) {
            dsiplayString = "Sold";
        }
        return dsiplayString;
    }

    /**
     * The loop returns on its first pass, so only the first schedule's display text is used. An
     * empty string is returned for a null or empty list.
     */
    protected String getOpenHouseDisplay(Indicator in) {
        List<OpenHouseSchedules> sch = in.getSchedules();
        if (sch != null && sch.size() > 0) {
            // only the first schedule is shown
            for (OpenHouseSchedules s : sch) {
                return s.getDisplay();
            }
        }
        return "";
    }

    /**
     * Each of the three text lines is hidden when its value is null. The tag set here is what
     * editSavedSearch reads back.
     */
    @Override
    public void populateSavedSearch(View adapterView, SavedSearch savedSearch) {
        adapterView.setTag(savedSearch);
        TextView searchParamDisplay1 = (TextView) adapterView
                .findViewById(R.id.searchParamDisplay1);
        TextView searchParamDisplay2 = (TextView) adapterView
                .findViewById(R.id.searchParamDisplay2);
        TextView searchParamDisplay3 = (TextView) adapterView
                .findViewById(R.id.searchParamDisplay3);

        String name = savedSearch.getName();
        String area = savedSearch.getAreaInfo();
        String refines = savedSearch.getSearchInfo();

        if (name != null) {
            searchParamDisplay1.setText(name);
            searchParamDisplay1.setVisibility(View.VISIBLE);
        } else {
            searchParamDisplay1.setVisibility(View.GONE);
        }

        if (area != null) {
            searchParamDisplay2.setText(area);
            searchParamDisplay2.setVisibility(View.VISIBLE);
        } else {
            searchParamDisplay2.setVisibility(View.GONE);
        }

        if (refines != null) {
            searchParamDisplay3.setText(refines);
            searchParamDisplay3.setVisibility(View.VISIBLE);
        } else {
            searchParamDisplay3.setVisibility(View.GONE);
        }
        if (!"true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
                .getValue("NOTIFICATIONS_ENABLED"))) {
            adapterView.findViewById(R.id.editNotification).setVisibility(
                    View.GONE);
        } else {
            adapterView.findViewById(R.id.editNotification).setVisibility(
                    View.VISIBLE);
        }
    }

    /**
     * Shows a non-cancelable picker with one entry per open-house schedule, plus a Cancel button.
     * If the indicator has no schedules, the builder is never shown and nothing appears.
     */
    protected void handleAction(final Indicator in, final Property place) {
        FlurryLogger.logFlurryEvent("01-Property Details", "Selected",
                "Open House");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false);
        builder.setTitle("Add to My Calendar");
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("Cancel", null);
        final String title = in.getMessage();
        int len = 0;
        final List<OpenHouseSchedules> scheduleList = in.getSchedules();
        len = (scheduleList != null) ? scheduleList.size() : 0;
        // The array is sized to the schedule count, and len is reused as the fill index. This
        // keeps entry i matched to scheduleList element i, which the click handler relies on when
        // it calls get(which).
        final String[] openHouseSchedules = new String[len];
        len = 0;
        if (scheduleList != null) {
            for (final OpenHouseSchedules openHouseSchedule : scheduleList) {
                String start = openHouseSchedule.getStartTime();
                // Reformats a start time in the yyyy-MM-dd HH:mm pattern into weekday, month, day
                // "at" twelve-hour time with AM/PM, using the default locale and time zone.
                SimpleDateFormat outFormat = new SimpleDateFormat(
                        "EEE, MMM d 'at' hh:mm aaa");
                SimpleDateFormat informat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                try {
                    // Broker schedules, type "B" in any case, get the prefix "Broker Open -" with
                    // no space before the date. A start time that fails to parse is shown raw, so
                    // the entry count stays the same.
                    openHouseSchedules[len++] = ("B"
                            .equalsIgnoreCase(openHouseSchedule.getType()) ? "Broker Open -"
                            : "")
                            + outFormat.format(informat.parse(start));
                } catch (ParseException e) {
                    Log.i("SaveListing", "Unable to parse:" + start);
                    openHouseSchedules[len++] = start;
                }
            }
        }
        if (len > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.select_dialog_item, openHouseSchedules) {
                // Inflates select_dialog_item when no view is recycled, then centres the text and
                // gives it a default button background.
                @Override
                public View getView(int position, View convertView,
                        ViewGroup parent) {
                    if (convertView == null) {
                        convertView = View
                                .inflate(parent.getContext(),
                                        android.R.layout.select_dialog_item,
                                        null);
                    }
                    TextView tv = (TextView) convertView
                            .findViewById(android.R.id.text1);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv.setBackgroundResource(android.R.drawable.btn_default);
                    tv.setText(getItem(position));
                    return convertView;
                }
            };
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    OpenHouseSchedules sch = scheduleList.get(which);
                    getShareDataAndPosttoCalendar(place, title, sch);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Runs the share-data lookup for the property with request code "O" inside a SearchRunnable
     * showing "Loading...". It then hands the result to addAndOpenCalender.
     */
    private void getShareDataAndPosttoCalendar(final Property ap,
            final String title, final OpenHouseSchedules sch) {
        SearchRunnable shareTweet = new SearchRunnable(this,
                1, "Loading...") {
            // doneLoading reads the s field that doSearch fills, so the flow depends on
            // SearchRunnable calling doSearch before doneLoading. s stays null when the response
            // is null, and then the calendar description carries no share text.
            Share s = null;

            @Override
            protected void doSearch() {
                Response res = SearchProvider.getInstance()
                        .getEmailSharingData(ap.getPropId(),
                                "O");
                s = (res != null) ? res.getShare() : null;
            }

            @Override
            protected void doneLoading() {
                addAndOpenCalender(ap, title, sch, s);
            }
        };
        shareTweet.go();

    }

    /**
     * Opens the calendar's edit screen for a new event. The event has begin and end times in epoch
     * milliseconds, is not all-day, and takes its title from the open-house indicator message.
     */
    private void addAndOpenCalender(final Property ap, final String title,
            final OpenHouseSchedules sch, final Share shareData) {
        try {
            String shareMessage = null, url = null;
            FlurryLogger.logFlurryEvent("01-Open House", "Where",
                    "Property Details");
            // Start and end times must both match yyyy-MM-dd HH:mm. If either fails, the
            // ParseException skips startActivity, so no calendar screen opens and the error only
            // reaches CrashReporter.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");

            Log.i("Start Date", sch.getStartTime() + ":"
                    + sdf.parse(sch.getStartTime()).toString());
            intent.putExtra("beginTime", sdf.parse(sch.getStartTime())
                    .getTime());
            intent.putExtra("allDay", false);
            String note = sch.getRemarks();
            // Remarks become a note separated from the rest by two newlines. Empty remarks are
            // kept as they are and add nothing.
            if (note != null && note.length() > 0) {
                note = "\n\nNote: " + note;
            }
            StringBuilder descBuilder = new StringBuilder();
            shareMessage = (shareData != null) ? shareData.getMessage() : null;
            url = (shareData != null) ? shareData.getUrl() : null;

            // Message, URL and note are appended with no separator between message and URL. For
            // example, message "See this", URL "u" and remark "Bring ID" give "See thisu" followed
            // by two newlines and "Note: Bring ID".
            descBuilder.append(shareMessage != null ? shareMessage : "")
                    .append("").append(url != null ? url : "")
                    .append(note != null ? note : "");

            intent.putExtra("description", descBuilder.toString());
            // The location is built as street, city, state and zip joined as "street, city, state
            // zip".
            intent.putExtra("eventLocation", ap.getStreet() + ", "
                    + ap.getCity() + ", " + ap.getState() + " " + ap.getZip());
            Log.i("End Date", sch.getStartTime() + ":"
                    + sdf.parse(sch.getEndTime()).toString());
            intent.putExtra("endTime", sdf.parse(sch.getEndTime())
                    .getTime());
            intent.putExtra("title", title);

            startActivity(intent);
        } catch (ParseException e) {
            CrashReporter.Log(CrashReporter.getStackTrace(e));
        }
    }
}
