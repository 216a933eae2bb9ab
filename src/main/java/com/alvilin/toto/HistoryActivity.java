/*
 * Lists earlier draw dates and loads the results of a chosen one. onCreate parses
 * AppState.historyData through loadDates into two parallel arrays, keys and display labels, and
 * shows the labels in a filterable list. A click maps the label back to its key, starts
 * UrlFetchTask(1) on AppState.liveUrl with that key as d, clears the result screen and slides the
 * main activity back to tab 0.
 */
package com.alvilin.toto;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.AppState;
import analytics.SessionTracker;

public class HistoryActivity extends ListActivity{


	/**
	 * dateKeys and dateLabels share indices: dateLabels[i] is the formatted form of dateKeys[i].
	 */
	public String[] dateKeys = new String[0];
	public String[] dateLabels = new String[0];

	/**
	 * null or the error marker returns at once and keeps the arrays from earlier calls; any
	 * exception before the arrays are rebuilt leaves them as they were too.
	 */
	public void loadDates(String data){
		if(data==null || data.equals("<getfromurlerror/>"))return;

		try{
			JSONObject response = new JSONObject(data);
			if(response.optJSONObject("result")!=null){
				JSONObject result = response.getJSONObject("result");
				if(result.optJSONArray("datelist")!=null){
					JSONArray arr = result.getJSONArray("datelist");

					// drop the first entry when it is not older than the current draw date
					int drawDate = Integer.parseInt(AppState.drawDate);

					// Dates compare as integers: with drawDate 150, a first entry of 150 or more
					// is removed. An empty datelist throws here and keeps the old arrays.
					int historyDate = Integer.parseInt(AppState.getJsonString(arr.getJSONObject(0),"date"));
					if(drawDate <= historyDate){
						arr.remove(0);
					}


					dateKeys = new String[arr.length()];
					dateLabels = new String[arr.length()];
					for(int i=0;i<arr.length();i++){
						// A non-object entry leaves null at its index in both arrays.
						if(arr.optJSONObject(i)!=null){
							JSONObject date = arr.getJSONObject(i);

							dateKeys[i] = AppState.getJsonString(date, "date");
							dateLabels[i] = MainActivity.formatDate(dateKeys[i]);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		class HistoryDateClickListener implements AdapterView.OnItemClickListener{
			/**
			 * Shows the clicked label in a toast and looks its key up by label; with duplicate
			 * labels, indexOf finds the first, so that one's key is used.
			 */
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When clicked, show a toast with the TextView text
				Toast.makeText(getApplicationContext(), ((TextView) view).getText(),
						Toast.LENGTH_SHORT).show();


				String currentReq = "";
				// A filter moves the positions, so the clicked label finds its key.
				position = Arrays.asList(dateLabels).indexOf(parent.getItemAtPosition(position));
				if(AppState.liveUrl.contains("?"))
				{
					currentReq =  "&"+AppState.buildQueryString() +"&d="+dateKeys[position];
				}else{
					currentReq =  "?"+AppState.buildQueryString()+"&d="+dateKeys[position];
				}
				currentReq =   AppState.liveUrl + currentReq;

				// After the fetch starts, the result screen is cleared and the main activity
				// slides to tab 0, the Results tab.
				new UrlFetchTask(1).execute(currentReq);
				AppState.resultActivity.clearResults();
				AppState.mainActivity.selectedTab = 0;
				AppState.mainActivity.slideToTab();

			}

		}


		setContentView(getLayoutInflater().inflate(R.layout.historypage,null));
		AppState.historyActivity = this;

		// With no history data, no adapter or click listener is set; unreadable data lists no dates.
		if(AppState.historyData.length()>0){
			loadDates(AppState.historyData);
			// The adapter wraps the array loaded just above; assigning new arrays to the fields
			// later does not change the list.
			setListAdapter(new ArrayAdapter<String>(this, R.layout.listitem, dateLabels));
			ListView lv = getListView();
			lv.setTextFilterEnabled(true);

			lv.setOnItemClickListener(new HistoryDateClickListener());
		}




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
