/*
 * Hands dashboard status updates to StatusService in the background. Each status is wrapped in a
 * MonitorDataProcess fork/join task whose compute calls inserStatus. When called from outside a
 * fork/join pool, fork queues the task in the common pool, so process returns before the updates
 * are applied.
 */
package com.allemex.tsm.service.status;

import com.allemex.tsm.domain.DashBoardStatus;

import java.util.List;
import java.util.concurrent.RecursiveAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 상태 업데이트 요청시 백그라운드 처리를 위한 Fork data processor
 */
@Component
public class StatusDataProcessor {
    private final StatusService statusService;

    @Autowired
    public StatusDataProcessor(StatusService statusService) {
        this.statusService = statusService;
    }

    public void process(List<DashBoardStatus> monitorDataList) {
        // Forks one task per list element; an empty list forks nothing.
        monitorDataList.forEach(m -> new MonitorDataProcess(statusService, m).fork());
    }

    public void process(DashBoardStatus dashBoardStatus) {
        new MonitorDataProcess(statusService, dashBoardStatus).fork();
    }

    public static class MonitorDataProcess extends RecursiveAction {
        private static final long serialVersionUID = -7276969817319664645L;
        private final StatusService statusService;
        private final DashBoardStatus monitorData;

        public MonitorDataProcess(StatusService statusService,
                                  DashBoardStatus monitorData) {
            this.statusService = statusService;
            this.monitorData = monitorData;
        }

        @Override
        protected void compute() {
            // All tasks share the one StatusService given at construction, so every update runs
            // against its single cache.
            this.statusService.inserStatus(monitorData);
        }
    }
}
