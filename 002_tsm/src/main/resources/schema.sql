-- Run at every start before Hibernate updates the schema: creates the tables that hold the seed rows
-- (Hibernate adds every other table and constraint) and inserts the seed rows that start-up and the jobs
-- read, each only when it is not there yet. The administrator logs in as admin / admin; its password is
-- stored AES-encrypted with the key of service/common/Cryptography.
CREATE SEQUENCE IF NOT EXISTS hibernate_sequence START 1 INCREMENT 1;

CREATE TABLE IF NOT EXISTS ssm_system (
    id integer NOT NULL PRIMARY KEY, create_date timestamp, deleted boolean NOT NULL, description varchar(255),
    domain_guid varchar(255), error_code bigint, guid varchar(255) UNIQUE, ip varchar(255), mq_info varchar(255),
    parent_guid varchar(255), password varchar(255), port varchar(255), requested_id bigint,
    site_name varchar(255), ssl_use boolean, status bigint, update_date timestamp, user_name varchar(255));

CREATE TABLE IF NOT EXISTS ssm_domain (
    guid varchar(255) NOT NULL PRIMARY KEY, auto_transfer bigint NOT NULL, create_date timestamp,
    deleted boolean NOT NULL, description varchar(255), event_discard_duration bigint NOT NULL,
    event_filter bigint NOT NULL, google_license_key varchar(255), keep_device_event bigint NOT NULL,
    lock_maintain_time bigint NOT NULL, log_expire_day bigint NOT NULL, name varchar(255), name_ext varchar(255),
    ntp_enabled boolean NOT NULL, ntp_host_name varchar(255), ntp_server_enabled boolean NOT NULL,
    ntp_sync_interval integer NOT NULL, parent_guid varchar(255), password_change_period bigint NOT NULL,
    password_miss_count bigint NOT NULL, system_guid varchar(255), type bigint NOT NULL, update_date timestamp,
    version varchar(255));

CREATE TABLE IF NOT EXISTS ssm_usergroup (
    guid varchar(255) NOT NULL PRIMARY KEY, authority_level bigint NOT NULL, create_date timestamp,
    create_time bigint NOT NULL, deleted boolean NOT NULL, description varchar(255), group_type bigint NOT NULL,
    name varchar(255), name_ext varchar(255), parent_guid varchar(255), permission bigint NOT NULL,
    system_guid varchar(255), type bigint NOT NULL, update_date timestamp);

CREATE TABLE IF NOT EXISTS ssm_user (
    guid varchar(255) NOT NULL PRIMARY KEY, address varchar(255), create_date timestamp, deleted boolean NOT NULL,
    description varchar(255), email varchar(255), locked_time bigint, name varchar(255), name_ext varchar(255),
    parent_guid varchar(255), password varchar(255), password_miss_count bigint, password_update_time bigint,
    permission bigint NOT NULL, phone varchar(255), system_guid varchar(255), type integer NOT NULL,
    update_date timestamp, user_name varchar(255), user_type integer NOT NULL, uuid varchar(255));

CREATE TABLE IF NOT EXISTS ssm_usergroup_user_mapping (
    usergroup_guid varchar(255) NOT NULL REFERENCES ssm_usergroup (guid),
    user_guid varchar(255) NOT NULL REFERENCES ssm_user (guid));

CREATE TABLE IF NOT EXISTS ssm_schedule (
    guid varchar(255) NOT NULL PRIMARY KEY, create_date timestamp, create_time bigint NOT NULL,
    description varchar(255), name varchar(255), name_ext varchar(255), parent_guid varchar(255),
    schedule_type bigint NOT NULL, type bigint NOT NULL, update_date timestamp, use_holiday boolean NOT NULL);

CREATE TABLE IF NOT EXISTS ssm_schedule_object (
    id bigint NOT NULL PRIMARY KEY, end_time varchar(255), start_time varchar(255), sub_type bigint NOT NULL,
    schedule_guid varchar(255));

