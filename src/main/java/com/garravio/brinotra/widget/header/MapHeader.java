/*
 * Search header for a map screen, with a back button and its divider, a search field with a clear
 * icon, and a floor selector. The header registers itself as the field's text watcher and as the
 * clear icon's click listener. As a result, the icon shows only while the field holds text, and
 * tapping it empties the field. Callers attach their own listeners and extra watchers through the
 * setters.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class MapHeader extends LinearLayout implements TextWatcher, View.OnClickListener {

    private Context context ;
    private View view;
    private ImageView mapBack ;
    private ImageView mapSearch ;
    private ImageView mapSearchDelete ;
    private TextView mapFloor ;
    private EditText mapSearchEdit ;
    private LinearLayout mapFloorLayout ;
    private View mapBackLine ;

    public MapHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
        view = LayoutInflater.from(context).inflate(R.layout.map_header_view, null);
        mapBack = (ImageView) view.findViewById(R.id.map_back) ;
        mapSearch = (ImageView) view.findViewById(R.id.map_search) ;
        mapSearchDelete = (ImageView) view.findViewById(R.id.map_search_delete) ;
        mapFloor = (TextView) view.findViewById(R.id.map_floor) ;
        mapSearchEdit = (EditText) view.findViewById(R.id.map_search_edit);
        mapFloorLayout = (LinearLayout) view.findViewById(R.id.map_floor_layout);
        mapBackLine = (View) view.findViewById(R.id.map_back_line) ;
        mapSearchEdit.addTextChangedListener(this);
        mapSearchDelete.setOnClickListener(this);
        addView(view);

    }

    public void setFloorVisibility (int visibility) {
        mapFloorLayout.setVisibility(visibility);
    }

    public void setBackVisibility (int visibility) {
        mapBack.setVisibility(visibility);
        mapBackLine.setVisibility(visibility);
    }

    public void setBackClickListener(View.OnClickListener onClickListener) {
        mapBack.setOnClickListener(onClickListener);
    }

    /**
     * Both this and setDeleteClickListener replace the header's own listener, because a view keeps
     * a single click listener. After either call, tapping the icon clears the field only if the
     * caller's listener calls deleteSearchText.
     */
    public void setSearchDeleteClickListener (View.OnClickListener onClickListener) {
        mapSearchDelete.setOnClickListener(onClickListener);
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        mapSearchDelete.setOnClickListener(listener);
    }

    public void setFloorClickListener(View.OnClickListener listener) {
        mapFloorLayout.setOnClickListener(listener);
    }

    public void setEditTextClickListener(View.OnClickListener listener) {
        mapSearchEdit.setOnClickListener(listener);
    }

    /**
     * Adds a watcher alongside the header's own, so the clear icon keeps tracking the text.
     */
    public void addEditTextChangedListener(TextWatcher textWatcher) {
        mapSearchEdit.addTextChangedListener(textWatcher);
    }

    /**
     * setText fires onTextChanged, which sets the icon by content; the icon is then forced
     * visible, even for an empty string.
     */
    public void setSearchText (String searchString) {
        mapSearchEdit.setText(searchString);
        mapSearchDelete.setVisibility(VISIBLE);
    }

    public void setSearchHintText (String hintString) {
        mapSearchEdit.setHint(hintString);
    }

    public void setFloorText (String floorString) {
        mapFloor.setText(floorString);
    }

    public void deleteSearchText() {
        mapSearchEdit.setText("");
        mapSearchDelete.setVisibility(GONE);
    }

    public EditText getEditText () {
        return mapSearchEdit ;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Reads the field rather than s; both already hold the new text at this point.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(mapSearchEdit.getText().toString())) {
            mapSearchDelete.setVisibility(VISIBLE);
        } else {
            mapSearchDelete.setVisibility(GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        deleteSearchText();
    }
}
