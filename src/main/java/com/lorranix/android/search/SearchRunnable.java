/*
 * Runs a server call on a background thread while the activity shows a full splash screen (type 0,
 * with an ad or a default image), a progress dialog (type 1), or nothing (type 2). go() creates
 * the Handler on the calling thread, schedules a one-minute watchdog and starts the worker. The
 * worker calls doSearch() and then posts doneLoading() back through that Handler. A timeout, a
 * failed session retry or an ad click instead opens the error activity, finishes the owner
 * activity, or both. The static flags are shared by every instance, so one search can suppress
 * another's completion.
 */
package com.lorranix.android.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.AdProvider;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.ServerCache;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is the general purpose class for ajax screen calls to the server
 * It implements the main thread and a timout thread that waits for the main thread. 
 * It shows an error if the timeout is reached.
 */

public abstract class SearchRunnable implements View.OnClickListener{
	/**
	 * Bound to the thread that calls go(); finishSearch() and the watchdog post their UI work
	 * through it, so go() has to run on the GUI thread.
	 */
	private Handler _mainCallback; /* Handler for running on GUI thread */
	private Timer _watchdogTimer; /* Timer that reports an error once the timeout period is reached */
	/**
	 * 6000 * 10 = 60000 ms, so the watchdog fires one minute after go() unless the worker or
	 * showErrorDialog() cancels it first.
	 */
	private static final int TIMEOUT =  6000 *10 ; /* Timeout value for the search thread */
	/**
	 * Static, so it is shared by all instances; set when a worker starts and cleared only in
	 * finishSearch() or the session-error branch.
	 */
	public static boolean isServerCallActive=false;
	private boolean  _isError=false; /* Flag to check if the search thread has encountered an error */
	private final Activity _parentHandle; 
	public boolean running=false;
	private ProgressDialog pd;
	private AdProvider ad=AdProvider.peek();
	/**
	 * Static and set true by every constructor; cancelSplash(), the watchdog and an ad click clear
	 * it, so a worker that finishes afterwards skips finishSearch() and doneLoading() never runs.
	 */
	private static boolean _allowFinish=false;
	/**
	 * False from go() until the worker's finally block, so allowMenu() reports false while a call
	 * is in progress.
	 */
	private static boolean _allowMenu=false;
	private int splashScrType=0;
	private boolean cancelable=false;
	public String loadingText=null;
	private boolean alowClose=true;
	private String _splashText;
	/**
	 * Pixels that getAdHeight() reserves for layout space besides the progress bar and caption.
	 */
	private static final int MISC_HEIGHT=100;
	public static final int SPLASH_TYPE_NONE=2;
	public static final int SPLASH_TYPE_SPLASH=0;
	public static final int SPLASH_TYPE_AJAX=1;
	/**
	 * Same value as SPLASH_TYPE_SPLASH, so either constant selects the full splash screen in go().
	 */
	public static final int SPLASH_TYPE_AD=0;
	public SearchRunnable( final Activity owner){
			this(owner,SearchRunnable.SPLASH_TYPE_AJAX,"Loading...",true);
	}
	public SearchRunnable( final Activity owner,int stype){
		this(owner,stype,"Loading...",true);
	}
	public SearchRunnable( final Activity owner,int stype,String loadingText){
		this(owner,stype,loadingText,true);
	}

	/**
	 * goback becomes alowClose, which decides whether the watchdog, an exception in doneLoading()
	 * or an ad click finishes the owner activity.
	 */
	public SearchRunnable( final Activity owner,int stype,String loadingText,boolean goback){
		_parentHandle=owner;
		_allowFinish=true;
		splashScrType=stype;
		this.loadingText=loadingText;
		alowClose=goback;
	}
	public boolean isRunning(){
		return running;
	}
	public void setSplashText(String txt){
		_splashText=txt;
	}
	public static void cancelSplash(){
		_allowFinish=false;
	}
	
