/*
 * Runs the three drop-down filter panels (floor, category, sort order) beneath a shop list.
 * setFilterView looks up the header views and creates the three child fragments; after that, the
 * click methods open or close one panel at a time through getFragment and setItemVisible. A choice
 * in a panel writes its id into the matching header TextView's tag, closes all panels and asks the
 * owning ShopListBottomFragmentV2 to reload with getShopList. Picking sort tag "2", or the floor
 * list finishing loading, starts a one-shot location request. An indoor fix is stored in the
 * public isIndoor, indoorX, indoorY and indoorcf fields. setFilterView must run before the methods
 * that touch views.
 */
package com.garravio.brinotra.shop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.CategoryFragment;
import com.garravio.brinotra.fragment.FloorFragmentV2;
import com.garravio.brinotra.fragment.SequenceFragment;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.app.GgsjcUtil;
import com.garravio.brinotra.util.app.WsgclfUtil;
import com.brivono.sdk.bean.LocationInfo;

import org.json.JSONObject;

public class ShopListBottomFilter {

    public TextView floorText, categoryText, sequenceText;
    /**
     * Static and public, so one value is shared by all instances; setIndoorFloor only maps the
     * located floor when it is true.
     */
    public static boolean isIndoorLocation = false;
    /**
     * Set to 1 after an indoor fix or indoorClick, and reset to 0 when any sort entry other than
     * "2" is chosen.
     */
    public int isIndoor = 0;
    public double indoorX = 0;
    public double indoorY = 0;
    /**
     * Floor id from the last indoor fix as a string; it stays empty until a fix, and indoorClick
     * checks that before parsing it as an int.
     */
    public String indoorcf = "";
    /**
     * These tags name both the fragments in the manager and the panel to show; otherTag matches no
     * panel, so passing it closes all of them.
     */
    private String floorTag = "floor";
    private String categoryTag = "category";
    private String sequenceTag = "sequence";

    private String floorId = "";
    private String floorName = "";

    private String otherTag = "other";
    private Context context;
    private View view;
    private ImageView floorFilterArrow, categoryFilterArrow, sequenceFilterArrow;
    private FrameLayout floorFilter, categoryFilter, sequenceFilter;
    private FloorFragmentV2 floorFragment;
    private CategoryFragment categoryFragment;
    private SequenceFragment sequenceFragment;
    private ShopListBottomFragmentV2.IfloorChange floorChange;
    private ShopListBottomFragmentV2 mFragment;
    private FragmentActivity fragmentActivity;
    private FragmentTransaction ft;
    private View filterArrowLin;

    /**
     * Only stores its arguments; no view is looked up until setFilterView.
     */
    public ShopListBottomFilter(Context context, View view, ShopListBottomFragmentV2.IfloorChange floorChange, FragmentActivity fragmentActivity, ShopListBottomFragmentV2 mFragment, String floorId, String floorName) {
        super();
        this.context = context;
        this.view = view;
        this.floorChange = floorChange;
        this.mFragment = mFragment;
        this.fragmentActivity = fragmentActivity;
        this.floorId = floorId;
        this.floorName = floorName;
    }

    public void setFilterView() {
        floorFilterArrow = (ImageView) view.findViewById(R.id.floor_filter_arrow);
        categoryFilterArrow = (ImageView) view.findViewById(R.id.category_filter_arrow);
        sequenceFilterArrow = (ImageView) view.findViewById(R.id.sequence_filter_arrow);
        floorText = (TextView) view.findViewById(R.id.floor_text);
        floorFilter = (FrameLayout) view.findViewById(R.id.floor_filter);
        categoryText = (TextView) view.findViewById(R.id.category_text);
        categoryFilter = (FrameLayout) view.findViewById(R.id.category_filter);
        sequenceText = (TextView) view.findViewById(R.id.sequence_text);
        sequenceFilter = (FrameLayout) view.findViewById(R.id.sequence_filter);

        filterArrowLin = (View) view.findViewById(R.id.filter_arrow_lin);

        // With isFrist true the fragments are created and attached but no panel is opened.
        getFragment(floorTag, true);
        getFragment(categoryTag, true);
        getFragment(sequenceTag, true);

        Common.println("setFilterView");

        if (GgsjcUtil.isGgsjcByMid(context) || WsgclfUtil.isWsgclfByMid(context)) {
            floorText.setText(R.string.shop_list_bottom_filter_area);
            Common.println("区域");
        } else {
            floorText.setText(R.string.shop_list_bottom_filter_floor);
            Common.println("楼层");

        }

        // A preselected floor replaces the default label only when both its id and name are
        // non-empty.
        if (!TextUtils.isEmpty(floorId) && !TextUtils.isEmpty(floorName)) {
            floorText.setTag(floorId);
            floorText.setText(floorName);
        }

        if (Common.checkMall(context) == 185) {
            categoryText.setText(context.getResources().getString(R.string.shop_list_bottom_v2_type));
        } else {
            categoryText.setText(context.getResources().getString(R.string.shop_list_bottom_v2_all_shops));
        }

    }

