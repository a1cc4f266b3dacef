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

INSERT INTO ssm_ddns (id, ddns_id, enable, status)
SELECT nextval('hibernate_sequence'), '', 0, 0
WHERE NOT EXISTS (SELECT 1 FROM ssm_ddns);

-- the top site of the local system (components that register themselves are told its guid)
INSERT INTO ssm_site (guid, angle, create_date, create_time, deleted, distance, name, system_guid, top, type)
SELECT 'f0000000-0000-0000-0000-000000000001', 0, now(), 0, false, 0, 'Top', 'c0000000-0000-0000-0000-000000000001',
       true, 1
WHERE NOT EXISTS (SELECT 1 FROM ssm_site WHERE top AND system_guid = 'c0000000-0000-0000-0000-000000000001');
