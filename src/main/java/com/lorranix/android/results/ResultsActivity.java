package com.lorranix.android.results;

import com.lorranix.android.AppActivity;

/** Base class for results activities. */
public abstract class ResultsActivity extends AppActivity {
	
}