    /*
     * 使用Fragment
     */
    public void getFragment(String tag, boolean isFrist) {
        // Every call begins a new transaction and commits it at the end, even when nothing was
        // added. Fragments are built lazily once and kept in fields, so later calls only change
        // which panel is visible.
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        ft = fm.beginTransaction();
        if (tag.equals(floorTag)) {
            if (!isFrist) {
                setItemVisible(tag);
            }
            if (floorFragment == null) {

                floorFragment = new FloorFragmentV2(false, true, true,
                        new FloorFragmentV2.IFloorListCallBackListener() {

                            @Override
                            public void floorListItemClickCallBack(String areaName, int areaID, JSONObject jsonObject) {
                                // The area name is cut to its first character plus "..", so area
                                // "North" with floor "2F" shows "N..2F". The id goes into the tag,
                                // the listener and bid are updated, panels close, and the list
                                // reloads.
                                floorText.setTag(jsonObject.optString("ID"));
                                if (!areaName.equalsIgnoreCase("")) {
                                    areaName = areaName.subSequence(0, 1) + "..";
                                }
                                floorText.setText(areaName + jsonObject.optString("Name"));
                                floorChange.onFloorChange(jsonObject.optString("ID"), areaName
                                        + jsonObject.optString("Name"));
                                mFragment.setBid(areaID);
                                setItemVisible(otherTag);
                                mFragment.getShopList();
                            }

                            @Override
                            public void dataReadyAndGetDefaultParkFloor(JSONObject jsonObject) {

                            }

                            @Override
                            public void floorListLoadingComplete() {
                                // Called with isFrist true, so a fix here only maps the floor
                                // name, and no toast appears when location is off.
                                searchShopByIndoorLocation(true);
                            }
                        });

                ft.replace(R.id.floor_filter, floorFragment, floorTag);
            }

        } else if (tag.equals(categoryTag)) {
            if (!isFrist) {
                setItemVisible(tag);
            }
            if (categoryFragment == null) {

                categoryFragment = new CategoryFragment(
                        new CategoryFragment.IItmeClickCallBackListener() {

                            @Override
                            public void onItmeClickCallBackListener(
                                    JSONObject jsonObject) {
                                Common.println("jsonObject:" + jsonObject);
                                // The tag keeps the category id ("cid") for the reload, while the
                                // text shows "val".
                                categoryText.setTag(jsonObject.optString("cid"));
                                categoryText.setText(jsonObject.optString("val"));
                                Common.println("categoryText===" + jsonObject.optString("val"));
                                setItemVisible(otherTag);
                                mFragment.getShopList();

                            }
                        });
                ft.replace(R.id.category_filter, categoryFragment, categoryTag);
            } else {
                setFragmentVisible(tag);
            }

        } else if (tag.equals(sequenceTag)) {
            if (!isFrist) {
                setItemVisible(tag);
            }
            if (sequenceFragment == null) {

                sequenceFragment = new SequenceFragment(
                        new SequenceFragment.IItmeClickCallBackListener() {

                            @Override
                            public void onItmeClickCallBackListener(
                                    JSONObject jsonObject) {
                                Common.println("jsonObject:" + jsonObject);
                                sequenceText.setTag(jsonObject.optString("tag"));
                                String name = jsonObject.optString("name");

                                // Long names are cut to four characters plus "..", so "Most
                                // popular" becomes "Most..".
                                if (name.length() > 4) {
                                    name = name.substring(0, 4) + "..";
                                }

                                sequenceText.setText(name);

                                // Sort tag "2" takes the location path, which reloads only if an
                                // indoor fix arrives; any other tag clears isIndoor and reloads
                                // right away.
                                if (jsonObject.optString("tag").equals("2")) {
                                    setItemVisible(otherTag);
                                    searchShopByIndoorLocation(false);
                                } else {
                                    isIndoor = 0;
                                    setItemVisible(otherTag);
                                    mFragment.getShopList();
                                }

                            }
                        });
                ft.replace(R.id.sequence_filter, sequenceFragment, sequenceTag);
            } else {
                setFragmentVisible(tag);
            }

        } else {
            setItemVisible(tag);
        }
        ft.commitAllowingStateLoss();

    }

