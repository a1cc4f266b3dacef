/*
 * Defines numeric codes and display names for event types, event sources and the per-source event
 * kinds, and turns a code pair back into its name. Each per-source enum takes its base code from
 * an EVENT_SOURCE constant and numbers its entries as offsets from that base, so the source code
 * prefixes every event code of that family. getNameEvent picks the per-source lookup by source
 * code, and each lookup scans its enum linearly and returns the first matching description. The
 * enums that read EVENT_SOURCE codes while initializing cause EVENT_SOURCE to initialize first;
 * EVENT_SOURCE reads none of them, so the order cannot loop. safeLongToInt narrows the stored
 * codes to int for every getInt.
 */
package com.allemex.tsm.model.common;

public class EventConstant {
    public static int EVENT_STATUS_NEW = 2;
    /**
     * Holds 1; other code reads it as a plain static value.
     */
    public static long SYSTEM_UID = 1;

    /**
     * The codes 3, 0 and 1 are not in declaration order, so ordinal() differs from the stored
     * code; use getInt to get the code.
     */
    public enum EVENT_TYPE {
        AUDIT_EVENT (3, "audit_event"),
        SYSTEM_EVENT (0, "system_event"),
        CUSTOM_EVENT (1, "custom_event");
        private final String description;
        private final long value;
        EVENT_TYPE(long type, String description) {
            this.description = description;
            this.value = type;
        }

        public String getDescription() {
            return description;
        }
        /**
         * The stored long goes through safeLongToInt; the values here fit in int, so the call
         * returns them unchanged.
         */
        public int getInt(){
            return safeLongToInt(value);
        }
        /**
         * Printing or string concatenation shows the description, such as "audit_event", while
         * valueOf and name() still use the constant name AUDIT_EVENT.
         */
        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Base codes for the event families; each family's derived codes stay between its own base and
     * the next larger base. For example, device codes reach 3211, below the camera base of 4000.
     */
    public enum EVENT_SOURCE {
        //audit
        EST_CONFIG_AUDIT (100, "ConfigAudit"),
        EST_USER (1000, "User"),                //console and plugin service login/logout
        EST_SYSTEM (2000, "System"),            //system start/stop/messages
        EST_DEVICE (3000,"Device"),             //device be connected
        EST_CAMERA (4000, "Camera"),            //camera event, include motion and video loss
        EST_SENSOR (5000, "Sensor"),            //sensor type
        EST_INTRUSION (5500, "Intrusion"),       //Intrusion Type
        EST_ALARMOUT (6000, "AlarmOut"),         //Alarm out event
        EST_HA (7000, "HAService"),              //HAService
        EST_AC (8000, "AccessControl"),          //AccessControl
        EST_AC_DOOR (8100, "AccessControlDoor"),
        EST_COMPONENT (9000, "Component"),          //Component
        EST_CUSTOM (10000, "Custom event types"),
        EST_VIRTUAL_SENSOR (100000, "VirtualSensor"),
        /**
         * The largest base, 20000000, is still well within int range, so getInt cannot throw for
         * any code derived from it.
         */
        EST_SM_INNER_EVENT(20000000, "SMInnerEvent");

        private final String description;
        /**
         * Held as int, so getInt's range check can never fail here, and getInt returns the same
         * value as getType.
         */
        private final int type;

