/*
 * Food-list search results: the list comes from FoodListActivityV2, the search box is prefilled
 * from the "keywords" extra, and the header's text or voice tap reopens SearchActivity with type 1
 * and the current text, then closes this screen.
 */
package com.garravio.brinotra.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.food.FoodListActivityV2;

public class FoodListSearchActivity extends FoodListActivityV2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// searchHeader is inherited and exists only after super.onCreate has run.
		searchHeader.setSearchText(getIntent().getStringExtra("keywords"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_voice) {
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("str", searchHeader.getSearchText());
			intent.putExtra("hint", getResources().getString(R.string.food_listsearch_activity_search_name));
			// Only the voice branch adds "speak" = "open"; the text branch below is otherwise
			// identical.
			intent.putExtra("speak", "open");
			intent.putExtra("type", 1);
			startActivity(intent);
			finish();

		} else if (v.getId() == R.id.new_text) {
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("str", searchHeader.getSearchText());
			intent.putExtra("hint", getResources().getString(R.string.food_listsearch_activity_search_name));
			intent.putExtra("type", 1);
			startActivity(intent);
			finish();

		} else if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
