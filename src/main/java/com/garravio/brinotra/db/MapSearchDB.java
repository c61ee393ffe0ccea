/*
 * Caches a JSON map-search string for the current mall in the MapSearch table and returns it as a
 * JSONObject. insertMapSearchInfo, insert and update all key the row by Common.getMid, which is
 * read again at each use. Reads pick the last matching row in id order. Every helper calls closeDB
 * after its single operation.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class MapSearchDB {
    //表名
    public static final String TABLE_NAME = "MapSearch";
    //商场id
    public static final String MID = "mid";
    //地图搜索信息
    public static final String MAP_SEARCH = "mapSearch";

    //Context
    private Context context;
    //数据库操作对象
    private DBStorage dbStorage;

    public MapSearchDB(Context context){
        this.context = context;
        this.dbStorage = new DBStorage(this.context);
    }

    public JSONObject getMapSearch(){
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
     * 存入MapSearch中到数据库中
     * @param map_search_info
     */
    public void insertMapSearchInfo( String map_search_info){
        // Existence is checked for the current mid. A null or empty value sends the data to
        // insert; anything else goes to update.
        String lastMallInfo = query(Common.getMid(context));
        if(lastMallInfo==null||lastMallInfo.equals("")){
            insert(map_search_info);
        }else{
            update(map_search_info);
        }
    }

    /**
     * 存数据
     * @param map_search_info
     */
    private void insert( String map_search_info){
        ContentValues values = new ContentValues();
        values.put(MID,Common.getMid(context));
        values.put(MAP_SEARCH, map_search_info);
        dbStorage.insert(TABLE_NAME, values);
        dbStorage.closeDB();
    }
    /**
     * 修改数据
     * @param map_search_info
     */
    private void update( String map_search_info) {
        ContentValues values = new ContentValues();
        values.put(MID, Common.getMid(context));
        values.put(MAP_SEARCH, map_search_info);
        // Common.getMid is called separately for the value and for the where argument. Both calls
        // must give the same mid for the row key to stay unchanged.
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
        // The id is bound as text, e.g. 4 becomes "4".
        dbStorage.delete(TABLE_NAME, "id=?", new String[] {id+""});
        dbStorage.closeDB();
    }
    /**
     * 删除表中数据
     * @param mid
     */
    public void delete(String mid) {
        // Unlike the writers, this takes an explicit mid, so it can remove rows for a mall other
        // than the current one.
        dbStorage.delete(TABLE_NAME, "mid=?", new String[] {mid});
        dbStorage.closeDB();
    }

    /**
     * 查询MapSearch
     * @param mid
     * @return
     */
    private String query(String mid){
        // Ascending id order with the last row kept: for ids 1 and 9 under one mid, the text from
        // row 9 is returned.
        Cursor cursor = dbStorage.query(TABLE_NAME,
                new String[]{MAP_SEARCH},
                MID + "=?",
                new String[]{mid},
                null, null, "id");
        String mapSearchInfo = "";
        while(cursor.moveToNext()){
            mapSearchInfo = cursor.getString(cursor.getColumnIndex(MAP_SEARCH));
            Common.println("MallInfoDB:mid:"+mid+":mallInfo:"+mapSearchInfo);
        }
        cursor.close();
        dbStorage.closeDB();
        return mapSearchInfo;
    }

    /**
     * 打印所有数据
     * @return
     */
    public String query(){
        // Reads and logs every mid and search string. The returned string stays empty.
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[]{MID,MAP_SEARCH}, null, null, null, null, null);
        String mapSearchInfo = "";
        while(cursor.moveToNext()){
            String mid = cursor.getString(cursor.getColumnIndex(MID));
            String info   = cursor.getString(cursor.getColumnIndex(MAP_SEARCH));
            Common.println("MallInfoDB:mid:"+mid+":info:"+info);
        }
        cursor.close();
        dbStorage.closeDB();
        return mapSearchInfo;
    }
}
