package com.drarezo.util;

/**
 * The app's FileProvider (authority "<package>.fileprovider", paths in res/xml/mc_file_paths.xml):
 * hands the app's files to other apps as content URIs.
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
