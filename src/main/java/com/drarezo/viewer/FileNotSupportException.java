package com.drarezo.viewer;

/**
 * The viewer can't show this kind of file.
 */
public class FileNotSupportException extends Exception {
    public FileNotSupportException(String message) {
        super(message);
    }
}
