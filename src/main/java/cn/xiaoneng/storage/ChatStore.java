/*
 * Persists chat data in SQLite through the shared DatabaseHelper instance. Message rows go to a
 * table that ChatSettings picks per settingid, each stored with the JSON of its typed message.
 * Session info is kept as one JSON string per settingid in chatSessionsInfo, and a single
 * basic-info JSON string lives in basicInfo. Every save is an upsert: an existence check
 * (hasMessage, hasSession, hasBasicInfo) chooses between insert and update. Loads return null
 * rather than an empty collection when nothing is found or a read fails, and all methods print
 * exceptions and swallow them instead of throwing.
 */
package cn.xiaoneng.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.xiaoneng.config.ChatSettings;
import cn.xiaoneng.message.AudioMessage;
import cn.xiaoneng.message.CardMessage;
import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.message.EvaluateMessage;
import cn.xiaoneng.message.ImageMessage;
import cn.xiaoneng.message.TextMessage;
import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.database.DatabaseHelper;
import cn.xiaoneng.database.DatabaseOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作类,存储聊天会话，聊天基本配置
 */
public class ChatStore{

    /**
     * No field is kept. The helper goes to DatabaseHelper.init, and every method below gets its
     * database from DatabaseHelper.getInstance(), so the methods depend on that shared state and
     * not on this object.
     */
    public ChatStore(DatabaseOpenHelper dbHelper){
       DatabaseHelper.init(dbHelper); 
    }

    /**
     * 加载完整的会话信息（聊天记录恢复）
     * @param settingid
     * @return
     */
    public List<ChatMessage> loadMessages(String settingid){
        // Returns messages in time order, or null when the query finds no rows or anything throws.
        // One bad row therefore loses the whole list. An empty list is still possible when every
        // row has an unhandled type.
        List<ChatMessage> cms = null;
        try {
            String msgId,uid,settingid1,sessionId,msgJson;
            long msgTime;
            cms = new ArrayList<ChatMessage>();
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            // The table name comes from ChatSettings for this settingid and is spliced into the
            // SQL text, so it must be a valid table name.
            String listMsgTable = ChatSettings.getInstance().getListMsgKey(settingid);
            Cursor cursor = null;
            // The shared listMsg table holds rows for many settingids and is filtered by this one.
            // Any other table is read whole, with no settingid filter.
            if(listMsgTable.equals("listMsg")){
                // Rows with equal msgtime are ordered by msgid.
                cursor = db.rawQuery("select * from listMsg where settingid=? order by msgtime,msgid asc", new String[]{settingid});
            }else{
                cursor = db.rawQuery("select * from " + listMsgTable +" order by msgtime,msgid asc", null);
            }
            if(cursor!=null && cursor.getCount()>0){
                while(cursor.moveToNext()){
                    msgId = cursor.getString(cursor.getColumnIndex("msgid"));
                    uid = cursor.getString(cursor.getColumnIndex("uid"));
                    settingid1 = cursor.getString(cursor.getColumnIndex("settingid"));
                    sessionId = cursor.getString(cursor.getColumnIndex("sessionid"));
                    msgJson = cursor.getString(cursor.getColumnIndex("msgjson"));
                    // msgtime is stored as text and parsed here. A null or non-numeric value
                    // throws, so the catch below returns null for the entire load, not just this
                    // row.
                    msgTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("msgtime")));

                    // Only type codes 1, 2, 4, 6, 7 and 8 become messages (the chat list's codes: 1 text, 2 image,
                    // 4 audio, 6 voice, 7 card, 8 video). Rows of any other type
                    // are skipped without notice.
                    switch (ChatMessage.parseType(msgJson)){
                    // The type code is read from the stored JSON, not from a column, so it must
                    // agree with the subclass that serialized it in saveMessage.
                    case 1:
                        cms.add(TextMessage.create(msgId, uid, settingid1, sessionId, msgJson, msgTime));
                        break;
                    case 4:
                        cms.add(AudioMessage.create(msgId, uid, settingid1, sessionId, msgJson, msgTime));
                        break;
                    case 8:
                        cms.add(VideoMessage.create(msgId, uid, settingid1, sessionId, msgJson, msgTime));
                        break;
                    case 2:
                        cms.add(ImageMessage.create(msgId, uid, settingid1, sessionId, msgJson, msgTime));
                        break;
                    case 7:
                        cms.add(CardMessage.create(msgId, uid, settingid1, sessionId, msgJson, msgTime));
                        break;
                    // Type 6 is rebuilt as an EvaluateMessage, the same class saveMessage casts
                    // type 6 to.
                    case 6:
                        cms.add(EvaluateMessage.create(msgId, uid, settingid1, sessionId, msgJson, msgTime));
                        break;
                    default:
                        break;
                    }
                }
                cursor.close();
            }else{
                if(cursor!=null)
                    cursor.close();
                cms = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            cms = null;
        }

