/*
 * Holds the JSON shop list for the current mall in the Shop table and returns it as a JSONObject.
 * insertShopInfo reads the stored value for Common.getMid to decide between insert and update, and
 * both writers also take the mid from Common.getMid. getMallInfo reads the shopInfo column for
 * that mid and parses it. Every helper calls closeDB when its statement finishes.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ShopDB表操作
 */
public class ShopDB {
    //表名
    public static final String TABLE_NAME = "Shop";
    //商场id
    public static final String MID = "mid";
    //商场中所有商戶信息
    public static final String SHOP_INFO = "shopInfo";

    //Context
    private Context context;
    //数据库操作对象
    private DBStorage dbStorage;

    public ShopDB(Context context){
        this.context = context;
        this.dbStorage = new DBStorage(this.context);
    }

    public JSONObject getMallInfo(){
        JSONObject jsonObject = null;
        String str = query(Common.getMid(context));
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            // Malformed or empty text is printed and the method returns null, so callers must
            // check the result.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 存入ShopInfo中到数据库中
     * @param shop_info
     */
    public void insertShopInfo( String shop_info){
        String lastMallInfo = query(Common.getMid(context));
        // Null and empty both count as no stored shop list and lead to an insert; any other text
        // leads to an update.
        if(lastMallInfo==null||lastMallInfo.equals("")){
            insert(shop_info);
        }else{
            update(shop_info);
        }
    }

    /**
     * 存数据
     * @param shop_info
     */
    private void insert( String shop_info){
        ContentValues values = new ContentValues();
        values.put(MID,Common.getMid(context));
        values.put(SHOP_INFO, shop_info);
        dbStorage.insert(TABLE_NAME, values);
        dbStorage.closeDB();
    }
    /**
     * 修改数据
     * @param mall_config_info
     */
    private void update( String mall_config_info) {
        ContentValues values = new ContentValues();
        values.put(MID, Common.getMid(context));
        values.put(SHOP_INFO, mall_config_info);
        // The where argument re-reads Common.getMid, and every row with that mid receives the new
        // shop text.
        dbStorage.update(TABLE_NAME, values, "mid=?", new String[] {Common.getMid(context)});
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
        // The id is bound as text, e.g. 11 becomes "11".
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
     * 查询ShopInfo
     * @param mid
     * @return
     */
    private String query(String mid){
        // Sorted ascending by id, and each row overwrites the previous one, so the highest-id row
        // for the mid is returned.
        Cursor cursor = dbStorage.query(TABLE_NAME,
                new String[]{SHOP_INFO},
                MID + "=?",
                new String[]{mid},
                null, null, "id");
        String mallInfo = "";
        while(cursor.moveToNext()){
            mallInfo = cursor.getString(cursor.getColumnIndex(SHOP_INFO));
            Common.println("MallInfoDB:mid:"+mid+":mallInfo:"+mallInfo);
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
        // Logs every mid and shop string. The returned value is never assigned and stays empty.
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[]{MID,SHOP_INFO}, null, null, null, null, null);
        String mallInfo = "";
        while(cursor.moveToNext()){
            String mid = cursor.getString(cursor.getColumnIndex(MID));
            String info   = cursor.getString(cursor.getColumnIndex(SHOP_INFO));
            Common.println("MallInfoDB:mid:"+mid+":info:"+info);
        }
        cursor.close();
        dbStorage.closeDB();
        return mallInfo;
    }
}