CREATE TABLE IF NOT EXISTS ssm_log_type (
    id integer NOT NULL PRIMARY KEY, category integer NOT NULL, color varchar(255), description varchar(255),
    display integer NOT NULL, explanation varchar(255), extkey varchar(255) NOT NULL, federated boolean,
    filter integer NOT NULL, level integer NOT NULL, name varchar(255), priority integer NOT NULL,
    related_with_location boolean, unit_type integer NOT NULL, used_event_action integer NOT NULL);

CREATE TABLE IF NOT EXISTS ssm_ddns (
    id integer NOT NULL PRIMARY KEY, ddns_id varchar(255), enable integer NOT NULL, status integer NOT NULL);

CREATE TABLE IF NOT EXISTS ssm_site (
    guid varchar(255) NOT NULL PRIMARY KEY, angle real NOT NULL, create_date timestamp, create_time bigint NOT NULL,
    deleted boolean NOT NULL, description varchar(255), distance real NOT NULL, name varchar(255),
    name_ext varchar(255), system_guid varchar(255), top boolean NOT NULL, type bigint NOT NULL,
    update_date timestamp, uuid varchar(255), parent_site_guid varchar(255));

-- the local system manager: its parent is the all-zero guid
INSERT INTO ssm_system (id, create_date, deleted, domain_guid, guid, ip, parent_guid, port, site_name, ssl_use, status)
SELECT nextval('hibernate_sequence'), now(), false, 'd0000000-0000-0000-0000-000000001000',
       'c0000000-0000-0000-0000-000000000001', '127.0.0.1', '00000000-0000-0000-0000-000000000000', '9999', 'SSM',
       false, 0
WHERE NOT EXISTS (SELECT 1 FROM ssm_system WHERE parent_guid = '00000000-0000-0000-0000-000000000000');
-- federation reads its error code and request id as numbers
UPDATE ssm_system SET error_code = COALESCE(error_code, 0), requested_id = COALESCE(requested_id, 0)
WHERE parent_guid = '00000000-0000-0000-0000-000000000000';

-- the domain (type 4096) with the default policies
INSERT INTO ssm_domain (guid, auto_transfer, create_date, deleted, event_discard_duration, event_filter,
       keep_device_event, lock_maintain_time, log_expire_day, name, ntp_enabled, ntp_server_enabled,
       ntp_sync_interval, parent_guid, password_change_period, password_miss_count, system_guid, type, version)
VALUES ('d0000000-0000-0000-0000-000000001000', 0, now(), false, 0, 0, 1, 30, 90, 'SSM', false, false, 0,
       '00000000-0000-0000-0000-000000000000', 30, 3, 'c0000000-0000-0000-0000-000000000001', 4096, '1.4.0')
ON CONFLICT DO NOTHING;

-- the administrators' group, with every permission bit (0x7FFFFFFF)
INSERT INTO ssm_usergroup (guid, authority_level, create_date, create_time, deleted, group_type, name,
       parent_guid, permission, system_guid, type)
VALUES ('a0000000-0000-0000-0000-000000000001', 0, now(), 0, false, 0, 'Administrator',
       'd0000000-0000-0000-0000-000000001000', 2147483647, 'c0000000-0000-0000-0000-000000000001', 268435458)
ON CONFLICT DO NOTHING;

INSERT INTO ssm_user (guid, create_date, deleted, locked_time, name, parent_guid, password, password_miss_count,
       password_update_time, permission, system_guid, type, user_name, user_type)
VALUES ('b0000000-0000-0000-0000-000000000001', now(), false, 0, 'admin', 'a0000000-0000-0000-0000-000000000001',
       'a6cf5a60b9661aa7ec720eb11d0ece4c379d31bc2ccd89d12cec80748059d360', 0, extract(epoch from now())::bigint,
       2147483647, 'c0000000-0000-0000-0000-000000000001', 268435457, 'admin', 0)
ON CONFLICT DO NOTHING;

