/*
 * Defines the contract for a health-data content provider that serves every URI under one
 * authority. Each nested class describes one table. It gives the table name, builds a collection
 * URI and a single-row URI from the shared AUTHORITY, and lists the table's column names as string
 * constants. None of the classes hold mutable state or can be instantiated, and each class's URI
 * fields are computed once, when that nested class is first loaded. getContentUri builds any other
 * URI under the same authority from a caller's path. Every nested class implements BaseColumns, so
 * each table also inherits the standard _ID ("_id") and _COUNT ("_count") column names.
 */
package com.zenlalio.android.health.provider;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * 简介: 根权限
 */
public final class Health {

    /**
     * Host part of every URI built here. All nested classes concatenate it directly, so changing
     * it moves every CONTENT_URI and CONTENT_ID_URI at once. A content resolver routes by
     * authority, so this string has to match what the provider declares, or none of these URIs
     * will reach it.
     */
    public static final String AUTHORITY = "com.zenlalio.android.provider.health";

    /**
     * The private constructor blocks instantiation, so the outer class is used only for its static
     * members and the nested contract classes.
     */
    private Health() {

    }

    public static Uri getContentUri(String path) {
        StringBuilder builder = new StringBuilder();
        builder.append("content://").append(AUTHORITY);

        // TextUtils.isEmpty is true for both null and "", so neither value reaches trim() and a
        // null path cannot cause a NullPointerException here. The check runs before trimming, so a
        // path of only spaces passes it, trims to "", and the else branch then yields a URI that
        // ends in a single "/".
        if (!TextUtils.isEmpty(path)) {
            path = path.trim();

            // Keeps the separator single in the normal case: "/steps" is appended as it is, while
            // "steps" gets a "/" added first. Only one leading slash is tested for, so "//steps"
            // is appended unchanged with both slashes.
            if (path.startsWith("/")) {
                builder.append(path);
            } else {
                builder.append("/").append(path);
            }
        }

        // The path is not percent-encoded before parsing. Under standard URI syntax, a "?" or "#"
        // inside the caller's path would make the rest of it read as a query or fragment rather
        // than as path.
        return Uri.parse(builder.toString());
    }
    /**
     * 紧急呼叫角色表
     */
    public static final class RoleDetail implements BaseColumns {

        /**
         * The private constructor keeps RoleDetail a pure holder of constants. Callers use its
         * TABLE_NAME, URIs and column names statically.
         */
        private RoleDetail() {

        }

        /**
         * Collection path for the roledetail table. It is private and used only to build
         * CONTENT_URI. Its value without the leading slash equals TABLE_NAME, so the URI path and
         * the table name stay in step only as long as both literals are edited together.
         */
        private static final String PATH_ROLE_DETAIL = "/roledetail";
        /**
         * Single-row pattern, in which the trailing "#" stands where a numeric row id goes. With
         * NOTE_ID_PATH_POSITION set to 1, a concrete row URI such as .../roledetail/7 has the path
         * segments ["roledetail", "7"], so segment index 1 is the id "7".
         */
        private static final String PATH_ROLE_DETAIL_ID = "/roledetail/#";

        /**
         * scheme
         */
        private static final String SCHEME = "content://";

        /**
         * 所在数据库的表名
         */
        public static final String TABLE_NAME = "roledetail";

        /**
         * 用于获取该表的Uri
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ROLE_DETAIL);

        /**
         * 获取具体某条记录的URI
         */
        public static final Uri CONTENT_ID_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ROLE_DETAIL_ID);

        /**
         * id path segment 的位置
         */
        public static final int NOTE_ID_PATH_POSITION = 1;

        /**
         * 编辑次数
         */
        public static final String COLUMN_NAME_EDIT_COUNT = "edit_count";

        /**
         * 用户meid
         */
        public static final String COLUMN_NAME_USER_ID = "user_id";

        /**
         * 同步标志
         */
        public static final String COLUMN_NAME_SYNC = "sync";
        /**
         * 可贵云通讯账号
         */
        public static final String COLUMN_NAME_COOLYUN_ID = "coolyun_id";

        /**
         * 图片地址
         */
        public static final String COLUMN_NAME_IMAGE = "image";

        /**
         * 图片类型
         */
        public static final String COLUMN_NAME_IMAGE_TYPE = "image_type";