        return cms;
    }

    /**
     * 加载每个settingid对应的chatInfo数据
     * @return
     */
    public Map<String,String> loadSessions(){
    	// Maps each settingid to its chatinfojson. It returns null, never an empty map, when
    	// chatSessionsInfo has no rows or the read throws.
    	Map<String,String> sessions = null;
        String settingid;
        String chatinfojson;
        try {
            sessions = new HashMap<String, String>();
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from chatSessionsInfo", null);
            if(cursor!=null && cursor.getCount()>0){
                while(cursor.moveToNext()){
                    settingid = cursor.getString(cursor.getColumnIndex("settingid"));
                    chatinfojson = cursor.getString(cursor.getColumnIndex("chatinfojson"));
                    // If two rows share a settingid, the row read later replaces the earlier one
                    // in the map.
                    sessions.put(settingid, chatinfojson);
                }
                cursor.close();
            }else{
                if(cursor!=null)
                    cursor.close();
                sessions = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            sessions = null;
        }
        return sessions;
    }

    /**
     * 保存会话的消息到数据库中
     * @param cm       对应的消息
     * @param settingid 
     */
    public void saveMessage(ChatMessage cm, String settingid){
        // A null message is ignored without touching the database.
        if (cm == null)
            return;

        String msgJson = null;
        Object params[] = null;
        try {
            // Each case casts to the class for its type code. A message whose class does not match
            // its type throws ClassCastException, which is caught below, and nothing is written.
            // Any other type code leaves params null.
            switch (cm.type) {
            case 1:
                msgJson = ((TextMessage)cm).toJson();
                params = new Object[] { cm.msgId, cm.userId, cm.settingId, cm.sessionId, msgJson,
                        cm.time };
                break;
            case 4:
                msgJson = ((AudioMessage)cm).toJson();
                params = new Object[] { cm.msgId, cm.userId, cm.settingId, cm.sessionId, msgJson,
                        cm.time };
                break;
            case 8:
                msgJson = ((VideoMessage)cm).toJson();
                params = new Object[] { cm.msgId, cm.userId, cm.settingId, cm.sessionId, msgJson,
                        cm.time };
                break;
            case 2:
                msgJson = ((ImageMessage)cm).toJson();
                params = new Object[] { cm.msgId, cm.userId, cm.settingId, cm.sessionId, msgJson,
                        cm.time };
                break;
            case 7:
                msgJson = ((CardMessage)cm).toJson();
                params = new Object[] { cm.msgId, cm.userId, cm.settingId, cm.sessionId, msgJson,
                        cm.time };
                break;
            case 6:
                msgJson = ((EvaluateMessage)cm).toJson();
                params = new Object[] { cm.msgId, cm.userId, cm.settingId, cm.sessionId, msgJson,
                        cm.time };
                break;
            default:
                break;
            }

            // Nothing is written for an unknown type or for JSON that is null, empty or only
            // whitespace.
            if (params == null || msgJson == null || msgJson.trim().length() == 0)
                return;
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // The table is chosen with the same ChatSettings lookup that loadMessages uses.
            String listMsgTable = ChatSettings.getInstance().getListMsgKey(settingid);
            // hasMessage is true when no row has this msgid. For example, msgid m1 that is absent
            // is inserted with all six columns, while m1 that is already present goes to the
            // update branch.
            if (hasMessage(cm.msgId, listMsgTable)) {
                db.execSQL("insert into "
                        + listMsgTable
                        + "(msgid,uid,settingid,sessionid,msgjson,msgtime)values(?,?,?,?,?,?)",
                        params);
            } else {
                // For an existing msgid only msgjson is rewritten, so uid, settingid, sessionid
                // and msgtime keep their first saved values. If hasMessage hit an error it
                // returned false, and this update path then creates no row.
                ContentValues values = new ContentValues();
                values.put("msgjson", msgJson);
                db.update(listMsgTable, values, "msgid=?", new String[] { cm.msgId });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param msgid
     * @param tableName
     * @return 存在该消息则返回false
     */
    public boolean hasMessage(String msgid,String tableName) {
        // The result is true only when the query succeeds and finds no row with this msgid. It is
        // false when a matching row exists or when the query throws.
        boolean ret = false;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            // tableName is concatenated into the SQL, and only msgid is bound as a parameter.
            Cursor cursor = db.rawQuery("select * from " + tableName +" where msgid=?", new String[] { msgid });
            if(cursor!=null && cursor.getCount()>0){
                cursor.close();
            }else{
                if(cursor!=null)
                    cursor.close();
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ret;
    }

    /**
     * 保存会话信息
     * @param settingid
     * @param chatInfoJson
     */
    public void saveSession(String settingid,String chatInfoJson) {
        // Upserts by settingid. The writable database is opened before the input check, and null
        // or blank JSON leaves any stored value unchanged.
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            if(chatInfoJson==null || chatInfoJson.trim().length()==0)
                return;
            
            // hasSession returns false on a query error, so that case takes the insert path.
            if(hasSession(settingid)){
                ContentValues values = new ContentValues();
                values.put("chatinfojson", chatInfoJson);
                db.update("chatSessionsInfo", values, "settingid=?", new String[] { settingid });
            }else{
                db.execSQL("insert into chatSessionsInfo(settingid,chatinfojson)values(?,?)",
                        new Object[] { settingid, chatInfoJson });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 判断数据库中是否存在基本信息
     * @return
     */
    public boolean hasBasicInfo(){
        // True when basicInfo has at least one row. False when the table is empty or the query
        // throws.
        boolean exist = false;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from basicInfo", null);
            if(cursor!=null && cursor.getCount()>0){
                exist = true;
                cursor.close();
            }else{
                if(cursor!=null)
                    cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }
    
    
    /**
     * 判断数据库中否有存在该settingid的会话
     * @param settingid
     * @return
     */
    public boolean hasSession(String settingid){
        // True only when some chatSessionsInfo row has this settingid. A query error gives false.
        boolean exist = false;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            
            Cursor cursor = db.rawQuery("select * from chatSessionsInfo where settingid=?", new String[] { settingid });
            if(cursor!=null && cursor.getCount()>0){
                exist = true;
                cursor.close();
            }else{
                if(cursor!=null)
                    cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            exist = false;
        }
        return exist;
    }
    
    /**
     *  加载基本信息
     */
    public String loadBasicInfo(){
    	// Returns basicinfojson from the first row read, or null when the table is empty or the
    	// read throws. saveBasicInfo keeps every row equal, so the first row stands for the table.
    	String basicinfo = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from basicInfo", null);
            if(cursor!=null && cursor.getCount()>0){
                // The cursor starts before the first row, so this single moveToNext lands on the
                // first row. Any further rows are ignored.
                if(cursor.moveToNext()){
                	basicinfo = cursor.getString(cursor.getColumnIndex("basicinfojson"));
                	cursor.close();
                }else{
                	cursor.close();
                }
            }else{
                if(cursor!=null)
                	cursor.close();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return basicinfo;
    }
    
    /**
     * 保存基本信息
     */
    public void saveBasicInfo(String basicinfo) {
    	try {
    		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    		// Null or blank input is ignored, leaving the stored value as it was.
    		if(basicinfo==null || basicinfo.trim().length()==0)
    			return;
    		
    		// The first save inserts a row. Later saves update with no where clause, which
    		// overwrites basicinfojson in every row of basicInfo.
    		if(hasBasicInfo()){
    			ContentValues values = new ContentValues();
    			values.put("basicinfojson", basicinfo);
    			db.update("basicInfo", values, null, null);
    		}else{
    			db.execSQL("insert into basicInfo(basicinfojson)values(?)",
    					new Object[] { basicinfo });
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * 清除数据库所有会话
     * 
     */
    public void clearSessions(){
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // Deletes every row of chatSessionsInfo. Message tables and basicInfo are not touched.
            db.delete("chatSessionsInfo", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 清除对应的会话
     * @param settingId
     */
    public void deleteSession(String settingId){
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // Removes only the session-info row for this settingid. That session's messages stay
            // in their table.
            db.delete("chatSessionsInfo", "settingid=?", new String[]{settingId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
