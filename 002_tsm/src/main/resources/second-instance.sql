-- Run after schema.sql by a second instance of the service on this machine (the federation child of the README,
-- spring.datasource.schema=classpath:schema.sql,classpath:second-instance.sql): its local system gets a guid of
-- its own, since two sites with one guid can't federate.
UPDATE ssm_system SET guid = 'c0000000-0000-0000-0000-000000000002' WHERE guid = 'c0000000-0000-0000-0000-000000000001';
UPDATE ssm_domain SET system_guid = 'c0000000-0000-0000-0000-000000000002' WHERE system_guid = 'c0000000-0000-0000-0000-000000000001';
UPDATE ssm_usergroup SET system_guid = 'c0000000-0000-0000-0000-000000000002' WHERE system_guid = 'c0000000-0000-0000-0000-000000000001';
UPDATE ssm_user SET system_guid = 'c0000000-0000-0000-0000-000000000002' WHERE system_guid = 'c0000000-0000-0000-0000-000000000001';
