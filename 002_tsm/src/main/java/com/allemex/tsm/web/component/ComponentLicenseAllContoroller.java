/*
 * Returns every license entry known to the license service in one GET call, passing the service's
 * LicenseWebModelList result straight back as the response body.
 */
package com.allemex.tsm.web.component;

import com.allemex.tsm.model.component.LicenseWebModelList;
import com.allemex.tsm.service.license.LicenseService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = {"Component", "License"})
public class ComponentLicenseAllContoroller {

	@Autowired
	private LicenseService licenseService;

	@RequestMapping(path = "/v2/components/license", method = RequestMethod.GET)
	@ResponseBody
	public LicenseWebModelList getLicenseList(HttpServletRequest request) {

		// No filtering or paging is applied here, and the findAll result is returned whole.
		LicenseWebModelList lstLicense =  licenseService.findAll(); 

		return lstLicense;
	}
}
