/*
 * Keeps email notification settings. Public methods turn Email and EmailReceiver models into
 * EmailORM and EmailReceiverORM entities and back, store them through the two repositories, and
 * hand each saved send interval to ActionScheduler. emailTest instead sends one test message per
 * configuration through MailService and stores nothing. Every receiver entity is built by
 * getEmailAddresses, so duplicates are dropped the same way on create and on update. The
 * class-level @Transactional wraps each public call, and updateEmail depends on it because it
 * changes a loaded entity and never calls emailrepository.save.
 */
package com.allemex.tsm.service.mgmt;

import com.allemex.tsm.domain.EmailORM;
import com.allemex.tsm.domain.EmailReceiverORM;
import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mgmt.Email;
import com.allemex.tsm.model.mgmt.EmailList;
import com.allemex.tsm.model.mgmt.EmailReceiver;
import com.allemex.tsm.repository.EmailReceiverRepository;
import com.allemex.tsm.repository.EmailRepository;
import com.allemex.tsm.service.action.ActionScheduler;
import com.allemex.tsm.service.action.MailService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Component
public class EmailService {
    private static final Logger logger = LoggerFactory.getLogger(EmailService.class.getName());

    private final EmailRepository emailrepository;
    private final EmailReceiverRepository emailReceiverRepository;
    private final ActionScheduler actionScheduler;
    private final MailService mailService;

  @Autowired
    public EmailService(EmailRepository emailrepository,
                        EmailReceiverRepository emailReceiverRepository,
                        ActionScheduler actionScheduler,
                        MailService mailService) {
        this.emailrepository = emailrepository;
        this.emailReceiverRepository = emailReceiverRepository;
        this.actionScheduler = actionScheduler;
        this.mailService = mailService;
    }

    /**
     * Converts every stored configuration; a null or empty result from findAll yields an empty
     * list, never null.
     */
    public List<Email> getEmailList() throws TSMException {
        List<Email> emails = new ArrayList<>();

        List<EmailORM> listOfemailOrm = emailrepository.findAll();
        if (listOfemailOrm != null) {
            for (EmailORM emailOrm : listOfemailOrm) {
                emails.add(convert(emailOrm));
            }
        }

        return emails;
    }

  /**
   * Returns null rather than throwing when no configuration has the given guid.
   */
  public Email getEmail(String guid) throws TSMException {
    Email email = null;

    EmailORM emailOrm = emailrepository.findOne(guid);
    if (emailOrm != null) {
      email = convert(emailOrm);

    }

    return email;
  }

  /**
   * Sends a fixed test body for each configuration in order and throws at the first failure, so
   * earlier configurations may already have been mailed. Success leaves "1" in the result, while a
   * null or empty email list skips sending and returns "0".
   */
  public PostResult emailTest(EmailList emailListModel) {
    ArrayList<String> receiverList = new ArrayList<String>();
    ArrayList<String> ccList = new ArrayList<String>();

    String sendEmailTestResult = String.valueOf(0);

    List<Email> emailModelList = emailListModel.getEmail();
    if (emailModelList != null) {
      for (Email emailModel : emailModelList) {
        // Fresh lists for each configuration keep one configuration's recipients out of the next
        // message.
        receiverList = new ArrayList<String>();
        ccList = new ArrayList<String>();
        String subject = emailModel.getSubject();
        String senderAddress = emailModel.getSenderAddress();
        String senderServer = emailModel.getSenderServer();
        long useAuthentication = emailModel.getUseAuthentication();
        String senderID = emailModel.getSenderID();
        String senderPassword = emailModel.getSenderPassword();
        long smtpPort = emailModel.getSmtpPort();
        long useSSL = emailModel.getUseSSL();

        List<EmailReceiver> emailReceiverModelList = emailModel.getEmailreceiver();
        if (emailReceiverModelList != null) {
          for (EmailReceiver emailReceiverModel : emailReceiverModelList) {
            long isCC = emailReceiverModel.getIsCC();
            String address = emailReceiverModel.getAddress();
            // Only an isCC of exactly 0 makes a direct recipient; any other value, such as 1 or 2,
            // puts the address on the CC list.
            if (isCC == 0) {
              receiverList.add(address);
            } else {
              ccList.add(address);
            }
          }
        }

        String contents = "Send Email Test";

        Map<String, String> resultMap = mailService.sendMailInfo(subject, senderAddress, senderServer,
                useAuthentication, senderID, senderPassword, smtpPort, useSSL, receiverList, ccList, contents);
        // A send counts as successful only when the map's RESULT_CODE is the string "1"; a null
        // map or any other code is a failure.
        if (resultMap != null && resultMap.get("RESULT_CODE").equals(String.valueOf(1))) {
          sendEmailTestResult = String.valueOf(1);
        } else {
          sendEmailTestResult = String.valueOf(0);
        }

        if (sendEmailTestResult.equals(String.valueOf(0))) {
          String message = "Send Email Test Fail";
          // Uses the mail service's own MESSAGE when present so the caller sees why sending
          // failed, and otherwise keeps the fixed text.
          if (resultMap != null && (resultMap.get("MESSAGE") != null)) {
            message = resultMap.get("MESSAGE");
          }
          logger.debug("set Email test - Send Email Test Fail - {}", message);
          throw new TSMException(message, TSMException.Code.SEND_EMAIL_FAIL);
        }
      }
    }

    PostResult result = new PostResult();
    result.getUID().add(sendEmailTestResult);
    return result;
  }

