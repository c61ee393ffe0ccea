/*
 * Shows a two-column floor picker: an optional left column of mall areas (blocks) and a right
 * column of floors, both built as inflated rows from JSON fetched through WebAPI. The MallConfig
 * read in onCreateView decides the mode: in block mode floorArr holds area objects, each carrying
 * a FloorList array; otherwise it holds the floors directly. floorArr is the shared state. The
 * loaders fill it, mark one floor "selected" and render rows, while clicks and setSelectFloor
 * rewrite the "selected" flags and rebuild rows. Results go out through
 * IFloorListCallBackListener: the default park floor whenever a floor list is loaded or rendered,
 * load completion, and the tapped floor.
 */
package com.garravio.brinotra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.data.WslfData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.WsgclfUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needed because the fragment has constructors with arguments. When Android recreates the fragment
 * it uses the no-argument constructor, so afterwards the listener is null and every flag is false.
 */
@SuppressLint("ValidFragment")
public class FloorFragmentV2 extends Fragment {

    /**
     * Left column container with one row per area in floorArr order, so child n matches floorArr
     * index n.
     */
    private LinearLayout area;
    /**
     * Right column container for the floor rows of the area on display.
     */
    private LinearLayout floor;
    private View view;
    private Activity mActivity;
    /**
     * In block mode each entry is an area with a FloorList array; otherwise each entry is a floor.
     * Floors gain a boolean "selected" key that drives the check mark.
     */
    private JSONArray floorArr;
    /**
     * When set, a synthetic "all" entry with ID -99 is placed first in each floor list.
     */
    private boolean isAllTag = false;
    /**
     * When set, only floors whose IsHaveShop is true are listed.
     */
    private boolean IsHaveShop = false;
    /**
     * Chooses between the white and grey backgrounds of the columns and rows.
     */
    private boolean isInPark = false;

    private MallConfig mMallConfig = null;
    private ScrollView areaScroll;
    private ScrollView floorScroll;

    /**
     * Receives the results of this fragment; every call site null-checks the listener first.
     */
    public interface IFloorListCallBackListener {
        /**
         * Receives the area name and ID given when the row was built (empty and 0 for flat lists)
         * and the tapped floor's object.
         */
        void floorListItemClickCallBack(String areaName, int areaID,
                                        JSONObject jsonObject);

        void floorListLoadingComplete();

        /**
         * Called with the first floor whose IsHavePark is true, else one whose ID reads as 0, or
         * with null when neither exists.
         */
        void dataReadyAndGetDefaultParkFloor(JSONObject jsonObject);
    }

    private IFloorListCallBackListener listener;

    public FloorFragmentV2() {
    }

    public FloorFragmentV2(IFloorListCallBackListener listener) {
        this.listener = listener;
    }

    public FloorFragmentV2(boolean isInPark, IFloorListCallBackListener listener) {
        this.listener = listener;
        this.isInPark = isInPark;
    }

