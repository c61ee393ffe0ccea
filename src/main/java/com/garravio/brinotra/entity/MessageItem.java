/*
 * Holds a message's JSON payload, an optional SlideView and a text field; toString prints the text
 * and the JSON.
 */
package com.garravio.brinotra.entity;

import com.garravio.brinotra.widget.SlideView;

import org.json.JSONObject;

public class MessageItem {
	public JSONObject jsonObject=new JSONObject();
	public SlideView slideView;
	public String mListTest;
	@Override
	public String toString() {
		String mString = "";
		String lString="";
		// A null text is printed as an empty string; jsonObject starts as an empty object.
		if(mListTest!=null){
			mString = mListTest; 
		}
		lString=jsonObject.toString();
		return "mListTest: " + mString + ", jsonObject: " + lString;
	}
}