  /**
   * Saves each configuration and reports the guid of the saved entity, in input order. The
   * scheduler interval is updated once per element, so with several configurations the last one's
   * send interval is the final value passed to the scheduler.
   */
  public PostResult createEmail(EmailList emailList) {
    PostResult result = new PostResult();

    List<Email> emailModelList = emailList.getEmail();
    if (emailModelList != null) {
      for (Email emailModel : emailModelList) {
        EmailORM emailOrm = convert(emailModel);
        emailOrm = emailrepository.save(emailOrm);
        result.getUID().add(emailOrm.getGuid());

        long interval = emailModel.getSendInterval();
        actionScheduler.changeEmailIntervalMin(interval);
      }
    }

    return result;
  }

  /**
   * Applies every element of the list to the same stored configuration emailUID, so with several
   * elements the last one's fields and receivers remain. emailUID must name an existing record,
   * because the loaded entity is passed straight to convert.
   */
  public void updateEmail(String emailUID, EmailList emailListModel) {

    List<Email> emailModelList = emailListModel.getEmail();
    if (emailModelList != null) {
      for (Email emailModel : emailModelList) {
        EmailORM emailOrm = emailrepository.findOne(emailUID);
        convert(emailOrm, emailModel);
        long interval = emailModel.getSendInterval();
        actionScheduler.changeEmailIntervalMin(interval);
      }
    }
  }

  /**
   * Copies every scalar field except the guid onto an existing entity, then replaces its receivers
   * wholesale rather than merging them.
   */
  private void convert(EmailORM emailOrm, Email emailModel) {

    emailOrm.setType(emailModel.getType());
    emailOrm.setDescription(emailModel.getDescription());
    emailOrm.setName(emailModel.getName());
    emailOrm.setNameExt(emailModel.getNameExt());
    emailOrm.setParentGuid(emailModel.getParentUID());
    emailOrm.setSubject(emailModel.getSubject());
    emailOrm.setSenderAddress(emailModel.getSenderAddress());
    emailOrm.setSenderId(emailModel.getSenderID());
    emailOrm.setSenderName(emailModel.getSenderName());
    emailOrm.setSenderPassword(emailModel.getSenderPassword());
    emailOrm.setSenderServer(emailModel.getSenderServer());
    emailOrm.setSendInterval(emailModel.getSendInterval());
    emailOrm.setSmtpPort(emailModel.getSmtpPort());
    emailOrm.setUseAuthentication(emailModel.getUseAuthentication());
    emailOrm.setUseSsl(emailModel.getUseSSL());

    // Each old receiver row is deleted and the list is emptied, so the entity no longer references
    // those rows before the rebuilt list is attached.
    if (emailOrm.getEmailreceiverList() != null && emailOrm.getEmailreceiverList().size() > 0) {
      for (EmailReceiverORM emailReceiverOrm : emailOrm.getEmailreceiverList()) {
        emailReceiverRepository.delete(emailReceiverOrm);
      }

      emailOrm.getEmailreceiverList().clear();
    }

    // A null receiver list in the model leaves the configuration with an empty receiver list.
    List<EmailReceiver> listOfEmailReceiver = emailModel.getEmailreceiver();
    List<EmailReceiverORM> emailReceiverORMs = getEmailAddresses(emailOrm, listOfEmailReceiver);
    emailOrm.setEmailreceiverList(emailReceiverORMs);
  }

