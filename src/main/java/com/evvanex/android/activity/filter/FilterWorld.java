/*
 * Lets the user tick countries from their country list and stores the ticks as JSON under
 * COUNTRY_ITEM. initContent builds the grid, fills it with every country unticked, then replays
 * saved ticks as simulated taps, so loadCountries must run before restoreSelection. A tap toggles
 * one country; the select-all and clear-all buttons set every row. Confirm builds the JSON, which
 * also counts the ticks, and only saves and closes when at least one is ticked.
 */
package com.evvanex.android.activity.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.evvanex.android.CountryTables;
import com.evvanex.android.GlobalApplication;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseActivity;
import com.evvanex.android.adapter.CountryAdapter;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.model.CountryInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterWorld extends BaseActivity implements OnClickListener, OnItemClickListener{

	private LinearLayout backButton;

	private GridView countryGrid;
	
	private TextView registerButton, selectAllButton, clearAllButton;
	
	private Intent intent;
	
	private CountryAdapter countryAdapter;
	
	private String savedCountries;
	
	/**
	 * Only buildSelectionJson sets this; taps and the select-all and clear-all buttons leave it
	 * unchanged.
	 */
	private int selectedCount = 0;
	
	private void setAllChecked(boolean isChecked) {
		// Walks as many rows as the user's country list has, the same list loadCountries builds
		// the rows from.
		for(int i = 0; i < GlobalApplication.getUserCountryList(prefs).size(); i++) {
			countryAdapter.setChecked(i, isChecked);
		}
	}
	
	private void finishWithResult(boolean isModified) {
    	// With no country ticked a toast is shown and the activity stays open.
    	if( selectedCount < 1 )
			Toast.makeText(appContext, getString(R.string.country_select_none), Toast.LENGTH_SHORT).show();
		else {
	        // The result reuses the intent that started this activity, with is_refresh added.
	        intent.putExtra("is_refresh", isModified);
	        setResult(Activity.RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.hold, R.anim.trans_right_out);    		
		}
	}	
	
	/**
	 * Saved entry i is replayed onto grid position i, so stored order must match grid order; rows
	 * start unticked, so one simulated tap ticks a row. A string or entry that fails to parse
	 * stops the replay there, keeping the ticks already made.
	 */
	private void restoreSelection() {
		savedCountries = prefs.getString("COUNTRY_ITEM", "");
    	if( savedCountries != "" ) {
        	try {
        		JSONArray countriesJson = (new JSONArray(savedCountries));
    			for(int i = 0; i < countriesJson.length(); i++) {
    					if(countriesJson.getJSONObject(i).getBoolean("chk")) 
    						countryGrid.performItemClick(countryGrid.getChildAt(i), i, countryGrid.getItemIdAtPosition(i));
    			}			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}    		
    	}
	}	
	
	private void setupGrid() {
		countryAdapter = new CountryAdapter(FilterWorld.this.currentActivity);
        countryGrid.setAdapter(countryAdapter);
        countryGrid.setOnItemClickListener(this);
	}
	
	private void loadCountries() {
		for(int i = 0; i < GlobalApplication.getUserCountryList(prefs).size(); i++) {
        	String code = GlobalApplication.getUserCountryList(prefs).get(i);
			// Each row gets its list position as index plus a flag URL and two string ids looked
			// up by country code, and starts unticked.
			countryAdapter.addItem(i, CountryTables.countryFlagUrls.get(code), 
					CountryTables.countryStringIds.get(code)[0],
					CountryTables.countryStringIds.get(code)[1], false);			
        }
	}
	
	/**
	 * Recounts selectedCount while listing each country as index and chk; three countries with
	 * only the second ticked give
	 * [{"index":0,"chk":false},{"index":1,"chk":true},{"index":2,"chk":false}] and a count of 1.
	 */
	public JSONArray buildSelectionJson(ArrayList<CountryInfo> countrySelection){
		selectedCount = 0;
    	JSONObject countryArray = new JSONObject();
    	JSONArray selectionList = new JSONArray();
    	
		for(int i=0; i < countrySelection.size(); i++){
    		JSONObject object = new JSONObject();
    		try {
    			int index = countrySelection.get(i).getIndex();
    			boolean checked = countrySelection.get(i).isSelected();

    			object.put("index", index);
    			object.put("chk", checked);
    			
    			selectionList.put(object);
    			
    			if( checked ) selectedCount++;
    			
    			countryArray.put("itemDetail", selectionList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }     		
    	return selectionList;
	}	
	
	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.filter_world);
		tracker.setScreenName("FilterWorld");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		prefs = new PreferenceStore(appContext);
		intent = getIntent();
		registerButton = (TextView) findViewById(R.id.regCountryBtn);
		selectAllButton = (TextView) findViewById(R.id.allChkCountryBtn);
		clearAllButton = (TextView) findViewById(R.id.allChkRemoveCountryBtn);
		backButton = (LinearLayout) findViewById(R.id.countryBackBtn);
		countryGrid = (GridView) findViewById(R.id.filterCountryList);
		selectAllButton.setOnClickListener(this);
		clearAllButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		setupGrid();	
		loadCountries();
		restoreSelection();
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.countryBackBtn:
			finish();
			overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
			break;
		case R.id.regCountryBtn:
	    	// Built first because it sets selectedCount, which the save check and finishWithResult
	    	// both read; with nothing ticked no save happens and the stored selection is kept.
	    	String jsonValue = buildSelectionJson(countryAdapter.getItems()).toString();
	    	if( selectedCount > 0 ) prefs.putString("COUNTRY_ITEM", jsonValue);
			finishWithResult(true);
			break;
		case R.id.allChkCountryBtn:
			setAllChecked(true);
			break;
		case R.id.allChkRemoveCountryBtn:			
			setAllChecked(false);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CountryInfo item = (CountryInfo) parent.getItemAtPosition(position);
		// Flips the tapped country's state on the item and in the adapter.
		boolean isChecked = (item.isSelected()) ? false : true;
		item.setSelected(isChecked);
		countryAdapter.setChecked(position, isChecked);
	}
}