    /**
     * Panel visibility and the header arrow icons are always updated together so they match.
     */
    public void setItemVisible(String tag) {
        Common.println("tag::::::::::::::::::::" + tag);
        setFragmentVisible(tag);
        viewDrawable(tag);
    }

    private void setFragmentVisible(String tag) {
        // Every arrow is reset first, so at most one shows; an unknown tag leaves all arrows
        // hidden and all panels closed.
        filterArrowLin.setVisibility(View.GONE);
        floorFilterArrow.setVisibility(View.INVISIBLE);
        categoryFilterArrow.setVisibility(View.INVISIBLE);
        sequenceFilterArrow.setVisibility(View.INVISIBLE);

        if (tag.equals(floorTag)) {
            filterArrowLin.setVisibility(View.VISIBLE);
            floorFilterArrow.setVisibility(View.VISIBLE);
            floorFilter.setVisibility(View.VISIBLE);
            categoryFilter.setVisibility(View.GONE);
            sequenceFilter.setVisibility(View.GONE);

        } else if (tag.equals(categoryTag)) {
            filterArrowLin.setVisibility(View.VISIBLE);
            categoryFilterArrow.setVisibility(View.VISIBLE);
            floorFilter.setVisibility(View.GONE);
            categoryFilter.setVisibility(View.VISIBLE);
            sequenceFilter.setVisibility(View.GONE);
        } else if (tag.equals(sequenceTag)) {
            filterArrowLin.setVisibility(View.VISIBLE);
            sequenceFilterArrow.setVisibility(View.VISIBLE);
            floorFilter.setVisibility(View.GONE);
            categoryFilter.setVisibility(View.GONE);
            sequenceFilter.setVisibility(View.VISIBLE);
        } else {
            floorFilter.setVisibility(View.GONE);
            categoryFilter.setVisibility(View.GONE);
            sequenceFilter.setVisibility(View.GONE);
        }
    }

    /**
     * The open tab's text gets direction 1 (top_style) and the others get -1 (bottom_style).
     */
    private void viewDrawable(String tag) {
        if (tag.equals(floorTag)) {
            setViewDrawableRight(floorText, 1);
            setViewDrawableRight(categoryText, -1);
            setViewDrawableRight(sequenceText, -1);
        } else if (tag.equals(categoryTag)) {
            setViewDrawableRight(floorText, -1);
            setViewDrawableRight(categoryText, 1);
            setViewDrawableRight(sequenceText, -1);
        } else if (tag.equals(sequenceTag)) {
            setViewDrawableRight(floorText, -1);
            setViewDrawableRight(categoryText, -1);
            setViewDrawableRight(sequenceText, 1);
        } else {
            setViewDrawableRight(floorText, -1);
            setViewDrawableRight(categoryText, -1);
            setViewDrawableRight(sequenceText, -1);
        }
    }

    private void setViewDrawableRight(TextView text, int direction) {
        // Any direction other than 1 falls to bottom_style. setBounds is required because
        // setCompoundDrawables draws using the drawable's existing bounds.
        if (direction == 1) {
            Drawable drawable = context.getResources().getDrawable(
                    R.drawable.top_style);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            text.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(
                    R.drawable.bottom_style);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            text.setCompoundDrawables(null, null, drawable, null);
        }
    }

