/*
 * Hosts the app's three tabs, Results, History and Search, each a separate activity, and switches
 * between them with its own image buttons and a slide animation. onCreate records itself and the
 * screen size in AppState, adds the tabs, wires the buttons through setupTabs, fills in the device
 * id and app version, picks server hosts at random and starts a first request with
 * UrlFetchTask(99). formatDate is also used by HistoryActivity and ResultActivity, and share by
 * ResultActivity.
 */
package com.alvilin.toto;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import app.ui.AppState;
import analytics.SessionTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class MainActivity extends TabActivity {
	public void share(Context c, String str){
		shareText(c,str);
	}
	Resources resources;
	/**
	 * Wraps the text in a plain-text send intent shown through a chooser. FLAG_ACTIVITY_NEW_TASK
	 * is needed because a non-activity context, such as the application context ResultActivity
	 * passes, cannot start an activity without it.
	 */
	public static void shareText(Context c, String str){
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT,str);

		Intent chooser = Intent.createChooser(share,"Share result");
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(chooser);
	}
	/**
	 * Turns an eight-character year-month-day string into a short weekday name followed by ", dd
	 * MMM yy"; any other length gives "", and non-digit characters throw NumberFormatException.
	 * The month is lowered by one because Calendar months start at 0.
	 */
	public static String formatDate(String str){
		if(str.length()!=8) return "";

		// Index 0 is unused because DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		String[] weekdays = new String[] { "", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
		int m = Integer.valueOf(str.substring(4,6))-1;
		int d = Integer.valueOf(str.substring(6,8));
		int y = Integer.valueOf(str.substring(0,4));

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(", dd MMM yy");

		// clear resets the time fields, so only year, month and day feed the weekday and the
		// formatted text.
		cal.clear();
		cal.set(y, m, d);

		return weekdays[cal.get(Calendar.DAY_OF_WEEK)]+sdf.format(cal.getTime());

	}
	FrameLayout mainFrame, fullFrame;
	Animation slideOut, slideIn;
	/**
	 * Index of the tab to show once slideOut ends; set it before calling slideToTab.
	 */
	int selectedTab;
	ImageButton tabButton1, tabButton2, tabButton3;
	public AdView adView;
	/**
	 * Any failure here is swallowed.
	 */
	public void setupAds(String adUnitId){
		try{
			FrameLayout fl = (FrameLayout)findViewById(R.id.adView);
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(adUnitId);
			fl.addView(adView);
			adView.setBackgroundColor(Color.WHITE);
			AdRequest newAdRequest = new AdRequest.Builder().build();
			adView.loadAd(newAdRequest);
		}catch(Exception e){
		}
	}
	Random r = new Random();
	TabHost tabHost;
	/**
	 * Must run after tabHost, mainFrame, the three tab buttons and AppState.screenWidth are set,
	 * since the animations and listeners read them.
	 */
	public void setupTabs(){
		tabHost.setCurrentTab(0);
		Drawable d = getResources().getDrawable(R.drawable.blank);
		AppState.logoBitmap = AppState.drawableToBitmap(1,1,d,Bitmap.Config.ARGB_4444);
		selectedTab = 0;

		// The frame slides a full screen width to the left, then back in from the right.
		slideOut = new TranslateAnimation(0, -AppState.screenWidth, 0, 0);
		 slideOut.setDuration(500);
		 slideOut.setInterpolator(new AccelerateDecelerateInterpolator());
		 slideIn = new TranslateAnimation(AppState.screenWidth, 0, 0, 0);
		 slideIn.setDuration(500);
		 slideIn.setInterpolator(new AccelerateDecelerateInterpolator());
		 slideOut.setAnimationListener(new Animation.AnimationListener() {
			    public void onAnimationStart(Animation animation) {}

			    public void onAnimationRepeat(Animation animation) {}

			    // The tab changes while the frame is off screen, then slides back in, so the
			    // animation hides the switch.
			    public void onAnimationEnd(Animation animation) {

			    	tabHost.setCurrentTab(selectedTab);
			    	mainFrame.startAnimation(slideIn);

			    }
			});

			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			 public void onTabChanged(String tabId) {
			 }
			});


		// The Results button always clears the results, slides and refetches for
		// AppState.drawDate, even when that tab is already shown; the other two buttons only slide
		// when the tab changes.
		tabButton1.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v) {
				 tabButton1.setImageResource(R.drawable.buttonmain1d);
				 tabButton2.setImageResource(R.drawable.buttonmain2);
				 tabButton3.setImageResource(R.drawable.buttonmain3);
				 AppState.resultActivity.clearResults();
				 selectedTab = 0;
				 slideToTab();
				 String currentReq = "";
					// "&" joins the parameters when liveUrl already has a query string, "?"
					// otherwise.
					if(AppState.liveUrl.contains("?"))
					{
						currentReq =  "&"+AppState.buildQueryString() +"&d="+AppState.drawDate;
					}else{
						currentReq =  "?"+AppState.buildQueryString()+"&d="+AppState.drawDate;
					}
					currentReq =   AppState.liveUrl + currentReq;

					new UrlFetchTask(1).execute(currentReq);

	        }
	  });

		         tabButton2.setOnClickListener(new View.OnClickListener(){
				 public void onClick(View v) {
					 tabButton1.setImageResource(R.drawable.buttonmain1);
					 tabButton2.setImageResource(R.drawable.buttonmain2d);
					 tabButton3.setImageResource(R.drawable.buttonmain3);
					 if(selectedTab!=1){
						 selectedTab = 1;
						 slideToTab();
					 }
				 }


		  });
		         tabButton3.setOnClickListener(new View.OnClickListener(){
				 public void onClick(View v) {
					 tabButton1.setImageResource(R.drawable.buttonmain1);
					 tabButton2.setImageResource(R.drawable.buttonmain2);
					 tabButton3.setImageResource(R.drawable.buttonmain3d);
					 if(selectedTab!=2){
					selectedTab = 2;
					slideToTab();
					 }
				 }


		  });


	}
	/**
	 * Only starts the slide-out; the tab switch itself happens in slideOut's end listener, using
	 * selectedTab.
	 */
	public void slideToTab(){
		mainFrame.startAnimation(slideOut);
	}
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTheme(R.style.LFTheme);
		setContentView(R.layout.main);
		resources = getResources();
		AppState.appContext = this;
		AppState.mainActivity = this;

		// get screen width and height
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// setupTabs reads the width, so these assignments must come first.
		AppState.screenHeight = metrics.heightPixels;
		AppState.screenWidth = metrics.widthPixels;

		mainFrame = (FrameLayout)findViewById(R.id.main_mainFrame);
		fullFrame = (FrameLayout)findViewById(R.id.main_fullFrame);
		tabButton1 = (ImageButton)findViewById(R.id.main_tabbtn1);
		tabButton2 = (ImageButton)findViewById(R.id.main_tabbtn2);
		tabButton3 = (ImageButton)findViewById(R.id.main_tabbtn3);



		tabButton1.setImageResource(R.drawable.buttonmain1d);
		tabButton2.setImageResource(R.drawable.buttonmain2);
		tabButton3.setImageResource(R.drawable.buttonmain3);

		tabHost = getTabHost();


		// Tabs are added in the order that matches selectedTab: 0 Results, 1 History, 2 Search.
		tabHost.addTab(tabHost.newTabSpec("results").setIndicator("Results").setContent(new Intent(this, ResultActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("history").setIndicator("History").setContent(new Intent(this, HistoryActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("search").setIndicator("Search").setContent(new Intent(this, GapActivity.class)));

	    tabHost.setVerticalScrollBarEnabled(false);

		setupTabs();



		// get machine id
		if(AppState.machineUid==null || AppState.machineUid.length()<3){
			try{
				AppState.machineUid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Falls back to "00000000" when ANDROID_ID was also null or shorter than three characters.
		if(AppState.machineUid==null || AppState.machineUid.length()<3) AppState.machineUid = "00000000";

		// get app version
		try {
		    // On failure buildId and appVersion keep whatever AppState held before.
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    AppState.buildId = String.valueOf(pInfo.versionCode);
		    AppState.appVersion = pInfo.versionName;
		} catch (Exception e) {
		    e.printStackTrace();
		}

		// set server hosts; the live endpoint uses the other host
		String liveHost = "alpha2.";
		// A coin flip decides which of the two hosts serverHost gets; the starting value of
		// liveHost is overwritten in both branches.
		if(new Random().nextBoolean()){
			liveHost = "alpha1.";
			AppState.serverHost = "alpha2.";
		}else{
			liveHost = "alpha2.";
			AppState.serverHost = "alpha1.";
		}

		AppState.liveEndpoint = "http://"+liveHost+"results-service.example/api/freeToto/jlive";
		// liveEndpoint has no query string of its own, so "?" is always used here.
		String currentReq =  AppState.liveEndpoint+"?"+AppState.buildQueryString()+"&typ=jLive&p=1";

		new UrlFetchTask(99).execute(currentReq);


	}
	@Override
	public void onStart() {
		super.onStart();
		SessionTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		SessionTracker.getInstance(this).activityStop(this);
	}

}
