/*
 * Builds a JNDI environment from an LdapORM and binds to the directory in one step. Constructing
 * InitialLdapContext performs the simple bind, so bad credentials or an unreachable host surface
 * as a NamingException from ConnectToLdap.
 */
package com.allemex.tsm.service.common;

import com.allemex.tsm.domain.LdapORM;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Opens an authenticated LDAP connection (simple bind) with the host, port, user name and
 * encrypted password of an LdapORM.
 */
public class LDAPConnectCheck {

    private final Cryptography crypto = new Cryptography();

    public LdapContext ConnectToLdap(LdapORM ldapOrm) throws NamingException {
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, (ldapOrm.isUseSsl() ? "ldaps://" : "ldap://") + ldapOrm.getHost() + ":" + ldapOrm.getPort());
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, ldapOrm.getUserName());
        // The stored password is decrypted just before the bind; the caller owns the returned
        // context and must close it.
        env.put(Context.SECURITY_CREDENTIALS, crypto.decrypt(ldapOrm.getPassword()));
        return new InitialLdapContext(env, null);
    }
}
