package com.garravio.brinotra.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

/**
 * Keeps up to MAX_LENGTH search entries in preferences, under keys "history_name_1" plus a 1-based
 * slot number, e.g. "history_name_11" for slot 1.
 */
public class SearchHistoryData {

    /**
     * Constant
     */
    private static final int MAX_LENGTH = 10;
    public static final String CURRENT_POS = "cur_update_pos";
    public static final String CURRENT_POS_1 = "cur_update_pos_1";

    public static final String HISTORY_NUM = "history_nums";
    public static final String HISTORY_NUM_1 = "history_nums_1";

    public static final String HISTORY_NAME = "history_name";
    public static final String HISTORY_NAME_1 = "history_name_1";

    /**
     * These statics are overwritten from preferences by the getters below, so they hold only the
     * last value read.
     */
    public static int mCurrentUpdatePos = 0;
    public static int mHistoryNums = 0;
    public static int mCurrentUpdatePos_1 = 0;
    public static int mHistoryNums_1 = 0;
    public static SearchHistoryData mInstance = null;
    private Context mContext;


    /**
     * Lazily created singleton. It keeps the first Context passed in, and later Contexts are
     * ignored.
     */
    public static SearchHistoryData getInstance(Context c) {
        if (mInstance == null)
            mInstance = new SearchHistoryData(c);
        return mInstance;
    }

    private SearchHistoryData(Context c) {
        mContext = c;
    }

    /**
     * Reads slots 1 through the stored count and skips empty slots, so the list can be shorter
     * than the count.
     */
    public ArrayList<String> getHistory() {
        ArrayList<String> historys = new ArrayList<String>();
        SharedPreferencesData sData = SharedPreferencesData.getInstance(mContext);
        mCurrentUpdatePos_1 = getHistoryNums();
        for (int i = 0; i < mCurrentUpdatePos_1; i++) {
            String name = sData.getSharedPreferences(HISTORY_NAME_1 + (i + 1));
            if (!TextUtils.isEmpty(name)) {
                historys.add(name);
            }
        }
        return historys;
    }

    /**
     * A missing or empty value counts as 0. A non-numeric stored value makes Integer.valueOf throw
     * NumberFormatException.
     */
    public int getCurrentUpdatePos() {
        String nums = SharedPreferencesData.getInstance(mContext).getSharedPreferences(CURRENT_POS_1);
        if (nums == null || nums.isEmpty()) {
            mCurrentUpdatePos_1 = 0;
        } else {
            mCurrentUpdatePos_1 = Integer.valueOf(nums);
        }
        return mCurrentUpdatePos_1;
    }

    /**
     * Stored count of entries. A missing or empty value counts as 0.
     */
    public int getHistoryNums() {
        String nums = SharedPreferencesData.getInstance(mContext).getSharedPreferences(HISTORY_NUM_1);
        if (nums == null || nums.isEmpty()) {
            mHistoryNums_1 = 0;
        } else {
            mHistoryNums_1 = Integer.valueOf(nums);
        }
        return mHistoryNums_1;
    }

    /**
     * Entries are "@@"-separated. The comparison reads fields 0 and 3, so both the new name and
     * every stored entry need at least four fields, or indexing throws.
     */
    public void setHistory(String name) {
        SharedPreferencesData sData = SharedPreferencesData.getInstance(mContext);
        ArrayList<String> history = getHistory();
        Log.i("setHistory_1", "devname-add: " + name);
        String[] strS = name.split("@@");
        // skip entries whose first and fourth fields already exist in the history
        if (history != null) {
            for (String s : history) {
                Log.i("setHistory_1", "devname-check: " + s);
                String[] strsN = s.split("@@");
                Log.i("Sys.out", "devname-check-historyList: " + strS[0] + "--" + strsN[0]);
                Log.i("Sys.out", "devname-check-historyList: " + strS[3] + "--" + strsN[3]);
                if (strS[0].equals(strsN[0]) && strS[3].equals(strsN[3])) {


                    return;
                }

            }
        }

        mHistoryNums_1 = getHistoryNums();
        mCurrentUpdatePos_1 = getCurrentUpdatePos();
        // Below the limit the entry goes into the slot after the current position. For example,
        // with position 3 and count 3, it is written to slot 4, and both values become 4.
        if (mHistoryNums_1 < MAX_LENGTH) {
            mHistoryNums_1++;
            int pos = getCurrentUpdatePos() + 1;
            sData.setSharedPreferences(HISTORY_NAME_1 + pos, name);
            sData.setSharedPreferences(CURRENT_POS_1, pos + "");
            sData.setSharedPreferences(HISTORY_NUM_1, mHistoryNums_1 + "");
            Common.println("SearchHisData-devname-setHistory_1-pos: " + pos + "; name: " + name + "; nums: " + mHistoryNums_1);
        } else {
            if (mCurrentUpdatePos == MAX_LENGTH) {
                mCurrentUpdatePos = 0;
            } else {
                mCurrentUpdatePos++;
            }
            sData.setSharedPreferences(HISTORY_NAME_1 + mHistoryNums_1, name);
            sData.setSharedPreferences(CURRENT_POS_1, mCurrentUpdatePos_1 + "");
        }

    }


}
