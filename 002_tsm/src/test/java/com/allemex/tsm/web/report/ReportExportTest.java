package com.allemex.tsm.web.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.ServiceTestBase;

import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** POST /newreportsType: each report type from PostgreSQL through its jrxml, as pdf, csv and html. */
public class ReportExportTest extends ServiceTestBase {

	@Autowired
	private JdbcTemplate jdbc;

	private Answer export(String type, String format, String start) throws Exception {
		return send("POST", "/newreportsType?reptype=" + type + "&btnVal=" + format + "&startd=" + start + "&endd="
				+ ReportPageTest.day(1), null, null, null);
	}

	private String log(int category, String source, String description) {
		String guid = UUID.randomUUID().toString();
		long now = System.currentTimeMillis();
		jdbc.update("INSERT INTO ssm_log_message (guid, log_type, log_category, log_sub_type, status, occurrence_time,"
				+ " detection_time, confirm_time, source_uid, user_id, user_keyword, user_description, log_explanation)"
				+ " VALUES (?, 0, ?, 4, 2, ?, ?, 0, ?, ?, 'LOGOUT', ?, 'EXPL')", guid, category, now, now, source,
				description, description);
		return guid;
	}

	/** Whether one line of the CSV has both texts, in this order (empty cells left out). */
	private static boolean row(String csv, String first, String last) {
		for (String line : csv.replaceAll(",+", ",").split("\n")) {
			int i = line.indexOf(first);
			if (i >= 0 && line.indexOf(last, i + first.length() - 1) > 0) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void exportsEachReportTypeAsPdfCsvAndHtml() throws Exception {
		String tag = UUID.randomUUID().toString().substring(0, 8);
		String device = UUID.randomUUID().toString(), channel = UUID.randomUUID().toString();
		String site = UUID.randomUUID().toString();
		jdbc.update("INSERT INTO ssm_component (guid, deleted, name, name2, external_id) VALUES (?, false, ?, 'n2', ?)",
				device, "dev" + tag, "ext-" + device);
		jdbc.update("INSERT INTO ssm_channel (guid, deleted, name, component_guid) VALUES (?, false, ?, ?)", channel,
				"ch" + tag, device);
		jdbc.update("INSERT INTO ssm_site (guid, angle, create_time, deleted, distance, top, type, name)"
				+ " VALUES (?, 0, 0, false, 0, false, 0, ?)", site, "site" + tag);
		jdbc.update("INSERT INTO ssm_site_channel_mapping (site_guid, channel_guid) VALUES (?, ?)", site, channel);
		try {
			exports(tag, device);
		} finally {
			// a channel left behind would stop the next start (the Hazelcast channel cache cannot serialize it)
			jdbc.update("DELETE FROM ssm_site_channel_mapping WHERE channel_guid = ?", channel);
			jdbc.update("DELETE FROM ssm_channel WHERE guid = ?", channel);
			jdbc.update("DELETE FROM ssm_site WHERE guid = ?", site);
			jdbc.update("DELETE FROM ssm_component WHERE guid = ?", device);
			jdbc.update("DELETE FROM ssm_log_message_parameter WHERE log_message_guid IN"
					+ " (SELECT guid FROM ssm_log_message WHERE user_description LIKE ?)", "%" + tag);
			jdbc.update("DELETE FROM ssm_log_message WHERE user_description LIKE ?", "%" + tag);
		}
	}

	private void exports(String tag, String device) throws Exception {
		log(2000, null, "sys" + tag);
		jdbc.update("INSERT INTO ssm_log_message_parameter (log_message_guid, parameter_key, parameter)"
				+ " VALUES (?, 'sessionAliveTime', '3723000')", log(1000, null, "qaG-ruser-074400-" + tag));
		log(3000, device, "fail" + tag);

		// values wider than their column (the user name, the external id) are printed whole
		String[][] expected = { { "systemmonitoring", "SystemMonitoring", ",EXPL,", ",sys" + tag },
				{ "userlogon", "UserLogon", ",qaG-ruser-074400-" + tag + ",CONFIG MANAGER,LOGOUT,", ",01:02:03" },
				{ "devicesphy", "Devicesphy", ",dev" + tag, ",n2,-,ext-" + device },
				{ "deviceslog", "Deviceslog", ",site" + tag, ",dev" + tag + ",ch" + tag },
				{ "devicefailure", "DeviceFailure", ",dev" + tag + "(n2),EXPL,New,", ",fail" + tag } };
		for (String[] e : expected) {
			Answer pdf = export(e[0], "pdf", ReportPageTest.day(-1));
			assertEquals("application/pdf", pdf.connection.getContentType());
			assertEquals("attachment;filename=\"" + e[1] + ".pdf\"", pdf.connection.getHeaderField("Content-disposition"));
			// the logo, fetched over HTTP from the service itself, is in the PDF
			assertTrue(e[0], pdf.body.startsWith("%PDF") && pdf.body.contains("/Image"));
			String csv = export(e[0], "csv", ReportPageTest.day(-1)).body;
			// the row of the new data: its cells in column order
			assertTrue(e[0] + ": " + csv, row(csv, e[2], e[3]));
			Answer html = export(e[0], "html", ReportPageTest.day(-1));
			assertTrue(html.connection.getContentType().startsWith("text/html"));
			assertTrue(html.body.contains(tag) && html.body.contains("/report/images/report_logo.png"));
		}
		// the period is part of the query: logs of today are not in a report that ends yesterday
		assertTrue(!send("POST", "/newreportsType?reptype=systemmonitoring&btnVal=csv&startd=" + ReportPageTest.day(-2)
				+ "&endd=" + ReportPageTest.day(-1), null, null, null).body.contains("sys" + tag));
	}

	@Test
	public void exportErrorsAnswerBadRequest() throws Exception {
		for (Answer a : new Answer[] { export("other", "pdf", ReportPageTest.day(-1)),
				export("userlogon", "doc", ReportPageTest.day(-1)), export("userlogon", "pdf", "2024") }) {
			assertEquals(400, a.status);
			assertTrue(a.body, a.body.contains("Failed to load report"));
		}
	}
}
