/*
 * Most members are plain properties, and the logic sits in three places. extra is a JSON string
 * that getExtra and setExtra parse and rewrite on each call. The remote store is made lazily and
 * cached under the account's lock, and a new store URI drops it so the next call builds a new one.
 * Trusted certificates are kept as lists of Base64 text per check direction and decoded back into
 * X509Certificate objects on each read.
 */
package com.drarezo.mail;

import android.content.Context;
import android.util.Base64;

import com.drarezo.mail.activity.setup.AccountSetupCheckSettings;
import com.drarezo.mail.mailstore.LocalStore;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.Store;
import com.melletix.k9.mail.store.RemoteStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.mail.AccountManager;

/**
 * One mail account: its address, its servers (store and transport URIs), its folders and
 * settings. extra is a JSON object of extra values ("extra_config": the server configuration it
 * was made from). Kept by AccountManager (save), passed between screens as a serializable extra.
 */
public class Account implements Serializable {
    public enum FolderMode {
        NONE, ALL, FIRST_CLASS
    }

    private final String uuid;
    private String email;
    private String realEmail;
    private String name;
    private String description;
    private String storeUri;
    private String transportUri;
    /**
     * Starts as an empty JSON object so that getExtra and setExtra can parse it before any value
     * is set.
     */
    private String extra = "{}";
    private String inboxFolderName = "INBOX";
    private String draftsFolderName = "Drafts";
    private String trashFolderName = "Trash";
    private String autoExpandFolderName = "INBOX";
    private int automaticCheckIntervalMinutes = -1;
    private int displayCount = 50;
    private boolean notifyNewMail;
    private boolean showOngoing;
    private boolean valid;
    private FolderMode folderPushMode = FolderMode.NONE;
    /** Certificates the user trusts, per check direction: Base64 of their DER encodings. */
    private final Map<String, List<String>> trustedCertificates = new HashMap<>();
    /**
     * transient, so it is not written with the serialized account; a copy passed between screens
     * builds its own store on its first getRemoteStore.
     */
    private transient Store remoteStore;

    public Account(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The address the server logged in (for Exchange, the gateway's), shown in the lists.
     */
    public String getRealEmail() {
        return realEmail;
    }

    public void setRealEmail(String realEmail) {
        this.realEmail = realEmail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStoreUri() {
        return storeUri;
    }

    public synchronized void setStoreUri(String storeUri) {
        this.storeUri = storeUri;
        // Dropping the cached store makes getRemoteStore build a new one for the new URI. Both
        // methods lock the account, so building a store and changing the URI do not interleave.
        remoteStore = null;
    }

    public String getTransportUri() {
        return transportUri;
    }

    public void setTransportUri(String transportUri) {
        this.transportUri = transportUri;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * One extra value; null when absent.
     */
    public String getExtra(String key) {
        try {
            JSONObject values = new JSONObject(extra);
            // A missing key gives null, and text that is not a JSON object also gives null instead
            // of an exception.
            return values.has(key) ? values.getString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Parses the whole object, sets the one key and writes everything back, so the other extra
     * values are kept. If extra is not valid JSON this throws IllegalStateException rather than
     * overwrite it.
     */
    public void setExtra(String key, String value) {
        try {
            JSONObject values = new JSONObject(extra);
            values.put(key, value);
            extra = values.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getInboxFolderName() {
        return inboxFolderName;
    }

    public void setInboxFolderName(String inboxFolderName) {
        this.inboxFolderName = inboxFolderName;
    }

    public String getDraftsFolderName() {
        return draftsFolderName;
    }

    public void setDraftsFolderName(String draftsFolderName) {
        this.draftsFolderName = draftsFolderName;
    }

    public String getTrashFolderName() {
        return trashFolderName;
    }

    public void setTrashFolderName(String trashFolderName) {
        this.trashFolderName = trashFolderName;
    }

    public String getAutoExpandFolderName() {
        return autoExpandFolderName;
    }

    public void setAutoExpandFolderName(String autoExpandFolderName) {
        this.autoExpandFolderName = autoExpandFolderName;
    }

    public int getAutomaticCheckIntervalMinutes() {
        return automaticCheckIntervalMinutes;
    }

    public void setAutomaticCheckIntervalMinutes(int automaticCheckIntervalMinutes) {
        this.automaticCheckIntervalMinutes = automaticCheckIntervalMinutes;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public void setNotifyNewMail(boolean notifyNewMail) {
        this.notifyNewMail = notifyNewMail;
    }

    public void setShowOngoing(boolean showOngoing) {
        this.showOngoing = showOngoing;
    }

    public void setFolderPushMode(FolderMode folderPushMode) {
        this.folderPushMode = folderPushMode;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Usable: checked at setup and its store known.
     */
    public boolean isAvailable(Context context) {
        // The context is not consulted; an account that passed setup but has no store URI counts
        // as unavailable.
        return valid && storeUri != null;
    }

    public synchronized Store getRemoteStore() throws MessagingException {
        // Built on first use and reused until setStoreUri clears it. A MessagingException from the
        // build leaves the field null, so the next call tries again.
        if (remoteStore == null) {
            remoteStore = RemoteStore.getInstance(this);
        }
        return remoteStore;
    }

    /**
     * Not cached here, unlike the remote store; every call goes to LocalStore.getInstance.
     */
    public LocalStore getLocalStore() throws MessagingException {
        return LocalStore.getInstance(this);
    }

    public void addCertificate(AccountSetupCheckSettings.CheckDirection direction, X509Certificate certificate)
            throws CertificateEncodingException {
        // Lists are keyed by the enum constant's name, and the first certificate for a direction
        // creates its list. Adding the same certificate twice stores it twice.
        List<String> certificates = trustedCertificates.get(direction.name());
        if (certificates == null) {
            certificates = new ArrayList<>();
            trustedCertificates.put(direction.name(), certificates);
        }
        // NO_WRAP keeps each encoding on one line; getTrustedCertificates decodes with the same
        // flag.
        certificates.add(Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
    }

    public List<X509Certificate> getTrustedCertificates(AccountSetupCheckSettings.CheckDirection direction)
            throws CertificateException {
        List<X509Certificate> result = new ArrayList<>();
        List<String> certificates = trustedCertificates.get(direction.name());
        if (certificates != null) {
            // A direction with no certificates returns an empty list without creating a factory;
            // each stored string is decoded and parsed again on every call.
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (String encoded : certificates) {
                result.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP))));
            }
        }
        return result;
    }

    public void save(AccountManager accountManager) {
        accountManager.save(this);
    }
}