    // 查询室内定位
    public void searchShopByIndoorLocation(final boolean isFrist) {
        // When Common.isLocation is false, no request is made, and the toast only shows for a
        // user-started search (isFrist false).
        boolean bool = Common.isLocation(context);
        if (bool) {
            SingleLocation.getInstance(context).requestLocation(
                    new SingleLocation.SingleLocationListener() {

                        @Override
                        public void onSingleLocationLocation(
                                boolean isIndoorLocation, LocationInfo coordiante) {
                            // Location is stopped on the first callback, so each call yields a
                            // single fix.
                            SingleLocation.getInstance(context).stopLocation();
                            // Without an indoor fix or coordinates nothing changes and no reload
                            // happens, so choosing sort "2" outside leaves the list as it was.
                            if (isIndoorLocation && coordiante != null) {

                                mFragment.setIndoorLocation(true);

                                indoorX = coordiante.getX();

                                indoorY = coordiante.getY();

                                indoorcf = String.valueOf(coordiante.getFid());

                                // The building id is reset to 0 for every mall except the Wsgclf
                                // one.
                                if (!WsgclfUtil.isWsgclfByMid(context)) {
                                    mFragment.setBid(0);
                                }

                                Common.println("indoorcf===" + indoorcf);
                                Common.println("indoorX ===" + indoorX);
                                isIndoor = 1;

                                // At startup the fix only maps the floor name; a user-chosen sort
                                // closes the panels and reloads.
                                if (isFrist) {
                                    setIndoorFloor();
                                } else {
                                    setItemVisible(otherTag);
                                    mFragment.getShopList();
                                }
                            }

                        }
                    });
        } else {
            if (!isFrist) {
                Toast.makeText(context,
                        R.string.shop_list_bottom_filter_far_away_from_the_mall, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    private void setIndoorFloor()
    {
        Common.println("setIndoorFloor:isIndoorLocation:" + isIndoorLocation + ":floorFragment:" + floorFragment);
        if (isIndoorLocation && floorFragment != null) {
            // The fixed floor id is parsed and turned into a floor name by the floor fragment,
            // then handed to the owning fragment.
            String name = floorFragment.getFloorNameByFloorId(Integer.parseInt(indoorcf));
            mFragment.setIndoorFloor(name);
        }
    }

    public void floorClick() {
        // Works as a toggle: if the floor panel is open, every panel closes; otherwise the floor
        // panel opens, which hides the other two.
        if (floorFilter.getVisibility() == View.VISIBLE) {
            getFragment(otherTag, false);
        } else {
            getFragment(floorTag, false);
        }
    }

    public void categoryClick() {
        // Same toggle for the category panel.
        if (categoryFilter.getVisibility() == View.VISIBLE) {
            getFragment(otherTag, false);
        } else {
            getFragment(categoryTag, false);
        }
    }

    public void sequenceClick() {
        // Same toggle for the sort panel.
        if (sequenceFilter.getVisibility() == View.VISIBLE) {
            getFragment(otherTag, false);
        } else {
            getFragment(sequenceTag, false);
        }
    }

    public void indoorClick(RelativeLayout indoorRel) {
        // Acts only after an indoor fix has filled indoorcf. It selects that floor, switches the
        // sort to "closer to me", sets isIndoor, hides the given layout, closes panels and
        // reloads; sequenceFragment is assumed to exist from setFilterView.
        if (floorFragment != null && !TextUtils.isEmpty(indoorcf)) {

            String floorName = floorFragment.getFloorNameByFloorId(Integer.parseInt(indoorcf));
            floorFragment.setSelectFloor(Integer.parseInt(indoorcf));
            floorText.setText(floorName);
            floorText.setTag(indoorcf);

            sequenceText
                    .setText(R.string.shop_list_bottom_filter_the_shop_closer_to_me);
            sequenceFragment.setSequenceSelect();
            sequenceText.setTag(2);
            isIndoor = 1;
            indoorRel.setVisibility(View.GONE);
            setItemVisible(otherTag);
            mFragment.getShopList();

        }
    }

    public boolean getFloorFilterVisibility() {
        // Reports whether the floor panel is currently open; the two methods below do the same for
        // their panels.
        return floorFilter.getVisibility() == View.VISIBLE;
    }

    public boolean getCategoryFilterVisibility() {
        return categoryFilter.getVisibility() == View.VISIBLE;
    }

    public boolean getSequenceFilterVisibility() {
        return sequenceFilter.getVisibility() == View.VISIBLE;
    }

    /**
     * Changes only the header label and tag; it does not notify floorChange or reload the list.
     */
    public void setFloorTextTag(String FloorId, String FloorName) {
        floorText.setTag(FloorId);
        floorText.setText(FloorName);
    }
}
