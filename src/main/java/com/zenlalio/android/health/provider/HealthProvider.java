/*
 * Routes content-provider calls for a set of health tables by URI. A static UriMatcher turns each
 * path into an integer code, and delete, insert, query and update switch on that code to pick a
 * table name and forward to the BaseHealthProvider overloads that take it. Each table has a
 * collection path and a "/#" item path; for an item path the numeric segment becomes an "_id="
 * clause, joined to any caller clause with AND and parentheses. Queries also pass the table's
 * ProjectionMap, insert accepts only collection paths, and getType supplies no type.
 */
package com.zenlalio.android.health.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Holds no instance fields; the routing table and projection maps are static final and are written
 * only by the static block below, so they are complete before any provider call.
 */
public class HealthProvider extends BaseHealthProvider{
    
	@SuppressWarnings("unused")
	private static final String TAG = "HealthProvider";
	
	/**
	 * Joined as " AND (" + caller clause + ")" so the caller's clause stays grouped: for id 5 and
	 * where "a=1 OR b=2" the result is "_id=5 AND (a=1 OR b=2)". Without the parentheses AND binds
	 * tighter than OR, and "b=2" rows with any _id would match too.
	 */
	private static final String S_ANDZUOKUOHAO = " AND (";
	/**
	 * Placed between "_id" and the id segment, so "_id" + "=" + "7" gives "_id=7".
	 */
	private static final String S_DENHAO = "=";
	
	/**
	 * Created with NO_MATCH as the root code, so match() returns NO_MATCH for any unregistered
	 * URI, and that value reaches each switch's default branch.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Each collection code is paired with an item code one greater. The values serve only as
	 * switch labels, so they need only differ from each other and from NO_MATCH.
	 */
	private static final int ROLEDETAILS = 10;
	private static final int ROLEDETAIL_ID = 11;
	private static final int PICTURENOTE = 100;
	private static final int PICTURENOTE_ID = 101;
	private static final int ESRECORD = 102;
	private static final int ESRECORD_ID = 103;
	private static final int AQRECORD = 104;
	private static final int AQRECORD_ID = 105;
	private static final int ALCOHOLRECORD = 106;
	private static final int ALCOHOLRECORD_ID = 107;
	private static final int STEPRECORD = 108;
	private static final int STEPRECORD_ID = 109;
	private static final int SELECTRECORD = 110;
	private static final int SELECTRECORD_ID = 111;
	private static final int REGISTLOGIN = 112;
	private static final int REGISTLOGIN_ID = 113;
	private static final int STEP_OUTLINE = 114;
	private static final int STEP_OUTLINE_ID = 115;
	private static final int STEP_DETAIL = 116;
	private static final int STEP_DETAIL_ID = 117;
	private static final int TRACE_POINTS = 118;
	private static final int TRACE_POINTS_ID = 119;
	private static final int BASE_USER_INFO = 120;
	private static final int BASE_USER_INFO_ID = 121;
	
	/**
	 * Passed with every roledetail query, for both the whole-table and single-row paths; the two
	 * roledetail query cases share this one map.
	 */
	private static final ProjectionMap sRoleDetailProjectionMap = ProjectionMap.builder()
        .add("_id")
        .add("user_id")
        .add("coolyun_id")
        .add("username")
        .add("image_type")
        .add("image")
        .add("create_time")
        .add("edit_time")
        .add("edit_count")
        .add("birthday")
        .add("sex")
        .add("age")
        .add("realname")
        .add("idcard_type")
        .add("idcard_num")
        .add("country")
        .add("nation")
        .add("birth_place")
        .add("married")
        .add("job")
        .add("telephone")
        .add("mobile")
        .add("home_address")
        .add("postal_code")
        .add("email")
        .add("emergency_contact")
        .add("emergency_phone")
        .add("service_content")
        .add("service_type")
        .add("service_starttime")
        .add("vip_type")
        .add("vip_level")
        .add("aboblood")
        .add("allergic")
        .add("allergic_othername")
        .add("stature")
        .add("weight")
        .add("waistline")
        .add("hipline")
        .add("pulse")
        .add("heart_rate")
        .add("blood_pressure_low")
        .add("blood_pressure_up")
        .add("deleted")
		.add("sync")
		.add("order_num")
        .build();
	
