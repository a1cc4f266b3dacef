/*
 * Manages user accounts and each user's favorite layouts through the user, user-group, layout and
 * layout-channel repositories, converting between persisted ORM entities and the request/response
 * model types. Reads return model lists, single users or counts. User update, password change and
 * delete save their changes and then return MQMessage lists holding one DBUpdateMsg per affected
 * user for the caller. Digest-style authentication checks and password changes decrypt stored
 * passwords with one shared Cryptography instance. Status counts combine stored lock data with
 * live sessions from SessionService, and favorites are LayoutORM rows attached to a user with
 * LayoutChannelORM children for their channels.
 */
package com.allemex.tsm.service.user;

import com.allemex.tsm.domain.LayoutChannelORM;
import com.allemex.tsm.domain.LayoutORM;
import com.allemex.tsm.domain.UserGroupORM;
import com.allemex.tsm.domain.UserORM;
import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.smdomain.Authentication;
import com.allemex.tsm.model.smdomain.Favorite;
import com.allemex.tsm.model.smdomain.FavoriteChannel;
import com.allemex.tsm.model.smdomain.FavoriteList;
import com.allemex.tsm.model.smdomain.PasswordChange;
import com.allemex.tsm.model.smdomain.User;
import com.allemex.tsm.model.smdomain.UserList;
import com.allemex.tsm.model.smdomain.UserRight;
import com.allemex.tsm.model.smdomain.UserView;
import com.allemex.tsm.model.timeseries.TrendMap;
import com.allemex.tsm.repository.LayoutChannelRepository;
import com.allemex.tsm.repository.LayoutRepository;
import com.allemex.tsm.repository.UserGroupRepository;
import com.allemex.tsm.repository.UserRepository;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.common.Cryptography;
import com.allemex.tsm.service.session.SessionService;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a Spring transaction. Because TSMException is thrown from methods
 * that declare no checked exceptions, it is unchecked, so a throw rolls back saves already made in
 * the same call, for example earlier users in an updateUser loop.
 */
@Transactional
@Component
public class UserService {
    private static final Logger logger = LoggerFactory.getLogger(UserService.class.getName());

    // Repositories
    private final UserRepository userRepository;
    /**
     * Used to look up a requester's group permission bits and to list groups for the per-group
     * user count.
     */
    private final UserGroupRepository usergroupRepository;
    /**
     * Saves and deletes favorite layouts on their own, alongside changes made through the user's
     * favorite list.
     */
    private final LayoutRepository layoutRepository;
    /**
     * Used only to delete a favorite's old channel rows before they are rebuilt from request data.
     */
    private final LayoutChannelRepository layoutChannelRepository;
    /**
     * Gives the live sessions used for "Online" status and the lock check used for "Locked"
     * status.
     */
    private final SessionService sessionService;
    /**
     * One instance serves every call: it decrypts stored passwords and the encrypted values in
     * password-change requests, and it encrypts the new password before saving.
     */
    Cryptography crypto = new Cryptography();

    @Autowired
    public UserService(UserRepository userRepository, UserGroupRepository usergroupRepository, LayoutRepository layoutRepository, LayoutChannelRepository layoutChannelRepository, SessionService sessionService) {
        this.userRepository = userRepository;
        this.usergroupRepository = usergroupRepository;
        this.layoutRepository = layoutRepository;
        this.layoutChannelRepository = layoutChannelRepository;
        this.sessionService = sessionService;
    }

    /**
     * Users whose user type is 0 are left out, and a null repository result gives an empty
     * UserList rather than null.
     */
    public UserList getUserList(String userGroupUID) {
        UserList userList = new UserList();

        // find User with user Group. ORM
        List<UserORM> listOfUserOrm = userRepository.findByParentGuid(userGroupUID);

        if(listOfUserOrm != null) {
            for(UserORM userOrm : listOfUserOrm) {

                if(userOrm.getUserType() != 0) {
                    User user = Conversion.convert(userOrm);
                    userList.getUSER().add(user);
                }
            }
        }
        return userList;
    }

