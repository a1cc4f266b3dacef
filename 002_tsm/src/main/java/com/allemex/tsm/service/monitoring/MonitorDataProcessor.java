/*
 * Hands each health monitoring record to HealthMonitorService.addMonitoredData as its own
 * fork/join task, so records are stored asynchronously rather than on the caller's thread.
 */
package com.allemex.tsm.service.monitoring;

import com.allemex.tsm.model.health.HealthMonitoring;

import java.util.List;
import java.util.concurrent.RecursiveAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MonitorDataProcessor {
    private final HealthMonitorService healthMonitorService;

    @Autowired
    public MonitorDataProcessor(HealthMonitorService healthMonitorService) {
        this.healthMonitorService = healthMonitorService;
    }

    /**
     * Calling fork() from a thread outside any ForkJoinPool queues the task on the common pool.
     * Nothing joins the tasks, so this method returns before the records are stored, and an
     * exception in one task does not reach the caller.
     */
    public void process(List<HealthMonitoring> monitorDataList) {
        monitorDataList.forEach(m -> new MonitorDataProcess(healthMonitorService, m).fork());
    }

    public static class MonitorDataProcess extends RecursiveAction {
        private static final long serialVersionUID = 7240706157626417987L;

        private final HealthMonitorService healthMonitorService;

        private final HealthMonitoring monitorData;

        public MonitorDataProcess(HealthMonitorService healthMonitorService, HealthMonitoring monitorData) {
            this.healthMonitorService = healthMonitorService;
            this.monitorData = monitorData;
        }

        @Override
        protected void compute() {
            healthMonitorService.addMonitoredData(monitorData);
        }
    }
}