	/**
	 * Used by both picturenote query cases.
	 */
	private static final ProjectionMap sPictureNoteProjectionMap = ProjectionMap.builder()
		.add("_id")
		.add("file_url")
		.add("file_name")
		.add("start_time")
		.add("end_time")
		.add("note_index")
		.add("link_url")
		.add("md5")
		.build();
	
	/**
	 * Used by both esrecord query cases.
	 */
	private static final ProjectionMap sESRecordProjectionMap = ProjectionMap.builder()
		.add("_id")
		.add("user_id")
		.add("create_time")
		.add("deleted")
		.add("sync")
		.add("spo_id")
		.add("spo_value")
		.add("pr_value")
		.add("hr_value")
		.build();
	
	/**
	 * Used by both alcoholrecord query cases.
	 */
	private static final ProjectionMap sAlcoholRecordProjectionMap = ProjectionMap.builder()
		.add("_id")
		.add("user_id")
		.add("create_time")
		.add("deleted")
		.add("sync")
		.add("alcohol_id")
		.add("alcohol_value")
		.build();
	
	/**
	 * Used by both steprecord query cases.
	 */
	private static final ProjectionMap sStepRecordProjectionMap = ProjectionMap.builder()
	    .add("_id")
        .add("user_id")
        .add("create_time")
        .add("deleted")
        .add("sync")
        .add("steps_id")
        .add("step")
        .add("ap")
        .add("time_cost")
        .add("start_time")
        .build();
	
	/**
	 * Used by both selectrecord query cases.
	 */
	private static final ProjectionMap sSelectRecordProjectionMap = ProjectionMap.builder()
        .add("_id")
        .add("user_id")
        .add("record_id")
        .add("record_type")
        .build();
	
	/**
	 * Used by the regist and regist/# query cases.
	 */
	private static final ProjectionMap sRegistProjectionMap = ProjectionMap.builder()
	.add("_id")
	.add("login_channel")
	.add("login_id")
	.add("login_key")
	.add("login_name")
	.add("login_meid")
	.add("login_head_url")
	.add("login_type")
	.add("login_time")
	.add("sync")
	.build();
	
	/**
	 * Used by both base_user_info query cases.
	 */
	private static final ProjectionMap sBaseUserInfoProjectionMap = ProjectionMap.builder()
	.add("_id")
	.add("channel")
	.add("cid")
	.add("loginid")
	.add("model")
	.add("birthday")
	.add("sex")
	.add("stature")
	.add("weight")
	.add("steptarget")
	.add("edittime")
	.add("sync")
	.build();
	
	/**
	 * Used by both step_outline query cases.
	 */
	private static final ProjectionMap sStepOutlineProjectionMap = ProjectionMap.builder()
	.add("_id")
	.add("user_id")
	.add("steps_id")
	.add("year")
	.add("month")
	.add("start_time")
	.add("end_time")
	.add("setp_type")
	.add("time_span")
	.add("kilometer")
	.add("calorie")
	.add("target_percent")
	.add("altitude")
	.add("sync")
	.build();
	
	/**
	 * Used by both step_detail query cases.
	 */
	private static final ProjectionMap sStepDetailProjectionMap = ProjectionMap.builder()
	.add("_id")
	.add("steps_id")
	.add("year")
	.add("month")
	.add("km_start_time")
	.add("km_end_time")
	.build();

	/**
	 * Used by both trace_points query cases.
	 */
	private static final ProjectionMap sTracePointsProjectionMap = ProjectionMap.builder()
	.add("_id")
	.add("steps_id")
	.add("latitude")
	.add("longitude")
	.build();

