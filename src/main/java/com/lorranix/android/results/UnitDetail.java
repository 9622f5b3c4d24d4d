/*
 * Shows one unit of a multi-unit listing in a window sized from the device dimensions, reusing
 * ResultDetail's list layout. setupResultScreen picks the brand, builds the header, and binds a
 * MultiUnitPropertyAdapter to the detail list. The adapter hides the address, beds/baths and price
 * lines, shows the price only alongside a "PR" indicator, and drives the header's prev/next
 * buttons and "Unit x of y" count from the unit's _myIndex and its parent's _maxCapacity.
 */
package com.lorranix.android.results;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.adapters.PropertyAdapter;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;

import java.util.Collection;

public class UnitDetail extends ResultDetail {
  /** Called when the activity is first created. */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final WindowManager.LayoutParams params = getWindow().getAttributes();
    // Sizes are fractions of the device: on a 1000-pixel-high screen the window is 820 high,
    // offset 20 from its gravity edge, and 95% of the device width.
    params.y = (int) (ProjectUtil.DEVICE_HEIGHT * 0.02);
    params.height = (int) (ProjectUtil.DEVICE_HEIGHT * 0.82);
    params.width = (int) (ProjectUtil.DEVICE_WIDTH * 0.95);
    this.getWindow().setAttributes(params);
  }

  @Override
  protected void addHeaderBar(boolean showCallButton) {
    final RelativeLayout hdr = (RelativeLayout) this.findViewById(R.id.HeaderBar);
    // The header view is added only when no view with id navView is already present.
    if (hdr != null && findViewById(R.id.navView) == null) {
      final View v = View.inflate(this, R.layout.unit_detail_header, null);
      // Without a brand, the app's default header colour is used.
      v.setBackgroundColor(_brandConfig != null ? _brandConfig.getBackgroundColor() : getResources().getColor(R.color.app_header_background));
      final View iv = v.findViewById(R.id.closeButton);
      iv.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          UnitDetail.this.finish();
        }
      });
      final View call = v.findViewById(R.id.TopBarCall);
      if (call != null) {
        call.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            // The contact dialog uses the unit's own brand, which may differ from _brandConfig
            // when that fell back to the home brand.
            ProjectUtil.displayContactDialog(UnitDetail.this, _currentProperty.getBrand(), _currentProperty);
          }
        });

      }
      hdr.addView(v);
    }
  }

  protected void setupResultScreen() {
    setContentView(R.layout.result_detail);
    _brandConfig = (_currentProperty != null ? _currentProperty.getBrand() : null);

    // The home brand is the fallback, so _brandConfig is non-null from here on.
    if (_brandConfig == null) {
      _brandConfig = SearchProvider.getHomeBrand();
    }
    // The header is added before the error check, so the close button exists even when the detail
    // list is never built.
    addHeaderBar(true);

    if (checkErrorConditions(_currentProperty)) {
      return;
    }

    _catlist = (ListView) this.findViewById(R.id.DetailList);
    backgroundImageGet(this);
    initHeaderButtons(this);
    // Listeners 5 and 6 are the next and previous handlers, matching the constructor's nextlistner
    // and prevlistner order.
    PropertyAdapter propView = (PropertyAdapter) new MultiUnitPropertyAdapter(_currentProperty, new IterateListener(5, this), new IterateListener(6, this),
                                                                              new GalleryListener(), _brandConfig);

    // listener for category click events
    _catlist.setOnItemClickListener(this);
    _catlist.setVerticalScrollBarEnabled(false);
    _catlist.setBackgroundColor(_brandConfig != null ? _brandConfig.getBackgroundColor() : Color.BLACK);
    _catlist.setAdapter(propView);
    _catlist.setCacheColorHint(Color.TRANSPARENT);
    _catlist.setDividerHeight(0);
  }

  protected void doBigScreen(int position) {
    if (_currentProperty.hasImages()) {
      // The property is handed to PhotoShow through a static setter before the Intent is sent, so
      // PhotoShow can use it when it starts.
      PhotoShow.setProperty(_currentProperty);
      ProjectUtil.sendIntent(this, "com.lorranix.android.results.PhotoShow", "position", position);
    }
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    // While a server call is running, returning false shows no menu; otherwise the inherited menu
    // is shown without MENU_VIEW.
    if(SearchRunnable.isServerCallActive){
      return false;
    }
		boolean base = super.onCreateOptionsMenu(menu);
		menu.removeItem(MENU_VIEW);
		return base;
	}

  private void updateViewingCount(ViewGroup hdr) {
    TextView viewingCount = (TextView) hdr.findViewById(R.id.viewingCount);
    // _myIndex is zero-based: the first of four units reads "Unit 1 of 4".
    String text = "Unit " + (_currentProperty._myIndex + 1) + " of " + _currentProperty._parent._maxCapacity;
    viewingCount.setText(text);
  }

  class MultiUnitPropertyAdapter extends PropertyAdapter {
    public MultiUnitPropertyAdapter(Property p, View.OnClickListener nextlistner, View.OnClickListener prevlistner, AdapterView.OnItemClickListener glisten, BrandingInformation _currentBrand) {
      super(UnitDetail.this, p, nextlistner, prevlistner, glisten, _currentBrand);
    }

    @Override
    protected void setupTopView(LinearLayout v, final Context parentHandle) {

      TextView tva = (TextView) v.findViewById(R.id.AddressText);
      TextView tvb = (TextView) v.findViewById(R.id.BedsBathsText);
      TextView tvp = (TextView) v.findViewById(R.id.PriceText);
      tva.setVisibility(View.GONE);
      tvb.setVisibility(View.GONE);
      tvp.setVisibility(View.GONE);

      // set indicator
      if (_currentProperty != null) {
        Indicators ind = _currentProperty.getLongIndicators();
        Collection<Indicator> indicators = null;
        if (ind != null)
          indicators = ind.getIndicators();
        if (indicators != null && indicators.size() > 0) {
          for (Indicator indicator : indicators) {
            // Only "PR" indicators show the price line; if several match, each one overwrites the
            // text, so the last one is shown.
            if ("PR".equalsIgnoreCase(indicator.getType())) {
              tvp.setText(_currentProperty.getPrice() + "  " + indicator.getMessage());
              tvp.setVisibility(View.VISIBLE);
            }
          }
        }
      }

      setupPrevNextButtons(v);
    }

    @Override
    protected void setupPrevNextButtons(LinearLayout v) {
      // The in-list prev/next controls are hidden; navigation uses the header buttons instead.
      v.findViewById(R.id.PrevProperty).setVisibility(View.GONE);
      v.findViewById(R.id.NextProperty).setVisibility(View.GONE);
      RelativeLayout hdr = (RelativeLayout) UnitDetail.this.findViewById(R.id.HeaderBar);
      ImageButton prevButton = (ImageButton) hdr.findViewById(R.id.prevButton);
      if (_currentProperty._myIndex > 0) {
        prevButton.setVisibility(View.VISIBLE);
        prevButton.setOnClickListener(_prevlisten);
      } else {
        // INVISIBLE rather than GONE keeps the header layout the same at the first and last units.
        prevButton.setVisibility(View.INVISIBLE);
      }

      ImageButton nextButton = (ImageButton) hdr.findViewById(R.id.nextButton);
      // Next shows while another unit follows; for example, with _maxCapacity 4, index 3 hides it.
      if (_currentProperty._myIndex < _currentProperty._parent._maxCapacity -1) {
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(_nextlisten);
      } else {
        nextButton.setVisibility(View.INVISIBLE);
      }
      updateViewingCount(hdr);
    }

  }

}
