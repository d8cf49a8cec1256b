/*
 * A process-wide singleton queues folder listings, folder opens and sends on one background
 * thread, so they run one after another in the order they were asked for. loadMessage and
 * verifyServerCertificate run on the caller's thread instead. Results reach listeners only through
 * mainHandler posts, and listenersWith merges the registered set with a per-call listener. A
 * folder listing ends with account.save, so the special folder names picked from it are kept.
 */
package mail.core.sdk.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drarezo.log.MLog;
import com.drarezo.mail.Account;
import com.drarezo.mail.activity.setup.AccountSetupCheckSettings;
import com.drarezo.mail.controller.MessagingListener;
import com.drarezo.mail.mailstore.LocalFolder;
import com.drarezo.mail.mailstore.LocalStore;
import com.melletix.k9.mail.CertificateValidationException;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.FetchProfile;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.Transport;
import com.melletix.k9.mail.internet.MimeMessage;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.mail.store.exchange.ExchangeStore;

import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Runs the mail work in the background (one thread, in order) and tells the listeners how it went
 * on the main thread: listing an account's folders into its LocalStore, opening a folder (its
 * first page of messages), sending a message, and checking a server's certificate.
 */
public class MessagingController {
    /**
     * 30000 ms is 30 seconds. It bounds only the TCP connect in verifyServerCertificate, not the
     * TLS handshake.
     */
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static MessagingController instance;

    private final Context context;
    /**
     * There is one thread, so queued tasks never overlap and finish in submission order; a slow
     * send delays every later listing or open.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The set is copy-on-write, so the worker can copy it while the main thread adds or removes
     * listeners, without a ConcurrentModificationException.
     */
    private final Set<MessagingListener> listeners = new CopyOnWriteArraySet<>();

    private MessagingController(Context context) {
        this.context = context;
    }

    public static synchronized MessagingController getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the one passed in, so the process-long
            // instance holds no Activity. Later calls ignore their context argument.
            instance = new MessagingController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Drops the listener from the controller (when there is one).
     */
    public static synchronized void removeListenerEverywhere(MessagingListener listener) {
        if (instance != null) {
            instance.listeners.remove(listener);
        }
    }

    public void addListener(MessagingListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MessagingListener listener) {
        listeners.remove(listener);
    }

    private List<MessagingListener> listenersWith(MessagingListener listener) {
        // This is a snapshot: listeners added after this call are not told of the result it is
        // used for.
        List<MessagingListener> all = new ArrayList<>(listeners);
        // A null listener is ignored, and one already registered is not added twice, so it gets
        // each callback once.
        if (listener != null && !all.contains(listener)) {
            all.add(listener);
        }
        return all;
    }

    /**
     * Checks that the incoming (or outgoing) server's TLS certificate is trusted by the system or
     * by the user (Account.addCertificate); a plain connection has none to check.
     */
    public void verifyServerCertificate(Account account, AccountSetupCheckSettings.CheckDirection direction)
            throws MessagingException {
        // INCOMING checks the store URI; any other direction checks the transport URI.
        ServerSettings settings = RemoteStore.decodeStoreUri(direction == AccountSetupCheckSettings.CheckDirection.INCOMING
                ? account.getStoreUri() : account.getTransportUri());
        // Only a connection that starts in TLS is checked: SSL_TLS_REQUIRED for any type, or an
        // Exchange server with any security other than NONE. Every other setting returns at once
        // without connecting.
        boolean tls = settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED
                || (ExchangeStore.TYPE.equals(settings.type) && settings.connectionSecurity != ConnectionSecurity.NONE);
        if (!tls) {
            return;
        }
        try {
            List<X509Certificate> userTrusted = account.getTrustedCertificates(direction);
            X509TrustManager trustManager = trustManager(userTrusted);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            // The socket uses the widened trust manager, so the handshake itself fails when the
            // chain is neither user-trusted nor system-trusted.
            try (SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket()) {
                socket.connect(new InetSocketAddress(settings.host, settings.port), CONNECT_TIMEOUT_MS);
                socket.startHandshake();
                SSLSession session = socket.getSession();
                java.security.cert.Certificate[] peer = session.getPeerCertificates();
                // The host name is checked only when the leaf certificate is not one the user
                // trusts. A user-added certificate is accepted for this host whatever names it
                // carries.
                if (!(peer.length > 0 && userTrusted.contains(peer[0]))
                        && !HttpsURLConnection.getDefaultHostnameVerifier().verify(settings.host, session)) {
                    // SSLPeerUnverifiedException is an SSLException, so it ends in the
                    // CertificateValidationException below, the same as a failed handshake.
                    throw new SSLPeerUnverifiedException("Certificate does not match " + settings.host);
                }
            }
        } catch (javax.net.ssl.SSLException e) {
            throw new CertificateValidationException(e.getMessage(), null, e);
        } catch (Exception e) {
            // Any other failure becomes a plain MessagingException: an unreachable host, the 30 s
            // connect timeout, or a missing TLS algorithm.
            throw new MessagingException("Unable to check the certificate of " + settings.host, e);
        }
    }

