/*
 * Persists a raw JSON settings string per mall id in the MallSetting table and hands it back as a
 * plain JSONObject, with no model class in between. insertMallSetting checks the current value for
 * the given mid to choose between insert and update. getMallSetting reads the value for the mid
 * supplied by Common.getMid. Each helper runs one statement against its DBStorage and then calls
 * closeDB.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class MallSettingDB {
    //表名
    public static final String TABLE_NAME = "MallSetting";
    //商场id
    public static final String MID = "mid";
    //商场设置信息
    public static final String MALL_SETTING = "setting";

    //Context
    private Context context;
    //数据库操作对象
    private DBStorage dbStorage;

    public MallSettingDB(Context context){
        this.context = context;
        this.dbStorage = new DBStorage(this.context);
    }

    public JSONObject getMallSetting(){
        JSONObject jsonObject = null;

        String str = query(Common.getMid(context));
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 存入MallSetting中到数据库中
     * @param mid
     * @param mall_setting_info
     */
    public void insertMallSetting(String mid,String mall_setting_info){
        String lastMallInfo = query(mid);
        // A null column value and an empty string both count as "no row". As a result, a row whose
        // setting is NULL gets a second row inserted beside it instead of being updated.
        if(lastMallInfo==null||lastMallInfo.equals("")){
            insert(mid, mall_setting_info);
        }else{
            update(mid, mall_setting_info);
        }

    }

    /**
     * 存数据
     * @param mid
     * @param mall_setting_info
     */
    private void insert(String mid,String mall_setting_info){
        ContentValues values = new ContentValues();
        values.put(MID,mid);
        values.put(MALL_SETTING, mall_setting_info);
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
        values.put(MALL_SETTING, mall_config_info);
        // Every row with this mid receives the new setting text.
        dbStorage.update(TABLE_NAME, values, "mid=?", new String[] {mid});
        dbStorage.closeDB();
    }
    /**
     * 删除表中id为0的数据
     */
    private void delete() {
        // Deletes rows whose id column equals 0.
        dbStorage.delete(TABLE_NAME, "id=?", new String[] {"0"});
        dbStorage.closeDB();
    }
    /**
     * 删除表中数据
     * @param id
     */
    private void delete(int id) {
        // The id is converted to text by concatenation, e.g. 8 becomes "8".
        dbStorage.delete(TABLE_NAME, "id=?", new String[] {id+""});
        dbStorage.closeDB();
    }
    /**
     * 删除表中数据
     * @param mid
     */
    public void delete(String mid) {
        dbStorage.delete(TABLE_NAME, "mid=?", new String[] {mid});
        dbStorage.closeDB();
    }

    /**
     * 查询MallSetting
     * @param mid
     * @return
     */
    private String query(String mid){
        // Sorted ascending by id, and each row overwrites mallInfo, so the last matching row
        // decides the result.
        Cursor cursor = dbStorage.query(TABLE_NAME,
                new String[]{MALL_SETTING},
                MID + "=?",
                new String[]{mid},
                null, null, "id");
        String mallInfo = "";
        while(cursor.moveToNext()){
            mallInfo = cursor.getString(cursor.getColumnIndex(MALL_SETTING));
            Common.println("MallSettingDB:mid:"+mid+":mallSetting:"+mallInfo);
        }
        cursor.close();
        dbStorage.closeDB();
        return mallInfo;
    }

    /**
     * 打印所有数据
     * @return
     */
    public String query(){
        // Logs each mid with its setting. Nothing is collected, so the return value is always
        // empty.
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[]{MID,MALL_SETTING}, null, null, null, null, null);
        String mallInfo = "";
        while(cursor.moveToNext()){
            String mid = cursor.getString(cursor.getColumnIndex(MID));
            String setting   = cursor.getString(cursor.getColumnIndex(MALL_SETTING));
            Common.println("MallSettingDB:mid:"+mid+":setting:"+setting);
        }
        cursor.close();
        dbStorage.closeDB();
        return mallInfo;
    }
}
