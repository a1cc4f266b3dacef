/*
 * Mirrors users and groups from an LDAP directory into the application's own user store as a
 * scheduled Quartz job. execute resolves the LDAP configuration named in the job data, marks the
 * sync as running, and calls syncronize, which connects, walks each configured search base, and
 * builds a map from OU name to userPrincipalNames. syncLdapUserInfomation then applies that map:
 * it deletes type-2 groups that no longer appear, creates or updates each listed group and user,
 * and prunes users who left a group. Each create, update or delete is followed by a DBUpdateMsg
 * sent through the MQ service. Finally, the outcome text and timestamps are written back onto the
 * LDAP record.
 */
package com.allemex.tsm.service.ldap;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.DomainORM;
import com.allemex.tsm.domain.LdapORM;
import com.allemex.tsm.domain.UserGroupORM;
import com.allemex.tsm.domain.UserORM;
import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.smdomain.User;
import com.allemex.tsm.model.smdomain.UserGroup;
import com.allemex.tsm.model.smdomain.UserGroupList;
import com.allemex.tsm.model.smdomain.UserList;
import com.allemex.tsm.repository.DomainRepository;
import com.allemex.tsm.repository.LdapRepository;
import com.allemex.tsm.service.common.LDAPConnectCheck;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.user.UserGroupService;
import com.allemex.tsm.service.user.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state between runs other than the service fields, which execute overwrites from the job
 * data map each time before any other method touches them.
 */
public class LdapSyncronize implements Job {

    /**
     * The logger is named after the package rather than the class, so it shares log settings with
     * its sibling LDAP classes.
     */
    private Logger messageLogger = LoggerFactory.getLogger(LdapSyncronize.class.getPackage().getName());

    /**
     * These six collaborators are filled only in execute from the job data map under fixed keys.
     * Every private method depends on them, so none of those methods can be called before execute
     * has assigned them.
     */
    private ConfigShareService configShareService;

    private UserService userService;

    private UserGroupService userGroupService;

    private LdapRepository ldapRepository;

    private DomainRepository domainRepository;

    private IMqService mqService;

    /**
     * Runs one sync for the LDAP record whose key is the "ldapUID" job entry. If no record
     * matches, nothing is synced or saved, but the status flag is still reset in the finally
     * block.
     */
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {

        String jobKey = context.getJobDetail().getKey().toString();
        Map<String, Object> jobDataMap = context.getJobDetail().getJobDataMap();

        configShareService = (ConfigShareService) jobDataMap.get("configShareService");
        userService = (UserService) jobDataMap.get("userService");
        userGroupService = (UserGroupService) jobDataMap.get("userGroupService");

        ldapRepository = (LdapRepository) jobDataMap.get("ldapRepository");
        domainRepository = (DomainRepository) jobDataMap.get("domainRepository");
        mqService = (IMqService) jobDataMap.get("mqService");

        // Taken in epoch seconds before the sync starts, so syncRequestTime records when this run
        // began, not when it ended.
        long currentTime = System.currentTimeMillis() / 1000;

        String ldapUID = (String) jobDataMap.get("ldapUID");

        try {
            LdapORM ldapOrm = ldapRepository.findOne(ldapUID);
            if(ldapOrm != null) {
                messageLogger.info("Start {}", jobKey);
               
                // The flag stays false for the whole run and goes back to true in the finally
                // block, even when the sync throws.
                configShareService.setConfigBoolean("ldap.sync.status", false);

                syncronize(ldapOrm, jobKey);

                // syncronize has already saved the record with its result and lastSyncTime. This
                // second save adds the request time on top of that.
                ldapOrm.setSyncRequestTime(currentTime);

                ldapRepository.save(ldapOrm);
                messageLogger.info("End {}", jobKey);
            }            
        } catch (NamingException e) {
            messageLogger.info(e.getMessage());
            throw new JobExecutionException(e.getMessage());
        } finally {
            // Runs on success, on NamingException and on any runtime failure, so a crashed run
            // never leaves the flag stuck at false.
            configShareService.setConfigBoolean("ldap.sync.status", true);
        }
    }
    
