/*
 * Builds a search-bar header from an inflated layout and lets the host screen show, hide and fill
 * its parts: a left back area, a tappable search label, an editable search field, a voice icon, a
 * right text area and a red line. Click hooks are attached only when the matching setter is
 * called. The search icon and the search label share one callback. Setting any text or hint also
 * makes the target view visible, so callers need no separate visibility call.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class SearchHeader extends LinearLayout {

    private View view;
    private TextView searchText;
    private EditText searchEdit;
    private LinearLayout leftLin;
    private LinearLayout rightLin;
    private TextView rightText;
    private ImageView search;
    private ImageView voice;
    private View line;

    /**
     * Stays null until setSearchClickListener runs; the search clicks are wired in that same call,
     * so they cannot fire before it is assigned.
     */
    private searchClickLinstener onSearchClickLinstener = null;
    private voiceClickLinstener onVoiceClickLinstener = null;

    public SearchHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        view = LayoutInflater.from(context).inflate(R.layout.search_title, null);

        searchText = (TextView) view.findViewById(R.id.new_text);
        searchEdit = (EditText) view.findViewById(R.id.new_edit);

        rightLin = (LinearLayout) view.findViewById(R.id.search_right);
        leftLin = (LinearLayout) view.findViewById(R.id.new_back);

        rightText = (TextView) view.findViewById(R.id.search_right_text);
        search = (ImageView) view.findViewById(R.id.search_search);
        voice = (ImageView) view.findViewById(R.id.new_voice);

        line = view.findViewById(R.id.red_line);

        this.addView(view);
    }

    /**
     * Both the magnifier icon and the label route to the same callback, so tapping either starts
     * the search.
     */
    public void setSearchClickListener(searchClickLinstener linstener) {
        this.onSearchClickLinstener = linstener;
        search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onSearchClickLinstener.callback();
            }
        });

        searchText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onSearchClickLinstener.callback();
            }
        });
    }

    /**
     * Wires only the voice icon; until this is called, tapping it does nothing.
     */
    public void setVoiceClickListener(voiceClickLinstener linstener) {
        this.onVoiceClickLinstener = linstener;
        voice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onVoiceClickLinstener.callback();
            }
        });
    }

    public void setLeftVisibility(int visibility) {
        leftLin.setVisibility(visibility);
    }

    public void setRightVisibility(int visibility) {
        rightLin.setVisibility(visibility);
    }

    public void setLineGone() {
        line.setVisibility(View.GONE);
    }

    public void setRightClickListener(OnClickListener listener) {
        rightLin.setOnClickListener(listener);
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftLin.setOnClickListener(listener);
    }

    /**
     * Showing the label here means a caller can set a hint without first changing its visibility.
     */
    public void setSearchTextHint(String hintStr) {
        searchText.setVisibility(VISIBLE);
        searchText.setHint(hintStr);
    }

    public void setSearchText(String textStr) {
        searchText.setVisibility(VISIBLE);
        searchText.setText(textStr);
    }

    public void setSearchText(int resId) {
        searchText.setVisibility(VISIBLE);
        searchText.setText(resId);
    }

    /**
     * Reads the label, not the editable field, so text typed into searchEdit is not returned here.
     */
    public String getSearchText() {
        return searchText.getText().toString();
    }

    public void setSearchEditHint(String hintStr) {
        searchEdit.setVisibility(VISIBLE);
        searchEdit.setHint(hintStr);
    }

    /**
     * Makes the editable field visible and replaces its current content with the given text.
     */
    public void setSearchEdit(String textStr) {
        searchEdit.setVisibility(VISIBLE);
        searchEdit.setText(textStr);
    }

    /**
     * Showing the right area along with its text spares the caller a setRightVisibility call.
     */
    public void setRightText(String rightString) {
        rightLin.setVisibility(VISIBLE);
        rightText.setText(rightString);
    }

    /**
     * Single callback with no arguments; the caller decides what a voice tap does.
     */
    public interface voiceClickLinstener {
        public void callback();
    }

    public interface searchClickLinstener {
        public void callback();
    }

}
