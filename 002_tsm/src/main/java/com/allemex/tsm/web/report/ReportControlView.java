/*
 * Serves the report screens as Spring MVC views. reportPageRoutes maps a path segment to a
 * template that exists on the classpath. ListFormatSet prepares the search form for one of four
 * report tabs, with its event-type choices, column headings and widths. reportLogSearch takes that
 * form's date range, page, row count and ticked types, then fills systemMonitoringList with rows
 * of strings: paged log messages for three tabs and the paged component list for the fourth. The
 * tab key picks both a log category code and a ReportTabs entry, and that entry keys the static
 * column tables used by both views; an unknown key returns the error view.
 */
package com.allemex.tsm.web.report;

import com.allemex.tsm.domain.LogMessage;
import com.allemex.tsm.domain.LogType;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.model.eventtype.EventType;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.repository.LogRepository;
import com.allemex.tsm.repository.LogTypeRepository;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.service.session.SessionService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class ReportControlView {

    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final Logger logger = LoggerFactory.getLogger("sm.report");

    private final LogTypeRepository logTypeRepository;
    private final ComponentRepositoryV2 componentRepository;
    private final LogRepository logRepository;
    private final ResourceLoader loader;

    /**
     * Number of page links shown at once; half of it (5) is how many links sit before the current
     * page once the window starts to slide.
     */
    private static int PAGING_WINDOW_SIZE = 10;

    /**
     * NONE is only the starting value in ListFormatSet; no column table holds an entry for it, so
     * lookups with it return null.
     */
    enum ReportTabs {SYSTEM_EVENT, USER_EVENT, COMPONENT_LIST, COMPONENT_EVENT, NONE}

    /**
     * For each tab, the width list and the name list are parallel by index, and every row built by
     * createLogs or createComponentList has one cell per heading (4, 6, 6 and 5 cells).
     */
    private static Map<ReportTabs, List<String>> COLUMN_WIDTHS = new HashMap<>();
    private static Map<ReportTabs, List<String>> COLUMN_NAMES = new HashMap<>();

    static {
        COLUMN_WIDTHS.put(ReportTabs.SYSTEM_EVENT, Arrays.asList("10%", "25%", "25%", "40%"));
        COLUMN_NAMES.put(ReportTabs.SYSTEM_EVENT, Arrays.asList("No.", "Event", "Detection Time", "Description"));

        COLUMN_WIDTHS.put(ReportTabs.USER_EVENT, Arrays.asList("5%", "10%", "25%", "20%", "30%","10%"));
        COLUMN_NAMES.put(ReportTabs.USER_EVENT, Arrays.asList("No.", "Client", "Type", "Event", "Detection Time", "Duration"));

        COLUMN_WIDTHS.put(ReportTabs.COMPONENT_EVENT, Arrays.asList("5%", "25%", "20%","8%", "20%", "22%"));
        COLUMN_NAMES.put(ReportTabs.COMPONENT_EVENT, Arrays.asList("No.", "Name", "Event", "Status", "Detection Time", "Description"));

        COLUMN_WIDTHS.put(ReportTabs.COMPONENT_LIST, Arrays.asList("10%", "20%", "20%", "20%", "30%"));
        COLUMN_NAMES.put(ReportTabs.COMPONENT_LIST, Arrays.asList("No.", "Name", "Details", "MAC Address", "External Id"));
    }

    /**
     * Besides storing the collaborators, the constructor checks whether four templates exist on
     * the classpath and only logs the outcome; a missing template does not stop the bean from
     * being created.
     */
    @Autowired
    public ReportControlView(final LogTypeRepository logTypeRepository, final ComponentRepositoryV2 componentRepository, final LogRepository logRepository, final ResourceLoader loader ) {
        this.logTypeRepository = logTypeRepository;
        this.componentRepository = componentRepository;
        this.logRepository = logRepository;


        if (loader.getResource("classpath:/templates/report_form.html").exists()) {
            logger.info("classpath:/templates/report_form.html exists");
        } else {
            logger.error("classpath:/templates/report_form.html NOT exists");
        }
        if (loader.getResource("classpath:/templates/report_main.html").exists()) {
            logger.info("classpath:/templates/report_main.html exists");
        } else {
            logger.error("classpath:/template/report_main.html NOT exists");
        }
        if (loader.getResource("classpath:/templates/reportListFormat.html").exists()) {
            logger.info("classpath:/templates/reportListFormat.html exists");
        } else {
            logger.error("classpath:/templates/reportListFormat.html NOT exists");
        }
        if (loader.getResource("classpath:/templates/systemMonitoringList.html").exists()) {
            logger.info("classpath:/templates/systemMonitoringList.html exists");
        } else {
            logger.error("classpath:/templates/systemMonitoringList.html NOT exists");
        }

        // Kept for the per-request template lookups in reportPageRoutes.
        this.loader = loader;
    }

    /**
     * The returned string is a view name, so it must match a template file. getFilename yields
     * only the last path segment, so the equality check rejects a segment that contains a slash:
     * "a/b" resolves to a file named "b.html", which differs from "a/b.html".
     */
    @RequestMapping(value = "/newreport/{filename}", method = { RequestMethod.GET, RequestMethod.POST})
    public String reportPageRoutes(@PathVariable("filename") String file){
        Resource r = this.loader.getResource("classpath:/templates/" + file + ".html");
        if ( r.exists() && (file + ".html").equals(r.getFilename()) ) {
            return file;
        } else {
            throw new TSMException(HttpStatus.NOT_FOUND, "Report page not found");
        }
    }

    @RequestMapping(value = "/searchList/reportListFormat", method = RequestMethod.POST)
    public String ListFormatSet(HttpServletRequest request, Model model, @RequestParam(value="reptype") String tabType) {
        // headcombo is only passed to the view as a request attribute; each known tab sets its own
        // value, and the 0 start value is never rendered because an unknown tab returns the error
        // view.
        int headcombo = 0;
        int source = 0;
        ReportTabs tabs = ReportTabs.NONE;
        List<EventType> resultEvent = new ArrayList<>();

        switch (tabType) {
            case "systemmonitoring":
                tabs = ReportTabs.SYSTEM_EVENT;
                source = 2000;
                model.addAttribute("columnlist", COLUMN_NAMES.get(ReportTabs.SYSTEM_EVENT));
                // The popup column is the heading at index 1: "Event" for system events and "Name"
                // for component events; the other tabs pass an empty string.
                model.addAttribute("popupColumn", COLUMN_NAMES.get(ReportTabs.SYSTEM_EVENT).get(1));
                headcombo = 2;
                break;
            case "userlogon":
                tabs = ReportTabs.USER_EVENT;
                source = 1000;
                model.addAttribute("columnlist", COLUMN_NAMES.get(ReportTabs.USER_EVENT));
                model.addAttribute("popupColumn", "");
                headcombo = 1;
                break;
            case "devicesphy":
                tabs = ReportTabs.COMPONENT_LIST;
                source = 3000;
                headcombo = -1;
                model.addAttribute("columnlist", COLUMN_NAMES.get(ReportTabs.COMPONENT_LIST));
                model.addAttribute("popupColumn", "");
                break;
            case "devicefailure":
                tabs = ReportTabs.COMPONENT_EVENT;
                source = 3000;
                model.addAttribute("columnlist", COLUMN_NAMES.get(ReportTabs.COMPONENT_EVENT));
                model.addAttribute("popupColumn", COLUMN_NAMES.get(ReportTabs.COMPONENT_EVENT).get(1));
                headcombo = 4;
                break;
            default:
                break;
        }

        switch (tabType) {
            case "systemmonitoring":
            case "devicesphy":
            case "devicefailure":
                // The component list tab also uses category 3000 here, so its form offers the same
                // log types as the component event tab.
                List<EventType> resultTemp = new ArrayList<>();
                List<LogType> logTypes = logTypeRepository.findByCategory(source);
                resultTemp.addAll(logTypes.stream().map(LogType::getLogTypeWebModel).collect(Collectors.toList()));
                if(resultTemp.size() > 0){
                    resultEvent.addAll(resultTemp);
                }
                break;
            case "userlogon":
                // User logon choices are not log types but fixed client codes; searchLogMessages
                // matches them against each log's sub type.
                Map<Integer, String> userLoginTypes = getUserLoginType();
                for(Map.Entry<Integer, String> entry : userLoginTypes.entrySet()){
                    int key = entry.getKey();
                    EventType vo = new EventType();
                    vo.setDescription(entry.getValue());
                    vo.setValue(key);
                    resultEvent.add(vo);
                }
                break;
            default:
                // An unknown tab key returns the error view before any request or model attribute
                // is set.
                return "error";
        }


        request.setAttribute("headcombo", headcombo);
        request.setAttribute("reptype", tabType);
        request.setAttribute("Author", "admin111");

        model.addAttribute("eventTypes", resultEvent);
        // Uses the tab chosen by the first switch, so the widths line up with the columnlist
        // headings set there.
        model.addAttribute("columnWidths", COLUMN_WIDTHS.get(tabs));

        model.addAttribute("component_types", Arrays.asList(4097L, 4104L, 4098L));
        model.addAttribute("CAMERA", 8192L);

        return "reportListFormat";
    }

    @RequestMapping(value = "/log_search", method = RequestMethod.POST)
    public String reportLogSearch(Model model, @RequestParam(value = "startd") String startD, @RequestParam(value = "endd") String endD,
                                  @RequestParam(value = "pagenum") String pagenum, @RequestParam(value = "pRows") String rowsOfPage,
                                  @RequestParam(value = "reptype") String reptype,
                                  @RequestParam(value = "eventtype") List<Integer> checkedLogTypes) {

        //Pagination data processing
        int page = getPaginationPage(pagenum);

        // Both dates must match "yyyyMMdd HH:mm:ss", otherwise getTimeStamp throws a BAD_REQUEST
        // TSMException; page is already zero-based here.
        long startTime = getTimeStamp(startD);
        long endTime = getTimeStamp(endD);
        int category;
        List<List<String>> logResult;
        int pageSize;
        int totalPages;
        long totalElements;
        Page<LogMessage> logs;
        Page<ComponentV2> components;
        PageRequest pageRequest;
        ReportTabs tabs;

        // The component list tab gets category 0 because its branch below reads components, not
        // logs, and never uses the category.
        switch (reptype) {
            case "systemmonitoring":
                category = 2000;
                tabs = ReportTabs.SYSTEM_EVENT;
                break;
            case "userlogon":
                category = 1000;
                tabs = ReportTabs.USER_EVENT;
                break;
            case "devicefailure":
                category = 3000;
                tabs = ReportTabs.COMPONENT_EVENT;
                break;
            case "devicesphy":
                category = 0;
                tabs = ReportTabs.COMPONENT_LIST;
                break;
            default:
                return "error";
        }

        switch (tabs) {
            case USER_EVENT:
            case SYSTEM_EVENT:
            case COMPONENT_EVENT:
                // Rows per page come straight from pRows, so a non-numeric value throws
                // NumberFormatException and PageRequest rejects a size below 1; the newest
                // detection time comes first.
                pageRequest = new PageRequest(page, Integer.parseInt(rowsOfPage), Sort.Direction.DESC, "detectionTime");
                logs = searchLogMessages(checkedLogTypes, startTime, endTime, category, pageRequest);
                // The offset keeps row numbers running across pages: page index 1 with 20 rows
                // passes 20, and the pre-increment in createLogs numbers the first row 21.
                logResult = createLogs(tabs, logs.getContent(), page * logs.getSize());
                model.addAttribute("logs", logResult);
                pageSize = logs.getSize();
                totalPages = logs.getTotalPages();
                totalElements = logs.getTotalElements();

                break;
            case COMPONENT_LIST:
                // This tab ignores the dates and the ticked types and pages every row of the
                // component repository, newest createDate first.
                pageRequest = new PageRequest(page, Integer.parseInt(rowsOfPage), Sort.Direction.DESC, "createDate");
                components = componentRepository.findAll(pageRequest);
                logResult = createComponentList(components.getContent(), page * components.getSize());
                model.addAttribute("logs", logResult);
                pageSize = components.getSize();
                totalPages = components.getTotalPages();
                totalElements = components.getTotalElements();
                break;
            default:
                return "error";
        }

        model.addAttribute("checkedLogTypes", checkedLogTypes);
        model.addAttribute("totalElements", totalElements);
        model.addAttribute("totalPages", totalPages);

        int startPage;
        int endPage;
        // createLogs can skip rows, so a page can be empty even when totalPages is above 0; in
        // that case, or when there are no pages, no page links are shown.
        if (logResult.size() == 0 || totalPages == 0) {
            startPage = 0;
            endPage = 0;
        } else {
            // startPage and endPage are 1-based while page is 0-based. With a window of 10 and 20
            // pages: index 3 gives links 1 to 10; index 7 gives 7-5+1=3 to 12; index 18 fails
            // 18<15, giving max(1,11)=11 to 20.
            if (page < PAGING_WINDOW_SIZE / 2) {
                startPage = 1 ;
                endPage = PAGING_WINDOW_SIZE < totalPages ? PAGING_WINDOW_SIZE : totalPages;
            } else if (page < totalPages - (PAGING_WINDOW_SIZE / 2)) {
                startPage = page - (PAGING_WINDOW_SIZE / 2) + 1;
                endPage = page + (PAGING_WINDOW_SIZE / 2) < totalPages ? page + (PAGING_WINDOW_SIZE / 2) : totalPages;
            } else {
                startPage = Math.max(1, totalPages - PAGING_WINDOW_SIZE + 1);
                endPage = totalPages;
            }
        }
        model.addAttribute("startPage", startPage);
        model.addAttribute("endPage", endPage);
        model.addAttribute("pageSize", pageSize);
        // Converted back to the 1-based number the form sent.
        model.addAttribute("currentPage", page + 1);
        model.addAttribute("startNum", page * pageSize);
        model.addAttribute("columnNames", COLUMN_NAMES.get(tabs));
        model.addAttribute("columnWidths", COLUMN_WIDTHS.get(tabs));
        return "systemMonitoringList";
    }

    /**
     * Returns the monitoring view with no model data.
     */
    @RequestMapping(value = "/monitoring", method = RequestMethod.POST)
    public String monitoring(Model model) {
        return "monitoring";
    }

    /**
     * Builds one 5-cell row per component. count is the numbering offset and is pre-incremented,
     * so the first row shows count+1. The MAC cell is "-" when the network info or its address is
     * missing.
     */
    private List<List<String>> createComponentList(List<ComponentV2> components, int count) {
        List<List<String>> logResult = new ArrayList<>();

        for (ComponentV2 component : components) {
            String macAddress =  component.getNetworkInfo() != null && component.getNetworkInfo().getMacAddress() != null ? component.getNetworkInfo().getMacAddress() : "-";
            logResult.add(Arrays.asList(String.valueOf(++count), component.getName(), component.getName2(), macAddress, component.getExternalId()));
        }
        return logResult;
    }

    /**
     * Builds rows shaped for the tab; a tab without a case here (COMPONENT_LIST, NONE) produces an
     * empty list. Because count only rises when a row is added, numbering stays contiguous even
     * when component events are skipped.
     */
    private List<List<String>> createLogs(ReportTabs tabs, List<LogMessage> logs, int count) {
        List<List<String>> logResult = new ArrayList<>();
        for (LogMessage log : logs) {
            switch (tabs) {
                case USER_EVENT:
                    // The session length is read as milliseconds held in a string: "3725000" gives
                    // 3725 s, shown as 01:02:05 (3725/3600=1, 125/60=2, 3725%60=5). Hours are not
                    // wrapped at 24.
                    String durationMillSec = (String) log.getParameter().get("sessionAliveTime");

                    String sessionDurationTime;
                    if(durationMillSec == null){
                        sessionDurationTime = "-";
                    } else {
                        long timeSec = Long.valueOf(durationMillSec) / 1000;
                        sessionDurationTime = String.format("%02d:%02d:%02d", timeSec / 3600, (timeSec % 3600) / 60, (timeSec % 60));
                    }

                    // The client column maps the log's sub type through
                    // SessionService.SERVICE_NAME; the time is Date.toString in the JVM's default
                    // time zone.
                    logResult.add(Arrays.asList(String.valueOf(++count), log.getUserId(),
                            SessionService.SERVICE_NAME.get(log.getLogSubType()),
                            log.getUserKeyword(), new Date(log.getDetectionTime()).toString(),
                            sessionDurationTime));
                    break;
                case SYSTEM_EVENT:
                    logResult.add(Arrays.asList(String.valueOf(++count), log.getLogExplanation(),
                            log.getDetectionDateTime().toString(),
                            log.getUserDescription()));
                    break;
                case COMPONENT_EVENT:
                    // One repository lookup per log row; an event whose component is no longer
                    // found is left out of the page rather than shown blank.
                    ComponentV2 component = componentRepository.findOne(log.getSourceUid());
                    if (component == null) {
                        continue;
                    }
                    logResult.add(Arrays.asList(String.valueOf(++count),
                            component.getName() + "(" + (component.getName2() == null ? "-" : component.getName2()) + ")",
                            log.getLogExplanation(),
                            LogMessage.STATUS_NAME.get(log.getStatus()),
                            log.getDetectionDateTime().toString(),
                            log.getUserDescription()));
                    break;
            }
        }
        return logResult;
    }

    /**
     * Loads the category's log types once, both to build the filter and to map each returned log
     * to its explanation text by type id.
     */
    private Page<LogMessage> searchLogMessages(List<Integer> checkedLogTypes, long startTime, long endTime, int category, PageRequest pageRequest) {
        List<LogType> logTypeInfos = logTypeRepository.findByCategory(category);
        Map<Integer, LogType> logTypeMap = new HashMap<>();

        for (LogType logType : logTypeInfos) {
            logTypeMap.put(logType.getId(), logType);
        }

        // user logon: the ticked values are clients (getUserLoginType), held by each row as its log sub type
        boolean byClient = category == 1000 && checkedLogTypes != null && checkedLogTypes.size() > 0;
        // Passing null makes findSearchLogTypes return every type id of the category, so in client
        // mode only the sub-type set narrows the search.
        Set<Integer> logTypes = findSearchLogTypes(logTypeInfos, byClient ? null : checkedLogTypes);

        Page<LogMessage> logs = byClient
                ? logRepository.searchByTypeAndSubType(startTime, endTime, logTypes,
                        findSearchLogTypes(logTypeInfos, checkedLogTypes), pageRequest)
                : logRepository.searchByType(startTime, endTime, logTypes, pageRequest);

        // A log whose type is not among this category's types gets the explanation "NONE".
        for (LogMessage log : logs.getContent()) {
            log.setLogExplanation(logTypeMap.get(log.getLogType()) != null ? logTypeMap.get(log.getLogType()).getExplanation() : "NONE");
        }

        return logs;
    }

    /**
     * Ticked values win: nulls are dropped and duplicates collapse, so [5, null, 5] gives {5}.
     * Only a null or empty list falls back to all ids of the given types; a list holding only
     * nulls yields an empty set instead.
     */
    private Set<Integer> findSearchLogTypes(List<LogType> logTypeInfos, List<Integer> checkedLogTypes) {
        Set<Integer> logTypes = new HashSet<>();
        if (checkedLogTypes != null && checkedLogTypes.size() > 0) {
            checkedLogTypes.stream().filter(t -> t != null).forEach(logTypes::add);
        } else {
            logTypeInfos.forEach(t -> logTypes.add(t.getId()));
        }
        return logTypes;
    }

    /**
     * These keys are the client codes offered by the user logon form and matched as log sub types.
     * HashMap does not keep insertion order, so the form's order is not the order listed here.
     */
    private Map<Integer, String> getUserLoginType() {
        Map<Integer, String> userLoginTypes = new HashMap<>(5);
        userLoginTypes.put(1, "CONSOLE");
        userLoginTypes.put(4, "CONFIG MANAGER");
        userLoginTypes.put(3, "WEB CLIENT");
        userLoginTypes.put(8, "MOBILE VIEWER");
        userLoginTypes.put(6, "VIRTUAL MATRIX MANAGER");
        return userLoginTypes;
    }

    /**
     * Turns the 1-based page from the form into a zero-based index: "3" gives 2, while "0" or "-4"
     * give 0. A non-numeric value throws NumberFormatException.
     */
    private int getPaginationPage(String pagenum) {
        if (Integer.parseInt(pagenum) >= 1) {
            return Integer.parseInt(pagenum) - 1;
        } else {
            return 0;
        }
    }

    /**
     * A new formatter is made per call because SimpleDateFormat is not thread-safe and this runs
     * on request threads. Parsing uses the default time zone and lenient rules, so out-of-range
     * fields roll over instead of failing, and text after a valid prefix is ignored.
     */
    public static long getTimeStamp(String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

        try {
            Date d = format.parse(dateFormat);
            return d.getTime();
        } catch (ParseException e) {
            throw new TSMException(HttpStatus.BAD_REQUEST, "Date format is wrong - yyyyMMdd HH:mm:ss != " + dateFormat);
        }
    }

}
