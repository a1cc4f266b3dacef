package com.allemex.tsm.web.federation;

import com.allemex.tsm.model.federation.UnitWrapper;
import com.allemex.tsm.service.federation.FederationService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for federation data synchronisation through REST api
 */
@RestController
@Api(tags = "Federation")
public class FederationController {
	@Autowired private FederationService syncService;
	/**
     * Returns the data changed since the given time.
     * @param lastupdatetime - time of the last synch from the remote site
     */
	@RequestMapping(path = "/v2/federation/data/{lastupdatetime}", method = RequestMethod.GET)
	public UnitWrapper getData(@PathVariable("lastupdatetime") long lastupdatetime) {
            // A non-numeric path segment fails binding to long before this method runs, so the
            // service only ever receives a parsed number.
            return syncService.getChangedData(lastupdatetime);
	}

	@RequestMapping(path = "/v2/federation/test", method = RequestMethod.GET)
	public void testData() {
            // Fixed arguments are passed and nothing is returned, so the caller only sees whether
            // the call threw.
            syncService.dataSync("test", 0L);
	}
}
