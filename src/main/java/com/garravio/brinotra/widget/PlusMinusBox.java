/*
 * A quantity stepper made of a number field between a minus button and a plus button. The box
 * watches its own field. Every text change is parsed and reported to the info listener last passed
 * to add, remove or edit. The value also switches the minus button on or off and is held to
 * maxnumber when a limit has been set. add and remove change the text and then call the listener
 * themselves, so once a listener is stored it hears each new value twice. The enabled listener is
 * called when the field is empty, at or below zero, or above the limit.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class PlusMinusBox extends LinearLayout implements TextWatcher {

    private Context context;
    private View view;
    public EditText count;
    private ImageButton remove;
    private ImageButton add;
    private int number;
    /**
     * -1 means no upper limit; only the two-argument setEditTextValue changes it.
     */
    private int maxnumber = -1;
    private IPlusMinusBoxInfoListener listener;
    private IPlusMinusBoxEnabledListener enabledListener;

    public PlusMinusBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.plus_minus_box, null);

        count = (EditText) view.findViewById(R.id.count);
        remove = (ImageButton) view.findViewById(R.id.remove);
        add = (ImageButton) view.findViewById(R.id.add);


        count.addTextChangedListener(this);

        addView(view);
    }

    public void setPlusButtonOFF() {

        // setOnClickListener makes a view clickable again, so a listener set after this call
        // re-enables the button while its disabled image stays.
        add.setClickable(false);
        add.setBackgroundResource(R.drawable.btn_add_disabled);

    }

    public void setPlusButtonON() {

        add.setClickable(true);
        add.setBackgroundResource(R.drawable.selector_btn_add_on);

    }

    public void addEditChangedListener(TextWatcher t) {
        count.addTextChangedListener(t);
    }

    public void setMinusClickListener(OnClickListener onclicklistener) {
        remove.setOnClickListener(onclicklistener);
    }

    public void setMinusButtonOFF() {

        remove.setClickable(false);
        remove.setBackgroundResource(R.drawable.btn_subtract_disabled);

    }

    public void setMinusButtonON() {
        remove.setClickable(true);
        remove.setBackgroundResource(R.drawable.btn_subtract_style);
    }


    public void setPlusClickListener(OnClickListener onclicklistener) {
        add.setOnClickListener(onclicklistener);
    }

    public String getEditTextValue() {
        return count.getText().toString();
    }

    public void setEditTextValue(int number) {
        count.setText(number + "");
        count.setSelection(count.length());

    }

    public void add(IPlusMinusBoxInfoListener infoListener) {
        listener = infoListener;
        // The field must hold an integer, because empty or other text makes parseInt throw here.
        count.setText((Integer.parseInt(count.getText().toString()) + 1) + "");

        infoListener.PlusMinusBoxInfo(Integer.parseInt(count.getText().toString()));

        count.setSelection(count.length());
    }

    public void setIPlusMinusBoxEnabledListener(IPlusMinusBoxEnabledListener enabledListener) {
        this.enabledListener = enabledListener;
    }

    public void remove(IPlusMinusBoxInfoListener infoListener) {
        listener = infoListener;

        // At 0 the text is written as "0" again, so this method never takes the count below zero;
        // the rewrite still fires onTextChanged.
        if (Integer.parseInt(count.getText().toString()) == 0) {
            count.setText("0");
        } else {
            count.setText((Integer.parseInt(count.getText().toString()) - 1) + "");
        }

        infoListener.PlusMinusBoxInfo(Integer.parseInt(count.getText().toString()));

        count.setSelection(count.length());


    }


    public void edit(IPlusMinusBoxInfoListener infoListener) {
        // Reports the value already in the field without changing it; the field must hold an
        // integer because it is parsed here.
        listener = infoListener;
        Common.println("count.getText().toString() = " + count.getText().toString());
        Common.println("(int)count.getText().toString() = " + Integer.parseInt(count.getText().toString()));

        infoListener.PlusMinusBoxInfo(Integer.parseInt(count.getText().toString()));

        count.setSelection(count.length());
    }

    public void setEditTextValue(int number, int maxNumber) {
        Common.println("number:" + number + ":maxNumber:" + maxNumber);
        // The limit is stored before setText, so the change that setText fires is already checked
        // against the new maximum.
        maxnumber = maxNumber;
        count.setText(number + "");
        count.setSelection(count.length());
    }

    public interface IPlusMinusBoxInfoListener {
        public void PlusMinusBoxInfo(int number);
    }

    public interface IPlusMinusBoxEnabledListener {
        public void PlusMinusBoxEnabled();
    }

    public interface IPlusMinusBoxEnabledListener1 {
        public void PlusMinusBoxEnabled1();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Clearing the field tells the enabled listener but leaves number and both buttons as they
        // were.
        if (TextUtils.isEmpty(s)) {
            if (enabledListener != null) {
                enabledListener.PlusMinusBoxEnabled();
            }
        } else {
            // Text that is not a whole number would throw here, so the field is expected to hold
            // digits only.
            number = Integer.parseInt(s.toString());

            if (listener != null) {
                listener.PlusMinusBoxInfo(number);
            }


            Common.println("number1: " + number + ", maxnumber1: " + maxnumber);
            if (number <= 0) {
                if (enabledListener != null) {
                    enabledListener.PlusMinusBoxEnabled();
                }
                setMinusButtonOFF();
            } else {
                setMinusButtonON();

                // Example with maxnumber 5 and 7 typed: the info listener hears 7 and the enabled
                // listener fires. setEditTextValue then writes 5, which runs this method again and
                // reports 5, and after that the toast shows.
                if (maxnumber != -1) {

                    if (maxnumber < number) {
                        if (enabledListener != null) {
                            enabledListener.PlusMinusBoxEnabled();
                        }
                        // The nested change fired here passes the check, because the new number
                        // equals the limit.
                        setEditTextValue(maxnumber);
                        Toast.makeText(context, context.getResources().getString(R.string.plus_minus_box_most_choose) + maxnumber + context.getResources().getString(R.string.plus_minus_box_a), Toast.LENGTH_SHORT).show();
                    }

                }
            }

        }

    }

}
