/*
 * Formats event messages and open-event counts for the event dashboard. getEventWebFormat sorts
 * events newest first and turns each one into a display row. It looks up the type through log
 * types, the location through sites, and the source name by trying the same source id in channel,
 * component, server, user and system repositories. getCountOfOpenedEvent takes per-category counts
 * from the log search service and groups them by event type or by severity. The class-level
 * @Transactional wraps each public call in a transaction.
 */
package com.allemex.tsm.service.event;

import com.allemex.tsm.domain.LogType;
import com.allemex.tsm.domain.SiteORM;
import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.domain.UserORM;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.web.EventDashboardGraphDataJSON;
import com.allemex.tsm.model.event.web.EventDashboardJSON;
import com.allemex.tsm.model.eventtype.EventTypeMetaInfo;
import com.allemex.tsm.repository.LogTypeRepository;
import com.allemex.tsm.repository.SiteRepository;
import com.allemex.tsm.repository.SystemRepository;
import com.allemex.tsm.repository.UserRepository;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.repository.componentV2.ServerRepository;
import com.allemex.tsm.service.log.LogSearchResultSet;
import com.allemex.tsm.service.log.LogSearchService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class LogSearch {

    private final static Logger logger = LoggerFactory.getLogger(LogSearch.class.getName());

    private final LogTypeRepository logTypeRepository;
    private final ChannelRepositoryV2 channelRepository;
    private final ComponentRepositoryV2 deviceRepository;
    private final ServerRepository componentRepository;
    private final SystemRepository systemRepository;
    private final UserRepository userRepository;
    private final SiteRepository siteRepository;
    private final LogSearchService logSearchService;


    @Autowired
    public LogSearch(ServerRepository componentRepository,
                     LogSearchService logSearchService,
                     ChannelRepositoryV2 channelRepository,
                     ComponentRepositoryV2 deviceRepository,
                     LogTypeRepository logTypeRepository,
                     SystemRepository systemRepository,
                     UserRepository userRepository,
                     SiteRepository siteRepository) {
        this.componentRepository = componentRepository;
        this.logSearchService = logSearchService;
        this.channelRepository = channelRepository;
        this.deviceRepository = deviceRepository;
        this.logTypeRepository = logTypeRepository;
        this.systemRepository = systemRepository;
        this.userRepository = userRepository;
        this.siteRepository = siteRepository;
    }

    /**
     * Sorts the given list in place, so it must be mutable and the caller sees the new order.
     */
    public List<EventDashboardJSON> getEventWebFormat(List<EventMessage> eventList) {

        // Comparing o2 against o1 puts the latest detection time first.
        Comparator<EventMessage> comp= (o1, o2) -> Long.valueOf(o2.getDetectionTime())
                .compareTo(Long.valueOf(o1.getDetectionTime()));
        Collections.sort(eventList, comp);

        return getEventWebFormatMap(eventList);
    }

    private List<EventDashboardJSON> getEventWebFormatMap(List<EventMessage> eventList) {
        List<EventDashboardJSON> result = new ArrayList<>();

        for (EventMessage eventMessage : eventList) {
            EventDashboardJSON eventDashboard = new EventDashboardJSON();
            // The message converts its own detection time to milliseconds. The formatter uses the
            // JVM default time zone and prints its abbreviation.
            Date time = new Date(eventMessage.convertTimeToMillisecond(Long.valueOf(eventMessage.getDetectionTime())));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

            eventDashboard.setOccurrenceDateTime(dateFormat.format(time));
            // Location stays "-" unless the event has a site id that resolves to a site.
            eventDashboard.setLocation("-");
            eventDashboard.setStatus(eventMessage.getStatusDescription());

            LogType logType = logTypeRepository.findOne(eventMessage.getType());
            // Events whose type has no LogType row are dropped, so the result can be shorter than
            // the input.
            if (logType == null)
                continue;
            eventDashboard.setType(logType.getExplanation());
            eventDashboard.setSeverity(logType.getSeverity().name());

            // The source id is looked up in five repositories in turn, and each hit overwrites
            // name, so a later match wins: system over user, server, component and channel. If
            // none match, "-" remains.
            String name = "-";

            ChannelV2 channel = channelRepository.findOne(eventMessage.getSourceID());
            if(channel != null) {
                // Shows name(peerAddress) when the peer address is non-empty and the bare name
                // otherwise; the peer address must not be null because equals is called on it.
                name = String.format("%s", !channel.getPeerAddress().equals("") ?
                        String.format("%s(%s)",
                                channel.getName(),
                                channel.getPeerAddress()) : channel.getName());
            }

            ComponentV2 component = deviceRepository.findOne(eventMessage.getSourceID());
            if(component != null) {
                name = String.format("%s", !component.getPeerAddress().equals("") ?
                        String.format("%s(%s)",
                                component.getName(),
                                component.getPeerAddress()) : component.getName());
            }

            Server server = componentRepository.findOne(eventMessage.getSourceID());
            if(server != null) {
                // address:port is appended only when every link of the network info chain is
                // present, giving name(address:port); otherwise only the server name is shown.
                name = String.format("%s", server.getNetworkInfo() != null &&
                        server.getNetworkInfo().getAddressList() != null &&
                        server.getNetworkInfo().getAddressList().getTcp() != null &&
                        server.getNetworkInfo().getPortList() != null &&
                        server.getNetworkInfo().getPortList().getTcpPort() != null ?
                        String.format("%s(%s)",
                                server.getName(),
                                server.getNetworkInfo().getAddressList().getTcp() + ":" + server.getNetworkInfo().getPortList().getTcpPort()) : server.getName());

            }

            UserORM user = userRepository.findOne(eventMessage.getSourceID());
            if(user != null) {
                name = String.format("%s", user.getName());
            }

            SsmSystem system = systemRepository.findByGuid(eventMessage.getSourceID());
            if(system != null) {
                name = String.format("%s", system.getSiteName());
            }

            eventDashboard.setSource(name);

            if(eventMessage.getSiteId() != null) {
                SiteORM site = siteRepository.findOne(eventMessage.getSiteId());
                if (site != null) {
                    eventDashboard.setLocation(site.getName());
                }
            }

            result.add(eventDashboard);
        }
        return result;
    }

    /**
     * Returns chart points of open-event counts. For "event" there is one point per category with
     * a known LogType, labelled by its explanation. For "severity" there is one point per
     * SEVERITY_NAME constant, in ordinal order. Any other value logs an error and returns an empty
     * list. A null grouping fails inside findOpenedEvent, which calls equals on it.
     */
    public List<EventDashboardGraphDataJSON> getCountOfOpenedEvent(String grouping) {
        List<EventDashboardGraphDataJSON> result = new ArrayList<>();

        Map<Integer, Long> countMap = findOpenedEvent(grouping);

        if ("event".equals(grouping)) {
            Set<Integer> keys = countMap.keySet();
            // Point order follows the HashMap's key iteration and is unspecified.
            for (int key : keys) {
                EventDashboardGraphDataJSON data = new EventDashboardGraphDataJSON();

                LogType logType = logTypeRepository.findOne(key);

                if (logType == null)
                    continue;

                data.setKey(logType.getExplanation());
                data.setY(countMap.get(key));
                result.add(data);
            }
        } else if("severity".equals(grouping)) {
            // Seeding every severity ordinal with zero makes each severity appear even with no
            // open events, and the TreeMap keeps them in ordinal order.
            Map<Integer, Long> severityCountMap = new TreeMap<>();

            EventTypeMetaInfo.SEVERITY_NAME[] names = EventTypeMetaInfo.SEVERITY_NAME.values();
            for(EventTypeMetaInfo.SEVERITY_NAME name : names){
                severityCountMap.put(name.ordinal(), (long) 0);
            }

            Set<Integer> keys = countMap.keySet();
            for (int key : keys) {
                long count = countMap.get(key);
                LogType logType = logTypeRepository.findOne(key);

                if (logType == null)
                    continue;

                // Counts are summed per severity; for example, types with counts 3 and 2 that
                // share a severity give that severity 5. Categories with no LogType are not
                // counted.
                long totalCount = (long)severityCountMap.get(logType.getSeverity().ordinal());
                severityCountMap.put(logType.getSeverity().ordinal(), totalCount + count);
            }

            keys = severityCountMap.keySet();
            for( int key : keys){
                EventDashboardGraphDataJSON data = new EventDashboardGraphDataJSON();
                // Every key comes from a SEVERITY_NAME ordinal seeded above, so indexing values()
                // with it stays in range.
                EventTypeMetaInfo.SEVERITY_NAME sev = EventTypeMetaInfo.SEVERITY_NAME.values()[Integer.parseInt(String.valueOf(key))];
                data.setKey(sev.name());
                data.setY(severityCountMap.get(key));
                result.add(data);
            }
        }else{
            logger.error("[EventSummary] Invaild Grouping type - {}", grouping);
        }
        return result;
    }

    /**
     * Merges aggregate rows into one total per log category, adding rows that share a category;
     * for example, rows of 4 and 1 give 5. For any groupBy other than event or severity, the
     * aggregate is still fetched but the map stays empty.
     */
    private Map<Integer, Long> findOpenedEvent(String groupBy) {
        Map<Integer, Long> countMap = new HashMap<>();
        // status code of opened events
        List<LogSearchResultSet> aggregateResult = logSearchService.aggregateByStatusEventLog(2);

        if(groupBy.equals("event") || groupBy.equals("severity")) {
            for (LogSearchResultSet rs : aggregateResult) {
                if (countMap.containsKey(rs.getLogCategory())) {
                    countMap.put(rs.getLogCategory(), countMap.get(rs.getLogCategory()) + rs.getCount());
                } else {
                    countMap.put(rs.getLogCategory(), rs.getCount());
                }
            }
        }
        return countMap;
    }
}
