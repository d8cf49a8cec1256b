package app.core.mail.message;

import com.melletix.k9.mail.Flag;

import java.io.Serializable;

/**
 * Points at one message: its account, folder and uid (for Exchange, the item id), with the flag
 * to set when it is opened and, for Exchange, the item id it had before it was moved.
 */
public class MessageReference implements Serializable {
    private final String accountUuid;
    private final String folderName;
    private final String uid;
    private final Flag flag;
    private final String oldItemId;
    private final int position;

    public MessageReference(String accountUuid, String folderName, String uid, Flag flag, String oldItemId, int position) {
        this.accountUuid = accountUuid;
        this.folderName = folderName;
        this.uid = uid;
        this.flag = flag;
        this.oldItemId = oldItemId;
        this.position = position;
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getUid() {
        return uid;
    }

    public Flag getFlag() {
        return flag;
    }

    public String getOldItemId() {
        return oldItemId;
    }

    public int getPosition() {
        return position;
    }
}
