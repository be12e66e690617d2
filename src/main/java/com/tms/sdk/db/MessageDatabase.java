package com.tms.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.StringUtils;
import com.tms.sdk.database.DatabaseHelper;

import java.util.ArrayList;

import model.KeyValue;
import model.LogEntry;
import model.Message2;
import model.MessageGroup;

/**
 * 메세지 관련 Database 접근 기능
 * TBL_MSG_GRP : 메세지 그룹
 * TBL_MSG : 메세지
 * TBL_LOGS : 로그
 * TBL_DATA : KEY / VALUE 데이타
 */
public class MessageDatabase  extends DatabaseHelper {
	
	/**
	 * instance
	 */
	private static MessageDatabase instance;
	
	/**
	 * constructor
	 * @param context
	 */
	private MessageDatabase(Context context){
		super(context);
		
		/**
		 * database 설정
		 */
		DatabaseHelper.databaseName = "tms_1.0.db";
		DatabaseHelper.databaseVersion = 1;
	}

	/**
	 * Data를 담고 있는 cursor에서 문자열 컬럼 
	 * @param cursor Data를 담고 있는 cursor
	 * @param columnName 컬럼이름 
	 */
	public static String getColumnString(Cursor cursor, String columnName) {
		// getColumnIndexOrThrow throws IllegalArgumentException when the column is absent; a null
		// cell comes back as null.
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}
	
	/**
	 * 메세지 검색하여 메세지 Cursor return
	 * @param grpCode 메세지 그룹코드
	 * @param columnNames 컬럼별 조건
	 * @param keyword 검색 키워드
	 */
	private Cursor searchMessages(String grpCode, String[] columnNames, String keyword){

		// A null or empty column list returns null rather than an empty cursor, so callers must
		// check for null.
		if(columnNames != null && columnNames.length != 0){
		
			/**
			 * 파라미터
			 */
			String groupWhere = "";
			String whereClause = "";
			ArrayList<String> args = new ArrayList<String>();
			
			/**
			 * 그룹 검색 조건
			 */
			if(grpCode != null){
				groupWhere = "AND MSG_GRP_CD = ?";
				args.add(grpCode);
			}
			
			/**
			 * 검색 조건 구성 (컬럼 조건은 괄호로 묶어 OR 로 연결)
			 */
			for(String key : columnNames){
				// The first column opens the bracket with "AND (" and every later column finds
				// that text and joins with "OR ". For {"PUSH_TITLE", "MSG_TEXT"} and keyword "abc"
				// the clause becomes " AND (PUSH_TITLE LIKE ? OR MSG_TEXT LIKE ?)", with "%abc%"
				// bound twice.
				whereClause += " "+ ((whereClause.indexOf("AND (") >= 0) ? "OR " : "AND (") + key;
				// With a null or empty keyword no LIKE and no argument is added, so at most the
				// group code is bound.
				if( !StringUtils.isEmpty(keyword)){
					whereClause += " LIKE ?";
					args.add("%"+keyword+"%");
				}
			}
			// The bracket keeps the OR'd column tests apart from the DEL_YN and group conditions
			// that are joined by AND.
			whereClause += ")";
			
			/**
			 * 쿼리
			 */
			String query = 
					"SELECT * FROM TBL_MSG WHERE DEL_YN = 'N' " +
					groupWhere +
					whereClause +
					" ORDER BY CAST(REG_DATE AS INTEGER)DESC, USER_MSG_ID DESC";
			
			// Arguments must follow placeholder order: the group code first, because groupWhere
			// comes before whereClause, then one pattern per column.
			return rawQuery(query, args.toArray(new String[args.size()]));
			
		} else {
			return null;
		}
	}	
	
	/**
	 * MessageDatabase instance 
	 * @param context
	 */
	public static MessageDatabase getInstance(Context context){
		// The first Context passed is kept in the static instance; later calls ignore their
		// argument.
		if(instance == null){
			instance = new MessageDatabase(context);
		}
		return instance;
	}		
	
	/************************************************
	 * Insert Interface
	 ************************************************/
	
	/**
	 * 메세지를 읽음으로 변경
	 * @param msgId 그룹 메세지 아이디
	 */
	public long markReadByMsgId(String msgId){
		ContentValues values = new ContentValues();
		values.put("READ_YN", "Y");
		return update("TBL_MSG", values, "MSG_ID=?", new String[]{msgId});
	}
	
