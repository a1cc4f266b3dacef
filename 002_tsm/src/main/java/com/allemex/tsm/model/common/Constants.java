/*
 * Collects shared codes as implicitly public static final interface fields. They cover on/off and
 * result flags, type codes for servers, devices, video wall items and configuration objects,
 * mapping and database change notification codes, schedule kinds and their sub-values, request
 * states, camera type bits and monitoring kinds. The numeric types vary from group to group
 * (short, int and long), and several codes reuse one value, so a value alone doesn't always tell
 * which constant produced it.
 */
package com.allemex.tsm.model.common;

public interface Constants {
	/**
	 * ON and SUCCESS share the value 1, and OFF and FAIL share 0.
	 */
	public static final short ON = 1;
	public static final short OFF = 0;

	public static final short SUCCESS = 1;
	public static final short FAIL = 0;

	public static final short ASSIGN = 1;
	public static final short UN_ASSIGN = 4;

	public static final String KEY_RESULT_CODE = "RESULT_CODE";
	public static final String KEY_MESSAGE = "MESSAGE";

	/**
	 * These equal CAMERA_TYPE_IMMERVISION and CAMERA_TYPE_FISHEYE below, at 256 and 512.
	 */
	public static final long CHANNEL_SUBTYPE_IMMERVISION_PANOMORPH = 256;
	public static final long CHANNEL_SUBTYPE_IMMERVISION_FISHEYE = 512;

	public static final short EXPIRE_TIME_MILL = 105;

	public static final short OS_TYPE_UNDEFINED = 0;
	public static final short OS_TYPE_LINUX = 1;
	public static final short OS_TYPE_WINDOWS = 2;

	public static final short SSM_SI = 100;
	public static final short SSM_PROMOTION = 101;

	public static final long NONE_TYPE = 0;
	public static final long SITE_TYPE = 1;

	/**
	 * Server types run from 0x1000 (4096) to 0x1009 (4105) but are declared out of numeric order.
	 * EXTERNAL_SERVER_TYPE continues the run at 0x100A but is an int, and EXTERNAL_TYPE and
	 * CMS_DEVICE_MAPPING further down reuse 4096.
	 */
	public static final long SYSTEM_TYPE = 4096;
	public static final long MEDIAGATEWAY_TYPE = 4097;
	public static final long AC_SERVER = 4101;
	public static final long TS_TYPE = 4100;
	public static final long SVM_VMG_TYPE = 4099;
	public static final long META_SERVER = 4103;
	public static final long SVM_DECODER_TYPE = 4098;
	public static final long VA_TYPE = 4102;
	public static final long RECORDER_SERVER = 4104;
	public static final long HA_TYPE = 4105;
	public static final int EXTERNAL_SERVER_TYPE = 0x100A;

	/**
	 * Device types count up from 0x2000 (8192) to 0x2003.
	 */
	public static final long CAMERA = 8192;
	public static final long SENSOR = 8193;
	public static final long RELAY = 8194;
	public static final long POS = 8195;

	/**
	 * Video wall types cover 0x3000 to 0x3002.
	 */
	public static final long SVM_VIDEOWALL_TYPE = 12288;
	public static final long WALL_MONITOR = 12289;
	public static final long DECODER_MONITOR = 12290;

	/**
	 * Object types count up from 0x10000001. The run continues with EVENT_INFO_NOTI_TYPE at
	 * 0x10000012, CHANNEL_EXPANSION_TYPE at 0x10000013 and FILE_TYPE at 0x10000014, which are
	 * declared elsewhere in this interface and mix int and long.
	 */
	public static final long USER_TYPE = 0x10000001;
	public static final long USER_GROUP_TYPE = 0x10000002;

