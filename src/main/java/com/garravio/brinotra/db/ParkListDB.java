/*
 * Stores two JSON park-list strings, one for parks inside the mall and one for parks outside, side
 * by side in a single ParkList row per mall id. The two getters share one query helper that takes
 * the name of the column to read. insertParkListInfo checks both columns before choosing to insert
 * a new row or to update both columns together. The getters and writers take the mid from
 * Common.getMid, and each helper calls closeDB after its one operation.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkListDB {
    //表名
    public static final String TABLE_NAME = "ParkList";
    //商场id
    public static final String MID = "mid";
    //商场内及商场外停车场列表信息
    public static final String MALL_PARK_LIST = "mallParkListInfo";
    /**
     * Second column of the same row; it is read and written together with MALL_PARK_LIST.
     */
    public static final String OUT_PARK_LIST = "outParkListInfo";

    //Context
    private Context context;
    //数据库操作对象
    private DBStorage dbStorage;

    public ParkListDB(Context context){
        this.context = context;
        this.dbStorage = new DBStorage(this.context);
    }

    public JSONObject getMallParkListInfo(){
        JSONObject jsonObject = null;
        // Null when the inside-park text is missing, empty or not valid JSON.
        String str = query(Common.getMid(context),MALL_PARK_LIST);
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONObject getOutParkListInfo(){
        JSONObject jsonObject = null;
        // Same lookup against the outside-park column, with the same null result on missing or
        // malformed text.
        String str = query(Common.getMid(context),OUT_PARK_LIST);
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 存入停车场列表信息到数据库中
     * @param mall_park_list_info
     * @param out_park_list_info
     */
    public void insertParkListInfo( String mall_park_list_info,String out_park_list_info){
        String lastMallInfo1 = query(Common.getMid(context),MALL_PARK_LIST);
        String lastMallInfo2 = query(Common.getMid(context),OUT_PARK_LIST);
        // A new row is inserted only when both columns read as null or empty. If either column
        // holds text, the row is updated and both columns are overwritten with the given
        // arguments. For example, stored inside text with empty outside text still leads to an
        // update.
        if((lastMallInfo1==null||lastMallInfo1.equals(""))&&
                (lastMallInfo2==null||lastMallInfo2.equals(""))){
            insert(mall_park_list_info,out_park_list_info);
        }else{
            update(mall_park_list_info,out_park_list_info);
        }
    }

    /**
     * 存数据
     * @param mallParkInfo
     * @param outParkInfo
     */
    private void insert(String mallParkInfo,String outParkInfo){
        ContentValues values = new ContentValues();
        values.put(MID,Common.getMid(context));
        values.put(MALL_PARK_LIST, mallParkInfo);
        // Both lists go into one row, so a later update must always supply both values.
        values.put(OUT_PARK_LIST, outParkInfo);
        dbStorage.insert(TABLE_NAME, values);
        dbStorage.closeDB();
    }
    /**
     * 修改数据
     * @param mall_park_list_info
     * @param out_park_list_info
     */
    private void update( String mall_park_list_info,String out_park_list_info) {
        ContentValues values = new ContentValues();
        values.put(MID, Common.getMid(context));
        values.put(MALL_PARK_LIST, mall_park_list_info);
        values.put(OUT_PARK_LIST, out_park_list_info);
        // Applies to every row with the current mid.
        dbStorage.update(TABLE_NAME, values, "mid=?", new String[] {Common.getMid(context)});
        dbStorage.closeDB();
    }
    /**
     * 删除表中id为0的数据
     */
    private void delete() {
        dbStorage.delete(TABLE_NAME, "id=?", new String[] {"0"});
        dbStorage.closeDB();
    }
    /**
     * 删除表中数据
     * @param id
     */
    private void delete(int id) {
        // The id is bound as text, e.g. 6 becomes "6".
        dbStorage.delete(TABLE_NAME, "id=?", new String[] {id+""});
        dbStorage.closeDB();
    }
    /**
     * 删除表中数据
     * @param mid
     */
    private void delete(String mid) {
        dbStorage.delete(TABLE_NAME, "mid=?", new String[] {mid});
        dbStorage.closeDB();
    }

    /**
     * 查询指定列的停车场列表信息
     * @param mid
     * @param parkList
     * @return
     */
    private String query(String mid,String parkList){
        // The column name passed in becomes the single projected column, so it must name a real
        // column of this table for getColumnIndex to find it. Rows come in ascending id order and
        // the last one read is returned.
        Cursor cursor = dbStorage.query(TABLE_NAME,
                new String[]{parkList},
                MID + "=?",
                new String[]{mid},
                null, null, "id");
        String parkListInfo = "";
        while(cursor.moveToNext()){
            parkListInfo = cursor.getString(cursor.getColumnIndex(parkList));
            Common.println("parkList:"+parkList+":parkListInfo:"+parkListInfo);
        }
        cursor.close();
        dbStorage.closeDB();
        return parkListInfo;
    }

    /**
     * 查询表所有数据，打印
     * @return
     */
    public String query(){
        // Only the inside-park column is read and logged here. The returned string stays empty.
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[]{MID,MALL_PARK_LIST}, null, null, null, null, null);
        String parkListInfo = "";
        while(cursor.moveToNext()){
            String mid = cursor.getString(cursor.getColumnIndex(MID));
            String info   = cursor.getString(cursor.getColumnIndex(MALL_PARK_LIST));
            Common.println("parkListInfoDB:mid:"+mid+":parkListInfo:"+info);
        }
        cursor.close();
        dbStorage.closeDB();
        return parkListInfo;
    }
}
