package com.allemex.tsm.service.sslcert;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.service.common.Cryptography;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps the server's PKCS#12 keystore in the "cert" folder beside sm.properties, exports its
 * certificate, and stores the SSL policy and the encrypted keystore password in sm.properties.
 */
@Service
public class SSLCertService {
    private static final Logger logger = LoggerFactory.getLogger("sm.ssl");

    private static final String CERT_FOLDER = "cert";
    private static final String KEYSTORE_FILE = "tsm_keystore.pfx";
    private static final String EXPORT_FILE = "public_cert.pfx";
    private static final String PROPERTY_SSL_POLICY = "tsm.ssl.policy";
    private static final String PROPERTY_KEYSTORE_PASSWORD = "tsm.ssl.keystore.password";

    private final ConfigShareService configShareService;
    private final Cryptography crypto = new Cryptography();

    @Autowired
    public SSLCertService(ConfigShareService configShareService) {
        this.configShareService = configShareService;
    }

    /**
     * Folder of the certificate files, created when missing, ending with a separator.
     */
    public String getCertFileLocation() {
        File folder = new File(System.getProperty("user.home") + "/.systemanager/" + CERT_FOLDER);
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    /**
     * Checks the PKCS#12 stream with its password, then stores it as the server keystore. The
     * stream is closed here.
     */
    public void uploadCertificate(InputStream inputStream, String keyPassword) {
        try (InputStream in = inputStream) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, keyPassword.toCharArray());
            if (findKeyAlias(keyStore) == null) {
                throw new TSMException(TSMException.Code.SYSTEM_SSL_UPDATE_NO_PUBLIC_CERT_FILE);
            }
            try (OutputStream out = new FileOutputStream(getKeystoreFile())) {
                keyStore.store(out, keyPassword.toCharArray());
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new TSMException(e, TSMException.Code.SYSTEM_SSL_UPDATE_FAIL);
        }
        configShareService.writeProperty(PROPERTY_KEYSTORE_PASSWORD, crypto.encrypt(keyPassword));
        logger.info("[SSL] Certificate keystore is updated [{}]", getKeystoreFile().getAbsolutePath());
    }

    /**
     * Writes the server certificate into a PKCS#12 file protected by the secret key and returns
     * it, or null when no keystore was uploaded.
     */
    public File getCertificate(String secretKey) {
        if (!getKeystoreFile().exists()) {
            return null;
        }
        try {
            KeyStore keyStore = loadKeyStore();
            String alias = findKeyAlias(keyStore);
            KeyStore export = KeyStore.getInstance("PKCS12");
            export.load(null, null);
            export.setCertificateEntry(alias, keyStore.getCertificate(alias));
            File exportFile = new File(getCertFileLocation() + EXPORT_FILE);
            try (OutputStream out = new FileOutputStream(exportFile)) {
                export.store(out, secretKey.toCharArray());
            }
            return exportFile;
        } catch (GeneralSecurityException | IOException e) {
            throw new TSMException(e, TSMException.Code.SYSTEM_SSL_GET_CERT_FAIL);
        }
    }

    /**
     * The exported certificate file of getCertificate, Base64 encoded.
     */
    public String readCertificateFile(String secretKey) throws TSMException {
        File certFile = getCertificate(secretKey);
        if (certFile == null) {
            throw new TSMException(TSMException.Code.SYSTEM_SSL_GET_CERT_FAIL);
        }
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(certFile.toPath()));
        } catch (IOException e) {
            throw new TSMException(e, TSMException.Code.SYSTEM_SSL_GET_CERT_FAIL);
        }
    }

    /**
     * Stores the policy (0 off, otherwise on); turning it on needs an uploaded keystore. Returns
     * true when the policy changed.
     */
    public boolean updateSSLPolicy(int sslStatus) throws TSMException {
        if (sslStatus != 0 && !getKeystoreFile().exists()) {
            throw new TSMException(TSMException.Code.SYSTEM_SSL_UPDATE_NO_PUBLIC_CERT_FILE);
        }
        String policy = String.valueOf(sslStatus);
        boolean changed = !policy.equals(getSslStatus());
        configShareService.writeProperty(PROPERTY_SSL_POLICY, policy);
        return changed;
    }

    /**
     * The stored SSL policy, "0" when never set.
     */
    public String getSslStatus() {
        String policy = configShareService.loadProperty(PROPERTY_SSL_POLICY);
        return policy != null ? policy : "0";
    }

    /**
     * "true" when the policy is on and a keystore is present, else "false".
     */
    public String isSslEnabled() throws TSMException {
        return String.valueOf(!"0".equals(getSslStatus()) && getKeystoreFile().exists());
    }

    private File getKeystoreFile() {
        return new File(getCertFileLocation() + KEYSTORE_FILE);
    }

    private KeyStore loadKeyStore() throws GeneralSecurityException, IOException {
        String password = crypto.decrypt(configShareService.loadProperty(PROPERTY_KEYSTORE_PASSWORD));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(getKeystoreFile())) {
            keyStore.load(in, password.toCharArray());
        }
        return keyStore;
    }

    private String findKeyAlias(KeyStore keyStore) throws GeneralSecurityException {
        for (String alias : Collections.list(keyStore.aliases())) {
            if (keyStore.isKeyEntry(alias)) {
                return alias;
            }
        }
        return null;
    }
}