	public static final long CLIENT = 0x10000003;
	public static final long EVENTACTION = 0x10000004;
	public static final long EVENTACTION_TABLE = 0x10000005;
	public static final long LAYOUT_TYPE = 0x10000006;
	public static final long SCHEDULE_TYPE = 0x10000007;
	public static final long FAVORITE = 0x10000008;
	public static final long RECORDINGSCHEDULE_TYPE = 0x10000009;
	public static final long FEDERATION_EVENT = 0x1000000a;
	public static final long FEDERATION_SITE = 0x1000000b;
	public static final long FEDERATION_REQUEST = 0x1000000c;
	public static final long GIS_SERVER = 0x1000000d;
	public static final long LDAP_SERVER = 0x1000000e;
	public static final long EMAIL_TYPE = 0x1000000f;
	public static final long BACKUP_SCHEDULE = 0x10000010;
	public static final long INTERESTING_EVENT = 0x10000011;
	public static final long FILE_TYPE = 0x10000014;

	/**
	 * In hex these values are 0x10001000 to 0x10001005, next to the object range above.
	 */
	public static final long WALL_LAYOUT = 268439552;
	public static final long WALL_SEQUENCE = 268439553;
	public static final long WALL_SPOT = 268439554;
	public static final long MONITOR_SEQUENCE = 268439555;
	public static final long MONITOR_SPOT = 268439556;
	public static final long TILE_SPOT = 268439557;

	public static final int SIREN_LIGHT_TYPE = 266;

	/**
	 * The mapping kinds run from 0x400 to 0x404.
	 */
	public static final int SITE_ORIGINAL_DEVICE_MAPPING = 0x400;
	public static final int USERGROUP_DEVICE_MAPPING = 0x401;
	public static final int USERGROUP_LAYOUT_MAPPING = 0x402;
	public static final int SITE_EXTERNAL_DEVICE_MAPPING = 0x403;
	public static final int FEDERATION_SITE_DEVICE_MAPPING = 0x404;

	public static final int CONFIG_TYPE = 0x500;
	public static final int DB_UPDATE_MSG_LIST = 0x600;
	public static final String DB_UPDATE_MSG_LIST_STR = "DBUpdateMsgList";

	public static final int EXTERNAL_TYPE = 0x1000;
	public static final int CHANNEL_EXPANSION_TYPE = 0x10000013;

	public static final short CMD_CMS_LOG_CONFIRM_Q = 163;

	public static final int ORIGINAL_DEVICE_TYPE = 0;
	public static final int EXTERNAL_DEVICE_TYPE = 1;
	public static final int DEVICE_TYPE_ALL = 2;

	/**
	 * From CMS_DB_INSERT through CMS_LICENSE_CHANGE, each code is its own power of two from 1 to
	 * 2048. They can therefore be combined with | and tested with &; for example, CMS_DB_INSERT |
	 * CMS_DB_UPDATE is 3.
	 */
	public static final int CMS_DB_INSERT = 1;
	public static final int CMS_DB_UPDATE = 2;
	public static final int CMS_DB_DELETE = 4;
	public static final int CMS_DB_INITIALIZE = 8;
	public static final int CMS_DB_IMPORT = 16;
	public static final int CMS_DEVICE_ACTIVE = 32;
	public static final int CMS_DEVICE_INACTIVE = 64;
	public static final int CMS_DEVICE_REALLOCATE = 128;

	public static final int CMS_EXTERNAL_DB_INSERT = 256;
	public static final int CMS_EXTERNAL_DB_UPDATE = 512;
	public static final int CMS_EXTERNAL_DB_DELETE = 1024;

	public static final int CMS_LICENSE_CHANGE = 2048;

	/**
	 * Among these hex codes, only CMS_DEVICE_MAPPING (0x1000) is a single bit.
	 * CMS_DB_FEDERATION_CHILD_SITE_UPD and FEDERATION_CHILD_CONNNECT both equal 0x3200.
	 */
	public static final int CMS_DB_FEDERATION_INFO_UPDATE = 0x1600;
	public static final int CMS_DB_FEDERATION_CHILD_SITE_UPD = 0x3200;
	public static final int FEDERATION_CHILD_CONNNECT = 0x3200;
	public static final int FEDERATION_CHILD_DISCONNECT = 0x6400;
	public static final int CMS_DEVICE_MAPPING = 0x1000;

	public static final int EVENT_INFO_NOTI_TYPE = 0x10000012;

	public static final int CMS_FILE_UPDATE = 0x4000;

	public static final long layoutScreenMode_CameraOnly = 1;
	public static final long layoutScreenMode_CameraAndMap = 2;
	public static final long layoutScreenMode_MapOnly = 3;

