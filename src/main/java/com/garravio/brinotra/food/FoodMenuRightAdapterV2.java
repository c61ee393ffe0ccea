/*
 * Renders each dish row of a menu list from a JSON object, showing recommended and spicy markers,
 * whether a picture exists, the price, size chips and a plus/minus quantity box. Each tap (plus,
 * minus, size chip, name area, price) goes to the resetAdapter listener with the row position and
 * this adapter's name string. The adapter itself never writes to the JSON, so counts and
 * selections change only when the listener updates the objects and the rows are drawn again.
 * setOnResetAdapterListener must be called before any row is tapped, because every click handler
 * calls reset directly.
 */
package com.garravio.brinotra.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.DishPlusMinusBox;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodMenuRightAdapterV2 extends BaseAdapter {

    public resetAdapter reset;

    public void setOnResetAdapterListener(resetAdapter listener) {
        this.reset = listener;
    }

    /**
     * Callbacks for row actions; onSizeChange also gets the row's price TextView so the listener
     * can change the shown price in place.
     */
    public interface resetAdapter {
        public void onNumberChange(int selectLeft, String tag, JSONObject data, boolean isPlus);

        public void onSizeChange(TextView price, int selectLeft, String tag, int selectRight, JSONObject data);

        public void displayDishImg(JSONObject data);
    }

    private String name;
    /**
     * Dish objects read by key: "rm" recommended, "isp" spicy, "p" picture, "n" name, "number"
     * quantity and "s" the array of sizes, each with "n", "p" and "isSelect".
     */
    private List<JSONObject> list;

    private Context context;
    private LayoutInflater mInflater;

    /**
     * The list reference is stored as given, so getCount and getView see any later change to that
     * list on their next call.
     */
    public FoodMenuRightAdapterV2(Context context, List<JSONObject> list, String name) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.name = name;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Ids are just positions, so they are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        // Views are looked up once per inflated row and cached in the holder; recycled rows reuse
        // the holder from the tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.food_menu_right_item_v2, null);

            mHolder.dishes_add_box = (DishPlusMinusBox) convertView.findViewById(R.id.dishes_add_box);
            mHolder.scroll = (HorizontalScrollView) convertView.findViewById(R.id.scroll);
            mHolder.scroll_layout = (LinearLayout) convertView.findViewById(R.id.scroll_layout);
            mHolder.dish_layout = (LinearLayout) convertView.findViewById(R.id.dish_layout);

            mHolder.dishes_price = (TextView) convertView.findViewById(R.id.dishes_price);
            mHolder.dishes_number = (TextView) convertView.findViewById(R.id.dishes_number);
            mHolder.dish_name = (TextView) convertView.findViewById(R.id.dish_name);
            mHolder.dishes_line = convertView.findViewById(R.id.dishes_line);
            mHolder.food_gradual_bg = convertView.findViewById(R.id.food_gradual_bg);
            mHolder.dish_good = (ImageView) convertView.findViewById(R.id.dish_good);
            mHolder.dish_spicy = (ImageView) convertView.findViewById(R.id.dish_spicy);
            mHolder.dish_img = (ImageView) convertView.findViewById(R.id.dish_img);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled row still holds the previous dish's size chips, so they are cleared before
        // rebuilding; without this chips would pile up.
        mHolder.scroll_layout.removeAllViews();
        final JSONObject jsonObject = list.get(position);

        if (jsonObject.optBoolean("rm")) { //是否推荐
            mHolder.dish_good.setVisibility(View.VISIBLE);
        } else {
            mHolder.dish_good.setVisibility(View.GONE);
        }
        if (jsonObject.optBoolean("isp")) {//是否辣
            mHolder.dish_spicy.setVisibility(View.VISIBLE);
        } else {
            mHolder.dish_spicy.setVisibility(View.GONE);
        }
        // optString yields "" for a missing key, so both a missing and an empty "p" hide the
        // picture marker.
        if (jsonObject.optString("p").equalsIgnoreCase("")) {
            mHolder.dish_img.setVisibility(View.GONE);
        } else {
            mHolder.dish_img.setVisibility(View.VISIBLE);
        }
        // optJSONArray returns null when "s" is absent, and length() is then called on it, so
        // every dish must carry an "s" array.
        final JSONArray array = jsonObject.optJSONArray("s");

        // With several sizes the price starts from the first size and is replaced by the price of
        // any size marked isSelect.
        if (array.length() > 1) {
            try {
                mHolder.dishes_price.setText(array.getJSONObject(0).optString("p") + context.getResources().getString(R.string.food_menu_right_item_v2_currency_unit_per_person) + array.getJSONObject(0).optString("n"));
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject aObject = array.getJSONObject(i);
                    View v = LayoutInflater.from(context).inflate(R.layout.dish_size_box, null);
                    TextView dish_size = (TextView) v.findViewById(R.id.dish_size);
                    // Chip text is size name, two spaces, price and the currency unit.
                    dish_size.setText(aObject.optString("n") + "  " + aObject.optString("p") + context.getResources().getString(R.string.food_menu_right_item_v2_currency_unit));
                    if (aObject.optBoolean("isSelect")) {
                        // These visibilities are reset on every pass of the loop, so after it they
                        // follow the last size only; e.g. sizes [unselected, selected, unselected]
                        // end hidden, unless the quantity block below makes them visible.
                        mHolder.dishes_line.setVisibility(View.VISIBLE);
                        mHolder.scroll_layout.setVisibility(View.VISIBLE);
                        mHolder.food_gradual_bg.setVisibility(View.VISIBLE);
                        dish_size.setBackgroundResource(R.drawable.bg_dish_size_box_red);
                        dish_size.setTextColor(context.getResources().getColor(R.color.red_text));
                        mHolder.dishes_price.setText(aObject.optString("p") + context.getResources().getString(R.string.food_menu_right_item_v2_currency_unit_per_person) + aObject.optString("n"));
                    } else {
                        mHolder.dishes_line.setVisibility(View.GONE);
                        mHolder.scroll_layout.setVisibility(View.GONE);
                        mHolder.food_gradual_bg.setVisibility(View.GONE);
                        dish_size.setBackgroundResource(R.drawable.bg_dish_size_box_grey);
                        dish_size.setTextColor(context.getResources().getColor(R.color.food_dish_text));
                    }
                    // The index is copied to a final local so the click handler can capture it.
                    final int m = i;
                    final ViewHolder holder = mHolder;
                    dish_size.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reset.onSizeChange(holder.dishes_price, position, name, m, aObject);
                        }
                    });

                    mHolder.scroll_layout.addView(v);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A single size has no chip panel, and its price uses the per-item unit; an empty "s"
            // array throws JSONException there, which is caught and logged, leaving the price text
            // as it was.
            mHolder.dishes_line.setVisibility(View.GONE);
            mHolder.food_gradual_bg.setVisibility(View.GONE);
            try {
                mHolder.dishes_price.setText(jsonObject.optJSONArray("s").getJSONObject(0).optString("p") + context.getResources().getString(R.string.food_menu_right_item_v2_currency_unit_per_item));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A positive quantity shows the minus button and an "X" count label, e.g. number 3 gives
        // "X3"; with several sizes it also forces the chip panel visible whatever the loop left.
        if (jsonObject.optInt("number") > 0) {
            mHolder.dishes_add_box.setMinusButtonVisib();
            mHolder.dishes_add_box.setTextValue(jsonObject.optInt("number"));
            mHolder.dishes_number.setText("X" + jsonObject.optInt("number"));

            if (jsonObject.optJSONArray("s").length() > 1) {
                mHolder.dishes_line.setVisibility(View.VISIBLE);
                mHolder.food_gradual_bg.setVisibility(View.VISIBLE);
                mHolder.scroll_layout.setVisibility(View.VISIBLE);
            }
        } else if (jsonObject.optInt("number") == 0) {
            mHolder.dishes_line.setVisibility(View.GONE);
            mHolder.scroll_layout.setVisibility(View.GONE);
            mHolder.food_gradual_bg.setVisibility(View.GONE);

            mHolder.dishes_add_box.setMinusButtonGONE();
            mHolder.dishes_number.setText("");
        }

        // Listeners are rebound on every call because the holder is shared by recycled rows and
        // the captured position and object must belong to the current dish.
        mHolder.dishes_add_box.setPlusClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset.onNumberChange(position, name, jsonObject, true);
            }
        });

        mHolder.dishes_add_box.setMinusClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset.onNumberChange(position, name, jsonObject, false);
            }
        });

        mHolder.dish_name.setText(jsonObject.optString("n"));
        // Both the name area and the price forward the whole dish object to displayDishImg.
        mHolder.dish_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset.displayDishImg(jsonObject);
            }
        });
        mHolder.dishes_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset.displayDishImg(jsonObject);
            }
        });
        return convertView;
    }

    class ViewHolder {
        DishPlusMinusBox dishes_add_box;
        HorizontalScrollView scroll;
        LinearLayout scroll_layout;
        LinearLayout dish_layout;

        ImageView dish_good;
        ImageView dish_spicy;
        ImageView dish_img;

        TextView dishes_price;
        TextView dishes_number;
        TextView dish_name;
        View dishes_line;
        View food_gradual_bg;
    }


}
