/*
 * Inflates the common footer layout and does nothing more. initViews and initDate run from
 * onActivityCreated; they, setFragmentCallBack and onClick have no effect, so no views are wired
 * and the callback is not kept.
 */
package com.garravio.brinotra.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garravio.brinotra.R;

public class FooterFragment extends Fragment implements View.OnClickListener {


    private Activity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        initViews();

        initDate();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_footer_details_v2, container, false);
        return view;
    }

    private void initViews() {

    }

    public void initDate() {
        // Arguments are checked for null, but nothing is read from them.
        if (getArguments() != null) {

        }

    }

    public void setFragmentCallBack(IFragmentCallBack callBack) {
    }


    @Override
    public void onClick(View view) {

    }
}
