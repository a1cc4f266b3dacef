/*
 * Manages the licenses of a single component, keyed by the component_id path variable. GET reads
 * that component's list. POST and PUT both hand the body's license entries to saveLicenses with
 * the same arguments, so the two verbs behave alike. DELETE passes an optional license_id to
 * deleteLicense. None of these handlers sends a DB update message.
 */
package com.allemex.tsm.web.component;

import com.allemex.tsm.model.component.LicenseWebModelList;
import com.allemex.tsm.service.license.LicenseService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = {"Component", "License"})
public class ComponentLicenseContoroller {

	@Autowired
	private LicenseService licenseService;

	@RequestMapping(path = "/v2/components/{component_id}/license", method = RequestMethod.GET)
	@ResponseBody
	public LicenseWebModelList getLicenseListById(
			@PathVariable("component_id") String componentId) {

		LicenseWebModelList licenseInfos =  licenseService.findLicenseListById(componentId);    	

		return licenseInfos;
	}

	@RequestMapping(path = "/v2/components/{component_id}/license", method = RequestMethod.POST)
	public void postLicenseList (HttpServletRequest request,
								 @PathVariable("component_id") String componentId,
								 @RequestBody LicenseWebModelList licenseList) {
		// Only the entries from getLicense() are passed on, together with the path id. Any other
		// content of the body is not forwarded.
		licenseService.saveLicenses(componentId, licenseList.getLicense());
	}

	@RequestMapping(path = "/v2/components/{component_id}/license", method = RequestMethod.PUT)
	public void putLicenseList(HttpServletRequest request,
							   @PathVariable("component_id") String component_id,
							   @RequestBody LicenseWebModelList licenseList) {
		licenseService.saveLicenses(component_id, licenseList.getLicense());
	}

	@RequestMapping(path = "/v2/components/{component_id}/license", method = RequestMethod.DELETE)
	public void deleteLicenseList(HttpServletRequest request,
								  @PathVariable("component_id") String component_id,
								  @RequestParam(value="license_id", required=false) String license_id ) {
		// license_id may be absent, in which case null is passed and the service decides what gets
		// deleted.
		licenseService.deleteLicense(component_id, license_id);
	}


}
