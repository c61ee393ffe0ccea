/*
 * Shows one category's offers as large-image rows by reusing the small-style offer list fragment.
 * Only the adapter that builds each row is swapped, so the requests and click handling come from
 * the parent unchanged.
 */
package com.garravio.brinotra.preferential;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 某一分类（cid）的优惠列表（大图样式），与小图样式 PreferentialSmallFragmentV4 相同的请求和点击。
 */
@SuppressLint("ValidFragment")
public class PreferentialBigFragmentV4 extends PreferentialSmallFragmentV4 {
    public PreferentialBigFragmentV4(){
    }
    public PreferentialBigFragmentV4(int cid) {
        super(cid);
    }
    /**
     * The only override: the same JSON rows are rendered by the big-image adapter instead of the
     * parent's.
     */
    @Override
    protected BaseAdapter newAdapter(Activity activity, ArrayList<JSONObject> list) {
        return new PreferentialBigAdapterV4(activity, list);
    }
}