INSERT INTO ssm_usergroup_user_mapping (usergroup_guid, user_guid)
SELECT 'a0000000-0000-0000-0000-000000000001', 'b0000000-0000-0000-0000-000000000001'
WHERE NOT EXISTS (SELECT 1 FROM ssm_usergroup_user_mapping WHERE user_guid = 'b0000000-0000-0000-0000-000000000001');

-- the default schedule (type 4)
INSERT INTO ssm_schedule (guid, create_date, create_time, name, parent_guid, schedule_type, type, use_holiday)
VALUES ('e0000000-0000-0000-0000-000000000004', now(), 0, 'Always', 'd0000000-0000-0000-0000-000000001000', 4,
       268435463, false)
ON CONFLICT DO NOTHING;
-- that covers every day, all day (type 4 reads start and end as HH:MM:SS)
INSERT INTO ssm_schedule_object (id, end_time, start_time, sub_type, schedule_guid)
SELECT nextval('hibernate_sequence'), '23:59:59', '00:00:00', 0, 'e0000000-0000-0000-0000-000000000004'
WHERE NOT EXISTS (SELECT 1 FROM ssm_schedule_object WHERE schedule_guid = 'e0000000-0000-0000-0000-000000000004');

INSERT INTO ssm_ddns (id, ddns_id, enable, status)
SELECT nextval('hibernate_sequence'), '', 0, 0
WHERE NOT EXISTS (SELECT 1 FROM ssm_ddns);

-- the top site of the local system (components that register themselves are told its guid)
INSERT INTO ssm_site (guid, angle, create_date, create_time, deleted, distance, name, system_guid, top, type)
SELECT 'f0000000-0000-0000-0000-000000000001', 0, now(), 0, false, 0, 'Top', 'c0000000-0000-0000-0000-000000000001',
       true, 1
WHERE NOT EXISTS (SELECT 1 FROM ssm_site WHERE top AND system_guid = 'c0000000-0000-0000-0000-000000000001');

-- the system's event categories (id = category) and types of model/common/EventConstant, as system-level types
-- (level 0) with the defaults of LogTypeRepository; the external key is the id, as for types that clients add
INSERT INTO ssm_log_type (id, category, color, description, display, explanation, extkey, federated, filter, level,
       name, priority, related_with_location, unit_type, used_event_action)
