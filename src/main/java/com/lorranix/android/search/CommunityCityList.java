/*
 * Groups a flat list of city names by their first character and shows one row per letter with its
 * count; picking a letter passes that letter's cities on to CommunityLetterList.
 */
package com.lorranix.android.search;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommunityCityList extends ListSelectionAction
{
	protected String _suffix;
	private String   _results[];
	
	protected Map<Character,List<String>> _lettermap;
	
	@Override
	protected void setTitle(TextView v)
	{
		
	}
	
	/**
	 * Called from processResults before the count rows are built, so the word is set by the time
	 * it is used.
	 */
	protected void setSuffix()
	{
		_suffix = "cities";
	}
	
	@Override
	protected void nextScreen()
	{
		int featuredListings = getIntent().getIntExtra("featuredListings", 0);
		sendIntent("com.lorranix.android.search.CommunityLetterList", "results", _results, "featuredListings", featuredListings);
	}
	
	@Override
	protected String getViewString(String raw)
	{
		return raw;
	}

	@Override
	protected void getServerString(String raw) 
	{
		// The letter is the row's first character, e.g. "B (2 cities)" gives 'B', whose list is
		// copied into _results.
		Character c = raw.charAt(0);
		_results = new String[_lettermap.get(c).size()];
		_lettermap.get(c).toArray(_results);
	}
	
	@Override
	protected void processResults()
	{
		String [] raw = _ajaxResults;
		// Empty or null names are skipped; e.g. "Austin", "Boston", "Bend" give 'A' with one city
		// and 'B' with two.
		_lettermap = new Hashtable<Character,List<String>>();
		setSuffix();
		
		//map cities to their starting letters
		for(int i = 0; i < raw.length; i++)
		{
			if(raw[i] == null || raw[i].length() == 0)
				continue;
			Character first = raw[i].charAt(0);
			if(_lettermap.containsKey(first))
			{
				List<String> v = _lettermap.get(first);
				v.add(raw[i]);
			}
			else
			{
				List<String> v = new ArrayList<String>();
				v.add(raw[i]);
				_lettermap.put(first, v);
			}
		}
		int x = 0;
		_ajaxResults = new String[_lettermap.size()];
		Iterator<Character> cs = _lettermap.keySet().iterator();
		while(cs.hasNext())
		{
			Character c = cs.next();
			List<String> v = _lettermap.get(c);
			//use the first letter and the number of cities for the starting letter
			_ajaxResults[x++] = c + " (" + v.size() + " " + _suffix + ")";
		}
		// Sorted because Hashtable key order is unspecified, giving rows such as "A (1 cities)"
		// then "B (2 cities)".
		Arrays.sort(_ajaxResults,0,_ajaxResults.length);
	}
}