    /**
     * Wraps the one user in a list so the caller gets the same shape as getUserList; an unknown
     * UID gives an empty list.
     */
    public UserList getUser(String userUID) {
        UserList userList = new UserList();

        // find User with User UID ORM

        UserORM userOrm = userRepository.findOne(userUID);
        if(userOrm != null) {
            User user = Conversion.convert(userOrm);
            userList.getUSER().add(user);
        }
        return userList;
    }

    /**
     * Unlike getUserByName, an unknown UID returns a fresh empty User instead of null, so callers
     * cannot tell "not found" by a null check.
     */
    public User getOneUser(String userUID) {
        User user = new User();

        // find User with User UID ORM
        UserORM userOrm = userRepository.findOne(userUID);
        if(userOrm != null) {
            user = Conversion.convert(userOrm);
        }
        return user;
    }

    /**
     * Returns null when no user has this name.
     */
    public User getUserByName(String userName) {
        User user = null;

        // find User with User name ORM
        UserORM userOrm = userRepository.findByName(userName);
        if(userOrm != null) {
            user = Conversion.convert(userOrm);
        }
        return user;
    }


    /**
     * Returns the ORM entities directly, with no conversion and no user-type filter.
     */
    public List<UserORM> getUserByParentGuid(String userGroupGuid) {
        return userRepository.findByParentGuid(userGroupGuid);

    }

    /**
     * Saves each user in input order and collects the GUID read back from the saved entity, so
     * result.getUID() lines up index by index with the input list. A null user list gives an empty
     * result.
     */
    public PostResult createUser(UserList userList, String userGroupUID, String requesterUID) {
        PostResult result = new PostResult();
        UserORM userOrm;

        List<User> users = userList.getUSER();

        if (users != null) {
            for (User user : users) {
                // Convert from smdomain to ORM
                userOrm = Conversion.convert(user);
                // CREATE
                userOrm = userRepository.save(userOrm);
                String userUID = userOrm.getGuid();
                result.getUID().add(userUID);
            }
        }

        return result;
    }



    /**
     * Recomputes a digest response and compares it with the client's value: md1 =
     * MD5(user:realm:password), md2 = MD5(command:uri), expected = MD5(md1:nonce:md2). The user
     * field is looked up by name, not by UID. An unknown name throws NOT_EXIST_UID_INFO, and a
     * mismatch throws NO_AUTHORITY. Returning normally means the check passed.
     */
    public void checkUserRight(UserRight userRight) {

        // Get parameter
        String userID = userRight.getUser();

        // find User data with user ID
        UserORM userOrm = userRepository.findByName(userID);
        if (userOrm == null) {
            String message = "checkUserRight - get user Information Fail";
            logger.debug(message);
            throw new TSMException(message, TSMException.Code.NOT_EXIST_UID_INFO);
        }
        // The stored password is kept encrypted, so it must be decrypted to plain text before it
        // goes into md1.
        String userPassword = crypto.decrypt(userOrm.getPassword());

        Authentication authentication = userRight.getAuthentication();
        String uri = authentication.getUri();
        String command = authentication.getCommand();
        String nonce = authentication.getNonce();
        String realm = authentication.getRealm();
        String response = authentication.getResponse();

        // MD5Encryption returns upper-case hex, so each hash is lower-cased before it is reused.
        // The final comparison is case-sensitive, so the client's response must also be lower-case
        // hex.
        String md1 = MD5Encryption(userID + ":" + realm + ":" + userPassword).toLowerCase(Locale.ENGLISH);
        String md2 = MD5Encryption(command + ":" + uri).toLowerCase(Locale.ENGLISH);
        String md3 = MD5Encryption(md1 + ":" + nonce + ":" + md2).toLowerCase(Locale.ENGLISH);

        if (isChanged(md3, response)) {
            String message = "check UserRight - User Authenticate fail";
            logger.error(message);
            throw new TSMException(message, TSMException.Code.NO_AUTHORITY);
        }
    }

