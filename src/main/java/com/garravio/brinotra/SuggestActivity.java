/*
 * A screen for editing one text value, with suggestions fetched from the server. It reads a title,
 * an id and the starting text from the launching intent. Each edit that is non-empty and differs
 * from the last picked suggestion starts a fresh lookup, and its results fill a list below the
 * input. Picking a suggestion writes it into the field and remembers it, so the text change that
 * follows does not start another lookup. Confirming returns the current text and the id to the
 * caller with result code SUGGEST_RESULT.
 */
package com.garravio.brinotra;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SuggestActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,TextWatcher {
    
	/**
	 * Result code passed to setResult when the user confirms; callers compare the returned code
	 * against this value.
	 */
	public static int SUGGEST_RESULT = 100;
	
	private Header mHeader;
	private EditText textSuggest;
	private LinearLayout mList;
	private ArrayList<JSONObject> arrayList;
	private SuggestAdapter mAdapter;
	
	/**
	 * Text of the most recently picked suggestion; onTextChanged compares each edit against it so
	 * the programmatic setText after a pick does not fire a new lookup.
	 */
	private String cilckStr = "";
	
	/**
	 * Defaults to 0 when the intent carries no "id" extra, and is handed back unchanged in the
	 * result.
	 */
	private int suggestId = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest);
        textSuggest = (EditText)findViewById(R.id.suggest);
        mList = (LinearLayout)findViewById(R.id.suggest_list);
        mHeader = (Header)findViewById(R.id.header);
        mHeader.setHeaderText(getIntent().getStringExtra("title"));
        suggestId = getIntent().getIntExtra("id", 0);
        mHeader.setRightText(R.string.suggest_activity_complete);
        textSuggest.setText(getIntent().getStringExtra("text"));
        textSuggest.setHint(getIntent().getStringExtra("title"));
        textSuggest.setOnEditorActionListener(this);
        // The watcher is attached only after the initial text is set, so prefilled text does not
        // trigger a lookup.
        textSuggest.addTextChangedListener(this);
        mHeader.setLeftClickListener(this);
        mHeader.setRightClickListener(this);
        Common.println("SuggestActivity:Id:" + suggestId);
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = true;
    	// While the suggestion list is showing, back only hides the list and consumes the event;
    	// otherwise default handling applies.
    	if(keyCode == KeyEvent.KEYCODE_BACK && mList.getVisibility() == View.VISIBLE){
    		mList.setVisibility(View.GONE);
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
    	return handled;
    }

	@Override
	public void afterTextChanged(Editable s) {
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Common.println("cilckStr:" + cilckStr + ":s:" + s); 
		// Empty text, or text equal to cilckStr, clears the adapter and hides the list. For
		// example, after picking "ab", setText("ab") arrives here equal to cilckStr and is
		// skipped, while typing "abc" starts a lookup. Nulling mAdapter also makes any response
		// still in flight stale, so its onDataLoaded returns early.
		if(!TextUtils.isEmpty(s) && !cilckStr.equals(s.toString())){
			suggest(s.toString());
		}else{
			mAdapter = null;
			mList.setVisibility(View.GONE);
		}
	}


	private void suggest(String str) {
		// Each lookup discards the previous list view before adding a new one.
		mList.removeAllViews();
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new SuggestAdapter(SuggestActivity.this, arrayList);
		// Captures this request's adapter so onDataLoaded can tell whether a later suggest call or
		// an empty edit has replaced it.
		final SuggestAdapter requestAdapter = mAdapter;
		Map<String, String> map = new HashMap<String, String>();
		// The typed text is sent under the key "n".
		map.put("n", str);
		PullToRefresh ptr = new PullToRefresh(SuggestActivity.this);
		View view = ptr.getView(Constant.COMMUNITY_SUGGEST,
				map, arrayList, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View clickedView,
							int position, long id) {
						// arrayList is the list last stored by onDataLoaded, so position indexes
						// the loaded results.
						JSONObject jsonObject = arrayList.get(position);
						// Recorded before setText so the resulting onTextChanged sees an equal
						// string and skips the lookup.
						cilckStr = jsonObject.optString("rname");
						textSuggest.setText(cilckStr);
						textSuggest.setSelection(cilckStr.length());
						mList.setVisibility(View.GONE);
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject,
							ArrayList<JSONObject> mArrayList) {
						// Results of a lookup that is no longer the current one are ignored.
						if(requestAdapter != mAdapter){
							return;
						}
						arrayList = mArrayList;
						Common.println(":::::::::::" + arrayList);
						if(arrayList != null && arrayList.size() > 0){
							// The list is shown only when the current lookup returned at least one
							// item.
							mList.setVisibility(View.VISIBLE);
						}else{
							mList.setVisibility(View.GONE);
						}
						
					}
				});
		mList.addView(view);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves every editor action to the default behaviour.
		boolean handled = false;
		return handled;
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}else if(v.getId() == R.id.new_share){
			SystemInfoUtil.closeBoard(this);
			Intent data = new Intent();
			// The result carries the field's current text under "data" and echoes the intent's id
			// under "id".
			data.putExtra("data",textSuggest.getText().toString());
			data.putExtra("id", suggestId);
			setResult(SUGGEST_RESULT, data);
			finish();
		}
	}

}
