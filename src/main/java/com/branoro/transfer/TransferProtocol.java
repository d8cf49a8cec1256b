package com.branoro.transfer;

/** How files are sent: over the file socket (IMFile) or the 5.0 file service (IMFileV5). */
public enum TransferProtocol {
    IMFile, IMFileV5
}