	public void setCancelable(boolean flag){
		cancelable=flag;
	}
	/**
	 * Type 0 replaces the activity's content with the splash layout; type 1 opens an indeterminate
	 * progress dialog, which can be cancelled only if setCancelable(true) was called first. The
	 * flags are reset before the timer and worker start, so a previous run's error state does not
	 * carry over.
	 */
	public void go(){
		if (splashScrType==0)
			setupSplash();
		else 
			if (splashScrType==1)
			{
				pd=pd.show(_parentHandle, "", loadingText, true,cancelable);
				
				// Consumes the search key so it has no effect while the dialog is up; every other
				// key falls through to the dialog's default handling.
				pd.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event)
					{
						if(event.getKeyCode()==KeyEvent.KEYCODE_SEARCH){
							return true;
						}
						return false;
					}
				});
			}
		_isError=false;
		_allowMenu=false;
		_mainCallback=new Handler();
		_watchdogTimer=new Timer();
		// Scheduled before the worker starts, so a doSearch() that never returns still ends in a
		// timeout.
		_watchdogTimer.schedule(new watchdog(), TIMEOUT);
		Thread searchThread=new searchRunner();
		if (splashScrType==1)
			pd.show();
		searchThread.start();
	}
	
	private class searchRunner extends Thread{
		public void run(){
			try{
				isServerCallActive=true;
				running=true;
				// Minimum time the splash stays up: 3000 ms by default, or the ad's display time.
				// Example: if doSearch() takes 1200 ms and the ad time is 3000 ms, a type 0 splash
				// sleeps a further 1800 ms; other types never sleep.
				long l= 3000;
				if(ad!=null)
					l=ad.getAdTime();
				long starttime=SystemClock.elapsedRealtime();
				doSearch();
				long donetime=SystemClock.elapsedRealtime();
				if(donetime-starttime<l && splashScrType==0)
					sleep(l-(donetime-starttime));
			}catch (Exception e){
				// Any exception, including one from the sleep, marks the run as failed but still
				// falls through to the error-code check and finishSearch(), so doneLoading() runs
				// with error() returning true.
				_isError=true;
				Log.e("Search Runnable", " Exception", e);
			}finally{
				// Runs whether doSearch() succeeded or not, so a slow failure cannot also raise a
				// timeout afterwards.
				_watchdogTimer.cancel();	
				_allowMenu=true;
			}
			String error=DataProvider.getLastErrorCode();
			// For this error code, the cached Login URL is re-executed. If that succeeds, the
			// whole run, including doSearch(), repeats on this thread. Otherwise the session error
			// screen opens, with the login action class as the next screen.
			if(error !=null && error.equals("02001")){
				SearchProvider instance = SearchProvider.getInstance();
				if(instance.reExecute(ServerCache.getCachedURL("Login"))){
					 run();
				}else{
					isServerCallActive=false;
					running=false;
					showErrorDialog(_parentHandle.getString(R.string.session_error),ProjectUtil.getLoginActionClass(_parentHandle.getApplicationContext()));
				}
			}else{
				if(_allowFinish)
					finishSearch();
			}
			if (splashScrType==1)
				pd.dismiss();
					
		}

	/**
	 * Clears the running flags before posting, so isRunning() is already false when doneLoading()
	 * starts on the GUI thread.
	 */
	private void finishSearch() {
		Runnable r=new Runnable(){
			public void run(){
				try{
					doneLoading();
				}catch (Exception e){
					// A failure in doneLoading() finishes the activity when allowed, reports the
					// stack trace to CrashReporter and shows the last DataProvider error, or the
					// general error string when that is null or empty.
					if(alowClose) _parentHandle.finish();
					Log.d("AppActivity", e.toString());
					e.printStackTrace();
					CrashReporter.Log("Exception in Search Runnable "+CrashReporter.getStackTrace(e));
					String error=DataProvider.getLastError();
					if(error==null || error.length()<1)
							error=_parentHandle.getString(R.string.general_exception_error);
					showErrorDialog(error,null);
				}
			}
		};
		
		isServerCallActive=false;
		running=false;
		_mainCallback.post(r);
	}

		
	};
	
	
	protected abstract void doSearch();
	protected abstract void doneLoading();
	
	public static boolean allowMenu(){
		return _allowMenu;
	}
	
	public boolean error(){
		return _isError;
	}
	
	/**
	 * Runs on the Timer thread, so it only logs and posts; the error screen, the dialog dismissal
	 * and the activity finish happen on the GUI thread through _mainCallback.
	 */
	private class watchdog extends TimerTask{
		public void run(){
			Runnable r=new Runnable (){
				public void run(){
					if(splashScrType!=2)
						showErrorDialog(_parentHandle.getString(R.string.timeout_error),null);
					if(pd!=null)
						pd.dismiss();
					// Cleared so that a worker finishing after the timeout does not call
					// doneLoading() on a screen that is already closing.
					_allowFinish=false;
					if(alowClose) _parentHandle.finish();
					
				}
			};
			CrashReporter.Log("time out in search thread");
			_mainCallback.post(r);
		}
	}
	
	/**
	 * Replaces the owner activity's whole content view; an inline ad is shown in a WebView and
	 * anything else as an image, with the optional caption from setSplashText().
	 */
	protected void setupSplash() {
		_parentHandle.setContentView(R.layout.splash);
		if(ad!=null && ad.hasInlineAd()){
			setWebView();
		}else{
			setImageView();
		}
		if(_splashText!=null){
			TextView caption=(TextView)_parentHandle.findViewById(R.id.SplashText);
			caption.setText(_splashText);
		}
	}

	/**
	 * Uses the first image available: the ad's bitmap, then DataProvider.splashImage, then the
	 * bundled splash drawable. Without an image ad, a view of advertisement id 0 is reported on a
	 * separate thread, so the network call stays off the GUI thread.
	 */
	private void setImageView() {
		Bitmap bm = null;
		if(ad!=null)
			bm=ad.getImageAd(_parentHandle);
		if(bm==null && DataProvider.splashImage!=null)
			bm=DataProvider.splashImage.getImageBitMap();
		ImageView v=(ImageView) _parentHandle.findViewById(R.id.SplashView);
		if(bm!=null)
			v.setImageBitmap(bm);
		else
			v.setImageResource(R.drawable.splash);
		v.setOnClickListener(this);
		if(ad!=null && ad.hasImageAd())
			ad.logAdvertisementShow(false);
		else{
			Thread log=new Thread(){
				public void run(){
					SearchProvider dp = SearchProvider.getInstance();
					dp.getServerResponse("TrackAdvertisementView.action;jsessionid=", DataProvider._jsessionid, "?id=0");
				}
			};
			log.start();
		}
	}
	/**
	 * The WebView subclass remembers a touch and, on the next window focus change, logs an inline
	 * ad click.
	 */
	private void setWebView() {
		final  WebView adView=new WebView(_parentHandle){
			private boolean touched=false;
			public boolean onTouchEvent(android.view.MotionEvent ev){
				touched=true;
				return super.onTouchEvent(ev);
			}
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				super.onWindowFocusChanged(hasWindowFocus);
				if(touched && ad!=null){
					ad.logAdvertisementClick(true);
				}
			}
		};
		ImageView v=(ImageView) _parentHandle.findViewById(R.id.SplashView);
		// The ad's image is drawn as the background behind the centered WebView; with no ad the
		// drawable gets a null bitmap.
		v.setBackgroundDrawable(new BitmapDrawable(_parentHandle.getResources(), ad!=null?ad.getImageAd(_parentHandle):null));
		RelativeLayout.LayoutParams webparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		webparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		adView.setLayoutParams(webparams);
		adView.setWebViewClient(new WebViewClient() {
			// tel: and mailto: links open the dialer or a mail app and return true, so the WebView
			// does not load them itself. http and https links load inside this WebView; any other
			// scheme returns false and is left to the WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean rval = true;
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					_parentHandle.startActivity(intent);
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					_parentHandle.startActivity(intent);
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
					rval = false;
				} else {
					rval = false;
				}
				return rval;
			};
		});
		RelativeLayout top=(RelativeLayout)_parentHandle.findViewById(R.id.SplashLayout);
		top.addView(adView);
		if(ad!=null){ad.logAdvertisementShow(true);}
		// Posted to the WebView so its content loads after it has been added to the layout; the ad
		// URL is loaded only when the ad has no HTML of its own.
		Runnable t=new Runnable(){
			@Override
			public void run() {
				if(ad!=null && ad.getAdHtml()==null ){
					adView.loadUrl(ad.getAdUrl());
				}else if(ad!=null){
					adView.loadData(ad.getAdHtml(), "text/html", "UTF8");
				}
			}
		};
		adView.post(t);
	}
	/**
	 * Space left for an ad: the screen height minus the progress bar, the caption and MISC_HEIGHT.
	 * Example: 800 - 40 - 30 - 100 = 630 px. The views must already be laid out, or their heights
	 * read as 0.
	 */
	private int getAdHeight(){
		RelativeLayout top=(RelativeLayout)_parentHandle.findViewById(R.id.SplashLayout);
		int barheight=top.findViewById(R.id.ProgressBar01).getHeight();
		int txtheight=top.findViewById(R.id.SplashText).getHeight();
		int screenheight=_parentHandle.getWindowManager().getDefaultDisplay().getHeight();
		return screenheight-barheight-txtheight-MISC_HEIGHT;
	}
	/**
	 * Marks the run as failed and stops the watchdog. It then starts ErrorAction with the message
	 * and, when nextact is not null, passes the class to open afterwards as the "next" extra.
	 */
	protected void showErrorDialog(String msg,String nextact){
		_isError=true;
		_watchdogTimer.cancel();
		Log.d("AppActivity", "Error in Search Runnable");
		Intent error=new Intent();
		error.setClass(_parentHandle, ErrorAction.class);
		error.putExtra("message", msg);
		if(nextact!=null)
			error.putExtra("next", nextact);
		_parentHandle.startActivity(error);
	}
	/**
	 * Only an image ad with a click URL reacts. The click stops the timer and the pending
	 * completion, closes the owner activity when allowed, and opens the URL in a viewer activity.
	 */
	@Override
	public void onClick(View v) {
		if(ad!=null && ad.hasImageAd() && ad.getClickUrl()!=null){
			ad.logAdvertisementClick(false);
			_allowFinish=false;
			_watchdogTimer.cancel();
			if(alowClose) _parentHandle.finish();
				String url=ad.getClickUrl();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			
			_parentHandle.startActivity(intent);
		}
			
		
	}
}
