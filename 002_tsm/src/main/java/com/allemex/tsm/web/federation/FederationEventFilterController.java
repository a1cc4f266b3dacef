/*
 * Exposes the federated event filter configuration over REST at one path: GET returns the filter
 * list from FedEventFilterService, and POST hands a submitted list back to the same service to be
 * stored. The service is injected through the constructor and is the only state the controller
 * holds.
 */
package com.allemex.tsm.web.federation;

import com.allemex.tsm.model.federation.event.FederationEventFilter;
import com.allemex.tsm.service.event.federation.FedEventFilterService;

import io.swagger.annotations.Api;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = {"Federation","EventAction"})
public class FederationEventFilterController {

    private final FedEventFilterService fedEventService;

    @Autowired
    public FederationEventFilterController(FedEventFilterService fedEventService) {
        this.fedEventService = fedEventService;
    }

    @RequestMapping(path = "/v2/federation/event-config/types", method = RequestMethod.GET)
    @ResponseBody
    public List<FederationEventFilter> getFederatedEventTypes() {
        return fedEventService.findFederationEventTypes();
    }

    @RequestMapping(path = "/v2/federation/event-config/types", method = RequestMethod.POST)
    public void saveFederatedEventTypes(@RequestBody List<FederationEventFilter> eventFilters) {
        // An absent or empty body is ignored, so the POST returns normally without calling the
        // service; only a list with at least one filter is saved.
        if (eventFilters != null && eventFilters.size() > 0) {
            fedEventService.saveFederatedEventTypes(eventFilters);
        }
    }
}