    /**
     * For each user, the stored entity is loaded and passed with the request user to
     * Conversion.convert. The stored entity is then saved, and one DBUpdateMsg with operation
     * value 2 is returned per user. The userUID argument is not read; each user's own UID is used
     * instead.
     */
    public ArrayList<MQMessage> updateUser(UserList userList, String userUID, String requesterUID) {
        String parentUID;
        ArrayList<MQMessage> dbMsg = new ArrayList<>();

        List<User> userObjectList = userList.getUSER();

        if (userObjectList != null) {
            for (User user : userObjectList) {
                // The type and parent are read from the request object before any conversion, so
                // the MQ message carries the parent sent by the client.
                long userType = user.getUserType();
                parentUID = user.getParentUID();
                String updateUserUID = user.getUid();

                UserORM userOrm = userRepository.findOne(user.getUid());
                if (userOrm != null)
                    Conversion.convert(userOrm, user);

                // LDAP users skip the permission and lock-reset path and are saved through
                // updateLdapUser from the request data.
                if(userType == 2L) {
                    //LDAP
                    updateLdapUser(user);
                } else {

                    // The permission comes from the requester's user group, not from the user
                    // being updated. This call throws if the requester or its group is missing,
                    // and that aborts the whole batch.
                    long requesterPermission = getRequestPermission(requesterUID);
                    UserORM dbUser = userRepository.findOne(updateUserUID);

                    if(dbUser == null) {
                        String message = "UpdateUser - Get User Iniformation Fail";
                        logger.error(message);
                        throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
                    } else {
                        // requester has the login-lock permission: reset the lock state
                        if((requesterPermission & 0x10000L) == 65536L) {
                            // Bit 0x10000 equals 65536, so the test holds exactly when that bit is
                            // set. Both the miss count and the locked time are zeroed so the user
                            // is no longer counted as locked.
                            userOrm.setPasswordMissCount(0L);
                            userOrm.setLockedTime(0L);
                        }
                    }
                }

                userRepository.save(userOrm);

                // MQ Message make
                MQMessage mqMessage = new MQMessage();
                mqMessage.setMesgType("DBUpdateMsg");
                // The target is the updated user and the parent is the group from the request; 2
                // is the operation value this class uses for updates.
                DBUpdateMsg updateMessage = new DBUpdateMsg(updateUserUID, parentUID, 268435457L, 2, requesterUID);
                mqMessage.setMessage(updateMessage);
                // MQ Message add to return argument
                dbMsg.add(mqMessage);
            }
        }
        return dbMsg;
    }


    /**
     * Checks run in this order: new must equal confirm, old must differ from new, the user must
     * exist, the stored password must match old, and new must pass passwordValidCheck. So a wrong
     * old password is reported before a weak new one. All three request passwords arrive encrypted
     * and are compared only after decryption.
     */
    public ArrayList<MQMessage> passwordChange(PasswordChange passwordChange) {
        String userID = passwordChange.getUserID();
        String oldPassword = crypto.decrypt(passwordChange.getOldPassword());
        String newPassword = crypto.decrypt(passwordChange.getNewPassword());
        String confirmPassword = crypto.decrypt(passwordChange.getConfirmPassword());
        String parentUID;
        String requesterUID;
        ArrayList<MQMessage> dbMsg = new ArrayList<>();

        if (isChanged(newPassword, confirmPassword)) {
            String message = "passwordChange - new password is different with confirm password";
            logger.error(message);
            throw new TSMException(message, TSMException.Code.DIFFERENT_PARAMETER);
        }

        // Compared after decryption, so two different ciphertexts of the same password still count
        // as the same.
        if (oldPassword.equals(newPassword)) {
            String message = "passwordChange - old password is same with new password";
            logger.error(message);
            throw new TSMException(message, TSMException.Code.DIFFERENT_PARAMETER);
        }

        UserORM userOrm = userRepository.findByName(userID);


        if (userOrm == null) {
            String message = "passwordChange - get userInformation(" + userID + ") fail";
            logger.error(message);
            throw new TSMException(message, TSMException.Code.NOT_EXIST_UID_INFO);
        } else {
            // The user changing the password is recorded as the requester in the MQ message.
            requesterUID = userOrm.getGuid();
            parentUID = userOrm.getParentGuid();
        }
        String userPassword = crypto.decrypt(userOrm.getPassword());

        if (isChanged(userPassword, oldPassword)) {
            String message = "passwordChange - wrong password";
            logger.error(message);
            throw new TSMException(message, TSMException.Code.LOGIN_PASSWORD_ERROR);
        }

        boolean checkResult = passwordValidCheck(newPassword);
        if (!checkResult) {
            String message = "passwordChange - Passwords need complexity";
            logger.debug(message);
            throw new TSMException(message, TSMException.Code.NEED_PASSWORD_COMPLEXITY);
        }

        // Seconds since the epoch, not milliseconds. The miss count is reset so earlier failed
        // logins no longer count toward a lock.
        long currentTime = System.currentTimeMillis() / 1000;
        userOrm.setPassword(crypto.encrypt(newPassword));
        userOrm.setPasswordMissCount(0L);
        userOrm.setPasswordUpdateTime(currentTime);
        userRepository.save(userOrm);

        // MQ Message make
        MQMessage mqMessage = new MQMessage();
        mqMessage.setMesgType("DBUpdateMsg");
        DBUpdateMsg updateMessage = new DBUpdateMsg(requesterUID, parentUID, 268435457L, 2, requesterUID);
        mqMessage.setMessage(updateMessage);
        // MQ Message add to return argument
        dbMsg.add(mqMessage);

        return dbMsg;
    }