	/**
	 * The user kinds and the layout creators are separate groups that both start at 0, so a 0
	 * means federationUser or layoutByConfigManager only from context.
	 */
	public static final long federationUser = 0;
	public static final long cmsUser = 1;
	public static final long ldapUser = 2;
	public static final long layoutByConfigManager = 0;
	public static final long layoutByVMM = 1;
	public static final long layoutByMobile = 2;
	public static final long layoutByUser = 3;

	/**
	 * The schedule kinds run from 0 to 5, and the groups that follow give the sub-values for each
	 * kind.
	 */
	public static final long dailySchedule = 0;
	public static final long weeklySchedule = 1;
	public static final long monthlySchedule = 2;
	public static final long holidaySchedule = 3;
	public static final long alwaysSchedule = 4;
	public static final long noneSchedule = 5;

	public static final long dailySchedule_NormalSubType = 1;

	/**
	 * Weekdays count from 0 for Sunday. The months below count from 1 for January, unlike
	 * java.util.Calendar, whose months start at 0.
	 */
	public static final long weeklySchedule_SUN = 0;
	public static final long weeklySchedule_MON = 1;
	public static final long weeklySchedule_TUE = 2;
	public static final long weeklySchedule_WED = 3;
	public static final long weeklySchedule_THU = 4;
	public static final long weeklySchedule_FRI = 5;
	public static final long weeklySchedule_SAT = 6;

	public static final long monthlySchedule_JAN = 1;
	public static final long monthlySchedule_FEB = 2;
	public static final long monthlySchedule_MAR = 3;
	public static final long monthlySchedule_APR = 4;
	public static final long monthlySchedule_MAY = 5;
	public static final long monthlySchedule_JUN = 6;
	public static final long monthlySchedule_JUL = 7;
	public static final long monthlySchedule_AUG = 8;
	public static final long monthlySchedule_SEP = 9;
	public static final long monthlySchedule_OCT = 10;
	public static final long monthlySchedule_NOV = 11;
	public static final long monthlySchedule_DEC = 12;

	public static final long holidaySchedule_DateType = 1;
	public static final long holidaySchedule_MonthlyType = 2;
	public static final long holidaySchedule_DailyScheduleType = 3;

	public static final long alwaysSchedule_NONE = 0;

	public static final String CMS_GROUP_LEVEL = "CMS_GROUP_LEVEL";

	public static final int REQUEST_PENDING = 0;
	public static final int REQUEST_APPROVED = 1;
	public static final int REQUEST_REJECTED = 2;
	/**
	 * DEFEDERATED is -1, outside the 0 to 2 range of the other request states.
	 */
	public static final int REQUEST_DEFEDERATED = -1;

	/**
	 * Each camera type is 0 or a single bit (1, 2, 256, 512, and 0x10000 to 0x40000), so no two
	 * types share a bit.
	 */
	public static final long CAMERA_TYPE_NONE = 0;
	public static final long CAMERA_TYPE_BOX = 1;
	public static final long CAMERA_TYPE_PTZ = 2;
	public static final long CAMERA_TYPE_IMMERVISION = 256;
	public static final long CAMERA_TYPE_FISHEYE = 512;
	public static final long CAMERA_TYPE_RANGE_SHORT = 65536;
	public static final long CAMERA_TYPE_RANGEMIDDLE = 131072;
	public static final long CAMERA_TYPE_RANGELONG = 262144;

	/**
	 * The monitoring kinds run from 0 to 4.
	 */
	public static final int systemMonitoringType = 0;
	public static final int consoleMonitoringType = 1;
	public static final int configManagerMonitoringType = 2;
	public static final int mediaGatewayMonitoringType = 3;
	public static final int deviceMonitoringType = 4;

	public final static long monitoringErrDelete = 3;

	public final static int MULTILOWS_LIMITATION = 30000;

	public static final String KEY_SESSION_INFO = "sessionInfo";

	public final static long ACTION_LEVEL_DEFAULT = 1000;
	public final static long ACTION_PATROL_DEFAULT_INTERVAL = 30;

	public static final int JEDIS_PURPOSE_TIME = 3600;
}
