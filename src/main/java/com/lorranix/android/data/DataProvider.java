/*
 * Builds server request URLs from a base URL plus caller fragments, fetches XML either directly
 * over HTTP or through ServerCache, and turns it into a DOM Document or a Simple XML Response.
 * Whenever a reply carries an error element, its message and status code go into static last-error
 * fields that callers then read through getLastError and getLastErrorCode. The base URL, cookie,
 * session id, application code and error fields are all static, so every instance shares them and
 * each request overwrites them. initDataProvider has to run before any URL-building method,
 * because otherwise _baseUrl is null and the StringBuilder constructor throws a
 * NullPointerException. Helpers at the end download raw bytes or decoded bitmaps.
 */
package com.lorranix.android.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;

import com.lorranix.android.CrashReporter;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.ServerCache;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SortOption;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DataProvider {

	public static final String SESSION_EXPIRE_CODE = "02001";

	/**
	 * Set once by initDataProvider and used as the prefix of every request URL built here.
	 */
	public static String _baseUrl = null;
    public static String api_server_url = null;
	/**
	 * Overwritten by the Set-Cookie header of each successful response and sent back on the next
	 * request; it may become null, which is why senders substitute an empty string.
	 */
	public static String cookie = "";
	public static String APPLICATION_STATE = null;
	/**
	 * Under the key "{jsessionid}" this holds the text "jsessionid=<id>", refreshed whenever
	 * _jsessionid is set in getServerResponseNew or reExecute.
	 */
	public static Map<String,String> clientVariables = new HashMap<String,String>();
	public static String SECURE_LOGIN_SESSION_ID = "";
	
	public static Image splashImage;
	
	/**
	 * Milliseconds, used as both the connect and the read timeout in downloadBitmapBytes.
	 */
	protected static final int SERVER_TIME_OUT = 3000;
	public static final int APPLICATION_ALL = 5;
	public static final int APPLICATION_FOR_RENT = 1;
	public static final int APPLICATION_FOR_SALE = 2;
	public static final int APPLICATION_RECENTLY_SOLD = 3;
	public static final int APPLICATION_SHOWCASE = 4;
	public static final int APPLICATION_UNDEFINED = 6;
	public static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
	/**
	 * Appended as applicationType by getServerResponse and cashServerURL, and stamped as the data
	 * type on parsed Response objects; being static, a change affects every instance.
	 */
	public static String _applicationCode = "FOR_SALE";
	public static String _jsessionid;
	/**
	 * Cleared at the start of each request and filled from the server's error element or a local
	 * failure message, so a reading only reflects the most recent call from any thread.
	 */
	protected static String _lastErrorMsg = "";
	protected static String _lastStatusCode = "";
	/**
	 * Extra query text appended, after an "&", to cached requests and to reExecute when it is
	 * non-blank.
	 */
	public static String SERVER_PARAMS = "";

	protected SortOption _currentSort = null;
	protected static BrandingInformation _homeBrand;
	protected static BrandingInformation _lastSelectedBrand;
	protected static final String TAG = DataProvider.class.getSimpleName();



	/**
	 * Used by getServerResponse(StringBuilder) to pull branding information out of each error-free
	 * document.
	 */
	protected DataParser _serverParser;
	protected final Context appContext;

	public DataProvider(Context ctx) {
		_serverParser = new DataParser();
		appContext = ctx;
	}
	
	/**
	 * Runs only while _baseUrl is still null: it first reads both URLs from preferences, and if
	 * base_url is absent it takes them from resources, appends "/" to the API URL and saves both.
	 * Because the saved API URL already ends in "/", later runs that read preferences get the same
	 * value. If base_url is stored but api_base_url is not, api_server_url stays null.
	 */
	protected static void initDataProvider(Context ctx)
	{
		if(_baseUrl == null)
		{
			_baseUrl = ProjectUtil.readPrefStringParam(ctx, "base_url");
			api_server_url = ProjectUtil.readPrefStringParam(ctx, "api_base_url");
			if(_baseUrl == null)
			{
				_baseUrl = ctx.getString(R.string.base_url);
				api_server_url = ctx.getString(R.string.api_server_url) + "/";
				ProjectUtil.updatePrefStringParam(ctx, "base_url", _baseUrl);
				ProjectUtil.updatePrefStringParam(ctx, "api_base_url", api_server_url);
			}
		}
	}

	/**
	 * Concatenates the values of all direct children, e.g. an element whose single text child is
	 * "OK" yields "OK"; a null node yields null.
	 */
	protected static String getNodeValue(Node node) {
		if (node == null)
			return null;

		NodeList cn = node.getChildNodes();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cn.getLength(); i++) {
					sb.append(cn.item(i).getNodeValue());
		}

		return sb.toString();
	}

	
	public static String getLastError()
	{
		return _lastErrorMsg;
	}

	public static String getLastErrorCode()
	{
		return _lastStatusCode;
	}
	
	/**
	 * Resets both error fields; each request method also does this itself before it runs.
	 */
	public static void clearError()
	{
		_lastErrorMsg = "";
		_lastStatusCode = "";
	}
	
	public static String getLastStatusCode()
	{
		return _lastStatusCode;
	}
	/**
	 * Writes the static application code, so the change is seen by all instances.
	 */
	public void setApplication(String appcode)
	{
		_applicationCode = appcode;
	}

    public static String getBaseURL()
    {
        return _baseUrl;
    }

	/**
	 * Uses the cached path rather than a direct connection, and unlike getServerResponse it adds
	 * no applicationType parameter.
	 */
	@SuppressWarnings("unused")
	protected Response getServerResponseNew(Object ...paras) {
		StringBuilder url = new StringBuilder(_baseUrl);
		for (Object str : paras) {
			url.append(str);
		}
		url.append("&schemaVersion=").append(ProjectUtil.SCHEMA_VERSION);
		return getServerResponseFromCashe(url);
	}

	protected Response getServerResponseNew(StringBuilder url) {
		Response response = null;
		HttpURLConnection con = null;
		InputStream serverResponse = null;
		try {
			// Keeps only the part of a zip value before a hyphen, e.g. "zip=12345-6789&x=1"
			// becomes "zip=12345&x=1".
			int index = url.indexOf("zip=");
			if ( index> 0)
			{
				int endindex =  url.indexOf("&",index + "zip=".length());
				String zip = url.substring(index + "zip=".length(),endindex);
				if(zip.contains("-"))
				{
					url = url.replace(index + "zip=".length(),endindex , zip.substring(0, zip.indexOf('-')));
				}
			}
            // Adds the device coordinates only when GPSManager has a current fix.
            Location loc = GPSManager.getCurrentLocation();
            if(loc != null) {
                url.append("&deviceLat=").append(loc.getLatitude());
                url.append("&deviceLon=").append(loc.getLongitude());
            }
            String encurl = ProjectUtil.encode(url.toString());
            Log.i("URL", encurl);
			CrashReporter.logCrashLyticsLog("Network Activity");
			CrashReporter.logCrashLyticsLog(encurl);
			URL target = new URL(encurl);
			// Taken once before the retry loop, so the logged times include any failed attempts.
			long systime = System.currentTimeMillis();
			// Up to three attempts; an IOException records "Network Connection failed." and the
			// next attempt reopens the connection, re-reading the tgt and st preferences each
			// time.
			for (int i = 0; i < 3; i++) {
				try {
					_lastErrorMsg = "";
					_lastStatusCode = "";
					con = (HttpURLConnection) target.openConnection();
					con.addRequestProperty("Accept-Encoding", "gzip");
					con.setRequestProperty("Cookie", cookie != null ? cookie : "");
					String tgt = ProjectUtil.readPrefStringParam(appContext, "tgt");
					String st = ProjectUtil.readPrefStringParam(appContext, "st");
					if(tgt != null)
					{
						con.setRequestProperty("X-LORRANIX-TGT", tgt);
					}
					if(st != null)
					{
						con.setRequestProperty("X-LORRANIX-ST", st);

					}
					con.connect();
					serverResponse = con.getInputStream();
					// Replaces the stored cookie on every successful response, even with null when
					// no Set-Cookie header is present.
					cookie = con.getHeaderField("Set-Cookie");
					Log.i("URL Cookie", cookie != null ? "[set]" : " ");
					// The request advertises gzip, so the stream is unwrapped only when the server
					// actually answers with that encoding.
					if ("gzip".equals(con.getContentEncoding())) {
						serverResponse = new GZIPInputStream(serverResponse);
					}
					CrashReporter.logCrashLyticsLog("Connection Time:"
							+ (System.currentTimeMillis() - systime)
							+ " milli seconds");
					if (serverResponse != null) {
						break;
					}
				} catch (IOException e) {
					Log.e(TAG, e.toString());
					CrashReporter.logCrashLyticsLog("Server Connection failed: "
							+ CrashReporter.getStackTrace(e));
					_lastErrorMsg = "Network Connection failed.";
				}

			}


			// The session id is captured from the last connection only while none is stored yet;
			// later responses never replace it here (reExecute does).
			if ((_jsessionid == null || _jsessionid.length() == 0) && con != null) {
				_jsessionid = con.getHeaderField("jsessionid");
				clientVariables.put("{jsessionid}", "jsessionid=" + _jsessionid);
			}
			// When all three attempts failed, serverResponse is null, so the method falls through
			// and returns null with the network error message set.
			if (serverResponse != null) {
				Serializer serializer = new Persister();
				try {
					response = serializer.read(Response.class, serverResponse);
					response.setDataType(_applicationCode != null
							&& _applicationCode.trim().length() > 0 ? _applicationCode
							: "");
					// A Response carrying an error element is still returned; the error only lands
					// in the static fields, so callers must check getLastError.
					checkServerError(response);
					CrashReporter.logCrashLyticsLog("Activity Time:"
							+ (System.currentTimeMillis() - systime)
							+ " milli seconds");
					return response;
				} catch (Exception e) {
					Log.e("DataProvider", e.getMessage(), e);
					_lastErrorMsg = "Sorry, I am having some trouble understanding the server response. Please try again.";
					CrashReporter.logCrashLyticsLog("Data read failed: "
							+ CrashReporter.getStackTrace(e));
				}
			}
		} catch (MalformedURLException e) {
			Log.e("DataProvider", e.getMessage(), e);
			_lastErrorMsg = "Malformed URL.";
		} finally {
			if (serverResponse != null) {
				try {
					serverResponse.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(con != null)
			{
				con.disconnect();
			}
		}
		return null;
	}


	/**
	 * Resends a request and reports whether the server handed out a new session id. Up to three
	 * attempts are made, but the loop stops after the first connection that opens, even if the XML
	 * then fails to parse. The result is true only when a jsessionid header arrived and differs,
	 * ignoring case, from the stored one, in which case the stored id and clientVariables are
	 * updated.
	 */
	public boolean reExecute(String url) {
		InputStream is = null;
		String jsessionidnew = null;
		if (SERVER_PARAMS != null && SERVER_PARAMS.trim().length() > 0) {
			url += "&" + SERVER_PARAMS;
		}
        Location loc = GPSManager.getCurrentLocation();
        if(loc != null) {
            url += "&deviceLat=" + loc.getLatitude();
            url += "&deviceLon=" + loc.getLongitude();
        }
        String encurl = ProjectUtil.encode(url);
        CrashReporter.Log("Re Executing URL:" + encurl);
        CrashReporter.logCrashLyticsLog("Faking session");
		CrashReporter.logCrashLyticsLog("Network Activity");
		CrashReporter.logCrashLyticsLog(encurl);
		Log.i(TAG, "Reexecuted Server action");
        Log.i("URL", "URL: " + encurl);
		// Unlike getServerResponseNew, the timer restarts for each attempt.
		for (int i = 0; i < 3; i++) {
			long systime = System.currentTimeMillis();
			try {
				_lastErrorMsg = "";
				_lastStatusCode = "";
				URL targetUrl = new URL(encurl);
				URLConnection con = targetUrl.openConnection();
		        con.setRequestProperty("Cookie", cookie != null ? cookie : "");
				String tgt = ProjectUtil.readPrefStringParam(appContext, "tgt");
				String st = ProjectUtil.readPrefStringParam(appContext, "st");
				if(tgt != null)
				{
					con.setRequestProperty("X-LORRANIX-TGT", tgt);
				}
				if(st != null)
				{
					con.setRequestProperty("X-LORRANIX-ST", st);
				}
		        con.connect();
		        is = con.getInputStream();
				// Read on every attempt; only the value from the last attempt that got this far
				// decides the result.
				jsessionidnew = con.getHeaderField("jsessionid");
				cookie = con.getHeaderField("Set-Cookie");
				Log.i("URL Cookie", cookie != null ? "[set]" : "");
				if ("gzip".equals(con.getContentEncoding())) {
                    is = new GZIPInputStream(is);
                }
				CrashReporter.logCrashLyticsLog("Activity Time:"
						+ (System.currentTimeMillis() - systime)
						+ " milli seconds");
				// The reply is parsed only so that checkServerResponse can copy any errorMessage
				// and statusCode into the static fields; the document itself is discarded.
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// keep the parser from resolving external entities where it supports that
					try {
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (ParserConfigurationException e) {
						// feature not supported; the parser keeps its defaults
					}
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document dom = builder.parse(is);
					checkServerResponse(dom);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
				break;

			} catch (IOException e) {
				_lastErrorMsg = "Network Connection failed.";
				Log.e("DataProvider", e.getMessage(), e);
				CrashReporter.logCrashLyticsLog("Server Connection failed: "
						+ CrashReporter.getStackTrace(e));
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ex) {
						Log.e(TAG, "Exception in closing server connection");
					}
				}
			}

		}
		boolean success = jsessionidnew != null
				&& !jsessionidnew.equalsIgnoreCase(_jsessionid);
		if (success) {
			_jsessionid = jsessionidnew;
			clientVariables.put("{jsessionid}", "jsessionid=" + _jsessionid);
		}
		return success;
	}

	public static BrandingInformation getHomeBrand()
	{
		return _homeBrand;
	}
	public static void setHomeBrand(BrandingInformation bi)
	{
		_homeBrand = bi;
	}
	
	/**
	 * Builds the same URL as getServerResponse(Object...), minus SERVER_PARAMS and zip trimming,
	 * and passes it with the key to ServerCache.cacheServerURL, returning that call's result.
	 */
	protected boolean cashServerURL(String key, Object ...paras) {
        StringBuilder url = new StringBuilder(_baseUrl);
		for (Object str:paras)
		{
			url.append(str);
		}
		if(_applicationCode != null && _applicationCode.trim().length() > 0)
		{
			url.append("&applicationType=");
			url.append(_applicationCode);
		}

		url.append("&schemaVersion=").append(ProjectUtil.SCHEMA_VERSION);

		return ServerCache.cacheServerURL(key, url.toString()) ;
	}
	/**
	 * Joins the fragments onto the base URL in order, so each one must bring its own "?" or "&"
	 * separators.
	 */
	public Document getServerResponse(Object ...paras) {

        StringBuilder url = new StringBuilder(_baseUrl);
		for (Object str:paras)
		{
			url.append(str);
		}
		if(_applicationCode != null && _applicationCode.trim().length() > 0)
		{
			url.append("&applicationType=");
			url.append(_applicationCode);
		}

		url.append("&schemaVersion=").append(ProjectUtil.SCHEMA_VERSION);

		return getServerResponse(url);
	}

	protected Document getServerResponse(StringBuilder url) {
        try {

			// Clearing both fields first means the check below sees only errors from this
			// response.
			_lastErrorMsg = "";
			_lastStatusCode = "";
			int index = url.indexOf("zip=");
			if ( index> 0)
			{
				int endindex =  url.indexOf("&",index + "zip=".length());
				String zip = url.substring(index + "zip=".length(),endindex);
				if(zip.contains("-"))
				{
                    url.replace(index + "zip=".length(), endindex, zip.substring(0, zip.indexOf('-')));
				}
			}
			
			
			// SERVER_PARAMS is added after the zip trimming, so its own values are left untouched.
			if (SERVER_PARAMS != null && SERVER_PARAMS.trim().length() > 0) {
                url.append("&");
                url.append(SERVER_PARAMS);
            }
            String encurl = ProjectUtil.encode(url.toString());
            URL target = new URL(encurl);
            Document doc = ServerCache.getServerResponse(target);
            // A document is returned, and branding parsed from it, only when it holds no
            // errorMessage and both error fields stayed empty; otherwise the result is null with
            // the fields describing why.
            if (checkServerResponse(doc) && (_lastErrorMsg == null || _lastErrorMsg.length() < 1) && (_lastStatusCode == null || _lastStatusCode.length() < 1)) {
                _serverParser.parseBrandingInfo(doc);
                return doc;
            }
        }
		catch (Exception e) {
            CrashReporter.Log("exception in getServerResponse: " + CrashReporter.getStackTrace(e));
			Log.e("DataProvider", e.getMessage(), e);
			String error = "Sorry, I am having some trouble. Please try Again.";
			if (error != null && error.length() > 0) {
				_lastErrorMsg = error;
			}

		}
		return null;
	}
	
	/**
	 * Same URL handling as getServerResponse(StringBuilder), but it fetches the reply as text from
	 * ServerCache and binds it to a Response object instead of a DOM.
	 */
	protected Response getServerResponseFromCashe(StringBuilder url) {
		try {
			_lastErrorMsg = "";
			_lastStatusCode = "";
			int index = url.indexOf("zip=");
			if (index > 0) {
				int endindex =  url.indexOf("&",index + "zip=".length());
				String zip = url.substring(index + "zip=".length(), endindex);
				if (zip.contains("-")) {
                    url.replace(index + "zip=".length(), endindex, zip.substring(0, zip.indexOf('-')));
				}
			}
			
			
			if (SERVER_PARAMS != null && SERVER_PARAMS.trim().length() > 0) {
                url.append("&");
                url.append(SERVER_PARAMS);
            }
            String encurl = ProjectUtil.encode(url.toString());
            URL target = new URL(encurl);
            StringBuilder reponse = ServerCache.getServerResponseAsString(target);

			if (reponse != null) {
				Serializer serializer = new Persister();
				try {
					Response docresponse = serializer.read(Response.class, reponse.toString());
					docresponse.setDataType(_applicationCode != null && _applicationCode.trim().length() > 0 ? _applicationCode : "");
					// As in the direct path, a Response with an error element is still returned
					// after its message and code are copied into the static fields.
					checkServerError(docresponse);
					return docresponse;
				} catch (Exception e) {
					Log.e("DataProvider", e.getMessage(), e);
					_lastErrorMsg = "Sorry, I am having some trouble understanding the server response. Please try again.";
				}		
			}
		} catch (Exception e) {
            CrashReporter.Log("exception in getServerResponse: " + CrashReporter.getStackTrace(e));
			Log.e("DataProvider", e.getMessage(), e);
			_lastErrorMsg = "Sorry, I am having some trouble. Please try Again.";

		}
		return null;
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, writing exactly the n bytes each read
	 * produced.
	 */
	private static void copy(InputStream input, OutputStream output) throws IOException
	{
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		int n = 0;
		while (-1 != (n = input.read(buffer))) 
		{
			output.write(buffer, 0, n);
			   
		}
	}

	/**
	 * Skips a null array and null entries; a failed close is logged and the remaining streams are
	 * still closed.
	 */
	private static void closeQuietly(Closeable ... closeables)
	{
		if(closeables != null)
		{
			for (Closeable closeable : closeables)
			{
				if(closeable != null)
				{
					try
					{
						closeable.close();
					}
					catch (IOException e) 
					{
						CrashReporter.Log("Could not close stream");
					}
				}
			}
		}
	}

	/**
	 * Returns null for a null or empty URL and on any failure, including running out of memory.
	 * The static method has no instance context, so it reads the tgt and st preferences through
	 * ProjectUtil.appContext.
	 */
	public static byte[] downloadBitmapBytes(String url) {
		InputStream in = null;
		OutputStream out = null;

		byte[] rval = null;
		Log.i("Image Download", "URL: " + url);
		long st = System.currentTimeMillis();
		if (url != null && url.length() > 0) {
			try {
				URLConnection con = new URL(url).openConnection();
				con.setConnectTimeout(SERVER_TIME_OUT);
				con.setReadTimeout(SERVER_TIME_OUT);

				String tgt = ProjectUtil.readPrefStringParam(ProjectUtil.appContext, "tgt");
				String st2 = ProjectUtil.readPrefStringParam(ProjectUtil.appContext, "st");
				if(tgt != null)
				{
					con.setRequestProperty("X-LORRANIX-TGT", tgt);
				}
				if(st2 != null)
				{
					con.setRequestProperty("X-LORRANIX-ST", st2);
				}

				in = new BufferedInputStream(con.getInputStream(),DEFAULT_BUFFER_SIZE);
				ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				out = new BufferedOutputStream(dataStream, DEFAULT_BUFFER_SIZE);
				copy(in, out);
				// The buffered stream may still hold up to 4096 bytes, so it is flushed before the
				// byte array is taken.
				out.flush();

				rval = dataStream.toByteArray();
			}
			catch (OutOfMemoryError x)
			{
				CrashReporter.Log("out of memory downloading bitmap in common");

			}
			catch(Exception x)
			{
				CrashReporter.Log("downloading bitmap in common " + CrashReporter.getStackTrace(x));
			}
			finally
			{
				closeQuietly(in, out);
			}

		}

		long et = System.currentTimeMillis();
		Log.i("Image Download", "Download time: " + (et - st) + " milliseconds");
		Log.i("Image Download", "Download size: " + (rval != null ? rval.length : 0) + " bytes");

		return rval;
	}
	
	/**
	 * Tries up to three downloads and only decodes a result longer than 10 bytes; otherwise it
	 * returns null.
	 */
	public static Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		byte[] data = null;
		for (int i = 0; i < 3; i++) {
			data = downloadBitmapBytes(url);
			if (data != null && data.length > 10) {
				break;
			}
		}
		if (data != null && data.length > 10) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}

		return bitmap;
	}

	/**
	 * Only the first errorMessage and first statusCode elements count, and the status code is read
	 * only when an error message exists. A null document counts as valid.
	 */
	public static boolean checkServerResponse(Document doc) {
		boolean isValid = true;
		NodeList errors = null;
		if (doc != null)
			errors = doc.getElementsByTagName("errorMessage");
		if (errors != null && errors.getLength() > 0) {
			isValid = false;
			_lastErrorMsg = getNodeValue(errors.item(0));
			NodeList statuscode = doc.getElementsByTagName("statusCode");
			if (statuscode.getLength() > 0) {
				_lastStatusCode = getNodeValue(statuscode.item(0));
				Log.i("URL", "StatusCode:" + _lastStatusCode);
			}
		}
		return isValid;
	}


	/**
	 * Takes the text between the first opening and closing tags, e.g.
	 * "<r><errorMessage>Bad</errorMessage><statusCode>7</statusCode></r>" sets "Bad" and "7" and
	 * returns false. An error tag at index 0 is not detected because the test is index > 0.
	 */
	public static boolean checkServerResponse(StringBuilder doc) {
		boolean isValid = true;
		int firstIndex = doc.indexOf("<errorMessage>");
		if (firstIndex > 0) {
			_lastErrorMsg = doc.substring(firstIndex+ "<errorMessage>".length(), doc.indexOf("</errorMessage>"));
			int statusIndex = doc.indexOf("<statusCode>");
			if (statusIndex > 0) {
				_lastStatusCode = doc.substring(doc.indexOf("<statusCode>")+ "<statusCode>".length(), doc.indexOf("</statusCode>"));
			}
            return false;
		}
		return isValid;
	}



	/**
	 * Copies the message and status code of the response's error element into the static fields
	 * and returns false when that element exists.
	 */
	private boolean checkServerError(Response response) 
	{
		boolean isValid = true;
		com.lorranix.android.xml.Error error = response.getError();
		
		if (error != null) {
			isValid = false;
			_lastErrorMsg = error.getErrorMessage();
			_lastStatusCode = error.getStatusCode();
		}
		return isValid;
	}

	/**
	 * Form-encodes the text as UTF-8, so "a b&c" becomes "a+b%26c"; on any exception it logs the
	 * input and returns null.
	 */
	protected String encodeString(String in) {
		String rval = null;
		try {
			rval = URLEncoder.encode(in, "UTF-8");
		} catch (Exception e) {
			CrashReporter.Log("exception in DataProvider.encodeString: " + in + " : " + CrashReporter.getStackTrace(e));
		}
		return rval;
	}

	public String getApplication() {
		return _applicationCode;

	}
}