SELECT t.id, t.category, 'White', '', 1, t.name, t.id::text, false, 1, 0, t.name, 5, false, 0, 1 FROM (VALUES
    (100, 100, 'ConfigAudit'), (1000, 1000, 'User'), (2000, 2000, 'System'), (3000, 3000, 'Device'),
    (4000, 4000, 'Camera'), (5000, 5000, 'Sensor'), (5500, 5500, 'Intrusion'), (6000, 6000, 'AlarmOut'),
    (7000, 7000, 'HAService'), (8000, 8000, 'AccessControl'), (8100, 8100, 'AccessControlDoor'),
    (9000, 9000, 'Component'), (10000, 10000, 'Custom event types'), (100000, 100000, 'VirtualSensor'),
    (20000000, 20000000, 'SMInnerEvent'), (20000001, 20000000, 'Generate event'), (1001, 1000, 'LogIn'),
    (1002, 1000, 'LogOut'), (1003, 1000, 'Manual'), (1004, 1000, 'Camera_Control_Release'),
    (1005, 1000, 'Camera_Control_Loss'), (1006, 1000, 'Client Session Expired'), (2001, 2000, 'System_Start'),
    (2002, 2000, 'System_End'), (2003, 2000, 'Config_Enter'), (2004, 2000, 'Config_Exit'),
    (2005, 2000, 'Config_Initialize'), (2006, 2000, 'Config_Import'), (2007, 2000, 'Config_Export'),
    (2008, 2000, 'Composite event'), (2009, 2000, 'System_Message'), (3001, 3000, 'Connect'),
    (3002, 3000, 'Disconnect'), (3003, 3000, 'TimeChanged'), (3004, 3000, 'Disk_full'), (3005, 3000, 'Disk_fail'),
    (3006, 3000, 'Record_Start'), (3007, 3000, 'Record_End'), (3008, 3000, 'Backup_Start'),
    (3009, 3000, 'Backup_End'), (3010, 3000, 'Media_convert'), (3011, 3000, 'Canera_off'), (3012, 3000, 'No HDD'),
    (3013, 3000, 'Being_updated'), (3014, 3000, 'Recording_filtering_start'),
    (3015, 3000, 'Recording_filtering_end'), (3016, 3000, 'Fan_status_fail'), (3017, 3000, 'Fan_status_recover'),
    (3018, 3000, 'Battery_fail'), (3019, 3000, 'Network_traffic_overflow'), (3020, 3000, 'Network_traffic_recover'),
    (3021, 3000, 'Overwrite_decoding'), (3022, 3000, 'Record_error'), (3023, 3000, 'System_shutdown'),
    (3024, 3000, 'Reboot_manually'), (3025, 3000, 'Reboot_upgrade'), (3100, 3000, 'Power_fail'),
    (3101, 3000, 'Power_recovery'), (3102, 3000, 'Network_fail'), (3103, 3000, 'Network_recovery'),
    (3200, 3000, 'Raid_error'), (3201, 3000, 'Raid_mode_enable'), (3202, 3000, 'Raid_mode_disable'),
    (3203, 3000, 'Raid_setup_change'), (3204, 3000, 'Raid_build_cancle'), (3205, 3000, 'Raid_build_fail'),
    (3206, 3000, 'Raid_rebuild_start'), (3207, 3000, 'Raid_rebuild_end'), (3208, 3000, 'Raid_rebuild_fail'),
    (3209, 3000, 'Raid_degraded'), (3210, 3000, 'ISCSI_connected'), (3211, 3000, 'ISCSI_disconnected'),
    (4001, 4000, 'Motion_Detect'), (4002, 4000, 'Video_Loss'), (4003, 4000, 'Video_Loss_End'),
    (4004, 4000, 'IV_Detect'), (4005, 4000, 'IV_Passing'), (4006, 4000, 'IV_Entering'), (4007, 4000, 'IV_Exiting'),
    (4008, 4000, 'IV_Appearing'), (4009, 4000, 'IV_Disappearing'), (4010, 4000, 'IV_Tempering'),
    (4011, 4000, 'IV_Tracking'), (4012, 4000, 'IV_Face_Detecting'), (4013, 4000, 'IV_Illegal_Parking'),
    (4014, 4000, 'IV_Crowding'), (4015, 4000, 'IV_Wrong_Way'), (4016, 4000, 'Audio_Detection'),
    (4026, 4000, 'Camera_Capture'), (4027, 4000, 'Camera_Print'), (4028, 4000, 'Camera_Backup_Start'),
    (4029, 4000, 'Camera_Backup_End'), (4030, 4000, 'Camera_LocalRecording_Start'),
    (4031, 4000, 'Camera_LocalRecording_End'), (4032, 4000, 'Camera_PTZ'), (5001, 5000, 'Alarm_In'),
    (6001, 6000, 'AlarmOut_On'), (6002, 6000, 'AlarmOut_Off'), (7001, 7000, 'HA_service_started'),
    (7002, 7000, 'HA_service_stopped'), (7003, 7000, 'HA_no_standby_client'),
    (7004, 7000, 'HA_standby_client_broken'), (7005, 7000, 'HA_failover_request'),
    (7006, 7000, 'HA_failover_succeeded'), (7007, 7000, 'HA_failover_failed'), (7008, 7000, 'HA_failback_request'),
    (7009, 7000, 'HA_failback_succeeded'), (7010, 7000, 'HA_failback_failed'), (9001, 9000, 'Component_Connect'),
    (9002, 9000, 'Component_Disconnect'), (100001, 100000, 'VirtualSensor_detection')
) AS t (id, category, name)
ON CONFLICT DO NOTHING;