    /**
     * The parent GUID must be read before the delete because the row is gone afterwards. An
     * unknown UID throws before anything is deleted. Operation value 4 marks the message as a
     * delete.
     */
    public ArrayList<MQMessage> deleteUser(String userUID , String requesterUID) {

        ArrayList<MQMessage> dbMsg = new ArrayList<>();

        UserORM userOrm = userRepository.findOne(userUID);
        if(userOrm == null){
            String message = "deleteUser - Get parentUID fail";
            logger.error(message);
            throw new TSMException(message, TSMException.Code.NOT_EXIST_UID_INFO);
        }
        String parentUID = userOrm.getParentGuid();
        userRepository.delete(userUID);

        // MQ Message make
        MQMessage mqMessage = new MQMessage();
        mqMessage.setMesgType("DBUpdateMsg");
        DBUpdateMsg updateMessage = new DBUpdateMsg(userUID, parentUID, 268435457L, 4, requesterUID);
        mqMessage.setMessage(updateMessage);

        // MQ Message add to return argument
        dbMsg.add(mqMessage);

        return dbMsg;
    }

    /**
     * Messages are built from the matching users before the bulk delete, because their GUIDs and
     * parents can no longer be read afterwards. The requester is null because no requesting user
     * is passed in. No matches gives an empty list.
     */
    public List<MQMessage> deleteUserByUserType(long userType) {
        ArrayList<MQMessage> dbMsg = new ArrayList<>();

        List<UserORM> userList = userRepository.findByUserType((int)userType);
        for(UserORM user : userList) {
            MQMessage mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsg");
            DBUpdateMsg updateMessage = new DBUpdateMsg(user.getGuid(), user.getParentGuid(), 268435457L, 4, null);
            mqMessage.setMessage(updateMessage);
            dbMsg.add(mqMessage);
        }

        userRepository.deleteByUserType((int)userType);
        return dbMsg;
    }


    /**
     * Converts each stored layout to a Favorite and drops repeats by UID, keeping the first one.
     * For example, stored [A, B, A] returns [A, B]. The user must exist, because its favorite list
     * is read without a null check.
     */
    public FavoriteList GetUserFavorite(String userUID) {
        FavoriteList favoriteList = new FavoriteList();
        Favorite favorite;
        List<String> listOfFavoriteUID = new ArrayList<>();

        UserORM userOrm = userRepository.findOne(userUID);
        List<LayoutORM> listOfFavoriteOrm = userOrm.getUserFavoriteList();
        if(listOfFavoriteOrm != null && listOfFavoriteOrm.size() != 0) {
            for(LayoutORM favoriteOrm : listOfFavoriteOrm) {
                favorite = convert(favoriteOrm);

                // Skip favorites whose UID was already added
                if(!listOfFavoriteUID.contains(favorite.getUID())) {
                    favoriteList.getFavorite().add(favorite);
                    listOfFavoriteUID.add(favorite.getUID());
                }
            }
        }
        return favoriteList;
    }

