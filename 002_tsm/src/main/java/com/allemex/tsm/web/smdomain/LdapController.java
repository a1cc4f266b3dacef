package com.allemex.tsm.web.smdomain;

import com.allemex.tsm.model.common.Ldap;
import com.allemex.tsm.model.common.LdapList;
import com.allemex.tsm.model.smdomain.Result;
import com.allemex.tsm.service.ldap.LdapService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * LDAP related REST controller
 */
@RestController
@Api(tags = {"Domain", "LDAP", "Session"})
public class LdapController {

    // Not final, but assigned only in the constructor.
    private LdapService ldapService;

    @Autowired
    public LdapController(LdapService ldapService) {
        this.ldapService = ldapService;
    }
    /**
     * Api function for Get All LDAP Information
     *
     * @return LDAP Information list
     */
	@RequestMapping(value = "/v2/domain/ldap", method = RequestMethod.GET)
    @ResponseBody
	public LdapList getLdapInfoList() {
    	// The list is returned inside an LdapList wrapper object rather than as a bare array.
    	LdapList ldapList = new LdapList();
    	ldapList.setLdap(ldapService.getLdapInformationList());
    	return ldapList;
    }

    /**
     * Api function for Get LDAP Information
     *
     * @param  ldapGuid LDAP Guid
     * @return LDAP Information
     */
	@RequestMapping(value = "/v2/domain/ldap/{ldapGuid}", method = RequestMethod.GET)
    @ResponseBody
	public Ldap getLdapInfo(@PathVariable(value = "ldapGuid") String ldapGuid) {
        return ldapService.getLdapInformation(ldapGuid);
    }

	/**
	 * Api function for Insert LDAP Information
	 *
	 * @param  ldap Ldap Information
	 * @return Insert Ldap response
	 */
	@RequestMapping(value = "/v2/domain/ldap", method = RequestMethod.POST)
	@ResponseBody
	public Result insertLdapInfo(@RequestBody Ldap ldap) {
		// The service's Result is returned as the response body.
		return ldapService.insertLdapInformation(ldap);
	}

	/**
	 * Api function for Update LDAP Information
	 *
	 * @param  ldap Ldap Information
	 */
	@RequestMapping(value = "/v2/domain/ldap", method = RequestMethod.PUT)
    public void updateLdapInfo(@RequestBody Ldap ldap) {
        // The path has no ID, so the record to update is identified only by what the body carries.
        ldapService.updateLdapInformation(ldap);
    }

	/**
	 * Api function for Synchronizing an LDAP
	 *
	 * @param  ldapGuid LDAP GUID
	 */
	@RequestMapping(value = "/v2/domain/ldap/{ldapGuid}/sync", method = RequestMethod.PUT)
	public void syncLdap(@PathVariable(value = "ldapGuid") String ldapGuid) {
		// A PUT on the sync sub-resource starts synchronization of the LDAP named in the path. No
		// request body is read.
		ldapService.syncLdap(ldapGuid);
	}


	/**
	 * Api function for Delete LDAP Information
	 *
	 * @param  ldapGuid LDAP GUID
	 */
	@RequestMapping(value = "/v2/domain/ldap/{ldapGuid}", method = RequestMethod.DELETE)
    public void deleteLdapInfo(@PathVariable(value = "ldapGuid") String ldapGuid) {
        // Deletes by the GUID taken from the path.
        ldapService.deleteLdapInformation(ldapGuid);
    }
}
