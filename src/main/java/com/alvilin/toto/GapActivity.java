/*
 * Shows statistics for a searched number as a list. A click on the search button hides the
 * keyboard and starts UrlFetchTask(3) on a request built from AppState.analyzeUrl, the shared
 * query string and the encoded field text. loadGapData turns response JSON text into a summary row
 * from the first analyze entry plus one row per gapList entry, then sets a ResultRowAdapter over
 * them. onCreate publishes the instance as AppState.gapActivity.
 */
package com.alvilin.toto;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import app.ui.AppState;
import app.ui.ResultRowAdapter;
import analytics.SessionTracker;

public class GapActivity extends ListActivity {
	public JSONObject response;
	public JSONObject resultObject;
	public ImageButton searchButton;
	public EditText searchField;
	public TextView introLabel;
	public ArrayList<String[]> rows;
	public String[] currentRow;

	public String pendingQuery = "";

	ArrayList<Object> items = new ArrayList<Object>();
	public String query = "";

	/**
	 * Hides the intro label first, even if parsing then fails. Without an analyze array nothing
	 * else changes. Any exception is printed and leaves the list adapter as it was, though rows
	 * may already hold a partial list.
	 */
	public void loadGapData(String data){
		introLabel.setVisibility(View.GONE);
		try{
			response = new JSONObject(data);
			resultObject = response.getJSONObject("result");
			if(response.getJSONObject("result").optJSONArray("analyze")!=null){
				resultObject = response.getJSONObject("result").getJSONArray("analyze").getJSONObject(0);

				String hitList = AppState.getJsonString(resultObject, "hitList");
				String gapList = AppState.getJsonString(resultObject, "gapList");

				String result = "";
				// hitList holds pipe-separated pairs such as "a,b|c,d", which become "a: b, c: d";
				// a value of one character or less leaves result empty.
				if(hitList.length()>1){
					String parts[] = hitList.split("\\|");
					for(int i=0; i<parts.length; i++){
						String[] sub = parts[i].split(",");
						if(i>0) result += ", ";
						result += sub[0]+": "+sub[1];
					}
				}


				rows = new ArrayList<String[]>();


				// The summary row has eight columns: the literal "pre2", num, the hit text, rank,
				// sum_hit, an empty slot, avg_gap and cur_gap.
				currentRow = new String[] { "pre2", AppState.getJsonString(resultObject, "num"),  result ,AppState.getJsonString(resultObject, "rank"),AppState.getJsonString(resultObject, "sum_hit"),"",AppState.getJsonString(resultObject, "avg_gap"),AppState.getJsonString(resultObject, "cur_gap")
				};

				// keep at most four digits after the decimal point of the average gap
				int firstPeriod = currentRow[6].indexOf(".");
				// For "12.345678" the period is at 2, so the limit is 7 and the text becomes
				// "12.3456"; with no period indexOf gives -1 and the limit is 4 characters.
				int maxCharCount = ((firstPeriod+1) + 4);

				if(currentRow[6].length()<maxCharCount) maxCharCount = currentRow[6].length();
				currentRow[6] = currentRow[6].substring(0, maxCharCount);


				rows.add(currentRow);


				// The adapter is only replaced when gapList has more than one character, so a
				// shorter gapList leaves the previous list on screen.
				if(gapList.length()>1){
					String parts[] = gapList.split("\\|");
					for(int i=0; i<parts.length; i++){
						String[] sub = parts[i].split(",");
						if(sub!=null && sub.length>2){
							// Field 1 fills the first two columns in two date styles; field 3 is
							// not shown, and fields 2 and 4 to 10 fill the rest of the ten-column
							// row.
							String weekday = AppState.formatDrawDate(sub[1], 2);
							String fullDate = AppState.formatDrawDate(sub[1], 1);
							currentRow = new String[] { weekday, fullDate, sub[2], sub[4],sub[5],sub[6],sub[7],sub[8],sub[9],sub[10] };


							rows.add(currentRow);
						}

					}
					setListAdapter(new ResultRowAdapter(
							this,
							R.layout.listitem1,
							rows));
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Each click stores the typed text in query before the request is sent.
		class SearchListener implements View.OnClickListener{
			public void onClick(View v) {
				String n = searchField.getText().toString();
				query = n;
				InputMethodManager imm = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

				String currentReq = "";
				// The field text goes into the request encoded. "&" is used when analyzeUrl
				// already has a query string, and "?" otherwise.
				if(AppState.analyzeUrl.contains("?"))
				{
					currentReq =  "&"+AppState.buildQueryString() + "&n="+Uri.encode(n);
				}else{
					currentReq =   "?"+AppState.buildQueryString() + "&n="+Uri.encode(n);
				}
				currentReq =   AppState.analyzeUrl + currentReq;
				new UrlFetchTask(3).execute(currentReq);
			}
		}


		setContentView(getLayoutInflater().inflate(R.layout.gappage,null));
		// Other code reaches this instance through this static field.
		AppState.gapActivity = this;
		searchField = (EditText)findViewById(R.id.searchfield);
		introLabel = (TextView)findViewById(R.id.searchintro);
		searchButton = (ImageButton)findViewById(R.id.searchbtn);
		introLabel.setText("Search for numbers (1-49).");
		searchButton.setImageResource(R.drawable.searchbtn);
		// The search field starts with "1" as its value.
		searchField.setText("1");
		searchField.setTextColor(Color.WHITE);
		searchField.clearFocus();

		searchButton.setOnClickListener(new SearchListener());



	}
	/**
	 * onStart and onStop report this activity to SessionTracker.
	 */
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