    /**
     * Each favorite becomes a new LayoutORM linked back to the user, is saved, and is also
     * appended to the user's in-memory favorite list so both sides of the relation agree. The
     * returned UIDs follow input order.
     */
    public PostResult createUserFavorite(FavoriteList favoriteList, String userUID) {
        PostResult result = new PostResult();

        UserORM userOrm = userRepository.findOne(userUID);
        List<LayoutORM> listOfFavoriteOrm = userOrm.getUserFavoriteList();

        List<Favorite> favoriteObjectList = favoriteList.getFavorite();
        for(Favorite favorite : favoriteObjectList) {
            LayoutORM favoriteOrm = convert(favorite);

            favoriteOrm.setUser(userOrm);
            layoutRepository.save(favoriteOrm);

            String favoriteUID = favoriteOrm.getGuid();
            result.getUID().add(favoriteUID);
            listOfFavoriteOrm.add(favoriteOrm);
        }

        return result;
    }

    /**
     * Rebuilds the user's favorite list without duplicate GUIDs. Only the stored entry whose GUID
     * equals favoriteUID is rewritten, and only from request favorites with that same UID; if
     * several match, each is applied in turn, so the last one wins. The first stored entry is
     * always kept, so the rebuilt list is never empty here.
     */
    public void updateUserFavorite(FavoriteList favoriteList, String userUID, String favoriteUID) {
        Favorite favorite;

        UserORM userOrm = userRepository.findOne(userUID);
        List<LayoutORM> listOfFavoriteOrm = new ArrayList<>();

        if(userOrm.getUserFavoriteList() != null && userOrm.getUserFavoriteList().size()>0) {
            Iterator<LayoutORM> iteratorFavoriteOrm = userOrm.getUserFavoriteList().iterator();

            List<String> listOfFavoriteUID = new ArrayList<>();
            while(iteratorFavoriteOrm.hasNext()) {
                LayoutORM favoriteOrm = iteratorFavoriteOrm.next();
                // Skip favorites whose UID was already handled
                if(!listOfFavoriteUID.contains(favoriteOrm.getGuid())) {
                    // Only update the favorite uid that is the same with given one
                    if(favoriteOrm.getGuid().equals(favoriteUID)) {
                        List<Favorite> listOfFavorite = favoriteList.getFavorite();
                        for(Favorite favorite1 : listOfFavorite) {
                            if(favoriteOrm.getGuid().equals(favorite1.getUID())) {
                                favorite = favorite1;
                                convert(favoriteOrm, favorite);
                            }
                        }
                    }
                    listOfFavoriteOrm.add(favoriteOrm);
                    listOfFavoriteUID.add(favoriteOrm.getGuid());
                }
            }
            // The original list is cleared and then replaced by the rebuilt, de-duplicated list.
            userOrm.getUserFavoriteList().clear();
            if(listOfFavoriteOrm.size() !=0 ) {
                userOrm.setUserFavoriteList(listOfFavoriteOrm);
            }
        }
    }

    /**
     * Rebuilds the favorite list without duplicate GUIDs. The entry matching favoriteUID is
     * deleted through the layout repository and left out of the rebuilt list. For example, [A, B,
     * A] with B removed becomes [A].
     */
    public void deleteUserFavorite(String userUID, String favoriteUID) {
        UserORM userOrm = userRepository.findOne(userUID);
        List<LayoutORM> listOfFavoriteOrm = new ArrayList<>();
        if(userOrm.getUserFavoriteList() != null && userOrm.getUserFavoriteList().size() > 0) {
            Iterator<LayoutORM> iteratorFavoriteOrm = userOrm.getUserFavoriteList().iterator();

            List<String> listOfFavoriteUID = new ArrayList<>();
            while(iteratorFavoriteOrm.hasNext()) {
                LayoutORM favoriteOrm = iteratorFavoriteOrm.next();
                if(!listOfFavoriteUID.contains(favoriteOrm.getGuid())) {
                    //delete only the favorite with the given favorite UID
                    if(favoriteOrm.getGuid().equals(favoriteUID)) {
                        layoutRepository.delete(favoriteOrm);
                    } else {
                        listOfFavoriteOrm.add(favoriteOrm);
                    }
                    listOfFavoriteUID.add(favoriteOrm.getGuid());
                }
            }
            // If the deleted favorite was the only distinct entry, the rebuilt list is empty and
            // the user keeps the cleared original list.
            userOrm.getUserFavoriteList().clear();
            if(listOfFavoriteOrm.size() !=0 ) {
                userOrm.setUserFavoriteList(listOfFavoriteOrm);
            }
        }
    }