    /**
     * Processes each search base on its own. It derives the OU name from the base text. If that OU
     * cannot be searched, it deletes the matching group and its users; otherwise it syncs the
     * group, prunes members missing from LDAP, and syncs the rest.
     */
    private void syncronize_old(LdapORM ldapOrm, String jobKey) throws NamingException {
        
        LDAPConnectCheck ldapconnect = new LDAPConnectCheck();
        LdapContext context = null;

        try {
            context = ldapconnect.ConnectToLdap(ldapOrm);
            if (context != null) {

                List<String> userinfoList = ldapOrm.getUserInfo();

                if (userinfoList != null) {
                     
                    for (String anUserinfoList : userinfoList) {

                        // Blank lines in the configured list are skipped before any lookup or
                        // search is made.
                        if (anUserinfoList.equals(""))
                            continue;

                        // The domain with type 4096 becomes the parent of any group this pass
                        // creates. It is looked up again for every search base.
                        DomainORM domainOrm = domainRepository.findByType(4096L);
                        String domainGuid = domainOrm.getGuid();
                            
                        String ldapSearchBase = anUserinfoList.toLowerCase().trim();

                        messageLogger.debug("--- search base --- {}, length : {}", ldapSearchBase, ldapSearchBase.length());

                        // The map holds at most the OU name parsed from the base. Its value is
                        // true when the OU search succeeded and false when it threw, and the loop
                        // below picks the first non-null key.
                        Map<String, Boolean> userGroupNameMap = getUserGroupName(context, ldapSearchBase);
                        Set<String> userGroupNameSet = userGroupNameMap.keySet();

                        String userGroupName = null;
                        for(String name : userGroupNameSet){
                            if(name != null) {
                                userGroupName = name;
                                break;
                            }
                        }
                    
                        boolean userGroupMapStatus = userGroupNameMap.get(userGroupName);

                        // A false status means the OU search failed, which is taken to mean the
                        // group is gone from LDAP. The group is deleted first, then a code-4
                        // message is sent, then each user under it is deleted.
                        if(userGroupMapStatus == false){
                            UserGroup userGroup = userGroupService.getUserGroupByName(userGroupName);
                            userGroupService.deleteUserGroup(userGroup.getUid());

                            MQMessage mqMessage = new MQMessage();
                            mqMessage.setMesgType("DBUpdateMsg");

                            DBUpdateMsg updateMessage = new DBUpdateMsg(userGroup.getUid(), userGroup.getParentUID(),
                                    268435458L, 4, null);
                            mqMessage.setMessage(updateMessage);

                            mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMessage, null);


                            List<UserORM> userOrmList = userService.getUserByParentGuid(userGroup.getUid());
                            for (UserORM user : userOrmList) {

                                ArrayList<MQMessage> dbMsg = userService.deleteUser(user.getGuid(), null);
                                if (dbMsg.size() != 0)
                                    mqService.sendDatabaseUpdateMsg(dbMsg, null);
                                
                            }

                        }else{
                        
                            messageLogger.debug("{} -- (sync usergroup) usergroup name -- {}", jobKey, userGroupName);

                            // This returns the group's uid whether the group was just created or
                            // already existed, so the member checks below work in both cases.
                            String userGroupGuid = syncUserGroup(userGroupName, domainGuid);

                            List<String> userNameList = getGroupMembersNameFromLdap(context, ldapSearchBase);

                            // Users stored under this group whose name is not among the LDAP
                            // userPrincipalNames are deleted before the remaining names are
                            // created or updated.
                            List<UserORM> userOrmList = userService.getUserByParentGuid(userGroupGuid);
                            for (UserORM user : userOrmList) {
                                if (!userNameList.contains(user.getName())) {
                                    List<MQMessage> dbMsg = userService.deleteUser(user.getGuid(), null);
                                    if (dbMsg.size() != 0)
                                        mqService.sendDatabaseUpdateMsg(dbMsg, null);
                                }
                            }

                            for (String userName : userNameList) {
                                messageLogger.debug("{} -- (sync user) user name -- {}", jobKey, userName);

                                syncUser(userGroupGuid, userName);

                            }
                            
                        }
                    }

                }
            }

            // These are set only when every base was processed without a NamingException. The
            // caller saves the record later.
            long currentTime = System.currentTimeMillis() / 1000;
            ldapOrm.setLastSyncTime(currentTime);
            ldapOrm.setSyncDescription("Sync Success");

        } catch (NamingException e) {
            // The root cause usually carries the directory server's own message, so it is
            // preferred over the wrapper's text.
            Throwable reason = e.getRootCause();
            String result;

            if (reason != null) {
                result = reason.getMessage();
            } else {
                result = e.getMessage();
            }

            // NUL characters are replaced with spaces before the text is stored as the sync
            // description.
            result = result.replace('\0', ' ');
            ldapOrm.setSyncDescription(result);
            ldapRepository.save(ldapOrm);

            messageLogger.info(e.getMessage());

        } finally {
            try {
                // Errors from close are swallowed, including when no context was opened, so they
                // cannot hide the result already recorded.
                context.close();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Gathers all search bases into one list of group descriptors before touching the store. This
     * lets a user who is missing from one group be kept when another gathered group still lists
     * them. Groups absent from LDAP are deleted only after every existing group has been synced.
     */
    private void syncronizeOld(LdapORM ldapOrm, String jobKey) throws NamingException {

        List<LdapUserGroup> ldapUserGroupList = new ArrayList<>();
        LDAPConnectCheck ldapconnect = new LDAPConnectCheck();
        LdapContext context = null;
        // The domain with type 4096 is resolved once, up front, as the parent for any groups
        // created in this pass.
        DomainORM domainOrm = domainRepository.findByType(4096L);
        String domainGuid = domainOrm.getGuid();

        try {
            context = ldapconnect.ConnectToLdap(ldapOrm);
            if (context != null) {

                List<String> ListOfQuery = ldapOrm.getUserInfo();
                if ( ! ListOfQuery.equals("")) {
                    for (String aLineOfQuery : ListOfQuery) {
                        if (!aLineOfQuery.equals("")) {
                            String ldapSearchBase = aLineOfQuery.toLowerCase().trim();
                            LdapUserGroup group = getLdapUserGroupWithUsers(ldapSearchBase, context);
                            if ( group != null ) {
                                if ( group.users == null )
                                    group.users = new ArrayList<>();
                                // A base starting with "ou" is always appended as its own entry,
                                // even if a group of that name is already listed.
                                if ( ldapSearchBase.startsWith("ou") )
                                    ldapUserGroupList.add(group);
                                // A base starting with "cn" merges its users into an
                                // already-gathered group of the same name. For example,
                                // "cn=x,ou=sales,..." after "ou=sales,..." adds its members to the
                                // existing "sales" entry instead of creating a second one.
                                if ( ldapSearchBase.startsWith("cn") ) {
                                    Boolean groupAlreadyAdded = false;
                                    for (LdapUserGroup ldapGroup : ldapUserGroupList) {
                                        if ( ldapGroup != null ) {
                                            if ( ldapGroup.name.equals(group.name) ) {
                                                ldapGroup.users.addAll(group.users);
                                                groupAlreadyAdded = true;
                                                break;
                                            }
                                        }
                                    }
                                    if ( !groupAlreadyAdded )
                                        ldapUserGroupList.add(group);
                                }
                            }
                        }
                    }
                    for ( LdapUserGroup ldapGroup : ldapUserGroupList ) {
                        if ( ldapGroup != null ) {
                            if ( ldapGroup.existsInLdap ) {
                                String userGroupGuid = syncUserGroup(ldapGroup.name, domainGuid);
                                List<UserORM> userGroupUsersFromSSM = userService.getUserByParentGuid(userGroupGuid);
                                for ( UserORM user : userGroupUsersFromSSM ) {
                                    // A stored user is deleted only if this group's LDAP list
                                    // lacks them and no other gathered group lists them either.
                                    if ( !ldapGroup.users.contains(user.getName()) ) {
                                        Boolean userExistsInOtherLdapGroup = userExistsInOtherLdapGroup(user.getName(), ldapGroup.name, ldapUserGroupList);
                                        if ( !userExistsInOtherLdapGroup ) {
                                            List<MQMessage> dbMsg = userService.deleteUser(user.getGuid(), null);
                                            if ( dbMsg.size() != 0 )
                                                mqService.sendDatabaseUpdateMsg(dbMsg, null);
                                        }
                                    }
                                }
                                for (String userName : ldapGroup.users) {
                                    messageLogger.debug("{} -- (sync user) user name -- {}", jobKey, userName);
                                    syncUser(userGroupGuid, userName);
                                }
                            }
                        }
                    }
                    // Deletion of missing groups runs last, after all surviving groups and their
                    // users have been synced.
                    for ( LdapUserGroup ldapGroup : ldapUserGroupList ) {
                        if ( ldapGroup != null && !ldapGroup.existsInLdap ) {
                            deleteUserGroupFromSSM(ldapGroup.name);
                        }
                    }
                }
            }

            long currentTime = System.currentTimeMillis() / 1000;
            ldapOrm.setLastSyncTime(currentTime);
            ldapOrm.setSyncDescription("Sync Success");

        } catch (NamingException e) {
            Throwable reason = e.getRootCause();
            String result;

            if (reason != null) {
                result = reason.getMessage();
            } else {
                result = e.getMessage();
            }

            result = result.replace('\0', ' ');
            ldapOrm.setSyncDescription(result);
            ldapRepository.save(ldapOrm);

            messageLogger.info(e.getMessage());

        } finally {
            try {
                context.close();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Connects, collects OU-to-user mappings from every non-blank search base into one map, and
     * hands the map to syncLdapUserInfomation. The result text ends up as "Sync Success", "login
     * fail", or the LDAP error message, and is always saved onto the record together with a fresh
     * lastSyncTime.
     */
    private void syncronize(LdapORM ldapOrm, String jobKey) throws NamingException {

        LDAPConnectCheck ldapconnect = new LDAPConnectCheck();
        LdapContext context = null;
        String result = null;

        try {
            context = ldapconnect.ConnectToLdap(ldapOrm);
            if (context != null) {

                List<String> userinfoList = ldapOrm.getUserInfo();
                if (! userinfoList.equals("")) {

                    // One map is shared across all search bases, so users found under the same OU
                    // through different bases end up in one merged list.
                    Map<String, List<String>> ldapSyncUserMap = new HashMap<>();
                    for (String ldapSearchBaseInfo : userinfoList) {
                        if (ldapSearchBaseInfo.equals(""))
                            continue;
                        getSyncUserinfoFromLdap(jobKey, context, ldapSearchBaseInfo, ldapSyncUserMap);
                    }

                    syncLdapUserInfomation(jobKey, ldapSyncUserMap);              
                }else{
                    // Removes every user and group of type 2, the same type this job stamps on
                    // everything it creates or updates.
                    userService.deleteUserByUserType(2L);
                    userGroupService.deleteUserGroupByGroupType(2L);
                }
                result = "Sync Success";
            } else {
                // A null context from ConnectToLdap is reported as a login failure rather than an
                // exception.
                result = "login fail";
            }
        } catch (NamingException e) {
            // The root cause's message is preferred because it usually carries the server's
            // reason. NUL characters are then replaced before storing.
            Throwable reason = e.getRootCause();

            if (reason != null) {
                result = reason.getMessage();
            } else {
                result = e.getMessage();
            }

            result = result.replace('\0', ' ');
            messageLogger.info(e.getMessage());

        } finally {
            // Close errors are ignored so that the save in the next block always gets a chance to
            // run.
            try {
                context.close();
            } catch (Throwable ignore) {
            }
            // Saving in finally means the record gets a timestamp and description even when the
            // sync fails partway. If the save itself throws, that error is swallowed.
            try {
                long currentTime = System.currentTimeMillis() / 1000;
                ldapOrm.setLastSyncTime(currentTime);
                ldapOrm.setSyncDescription(result);
                ldapRepository.save(ldapOrm);
                context.close();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Applies the collected map in two phases. First, type-2 groups missing from the map are
     * removed along with their users. Then each mapped group is created or updated, its stale
     * members are deleted, and its listed users are created or moved under it.
     */
    private void syncLdapUserInfomation(String jobKey, Map<String, List<String>> ldapSyncUserMap){

        List<UserGroupORM> userGroupList = userGroupService.getUserGroupByGroupType(2L);
        Set<String> userGroupNameSet = ldapSyncUserMap.keySet();
        // Only groups of type 2 are candidates for removal, so groups created by other means are
        // never deleted here, even if their name is absent from the map.
        for (UserGroupORM userGroup : userGroupList) {
            if (!userGroupNameSet.contains(userGroup.getName())) {
                deleteLdapUsergroupAndUser(userGroup.getName());
            }
        }

        for (String userGroupName : userGroupNameSet) {
            List<String> userNameList = ldapSyncUserMap.get(userGroupName);

            // The type-4096 domain is fetched on every iteration and becomes the parent of any
            // group created here.
            DomainORM domainOrm = domainRepository.findByType(4096L);
            String domainGuid = domainOrm.getGuid();
            // A null list marks an OU that was found but had no users. The group is created or
            // updated, and its existing members are left untouched.
            if (userNameList == null ) {
                syncUserGroup(userGroupName, domainGuid);
                continue;
            }

            messageLogger.debug("{} -- (sync usergroup) usergroup name -- {}", jobKey, userGroupName);

            String userGroupGuid = syncUserGroup(userGroupName, domainGuid);

            // Stored members whose name is not in the LDAP list are deleted. Any messages the
            // service returns are forwarded only when the list is non-empty.
            List<UserORM> ssmUserList = userService.getUserByParentGuid(userGroupGuid);
            for (UserORM ssmUser : ssmUserList) {
                if (!userNameList.contains(ssmUser.getName())) {
                    List<MQMessage> dbMsg = userService.deleteUser(ssmUser.getGuid(), null);
                    if (dbMsg.size() != 0)
                        mqService.sendDatabaseUpdateMsg(dbMsg, null);
                }
            }

            // syncUser looks users up by name alone. So a user already stored under another group
            // is reparented to this one, and the last group processed in map order wins.
            for (String userName : userNameList) {
                messageLogger.debug("{} -- (sync user) user name -- {}", jobKey, userName);
                syncUser(userGroupGuid, userName);
            }
        }
    }

    /**
     * Deletes all users under the named group first, then the group itself, and sends the group
     * deletion as a one-element message list with code 4. A name with no matching group does
     * nothing.
     */
    private void deleteLdapUsergroupAndUser(String userGroupName) {

         UserGroup userGroup = userGroupService.getUserGroupByName(userGroupName);
         if(userGroup != null) {
            List<UserORM> ssmUserList = userService.getUserByParentGuid(userGroup.getUid());
            for (UserORM ssmUser : ssmUserList) {
                ArrayList<MQMessage> dbMsg = userService.deleteUser(ssmUser.getGuid(), null);
                if (dbMsg.size() != 0)
                    mqService.sendDatabaseUpdateMsg(dbMsg, null);
            }

            // The uid and parent uid are read from the object fetched earlier, so they stay
            // available for the message after the row is deleted.
            userGroupService.deleteUserGroup(userGroup.getUid());
            ArrayList<MQMessage> dbMsg = new ArrayList<>();
            MQMessage mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsg");

            DBUpdateMsg updateMessage = new DBUpdateMsg(userGroup.getUid(), userGroup.getParentUID(),
                268435458L, 4, null);

            mqMessage.setMessage(updateMessage);
            dbMsg.add(mqMessage);
            mqService.sendDatabaseUpdateMsg(dbMsg, null);
         }
    }
    
    /**
     * Normalises the base to lower case without surrounding spaces before searching, so the same
     * base written differently maps to the same search.
     */
    private void getSyncUserinfoFromLdap(String jobKey, LdapContext context, String ldapSearchBase, Map<String, List<String>> ldapSyncUserMap) throws NamingException {

        ldapSearchBase = ldapSearchBase.toLowerCase().trim();
        messageLogger.debug("--- search base --- {}, length : {}", ldapSearchBase, ldapSearchBase.length());
        getSyncUserInfoMapFromLdap(context, ldapSearchBase, ldapSyncUserMap);
    }

    /**
     * Adds each person under the base to the list for the OU taken from their distinguishedName.
     * Only when the base holds no users does it record each OU found there with a null list, so
     * empty groups still get created.
     */
    private void getSyncUserInfoMapFromLdap(LdapContext ctx, String ldapSearchBase, Map<String, List<String>> ldapSyncUserMap) throws NamingException {
        
        String userGroupName = null;
        SearchControls cons = new SearchControls();
        cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
        
        // The subtree search matches entries that are both objectClass user and objectCategory
        // person, at any depth below the base.
        NamingEnumeration result = ctx.search(ldapSearchBase, "(&(objectClass=user)(objectCategory=person))", cons);

        int i = 0;
        while (result.hasMore()) {    

            SearchResult searchResult = (SearchResult) result.next();
            // userPrincipalName is the value stored as the user's name and used in every later
            // comparison.
            String userName = (String) searchResult.getAttributes().get("userPrincipalName").get();
           
            // the user group is the first OU in the user's distinguished name
            userGroupName = getSyncUsergroupInfo(searchResult);
            // The list for an OU is created the first time that OU is seen, so entries from
            // earlier bases are extended rather than replaced.
            if (ldapSyncUserMap.get(userGroupName) == null) {
                ldapSyncUserMap.put(userGroupName, new ArrayList<>());
            }
            
            // The membership check keeps a user found through two overlapping bases from being
            // listed twice.
            if (! ldapSyncUserMap.get(userGroupName).contains(userName)) {
                ldapSyncUserMap.get(userGroupName).add(userName);
            }
            ++i;
        }

        // The counter tracks whether the user search matched anything. A zero count triggers the
        // OU search, whose results carry no user list.
        if (i == 0) {
            result = ctx.search(ldapSearchBase, "(objectCategory=organizationalUnit)", cons);
            while (result.hasMore()) {
                SearchResult searchResult = (SearchResult) result.next();
                userGroupName = getSyncUsergroupInfo(searchResult);

                ldapSyncUserMap.put(userGroupName, null);
            }
        }
    }

    /**
     * Returns the value of the first OU component in the entry's distinguishedName, keeping its
     * original case, or null if the name has no "ou=". For "CN=Kim,OU=Sales,DC=corp,DC=local" the
     * match is at index 7, the remainder's comma is at index 8, and "OU=Sales" minus its first
     * three characters gives "Sales".
     */
    private String getSyncUsergroupInfo(SearchResult searchResult) throws NamingException {
        String userGroupName = null;
        
        String distinguishedName = searchResult.getAttributes().get("distinguishedName").get().toString();
               
        String distinguishedNameLower = distinguishedName.toLowerCase();
        // The search uses a lower-cased copy so that "OU=" and "ou=" both match, while the
        // substring below is cut from the original text.
        int ouStartIndex = distinguishedNameLower.indexOf("ou=");
        int ouLength = 3;
        if (ouStartIndex != -1) {
            String subString = distinguishedName.substring(ouStartIndex);
            long ouEndIndex = subString.indexOf(",");
            userGroupName = subString.substring(0, (int) ouEndIndex).substring(ouLength);
        }
        return userGroupName;
    }

    /**
     * Returns true as soon as any group other than the one named holds the user in its list. Null
     * entries and null user lists are skipped, and a null list argument yields false.
     */
    private Boolean userExistsInOtherLdapGroup(String userName, String currentGroupName, List<LdapUserGroup> ldapUserGroupList) {
        Boolean userExists = false;
        if ( ldapUserGroupList != null ) {
            for(LdapUserGroup lDapUserGroup : ldapUserGroupList) {
                if ( lDapUserGroup != null ) {
                    if ( !lDapUserGroup.name.equals(currentGroupName) ) {
                        if ( lDapUserGroup.users != null ) {
                            if ( lDapUserGroup.users.contains(userName) ) {
                                userExists = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return userExists;
    }
    /**
     * Deletes the named group and sends a code-4 message on the DB update topic. It then deletes
     * whatever users are still found under the group's uid. A name with no matching group does
     * nothing.
     */
    private void deleteUserGroupFromSSM(String userGroupName) {
            UserGroup userGroup = userGroupService.getUserGroupByName(userGroupName);
            if (userGroup != null) {
                userGroupService.deleteUserGroup(userGroup.getUid());
                MQMessage mqMessage = new MQMessage();
                mqMessage.setMesgType("DBUpdateMsg");
                DBUpdateMsg updateMessage = new DBUpdateMsg(userGroup.getUid(), userGroup.getParentUID(),
                        268435458L, 4, null);

                mqMessage.setMessage(updateMessage);
                mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMessage, null);

                List<UserORM> userOrmList = userService.getUserByParentGuid(userGroup.getUid());
                for (UserORM user : userOrmList) {
                    ArrayList<MQMessage> dbMsg = userService.deleteUser(user.getGuid(), null);
                    if ( dbMsg.size() != 0 )
                        mqService.sendDatabaseUpdateMsg(dbMsg, null);
                }
            }
    }
    /**
     * Builds a descriptor from the OU name in the base and whether that OU could be searched, and
     * fetches members only for an existing OU. It returns null when the base holds no "ou=" or
     * when the name lookup threw, since such errors are printed and not propagated.
     */
    private LdapUserGroup getLdapUserGroupWithUsers(String ldapSearchBase, LdapContext context) {
        Map<String, Boolean> userGroupNameMap = null;
        LdapUserGroup group = null;
            
        String userGroupName = null;
        try {
            userGroupNameMap = getUserGroupName(context, ldapSearchBase);
        } catch (NamingException e) {
            e.printStackTrace();
        }
        if (userGroupNameMap != null) {
            Set<String> userGroupNameSet = userGroupNameMap.keySet();
            for (String name : userGroupNameSet) {
                if (name != null) {
                    userGroupName = name;
                    break;
                }
            }
        }

            if (userGroupName != null) {
                group = new LdapUserGroup();
                group.name = userGroupName;
                // The existence flag comes straight from getUserGroupName. If the member search
                // fails, users stays null, and the caller replaces that with an empty list.
                group.existsInLdap = userGroupNameMap.get(userGroupName);

                if (group.existsInLdap) {
                    try {
                        group.users = getGroupMembersNameFromLdap(context, ldapSearchBase);
                    } catch (NamingException ignore) {
                    }
                }
            }

        return group;
    }

    /**
     * Parses the first "ou=" component from the already lower-cased base. For "ou=sales,dc=corp"
     * the name is "sales". It then probes that OU with a subtree search: success leaves the entry
     * as true, and a NamingException stores false under the same key.
     */
    private Map<String, Boolean> getUserGroupName(LdapContext ctx, String ldapSearchBase) throws NamingException {
        Map<String, Boolean> userGroupNameMap = new HashMap<>();

        String userGroupName = null;
        int ouStartIndex = ldapSearchBase.indexOf("ou=");
        int ouLength = 3;
        // Without an "ou=" the whole base is probed, and the group name stays null, so a failed
        // probe maps null to false.
        String ouSubstring = ldapSearchBase;
        if (ouStartIndex != -1) {
            ouSubstring = ldapSearchBase.substring(ouStartIndex);
            long ouEndIndex = ouSubstring.indexOf(",");
            userGroupName = ouSubstring.substring(0, (int) ouEndIndex).substring(ouLength);
            userGroupNameMap.put(userGroupName, true);
        }

        SearchControls cons = new SearchControls();
        try {
            cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // The search results are not read. Only whether the call throws matters.
            ctx.search(ouSubstring, "objectClass=organizationalUnit", cons);
        } catch(NamingException e) {
            userGroupNameMap.put(userGroupName, false);
        }
        return userGroupNameMap;
    }

    /**
     * Lists the userPrincipalName of every user-person entry under the base, in directory order
     * and without removing duplicates.
     */
    private List<String> getGroupMembersNameFromLdap(LdapContext ctx, String ldapSearchBase) throws NamingException {
        List<String> userNameList = new ArrayList<>();
            
        SearchControls cons = new SearchControls();
        cons.setSearchScope(SearchControls.SUBTREE_SCOPE);

        NamingEnumeration result = ctx.search(ldapSearchBase, "(&(objectClass=user)(objectCategory=person))", cons);

        while (result.hasMore()) {

            SearchResult searchResult = (SearchResult) result.next();
            String userName = (String) searchResult.getAttributes().get("userPrincipalName").get();
           
            userNameList.add(userName);
        }

        return userNameList;
    }

    /**
     * Returns the uid of the group with the given name, creating it under the domain if it is
     * missing. Creation sends a code-1 message on the DB update topic. An existing group is
     * re-stamped with type 2 and saved through updateUserGroup, and the messages that call returns
     * are forwarded.
     */
    private String syncUserGroup(String userGroupName, String domainGuid) {
        String userGroupGuid;
        UserGroup usergroup = userGroupService.getUserGroupByName(userGroupName);

        if (usergroup == null) {
            // New groups get type 2 as their last argument, which is what later lets
            // syncLdapUserInfomation find and delete them.
            usergroup = new UserGroup(268435458L, domainGuid, userGroupName, "", "",
                    268435457L, 0L, 2L);

            UserGroupList userGroupList = new UserGroupList();
            userGroupList.getUSERGROUP().add(usergroup);

            PostResult createResult = userGroupService.createUserGroup(userGroupList);
            // The new uid is the first entry of the create result, because exactly one group was
            // submitted in the list.
            userGroupGuid = createResult.getUID().get(0);

            MQMessage mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsg");

            DBUpdateMsg updateMessage = new DBUpdateMsg(userGroupGuid, usergroup.getParentUID(),
                    268435458L, 1, null);

            mqMessage.setMessage(updateMessage);

            mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMessage, null);
        } else {
            userGroupGuid = usergroup.getUid();
            // Setting type 2 on an existing group brings a same-named group that was created
            // elsewhere under this job's cleanup rules.
            usergroup.setGroupType(2L);

            UserGroupList userGroupList = new UserGroupList();
            userGroupList.getUSERGROUP().add(usergroup);

            ArrayList<MQMessage> result = userGroupService.updateUserGroup(userGroupList, userGroupGuid, null);

            if (result.size() != 0) {
                mqService.sendDatabaseUpdateMsg(result, null);
            }
        }
        return userGroupGuid;
    }

    /**
     * Creates the user under the given group if no user with that name exists, sending a code-1
     * message. Otherwise, it stamps type 2, moves the user to the given group, and forwards any
     * messages from updateUser.
     */
    private void syncUser(String userGroupGuid, String userName) {
        User user = userService.getUserByName(userName);

        UserList userList = new UserList();

        if (user == null) {
            // The user name is passed in two positions of the constructor, and the user type is
            // set to 2.
            user = new User(268435457L, userGroupGuid, userName, "", "", 0L, "",
                    userName, "", "", "", 2L);
            userList.getUSER().add(user);

            PostResult result = userService.createUser(userList, userGroupGuid, null);

            MQMessage mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsg");

            DBUpdateMsg updateMessage = new DBUpdateMsg(result.getUID().get(0), user.getParentUID(),
                    268435457L, 1, null);

            mqMessage.setMessage(updateMessage);

            mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMessage, null);

        } else {
            // Reparenting happens on every run, so the most recent group to sync a user owns that
            // user.
            user.setUserType(2L);
            user.setParentUID(userGroupGuid);

            userList.getUSER().add(user);

            ArrayList<MQMessage> result = userService.updateUser(userList, user.getUid(), null);

            if (result.size() != 0) {
                mqService.sendDatabaseUpdateMsg(result, null);
            }
        }
    }
}