	/**
	 * 메세지 그룹의 안 읽은 메세지 개수 반환
	 * @param msgGrpCode 메세지그룹코드
	 */
	public int countUnreadInGroup(String msgGrpCode) {
		Cursor cursor = rawQuery("SELECT COUNT(0)  FROM TBL_MSG WHERE READ_YN='N' AND DEL_YN= 'N' AND MSG_GRP_CD=?", 
			new String[]{msgGrpCode});

		// The cursor is used only inside try, so a null cursor, a query error and an empty result
		// all yield 0.
		try {
			if (cursor.moveToFirst())
				return cursor.getInt(0);
		} catch(Exception e) {
			return 0;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return 0;
	}

	/**
	 * 메세지를 읽음으로 변경
	 * USER_MSG_ID 기준으로 메세지 읽음 처리
	 * @param userMsgId 메세지Id
	 */
	public long markReadByUserMsgId(String userMsgId){
		ContentValues values = new ContentValues();
		values.put("READ_YN", "Y");
		return update("TBL_MSG", values, "USER_MSG_ID=?", new String[]{userMsgId});
	}
		
	/**
	 * 데이타 삽입
	 * @param values  Content values
	 */	
	public long insertData(ContentValues values){
		return insert("TBL_DATA", null , values);
	}

	/**
	 * 메세지 기준으로 메세지 그룹 갱신
	 * @param msg 메세지 
	 * 그룹의 USER_MSG_ID, MSG_GRP_NM, MSG_TEXT, MSG_GRP_CD, MSG_ID, MSG_TYPE, REG_DATE를 메세지의 값으로 변경하고, NEW_MSG_CNT는 해당 그룹코드를 갖는 메세지 중 READ_YN이 N인 개수로 변경한다.
	 */	
	public void updateGroupFromMessage(Message2 msg){
		// The nine parameters follow the placeholder order. msgGrpCd is added three times: for SET
		// MSG_GRP_CD, for the unread-count subquery and for the WHERE. The count includes rows
		// marked DEL_YN='Y'. If no group row has this code, nothing is written; insertMessageGroup
		// creates that row.
		ArrayList<String> params = new ArrayList<String>();
		
		params.add(msg.userMsgId);
		params.add(msg.msgGrpNm);
		params.add(msg.msgText);
		params.add(msg.msgGrpCd);
		params.add(msg.msgId);
		params.add(msg.msgType);
		params.add(msg.regDate);
		params.add(msg.msgGrpCd);
		params.add(msg.msgGrpCd);
		
		/**
		 * 메세지 업데이트
		 */
		executeStatement(
				"UPDATE TBL_MSG_GRP SET USER_MSG_ID=?, MSG_GRP_NM=?, MSG_TEXT=?, MSG_GRP_CD=?, MSG_ID=?, MSG_TYPE=?, REG_DATE=?, NEW_MSG_CNT = CAST (( SELECT COUNT(0) FROM TBL_MSG WHERE READ_YN = 'N' AND MSG_GRP_CD =? ) AS INTEGER) WHERE MSG_GRP_CD=? "
			, params);
		
	}
	
	/**
	 * KEY / VALUE Data 오브젝트 저장
	 * @param data key, value
	 */
	public long insertKeyValue(KeyValue data){
		ContentValues values = new ContentValues();
		values.put("KEY", data.key);
		values.put("VALUE", data.value);
		return insertData(values);
	}
	


    /**
     * 로그 데이타 저장
     * @param logs 로그 데이타
     */
    public long insertLog(LogEntry logs){

        ContentValues values = new ContentValues();
        values.put("_DATE", logs.date);
        values.put("_TIME", logs.time);
        values.put("LOG_TYPE_FLAG", logs.logTypeFlag);

        //flag 값에 따른 로그 저장
        if("A".equals(logs.logTypeFlag)){
            values.put("API", 			logs.api);
            values.put("PARAM", 		logs.param);
            values.put("RESULT", 		logs.result);

        }else if("P".equals(logs.logTypeFlag)){
            values.put("PRIVATELOG", 	logs.privateLog);
        }

        return insert("TBL_LOGS", null , values);
    }

	/**
	 * 메세지 삽입
	 * @param values 삽입할 데이타 ContentValues 객체
	 */
	public long insertMessageValues(ContentValues values){
		return insert("TBL_MSG", null , values);
	}
	
	/**
	 * 메세지 삽입 
	 * @param msg 메세지 객체
	 */
	public long insertMessage(Message2 msg){
		ContentValues values = new ContentValues();
		values.put("USER_MSG_ID", msg.userMsgId);
		values.put("MSG_GRP_NM", msg.msgGrpNm);
		values.put("APP_LINK", msg.appLink);
		values.put("ICON_NAME", msg.iconName);
		values.put("MSG_ID", msg.msgId);
		values.put("PUSH_TITLE", msg.pushTitle);
		values.put("PUSH_MSG", msg.pushMsg);
		values.put("PUSH_IMG", msg.pushImg);
		values.put("MSG_TEXT", msg.msgText);
		values.put("MAP1", msg.map1);
		values.put("MAP2", msg.map2);
		values.put("MAP3", msg.map3);
		values.put("MSG_TYPE", msg.msgType);
		values.put("DEL_YN", msg.delYn);
		values.put("READ_YN", msg.readYn);
		values.put("EXPIRE_DATE", msg.expireDate);
		values.put("REG_DATE", msg.regDate);
		values.put("MSG_GRP_CD", msg.msgGrpCd);
		return insertMessageValues(values);
	}
	
	/**
	 * 메세지 그룹 삽입
	 * @param values 삽입할 데이타 ContentValues 객체
	 */
	public long insertMessageGroupValues(ContentValues values){
		return insert("TBL_MSG_GRP", null , values);
	}	
	
	/**
	 * 메세지 기준으로 메세지 그룹 삽입 
	 * @param msg 메세지 객체
	 */
	public void insertMessageGroup(Message2 msg){
		// The eighth parameter feeds the subquery. NEW_MSG_CNT therefore starts as the count of
		// every message row with this code, whether read or unread, deleted or not.
		ArrayList<String> params = new ArrayList<String>();
		
		params.add(msg.userMsgId);
		params.add(msg.msgGrpNm);
		params.add(msg.msgText);
		params.add(msg.msgGrpCd);
		params.add(msg.msgId);
		params.add(msg.msgType);
		params.add(msg.regDate);
		params.add(msg.msgGrpCd);		
		
		
		executeStatement(
				"INSERT INTO TBL_MSG_GRP(USER_MSG_ID,MSG_GRP_NM,MSG_TEXT,MSG_GRP_CD,MSG_ID,MSG_TYPE,REG_DATE,NEW_MSG_CNT) " +
				" VALUES ( ?, ?, ?, ?, ?, ?, ?, (SELECT COUNT(0) FROM TBL_MSG WHERE MSG_GRP_CD = ?))"
			, params);
	}
	
	/**
	 * 메세지 존재여부 (USER_MSG_ID 으로 검색, 특수그룹 제외)
	 * @param userMsgId 사용자 메세지id
	 */
	public boolean existsUserMsg(String userMsgId){
		
		// Rows marked DEL_YN='Y' still count as existing here. Only the '999999' group is
		// excluded.
		String query = 
			"SELECT *  FROM TBL_MSG WHERE USER_MSG_ID=? AND MSG_GRP_CD!='999999'";
		Cursor cursor =  rawQuery( query, new String[]{userMsgId});
		
		//exists Message by message id
		if(cursor == null){
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			return false;
		}
		
		try{
			if( cursor.getCount() >= 1 ){
				if (!cursor.isClosed())
					cursor.close();
				return true;
			}
		}catch(Exception e){
			if (!cursor.isClosed())
				cursor.close();
			return false;
		} finally{
			if (!cursor.isClosed())
				cursor.close();
		}
		
		return false;
	}	
	
	/**
	 * 특수그룹 메세지 존재여부(MSG_ID 으로 검색)
	 * @param msgId 메세지id
	 */
	public boolean existsInSpecialGroup(String msgId){
		
		// This is the counterpart of existsUserMsg: it matches by MSG_ID, only inside the '999999'
		// group, and deleted rows count.
		String query = 
			"SELECT *  FROM TBL_MSG WHERE MSG_ID=? AND MSG_GRP_CD='999999'";
		Cursor cursor =  rawQuery( query, new String[]{msgId});
		
		
		//exists Message by message id
		if(cursor == null){
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			return false;
		}
		
		try{
			if( cursor.getCount() >= 1 ){
				if (!cursor.isClosed())
					cursor.close();
				return true;
			}
		}catch(Exception e){
			if (!cursor.isClosed())
				cursor.close();
			return false;
		} finally{
			if (!cursor.isClosed())
				cursor.close();
		}
		
		return false;
	}	
	

	/************************************************
	 * select Interface
	 ************************************************/	
	
	/**
	 * Title,Msg_text로 메세지 검색
	 * @param msgGrpCd  메세지그룹코드(null이면 전체그룹 검색)
	 * @param keyword  검색키워드
	 */
	public Cursor searchTitleAndText(String msgGrpCd, String keyword){
		return searchMessages(msgGrpCd, new String[]{"PUSH_TITLE", "MSG_TEXT"}, keyword);
	}
	
	/**
	 *   MSG_TEXT로 메세지 검색
	 * @param msgGrpCd  메세지그룹코드(null이면 전체그룹 검색)
	 * @param keyword  검색키워드
	 */
	public Cursor searchText(String msgGrpCd, String keyword){
		return searchMessages(msgGrpCd, new String[]{"MSG_TEXT"}, keyword);
	}
	
	/**
	 * Title로 메세지 검색
	 * @param msgGrpCd   메세지그룹코드(null이면 전체그룹 검색)
	 * @param keyword  검색키워드
	 */
	public Cursor searchTitle(String msgGrpCd, String keyword){
		return searchMessages(msgGrpCd, new String[]{"PUSH_TITLE"}, keyword);
	}		
	
	/**
	 * 읽음상태에 따른 메세지 목록(특수메세지 제외) query
	 * @param read_yn 읽음상태
	 */
	public Cursor queryMessagesByReadState(String read_yn){
		// REG_DATE is ordered as stored text, and rows with equal dates fall back to USER_MSG_ID
		// as a number. searchMessages instead casts REG_DATE to an integer.
		String query = 
			"SELECT *  FROM TBL_MSG WHERE MSG_GRP_CD!='999999' AND DEL_YN='N' AND READ_YN=?" +
				" ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC";
		
		return  rawQuery( query, new String[]{read_yn} );
	}
	
	/**
	 * 읽음상태, 메세지그룹에 따른 메세지 목록 query
	 * @param readYN 읽음상태
	 * @param msgGrpCode 메세지그룹코드
	 */
	public Cursor queryGroupMessagesByReadState(String readYN, String msgGrpCode){
		String query = 
			"SELECT *  FROM TBL_MSG WHERE MSG_GRP_CD=? AND DEL_YN='N' AND READ_YN=?" +
			" ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC";
		
		return  rawQuery( query, new String[]{msgGrpCode, readYN} );
	}	
	
	/**
	 * 전체 메세지 query (특수메세지 제외)
	 */
	public Cursor queryMessages(){
		String query = 
			"SELECT *  FROM TBL_MSG WHERE MSG_GRP_CD!='999999' AND DEL_YN='N' ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC";
		
		return  rawQuery( query, null );
	}	
	
	/**
	 * 전체 메세지 query by 메세지 그룹
	 * @param msgGrpCd  메세지그룹코드
	 */
	public Cursor queryMessagesByGroup(String msgGrpCd){
		String query = 
			"SELECT *  FROM TBL_MSG WHERE MSG_GRP_CD=?" +
				" AND DEL_YN='N' ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC";
		
		return  rawQuery( query, new String[]{msgGrpCd} );
	}	
	
	/**
	 * 그룹메세지 목록(특수메세지 제외)
	 */
	public Cursor queryMessageGroups(){
		String query = 
			"SELECT *  FROM TBL_MSG_GRP WHERE MSG_GRP_CD!='999999' ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC";
		
		return  rawQuery( query, null );
	}
	
	/**
	 * Data Query 
	 * @param key 조회할 key
	 */
	public Cursor queryDataByKey(String key){
		return rawQuery("SELECT *  FROM TBL_DATA WHERE KEY=?"
				, new String[]{key});
	}
	
	/**
	 * count key
	 */
	public int countDataByKey(String key){
		Cursor cursor = rawQuery("SELECT COUNT(0) FROM TBL_DATA WHERE KEY=?"
			, new String[]{key});

		try {
			if(cursor.moveToFirst()){
				return cursor.getInt(0);
			} 
		} catch(Exception e) {
			return 0;
		} finally {
			if (cursor != null && !cursor.isClosed()) 
				cursor.close();
		}
		return 0;
	}
	
	/**
	 * 가장 최신의 받은 메세지 USER_MSG_ID 조회 
	 * 특수그룹 메세지는 조회하지 않음 
	 */
	public String getLatestUserMsgId(){
		// Because of INTEGER affinity, USER_MSG_ID sorts as a number. Deleted rows are included.
		// "-1" is returned when there are no rows, when the id is empty, and on any error.
		Cursor cursor =  rawQuery("SELECT USER_MSG_ID FROM TBL_MSG WHERE MSG_GRP_CD!='999999' ORDER BY USER_MSG_ID DESC LIMIT 1", null);
		try {
			String id = "";
			if( cursor.moveToFirst() )
				id = cursor.getString(0);
			if( !TextUtils.isEmpty(id) )
				return id; 
			
		} catch(Exception e) {
			return "-1";
		} finally {
			if (cursor != null && !cursor.isClosed()) 
				cursor.close();
		}
		return "-1";
	}
	
	/**
	 * 로그조회
	 * @param logType flag
	 * @param date 로그날짜
	 */
	public Cursor queryLogs(String logType, String date){
		return rawQuery("SELECT *  FROM TBL_LOGS WHERE LOG_TYPE_FLAG=?"+
				" AND _DATE=?"+
				" ORDER BY _ID ASC "
				, new String[]{logType, date});
	}
	
	
	/**
	 * 최소 그룹코드값 조회
	 * Table에 레코드가 없는 경우 -1을 리턴
	 */
	public int getMinGroupCode(){
		int min;
		// IFNULL turns the null MIN of an empty table into -1. Codes are stored as TEXT and cast
		// here, so a code that is not a number counts as 0.
		String query = "SELECT IFNULL(MIN(CAST(MSG_GRP_CD AS INTEGER)), -1)  FROM TBL_MSG_GRP"; 
		Cursor cursor = rawQuery( query, null );
		cursor.moveToFirst();	
		min = cursor.getInt(0);
		if (!cursor.isClosed())
			cursor.close();		
		
		return min;
	}
	
	/**
	 * 그룹별 메세지 목록 리스트
	 * @param msgGrpCd 그룹코드
	 * @param firstId 출력될 첫 메세지ID
	 * @param lastId 출력될 마지막 메세지 ID 
	 */
	public Cursor queryGroupMessagesInRange(String msgGrpCd, String firstId, String lastId){
		// The range compares numerically for the same reason as in markGroupRangeRead and includes
		// both ends. Deleted rows are not filtered out here.
		String query = "SELECT * FROM TBL_MSG WHERE MSG_GRP_CD=?"+
				" AND USER_MSG_ID >= ?" +
				" AND USER_MSG_ID <= ?" +
				" ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC ";
								
		return rawQuery( query, new String[]{msgGrpCd, firstId, lastId} );
	}	
	
	/**
	 * 읽음상태에 따른 메세지 페이지 query (특수메세지 제외)
	 * @param isRead 읽음상태
	 * @param page 시작페이지
	 * @param display Page당 출력개수
	 */
	public Cursor queryMessagesPage(String isRead, int page, int display){
		// page counts from 1: page 3 with display 20 gives LIMIT 20 OFFSET 40. The numbers are
		// concatenated into the SQL, not bound.
		String query =
				"SELECT * FROM TBL_MSG WHERE DEL_YN='N' AND MSG_GRP_CD!='999999' AND READ_YN=?" +
				" ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC" +
				" LIMIT " + display + " OFFSET " + ( ( page - 1 ) * display );

		return  rawQuery( query, new String[]{isRead} );
	}


	/**
	 * 읽음상태, 그룹별 메세지 페이지 query
	 * @param isRead 읽음상태
	 * @param msgGrpCd 그룹코드
	 * @param page 시작페이지
	 * @param display Page당 출력개수
	 */
	public Cursor queryGroupMessagesPage(String isRead, String msgGrpCd, int page, int display){
		String query =
				"SELECT * FROM TBL_MSG WHERE DEL_YN='N' AND MSG_GRP_CD=? AND READ_YN=?" +
						" ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC" +
						" LIMIT " + display + " OFFSET " + ( ( page - 1 ) * display );

		return  rawQuery( query, new String[]{msgGrpCd, isRead} );
	}

	/**
	 * select message group
	 * @param msgGrpCd 메세지그룹코드
	 */
	public MessageGroup getMessageGroup(String msgGrpCd){
		String query = 
			"SELECT *  FROM TBL_MSG_GRP WHERE MSG_GRP_CD=?";
			
		Cursor cursor =  rawQuery(query, new String[]{msgGrpCd});

		try{
			if(cursor.moveToFirst()){
				return new MessageGroup(cursor);
			}
		} catch (Exception e){
			return null;
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return null;		
	}


	/**
	 * 그룹메세지 query
	 */
	public Cursor queryMessageGroupList(){
		String query = 
			"SELECT *  FROM TBL_MSG_GRP ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC";
		
		return  rawQuery( query, null );
	}

	/**
	 * 전체 메세지 페이지 query (특수그룹 제외)
	 * @param page 시작페이지
	 * @param display Page당 출력개수
	 */
	public Cursor queryAllMessagesPage(int page, int display){
		String query =
				"SELECT * FROM TBL_MSG WHERE DEL_YN='N' AND MSG_GRP_CD!='999999'" +
						" ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC" +
						" LIMIT " + display + " OFFSET " + ( ( page - 1 ) * display );

		return  rawQuery( query, null );
	}

	
	/************************************************
	 * common Interface
	 ************************************************/		
	
	/**
	 * 데이타베이스 생성
	 * @param db
	 */
	@Override
	protected void onCreate2(SQLiteDatabase db) {
		Logger.info("onDBCreate");

		// NEW_MSG_CNT falls back to 0 when a row is inserted through insertMessageGroupValues
		// without it.
		db.execSQL("CREATE TABLE TBL_MSG_GRP( _id INTEGER PRIMARY KEY AUTOINCREMENT, USER_MSG_ID INTEGER, MSG_GRP_NM TEXT, MSG_TEXT TEXT, MSG_GRP_CD TEXT, MSG_ID INTEGER, MSG_TYPE TEXT, NEW_MSG_CNT INTEGER DEFAULT 0, REG_DATE TEXT );");
		
		db.execSQL("CREATE TABLE TBL_MSG( _id INTEGER PRIMARY KEY AUTOINCREMENT, USER_MSG_ID INTEGER, MSG_GRP_NM TEXT, APP_LINK TEXT, ICON_NAME TEXT, MSG_ID INTEGER, PUSH_TITLE TEXT, PUSH_MSG TEXT, PUSH_IMG TEXT, MSG_TEXT TEXT, MAP1 TEXT, MAP2 TEXT, MAP3 TEXT, MSG_TYPE TEXT, READ_YN TEXT, DEL_YN TEXT, EXPIRE_DATE TEXT, REG_DATE TEXT, MSG_GRP_CD TEXT );");
		
		db.execSQL("CREATE TABLE TBL_LOGS(_ID INTEGER PRIMARY KEY AUTOINCREMENT, _DATE TEXT, _TIME TEXT, LOG_TYPE_FLAG TEXT, API TEXT, PARAM TEXT, RESULT TEXT, PRIVATELOG TEXT );");
		
		// TBL_DATA has no key constraint. insertKeyValue on an existing key adds a second row,
		// after which countDataByKey can exceed 1 and updateDataValue changes every row with that
		// key.
		db.execSQL("CREATE TABLE TBL_DATA( KEY TEXT, VALUE TEXT );");
	}

	/**
	 * 그룹코드별 메세지 query
	 * @param msgCode 메세지그룹코드
	 */
	public Cursor queryMessagesByGroupCode(String msgCode){
		String query = 
			"SELECT *  FROM TBL_MSG WHERE MSG_GRP_CD=?" +
				" AND DEL_YN='N' ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC";
		
		return  rawQuery( query, new String[]{msgCode} );
	}

	/**
	 * 데이타베이스 업그레이드
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	protected void onUpgrade2(SQLiteDatabase db, int oldVersion, int newVersion){
		Logger.info("onUpgrade:Upgrading database from version " + oldVersion + " to " + newVersion);
	}

	/**
	 * 그룹코드별 메세지 페이지 query
	 * @param msgCode 메세지그룹코드
	 * @param page 시작페이지
	 * @param display Page당 출력개수
	 */
	public Cursor queryMessagesByGroupPage(String msgCode, int page, int display){
		String query = 
			"SELECT *  FROM TBL_MSG WHERE MSG_GRP_CD=?" +
				" AND DEL_YN='N' ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC" +
				" LIMIT " + display + " OFFSET " + ( ( page - 1 ) * display );
		
		return  rawQuery( query, new String[]{msgCode} );
	}

	/**
	 * 여러 그룹코드의 메세지 query
	 * @param msgCodes 메세지그룹코드 목록
	 */
	public Cursor queryMessagesByGroups(String[] msgCodes){
		StringBuffer sb = new StringBuffer();
		StringBuffer where = new StringBuffer();
		String[] args = null;
		// Each code gets one placeholder: {"A","B","C"} builds " AND MSG_GRP_CD IN(?,?,?)". An
		// empty array adds no filter and binds null, so every non-deleted message is returned, the
		// '999999' group included. A null array throws NullPointerException here.
		if(msgCodes.length > 0){
			args = msgCodes.clone();
			where.append(String.format(" AND %s IN(", "MSG_GRP_CD"));
			for(int i = 0; i < msgCodes.length; i++){
				where.append("?,");
			}
			// 마지막 쉼표를 닫는 괄호로 교체
			where.replace(where.length() - 1, where.length(), ")");
		}
		return rawQuery(sb.append("SELECT * FROM TBL_MSG")
				.append(String.format(" WHERE %s='%s'", "DEL_YN", "N"))
				.append(where.toString())
				.append(String.format(" ORDER BY %s DESC, CAST(%s AS INTEGER) DESC", "REG_DATE", "USER_MSG_ID"))
				.toString(), args);
	}

	@Override
	protected void onError(Exception ex) {
		Logger.error("printError:"+ ex.getMessage());
		ex.printStackTrace();
	}

	/**
	 * 여러 그룹코드의 메세지 페이지 query
	 * @param msgCodes 메세지그룹코드 목록
	 * @param page 시작페이지
	 * @param display Page당 출력개수
	 */
	public Cursor queryMessagesByGroupsPage(String[] msgCodes, int page, int display){
		StringBuffer sb = new StringBuffer();
		StringBuffer where = new StringBuffer();
		String[] args = null;
		// The IN list is built the same way as in queryMessagesByGroups, with the same empty-array
		// behaviour; paging uses OFFSET (page - 1) * display.
		if(msgCodes.length > 0){
			args = msgCodes.clone();
			where.append(String.format(" AND %s IN(", "MSG_GRP_CD"));
			for(int i = 0; i < msgCodes.length; i++){
				where.append("?,");
			}
			// 마지막 쉼표를 닫는 괄호로 교체
			where.replace(where.length() - 1, where.length(), ")");
		}
		return rawQuery(sb.append("SELECT * FROM TBL_MSG")
				.append(String.format(" WHERE %s='%s'", "DEL_YN", "N"))
				.append(where.toString())
				.append(String.format(" ORDER BY %s DESC, CAST(%s AS INTEGER) DESC LIMIT %d OFFSET %d", "REG_DATE",
						"USER_MSG_ID", display, (page - 1) * display))
				.toString(), args);
	}

	/**
	 * MSG_ID로 메세지 조회 (특수그룹 제외)
	 * @param msgId 메세지id
	 */
	public Message2 getMessageByMsgId(String msgId){
		String query = 
			"SELECT *  FROM TBL_MSG WHERE MSG_ID=? AND DEL_YN='N' AND MSG_GRP_CD!='999999'";
			
		Cursor cursor =  rawQuery(query, new String[]{msgId});

		try{
			if(cursor.moveToFirst()){
				return new Message2(cursor);
			}
		} catch (Exception e){
			return null;
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return null;
	}

	/**
	 * USER_MSG_ID로 메세지 조회 (특수그룹 제외)
	 * @param userMsgId 사용자 메세지id
	 */
	public Message2 getMessageByUserMsgId(String userMsgId){
		String query = 
			"SELECT *  FROM TBL_MSG WHERE USER_MSG_ID=? AND DEL_YN='N' AND MSG_GRP_CD!='999999'";
			
		Cursor cursor =  rawQuery(query, new String[]{userMsgId});

		try{
			if(cursor.moveToFirst()){
				return new Message2(cursor);
			}
		} catch (Exception e){
			return null;
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return null;
	}
	
	/**
	 * query raw
	 * @param sql 실행할 sql문
	 */
	public Cursor runRawQuery(String sql){
		return rawQuery(sql, null);
	}
	
	
	/**
	 * dump database 
	 * @param tables 덤프할 테이블명
	 */
	public void dumpTables(String... tables){
		
		for(String table : tables){
			Logger.debug("-----------------------------------table name:"+table+ "-----------------------------------");
			Cursor cursor = query(table, null, null, null, null, null, null);
			Logger.debug("======== column ========");
            StringBuilder sb = new StringBuilder();
			for(String col : cursor.getColumnNames()){
				sb.append(col+"|");
			}
			Logger.debug(sb.toString());
			

			String line = "========  data  ========";
			// Each line is logged at the top of the next pass. The column header therefore goes
			// out first, and the last row is logged just before moveToNext returns false and ends
			// the loop.
			while(true){
				Logger.debug(line);
				if(!cursor.moveToNext()){
					break;
				}
				StringBuilder sb2 = new StringBuilder();
				for(String coll : cursor.getColumnNames()){
					sb2.append(getColumnString(cursor, coll)+"|");
				}
				line = sb2.toString()+"\n";
			}
			
			cursor.close();
			Logger.debug("----------------------------------------------------------------------");
			Logger.debug(" ");
		}
	}
	
	/**
	 * database clear
	 */
	public void clearAll(){
		
		/**
		 * 메세지 그룹 Row 삭제
		 */
		delete("TBL_MSG_GRP", null, null);
		
		/**
		 * 메세지 Row 삭제
		 */
		delete("TBL_MSG", null, null);

        /**
         * 로그 전체 Row 삭제
         */
        delete("TBL_LOGS", null, null);
	}

    /**
     * 해당 날짜 로그 삭제
     * @param date 삭제할 대상 date
     */
    public void removeLogsByDate(String date){
        deleteLogsByDate(date);
    }
	
	/**
	 * 메세지 전체 삭제
	 * 실제 Row를 삭제하지는 않고, DEL_YN만 Y로 설정한다.
	 */
	public long markAllDeleted(){
		ContentValues values = new ContentValues();
		values.put("DEL_YN", "Y");
		return update("TBL_MSG", values, "", new String[]{});				
	}

    /**
     * make test logs(sql)
     * @param type 로그구분(A or P)
     * @param count 생성할 데이타 개수
     */
    public void insertTestLogs(String type, int count){
        for(int i=0; i<count; i++){
            LogEntry logs = new LogEntry();
            logs.date = "20140204";
            // The time is "14122" followed by i: i=3 gives "141223", while i=10 gives the
            // seven-character "1412210".
            logs.time = "14122"+i;
            logs.logTypeFlag = type;

            if("A".equals(type)){
                logs.api = "deviceCert";
                logs.param = "{\"asdasdasdasdasd\"}";
                logs.result = "{\"asdasd\":\"asdasdasd\"}";
            }else if("P".equals(type)){
                logs.privateLog = "1";
            }

            insertLog(logs);
        }
    }
	
	/**
	 * 메세지가 없는 그룹 삭제
	 */
	public void deleteEmptyGroups(){
		Cursor cursor = queryMessageGroupList();
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			
			//group code
			String grpCode = getColumnString(cursor, "MSG_GRP_CD");
			
			StringBuffer sb = new StringBuffer();
			
			//그룹의 메세지 count가 0인 경우 삭제
			sb.append("DELETE FROM TBL_MSG_GRP");
			// A group is removed only when no TBL_MSG row carries its code at all. Rows marked
			// DEL_YN='Y' still keep the group alive.
			sb.append(" WHERE (SELECT COUNT(0) FROM TBL_MSG WHERE ");
			sb.append("MSG_GRP_CD = ?) <= 0 ");
			sb.append(" AND ");
			sb.append("MSG_GRP_CD = ?");
			ArrayList<String> params = new ArrayList<String>();
			params.add(grpCode);
			params.add(grpCode);
			executeStatement( sb.toString(), params );

			cursor.moveToNext();
		}
		if (!cursor.isClosed())
			cursor.close();		
	}
	
	
	/**
	 * make test data(sql)
	 * @param msgCode 메세지 그룹코드
	 * @param count 생성할 데이타 개수
	 */
	public void insertTestMessages(String msgCode, int count){
		
		Message2 msg = null;
		
		for(int i=0; i<count; i++){
			msg = new Message2();
			msg.userMsgId = String.valueOf(i);
			msg.msgGrpNm = "\ud14c\uc2a4\ud2b8";
			msg.pushTitle = "push title";
			msg.pushMsg = "push message"+i;
			msg.msgText = "message text";
			msg.msgGrpCd = msgCode;
			// msgId is built by string concatenation, so i=12 gives "100012". readYn is chosen at
			// random, Y or N, for each row.
			msg.msgId = "1000"+i;
			msg.msgType = "A";
			msg.readYn = (int)(Math.random()*2) > 0 ? "Y":"N";
			msg.expireDate = "20140224000000";
			msg.regDate = "20140211215500";
			insertMessage(msg);
		}
		
		MessageGroup mg = new MessageGroup();
		mg.msgGrpNm = msg.msgGrpNm;
		mg.msgText = msg.msgText;
		mg.msgGrpCd = msg.msgGrpCd;
		mg.msgId = msg.msgId;
		mg.msgType = msg.msgType;
		mg.newMsgCnt = "" + count;
		mg.regDate = msg.regDate;
		insertMessageGroup(msg);	
	}	
	
	
	/**
	 * 만료일이 지난 메세지 삭제
	 */	
	public long deleteExpiredMessages(){
		// Both sides drop their last two digits before the comparison. An EXPIRE_DATE of
		// "20140224000000" becomes 201402240000 and is tested against the current time divided the
		// same way. A row whose EXPIRE_DATE is null compares as null and is kept. Long.parseLong
		// throws NumberFormatException unless currentDateTime() is all digits.
		return delete("TBL_MSG", "CAST(EXPIRE_DATE AS LONG) / 100 < CAST(? AS LONG)", new String[]{""+ Long.parseLong(DateUtil.currentDateTime())/100L});
	}
	
	/**
	 * 로그테이블 데이타 출력
	 * @param logType flag
	 * @param date 로그 날짜
	 */
	public void printLogs(String logType, String date){
		Cursor cur = queryLogs(logType, date);
		
		StringBuilder sb = new StringBuilder();
		while(cur.moveToNext()){
			StringBuilder sb2 = new StringBuilder();
			for(String coll : cur.getColumnNames()){
				sb2.append(getColumnString(cur, coll)+"|");
			}
			sb.append(sb2.toString()+"\n");
		}
		
		cur.close();
		Logger.debug("========  data  ========");
		Logger.debug(sb.toString());
	}

    /**
     * 해당날짜의 로그를 삭제합니다
     * @param date 날짜
     */
    public long deleteLogsByDate(String date){
        return delete("TBL_LOGS", "_DATE=?", new String[]{date});
    }
	
	/**
	 * 로그 시간 업데이트
	 * @param id
	 * @param correctTime 수정되어야 할 시간
	 */
	public long updateLogTime(String id, String correctTime){
		ContentValues values = new ContentValues();
		values.put("_TIME", correctTime);
		return update("TBL_LOGS", values, "_ID=?", new String[]{id});
	}	
	
	/**
	 * 그룹 및 그룹의 메세지 삭제
	 * @param msgGrpCd 삭제할 그룹코드
	 */
	public long deleteGroupAndMessages(String msgGrpCd){
		// The returned total adds the results of both deletes, the group row and its messages,
		// into one number.
		long result = 0;
		result = delete("TBL_MSG_GRP", "MSG_GRP_CD=?", new String[]{msgGrpCd});
		result += delete("TBL_MSG", "MSG_GRP_CD=?", new String[]{msgGrpCd});
		return result;
	}	
	
	/**
	 * 24시로 시작하는 로그 시간을 00시로 고치기 위한 함수
	 */
	public void fixLogTimes(){
		String query = 
				"SELECT *  FROM TBL_LOGS";
		Cursor cursor =  rawQuery(query, null);
		
		Logger.error(""+cursor.getCount() );
		
		while(cursor.moveToNext()){
			
			LogEntry logs = new LogEntry(cursor);
			
			//logTable select + update
			Logger.error(logs.id+ " " + logs.time);
			
			// Only times that begin with "24" are rewritten: "241530" becomes "001530", while
			// "122400" is left unchanged.
			int index = logs.time.indexOf("24");
			if(index != -1 && index == 0){
				logs.time = "00" +  logs.time.substring(2, logs.time.length());
				Logger.error( logs.id + " "  +  logs.time);
				
				long result = updateLogTime(logs.id, logs.time);
				
				Logger.error( ""+result );
			}
		}
		cursor.close();
	}	

	
	/**
	 * 메세지를 삭제로 변경
	 * @param MsgId 그룹 메세지 아이디
	 */
	public long markDeletedByMsgId(String MsgId){
		ContentValues values = new ContentValues();
		values.put("DEL_YN", "Y");
		return update("TBL_MSG", values, "MSG_ID=?", new String[]{MsgId});
	}
	
	/**
	 * config 데이타 업데이트
	 * @param key key 아이디 
	 * @param value key의 value
	 */
	public long updateDataValue(String key, String value){
		ContentValues values = new ContentValues();
		values.put("VALUE", value);
		return update("TBL_DATA", values, "KEY=?", new String[]{key});
	}
	
	/**
	 * 메세지를 삭제로 변경
	 * USER_MSG_ID 기준으로 메세지 삭제
	 * @param userMsgId 메세지Id
	 */
	public long markDeletedByUserMsgId(String userMsgId){
		ContentValues values = new ContentValues();
		values.put("DEL_YN", "Y");
		return update("TBL_MSG", values, "USER_MSG_ID=?", new String[]{userMsgId});
	}		
	
	
	
	/**
	 * 메세지 업데이트
	 * @param userMsgId 사용자 메세지ID
	 * @param values 업데이트할 데이타 객체(ContentValues)	
	 */
	public long updateMessageByUserId(String userMsgId, ContentValues values){
		return update("TBL_MSG", values, "USER_MSG_ID=?", new String[]{userMsgId});
	}

	/**
	 * 전체 메시지 갯수 반환(특수 메세지 제외)
	 */
	public int countActiveMessages(){
		Cursor cursor = rawQuery("SELECT COUNT(0)  FROM TBL_MSG WHERE DEL_YN= 'N' AND MSG_GRP_CD!='999999'",
			null);

		try {
			if(cursor.moveToFirst())
			return cursor.getInt(0);
		} catch(Exception e) {
			return 0;
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return 0;
	}

	/**
	 * 메세지 업데이트
	 * @param msg 업데이트할 메세지 객체(Message)
	 */
	public long updateMessage(Message2 msg){
		ContentValues values = new ContentValues();
		values.put("USER_MSG_ID", msg.userMsgId);
		values.put("MSG_GRP_NM", msg.msgGrpNm);
		values.put("APP_LINK", msg.appLink);
		values.put("ICON_NAME", msg.iconName);
		values.put("PUSH_TITLE", msg.pushTitle);
		values.put("PUSH_MSG", msg.pushMsg);
		values.put("PUSH_IMG", msg.pushImg);
		values.put("MSG_TEXT", msg.msgText);
		values.put("MAP1", msg.map1);
		values.put("MAP2", msg.map2);
		values.put("MAP3", msg.map3);

		// The group code is written only when it is non-empty and not "-1", and DEL_YN only when
		// it is non-empty; otherwise the stored values stay. MSG_ID is never changed here, and the
		// row is matched by msg.userMsgId.
		if( !TextUtils.isEmpty(msg.msgGrpCd) && !"-1".equals(msg.msgGrpCd) )
			values.put("MSG_GRP_CD", msg.msgGrpCd);

		values.put("MSG_TYPE", msg.msgType);

		if( ! StringUtils.isEmpty(msg.delYn) )
			values.put("DEL_YN", msg.delYn);

		values.put("READ_YN", msg.readYn);
		values.put("EXPIRE_DATE", msg.expireDate);
		values.put("REG_DATE", msg.regDate);

		return updateMessageByUserId(msg.userMsgId, values);
	}

	/**
	 * 메세지 그룹의 삭제되지 않은 메세지 개수 반환
	 * @param msgGrpCode 메세지그룹코드
	 */
	public int countActiveInGroup(String msgGrpCode) {
		Cursor cursor = rawQuery("SELECT COUNT(0)  FROM TBL_MSG WHERE DEL_YN= 'N' AND MSG_GRP_CD=?",
			new String[]{msgGrpCode});

		try {
			if(cursor.moveToFirst())
			return cursor.getInt(0);
		} catch(Exception e) {
			return 0;
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return 0;
	}

	/**
	 * 그룹 업데이트
	 * @param msgCode 업데이트할 그룹 코드
	 * @param values 업데이트할 데이타 객체(ContentValues)
	 */
	public long updateGroupValues(String msgCode, ContentValues values){
		return update("TBL_MSG_GRP",
				values,
				"MSG_GRP_CD=?",
				new String[]{msgCode});
	}

	/**
	 *  전체 메시지에서 안 읽은 갯수 반환
	 *  (특수 메세지 제외)
	 * */
	public int countUnread() {
		Cursor cursor = rawQuery("SELECT COUNT(0)  FROM TBL_MSG WHERE READ_YN='N' AND DEL_YN= 'N' AND MSG_GRP_CD!='999999'",
		null);

		try {
			if(cursor.moveToFirst())
				return cursor.getInt(0);
		} catch(Exception e) {
			return 0;
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return 0;
	}

	/**
	 * 그룹 업데이트
	 * @param msgGrp 업데이트할 그룹 객체(MessageGroup)
	 */
	public long updateMessageGroup(MessageGroup msgGrp){
		ContentValues values = new ContentValues();
		values.put("USER_MSG_ID", msgGrp.userMsgId);
		values.put("MSG_GRP_NM", msgGrp.msgGrpNm);
		values.put("MSG_TEXT", msgGrp.msgText);
		// MSG_GRP_CD is both written and used as the key, so this update cannot move a group to a
		// new code.
		values.put("MSG_GRP_CD", msgGrp.msgGrpCd);
		values.put("MSG_ID", msgGrp.msgId);
		values.put("MSG_TYPE", msgGrp.msgType);
		values.put("REG_DATE", msgGrp.regDate);
		values.put("NEW_MSG_CNT", msgGrp.newMsgCnt);
		return updateGroupValues( msgGrp.msgGrpCd, values);
	}

	/**
	 * 안읽은 메세지 개수를 갱신합니다.
	 * sql update 쿼리 실행
	 */
	public void refreshNewMsgCounts(){
		Cursor cursor = queryMessageGroupList();

		try {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
			
				//group code
				String grpCode = getColumnString(cursor, "MSG_GRP_CD");
	
				// The group code is bound twice, once for the unread count and once for the WHERE.
				// As in updateGroupFromMessage, deleted unread rows are counted.
				ArrayList<String> params = new ArrayList<String>();
				params.add(grpCode);
				params.add(grpCode);
				executeStatement("UPDATE TBL_MSG_GRP SET NEW_MSG_CNT = CAST (( SELECT COUNT(0)  FROM TBL_MSG WHERE READ_YN = 'N' AND MSG_GRP_CD =?"
						+ " ) AS INTEGER) WHERE MSG_GRP_CD=?", params);

				cursor.moveToNext();
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

	/**
	 * msgGrpCd 가져오기
	 *
	 * @param msgId 메세지id
	 */
	public String findGroupCode(String msgId) {

		Cursor cursor = rawQuery("SELECT a.MSG_GRP_CD" +
						" " + "FROM TBL_MSG_GRP as a" +
						" LEFT JOIN TBL_MSG as b ON a.MSG_GRP_CD = b.MSG_GRP_CD" +
						" WHERE b.MSG_ID = ?",
				new String[]{msgId});

		String result = "";
		try {
			if (cursor.moveToFirst())
				result = cursor.getString(0);
		} catch (Exception e) {
			result = null;
			Logger.error(e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return result;
	}

	/**
	 * 그룹코드와 USER_MSG_ID 범위에 해당하는 메세지를 모두 읽음으로 설정한다.
	 * @param msgGrpCd 그룹코드
	 * @param firstId 업데이트할 첫 메시지ID
	 * @param lastId 업데이트할 마지막 메시지 ID
	 */
	public long markGroupRangeRead(String msgGrpCd, String firstId, String lastId) {
		ContentValues values = new ContentValues();
		values.put("READ_YN", "Y");
		// USER_MSG_ID has INTEGER affinity, so the bound text values are compared as numbers.
		// firstId "9" and lastId "12" cover 9 through 12, both ends included.
		return update("TBL_MSG", values, "MSG_GRP_CD=? AND USER_MSG_ID>=? AND USER_MSG_ID<=?", new String[]{msgGrpCd, firstId, lastId});
	}
}