    /**
     * Each user counts once, under the first matching status: Online, then Locked, then Offline.
     * For example, 5 users with 2 in sessions and 1 other locked gives Online 2, Offline 2, Locked
     * 1. The result always has three entries in the order Online, Offline, Locked.
     */
    public List<TrendMap> getUserCountByStatus() {
        long online = 0, offline = 0, locked = 0;

        TrendMap map = null;
	    List<TrendMap> list = new ArrayList<>();
        // The session UIDs are fetched once and reused for every user, so all statuses come from
        // one snapshot of sessions.
        List<String> listOfUserUID = getOnlineUserUIDs();

        List<UserORM> listOfUserOrm = userRepository.findAll();
        Iterator<UserORM> iteratorUserOrm = listOfUserOrm.iterator();
        while(iteratorUserOrm.hasNext()) {
            String status = getUserStatus(iteratorUserOrm.next(), listOfUserUID);
            if(status.equals("Online"))
                online++;
            else if(status.equals("Locked"))
                locked++;
            else
                offline++;
        }

        map = new TrendMap();
        map.setKey("Online");
        map.setValue(String.valueOf(online));
        list.add(map);

        map = new TrendMap();
        map.setKey("Offline");
        map.setValue(String.valueOf(offline));
        list.add(map);

        map = new TrendMap();
        map.setKey("Locked");
        map.setValue(String.valueOf(locked));
        list.add(map);
        
	    return list;
    }


    /**
     * Makes one repository query per group and counts every user type. Users whose parent GUID
     * matches no group are not counted, and a group with no users gives "0".
     */
    public List<TrendMap> getUserCountByUserGroup() {
        TrendMap map;
        List<TrendMap> list = new ArrayList<>();

        List<UserGroupORM> listOfUserGroupOrm = usergroupRepository.findAll();
        for(UserGroupORM userGroupOrm : listOfUserGroupOrm) {
            long cntr = userRepository.findByParentGuid(userGroupOrm.getGuid()).size();

            map = new TrendMap();
            map.setKey(userGroupOrm.getName());
            map.setValue(String.valueOf(cntr));
            list.add(map);
        }
        return list;
    }


    /**
     * Returns a list of zero or one view. An unknown UID gives an empty list rather than an
     * exception.
     */
    public List<UserView> getUserDetailsByStatus(String uid) throws TSMException {
        List<UserView> list = new ArrayList<>();
        UserORM userOrm = userRepository.findOne(uid);
        if(userOrm != null) {
            UserView view = new UserView();
            view.setUid(userOrm.getGuid());
            view.setName(userOrm.getName());
            view.setStatus(getUserStatus(userOrm, getOnlineUserUIDs()));
            list.add(view);
        }
        return list;
    }

    /**
     * Adds one entry per session, so a UID appears once for each session that carries it.
     */
    private List<String> getOnlineUserUIDs() {
        List<String> listOfUserUID = new ArrayList<>();
        for(SessionInformation sessionInfo : sessionService.getSessionInfos()) {
            listOfUserUID.add(sessionInfo.getUid());
        }
        return listOfUserUID;
    }

