/*
 * Spring component that, at construction, hands the injected DataSource to DBUtil's static holder,
 * so static DBUtil.connect works once this bean exists. It then creates each ConnectionScope on a
 * fresh connection. If no connection is obtained, ConnectionScope rejects the null with
 * DATABASE_CONNECTION_FAIL.
 */
package com.allemex.tsm.connectionscope;

import com.allemex.tsm.configuration.ConfigShareService;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DBActivator implements IDBActivator {

    private static final Logger logger = LoggerFactory.getLogger("sm.config.db");
    private DataSource ds;
    private ConfigShareService configurator;

    @Autowired
    public DBActivator(DataSource dataSource, ConfigShareService configService) {
        this.ds = dataSource;
        this.configurator = configService;

        DBUtil.setDataSource(this.ds);

        logger.info("Server properties Initialization.");
    }

    @Override
    public ConnectionScope createConnectionScope() {
        return new ConnectionScope(DBUtil.connect());
    }
}