        /**
         * 用户名
         */
        public static final String COLUMN_NAME_USER_NAME = "username";

        /**
         * 姓名
         */
        public static final String COLUMN_NAME_REAL_NAME = "realname";

        /**
         * 性别
         */
        public static final String COLUMN_NAME_SEX = "sex";

        /**
         * 身高
         */
        public static final String COLUMN_NAME_STATURE = "stature";

        /**
         * 年龄
         */
        public static final String COLUMN_NAME_AGE = "age";

        /**
         * 体重
         */
        public static final String COLUMN_NAME_WEIGHT = "weight";

        /**
         * 紧急联系人姓名
         */
        public static final String COLUMN_NAME_EMERGENCY_CONTACT = "emergency_contact";

        /**
         * 紧急联系人手机
         */
        public static final String COLUMN_NAME_EMERGENCY_PHONE = "emergency_phone";

        /**
         * 额外备注
         */
        public static final String COLUMN_NAME_ALLERGIC_OTHER = "allergic_othername";

        /**
         * 生日
         */
        public static final String COLUMN_NAME_BIRTHDAY = "birthday";

        /**
         * 血型
         */
        public static final String COLUMN_NAME_ABO_BLOOD = "aboblood";

        /**
         * 地址
         */
        public static final String COLUMN_NAME_HOME_ADDRESS = "home_address";

        /**
         * 手机号码
         */
        public static final String COLUMN_NAME_MOBILE = "mobile";

        /**
         * 固定电话
         */
        public static final String COLUMN_NAME_TELEPHONE = "telephone";

        /**
         * 过敏史
         */
        public static final String COLUMN_NAME_ALLERGIC = "allergic";

        /**
         * 高血压血压上 血压信息  血压上
         */
        public static final String COLUMN_NAME_BLOOD_PRESSURE_UP = "blood_pressure_up";

        /**
         * 高血压血压下
         */
        public static final String COLUMN_NAME_BLOOD_PRESSURE_LOW = "blood_pressure_low";

        /**
         * 脉搏
         */
        public static final String COLUMN_NAME_PULSE = "pulse";

        /**
         * 心率
         */
        public static final String COLUMN_NAME_HEART_RATE = "heart_rate";

        /**
         * 腰臀比-腰围
         */
        public static final String COLUMN_NAME_WAISTLINE = "waistline";


        /**
         * 腰臀比-臀围
         */
        public static final String COLUMN_NAME_HIPLINE = "hipline";

        /**
         * 邮箱
         */
        public static final String COLUMN_NAME_EMAIL = "email";

        /**
         * 国家
         */
        public static final String COLUMN_NAME_COUNTRY = "country";

        /**
         * 工作
         */
        public static final String COLUMN_NAME_JOB = "job";

        /**
         * 婚姻  -1是保密
         */
        public static final String COLUMN_NAME_MARRIED = "married";

        /**
         * 证件编号(身份证)-号码
         */
        public static final String COLUMN_NAME_ID_CARD_NUM = "idcard_num";

        /**
         * 证件类型(身份证)
         */
        public static final String COLUMN_NAME_ID_CARD_TYPE = "idcard_type";

        /**
         * 邮编
         */
        public static final String COLUMN_NAME_POSTAL_CODE = "postal_code";

        /**
         * 民族
         */
        public static final String COLUMN_NAME_NATION = "nation";

        /**
         * 出生地
         */
        public static final String COLUMN_NAME_BIRTH_PLACE = "birth_place";

        /**
         * 服务类型
         */
        public static final String COLUMN_NAME_SERVICE_TYPE = "service_type";

        /**
         * 服务开始时间
         */
        public static final String COLUMN_NAME_SERVICE_STARTTIME = "service_starttime";

        /**
         * 服务结束时间
         */
        public static final String COLUMN_NAME_SERVICE_ENDTIME = "service_endtime";

        /**
         * 服务内容
         */
        public static final String COLUMN_NAME_SERVICE_CONTENT = "service_content";

        /**
         * vip 种类
         */
        public static final String COLUMN_NAME_VIP_TYPE = "vip_type";

        /**
         * vip等级
         */
        public static final String COLUMN_NAME_VIP_LEVEL = "vip_level";

        /**
         * 订单数量
         */
        public static final String COLUMN_NAME_ORDER = "order_num";