    // "Online" with a session, else "Locked" while the password-miss rule locks the user, else "Offline"
    private String getUserStatus(UserORM userOrm, List<String> listOfUserUID) {
        if(listOfUserUID.contains(userOrm.getGuid()))
            return "Online";
        else if(sessionService.isLocked(userOrm))
            return "Locked";
        else
            return "Offline";
    }

    /**
     * Zeroes the same two fields as the lock reset in updateUser. The user must exist, because the
     * loaded entity is used without a null check.
     */
    public void getUnlockUser(String uid) {
        UserORM userOrm = userRepository.findOne(uid);
        userOrm.setPasswordMissCount(0L);
        userOrm.setLockedTime(0L);
    }

    // MD5 hash of the input as an upper-case hex string
    private String MD5Encryption(String inputParameter) {
        // Keeps only the low 8 bits of each char, so non-Latin-1 characters do not hash like their
        // UTF-8 encoding.
        byte[] bpara = new byte[inputParameter.length()];

        for (int i = 0; i < inputParameter.length(); i++) {
            bpara[i] = (byte) (inputParameter.charAt(i) & 0xff);
        }

        byte[] rethash;
        try {
            MessageDigest md5er = MessageDigest.getInstance("MD5");
            rethash = md5er.digest(bpara);

        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }

        // Each byte becomes two upper-case hex digits, with a leading zero for values under 16.
        // For example, 0x0A gives "0A", so a 16-byte MD5 always becomes 32 characters.
        StringBuffer sb = new StringBuffer(32);
        for (int i = 0; i < rethash.length; i++) {
            String x = Integer.toHexString(rethash[i] & 0xff);
            x = x.toUpperCase();
            if (x.length() < 2) {
                sb.append("0");
            }
            sb.append(x);
        }
        return sb.toString();
    }

    /**
     * Follows the requester to its user group and returns that group's permission bit field. A
     * missing requester or a missing group throws NOT_EXIST_UID_INFO.
     */
    private long getRequestPermission(String requesterUID) {

        // find user Who request the update to get permission. not for user who need to be update
        UserORM requester = userRepository.findOne(requesterUID);
        if (requester == null) {
            String message = "updateUser - get requester Information Fail";
            logger.debug(message);
            throw new TSMException(message, TSMException.Code.NOT_EXIST_UID_INFO);
        }
        String requesterUserGroupUID = requester.getParentGuid();
        UserGroupORM userGroup = usergroupRepository.findOne(requesterUserGroupUID);
        if (userGroup == null) {
            String message = "updateUser - get requester UserGroup Information Fail";
            logger.debug(message);
            throw new TSMException(message, TSMException.Code.NOT_EXIST_UID_INFO);
        }
        long requesterPermission = userGroup.getPermission();

        return requesterPermission;

    }


    // Save an LDAP user account in the local DB
    private void updateLdapUser(User user) {
        // Convert from smdomain to ORM
        UserORM userOrm = Conversion.convert(user);
        // UPDATE
        userRepository.save(userOrm);
    }

    /**
     * Builds a new, unsaved layout with layout type 3 and no GUID yet. Channels are attached only
     * when the request has a channel list.
     */
    private LayoutORM convert(Favorite favorite) {

        LayoutORM favoriteOrm = new LayoutORM();

        favoriteOrm.setLayoutType(3);
        favoriteOrm.setPatternId(favorite.getPattern());
        favoriteOrm.setDescription(favorite.getDescription());
        favoriteOrm.setName(favorite.getName());
        favoriteOrm.setNameExt(favorite.getNameExt());
        favoriteOrm.setParentGuid(favorite.getParentUID());
        favoriteOrm.setType(favorite.getType());
        List<FavoriteChannel> favoriteChannels = favorite.getFavoriteChannel();
        if(favoriteChannels!=null) {
            getFavoriteChannels(favoriteOrm, favoriteChannels);
        }
        return favoriteOrm;
    }

