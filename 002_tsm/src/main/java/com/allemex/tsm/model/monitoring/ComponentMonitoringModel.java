/*
 * Groups one machine reading and one application reading into a single monitoring record, nested
 * under the Machine and Application keys. Either stays null when its key is missing from the JSON.
 */
package com.allemex.tsm.model.monitoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ComponentMonitoringModel {
	@JsonProperty("Machine")
	protected MachineRUsageModel machine;
	@JsonProperty("Application")
	protected ApplicationRUsageModel application;

	public MachineRUsageModel getMachine() {
		return machine;
	}

	public ApplicationRUsageModel getApplication() {
		return application;
	}

	public void setMachine(MachineRUsageModel machine) {
		this.machine = machine;
	}

	public void setApplication(ApplicationRUsageModel application) {
		this.application = application;
	}
}