	static {
        // Every path is registered twice under the same authority: bare, matching the whole table,
        // and with "/#", matching one row. In UriMatcher "#" matches only a segment of digits, so
        // a path such as "roledetail/abc" gets NO_MATCH, and a URI with any other authority string
        // matches nothing.
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "roledetail", ROLEDETAILS);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "roledetail" + "/#", ROLEDETAIL_ID);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "picturenote", PICTURENOTE);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "picturenote" + "/#", PICTURENOTE_ID);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "esrecord", ESRECORD);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "esrecord" + "/#", ESRECORD_ID);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "alcoholrecord", ALCOHOLRECORD);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "alcoholrecord" + "/#", ALCOHOLRECORD_ID);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "steprecord", STEPRECORD);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "steprecord" + "/#", STEPRECORD_ID);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "aqrecord", AQRECORD);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "aqrecord" + "/#", AQRECORD_ID);
        
        // Item pattern built by concatenation, giving "selectrecord/#" just like the other item
        // paths.
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "selectrecord", SELECTRECORD);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "selectrecord"+ "/#", SELECTRECORD_ID);
        
        // The regist path maps to the table also named regist in every switch below.
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "regist", REGISTLOGIN);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "regist" + "/#" , REGISTLOGIN_ID);

        // Path, table name and projection map all use the same "base_user_info" spelling.
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "base_user_info", BASE_USER_INFO);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "base_user_info" + "/#" , BASE_USER_INFO_ID);
        
        // The step_outline, step_detail and trace_points paths follow the same two-entry pattern
        // as the tables above.
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "step_outline", STEP_OUTLINE);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "step_outline" + "/#", STEP_OUTLINE_ID);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "step_detail", STEP_DETAIL);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "step_detail" + "/#", STEP_DETAIL_ID);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "trace_points", TRACE_POINTS);
        sUriMatcher.addURI("com.zenlalio.android.provider.health", "trace_points" + "/#", TRACE_POINTS_ID);

    }

	/**
	 * Returns the row count from the base delete overload. Collection paths pass where and
	 * whereArgs through unchanged; item paths first narrow where to the one _id from the URI.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
	    // Declared once before the switch and reused by every item case, since a local declared in
	    // one case is in scope for the whole switch.
	    String id;
	    int ret;
		// match() compares authority and path segments only, so the query string of the URI plays
		// no part in choosing a case.
		switch (sUriMatcher.match(uri)) {
            case ROLEDETAILS:
                ret = delete(uri, "roledetail", where, whereArgs);
                break;
            case ROLEDETAIL_ID:
                // For the path "roledetail/7", getPathSegments() gives ["roledetail", "7"], so id
                // is "7". With where "sync=0" the clause becomes "_id=7 AND (sync=0)"; with a null
                // or empty where, TextUtils.isEmpty is true and it is just "_id=7". The id is
                // written into the text rather than bound as "?", so whereArgs still lines up with
                // the caller's own placeholders.
                id = uri.getPathSegments().get(1);
                where = "_id" + S_DENHAO + id + (!TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
                ret = delete(uri, "roledetail", where, whereArgs);
                break;
            case PICTURENOTE:
                ret = delete(uri, "picturenote", where, whereArgs);
                break;
            case PICTURENOTE_ID:
                // Same narrowing as roledetail/#, applied to picturenote.
                id = uri.getPathSegments().get(1);
                where = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
                ret = delete(uri, "picturenote", where, whereArgs);
                break;
            case ESRECORD:
                ret = delete(uri, "esrecord", where, whereArgs);
                break;
            case ESRECORD_ID:
                // Same narrowing, applied to esrecord; the "#" pattern has already ensured id is
                // all digits.
                id = uri.getPathSegments().get(1);
                where = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
                ret = delete(uri, "esrecord", where, whereArgs);
                break;
            case ALCOHOLRECORD:
                ret = delete(uri, "alcoholrecord", where, whereArgs);
                break;
            case ALCOHOLRECORD_ID:
                id = uri.getPathSegments().get(1);
                where = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
                ret = delete(uri, "alcoholrecord", where, whereArgs);
                break;
            case STEPRECORD:
                ret = delete(uri, "steprecord", where, whereArgs);
                break;
            case STEPRECORD_ID:
                id = uri.getPathSegments().get(1);
                where = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
                ret = delete(uri, "steprecord", where, whereArgs);
                break;
            case SELECTRECORD:
                ret = delete(uri, "selectrecord", where, whereArgs);
                break;
            case SELECTRECORD_ID:
                id = uri.getPathSegments().get(1);
                where = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
                ret = delete(uri, "selectrecord", where, whereArgs);
                break;
            case REGISTLOGIN:
            	// Collection delete: whatever where the caller passed, including null, goes
            	// through to the base overload as is.
            	ret = delete(uri, "regist", where, whereArgs);
            	break;
            case REGISTLOGIN_ID:
                // Same narrowing for regist/#; index 1 exists because the pattern has exactly two
                // segments.
                id = uri.getPathSegments().get(1);
                where = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
                ret = delete(uri, "regist", where, whereArgs);
                break;
            case BASE_USER_INFO:
            	ret = delete(uri, "base_user_info", where, whereArgs);
            	break;
            case BASE_USER_INFO_ID:
                id = uri.getPathSegments().get(1);
                where = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
                ret = delete(uri, "base_user_info", where, whereArgs);
                break;
            case STEP_OUTLINE:
            	ret = delete(uri, "step_outline", where, whereArgs);
            	break;
            case STEP_OUTLINE_ID:
                id = uri.getPathSegments().get(1);
                where = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
                ret = delete(uri, "step_outline", where, whereArgs);
                break;
            case STEP_DETAIL:
            	ret = delete(uri, "step_detail", where, whereArgs);
            	break;
            case STEP_DETAIL_ID:
                // Same narrowing for step_detail/#.
                id = uri.getPathSegments().get(1);
                where = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
                ret = delete(uri, "step_detail", where, whereArgs);
                break;
            case TRACE_POINTS:
            	ret = delete(uri, "trace_points", where, whereArgs);
            	break;
            case TRACE_POINTS_ID:
                // Same narrowing for trace_points/#, the last item case.
                id = uri.getPathSegments().get(1);
                where = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
                ret = delete(uri, "trace_points", where, whereArgs);
                break;
            // Any code without a case here, NO_MATCH included, throws IllegalArgumentException
            // with no message.
            default:
                throw new IllegalArgumentException();
        }
		// Reached only after one of the cases above has assigned ret; the default branch throws
		// instead.
		return ret;
	}

	/**
	 * Reports no MIME type for any URI, matched or not.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Accepts only collection paths: each case first passes initialValues through
	 * ensureContentValues, then calls the base insert with the table name, and returns the URI
	 * that call gives.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Starts as null so that any branch that assigns nothing leaves the method returning null.
		Uri url = null;
		ContentValues values;
		switch (sUriMatcher.match(uri)) {
            case ROLEDETAILS:
                values = ensureContentValues(initialValues);
                // The roledetail case alone passes "realname" as the third argument; every other
                // table passes null there.
                url = insert(uri, "roledetail", "realname", values);
                break;
            case PICTURENOTE:
                values = ensureContentValues(initialValues);
                // picturenote, like every table below, passes null as the third argument.
                url = insert(uri, "picturenote", null, values);
                break;
            case ESRECORD:
                values = ensureContentValues(initialValues);
                url = insert(uri, "esrecord", null, values);
                break;
            case ALCOHOLRECORD:
                values = ensureContentValues(initialValues);
                url = insert(uri, "alcoholrecord", null, values);
                break;
            case STEPRECORD:
                values = ensureContentValues(initialValues);
                url = insert(uri, "steprecord", null, values);
                break;
            case SELECTRECORD:
                values = ensureContentValues(initialValues);
                url = insert(uri, "selectrecord", null, values);
                break;
            case REGISTLOGIN:
            	values = ensureContentValues(initialValues);
            	// Insert into regist follows the same two steps as the tables above.
            	url = insert(uri, "regist", null, values);
            	break;
            case BASE_USER_INFO:
            	values = ensureContentValues(initialValues);
            	url = insert(uri, "base_user_info", null, values);
            	break;
            case STEP_OUTLINE:
            	values = ensureContentValues(initialValues);
            	url = insert(uri, "step_outline", null, values);
            	break;
            case STEP_DETAIL:
            	values = ensureContentValues(initialValues);
            	url = insert(uri, "step_detail", null, values);
            	break;
            case TRACE_POINTS:
            	values = ensureContentValues(initialValues);
            	// trace_points is the last insertable table; its "/#" item path has no insert
            	// case.
            	url = insert(uri, "trace_points", null, values);
            	break;
            // Item paths and unmatched URIs land here and return null instead of throwing, unlike
            // delete, query and update.
            default:
               break;
            }
		return url;
	}

	/**
	 * Every case returns the base query result directly, so no case needs break; each table's
	 * projection map goes with it, and sortOrder is passed through untouched.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
	    
	    // Shared by all item cases, as in delete.
	    String id;
		switch (sUriMatcher.match(uri)) {
            case ROLEDETAILS:
                return query(uri, "roledetail", sRoleDetailProjectionMap, projection, selection, selectionArgs, sortOrder);
            case ROLEDETAIL_ID:
                id = uri.getPathSegments().get(1);
                // Same "_id=" narrowing as in delete: for "roledetail/12" and selection
                // "deleted=0" the query runs with "_id=12 AND (deleted=0)", and selectionArgs is
                // left unchanged.
                selection = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(selection) ? S_ANDZUOKUOHAO + selection + ")" : "");
                return query(uri, "roledetail", sRoleDetailProjectionMap, projection, selection, selectionArgs, sortOrder);
                
            case PICTURENOTE:
                // Collection queries forward selection and selectionArgs exactly as given.
                return query(uri, "picturenote", sPictureNoteProjectionMap, projection, selection, selectionArgs, sortOrder);   
            case PICTURENOTE_ID:
                id = uri.getPathSegments().get(1);
                selection = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(selection) ? S_ANDZUOKUOHAO + selection + ")" : "");
                return query(uri, "picturenote", sPictureNoteProjectionMap, projection, selection, selectionArgs, sortOrder);   
                
            case ESRECORD:
                return query(uri, "esrecord", sESRecordProjectionMap, projection, selection, selectionArgs, sortOrder);   
            case ESRECORD_ID:
                id = uri.getPathSegments().get(1);
                // An esrecord/# query sees the same _id rule as an esrecord/# delete, so both
                // reach the same row.
                selection = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(selection) ? S_ANDZUOKUOHAO + selection + ")" : "");
                return query(uri, "esrecord", sESRecordProjectionMap, projection, selection, selectionArgs, sortOrder);   
                
            case ALCOHOLRECORD:
                return query(uri, "alcoholrecord", sAlcoholRecordProjectionMap, projection, selection, selectionArgs, sortOrder);   
            case ALCOHOLRECORD_ID:
                id = uri.getPathSegments().get(1);
                selection = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(selection) ? S_ANDZUOKUOHAO + selection + ")" : "");
                return query(uri, "alcoholrecord", sAlcoholRecordProjectionMap, projection, selection, selectionArgs, sortOrder);   
                
            case STEPRECORD:
                return query(uri, "steprecord", sStepRecordProjectionMap, projection, selection, selectionArgs, sortOrder);   
            case STEPRECORD_ID:
                id = uri.getPathSegments().get(1);
                selection = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(selection) ? S_ANDZUOKUOHAO + selection + ")" : "");
                return query(uri, "steprecord", sStepRecordProjectionMap, projection, selection, selectionArgs, sortOrder);   
                
            case SELECTRECORD:
                return query(uri, "selectrecord", sSelectRecordProjectionMap, projection, selection, selectionArgs, sortOrder);   
            case SELECTRECORD_ID:
                id = uri.getPathSegments().get(1);
                selection = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(selection) ? S_ANDZUOKUOHAO + selection + ")" : "");
                return query(uri, "selectrecord", sSelectRecordProjectionMap, projection, selection, selectionArgs, sortOrder);   
                
            case REGISTLOGIN:
            	// The regist cases pair the regist table with sRegistProjectionMap.
            	return query(uri, "regist", sRegistProjectionMap, projection, selection, selectionArgs, sortOrder);
            case REGISTLOGIN_ID:
                id = uri.getPathSegments().get(1);
                selection = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(selection) ? S_ANDZUOKUOHAO + selection + ")" : "");
                return query(uri, "regist", sRegistProjectionMap, projection, selection, selectionArgs, sortOrder);
            case BASE_USER_INFO:
            	return query(uri, "base_user_info", sBaseUserInfoProjectionMap, projection, selection, selectionArgs, sortOrder);
            case BASE_USER_INFO_ID:
                id = uri.getPathSegments().get(1);
                // Same narrowing, with sBaseUserInfoProjectionMap for the base_user_info table.
                selection = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(selection) ? S_ANDZUOKUOHAO + selection + ")" : "");
                return query(uri, "base_user_info", sBaseUserInfoProjectionMap, projection, selection, selectionArgs, sortOrder);
            case STEP_OUTLINE:
            	return query(uri, "step_outline", sStepOutlineProjectionMap, projection, selection, selectionArgs, sortOrder);
            case STEP_OUTLINE_ID:
                id = uri.getPathSegments().get(1);
                selection = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(selection) ? S_ANDZUOKUOHAO + selection + ")" : "");
                return query(uri, "step_outline", sStepOutlineProjectionMap, projection, selection, selectionArgs, sortOrder);
                
            case STEP_DETAIL:
            	return query(uri, "step_detail", sStepDetailProjectionMap, projection, selection, selectionArgs, sortOrder);
            case STEP_DETAIL_ID:
                id = uri.getPathSegments().get(1);
                // Same narrowing for step_detail/#, with sStepDetailProjectionMap.
                selection = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(selection) ? S_ANDZUOKUOHAO + selection + ")" : "");
                return query(uri, "step_detail", sStepDetailProjectionMap, projection, selection, selectionArgs, sortOrder);

            case TRACE_POINTS:
            	return query(uri, "trace_points", sTracePointsProjectionMap, projection, selection, selectionArgs, sortOrder);
            case TRACE_POINTS_ID:
                id = uri.getPathSegments().get(1);
                // Same narrowing for trace_points/#, the last item case, with
                // sTracePointsProjectionMap.
                selection = "_id" + S_DENHAO + id + ( !TextUtils.isEmpty(selection) ? S_ANDZUOKUOHAO + selection + ")" : "");
                return query(uri, "trace_points", sTracePointsProjectionMap, projection, selection, selectionArgs, sortOrder);
            default:
                // Unlike delete and update, the exception text includes the URI that failed to
                // match.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
	}

	/**
	 * Returns the count from the base update overload. In every case initialValues goes through
	 * ensureContentValues before the where clause is built, and item paths get the same "_id="
	 * narrowing as delete and query.
	 */
	@Override
	public int update(Uri uri, ContentValues initialValues, String where,
			String[] whereArgs) {
	    
		// Assigned in each case before use; there is no code path that reads it unset.
		ContentValues values ;
		
		switch (sUriMatcher.match(uri)) {
    		case ROLEDETAILS:
    		    values = ensureContentValues(initialValues);
    		    return update(uri, "roledetail", values , where, whereArgs);
    		case ROLEDETAIL_ID:
    		    values = ensureContentValues(initialValues);
    		    // Each item case declares its own local (typeId, typeId1 up to typeId10) because a
    		    // local declared in one case stays in scope for the rest of the switch, so reusing
    		    // one name would not compile.
    		    String typeId = uri.getPathSegments().get(1);
    		    where = "_id" + S_DENHAO + typeId + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
    		    return update(uri, "roledetail", values, where, whereArgs);
    		    
    		case PICTURENOTE:
    		    values = ensureContentValues(initialValues);
    		    return update(uri, "picturenote", values , where, whereArgs);
    		case PICTURENOTE_ID:
    		    values = ensureContentValues(initialValues);
    		    String typeId1 = uri.getPathSegments().get(1);
    		    where = "_id" + S_DENHAO + typeId1 + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
    		    return update(uri, "picturenote", values, where, whereArgs);
    		    
    		case ESRECORD:
    		    values = ensureContentValues(initialValues);
    		    return update(uri, "esrecord", values , where, whereArgs);
    		case ESRECORD_ID:
    		    // ESRECORD_ID builds its clause the same way, from typeId2.
    		    values = ensureContentValues(initialValues);
    		    String typeId2 = uri.getPathSegments().get(1);
    		    where = "_id" + S_DENHAO + typeId2 + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
    		    return update(uri, "esrecord", values, where, whereArgs);
    		    
    		case ALCOHOLRECORD:
    		    values = ensureContentValues(initialValues);
    		    return update(uri, "alcoholrecord", values , where, whereArgs);
    		case ALCOHOLRECORD_ID:
    		    values = ensureContentValues(initialValues);
    		    String typeId3 = uri.getPathSegments().get(1);
    		    where = "_id" + S_DENHAO + typeId3 + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
    		    return update(uri, "alcoholrecord", values, where, whereArgs);
    		    
    		case STEPRECORD:
    		    values = ensureContentValues(initialValues);
    		    return update(uri, "steprecord", values , where, whereArgs);
    		case STEPRECORD_ID:
    		    values = ensureContentValues(initialValues);
    		    String typeId4 = uri.getPathSegments().get(1);
    		    where = "_id" + S_DENHAO + typeId4 + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
    		    return update(uri, "steprecord", values, where, whereArgs);

    		// Collection updates pass where as given; a null where goes to the base overload
    		// unchanged.
    		case SELECTRECORD:
    		    values = ensureContentValues(initialValues);
    		    return update(uri, "selectrecord", values , where, whereArgs);
    		case SELECTRECORD_ID:
    		    values = ensureContentValues(initialValues);
    		    String typeId5 = uri.getPathSegments().get(1);
    		    where = "_id" + S_DENHAO + typeId5 + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
    		    return update(uri, "selectrecord", values, where, whereArgs);
    		    
    		// The regist cases update the regist table.
    		case REGISTLOGIN:
    			values = ensureContentValues(initialValues);
    			return update(uri, "regist", values, where, whereArgs);
    	    case REGISTLOGIN_ID:
    		    values = ensureContentValues(initialValues);
    		    String typeId6 = uri.getPathSegments().get(1);
    		    where = "_id" + S_DENHAO + typeId6 + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
    		    return update(uri, "regist", values, where, whereArgs);
    		case BASE_USER_INFO:
    			values = ensureContentValues(initialValues);
    			return update(uri, "base_user_info", values, where, whereArgs);
    		case BASE_USER_INFO_ID:
    		    // Same narrowing for base_user_info/#, with typeId7.
    		    values = ensureContentValues(initialValues);
    		    String typeId7 = uri.getPathSegments().get(1);
    		    where = "_id" + S_DENHAO + typeId7 + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
    		    return update(uri, "base_user_info", values, where, whereArgs);
    		case STEP_OUTLINE:
    			values = ensureContentValues(initialValues);
    			return update(uri, "step_outline", values, where, whereArgs);
    		case STEP_OUTLINE_ID:
    		    values = ensureContentValues(initialValues);
    		    String typeId8 = uri.getPathSegments().get(1);
    		    where = "_id" + S_DENHAO + typeId8 + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
    		    return update(uri, "step_outline", values, where, whereArgs);
    		case STEP_DETAIL:
    			values = ensureContentValues(initialValues);
    			return update(uri, "step_detail", values, where, whereArgs);
    		case STEP_DETAIL_ID:
    		    values = ensureContentValues(initialValues);
    		    String typeId9 = uri.getPathSegments().get(1);
    		    where = "_id" + S_DENHAO + typeId9 + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
    		    return update(uri, "step_detail", values, where, whereArgs);
    		case TRACE_POINTS:
    			values = ensureContentValues(initialValues);
    			return update(uri, "trace_points", values, where, whereArgs);
    		case TRACE_POINTS_ID:
    		    // Same narrowing for trace_points/#, with typeId10, the last declared local.
    		    values = ensureContentValues(initialValues);
    		    String typeId10 = uri.getPathSegments().get(1);
    		    where = "_id" + S_DENHAO + typeId10 + ( !TextUtils.isEmpty(where) ? S_ANDZUOKUOHAO + where + ")" : "");
    		    return update(uri, "trace_points", values, where, whereArgs);
    		    // Unmatched codes throw IllegalArgumentException with no message, as in delete.
    		    default:
    			throw new IllegalArgumentException();
		}
	}
}
