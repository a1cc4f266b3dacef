/*
 * Package-private holder for a group name, an existsInLdap flag and user names.
 */
package com.allemex.tsm.service.ldap;

import java.util.List;

	class LdapUserGroup {
		public String name;
		public Boolean existsInLdap;
		public List<String> users;
	}
