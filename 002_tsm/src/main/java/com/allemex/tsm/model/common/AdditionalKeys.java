/*
 * Exposes string key names through the single enum instance, read as
 * AdditionalKeys.INSTANCE.HTTP_PORT and so on.
 */
package com.allemex.tsm.model.common;

public enum AdditionalKeys {
    INSTANCE;

    /**
     * These fields are public and not final, so an assignment anywhere changes the key for every
     * user of INSTANCE.
     */
    public String HTTP_PORT = "http_port";
    public String RTSP_PORT = "rtsp_port";
    public String INSTALL_LOC = "install_location";
    public String WAN_ADDRESS = "wan_address";
    public String DDNS_ENABLE = "ddns_enable";
    public String DDNS_ID = "ddns_id";
    public String DDNS_STATUS = "ddns_status";
    public String NAME2 = "name2";
    public String VENDOR_NAME = "vendor_name";
    public String MODEL_NAME = "model_name";
    public String MODEL_TYPE = "model_type";
      
    public String ADDRESS_TYPE = "address_type";
    public String PROTOCOL_TYPE = "protocol_type";
}