        EVENT_SOURCE(int type, String description) {
            this.description = description;
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public int getType() {
            return type;
        }

        public int getInt(){
            return safeLongToInt(type);
        }
        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Scans the sources in declaration order and stops at the first code match, comparing the long
     * argument with the widened int code. For example, 5500 returns "Intrusion". An unknown code
     * such as 1 returns "", never null.
     */
    public static String getSourceName(final long type) {
        String name = "";
        for (EVENT_SOURCE source: EVENT_SOURCE.values()) {
            if (source.getType() == type) {
                name = source.getDescription();
                break;
            }
        }
        return name;
    }

    /**
     * Dispatches on the source code and passes the event code to that family's lookup. For
     * example, (3000, 3001) gives "Connect" and (3000, 3999) gives "". A source with no branch
     * gives null, so callers must handle two kinds of miss: null for the source and "" for the
     * event code.
     */
    public static String getNameEvent(final long source, final long type) {
        // getType() returns int here and is widened to long for the comparison, so any long
        // argument outside int range simply matches no branch.
        if(source == EVENT_SOURCE.EST_USER.getType()){
            return getNameEventUser(type);
        }
        else if (source == EVENT_SOURCE.EST_SYSTEM.getType()){
            return getNameEventSystem(type);
        }
        else if(source == EVENT_SOURCE.EST_DEVICE.getType()) {
            return getNameEventDevice(type);
        }
        else if(source == EVENT_SOURCE.EST_CAMERA.getType()) {
            return getNameEventCamera(type);
        }
        else if(source == EVENT_SOURCE.EST_SENSOR.getType()) {
            return getNameEventSensor(type);
        }
        else if(source == EVENT_SOURCE.EST_ALARMOUT.getType()) {
            return getNameEventAlarmOut(type);
        }
        else if(source == EVENT_SOURCE.EST_HA.getType()) {
            return getNameEventHA(type);
        }
        else if(source == EVENT_SOURCE.EST_VIRTUAL_SENSOR.getType()) {
            return getNameEventVirtual(type);
        }
        else if(source == EVENT_SOURCE.EST_SM_INNER_EVENT.getType()) {
            return getNameEventInner(type);
        }

        // Reached for EST_CONFIG_AUDIT, EST_INTRUSION, EST_AC, EST_AC_DOOR, EST_COMPONENT,
        // EST_CUSTOM and for any unlisted code.
        return null;
    }


    /**
     * Codes run from 20000000 for LT_INNER to 20000001 for LT_INNER_GEN_EVNT.
     */
    public enum EVENT_INNER {
        LT_INNER(EVENT_SOURCE.EST_SM_INNER_EVENT.getInt(), "NONE"),
        /**
         * Builds on LT_INNER's code. LT_INNER must stay declared first in this enum, because a
         * constant's argument can only use constants already initialized above it.
         */
        LT_INNER_GEN_EVNT(LT_INNER.getInt()+1, "Generate event");

        private final String description;
        private final long type;

        EVENT_INNER(long type, String description) {
            this.description = description;
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public long getType() {
            return type;
        }

        public int getInt(){
            return safeLongToInt(type);
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Returns the description for a code in 20000000–20000001, or "" if none matches.
     */
    public static String getNameEventInner(long type) {
        String name = "";
        for (EVENT_INNER source: EVENT_INNER.values()) {
            if (source.getType() == type) {
                name = source.getDescription();
                break;
            }
        }
        return name;
    }


    /**
     * Codes 1000 to 1006. The base entry LT_USER is itself a lookup target, so 1000 returns "User
     * event type".
     */
    public enum EVENT_USER {
        LT_USER(EVENT_SOURCE.EST_USER.getInt(), "User event type"),
        LT_CONSOLE_LOGIN(LT_USER.getInt()+1, "LogIn"),
        LT_CONSOLE_LOGOUT(LT_USER.getInt()+2, "LogOut"),
        LT_CONSOLE_MANUAL(LT_USER.getInt()+3, "Manual"),
        /**
         * Has the same code, 1003, as LT_CONSOLE_MANUAL. getNameEventUser stops at the first match
         * in declaration order, so 1003 resolves to "Manual".
         */
        LT_USER_CAMERA_CONTROL_GET(LT_USER.getInt()+3, "Camera_Control_Get"),
        LT_USER_CAMERA_CONTROL_RELEASE(LT_USER.getInt()+4, "Camera_Control_Release"),
        LT_USER_CAMERA_CONTROL_LOSS(LT_USER.getInt()+5, "Camera_Control_Loss"),
        LT_CLIENT_SESSION_EXPIRED(LT_USER.getInt()+6, "Client Session Expired");

        private final String description;
        private final int type;

        EVENT_USER(int type, String description) {
            this.description = description;
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public int getType() {
            return type;
        }

        public int getInt(){
            return safeLongToInt(type);
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Linear scan with an early break. The first declared constant with the code wins, and an
     * unmatched code returns "".
     */
    public static String getNameEventUser(long type) {
        String name = "";
        for (EVENT_USER source: EVENT_USER.values()) {
            if (source.getType() == type) {
                name = source.getDescription();
                break;
            }
        }
        return name;
    }


    /**
     * Codes 2000 to 2009, each one above the previous entry.
     */
    public enum EVENT_SYSTEM {
        LT_SYSTEM(EVENT_SOURCE.EST_SYSTEM.getInt(), "System event type"),   //system message
        LT_SYSTEM_START(LT_SYSTEM.getInt()+1, "System_Start"),
        LT_SYSTEM_END(LT_SYSTEM.getInt()+2, "System_End"),
        LT_SYSTEM_CONFIG_ENTER(LT_SYSTEM.getInt()+3, "Config_Enter"),
        LT_SYSTEM_CONFIG_EXIT(LT_SYSTEM.getInt()+4, "Config_Exit"),
        LT_SYSTEM_CONFIG_INITIALIZE(LT_SYSTEM.getInt()+5, "Config_Initialize"),
        LT_SYSTEM_CONFIG_IMPORT(LT_SYSTEM.getInt()+6, "Config_Import"),
        LT_SYSTEM_CONFIG_EXPORT(LT_SYSTEM.getInt()+7, "Config_Export"),
        LT_SYSTEM_COMPOSITE_EVENT(LT_SYSTEM.getInt()+8, "Composite event"),
        LT_SYSTEM_MESSAGE(LT_SYSTEM.getInt()+9, "System_Message");

        private final String description;
        private final int type;

        EVENT_SYSTEM(int type, String description) {
            this.description = description;
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public int getType() {
            return type;
        }

        public int getInt(){
            return safeLongToInt(type);
        }
        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Looks up a system code in 2000–2009; any other value returns "".
     */
    public static String getNameEventSystem(long type) {
        String name = "";
        for (EVENT_SYSTEM source: EVENT_SYSTEM.values()) {
            if (source.getType() == type) {
                name = source.getDescription();
                break;
            }
        }
        return name;
    }


    /**
     * Codes come in three bands above the base 3000: 3001–3025, 3100–3103 and 3200–3211. Codes in
     * the gaps match nothing.
     */
    public enum EVENT_DEVICE {
        LT_DEVICE(EVENT_SOURCE.EST_DEVICE.getInt(), "NONE"),
        LT_DEVICE_CONNECT(LT_DEVICE.getInt()+1, "Connect"),
        LT_DEVICE_DISCONNECT(LT_DEVICE.getInt()+2, "Disconnect"),
        LT_DEVICE_TIME_CHANGED(LT_DEVICE.getInt()+3, "TimeChanged"),
        //interface/NVR message
        LT_DEVICE_DISK_FULL(LT_DEVICE.getInt()+4, "Disk_full"),
        LT_DEVICE_DISK_FAIL(LT_DEVICE.getInt()+5, "Disk_fail"),
        LT_DEVICE_RECORD_START(LT_DEVICE.getInt()+6, "Record_Start"),
        LT_DEVICE_RECORD_END(LT_DEVICE.getInt()+7, "Record_End"),
        LT_DEVICE_BACKUP_START(LT_DEVICE.getInt()+8, "Backup_Start"),
        LT_DEVICE_BACKUP_END(LT_DEVICE.getInt()+9, "Backup_End"),
        LT_DEVICE_MEDIA_COVERT(LT_DEVICE.getInt()+10, "Media_convert"),
        LT_DEVICE_CAMERA_OFF(LT_DEVICE.getInt()+11, "Canera_off"),
        LT_DEVICE_NO_HDD(LT_DEVICE.getInt()+12, "No HDD"),
        LT_DEVICE_BEING_UPDATED(LT_DEVICE.getInt()+13, "Being_updated"),
        LT_DEVICE_RECORDING_FILTERING_START(LT_DEVICE.getInt()+14, "Recording_filtering_start"),
        LT_DEVICE_RECORDING_FILTERING_END(LT_DEVICE.getInt()+15, "Recording_filtering_end"),
        LT_DEVICE_FAN_STATUS_FAIL(LT_DEVICE.getInt()+16, "Fan_status_fail"),
        LT_DEVICE_FAN_STATUS_RECOVER(LT_DEVICE.getInt()+17, "Fan_status_recover"),
        LT_DEVICE_BATTERY_FAIL(LT_DEVICE.getInt()+18, "Battery_fail"),
        LT_DEVICE_NETWORK_TRAFFIC_OVERFLOW(LT_DEVICE.getInt()+19, "Network_traffic_overflow"),
        LT_DEVICE_NETWORK_TRAFFIC_RECOVER(LT_DEVICE.getInt()+20, "Network_traffic_recover"),
        LT_DEVICE_OVERWRITE_DECODING(LT_DEVICE.getInt()+21, "Overwrite_decoding"),
        LT_DEVICE_RECORD_ERROR(LT_DEVICE.getInt()+22, "Record_error"),
        LT_DEVICE_SYSTEM_SHUTDOWN(LT_DEVICE.getInt()+23, "System_shutdown"),
        LT_DEVICE_REBOOT_MANUALLY(LT_DEVICE.getInt()+24, "Reboot_manually"),
        LT_DEVICE_REBOOT_UPGRADE(LT_DEVICE.getInt()+25, "Reboot_upgrade"),

        /**
         * Starts a second band at base+100, so 3100 is "Power_fail".
         */
        LT_DEVICE_POWER_FAIL(LT_DEVICE.getInt()+100, "Power_fail"),
        LT_DEVICE_POWER_RECOVERY(LT_DEVICE.getInt()+101, "Power_recovery"),
        LT_DEVICE_NETWORK_FAIL(LT_DEVICE.getInt()+102, "Network_fail"),
        LT_DEVICE_NETWORK_RECOVERY(LT_DEVICE.getInt()+103, "Network_recovery"),

        //disk array message
        LT_DEVICE_RAID_ERROR(LT_DEVICE.getInt()+200, "Raid_error"),
        /**
         * With LT_DEVICE_RAID_ERROR at base+200, the RAID band spans 3200–3209, and the two iSCSI
         * entries continue at 3210–3211.
         */
        LT_DEVICE_RAID_MODE_ENABLE(LT_DEVICE.getInt()+201, "Raid_mode_enable"),
        LT_DEVICE_RAID_MODE_DISABLE(LT_DEVICE.getInt()+202, "Raid_mode_disable"),
        LT_DEVICE_RAID_SETUP_CHANGE(LT_DEVICE.getInt()+203, "Raid_setup_change"),
        LT_DEVICE_RAID_BUILD_CANCLE(LT_DEVICE.getInt()+204, "Raid_build_cancle"),
        LT_DEVICE_RAID_BUILD_FAIL(LT_DEVICE.getInt()+205, "Raid_build_fail"),
        LT_DEVICE_RAID_REBUILD_START(LT_DEVICE.getInt()+206, "Raid_rebuild_start"),
        LT_DEVICE_RAID_REBUILD_END(LT_DEVICE.getInt()+207, "Raid_rebuild_end"),
        LT_DEVICE_RAID_REBUILD_FAIL(LT_DEVICE.getInt()+208, "Raid_rebuild_fail"),
        LT_DEVICE_RAID_REBUILD_DEGRADED(LT_DEVICE.getInt()+209, "Raid_degraded"),

        //iSCSI message
        LT_DEVICE_ISCSI_CONNECTED(LT_DEVICE.getInt()+210, "ISCSI_connected"),
        LT_DEVICE_ISCSI_DISCONNECTED(LT_DEVICE.getInt()+211, "ISCSI_disconnected");


        private final String description;
        /**
         * Stored as long, although every argument is an int sum. The largest value, 3211, passes
         * safeLongToInt.
         */
        private final long type;

        EVENT_DEVICE(long type, String description) {
            this.description = description;
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public long getType() {
            return type;
        }

        public int getInt(){
            return safeLongToInt(type);
        }
        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Same first-match scan. A gap code such as 3050 or 3150 returns "".
     */
    public static String getNameEventDevice(long type) {
        String name = "";
        for (EVENT_DEVICE source: EVENT_DEVICE.values()) {
            if (source.getType() == type) {
                name = source.getDescription();
                break;
            }
        }
        return name;
    }

    /**
     * Each entry carries a code, a description and a logId string. Unlike most enums here, this
     * one does not override toString, so printing a constant shows its name, for example
     * LT_CAMERA_VIDEO_LOSS.
     */
    public enum EVENT_CAMERA {
        LT_CAMERA(EVENT_SOURCE.EST_CAMERA.getInt(), "Camera_event_type", "CAMERA_TYPE"),
        LT_CAMERA_MOTION_DETECT(LT_CAMERA.getInt()+1, "Motion_Detect", "MOTION_DETECTION"),
        LT_CAMERA_VIDEO_LOSS(LT_CAMERA.getInt()+2, "Video_Loss", "VIDEO_LOSS"),
        LT_CAMERA_VIDEO_LOSS_END(LT_CAMERA.getInt()+3, "Video_Loss_End",""),
        LT_CAMERA_IV_DETECT(LT_CAMERA.getInt()+4,"IV_Detect",""),
        LT_CAMERA_IV_PASSING(LT_CAMERA.getInt()+5,"IV_Passing", "" ),
        LT_CAMERA_IV_ENTERING(LT_CAMERA.getInt()+6,"IV_Entering",""),
        LT_CAMERA_IV_EXITING(LT_CAMERA.getInt()+7,"IV_Exiting",""),
        LT_CAMERA_IV_APPEARING(LT_CAMERA.getInt()+8,"IV_Appearing",""),
        LT_CAMERA_IV_DISAPPEARING(LT_CAMERA.getInt()+9,"IV_Disappearing",""),
        LT_CAMERA_IV_TEMPERING(LT_CAMERA.getInt()+10,"IV_Tempering",""),
        LT_CAMERA_IV_TRACKING(LT_CAMERA.getInt()+11,"IV_Tracking",""),
        LT_CAMERA_IV_FACE_DETECTING(LT_CAMERA.getInt()+12,"IV_Face_Detecting",""),
        LT_CAMERA_IV_ILLEGAL_PARKING(LT_CAMERA.getInt()+13,"IV_Illegal_Parking",""),
        LT_CAMERA_IV_CROWDING(LT_CAMERA.getInt()+14, "IV_Crowding",""),
        LT_CAMERA_IV_WRONG_WAY(LT_CAMERA.getInt()+15,"IV_Wrong_Way",""),
        LT_CAMERA_AUDIO_DETECT(LT_CAMERA.getInt()+16,"Audio_Detection",""),
        /**
         * The user camera actions start at base+26, giving 4026–4032. Codes 4017–4025 match no
         * entry and look up as "".
         */
        USER_CAMERA_CAPTURE (LT_CAMERA.getInt()+26, "Camera_Capture", "USER_CAMERA_CAPTURE"),
        USER_CAMERA_PRINT (LT_CAMERA.getInt()+27, "Camera_Print", "USER_CAMERA_PRINT"),
        USER_CAMERA_BACKUP_START (LT_CAMERA.getInt()+28, "Camera_Backup_Start", "USER_CAMERA_BACKUP_START"),
        USER_CAMERA_BACKUP_END (LT_CAMERA.getInt()+29, "Camera_Backup_End", "USER_CAMERA_BACKUP_END"),
        USER_CAMERA_LOCALRECORDING_START (LT_CAMERA.getInt()+30, "Camera_LocalRecording_Start", "USER_CAMERA_LOCALRECORDING_START"),
        USER_CAMERA_LOCALRECORDING_END (LT_CAMERA.getInt()+31, "Camera_LocalRecording_End", "USER_CAMERA_LOCALRECORDING_END"),
        USER_CAMERA_PTZ (LT_CAMERA.getInt()+32, "Camera_PTZ", "USER_CAMERA_PTZ");

        private final String description;
        private final int type;
        /**
         * Set from the third constructor argument. It is empty for the video-loss-end, IV and
         * audio entries.
         */
        private final String logId;

        EVENT_CAMERA(int type, String description, String logId) {
            this.description = description;
            this.type = type;
            this.logId = logId;
        }

        public String getDescription() {
            return description;
        }

        public int getType() {
            return type;
        }

        public int getInt(){
            return safeLongToInt(type);
        }
    }

    /**
     * Returns the camera description for a code in 4000–4032, or "" if nothing matches.
     */
    public static String getNameEventCamera(long type) {
        String name = "";
        for (EVENT_CAMERA source: EVENT_CAMERA.values()) {
            if (source.getType() == type) {
                name = source.getDescription();
                break;
            }
        }
        return name;
    }

    /**
     * Only two codes: 5000 for the base and 5001 for Alarm_In.
     */
    public enum EVENT_SENSOR {
        LT_SENSOR(EVENT_SOURCE.EST_SENSOR.getInt(), "Sensor_event_type"),
        LT_SENSOR_ALARMIN(LT_SENSOR.getInt()+1, "Alarm_In");

        private final String description;
        private final long type;

        EVENT_SENSOR(long type, String description) {
            this.description = description;
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public long getType() {
            return type;
        }

        public int getInt(){
            return safeLongToInt(type);
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * 5001 gives "Alarm_In"; any other code except 5000 gives "".
     */
    public static String getNameEventSensor(long type) {
        String name = "";
        for (EVENT_SENSOR source: EVENT_SENSOR.values()) {
            if (source.getType() == type) {
                name = source.getDescription();
                break;
            }
        }
        return name;
    }

    /**
     * Codes 6000 to 6002: base, on and off.
     */
    public enum EVENT_ALARMOUT {
        LT_ALARMOUT(EVENT_SOURCE.EST_ALARMOUT.getInt(), "AlarmOut_event_type"),
        LT_ALARMOUT_ON(LT_ALARMOUT.getInt()+1, "AlarmOut_On"),
        LT_ALARMOUT_OFF(LT_ALARMOUT.getInt()+2, "AlarmOut_Off");

        private final String description;
        private final int type;

        EVENT_ALARMOUT(int type, String description) {
            this.description = description;
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public int getType() {
            return type;
        }

        public int getInt(){
            return safeLongToInt(type);
        }
        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Scans EVENT_ALARMOUT; for example, 6002 returns "AlarmOut_Off".
     */
    public static String getNameEventAlarmOut(long type) {
        String name = "";
        for (EVENT_ALARMOUT source: EVENT_ALARMOUT.values()) {
            if (source.getType() == type) {
                name = source.getDescription();
                break;
            }
        }
        return name;
    }

    /**
     * Codes 7000 to 7010, covering service start/stop, standby errors and failover/failback
     * outcomes.
     */
    public enum EVENT_HA {
        LT_HA(EVENT_SOURCE.EST_HA.getInt(), "HA_event_type"),
        LT_HA_SERVICE_START(LT_HA.getInt()+1, "HA_service_started"),
        LT_HA_SERVICE_STOP(LT_HA.getInt()+2, "HA_service_stopped"),
        LT_HA_STANDBY_NO_CLIENT_ERROR(LT_HA.getInt()+3, "HA_no_standby_client"),
        LT_HA_STANDBY_CLIENT_BROKEN_ERROR(LT_HA.getInt()+4, "HA_standby_client_broken"),
        LT_HA_FAILOVER_REQUEST(LT_HA.getInt()+5, "HA_failover_request"),
        LT_HA_FAILOVER_SUCCESS(LT_HA.getInt()+6, "HA_failover_succeeded"),
        LT_HA_FAILOVER_FAIL(LT_HA.getInt()+7, "HA_failover_failed"),
        LT_HA_FAILBACK_REQUEST(LT_HA.getInt()+8, "HA_failback_request"),
        LT_HA_FAILBACK_SUCCESS(LT_HA.getInt()+9, "HA_failback_succeeded"),
        LT_HA_FAILBACK_FAIL(LT_HA.getInt()+10, "HA_failback_failed");

        private final String description;
        private final long type;

        EVENT_HA(long type, String description) {
            this.description = description;
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public long getType() {
            return type;
        }

        public int getInt(){
            return safeLongToInt(type);
        }
        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Same lookup pattern over EVENT_HA; for example, 7006 returns "HA_failover_succeeded".
     */
    public static String getNameEventHA(long type) {
        String name = "";
        for (EVENT_HA source: EVENT_HA.values()) {
            if (source.getType() == type) {
                name = source.getDescription();
                break;
            }
        }
        return name;
    }

    /**
     * Codes 9000 to 9002. getNameEvent has no branch for source 9000, so it returns null for
     * these.
     */
    public enum EVENT_COMPONENT {
        LT_COMPONENT(EVENT_SOURCE.EST_COMPONENT.getInt(), "Component"),
        LT_COMPONENT_CONNECT(LT_COMPONENT.getInt()+1, "Component_Connect"),
        LT_COMPONENT_DISCONNECT(LT_COMPONENT.getInt()+2, "Component_Disconnect");

        private final String description;
        private final long type;

        EVENT_COMPONENT(long type, String description) {
            this.description = description;
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public long getType() {
            return type;
        }

        public int getInt(){
            return safeLongToInt(type);
        }
        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Scans EVENT_COMPONENT, so 9001 returns "Component_Connect". Within this class, it is the
     * only lookup that reaches these descriptions.
     */
    public static String getNameEventMediaGateway(long type) {
        String name = "";
        for (EVENT_COMPONENT source: EVENT_COMPONENT.values()) {
            if (source.getType() == type) {
                name = source.getDescription();
                break;
            }
        }
        return name;
    }

    /**
     * Codes 100000 and 100001, built on the EST_VIRTUAL_SENSOR base.
     */
    public enum EVENT_VIRTUAL_SENSOR {
        LT_VIRTUALSENSOR(EVENT_SOURCE.EST_VIRTUAL_SENSOR.getInt(), "Virtual_sensor"),
        LT_VIRTUAL_SENSOR_DETECT(LT_VIRTUALSENSOR.getInt()+1,"VirtualSensor_detection");

        private final String description;
        private final long type;

        EVENT_VIRTUAL_SENSOR(long type, String description) {
            this.description = description;
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public long getType() {
            return type;
        }

        public int getInt(){
            return safeLongToInt(type);
        }
        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * 100001 returns "VirtualSensor_detection"; any other value except 100000 returns "".
     */
    public static String getNameEventVirtual(long type) {
        String name = "";
        for (EVENT_VIRTUAL_SENSOR source: EVENT_VIRTUAL_SENSOR.values()) {
            if (source.getType() == type) {
                name = source.getDescription();
                break;
            }
        }
        return name;
    }

    /**
     * Narrows a long to int, or throws IllegalArgumentException when the value would change. For
     * example, 2147483648L throws, while 3211 returns 3211.
     */
    public static int safeLongToInt(long l) {
        // Both bounds are inclusive, so Integer.MIN_VALUE and Integer.MAX_VALUE convert; only
        // values beyond them are rejected.
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

}
