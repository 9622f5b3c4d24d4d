/*
 * Address entry screen. The edit box starts with the gray prompt text. Tapping it while the prompt
 * is still showing clears the box and raises the soft keyboard. Submit rejects empty text or text
 * starting with "Street number", and otherwise sends the text as the "address" extra to
 * AddressList.
 */
package com.lorranix.android.search;

import android.app.Service;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

public class AddressSearch extends ActivityCommon implements View.OnClickListener {
	
	protected EditText _addressBox;
	protected String _initialText;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_search);
        
        addHeaderBar(false);
        
        Button b = (Button)this.findViewById(R.id.SubmitButton);
        b.setOnClickListener(this);
        
        _addressBox = (EditText)this.findViewById(R.id.SearchAddress);

        initTextBox();

    }

    /**
     * Enter is consumed while the address box has focus, so it never reaches the box or the
     * activity's default handling. All other keys pass through.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
    	//swallow the enter key while the address box has focus
    	boolean rv = true;
    	if (this.getCurrentFocus() == _addressBox && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
    		rv = true;
    	else
    		rv = super.dispatchKeyEvent(event);
    	return rv;
    }


	public void onClick(View v) {
		String rawaddr = ProjectUtil.textFromEntry(_addressBox); 
		// Text starting with "Street number" is treated like an empty entry and gets the error
		// dialog.
		if (rawaddr.length() == 0 || rawaddr.startsWith("Street number"))
			doAlertDialog(this.getString(R.string.address_entry_error),false);
		else
			sendIntent("com.lorranix.android.search.AddressList", "address", 
				rawaddr);
	}

	private void initTextBox() {
    	this._initialText = this.getResources().getString(R.string.address_prompt);
    	
    	View.OnClickListener boxlisten = new View.OnClickListener() {
			public void onClick(View v) {
				// The box is cleared only while it still holds the prompt, so later taps keep what
				// the user typed.
				if (ProjectUtil.textFromEntry(_addressBox).equals(_initialText)) {
					_addressBox.setTextColor(Color.BLACK);
					_addressBox.setTextSize(16.0F);
					_addressBox.setText("");
					
					InputMethodManager mgr = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(_addressBox, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		};
    	
    	// The prompt is drawn gray at size 15. Clearing it switches to black at size 16 for real
    	// input.
    	_addressBox.setText(_initialText);
    	_addressBox.setTextSize(15.0F);
    	_addressBox.setTextColor(getResources().getColor(R.color.Gray));
    	_addressBox.setOnClickListener(boxlisten);
    }
}
