/*
 * Fly-out menu ids run from 0 to 5 in order: call, refine, sort, share, save, home.
 */
package com.lorranix.android.results;

public interface 
ISearchResults {

	/*
	 * fly out menu
	 */
	final int FLY_MENU_CALL 	= 0;
	final int FLY_MENU_REFINE 	= FLY_MENU_CALL 	+ 1;
	final int FLY_MENU_SORT 	= FLY_MENU_REFINE 	+ 1;
	final int FLY_MENU_SHARE 	= FLY_MENU_SORT		+ 1;
	final int FLY_MENU_SAVE 	= FLY_MENU_SHARE  	+ 1;
	final int FLY_MENU_HOME 	= FLY_MENU_SAVE   	+ 1;
	
}
