/*
 * Spring component that, in its constructor, copies settings from the system manager's domain
 * record into ConfigShareService under tsm.* keys. Because the copy runs during bean creation, the
 * values are present as soon as this bean exists. They reflect the record only as it stood at that
 * moment.
 */
package com.allemex.tsm.connectionscope;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.DomainORM;
import com.allemex.tsm.repository.DomainRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SMInitializer {

    private DomainRepository domainRepository;
    private ConfigShareService configurator;

    @Autowired
    public SMInitializer(ConfigShareService configService, DomainRepository domainRepo) {
        configurator = configService;
        this.domainRepository = domainRepo;
        this.setSystemManagerValues();
    }

    private void setSystemManagerValues() {
        // 4096 is the domain type of the system manager
        DomainORM domainOrm = this.domainRepository.findByType(4096L);
        // If no domain of this type exists, every config key is left as it was.
        if (domainOrm == null) return;

        configurator.setConfig("tsm.systemManager.uid", domainOrm.getGuid());
        configurator.setConfigLong("tsm.event.keepDevice", domainOrm.getKeepDeviceEvent());
        configurator.setConfigLong("tsm.log.expire.period", domainOrm.getLogExpireDay());
        configurator.setConfigLong("tsm.user.password.misscount", domainOrm.getPasswordMissCount());
        configurator.setConfigLong("tsm.user.lock.time", domainOrm.getLockMaintainTime());
        configurator.setConfigLong("tsm.user.password.changeperiod", domainOrm.getPasswordChangePeriod());
        // A stored event filter of 1 becomes true; any other value, such as 0 or 2, becomes false.
        configurator.setConfigBoolean("tsm.event.filtering", domainOrm.getEventFilter() == 1L);

    }

}
