/*
 * Stores one JSON configuration string per mall id in the MallConfig table and turns the stored
 * text back into a MallConfig. Writes go through insertMallInfo, which reads the current value for
 * the mid and then picks an insert or an update. Reads go through getMallConfig, which looks up
 * the mid that Common.getMid returns. Every database helper calls closeDB after its one operation.
 * When several rows share a mid, they are read in id order and the last one wins.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************************************
 *********************MallConfigDB表操作方法*******************************
 ***********************************************************************/
public class MallConfigDB {
    //TABLE_NAME
    public static final String TABLE_NAME = "MallConfig";
    //mid
    public static final String MID = "mid";
    //MALL_CONFIG
    public static final String MALL_CONFIG = "config";

    //上下文对象
    private Context context;
    //数据库对象
    private DBStorage dbStorage;

    /**
     * Each instance builds its own DBStorage from the given context. The context is also kept for
     * the Common.getMid lookups in getMallConfig.
     */
    public MallConfigDB(Context context){
        this.context = context;
        dbStorage = new DBStorage(this.context);
    }

    /**
     * 获取数据库中存储的当前mid的MallConfig信息
     * @return
     */
    public MallConfig getMallConfig(){
        MallConfig mallConfig = null;
        // The mid is fetched through Common.getMid on every call rather than stored in this
        // object.
        String str = query(Common.getMid(context));
        try {
            JSONObject jsonObject = new JSONObject(str);
            mallConfig = new MallConfig(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mallConfig;
    }

    /**
     * 存入MallConfig中到数据库中
     */
    public void insertMallInfo(String mid,String mall_config_info){
        String lastMallConfigInfo = query(mid);

        // A missing row and a row holding null or an empty string are treated alike and lead to an
        // insert. Any other stored text leads to an update of every row with this mid.
        if(lastMallConfigInfo==null||lastMallConfigInfo.equals("")){
            insert(mid,mall_config_info);
        }else{
            update(mid,mall_config_info);
        }
    }

    /**
     * 插入商场配置信息
     * @param mid
     * @param mall_config_info
     */
    private void insert(String mid,String mall_config_info){
        ContentValues values = new ContentValues();
        values.put(MID,mid);
        values.put(MALL_CONFIG, mall_config_info);
        dbStorage.insert(TABLE_NAME, values);
        dbStorage.closeDB();
    }

    /**
     * 修改表中配置信息数据
     * @param mid
     * @param mall_config_info
     */
    private void update(String mid, String mall_config_info) {
        ContentValues values = new ContentValues();
        values.put(MID, mid);
        values.put(MALL_CONFIG, mall_config_info);
        // The where clause matches on mid, so every row sharing that mid receives the new text.
        // The mid column is rewritten with the same value.
        dbStorage.update(TABLE_NAME, values, "mid=?", new String[] {mid});
        dbStorage.closeDB();
    }
    /**
     * 删除表中id为0的数据
     */
    private void delete() {
        // Matches rows whose id column equals 0, bound as the text argument "0".
        dbStorage.delete(TABLE_NAME, "id=?", new String[] {"0"});
        dbStorage.closeDB();
    }
    /**
     * 删除表中数据
     * @param id
     */
    private void delete(int id) {
        // The int id becomes text by string concatenation to fill the placeholder, e.g. 42 becomes
        // "42".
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
     * 查询MallConfig
     * @param mid
     * @return
     */
    private String query(String mid){
        // Rows are sorted by id in ascending order and the loop keeps the last one read. For
        // example, if ids 3 and 7 both carry this mid, the config from id 7 is returned.
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[]{MALL_CONFIG}, MID + "=?", new String[]{mid}, null, null, "id");
        // Stays empty when no row matches, and callers read that as "no stored value".
        String mallConfig = "";
        while(cursor.moveToNext()){
            mallConfig = cursor.getString(cursor.getColumnIndex(MALL_CONFIG));
            Common.println("MallConfigDB:mid:"+mid+":mallConfig:"+mallConfig);
        }
        cursor.close();
        dbStorage.closeDB();
        return mallConfig;
    }

    /**
     * 查询表所有数据，打印
     * @return
     */
    private String query(){
        // Only reads and logs every mid and config pair. The returned string is never assigned, so
        // it is always empty.
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[]{MID,MALL_CONFIG}, null, null, null, null, null);
        String mallConfig = "";
        while(cursor.moveToNext()){
            String mid = cursor.getString(cursor.getColumnIndex(MID));
            String config   = cursor.getString(cursor.getColumnIndex(MALL_CONFIG));
            Common.println("MallConfigDB:mid:"+mid+":config:"+config);
        }
        cursor.close();
        dbStorage.closeDB();
        return mallConfig;
    }
}