    /**
     * Appends channels, so callers that replace channels must clear the list first. Each child
     * points back to its layout, and the long channel number is cast to int for the index.
     */
    private void getFavoriteChannels(LayoutORM favoriteOrm, List<FavoriteChannel> favoriteChannels) {
        LayoutChannelORM favoriteChannelOrm;
        for(FavoriteChannel favoriteChannel : favoriteChannels) {
            favoriteChannelOrm = new LayoutChannelORM();
            favoriteChannelOrm.setLayout(favoriteOrm);
            favoriteChannelOrm.setIndex((int)favoriteChannel.getChannel());
            favoriteChannelOrm.setChannelGuid(favoriteChannel.getCamUID());
            favoriteOrm.getLayoutChannelList().add(favoriteChannelOrm);
        }
    }

    /**
     * Copies the editable fields onto an existing layout, then replaces the channels: every old
     * channel row is deleted and the list is cleared before the new ones are added. A favorite
     * with a null channel list therefore leaves the layout with no channels.
     */
    private void convert(LayoutORM favoriteOrm, Favorite favorite) {
        favoriteOrm.setPatternId(favorite.getPattern());
        favoriteOrm.setDescription(favorite.getDescription());
        favoriteOrm.setName(favorite.getName());
        favoriteOrm.setNameExt(favorite.getNameExt());
        favoriteOrm.setParentGuid(favorite.getParentUID());
        favoriteOrm.setType(favorite.getType());
        if(favoriteOrm.getLayoutChannelList() != null) {
            for(LayoutChannelORM favoriteChannelOrm : favoriteOrm.getLayoutChannelList()) {
                layoutChannelRepository.delete(favoriteChannelOrm);
            }
            favoriteOrm.getLayoutChannelList().clear();
        }
        List<FavoriteChannel> listOfFavoriteChannel = favorite.getFavoriteChannel();
        if(listOfFavoriteChannel != null) {
            getFavoriteChannels(favoriteOrm, listOfFavoriteChannel);
        }
    }

    /**
     * Reverse of convert(Favorite): it also copies the layout GUID as the favorite UID and maps
     * each channel row to a camera UID and an index.
     */
    private Favorite convert(LayoutORM favoriteOrm) {
        Favorite favorite = new Favorite();
        favorite.setPattern(favoriteOrm.getPatternId());
        favorite.setDescription(favoriteOrm.getDescription());
        favorite.setName(favoriteOrm.getName());
        favorite.setNameExt(favoriteOrm.getNameExt());
        favorite.setParentUID(favoriteOrm.getParentGuid());
        favorite.setType(favoriteOrm.getType());
        favorite.setUID(favoriteOrm.getGuid());

        List<LayoutChannelORM> favoriteChannels = favoriteOrm.getLayoutChannelList();
        if(favoriteChannels != null) {

            for(LayoutChannelORM favoriteChannelOrm : favoriteChannels) {
                FavoriteChannel favoriteChannel = new FavoriteChannel();
                favoriteChannel.setCamUID(favoriteChannelOrm.getChannelGuid());
                favoriteChannel.setChannel(favoriteChannelOrm.getIndex());
                favorite.getFavoriteChannel().add(favoriteChannel);
            }
        }
        return favorite;
    }


    // Check decrypted password complexity, the password must contain all types
    private boolean passwordValidCheck(String loginPW) {
        boolean checkResult = true;
        int numberCount = 0;
        int charCount = 0;
        int i;
        int specialKeyCount = 0;

        byte[] passwordByte = new byte[0];
        try {
            passwordByte = loginPW.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new TSMException(e);
        }

        for (i = 0; i < passwordByte.length; i++) {
            if ((passwordByte[i] >= 0x41 && passwordByte[i] <= 0x5a) || (passwordByte[i] >= 0x61 && passwordByte[i] <= 0x7a)) {
                charCount++;
            } else if (passwordByte[i] >= 0x30 && passwordByte[i] <= 0x39){
                numberCount++;
            } else {
                // special Character
                specialKeyCount++;
            }
        }
        // password = letter + special character + number
        if (numberCount == 0 || charCount == 0 || specialKeyCount == 0) {
            checkResult = false;
        }
        return checkResult;
    }

    /**
     * True when the two strings differ. oldOne must be non-null, while a null newOne just counts
     * as changed.
     */
    private boolean isChanged(String oldOne, String newOne) {
        return !oldOne.equals(newOne);
    }
}
