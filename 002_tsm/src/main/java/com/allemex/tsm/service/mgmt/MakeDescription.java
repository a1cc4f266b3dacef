/*
 * Exposes one static audit description helper, which returns the contents of a newly created
 * StringBuilder.
 */
package com.allemex.tsm.service.mgmt;

public class MakeDescription {
    
    public static String makeAuditDescription(long auditType, String className, long classUID, Object... parameters) {
        StringBuilder sb = new StringBuilder();

        return sb.toString();
    }
}
