/*
 * Fetches XML from the server over HTTP and parses it into DOM documents, with two caches on the
 * side. Responses for the refine-settings and office-agent-refine actions are read from the
 * database cache first. On a miss they are fetched and written back on a background thread with a
 * 30-day or one-day expiry. Network calls retry connection failures, send and update the shared
 * cookie and session values in DataProvider, and unzip gzip bodies. A separate in-memory map keeps
 * server URLs with their session id masked.
 */
package com.lorranix.android.util;

import android.location.Location;
import android.util.Log;

import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.db.DBhelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ServerCache  {
	/**
	 * Connection attempts per request; the third failed connect is rethrown.
	 */
	public static final int RETRY_LIMIT=3;
	
	public static Map<String,String>urlCache= new HashMap<String,String>();
	/**
	 * Fetched from DBhelper again whenever it is found null before use.
	 */
	public static DBhelper db = DBhelper.getDefaultInstace();
	public static final String TAG = ServerCache.class.getSimpleName();
	String xmlResp;
	private static final long ONE_DAY = 86400000;
	/**
	 * ONE_DAY is a long, so 30 * 86,400,000 = 2,592,000,000 ms is computed without int overflow.
	 */
	private static final long THIRTY_DAYS = 30 * ONE_DAY;
	public static boolean cacheServerURL(String key, String value){
		
		if(value != null){
			// The session id is swapped for a placeholder up to the next "?", or to the end when
			// none follows; a match at index 0 is ignored.
			int verb_pos = value.indexOf("jsessionid");
			if(verb_pos > 0){
				String verb="<SESSIONID>";
				// If no "?" follows the session id, the placeholder runs to the end of the value.
				int pre_verb = value.indexOf("?", verb_pos);				
				if(pre_verb < 0) pre_verb = value.length();
				// For example "a/b;jsessionid=X1?c=2" is stored as "a/b;<SESSIONID>?c=2".
				String prevVal= value.substring(0,verb_pos)+verb+value.substring(pre_verb);
				value=prevVal;
			}			
			String prev_val =urlCache.put(key, value);
			Log.i(TAG, "Cached URL:"+value);
			// put returns the value it replaced, so the old URL is logged only when the key was
			// already present.
			if(prev_val != null) Log.i(TAG, "OLD URL:"+prev_val);
			return true;
		}
		return false;
	}
	public static void clearURLsCash(){
		if(urlCache != null ){
			urlCache.clear();
		}
	}
	public static String getCachedURL(String key){
		return urlCache.get(key);
	}
	public static void cacheServerInteraction(final URL url, final StringBuilder xmlResp, final long expiredOn){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String _lastErrorMsg = DataProvider.getLastError();
				String _lastStatusCode = DataProvider.getLastStatusCode();
				// Stores only when DataProvider reports neither an error message nor a status code
				// from the last call.
				if((_lastErrorMsg == null || _lastErrorMsg.length() < 1) && (_lastStatusCode == null || _lastStatusCode.length() <1)){
					if(db == null) db = DBhelper.getDefaultInstace();
					if(db != null){
						try{
							String cacheURL = getNoSessionURL(url.toString());
							Log.i(TAG, "Caching:"+cacheURL +"expres in"+ expiredOn);
							db.insertXMLResponse(cacheURL, xmlResp, expiredOn);
						}
						catch (Exception e) {
							// A failed insert is only logged; the caller has already returned and
							// is never told.
							Log.e("ServerCache", e.getMessage(),e);
						}
					}
				}
			}
		});
		thread.start();
	}
	protected static String getNoSessionURL(String urlStr) {
		String cacheURL;
		int verb_pos = urlStr.indexOf("jsessionid");
		if(verb_pos > 0){
			int pre_verb = urlStr.indexOf("?", verb_pos);
			if(pre_verb < 0) pre_verb = urlStr.length();
			// Unlike cacheServerURL, the session id is dropped with no placeholder, so
			// "a/b;jsessionid=X1?c=2" and the same URL with any other session id share the key
			// "a/b;?c=2".
			cacheURL = urlStr.substring(0,verb_pos) + urlStr.substring(pre_verb);
		} else cacheURL = urlStr;
		return cacheURL;
	}
	public static StringBuilder getCachedResponse(URL url){
		if(db == null) 	db = DBhelper.getDefaultInstace();
		if(db != null){
			try{
				String cacheURL = getNoSessionURL(url.toString());	
				// Any exception from the lookup is logged and treated as a miss by returning null.
				return db.getCacheXMLResponse(cacheURL);		
			}catch (Exception e) {
				Log.e(TAG, e.getMessage(),e);
			}
		}
		return null;
	}
	
	private static boolean isUrlCachable(URL url){
		return(url != null && (url.getPath().contains("RefineSettings.action") || url.getPath().contains("OfficeAgentRefine.action")));
	}
	   
	public  static Document getServerResponse(URL url) throws IOException,ParserConfigurationException,FactoryConfigurationError,SAXException{
			Document xmlDoc = null;
			StringBuilder serverResp = getServerResponseAsString(url);
			xmlDoc = convertToDocumentObj(serverResp);
		return xmlDoc;
	}
	public  static StringBuilder getServerResponseAsString(URL url) throws IOException,ParserConfigurationException,FactoryConfigurationError,SAXException{
		StringBuilder response = null;
		if(isUrlCachable(url)){
			response = getCachedResponse(url);
			// A cached body shorter than 100 characters counts as a miss and is fetched again.
			if(response == null || response.length() < 100){
				response = getResponseFromServer(url);
				if(response != null){
					// Expiry is absolute: a refine-settings call made now expires 30 days from
					// now.
					long expiring = System.currentTimeMillis() + getCachePolicyFromURL(url);
					cacheServerInteraction(url, response, expiring);
				}else{
					response = null;
				}
			}else{
				Log.i(TAG, "Got data from cache:"+url.toString());
				Log.i("URL", url.toString());
			}
		}else{
			response = getResponseFromServer(url);
		}
	
		return response;
		}	
	private static long getCachePolicyFromURL(URL url) {
		long cachePolicyExpires = 0;
		// Checked in this order, so a path containing both names gets the 30-day policy; other
		// paths get 0.
		if(url != null && url.getPath().contains("RefineSettings.action")){
			cachePolicyExpires = THIRTY_DAYS;
			Log.i(TAG, "Cache policy:"+cachePolicyExpires);
		}else if(url != null && url.getPath().contains("OfficeAgentRefine.action")){
			cachePolicyExpires = ONE_DAY;
			Log.i(TAG, "Cache policy:"+cachePolicyExpires);
		}else{
			Log.i(TAG, "Cache policy:nil");
		}
		return cachePolicyExpires;
	}
	 
	public static Document convertToDocumentObj(StringBuilder input) throws ParserConfigurationException,FactoryConfigurationError,SAXException,IOException{
		Document xmlDoc = null;
		if(input!= null ){
	    	// Null input returns null without parsing; the text is encoded as UTF-8 bytes for the
	    	// parser.
	    	InputStream stream = new ByteArrayInputStream(input.toString().getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep the parser from loading external entities and DTDs, where the platform supports it
			String[] blockedFeatures = {
					"http://xml.org/sax/features/external-general-entities",
					"http://xml.org/sax/features/external-parameter-entities",
					"http://apache.org/xml/features/nonvalidating/load-external-dtd"};
			boolean[] featureValues = {false, false, false};
			for(int f = 0; f < blockedFeatures.length; f++){
				// Each feature is set on its own, so one the platform rejects does not stop the
				// others from being applied.
				try{
					factory.setFeature(blockedFeatures[f], featureValues[f]);
				}catch(ParserConfigurationException e){
					Log.i(TAG, "XML feature not supported: "+blockedFeatures[f]);
				}
			}
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			xmlDoc = docBuilder.parse(stream);
	    }
		return xmlDoc;
	   }
		
	public static  StringBuilder getResponseFromServer(URL url) throws IOException{
		StringBuilder data;	
		Location location;	
	    StringBuilder urlToPost=new StringBuilder(url.toString());
	    // Coordinates are joined with "&", so they extend an existing query string.
	    if((location=GPSManager.getCurrentLocation())!=null){
	    	urlToPost.append("&deviceLat=").append(location.getLatitude());
	    	urlToPost.append("&deviceLon=").append(location.getLongitude());
	    }
	    
		String encurl = null;
		encurl=ProjectUtil.encode(urlToPost.toString());
		CrashReporter.logCrashLyticsLog("Network Activity");
		CrashReporter.logCrashLyticsLog(encurl);
		Log.i("URL", encurl);		
		for(int attempt=0;attempt<RETRY_LIMIT;attempt++){			
			long systime = System.currentTimeMillis();
			long tafter_get_request = 0;
			InputStream serverResponse;
			try{
				URLConnection con = new URL(encurl).openConnection();
				con.addRequestProperty("Accept-Encoding", "gzip");
				// The cookie saved from the previous response is sent back, or an empty value when
				// none is held yet.
				con.setRequestProperty( "Cookie", DataProvider.cookie!=null?DataProvider.cookie:"" );
				
				// Values under "tgt" and "st" in the app preferences are sent as custom headers
				// only when present.
				String t1 	= ProjectUtil.readPrefStringParam(ProjectUtil.appContext,	"tgt");
				String t2 	= ProjectUtil.readPrefStringParam(ProjectUtil.appContext,	"st");
				
				if(t1!=null ){			
					con.setRequestProperty("X-LORRANIX-TGT",t1);
				}
				if(t2!=null ){
					con.setRequestProperty("X-LORRANIX-ST",t2);
				}
				
				try{
					con.connect();
					serverResponse = con.getInputStream(); 
				}catch(IOException e){					
					throw e;	 
				}	
				// The stored cookie is replaced by this response's Set-Cookie header, and becomes
				// null when the response sends none.
				DataProvider.cookie = con.getHeaderField( "Set-Cookie" ); 
				
				Log.i("URL Cookie", DataProvider.cookie!=null?"cookie received":"no cookie");
				Log.i("URL Headers", con.getHeaderFields().keySet().toString());
	
				if("gzip".equals(con.getContentEncoding())) {
					serverResponse = new GZIPInputStream(serverResponse);
				}
				tafter_get_request = System.currentTimeMillis() - systime ; 
				CrashReporter.logCrashLyticsLog("Connection Time:" + tafter_get_request +" milli seconds");
				// The session id is taken from a response header only while none is known, and is
				// also published as the {jsessionid} client variable.
				if(DataProvider._jsessionid == null || DataProvider._jsessionid.length() == 0 ){
					DataProvider._jsessionid = con.getHeaderField("jsessionid");
					DataProvider.clientVariables.put("{jsessionid}", "jsessionid="+DataProvider._jsessionid);
				}
			}catch(IOException e){
				// Attempts 0 and 1 retry on a connect failure; attempt 2 rethrows. A read failure
				// below is thrown at once and not retried.
				boolean is_retry = (attempt < (RETRY_LIMIT-1));
				if (is_retry) {
		    	continue;
		    }else{
		    	CrashReporter.logCrashLyticsLog("Server Connection failed: "+CrashReporter.getStackTrace(e));
		    	throw e;		  
		    }								    
			}	
			
			
		
			
			try{
				data= new StringBuilder();
				// The reader uses the platform default charset and reads one char at a time until
				// -1.
				InputStreamReader isr=new InputStreamReader(serverResponse);
				int i;
				do{
					i=isr.read();
					// Characters with code 0 are skipped, since only positive values are appended.
					if(i>0){
						data.append((char)i);
					}
				}while(i>=0);

				DataProvider.checkServerResponse(data);
				long complete_activity = System.currentTimeMillis() - systime ;
				CrashReporter.logCrashLyticsLog("Activity Time:" + complete_activity +" milli seconds");
				return data;
			}catch(IOException e){
				CrashReporter.logCrashLyticsLog("Data read failed: "+CrashReporter.getStackTrace(e));
				throw e;
			}
		}
		return null;
	}
	

}
