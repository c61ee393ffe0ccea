/*
 * Keeps a JSON mall description per mall id in the MallInfo table and rebuilds it as a MallInfo
 * object for the current mall. insertMallInfo first reads any existing value, test-parses the new
 * text, and then inserts or updates. getMallInfo looks up the mid from Common.getMid and parses
 * the stored text. Each helper runs one query or write and then calls closeDB.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.entity.MallInfo;
import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MallInfoDB表操作
 */
public class MallInfoDB {
    //表名
    public static final String TABLE_NAME = "MallInfo";
    //商场id
    public static final String MID = "mid";
    //商场中所用商场信息
    public static final String MALL_INFO = "info";

    //Context
    private Context context;
    //数据库操作对象
    private DBStorage dbStorage;

    /**
     * Each instance owns its own DBStorage. The context is kept both for Common.getMid and for
     * building MallInfo.
     */
    public MallInfoDB(Context context){
        this.context = context;
        this.dbStorage = new DBStorage(this.context);
    }

    /**
     * Returns null when the stored text does not parse. That also covers the empty string that
     * query gives when the current mid has no row.
     */
    public MallInfo getMallInfo(){
        MallInfo mallInfo = null;

        String str = query(Common.getMid(context));
        try {
            JSONObject jsonObject = new JSONObject(str);
            mallInfo = new MallInfo(context, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mallInfo;
    }

    /**
     * 存入MallInfo中到数据库中
     * @param mid
     * @param mall_info
     */
    public void insertMallInfo(String mid,String mall_info){
        Common.println("insertMallInfoinsertMallInfoinsertMallInfoinsertMallInfoinsertMallInfo:"+mall_info);
        // The existing value decides below between insert and update; a null or empty result
        // counts as no row.
        String lastMallInfo = query(mid);
        //尝试解析为MallInfo，结果不保存
        try {
            JSONObject jsonObject = new JSONObject(mall_info);
            new MallInfo(context, jsonObject);
        } catch (JSONException e) {
            // A parse failure is only printed. The text is still written below, so text that fails
            // here can be stored and later make getMallInfo return null.
            e.printStackTrace();
        }
        if(lastMallInfo==null||lastMallInfo.equals("")){
            insert(mid, mall_info);
        }else{
            update(mid, mall_info);
        }
    }

    /**
     * 存数据
     * @param mid
     * @param mall_info
     */
    private void insert(String mid,String mall_info){
        ContentValues values = new ContentValues();
        values.put(MID,mid);
        values.put(MALL_INFO, mall_info);
        dbStorage.insert(TABLE_NAME, values);
        dbStorage.closeDB();
    }
    /**
     * 修改数据
     * @param mid
     * @param mall_config_info
     */
    private void update(String mid, String mall_config_info) {
        ContentValues values = new ContentValues();
        values.put(MID, mid);
        values.put(MALL_INFO, mall_config_info);
        // Writes the text into the info column of every row whose mid matches.
        dbStorage.update(TABLE_NAME, values, "mid=?", new String[] {mid});
        dbStorage.closeDB();
    }
    /**
     * 删除表中id为0的数据
     */
    private void delete() {
        // Targets rows whose id column equals 0.
        dbStorage.delete(TABLE_NAME, "id=?", new String[] {"0"});
        dbStorage.closeDB();
    }
    /**
     * 删除表中数据
     * @param id
     */
    private void delete(int id) {
        // The int id is turned into text for the placeholder, e.g. 15 becomes "15".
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
     * 查询MallInfo
     * @param mid
     * @return
     */
    private String query(String mid){
        // Rows come back in ascending id order and each one overwrites mallInfo, so the highest-id
        // row for this mid wins. For example, ids 2 and 5 give the text from row 5.
        Cursor cursor = dbStorage.query(TABLE_NAME,
                new String[]{MALL_INFO},
                MID + "=?",
                new String[]{mid},
                null, null, "id");
        String mallInfo = "";
        while(cursor.moveToNext()){
            mallInfo = cursor.getString(cursor.getColumnIndex(MALL_INFO));
        }
        cursor.close();
        dbStorage.closeDB();
        return mallInfo;
    }

    /**
     * 遍历所有数据
     * @return
     */
    public String query(){
        // Walks every row and reads both columns without keeping them. The returned string is
        // always empty.
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[]{MID,MALL_INFO}, null, null, null, null, null);
        String mallInfo = "";
        while(cursor.moveToNext()){
            cursor.getString(cursor.getColumnIndex(MID));
            cursor.getString(cursor.getColumnIndex(MALL_INFO));
        }
        cursor.close();
        dbStorage.closeDB();
        return mallInfo;
    }
}