        /**
         * deleted记录
         */
        public static final String COLUMN_NAME_DELETED = "deleted";

        /**
         * 记录创建时间
         */
        public static final String COLUMN_NAME_CREATE_TIME = "create_time";

        /**
         * 最后编辑时间
         */
        public static final String COLUMN_NAME_EDIT_TIME = "edit_time";
    }

    /**
     * 图片
     */
    public static final class PictureNote implements BaseColumns {

        /**
         * The private constructor keeps PictureNote a constant holder, like the other nested
         * contract classes.
         */
        private PictureNote() {

        }

        /**
         * These constants reuse the names from RoleDetail but hold "picturenote" paths. Each pair
         * is private to its own nested class, so the identical names do not clash, and only the
         * values decide which URIs are built.
         */
        private static final String PATH_ROLE_DETAIL = "/picturenote";
        /**
         * Row-id pattern for picturenote. As in the other classes, the id is expected at path
         * segment 1, for example "3" in .../picturenote/3.
         */
        private static final String PATH_ROLE_DETAIL_ID = "/picturenote/#";

        /**
         * scheme
         */
        private static final String SCHEME = "content://";

        /**
         * 所在数据库的表名
         */
        public static final String TABLE_NAME = "picturenote";

        /**
         * 用于获取该表的Uri
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ROLE_DETAIL);

        /**
         * 获取具体某条记录的URI
         */
        public static final Uri CONTENT_ID_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ROLE_DETAIL_ID);


        /**
         * id path segment 的位置
         */
        public static final int NOTE_ID_PATH_POSITION = 1;

        /**
         * 文件名
         */
        public static final String COLUMN_NAME_FILE_NAME = "file_name";

        /**
         * 文件地址
         */
        public static final String COLUMN_NAME_FILE_URL = "file_url";

        /**
         * 外链地址
         */
        public static final String COLUMN_NAME_LINK_URL = "link_url";


        /**
         * notice关键所对应的index
         */
        public static final String COLUMN_NAME_NOTE_INDEX = "note_index";

        /**
         * 文件md5
         */
        public static final String COLUMN_NAME_MD5 = "md5";

        /**
         * 开始时间
         */
        public static final String COLUMN_NAME_START_TIME = "start_time";

        /**
         * 结束时间(同步的时候用)
         */
        public static final String COLUMN_NAME_END_TIME = "end_time";


    }

    /**
     * Contract for the selectrecord table, which stores a record id, a record type and a user id
     * in each row, with the same URI layout as the other tables. Its user column is the string
     * "user_id", the same value several other tables use, so a projection or selection built from
     * any of those constants names the same column text.
     */
    public static final class SelectRecord implements BaseColumns {

        /**
         * The private constructor prevents instances, so SelectRecord only supplies static
         * constants.
         */
        private SelectRecord() {

        }

        /**
         * Collection path for selectrecord, used only to build CONTENT_URI. Its text without the
         * slash matches TABLE_NAME.
         */
        private static final String PATH_SELECT_DETAIL = "/selectrecord";
        /**
         * Row-id form of the selectrecord path. For .../selectrecord/12, path segment 1 is "12",
         * which matches NOTE_ID_PATH_POSITION.
         */
        private static final String PATH_SELECT_DETAIL_ID = "/selectrecord/#";

        /**
         * scheme
         */
        private static final String SCHEME = "content://";

        /**
         * 所在数据库的表名
         */
        public static final String TABLE_NAME = "selectrecord";

        /**
         * 用于获取该表的Uri
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_SELECT_DETAIL);

        /**
         * 获取具体某条记录的URI
         */
        public static final Uri CONTENT_ID_URI = Uri.parse(SCHEME + AUTHORITY + PATH_SELECT_DETAIL_ID);


        /**
         * id path segment 的位置
         */
        public static final int NOTE_ID_PATH_POSITION = 1;
        /**
         * 绿通记录id
         */
        public static final String COLUMN_SELECT_RECORD_ID = "record_id";

        /**
         * 绿通记录type
         */
        public static final String COLUMN_SELECT_RECORD_TYPE = "record_type";

        /**
         * 用户id
         */
        public static final String COLUMN_SELECT_USER_ID = "user_id";

    }

    /**
     * 记步
     */
    public static final class StepRecord implements BaseColumns {

        /**
         * The private constructor prevents instances of StepRecord, which only holds constants.
         */
        private StepRecord() {

        }

        /**
         * Collection path for steprecord, which is a different table from step_detail and
         * step_outline even though all three carry step data. Its UUID column uses the same
         * string, "steps_id", as StepDetail, StepOutLine and TracePoints.
         */
        private static final String PATH_STEP_DETAIL = "/steprecord";
        /**
         * Row-id pattern for steprecord, with the id expected at path segment 1.
         */
        private static final String PATH_STEP_DETAIL_ID = "/steprecord/#";

        /**
         * scheme
         */
        private static final String SCHEME = "content://";

        /**
         * 所在数据库的表名
         */
        public static final String TABLE_NAME = "steprecord";

        /**
         * 用于获取该表的Uri
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_STEP_DETAIL);

        /**
         * 获取具体某条记录的URI
         */
        public static final Uri CONTENT_ID_URI = Uri.parse(SCHEME + AUTHORITY + PATH_STEP_DETAIL_ID);


        /**
         * id path segment 的位置
         */
        public static final int NOTE_ID_PATH_POSITION = 1;

        /**
         * UUID
         */
        public static final String COLUMN_STEP_ID = "steps_id";

        /**
         * 用户id,也可能是设备号
         */
        public static final String COLUMN_STEP_USER_ID = "user_id";

        /**
         * 开始时间
         */
        public static final String COLUMN_STEP_START_TIME = "start_time";

        /**
         * 创建时间
         */
        public static final String COLUMN_STEP_CREATE_TIME = "create_time";

        /**
         * 步数
         */
        public static final String COLUMN_STEP = "step";

        /**
         * 计时时间
         */
        public static final String COLUMN_TIME_COST = "time_cost";

        /**
         * 气压
         */
        public static final String COLUMN_AIR_PRESSURE = "ap";

        /**
         * 同步标志
         */
        public static final String COLUMN_STEP_NEED_SYNC = "sync";

        /**
         * deleted记录
         */
        public static final String COLUMN_STEP_DELETED = "deleted";

    }

    /**
     * 酒精波
     */
    public static final class AlcoholRecord implements BaseColumns {

        /**
         * The private constructor prevents instances of AlcoholRecord, which only holds constants.
         */
        private AlcoholRecord() {

        }

        /**
         * Collection path for alcoholrecord, used only to build CONTENT_URI. Apart from the slash
         * it equals TABLE_NAME. Like the other measurement tables, this one keeps its own UUID,
         * user, create-time, sync and deleted columns, named by this class's constants.
         */
        private static final String PATH_ALCOHOL_DETAIL = "/alcoholrecord";
        /**
         * Row-id pattern for alcoholrecord. A URI such as .../alcoholrecord/4 has the id "4" at
         * path segment 1.
         */
        private static final String PATH_ALCOHOL_DETAIL_ID = "/alcoholrecord/#";

        /**
         * scheme
         */
        private static final String SCHEME = "content://";

        /**
         * 所在数据库的表名
         */
        public static final String TABLE_NAME = "alcoholrecord";

        /**
         * 用于获取该表的Uri
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ALCOHOL_DETAIL);

        /**
         * 获取具体某条记录的URI
         */
        public static final Uri CONTENT_ID_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ALCOHOL_DETAIL_ID);


        /**
         * id path segment 的位置
         */
        public static final int NOTE_ID_PATH_POSITION = 1;

        /**
         * UUID
         */
        public static final String COLUMN_ALCOHOL_ID = "alcohol_id";

        /**
         * 用户id,也可能是设备号
         */
        public static final String COLUMN_ALCOHOL_USER_ID = "user_id";

        /**
         * 创建时间
         */
        public static final String COLUMN_ALCOHOL_CREATE_TIME = "create_time";

        /**
         * 酒精浓度
         */
        public static final String COLUMN_AlCOHOL_VALUE = "alcohol_value";
        /**
         * 同步标志
         */
        public static final String COLUMN_ALCOHOL_NEED_SYNC = "sync";

        /**
         * deleted记录
         */
        public static final String COLUMN_ALCOHOL_DELETED = "deleted";

    }

    /**
     * 血氧
     */
    public static final class ESRecord implements BaseColumns {

        /**
         * The private constructor prevents instances of ESRecord, which only holds constants.
         */
        private ESRecord() {

        }

        /**
         * Collection path for the esrecord table. Each row stores three separate value columns,
         * spo_value, hr_value and pr_value, next to its "spo_id" UUID and its user, time, sync and
         * deleted columns.
         */
        private static final String PATH_ES_DETAIL = "/esrecord";
        /**
         * Row-id pattern for esrecord, with the id read from path segment 1.
         */
        private static final String PATH_ES_DETAIL_ID = "/esrecord/#";

        /**
         * scheme
         */
        private static final String SCHEME = "content://";

        /**
         * 所在数据库的表名
         */
        public static final String TABLE_NAME = "esrecord";

        /**
         * 用于获取该表的Uri
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ES_DETAIL);

        /**
         * 获取具体某条记录的URI
         */
        public static final Uri CONTENT_ID_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ES_DETAIL_ID);


        /**
         * id path segment 的位置
         */
        public static final int NOTE_ID_PATH_POSITION = 1;

        /**
         * UUID
         */
        public static final String COLUMN_ES_ID = "spo_id";

        /**
         * 用户id,也可能是设备号
         */
        public static final String COLUMN_ES_USER_ID = "user_id";

        /**
         * 创建时间
         */
        public static final String COLUMN_ES_CREATE_TIME = "create_time";

        /**
         * spo 值
         */
        public static final String COLUMN_SPO_VALUE = "spo_value";

        /**
         * hr 值
         */
        public static final String COLUMN_HR_VALUE = "hr_value";

        /**
         * pr 值
         */
        public static final String COLUMN_PR_VALUE = "pr_value";
        /**
         * 同步标志
         */
        public static final String COLUMN_ES_NEED_SYNC = "sync";

        /**
         * deleted记录
         */
        public static final String COLUMN_ES_DELETED = "deleted";

    }

    /**
     * 注册登录信息
     */
    public static final class RegistLogin implements BaseColumns {

        /**
         * The private constructor prevents instances of RegistLogin, which only holds constants.
         */
        private RegistLogin() {

        }

        /**
         * Collection path for the regist table, which holds login rows (id, channel, name, key,
         * MEID, head URL, time, type and sync flag). Its column constants have no table prefix in
         * their string values, so "sync" here is the same text as the sync column in the step and
         * measurement tables.
         */
        private static final String PATH_REGIST_DETAIL = "/regist";
        /**
         * Row-id pattern for regist, with the id at path segment 1.
         */
        private static final String PATH_REGIST_DETAIL_ID = "/regist/#";

        /**
         * scheme
         */
        private static final String SCHEME = "content://";

        /**
         * 所在数据库的表名
         */
        public static final String TABLE_NAME = "regist";

        /**
         * 用于获取该表的Uri
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_REGIST_DETAIL);

        /**
         * 获取具体某条记录的URI
         */
        public static final Uri CONTENT_ID_URI = Uri.parse(SCHEME + AUTHORITY + PATH_REGIST_DETAIL_ID);


        /**
         * id path segment 的位置
         */
        public static final int NOTE_ID_PATH_POSITION = 1;

        /**
         * 登录id
         */
        public static final String COLUMN_LOGIN_ID = "login_id";

        /**
         * 登录渠道
         */
        public static final String COLUMN_LOGIN_CHANNEL = "login_channel";

        /**
         * 登录名字
         */
        public static final String COLUMN_LOGIN_NAME = "login_name";

        /**
         * 登录秘钥
         */
        public static final String COLUMN_LOGIN_KEY = "login_key";
        /**
         * 登录MEID
         */
        public static final String COLUMN_LOGIN_MEID = "login_meid";

        /**
         * 登录uri head
         */
        public static final String COLUMN_LOGIN_HEAD_URL = "login_head_url";

        /**
         * 同步标志
         */
        public static final String COLUMN_SYNC = "sync";

        /**
         * 登录时间
         */
        public static final String COLUMN_LOGIN_TIME = "login_time";

        /**
         * 登录手段
         */
        public static final String COLUMN_LOGIN_TYPE = "login_type";
    }

    /**
     * 用户基本信息
     */
    public static final class BaseUserInfo implements BaseColumns {

        /**
         * The private constructor prevents instances of BaseUserInfo, which only holds constants.
         */
        private BaseUserInfo() {

        }

        /**
         * Collection path for base_user_info. This path and the one for step tables further down
         * use underscores inside the name, so here too the path text equals TABLE_NAME. The
         * channel column is documented with the codes 1 to 4, so any new channel would need a new
         * code alongside these.
         */
        private static final String PATH_BASE_USER_INFO = "/base_user_info";
        /**
         * Row-id pattern for base_user_info. For .../base_user_info/2, path segment 1 is "2",
         * because "base_user_info" stays a single segment.
         */
        private static final String PATH_BASE_USER_INFO_ID = "/base_user_info/#";

        /**
         * scheme
         */
        private static final String SCHEME = "content://";

        /**
         * 所在数据库的表名
         */
        public static final String TABLE_NAME = "base_user_info";

        /**
         * 用于获取该表的Uri
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_BASE_USER_INFO);

        /**
         * 获取具体某条记录的URI
         */
        public static final Uri CONTENT_ID_URI = Uri.parse(SCHEME + AUTHORITY + PATH_BASE_USER_INFO_ID);


        /**
         * id path segment 的位置
         */
        public static final int NOTE_ID_PATH_POSITION = 1;

        /**
         * 华为或者可贵云cid
         */
        public static final String COLUMN_BASE_ID = "cid";

        /**
         * 登录id
         */
        public static final String COLUMN_BASE_LOGINID = "loginid";

        /**
         * 性别
         */
        public static final String COLUMN_BASE_SEX = "sex";
        /**
         * 生日
         */
        public static final String COLUMN_BASE_BIRTHDAY = "birthday";

        /**
         * 身高
         */
        public static final String COLUMN_BASE_STATURE = "stature";

        /**
         * 体重
         */
        public static final String COLUMN_BASE_WEITHT = "weight";

        /**
         * 当前记录目标步数
         */
        public static final String COLUMN_BASE_STEPSTARGET = "steptarget";


        /**
         * 当前目前同步渠道 1-坚果 2-华为sdk 3-华为wifi 4-可贵云
         */
        public static final String COLUMN_BASE_CHANNEL = "channel";

        /**
         * 当前sdk手机端型号
         */
        public static final String COLUMN_BASE_MODEL = "model";

        /**
         * 同步标志
         */
        public static final String COLUMN_SYNC = "sync";

        /**
         * 编辑时间
         */
        public static final String COLUMN_BASE_EDITTIME = "edittime";

    }

    /**
     * 记步详情表
     */
    public static final class StepDetail implements BaseColumns {

        /**
         * The private constructor prevents instances of StepDetail, which only holds constants.
         */
        private StepDetail() {

        }

        /**
         * The constant names read SETP, but the values are "step_detail" paths. Each row records a
         * per-kilometre start and end time, together with year and month columns, under the shared
         * "steps_id" UUID column.
         */
        private static final String PATH_SETP_DETAIL = "/step_detail";
        /**
         * Row-id pattern for step_detail, with the id expected at path segment 1.
         */
        private static final String PATH_SETP_DETAIL_ID = "/step_detail/#";

        /**
         * scheme
         */
        private static final String SCHEME = "content://";

        /**
         * 所在数据库的表名
         */
        public static final String TABLE_NAME = "step_detail";

        /**
         * 用于获取该表的Uri
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_SETP_DETAIL);

        /**
         * 获取具体某条记录的URI
         */
        public static final Uri CONTENT_ID_URI = Uri.parse(SCHEME + AUTHORITY + PATH_SETP_DETAIL_ID);

        /**
         * id path segment 的位置
         */
        public static final int NOTE_ID_PATH_POSITION = 1;

        /**
         * UUID
         */
        public static final String COLUMN_UUID = "steps_id";

        /**
         * 用户id或者设备id
         */
        public static final String COLUMN_USER_ID = "user_id";

        /**
         * 1公里开始时间
         */
        public static final String COLUMN_1KM_START_TIME = "km_start_time";

        /**
         * 1公里结束时间
         */
        public static final String COLUMN_1KM_END_TIME = "km_end_time";
        /**
         * 年
         */
        public static final String COLUMN_YEAR = "year";
        /**
         * 月份
         */
        public static final String COLUMN_MONTH = "month";

    }

    /**
     * 记步表
     */
    public static final class StepOutLine implements BaseColumns {

        /**
         * The private constructor prevents instances of StepOutLine, which only holds constants.
         */
        private StepOutLine() {

        }

        /**
         * Collection path for step_outline, the summary table with distance, calorie, altitude,
         * time range, target percent and time span columns. It also carries year and month columns
         * with the same names as StepDetail's, so the same constant strings work for either table.
         */
        private static final String PATH_SETP_OUTLINE = "/step_outline";
        /**
         * Row-id pattern for step_outline, with the id at path segment 1.
         */
        private static final String PATH_SETP_OUTLINE_ID = "/step_outline/#";

        /**
         * scheme
         */
        private static final String SCHEME = "content://";

        /**
         * 所在数据库的表名
         */
        public static final String TABLE_NAME = "step_outline";

        /**
         * 用于获取该表的Uri
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_SETP_OUTLINE);

        /**
         * 获取具体某条记录的URI
         */
        public static final Uri CONTENT_ID_URI = Uri.parse(SCHEME + AUTHORITY + PATH_SETP_OUTLINE_ID);

        /**
         * id path segment 的位置
         */
        public static final int NOTE_ID_PATH_POSITION = 1;

        /**
         * UUID
         */
        public static final String COLUMN_UUID = "steps_id";

        /**
         * 用户id或者设备id
         */
        public static final String COLUMN_USER_ID = "user_id";

        /**
         * 距离
         */
        public static final String COLUMN_KILOMETER = "kilometer";

        /**
         * 卡路里
         */
        public static final String COLUMN_CALORIE = "calorie";

        /**
         * 海拔
         */
        public static final String COLUMN_ALTITUDE = "altitude";

        /**
         * 开始时间
         */
        public static final String COLUMN_START_TIME = "start_time";

        /**
         * 结束时间
         */
        public static final String COLUMN_END_TIME = "end_time";

        /**
         * 年
         */
        public static final String COLUMN_YEAR = "year";

        /**
         * 月份
         */
        public static final String COLUMN_MONTH = "month";

        /**
         * 目标百分比
         */
        public static final String COLUMN_TARGET_PERCENT = "target_percent";

        /**
         * 用时 历史是表示运动时长,目前是运动时间段
         */
        public static final String COLUMN_TIME_SPAN = "time_span";

        /**
         * 是否有详情
         */
        public static final String COLUMN_SETP = "setp_type";

        /**
         * 是否同步
         */
        public static final String COLUMN_SYNC = "sync";
    }

    /**
     * 轨迹点表
     */
    public static final class TracePoints implements BaseColumns {

        /**
         * The private constructor prevents instances of TracePoints, which only holds constants.
         */
        private TracePoints() {

        }

        /**
         * Collection path for trace_points, where each row stores one longitude and latitude pair
         * under the "steps_id" UUID and "user_id" columns. Both column names are the same strings
         * the step tables use.
         */
        private static final String PATH_TRACE_POINTS = "/trace_points";
        /**
         * Row-id pattern for trace_points. As in every other class here, NOTE_ID_PATH_POSITION of
         * 1 selects the id segment that follows the table name.
         */
        private static final String PATH_TRACE_POINTS_ID = "/trace_points/#";

        /**
         * scheme
         */
        private static final String SCHEME = "content://";

        /**
         * 所在数据库的表名
         */
        public static final String TABLE_NAME = "trace_points";

        /**
         * 用于获取该表的Uri
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_TRACE_POINTS);

        /**
         * 获取具体某条记录的URI
         */
        public static final Uri CONTENT_ID_URI = Uri.parse(SCHEME + AUTHORITY + PATH_TRACE_POINTS_ID);

        /**
         * id path segment 的位置
         */
        public static final int NOTE_ID_PATH_POSITION = 1;

        /**
         * UUID
         */
        public static final String COLUMN_TP_UUID = "steps_id";

        /**
         * 用户id或者设备id
         */
        public static final String COLUMN_TP_USER_ID = "user_id";

        /**
         * 经度
         */
        public static final String COLUMN_TP_LONGITUDE = "longitude";

        /**
         * 纬度
         */
        public static final String COLUMN_TP_LATITUDE = "latitude";
    }
}