  /**
   * Builds receiver entities linked back to emailOrm and keeps only the first occurrence of each
   * address. For example, [a (to), a (cc), b (cc)] yields a as a direct recipient and b as CC; the
   * second a is dropped along with its isCC and user guid.
   */
  private List<EmailReceiverORM> getEmailAddresses(EmailORM emailOrm, List<EmailReceiver> emailReceivers) {
    List<EmailReceiverORM> emailReceiverORMs = new ArrayList<>();

    Set<String> checkDuplicatedAddress = new HashSet<>();

    if (emailReceivers != null) {
      for (EmailReceiver emailReceiver : emailReceivers) {
        String address = emailReceiver.getAddress();

        if (checkDuplicatedAddress.contains(address)) {
          continue;
        }

        checkDuplicatedAddress.add(address);

        EmailReceiverORM emailReceiverOrm = new EmailReceiverORM();
        emailReceiverOrm.setEmail(emailOrm);
        emailReceiverOrm.setAddress(address);
        emailReceiverOrm.setIsCc(emailReceiver.getIsCC());
        emailReceiverOrm.setUserGuid(emailReceiver.getUserUID());
        emailReceiverORMs.add(emailReceiverOrm);
      }
    }

    return emailReceiverORMs;
  }

  /**
   * Builds a new entity whose guid comes from the model's uid, with receivers built through
   * getEmailAddresses so duplicates are dropped on create as they are on update.
   */
  private EmailORM convert(Email emailModel) {
    EmailORM emailOrm = new EmailORM();
    emailOrm.setGuid(emailModel.getUid());
    emailOrm.setType(emailModel.getType());
    emailOrm.setDescription(emailModel.getDescription());
    emailOrm.setName(emailModel.getName());
    emailOrm.setNameExt(emailModel.getNameExt());
    emailOrm.setParentGuid(emailModel.getParentUID());
    emailOrm.setSubject(emailModel.getSubject());
    emailOrm.setSenderAddress(emailModel.getSenderAddress());
    emailOrm.setSenderId(emailModel.getSenderID());
    emailOrm.setSenderName(emailModel.getSenderName());
    emailOrm.setSenderPassword(emailModel.getSenderPassword());
    emailOrm.setSenderServer(emailModel.getSenderServer());
    emailOrm.setSendInterval(emailModel.getSendInterval());
    emailOrm.setSmtpPort(emailModel.getSmtpPort());
    emailOrm.setUseAuthentication(emailModel.getUseAuthentication());
    emailOrm.setUseSsl(emailModel.getUseSSL());

    emailOrm.setEmailreceiverList(getEmailAddresses(emailOrm, emailModel.getEmailreceiver()));

    return emailOrm;
  }

  /**
   * Maps an entity back to the model. The entity's receiver list must be non-null because its size
   * is read directly, and each receiver is given the parent configuration's guid as its email UID.
   */
  private Email convert(EmailORM emailOrm) {
    Email emailModel = new Email();
    emailModel.setUid(emailOrm.getGuid());
    emailModel.setType(emailOrm.getType());
    emailModel.setParentUID(emailOrm.getParentGuid());
    emailModel.setName(emailOrm.getName());
    emailModel.setNameExt(emailOrm.getNameExt());
    emailModel.setDescription(emailOrm.getDescription());
    emailModel.setSubject(emailOrm.getSubject());
    emailModel.setSenderAddress(emailOrm.getSenderAddress());
    emailModel.setSenderID(emailOrm.getSenderId());
    emailModel.setSenderName(emailOrm.getSenderName());
    emailModel.setSenderPassword(emailOrm.getSenderPassword());
    emailModel.setSenderServer(emailOrm.getSenderServer());
    emailModel.setSendInterval(emailOrm.getSendInterval());
    emailModel.setSmtpPort(emailOrm.getSmtpPort());
    emailModel.setUseAuthentication(emailOrm.getUseAuthentication());
    emailModel.setUseSSL(emailOrm.getUseSsl());

    emailModel.setEmailreceiver(new ArrayList<EmailReceiver>());
    List<EmailReceiverORM> listOfEmailReceiverOrm = emailOrm.getEmailreceiverList();
    for (int i = 0; i < listOfEmailReceiverOrm.size(); i++) {
      EmailReceiver emailReceiver = new EmailReceiver();
      emailReceiver.setEmailUID(emailOrm.getGuid());
      emailReceiver.setAddress(listOfEmailReceiverOrm.get(i).getAddress());
      emailReceiver.setIsCC(listOfEmailReceiverOrm.get(i).getIsCc());
      emailReceiver.setUserUID(listOfEmailReceiverOrm.get(i).getUserGuid());

      emailModel.getEmailreceiver().add(emailReceiver);
    }

    return emailModel;
  }

}