    public FloorFragmentV2(boolean isInPark, boolean isAll, boolean IsHaveShop, IFloorListCallBackListener listener) {
        this.isAllTag = isAll;
        this.IsHaveShop = IsHaveShop;
        this.listener = listener;
        this.isInPark = isInPark;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mMallConfig was read in onCreateView, which runs before this, so the mode check below
        // sees it.
        mActivity = getActivity();

        // Reset so the loaders append into an empty array each time the activity is created.
        floorArr = new JSONArray();
        if (mMallConfig != null && mMallConfig.isHaveBlock()) {
            getBlockAndFloorData();
            if (isInPark) {
                floorScroll.setBackgroundColor(mActivity.getResources().getColor(R.color.white_bg));
            } else {
                floorScroll.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_f3f3f3));
            }
        } else {
            // Without block data the area column is hidden and the floors fill the screen.
            closeArea();
            getFloorData();
        }

    }

    /**
     * Hides the area column and gives the floor column a white background. It needs the views from
     * onCreateView and mActivity from onActivityCreated.
     */
    public void closeArea() {
        areaScroll.setVisibility(View.GONE);
        floorScroll.setBackgroundColor(mActivity.getResources().getColor(R.color.white_bg));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.floor_list_v2, container, false);

        floor = (LinearLayout) view.findViewById(R.id.floor);
        area = (LinearLayout) view.findViewById(R.id.area);
        areaScroll = (ScrollView) view.findViewById(R.id.area_scroll);
        floorScroll = (ScrollView) view.findViewById(R.id.floor_scroll);
        // Read synchronously here, so every later mode check sees the same config.
        mMallConfig = new MallConfigDB(getActivity())
                .getMallConfig();
        return view;
    }

    /**
     * Returns an empty string when nothing matches. In block mode only the first area's FloorList
     * is searched, so floors of later areas are not found.
     */
    public String getFloorNameByFloorId(int floorID) {
        String floorName = "";
        if (mMallConfig != null && mMallConfig.isHaveBlock()) {
            if (floorArr != null) {
                try {
                    Common.println(":::::::" + floorArr.optJSONObject(0));
                    for (int i = 0; i < floorArr.optJSONObject(0).getJSONArray(
                            "FloorList").length(); i++) {
                        JSONObject jObj = floorArr.optJSONObject(0)
                                .getJSONArray("FloorList").optJSONObject(i);
                        if (jObj.optInt("ID") == floorID) {
                            floorName = jObj.optString("Name");
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (floorArr != null) {
                for (int i = 0; i < floorArr.length(); i++) {
                    JSONObject jObj = floorArr.optJSONObject(i);
                    if (jObj.optInt("ID") == floorID) {
                        floorName = jObj.optString("Name");
                        break;
                    }
                }
            }
        }

        return floorName;
    }

    /**
     * Same search as getFloorNameByFloorId, but returns the floor object. It returns null when no
     * floor matches or the JSON lookup throws.
     */
    public JSONObject getFloorJsonObjectByFloorId(int floorID) {
        if (mMallConfig != null && mMallConfig.isHaveBlock()) {
            if (floorArr != null) {
                try {
                    for (int i = 0; i < floorArr.optJSONObject(0).getJSONArray(
                            "FloorList").length(); i++) {
                        JSONObject jObj = floorArr.optJSONObject(0)
                                .getJSONArray("FloorList").optJSONObject(i);
                        if (jObj.optInt("ID") == floorID) {
                            return jObj;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (floorArr != null) {
                for (int i = 0; i < floorArr.length(); i++) {
                    JSONObject jObj = floorArr.optJSONObject(i);
                    if (jObj.optInt("ID") == floorID) {
                        return jObj;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Marks the floor with the given ID as the only selected one and redraws. Example: with a flat
     * list of IDs -99, 1, 3 and floorID 3, only the third entry stays selected; an unknown ID
     * leaves none selected.
     */
    public void setSelectFloor(int floorID) {
        try {

            if (floorArr != null) {

                if (mMallConfig != null && mMallConfig.isHaveBlock()) {
                    for (int m = 0; m < floorArr.length(); m++) {
                        for (int n = 0; n < floorArr.optJSONObject(m)
                                .getJSONArray("FloorList").length(); n++) {

                            // The match test and both writes use area m, so each area's floors
                            // are checked against floorID.
                            if (floorArr.optJSONObject(m).getJSONArray("FloorList")
                                    .getJSONObject(n).optInt("ID") == floorID) {
                                floorArr.optJSONObject(m)
                                        .getJSONArray("FloorList").getJSONObject(n)
                                        .put("selected", true);
                            } else {
                                floorArr.optJSONObject(m)
                                        .getJSONArray("FloorList").getJSONObject(n)
                                        .put("selected", false);
                            }

                        }
                    }
                    // Rebuilding the areas redraws the floor column from the flags just set.
                    // Outside the isWsgclfByMid mode it shows area 0 again, whichever area was on
                    // display before.
                    setGGSJCAreaData();
                } else {
                    // Old rows are removed first because setFloorData appends.
                    floor.removeAllViews();
                    for (int i = 0; i < floorArr.length(); i++) {
                        if (floorArr.getJSONObject(i).optInt("ID") == floorID) {
                            floorArr.getJSONObject(i).put("selected", true);
                        } else {
                            floorArr.getJSONObject(i).put("selected", false);
                        }
                    }
                    Common.println("floorArr2 == " + floorArr);
                    for (int i = 0; i < floorArr.length(); i++) {
                        setFloorData("", 0, i, floorArr);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field, so the search runs on whatever list the caller passes, such
     * as one area's filtered floors. The listener is notified on every call, even when the result
     * is null.
     */
    public JSONObject getDefaultParkFloor(JSONArray floorArr) {

        JSONObject jsonDefaultPark = null;

        if (floorArr != null) {
            for (int i = 0; i < floorArr.length(); i++) {
                JSONObject jObj = floorArr.optJSONObject(i);
                if (jObj != null && jObj.optBoolean("IsHavePark")) {
                    jsonDefaultPark = jObj;
                    break;
                }
            }

            if (jsonDefaultPark == null) {
                for (int i = 0; i < floorArr.length(); i++) {
                    JSONObject jObj = floorArr.optJSONObject(i);
                    // optInt yields 0 when ID is missing or not numeric, so such an entry also
                    // counts as ID 0.
                    if (jObj != null && jObj.optInt("ID") == 0) {
                        jsonDefaultPark = jObj;
                        break;
                    }
                }
            }
        }

        if (listener != null)
            listener.dataReadyAndGetDefaultParkFloor(jsonDefaultPark);

        return jsonDefaultPark;
    }

    /**
     * Only the top-level entries of floorArr are checked; in block mode these are area objects,
     * not floors.
     */
    public boolean isParkFloor(int fid) {
        if (floorArr != null) {

            for (int i = 0; i < floorArr.length(); i++) {
                JSONObject jObj = floorArr.optJSONObject(i);
                Common.println("isParkFloor:" + jObj);
                if (jObj != null && jObj.optBoolean("IsHavePark") && fid == jObj.optInt("ID")) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Loads the flat floor list for malls without blocks, posting an empty parameter map.
     */
    private void getFloorData() {
        Map<String, String> map = new HashMap<>();
        WebAPI.getInstance(mActivity).requestPost(
                Constant.GET_MALLFLOORLIST,
                map, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Common.println("jsonObject ===" + jsonObject);
                            int m = CheckCallback.checkHttpResult(mActivity,
                                    jsonObject);
                            // Only a result code of 1 from CheckCallback builds the list; any
                            // other code leaves the views untouched.
                            if (m == 1) {

                                floor.removeAllViews();

                                if (isAllTag) {
                                    JSONObject jo = new JSONObject();
                                    // ID -99 marks the synthetic "all" row. Its park and shop
                                    // flags are the string "false", which optBoolean reads as
                                    // false.
                                    jo.put("ID", -99);
                                    jo.put("Name", mActivity.getResources().getString(
                                            R.string.floor_fragment_v2_all));
                                    jo.put("Tag", "");
                                    jo.put("IsHavePark", "false");
                                    jo.put("IsHaveShop", "false");

                                    floorArr.put(jo);
                                }
                                for (int i = 0; i < jsonObject.optJSONArray("d")
                                        .length(); i++) {
                                    // With the shop filter on, floors without IsHaveShop true are
                                    // left out, but the "all" row added above is kept.
                                    if (IsHaveShop) {
                                        if (jsonObject.optJSONArray("d").optJSONObject(i).optBoolean("IsHaveShop")) {
                                            floorArr.put(jsonObject
                                                    .optJSONArray("d").opt(i));
                                        }
                                    } else {
                                        floorArr.put(jsonObject
                                                .optJSONArray("d").opt(i));
                                    }
                                }
                                Common.println("floorArr==" + floorArr);

                                // The default park floor is reported from the filtered list before
                                // any row is drawn.
                                getDefaultParkFloor(floorArr);

                                for (int i = 0; i < floorArr.length(); i++) {
                                    floorArr.getJSONObject(i).put("selected",
                                            false);
                                }
                                // The first entry starts selected; that is the "all" row when
                                // isAllTag is set. An empty list makes getJSONObject(0) throw, and
                                // the catch below absorbs it, so no rows are drawn.
                                floorArr.getJSONObject(0).put("selected", true);
                                for (int i = 0; i < floorArr.length(); i++) {
                                    setFloorData("", 0, i, floorArr);
                                    // Completion fires only after the last row is added. With zero
                                    // floors it never fires. Listener is null-checked here.
                                    if (i == floorArr.length() - 1 && listener != null) {
                                        listener.floorListLoadingComplete();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    // Network errors are ignored: no rows are drawn and no listener is called.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    /**
     * Loads the areas with their floors for malls with blocks.
     */
    private void getBlockAndFloorData() {
        Map<String, String> map = new HashMap<>();
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_BLOCK_FLOORLIST, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Common.println("response-floorList: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A second parse of the same text keeps each area's original FloorList
                    // readable. This matters because the area objects of jsonObject, which
                    // floorArr shares, have their FloorList replaced below.
                    JSONObject jsonObjectBack = new JSONObject(response);
                    int m = CheckCallback.checkHttpResult(mActivity,
                            jsonObject);
                    if (m == 1) {
                        for (int i = 0; i < jsonObject.optJSONArray("d")
                                .length(); i++) {
                            floorArr.put(jsonObject.optJSONArray("d").opt(i));
                        }

                        if (isAllTag) {
                            for (int i = 0; i < floorArr.length(); i++) {
                                // The placeholder holds the slot until the rebuilt array is put
                                // back at the end of this pass.
                                floorArr.getJSONObject(i).put("FloorList", "");

                                JSONArray array = new JSONArray();
                                JSONObject arrayItem = new JSONObject();
                                arrayItem.put("Name", "ALL");
                                // ID is the string "-99", which optInt turns into -99 when it is
                                // compared later.
                                arrayItem.put("ID", "-99");
                                arrayItem.put("IsHavePark", "false");
                                arrayItem.put("IsHaveShop", "true");
                                // The label of the "ALL" row depends on WsgclfUtil.isWsgclfByMid.
                                if (WsgclfUtil.isWsgclfByMid(mActivity)) {
                                    arrayItem.put("Tag", mActivity.getResources().getString(
                                            R.string.floor_fragment_v2_all));
                                } else {
                                    arrayItem.put("Tag", mActivity.getResources().getString(
                                            R.string.floor_fragment_v2_all_floors));
                                }
                                array.put(arrayItem);

                                for (int n = 0; n < jsonObjectBack.optJSONArray("d")
                                        .optJSONObject(i).getJSONArray("FloorList").length(); n++) {
                                    array.put(jsonObjectBack.optJSONArray("d")
                                            .optJSONObject(i).optJSONArray("FloorList").getJSONObject(n));
                                }

                                floorArr.getJSONObject(i).put("FloorList", array);
                            }
                        }

                        for (int i = 0; i < floorArr.length(); i++) {
                            for (int n = 0; n < floorArr.optJSONObject(i).getJSONArray("FloorList").length(); n++) {
                                floorArr.optJSONObject(i).getJSONArray("FloorList").getJSONObject(n).put("selected", false);
                            }
                        }

                        // The first floor of the first area starts selected, which is the "ALL"
                        // row when isAllTag is set. An empty area list or an empty first FloorList
                        // throws here, and the catch then skips the rendering and the completion
                        // call.
                        floorArr.getJSONObject(0).getJSONArray("FloorList").getJSONObject(0).put("selected", true);

                        Common.println("floorArr === " + floorArr);

                        // Completion is reported only after the area and floor rows have been
                        // built.
                        setGGSJCAreaData();
                        if (listener != null)
                            listener.floorListLoadingComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Builds one row per area and shows the floors of one area. In the isWsgclfByMid mode no area
     * rows are added, the area column is hidden, and the area shown is the one whose ID string
     * equals WslfData.getFlag. Otherwise area 0 is shown and highlighted.
     */
    private void setGGSJCAreaData() {
        area.removeAllViews();
        try {
            for (int i = 0; i < floorArr.length(); i++) {
                final JSONObject jsonObject = floorArr.optJSONObject(i);
                View item = LayoutInflater.from(mActivity).inflate(
                        R.layout.floor_list_left_item, null);

                TextView areaNameLeft = (TextView) item
                        .findViewById(R.id.area_name_left);
                TextView tagNameLeft = (TextView) item
                        .findViewById(R.id.tag_name_left);
                final ImageView arrowLeft = (ImageView) item.findViewById(R.id.arrow_left);
                arrowLeft.setVisibility(View.INVISIBLE);

                areaNameLeft.setText(jsonObject.optString("Name"));
                tagNameLeft.setText(jsonObject.optString("Description"));

                final String areaName = jsonObject.optString("Name");
                final int areaID = jsonObject.optInt("ID");
                final int m = i;
                // If more than one area matches, the last one wins, because setGGSJCFloorData
                // clears the floor column each time.
                if (WsgclfUtil.isWsgclfByMid(mActivity) && String.valueOf(areaID).equals(WslfData.getFlag(mActivity))) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray = jsonObject.getJSONArray("FloorList");
                    setGGSJCFloorData(areaName, areaID, jsonArray);
                } else if (i == 0 && !WsgclfUtil.isWsgclfByMid(mActivity)) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray = jsonObject.getJSONArray("FloorList");
                    setGGSJCFloorData(areaName, areaID, jsonArray);
                    arrowLeft.setVisibility(View.VISIBLE);
                    areaNameLeft.setTextColor(mActivity.getResources().getColor(
                            R.color.red_text));

                }

                // The handler walks the area children by index. It needs the rows in floorArr
                // order and each row shaped as a RelativeLayout whose first child is a
                // LinearLayout holding the name TextView first, with the arrow ImageView as the
                // second child.
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        for (int n = 0; n < floorArr.length(); n++) {
                            JSONObject jsonObjects = floorArr.optJSONObject(n);
                            RelativeLayout view = (RelativeLayout) area.getChildAt(n);
                            LinearLayout textLin = (LinearLayout) view.getChildAt(0);
                            TextView areaNameLeft = (TextView) textLin.getChildAt(0);
                            ImageView arrowLeft = (ImageView) view.getChildAt(1);
                            // m is the index captured when the row was built. Only that row is
                            // highlighted and has its floors shown; every other row is reset.
                            if (n == m) {
                                arrowLeft.setVisibility(View.VISIBLE);
                                areaNameLeft.setTextColor(mActivity.getResources().getColor(
                                        R.color.red_text));

                                try {
                                    JSONArray jsonArray = new JSONArray();
                                    jsonArray = jsonObjects.getJSONArray("FloorList");
                                    setGGSJCFloorData(areaName, areaID, jsonArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                arrowLeft.setVisibility(View.INVISIBLE);
                                areaNameLeft.setTextColor(mActivity.getResources().getColor(
                                        R.color.text_90d3e6));
                            }
                        }
                    }
                });

                // Rows are attached only outside the isWsgclfByMid mode, so area taps can happen
                // only there.
                if (!WsgclfUtil.isWsgclfByMid(mActivity)) {
                    area.addView(item);
                } else {
                    areaScroll.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the floor column, applies the shop filter to one area's floors, reports that area's
     * default park floor, then adds a row for each remaining floor.
     */
    private void setGGSJCFloorData(final String areaName, final int areaID, JSONArray jsonArray) {
        floor.removeAllViews();
        JSONArray array = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            if (IsHaveShop) {
                if (jsonArray.optJSONObject(i).optBoolean("IsHaveShop")) {
                    array.put(jsonArray.optJSONObject(i));
                }
            } else {
                array.put(jsonArray.optJSONObject(i));
            }
        }

        // Runs on the filtered list, so a park floor removed by the shop filter cannot become the
        // default.
        getDefaultParkFloor(array);

        Common.println("areaIDarray:" + WslfData.getFlag(mActivity));

        for (int n = 0; n < array.length(); n++) {
            setFloorData(areaName, areaID, n, array);
        }
    }

    /**
     * Appends one floor row for entry i of jsonArray; the check mark follows the entry's
     * "selected" flag.
     */
    private void setFloorData(final String areaName, final int areaID, final int i, final JSONArray jsonArray) {
        final JSONObject jsonObject = jsonArray.optJSONObject(i);
        View item = LayoutInflater.from(mActivity).inflate(R.layout.floor_list_right_item, null);
        // Grey when there is no config, or in block mode outside the park screen; white otherwise.
        if (mMallConfig == null
                || (mMallConfig.isHaveBlock() && !isInPark)) {
            item.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_f3f3f3));
        } else {
            item.setBackgroundColor(mActivity.getResources().getColor(R.color.white_bg));
        }

        TextView floorNameRight = (TextView) item
                .findViewById(R.id.floor_name_right);
        TextView tagNameRight = (TextView) item
                .findViewById(R.id.tag_name_right);
        final ImageView checkRight = (ImageView) item
                .findViewById(R.id.check_right);
        checkRight.setVisibility(View.INVISIBLE);
        final String name = jsonObject.optString("Name");
        floorNameRight.setText(name);
        tagNameRight.setText(jsonObject.optString("Tag"));
        if (jsonObject.optBoolean("selected")) {
            checkRight.setVisibility(View.VISIBLE);
        } else {
            checkRight.setVisibility(View.INVISIBLE);
        }
        Common.println("Runnable:" + areaID);

        // A tap moves the check mark in the views, updates the "selected" flags in floorArr, then
        // notifies the listener.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Assumes each floor child is a LinearLayout whose first child is a
                    // LinearLayout holding the check ImageView first. Here i is the row index
                    // captured when the row was built.
                    for (int n = 0; n < floor.getChildCount(); n++) {
                        LinearLayout view = (LinearLayout) floor
                                .getChildAt(n);
                        LinearLayout layout = (LinearLayout) view;
                        ImageView checkRight = (ImageView) ((LinearLayout) layout
                                .getChildAt(0)).getChildAt(0);
                        if (n == i) {
                            checkRight.setVisibility(View.VISIBLE);
                        } else {
                            checkRight.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (mMallConfig != null && mMallConfig.isHaveBlock()) {

                        for (int m = 0; m < floorArr.length(); m++) {
                            for (int n = 0; n < floorArr.optJSONObject(m).getJSONArray("FloorList").length(); n++) {
                                // In block mode a floor is selected when its area's ID equals
                                // areaID and its name matches, ignoring case; every other floor in
                                // every area is cleared. Two floors with the same name in that
                                // area both become selected.
                                if (floorArr.optJSONObject(m).optInt("ID") == areaID && floorArr.optJSONObject(m)
                                        .getJSONArray("FloorList").getJSONObject(n).optString("Name")
                                        .equalsIgnoreCase(name)) {
                                    floorArr.optJSONObject(m).getJSONArray("FloorList").getJSONObject(n).put("selected",
                                            true);

                                } else {

                                    floorArr.optJSONObject(m).getJSONArray("FloorList").getJSONObject(n).put("selected",
                                            false);
                                }
                            }
                        }
                    } else {
                        // This loop's i shadows the captured row index. In flat mode the match is
                        // by name only, ignoring case.
                        for (int i = 0; i < floorArr.length(); i++) {
                            if (floorArr.getJSONObject(i).optString("Name").equalsIgnoreCase(name)) {
                                floorArr.getJSONObject(i).put("selected", true);

                            } else {

                                floorArr.getJSONObject(i).put("selected", false);
                            }
                        }
                    }

                    // The Handler binds to the looper of the thread running the click, so the
                    // listener runs about 100 ms after this handler returns.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.floorListItemClickCallBack(areaName,
                                        areaID, jsonObject);
                            }
                        }
                    }, 100);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        floor.addView(item);
    }

}