    /**
     * The system's trust, widened by the certificates the user trusts.
     */
    private static X509TrustManager trustManager(List<X509Certificate> userTrusted) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore loads the platform's default trusted roots. The first manager the
        // factory returns is taken as the X509 one.
        factory.init((KeyStore) null);
        X509TrustManager system = (X509TrustManager) factory.getTrustManagers()[0];
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                system.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Only the leaf is compared, by Certificate.equals on its encoded bytes. A match
                // skips the system's chain check entirely, so a self-signed certificate the user
                // added passes.
                if (chain.length > 0 && userTrusted.contains(chain[0])) {
                    return;
                }
                system.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return system.getAcceptedIssuers();
            }
        };
    }

    /**
     * Reads the account's folders (with their unread counts) from its server into its LocalStore;
     * an Exchange account's inbox, drafts and trash names are taken from the list (the gateway's
     * names hold the folder ids). refresh is accepted for the callers: the list is always read.
     */
    public void listFolders(Account account, boolean refresh, MessagingListener listener) {
        worker.execute(() -> {
            try {
                // This talks to the server on the worker thread. Any failure from here up to the
                // save posts listFoldersFailed to every listener.
                List<? extends Folder> remoteFolders = account.getRemoteStore().getPersonalNamespaces();
                List<String> names = new ArrayList<>();
                for (Folder folder : remoteFolders) {
                    names.add(folder.getName());
                    // Special folder names are set on the Account while the list is walked;
                    // account.save below is what writes them.
                    adoptSpecialFolder(account, folder.getName());
                }
                LocalStore localStore = account.getLocalStore();
                // setFolders gets the whole name list at once, and its result is what the
                // listeners receive.
                List<LocalFolder> localFolders = localStore.setFolders(names);
                for (Folder folder : remoteFolders) {
                    try {
                        // Each remote folder is closed even when reading its count fails. That
                        // failure then ends the loop, and the listing is reported as failed.
                        localStore.getFolder(folder.getName()).setUnreadMessageCount(folder.getUnreadMessageCount());
                    } finally {
                        folder.close();
                    }
                }
                account.save(app.core.mail.AccountManager.getInstance(context));
                for (MessagingListener l : listenersWith(listener)) {
                    // Both callbacks run in one post, so a listener sees the list and then the
                    // finish together.
                    mainHandler.post(() -> {
                        l.listFolders(account, localFolders);
                        l.listFoldersFinished(account);
                    });
                }
            } catch (Exception e) {
                MLog.e(e);
                for (MessagingListener l : listenersWith(listener)) {
                    mainHandler.post(() -> l.listFoldersFailed(account, e.getMessage()));
                }
            }
        });
    }

    private static void adoptSpecialFolder(Account account, String name) {
        // This is the text before the first separator, lower-cased with Locale.US so the
        // comparison does not depend on the device language. Example, with S standing for the
        // separator: "Deleted Items" + S + an id gives "deleted items" and sets the trash name. A
        // name without S returns unchanged.
        String display = name.split(ExchangeStore.FOLDER_ID_SEPARATOR)[0].toLowerCase(Locale.US);
        if (!name.contains(ExchangeStore.FOLDER_ID_SEPARATOR)) {
            return;
        }
        if (display.equals("inbox")) {
            account.setInboxFolderName(name);
            account.setAutoExpandFolderName(name);
        } else if (display.startsWith("drafts")) {
            account.setDraftsFolderName(name);
        } else if (display.equals("trash") || display.equals("deleted items")) {
            account.setTrashFolderName(name);
        }
    }

    /**
     * Reads the folder's first page (the account's display count) into its LocalFolder;
     * whenDone (when given) then runs on the main thread. listener is told of a failure.
     */
    public void openFolder(Account account, String folderName, MessagingListener listener, Runnable whenDone) {
        worker.execute(() -> {
            Folder<?> folder = null;
            try {
                folder = account.getRemoteStore().getFolder(folderName);
                folder.open(Folder.OPEN_MODE_RW);
                List<? extends Message> messages = folder.getMessages(0, account.getDisplayCount(), null, null);
                LocalFolder localFolder = account.getLocalStore().getFolder(folderName);
                localFolder.storeMessages(messages);
                localFolder.setUnreadMessageCount(folder.getUnreadMessageCount());
                if (whenDone != null) {
                    // whenDone is posted only after the messages and the unread count are stored,
                    // so it can read them from the LocalFolder.
                    mainHandler.post(whenDone);
                }
            } catch (Exception e) {
                MLog.e(e);
                if (listener != null) {
                    // A failure is reported through listFoldersFailed, and only to the listener
                    // passed in, not to the registered ones.
                    mainHandler.post(() -> listener.listFoldersFailed(account, e.getMessage()));
                }
            } finally {
                if (folder != null) {
                    folder.close();
                }
            }
        });
    }

    /**
     * Reads one message with its text and attachments from the server (blocking: call it off the
     * main thread); the reading marks it read.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public MimeMessage loadMessage(Account account, String folderName, String uid) throws MessagingException {
        // This runs on the caller's thread, unlike the queued tasks, and opens its own remote
        // folder on each call.
        Folder folder = account.getRemoteStore().getFolder(folderName);
        folder.open(Folder.OPEN_MODE_RW);
        try {
            // The message goes into a one-element list because fetch works on lists. Element 0 is
            // read back after the fetch and cast to MimeMessage.
            List messages = new ArrayList<>();
            messages.add(folder.getMessage(uid));
            FetchProfile profile = new FetchProfile();
            profile.add(FetchProfile.Item.BODY);
            profile.add(FetchProfile.Item.EXCHANGE);
            profile.add(FetchProfile.Item.IS_READ);
            folder.fetch(messages, profile, null);
            return (MimeMessage) messages.get(0);
        } finally {
            folder.close();
        }
    }

    /**
     * Sends the message through the account's transport, telling the listeners.
     */
    public void sendMessage(Account account, Message message, MessagingListener listener) {
        // The listener set is copied here, before queueing. Listeners that register while the send
        // waits its turn are not told.
        List<MessagingListener> all = listenersWith(listener);
        worker.execute(() -> {
            for (MessagingListener l : all) {
                mainHandler.post(() -> l.sendPendingMessagesStarted(account));
            }
            Transport transport = null;
            try {
                transport = Transport.getInstance(context, account);
                transport.sendMessage(message);
                for (MessagingListener l : all) {
                    mainHandler.post(() -> l.sendPendingMessagesSuccess(account));
                }
            } catch (Exception e) {
                MLog.e(e);
                for (MessagingListener l : all) {
                    mainHandler.post(() -> l.sendPendingMessagesFailed(account, e));
                }
            } finally {
                if (transport != null) {
                    // The transport is closed after every send, so no connection stays open
                    // between queued sends.
                    transport.close();
                }
                for (MessagingListener l : all) {
                    // Completed follows either outcome, so every send posts Started, then success
                    // or failure, then Completed, in that order.
                    mainHandler.post(() -> l.sendPendingMessagesCompleted(account));
                }
            }
        });
    }
}
