/*
 * Offers the same phone or email entry as NumberEntry on the same number_entry layout; LoginShim
 * picks it when the parsed SDK level is 3 or below. Tabs keep a wrapped height and the default
 * title size, and titles are found through getChildAt rather than getChildTabViewAt. Submitting
 * validates the current tab's field, saves it as "sausernum" in "saprefs" and starts the login
 * activity with USER_MODE 1 for registration.
 */
package com.lorranix.android.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberEntryLV extends ActivityCommon implements View.OnClickListener,TabHost.OnTabChangeListener {
    
    private TabHost tabHost;
    
    /**
     * Index of the EMAIL tab, the second one added.
     */
    private static final int EMAILVIEW_FORM = 1;
    public void onCreate(Bundle savedInstanceState) {
    
       super.onCreate(savedInstanceState);
       // Device phone number used to fill the phone field; null becomes empty text below.
       String ph = ProjectUtil.getDevicePhoneNumber(this.getApplicationContext());
       setContentView(R.layout.number_entry);

		tabHost = (TabHost)findViewById(R.id.tabhost1);       
      
        tabHost = (TabHost)findViewById(R.id.tabhost1);
        tabHost.setPadding(0,7,0,0);
        tabHost.setup();
      
        // Labels depend on INTERNATIONAL_APP; a missing value or any value other than "true"
        // selects the labels for the false case.
        boolean isInternational = Boolean.valueOf(ProjectUtil.APP_CONFIG.getValue("INTERNATIONAL_APP"));
        tabHost.addTab(tabHost.newTabSpec("PHONE").setIndicator(getString(isInternational ? R.string.us_link : R.string.us_phone_link)).setContent(R.id.tab1layout));
        tabHost.addTab(tabHost.newTabSpec("EMAIL").setIndicator(getString(isInternational ? R.string.non_us_link : R.string.us_tablet_link)).setContent(R.id.tab2layout));
        

        // Only the height is reset, to wrap its content; the fixed count of 2 matches the tabs
        // added above.
        for(int i=0;i<2;i++)
        {
         tabHost.getTabWidget().getChildAt(i).getLayoutParams().height=LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        tabHost.setOnTabChangedListener(this);
        tabHost.setCurrentTab(0);
        setTabColor();

EditText phoneNumber = (EditText) findViewById(R.id.phoneField);
       if(ph==null) ph = "";
       phoneNumber.setText(ph);
 
    
     // Done, or Enter on key release, acts as the submit button; true is returned for every
     // action.
     TextView.OnEditorActionListener done = new TextView.OnEditorActionListener(){
    	  @Override
    	  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	   		  	  
    	  // Identifier of the action. This will be either the identifier you supplied,
    	  // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
    	    if (actionId ==EditorInfo.IME_ACTION_DONE || (event !=null &&event.getKeyCode() ==KeyEvent.KEYCODE_ENTER &&event.getAction() ==KeyEvent.ACTION_UP)){
    	     // alternative on click call
    	  onClick(findViewById(R.id.SubmitButton));
    	  }
    	  //otherwise let platform handle default behaviour
    	   return true;
    	  }
    	         
    	 };
    	 
     EditText email = (EditText) findViewById(R.id.emailField);
     phoneNumber.setOnEditorActionListener(done);
     email.setOnEditorActionListener(done);
     
     

       Button submitNumber = (Button) findViewById(R.id.SubmitButton);
       submitNumber.setOnClickListener(this);
    }

    public void onClick(View view) {

    	if (view.getId() == R.id.SubmitButton) {
    		EditText phoneNumber = (EditText) findViewById(R.id.phoneField);
    		EditText email = (EditText) findViewById(R.id.emailField); 

    		SharedPreferences prefhandle = getSharedPreferences("saprefs",
                MODE_PRIVATE);
    		SharedPreferences.Editor ed = prefhandle.edit();
  
    		//check if any data is selected
    		if(tabHost!=null){   
    			int selectedTag =  tabHost.getCurrentTab();    		
    			// Index 0, and any index other than EMAILVIEW_FORM, validates the phone field.
    			if(selectedTag  != EMAILVIEW_FORM){
    				//phone number tab selected
    				String num = ProjectUtil.textFromEntry(phoneNumber);
    				// Needs ten digits with an optional leading digit and optional brackets,
    				// dashes or spaces; "555 123 4567" passes while "555-12345" fails.
    				Pattern p = Pattern.compile("^\\(?\\d{0,1}\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$");
    				Matcher m = p.matcher(num);
    				boolean matchFound = m.matches();
    				if (!matchFound) {
    					doAlertDialog(getString(R.string.phone_number_length), false);
        				return;
    				}
    				
                ed.putString("sausernum", num);
    			}else{
    				//email tab entry
    				String num = ProjectUtil.textFromEntry(email);
    				Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
    				Matcher m = p.matcher(num);
    				boolean matchFound = m.matches();
    				if (!matchFound) {
    					doAlertDialog(getString(R.string.invalid_email), false);
        				return;
    				}
                
    				ed.putString("sausernum", num);
    			}//endif
    			// commit is synchronous, so the saved value exists before the login activity
    			// starts.
    			ed.commit();
    			
    		Intent loginscreen = new Intent();
          loginscreen.setClassName(this, ProjectUtil.getLoginActionClass(getApplicationContext()));

      		loginscreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      		// Mode 1 makes LoginShim register the user instead of doing a plain login.
      		loginscreen.putExtra("USER_MODE", 1); //register user mode
      		startActivity(loginscreen);
      		finish();
    		}//tabhost null check
    	}
    }
  
    public void onTabChanged(String tabId) {            
    	setTabContent(tabId);
    	setTabColor();
    }
    
    private void setTabContent(String tabId) {            
    	// Leaves the note unchanged when noteView is not found.
    	TextView tv = (TextView)findViewById(R.id.noteView);
        if ("PHONE".equalsIgnoreCase(tabId)) {
            if (tv != null) tv.setText(getString(R.string.us_note_info));
        } else {
            if (tv != null) tv.setText(getString(R.string.non_us_note_info));
        }
    }
    
    /**
     * Restyles every tab: the current one bold black on the select drawable, the rest normal dark
     * gray on the unselect drawable.
     */
    private void setTabColor() {
    	if(tabHost!=null){
    		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
    		{
    			TabWidget tw = (TabWidget)tabHost.findViewById(android.R.id.tabs) ;
    			TextView tv = (TextView)tw.getChildAt(i).findViewById(android.R.id.title);
               if(i==tabHost.getCurrentTab()) {               	                                      
               	tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
               	tv.setTextColor(Color.BLACK);
               	tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_style_select);
               } else {
               		tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
               		tv.setTextColor(Color.DKGRAY);
               		tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_style_unselect);
               }
    		
    		}
    	}
    }
}
