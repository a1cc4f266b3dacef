/*
 * Serves one POST endpoint that turns a report-type name and a date range into a Jasper report,
 * sent back as a PDF, CSV or HTML download. getParams maps the type to a JRXML template name and
 * title and derives the date parameters. compileJrxmlWithParameter then compiles that template
 * from the classpath and fills it over a pooled JDBC connection. Headers are set from the format
 * before performExportReportFile writes to the response stream. Every failure surfaces as a
 * TSMException whose status separates malformed input (400) from server-side failures (500).
 */
package com.allemex.tsm.web.report;

import com.allemex.tsm.model.exception.TSMException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.export.SimpleCsvMetadataReportConfiguration;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterConfiguration;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimplePdfExporterConfiguration;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ReportJasperController {
    private static Logger logger = LoggerFactory.getLogger("report.jasper");
    private final DataSource dataSource;
    private final ResourceLoader resourceLoader;

    /**
     * Used only to build the logo URL passed to the templates, which points at localhost on this
     * port.
     */
    @Value("${server.http.port}")
    int serverPort;

    /**
     * Suffix added to the template name, which is looked up under classpath:jasper/, so
     * SystemMonitoring loads jasper/SystemMonitoring.jrxml.
     */
    private static final String JASPER_FILE_FORMAT = ".jrxml";

    /**
     * Keys of the fill parameter map; a template sees a value only under a parameter of exactly
     * this name. PARAM_JRXML_FILENAME is also read back by createReport to choose the template and
     * the download file name.
     */
    private static final String PARAM_AUTHOR = "author";
    private static final String PARAM_JRXML_FILENAME = "reportFile";
    private static final String PARAM_TITLE = "reportTitle";
    private static final String PARAM_START_TIME = "startD";
    private static final String PARAM_END_TIME = "endD";
    private static final String PARAM_START_DAY = "startday";
    private static final String PARAM_END_DAY = "endday";

    /**
     * Enum.valueOf matches request text against these names case-sensitively, so "pdf" is accepted
     * while "PDF" ends as 400.
     */
    private enum ReportFileFormat {
        pdf, csv, html
    }

    private enum ReportTypes {
        devicesphy, deviceslog, systemmonitoring, userlogon, devicefailure
    }

    @Autowired
    public ReportJasperController(DataSource dataSource, ResourceLoader resourceLoader) {
        this.dataSource = dataSource;
        this.resourceLoader = resourceLoader;
    }

    /**
     * The connection stays open through filling and export and is closed when the outer try ends.
     */
    @RequestMapping(value = "/newreportsType", method = RequestMethod.POST)
    public void createReport(HttpServletResponse response, @RequestParam("reptype") String reportName,
                             @RequestParam("btnVal") String exportFormat,
                             @RequestParam("startd") String startDate,
                             @RequestParam("endd") String endDate) {
        try (Connection con = dataSource.getConnection()) {
            // An unknown name throws IllegalArgumentException, which the catch below turns into
            // 400.
            ReportTypes reportType = Enum.valueOf(ReportTypes.class, reportName);

            Map<String, Object> parameters = getParams(reportType, startDate, endDate);

            JasperPrint jasperPrint = compileJrxmlWithParameter(con, parameters,
                                                                (String) parameters.get(PARAM_JRXML_FILENAME));

            // Checked only after the report has been filled; an unknown format also raises
            // IllegalArgumentException and so ends as 400.
            ReportFileFormat reportFormat = Enum.valueOf(ReportFileFormat.class, exportFormat);
            // Headers are set before anything is written to the stream, because once the response
            // is committed they can no longer change.
            setResponseHeader(response, reportFormat, (String) parameters.get(PARAM_JRXML_FILENAME));
            try {

                OutputStream responseOutputStream = response.getOutputStream();
                performExportReportFile(responseOutputStream, jasperPrint, reportFormat);
                response.flushBuffer();
            } catch (IOException e) {
                throw new TSMException(HttpStatus.INTERNAL_SERVER_ERROR,
                                       "Fail to get HttpResponse output-stream - " + e.getMessage());
            }
        } catch (Exception e) {
            // Every failure ends here, including the TSMExceptions thrown above. It is logged, and
            // passed on as a TSMException carrying an error status.
            logger.error("[Exception] ReportKindServlet - Failed to load report for {}: Error : {}",
                         reportName, e.getMessage());
            // Rethrown unchanged so the status chosen where it was raised, such as 400 for a bad
            // date, is kept.
            if (e instanceof TSMException) {
                throw (TSMException) e;
            }
            // IndexOutOfBoundsException covers the StringIndexOutOfBoundsException that
            // substring(0, 8) throws for a date string shorter than eight characters.
            HttpStatus status = (e instanceof IllegalArgumentException || e instanceof IndexOutOfBoundsException)
                                ? HttpStatus.BAD_REQUEST : HttpStatus.INTERNAL_SERVER_ERROR;
            throw new TSMException(status, "Failed to load report - " + e.getMessage());
        }
    }

    /**
     * Both date strings are expected as yyyyMMdd HH:mm:ss: the first eight characters become the
     * yyyyMMdd day strings, and the whole value is parsed to epoch milliseconds for the day
     * parameters.
     */
    private Map<String, Object> getParams(ReportTypes reportType, String startD, String endD) {
        Map<String, Object> parameters = new HashMap<>();

        parameters.put("reportlogo", "http://localhost:" + serverPort + "/report/images/report_logo.png");
        // substring runs before getTimeStamp, so a short input fails here with an index error
        // rather than with the date-format message.
        parameters.put(PARAM_START_TIME, startD.substring(0, 8));
        parameters.put(PARAM_END_TIME, endD.substring(0, 8));
        parameters.put(PARAM_AUTHOR, "System Admin");
        parameters.put(PARAM_START_DAY, getTimeStamp(startD));
        parameters.put(PARAM_END_DAY, getTimeStamp(endD));

        switch (reportType) {
            case systemmonitoring:
                parameters.put(PARAM_TITLE, "System Event");
                parameters.put(PARAM_JRXML_FILENAME, "SystemMonitoring");
                break;
            case userlogon:
                parameters.put(PARAM_TITLE, "User Event");
                parameters.put(PARAM_JRXML_FILENAME, "UserLogon");
                break;
            case devicesphy:
                parameters.put(PARAM_TITLE, "Device List");
                parameters.put(PARAM_JRXML_FILENAME, "Devicesphy");
                break;
            case deviceslog:
                parameters.put(PARAM_TITLE, "Device Logical List");
                parameters.put(PARAM_JRXML_FILENAME, "Deviceslog");
                break;
            case devicefailure:
                parameters.put(PARAM_TITLE, "Device Event");
                parameters.put(PARAM_JRXML_FILENAME, "DeviceFailure");
                // Only this template also receives the day strings under sdate and edate, holding
                // the same values as startD and endD.
                parameters.put("sdate", startD.substring(0, 8));
                parameters.put("edate", endD.substring(0, 8));
                break;
            // Not reached while every ReportTypes constant has its own case; a constant added
            // without one would leave the title and file name unset.
            default:
                break;
        }
        return parameters;
    }

    /**
     * A new SimpleDateFormat is made per call because the class keeps mutable state and is not
     * thread-safe. It parses in the JVM's default time zone and is lenient, so out-of-range fields
     * roll over and only the leading text must match. Text that does not match becomes 400.
     */
    private long getTimeStamp(String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        try {
            return format.parse(dateFormat).getTime();
        } catch (ParseException e) {
            throw new TSMException(HttpStatus.BAD_REQUEST,
                                   "Date format is wrong - yyyyMMdd HH:mm:ss != " + dateFormat);
        }
    }

    /**
     * The download name is the template name plus the format's extension, for example
     * SystemMonitoring with pdf gives SystemMonitoring.pdf.
     */
    private void setResponseHeader(HttpServletResponse response, ReportFileFormat reportFormat,
                                   String reportFile) {
        switch (reportFormat) {
            case pdf:
                response.setContentType("application/pdf");
                response.setHeader("Content-disposition", "attachment;filename=\"" + reportFile + ".pdf" + "\"");
                break;
            case csv:
                response.setContentType("application/x-msdownload");
                response.setHeader("Content-disposition", "attachment;filename=\"" + reportFile + ".csv" + "\"");
                // Matches the euc_kr charset the CSV exporter writes with, so the client decodes
                // the bytes with the encoding they were written in.
                response.setCharacterEncoding("euc_kr");
                break;
            case html:
                response.setContentType("text/html");
                response.setHeader("Content-disposition", "attachment;filename=\"" + reportFile + ".html" + "\"");
                break;
            default:
                break;
        }
    }

    /**
     * A null print writes nothing and leaves the body empty. PDF and HTML write straight to the
     * byte stream, while CSV goes through a writer in euc_kr.
     */
    private void performExportReportFile(OutputStream responseOutputStream, JasperPrint jasperPrint,
                                         ReportFileFormat reportFormat) {
        if (jasperPrint != null) {
            JRAbstractExporter exporter;
            switch (reportFormat) {
                case pdf:
                    exporter = new JRPdfExporter();

                    SimplePdfExporterConfiguration pdfConfig = new SimplePdfExporterConfiguration();
                    exporter.setConfiguration(pdfConfig);
                    exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(responseOutputStream));
                    break;
                case csv:
                    exporter = new JRCsvExporter();

                    SimpleCsvMetadataReportConfiguration csvConfig = new SimpleCsvMetadataReportConfiguration();
                    csvConfig.setWriteHeader(true);
                    exporter.setConfiguration(csvConfig);
                    exporter.setExporterOutput(new SimpleWriterExporterOutput(responseOutputStream, "euc_kr"));
                    break;
                case html:
                    exporter = new HtmlExporter();

                    SimpleHtmlExporterConfiguration htmlConfig = new SimpleHtmlExporterConfiguration();
                    exporter.setConfiguration(htmlConfig);
                    exporter.setExporterOutput(new SimpleHtmlExporterOutput(responseOutputStream));
                    break;
                default:
                    throw new TSMException(HttpStatus.BAD_REQUEST, "Wrong output format - " + reportFormat);
            }

            exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
            try {
                exporter.exportReport();
            } catch (JRException e) {
                throw new TSMException(HttpStatus.INTERNAL_SERVER_ERROR,
                                       "Jasper fail to export the report - " + e.getMessage());
            }
        }
    }

    /**
     * The template is read and compiled on every call, with nothing cached, and then filled. The
     * connection serves whatever query the template contains. The stream closes right after
     * compiling, and a missing template surfaces as an IOException and so becomes 500.
     */
    private JasperPrint compileJrxmlWithParameter(Connection connection, Map<String, Object> parameters,
                                                  String jrxmlFileName) {
        try {
            Resource resource = resourceLoader.getResource("classpath:jasper/" + jrxmlFileName + JASPER_FILE_FORMAT);
            try (InputStream jrxmlStream = resource.getInputStream()) {
                JasperReport jasperReport = JasperCompileManager.compileReport(jrxmlStream);
                return JasperFillManager.fillReport(jasperReport, parameters, connection);
            }
        } catch (JRException | IOException e) {
            throw new TSMException(HttpStatus.INTERNAL_SERVER_ERROR,
                                   "Exception while reading jasper report -" + e.getMessage());
        }
    }
}
