/*
 * Shows a picker dialog anchored to the bottom of the screen, built from a JSON area tree, and
 * passes each province, city and county selection to the caller's listener. The dialog is created
 * on the first pickerDialog call and reused by later calls. textView is reassigned from each newly
 * inflated layout, so setText writes to the view from the most recent call and does nothing before
 * the first one. The dialog is shown before the picker is added. A null or empty JSON object gets
 * a toast instead of a picker.
 */
package com.garravio.brinotra.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.areaPicker.MultilevelLinkagePicker;

import org.json.JSONObject;

public class AreaUtil {

    private Context context;

    private TextView textView;

    /**
     * Built once, by the first pickerDialog call. The submit button's dismiss relies on it, and it
     * is non-null by the time that button can be clicked.
     */
    private Dialog dialog = null;

    /**
     * Codes and names arrive in province, city, county order, as the picker reports them.
     */
    public interface OnItemChangeListener {
        void onChange(String provinceCode, String cityCode, String countyCode,
                      String provinceName, String cityName, String countyName);
    }

    public AreaUtil(Context context) {
        this.context = context;
    }

    public void setText(String text){
        if(textView != null) {
            textView.setText(text);
        }
    }

    /**
     * When areaobj is null or has no keys, a long toast is shown and the listener is never called.
     */
    public void pickerDialog(JSONObject areaobj, final OnItemChangeListener listener) {

        Common.println("pickerDialog:"+areaobj);

        View v = LayoutInflater.from(context).inflate(R.layout.picker_dialog, null);
        LinearLayout pickerLin = (LinearLayout) v.findViewById(R.id.picker_lin);
        TextView submit = (TextView) v.findViewById(R.id.area_select);
        textView = (TextView) v.findViewById(R.id.area_text);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Only the first call creates the window, sets bottom gravity and size, and attaches the
        // inflated view; later calls just reuse the existing dialog.
        if(dialog == null) {
            dialog = new Dialog(context, R.style.FullScreenDialog);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.addContentView(v, params);
            // Width comes from Common.getWidth(context), and the height wraps the content.
            dialog.getWindow().setLayout(Common.getWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key dismisses explicitly; returning false leaves the event
                    // unconsumed, so default handling still runs.
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        dialog.dismiss();
                    }
                    return false;
                }
            });
        }
        dialog.show();

        // Comparing the serialized form with "{}" catches an object with no keys, which would give
        // the picker nothing to show.
        if (areaobj != null && !areaobj.toString().equals("{}")) {
            MultilevelLinkagePicker multilevelLinkagePicker = new MultilevelLinkagePicker(
                    context, areaobj);
            multilevelLinkagePicker
                    .init(new MultilevelLinkagePicker.OnSelectingListener() {

                        @Override
                        public void selected(String provinceCode,
                                             String cityCode, String counyCode,
                                             String provinceName,
                                             String cityName, String counyName) {
                            Common.println("provinceCode:" + provinceCode + ":cityCode:" + cityCode + ":counyCode:" + counyCode + ":provinceName:" + provinceName+ ":cityName:" + cityName+ ":counyName:" + counyName);
                            // Each selection is forwarded unchanged, including the picker's
                            // parameter order.
                            listener.onChange(provinceCode, cityCode, counyCode, provinceName, cityName, counyName);
                            Common.println("provinceCode:" + provinceCode + ":cityCode:" + cityCode + ":counyCode:" + counyCode + ":provinceName:" + provinceName+ ":cityName:" + cityName+ ":counyName:" + counyName);
                        }
                    });
            pickerLin.addView(multilevelLinkagePicker.getView());
        } else {
            Toast.makeText(context,
                    context.getResources().getString(R.string.areautil_linkage_data_anomaly),
                    Toast.LENGTH_LONG).show();
        }

    }
}
