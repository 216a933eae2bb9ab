/*
 * Shows one draw result: its date, six numbers, an extra number, the jackpot prize and when
 * jackpot sales close. showResults parses response JSON text into the fields and labels, and shows
 * a not-available label when parsing fails or no result object exists. clearResults only resets
 * the fields and is called by the other tabs through AppState.resultActivity before a new fetch.
 * The mail button shares a plain-text summary built from the same fields.
 */
package com.alvilin.toto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.AppState;
import analytics.SessionTracker;

public class ResultActivity extends Activity {
    /**
     * Resets only the fields, not the labels, so the screen keeps the old numbers until
     * showResults writes new ones.
     */
    public void clearResults(){
    	date = "";
    	// A blank number is four spaces, which is what the share text shows for it.
    	for(int i=0; i<7;i++){
    		numbers[i] = "    ";
    	}
    }
    /**
     * Builds the share text from the fields alone. The date line is always written, and an empty
     * date gives an empty line because formatDate returns "" for it.
     */
    public String buildShareText(){
        String text = "";
        String br = "\n";

        text+="Toto Results"+br;
        if(date.length()>-1) {text+=MainActivity.formatDate(date)+br; }
        text+=br;

        text+="Numbers:"+br;
        // The first six entries are the main numbers, each followed by a space; entry 6 is the
        // extra.
        for(int i = 0; i<6; i++){
              text+=numbers[i]+" ";
        }

        text+=br;
        text+="Extra: "+numbers[6]+br;
        text+=br;


	     return text;
    }
    public String date = "";
    public String jackpotPrize = "";
    public String closeText = "";
    public String jackpotCloseDate = "";
    public String jackpotCloseTime = "";

    /**
     * Index 0 to 5 hold the main numbers and 6 the extra, matching numberLabels.
     */
    public String[] numbers = new String[7];

    public TextView dateLabel, extraPrizeLabel, noResultLabel, extraCloseLabel;
    public TextView[] numberLabels = new TextView[7];

    public TableLayout resultTable;
    ViewGroup rootView;

    ImageButton mailButton;

    /**
     * Calls clearResults first, so a number absent from the response stays blank in the share
     * text.
     */
    public void showResults(String data){
    	clearResults();

        try{

        	JSONObject response = new JSONObject(data);

        	// Without a result object the table is hidden; with one it is shown even if no numbers
        	// were found.
        	if(response.optJSONObject("result")!=null){
        		if(response.getJSONObject("result").has("date")){
        			date = AppState.getJsonString(response.getJSONObject("result"),"date");
        			dateLabel.setText(AppState.formatDrawDate(date, 0));
        		}
        		JSONObject result = null;
            	if(response.getJSONObject("result").optJSONArray("n")!=null){
	            	JSONArray arr = response.getJSONObject("result").getJSONArray("n");
	        		for(int i=0;i<arr.length();i++){
	        			if(arr.optJSONObject(i)!=null){
	        				result = arr.getJSONObject(i);
	        				if(AppState.getJsonString(result, "p").length()>0){
	        					// p is a 1-based position from 1 to 7; any other value throws and
	        					// the results show as unavailable. Single digits get a leading
	        					// zero, so "7" becomes "07".
	        					int p = Integer.parseInt(AppState.getJsonString(result, "p"));
	        					// i holds the number itself.
	        					String n= AppState.getJsonString(result, "i");
	        					if(n.length()<2) n="0"+n;
	        					numbers[p-1]=n;
	        					numberLabels[p-1].setText(numbers[p-1]);
	        				}
	        			}
	                }
            	}
        		// set sits beside result at the top level of the response and is only read when
        		// result exists.
        		if(response.optJSONObject("set")!=null){
        			result = response.getJSONObject("set");

        			jackpotPrize = AppState.getJsonString(result, "jackpotPrize");
        			extraPrizeLabel.setText(jackpotPrize);

        			jackpotCloseDate = AppState.getJsonString(result, "jackpot_close_date");
        			jackpotCloseTime = AppState.getJsonString(result, "jackpot_close_time");
        			// With close date X and time Y this reads "X (sales close at Y)".
        			closeText = jackpotCloseDate+" (sales close at "+jackpotCloseTime+")";
        			extraCloseLabel.setText(closeText);
        		}
            	resultTable.setVisibility(View.VISIBLE);
            	noResultLabel.setVisibility(View.GONE);
              }else{
            	  resultTable.setVisibility(View.GONE);
              	noResultLabel.setVisibility(View.VISIBLE);
              }
        }catch(Exception e){
        	e.printStackTrace();
        	resultTable.setVisibility(View.GONE);
        	noResultLabel.setVisibility(View.VISIBLE);

        }

    }


    class MailButtonListener implements View.OnClickListener{
	    public void onClick(View v) {
	    	// Passes the application context, which shareText can start its chooser from because
	    	// it adds FLAG_ACTIVITY_NEW_TASK.
	    	AppState.mainActivity.share(getApplicationContext(),buildShareText());
	    }
    }



      public void onCreate(Bundle savedInstanceState)
      {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup)getLayoutInflater().inflate(R.layout.resultpage,null);
        setContentView(rootView);

        // Registered so MainActivity and HistoryActivity can call clearResults on this instance.
        AppState.resultActivity = this;

        mailButton = (ImageButton)findViewById(R.id.mailbutton);
        mailButton.setImageResource(R.drawable.mailbtn);
        mailButton.setOnClickListener(new MailButtonListener());


        noResultLabel = (TextView) findViewById(R.id.noresult);
        // The table starts visible and the not-available label hidden until showResults decides.
        noResultLabel.setText("Results currently unavailable.");
        noResultLabel.setVisibility(View.GONE);
        resultTable = (TableLayout) findViewById(R.id.tableLayout1);

        resultTable.setVisibility(View.VISIBLE);

        dateLabel =(TextView)findViewById(R.id.datelabel);

        // numberLabels follow result0 to result6, so index 6 is the extra-number label.
        numberLabels[0] = (TextView)findViewById(R.id.result0);
        numberLabels[1] = (TextView)findViewById(R.id.result1);
        numberLabels[2] = (TextView)findViewById(R.id.result2);
        numberLabels[3] = (TextView)findViewById(R.id.result3);
        numberLabels[4] = (TextView)findViewById(R.id.result4);
        numberLabels[5] = (TextView)findViewById(R.id.result5);
        extraPrizeLabel = (TextView)findViewById(R.id.extraprize);
        numberLabels[6] = (TextView)findViewById(R.id.result6);

        extraCloseLabel = (TextView)findViewById(R.id.extraclose);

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
