/*
 * Maps file extensions to drawable icons and offers string helpers for file names, extensions and
 * paths, plus a human-readable size formatter. The static block fills both icon maps once at class
 * load. getFileIcon looks up fileIconMap with the extension lower-cased, and setIcon chains
 * getExtFromFilename into getFileIcon to set an ImageView. The name helpers all split on the last
 * dot or the last separator, but they differ in what they return when none is found, so callers
 * must pick the one whose fallback they need.
 */
package com.branoro.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.collection.ArrayMap;

import com.branoro.wrap.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;

public class FileUtil {
    /**
     * Keys are lower-case extensions without the dot; several extensions share one drawable, and
     * the audio and video types all use file_ic_mp3.
     */
    public final static Map<String, Integer> fileIconMap = new ArrayMap<>();
    /**
     * Holds the same entries as fileIconMap except apk and exe.
     */
    public final static Map<String, Integer> fileIconMapSimple = new ArrayMap<>();
    /**
     * Suffixes tested by isVideoFile, matched case-sensitively.
     */
    public final static String[] videoExtensions = new String[]{"mp4", "avi", "wma", "rmvb", "rm", "3gp", "mid", "flash"};

    static {
        // Both maps are filled once when the class loads; they are shared mutable ArrayMaps, so
        // any later put is seen by every caller.
        fileIconMap.put("txt", R.drawable.mc_ic_file_txt);
        fileIconMap.put("log", R.drawable.mc_ic_file_txt);
        fileIconMap.put("doc", R.drawable.mc_ic_file_word);
        fileIconMap.put("docx", R.drawable.mc_ic_file_word);
        fileIconMap.put("rtf", R.drawable.mc_ic_file_word);
        fileIconMap.put("dot", R.drawable.mc_ic_file_word);
        fileIconMap.put("xls", R.drawable.mc_ic_file_exl);
        fileIconMap.put("xlsx", R.drawable.mc_ic_file_exl);
        fileIconMap.put("xlt", R.drawable.mc_ic_file_exl);
        fileIconMap.put("dps", R.drawable.mc_ic_file_ppt);
        fileIconMap.put("ppt", R.drawable.mc_ic_file_ppt);
        fileIconMap.put("pptx", R.drawable.mc_ic_file_ppt);
        fileIconMap.put("pot", R.drawable.mc_ic_file_ppt);
        fileIconMap.put("pps", R.drawable.mc_ic_file_ppt);
        fileIconMap.put("wps", R.drawable.mc_ic_file_word);
        fileIconMap.put("wpt", R.drawable.mc_ic_file_word);
        fileIconMap.put("et", R.drawable.mc_ic_file_exl);
        fileIconMap.put("ett", R.drawable.mc_ic_file_exl);
        fileIconMap.put("zip", R.drawable.mc_ic_file_zip);
        fileIconMap.put("rar", R.drawable.mc_ic_file_zip);
        fileIconMap.put("7z", R.drawable.mc_ic_file_zip);
        fileIconMap.put("gz", R.drawable.mc_ic_file_zip);
        fileIconMap.put("tar", R.drawable.mc_ic_file_zip);
        fileIconMap.put("bmp", R.drawable.mc_ic_file_picture);
        fileIconMap.put("jpg", R.drawable.mc_ic_file_picture);
        fileIconMap.put("jpeg", R.drawable.mc_ic_file_picture);
        fileIconMap.put("png", R.drawable.mc_ic_file_picture);
        fileIconMap.put("gif", R.drawable.mc_ic_file_picture);
        fileIconMap.put("wmv", R.drawable.file_ic_mp3);
        fileIconMap.put("rm", R.drawable.file_ic_mp3);
        fileIconMap.put("rmvb", R.drawable.file_ic_mp3);
        fileIconMap.put("avi", R.drawable.file_ic_mp3);
        fileIconMap.put("mpg", R.drawable.file_ic_mp3);
        fileIconMap.put("mpeg", R.drawable.file_ic_mp3);
        fileIconMap.put("mp4", R.drawable.file_ic_mp3);
        fileIconMap.put("3gp", R.drawable.file_ic_mp3);
        fileIconMap.put("m4v", R.drawable.file_ic_mp3);
        fileIconMap.put("mkv", R.drawable.file_ic_mp3);
        fileIconMap.put("mov", R.drawable.file_ic_mp3);
        fileIconMap.put("wav", R.drawable.file_ic_mp3);
        fileIconMap.put("mp3", R.drawable.file_ic_mp3);
        fileIconMap.put("wma", R.drawable.file_ic_mp3);
        fileIconMap.put("mid", R.drawable.file_ic_mp3);
        fileIconMap.put("midi", R.drawable.file_ic_mp3);
        fileIconMap.put("amr", R.drawable.file_ic_mp3);
        fileIconMap.put("amb", R.drawable.file_ic_mp3);
        fileIconMap.put("aac", R.drawable.file_ic_mp3);
        fileIconMap.put("ogg", R.drawable.file_ic_mp3);
        fileIconMap.put("3gpp", R.drawable.file_ic_mp3);
        fileIconMap.put("psd", R.drawable.mc_ic_file_psd);
        fileIconMap.put("ai", R.drawable.mc_ic_file_ai);
        fileIconMap.put("pdf", R.drawable.mc_ic_file_pdf);
        fileIconMap.put("apk", R.drawable.mc_ic_file_apk);
        fileIconMap.put("exe", R.drawable.mc_ic_file_exe);
        fileIconMap.put("html", R.drawable.mc_ic_file_html);
        fileIconMap.put("htm", R.drawable.mc_ic_file_html);

        fileIconMapSimple.put("txt", R.drawable.mc_ic_file_txt);
        fileIconMapSimple.put("log", R.drawable.mc_ic_file_txt);
        fileIconMapSimple.put("doc", R.drawable.mc_ic_file_word);
        fileIconMapSimple.put("docx", R.drawable.mc_ic_file_word);
        fileIconMapSimple.put("rtf", R.drawable.mc_ic_file_word);
        fileIconMapSimple.put("dot", R.drawable.mc_ic_file_word);
        fileIconMapSimple.put("xls", R.drawable.mc_ic_file_exl);
        fileIconMapSimple.put("xlsx", R.drawable.mc_ic_file_exl);
        fileIconMapSimple.put("xlt", R.drawable.mc_ic_file_exl);
        fileIconMapSimple.put("dps", R.drawable.mc_ic_file_ppt);
        fileIconMapSimple.put("ppt", R.drawable.mc_ic_file_ppt);
        fileIconMapSimple.put("pptx", R.drawable.mc_ic_file_ppt);
        fileIconMapSimple.put("pot", R.drawable.mc_ic_file_ppt);
        fileIconMapSimple.put("pps", R.drawable.mc_ic_file_ppt);
        fileIconMapSimple.put("wps", R.drawable.mc_ic_file_word);
        fileIconMapSimple.put("wpt", R.drawable.mc_ic_file_word);
        fileIconMapSimple.put("et", R.drawable.mc_ic_file_exl);
        fileIconMapSimple.put("ett", R.drawable.mc_ic_file_exl);
        fileIconMapSimple.put("zip", R.drawable.mc_ic_file_zip);
        fileIconMapSimple.put("rar", R.drawable.mc_ic_file_zip);
        fileIconMapSimple.put("7z", R.drawable.mc_ic_file_zip);
        fileIconMapSimple.put("gz", R.drawable.mc_ic_file_zip);
        fileIconMapSimple.put("tar", R.drawable.mc_ic_file_zip);
        fileIconMapSimple.put("bmp", R.drawable.mc_ic_file_picture);
        fileIconMapSimple.put("jpg", R.drawable.mc_ic_file_picture);
        fileIconMapSimple.put("jpeg", R.drawable.mc_ic_file_picture);
        fileIconMapSimple.put("png", R.drawable.mc_ic_file_picture);
        fileIconMapSimple.put("gif", R.drawable.mc_ic_file_picture);
        fileIconMapSimple.put("wmv", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("rm", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("rmvb", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("avi", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("mpg", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("mpeg", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("mp4", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("3gp", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("m4v", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("mkv", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("mov", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("wav", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("mp3", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("wma", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("mid", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("midi", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("amr", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("amb", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("aac", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("ogg", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("3gpp", R.drawable.file_ic_mp3);
        fileIconMapSimple.put("psd", R.drawable.mc_ic_file_psd);
        fileIconMapSimple.put("ai", R.drawable.mc_ic_file_ai);
        fileIconMapSimple.put("pdf", R.drawable.mc_ic_file_pdf);
        fileIconMapSimple.put("html", R.drawable.mc_ic_file_html);
        fileIconMapSimple.put("htm", R.drawable.mc_ic_file_html);

    }

    public static String getUniqueFilename(String fileName){
        String baseName = getFileNameNoEx(fileName);
        String extension = getExtensionName(fileName);
        // A name with no existing file is already free and is returned as given.
        File f = new File(fileName);
        if (!f.exists())
            return fileName;
        for (int i = 1; i< 1000000000; i*=10) {
            for (int j=0;j<9;j++) {
                fileName = baseName+"("+(i+j)+")."+extension;
                File f2 = new File(fileName);
                if (!f2.exists())
                    return fileName;
            }

        }


        return fileName;
    }

    /**
     * Strips everything from the last dot on, so "a.b.txt" gives "a.b"; a name with no dot, an
     * empty string or null comes back unchanged.
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // The second test always holds once a dot is found, so any dot splits the name,
            // including a leading one: ".bashrc" gives "".
            if ((dot >-1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Returns the text after the last dot, so "a.b.txt" gives "txt"; null and empty input are
     * returned as is.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // A trailing dot counts as no extension, and then the whole input is returned rather
            // than an empty string: "a." gives "a.", and "readme" gives "readme".
            if ((dot >-1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * Plain suffix test that also accepts the same suffix followed by .download, so
     * "clip.mp4.download" is true; no dot is required before the suffix, and a null url throws.
     */
    public static boolean isVideoFile(String url) {
        for (int i = 0; i < videoExtensions.length; i++) {
            if (url.endsWith(videoExtensions[i]) || url.endsWith(videoExtensions[i] + ".download")){
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike getFileNameNoEx, a name without a dot yields an empty string; a null name throws.
     */
    public static String getNameFromFilename(String filename) {
        int pos = filename.lastIndexOf('.');

        if (pos != -1) {
            return filename.substring(0, pos);
        }

        return "";
    }
    /**
     * Null or empty input gives ""; "a.txt" gives "txt", while "a." and a name without a dot both
     * give "".
     */
    public static String getExtFromFilename(String filename) {
        if (TextUtils.isEmpty(filename)){
            return "";
        }
        int pos = filename.lastIndexOf('.');

        if (pos != -1) {
            return filename.substring(pos + 1, filename.length());
        }

        return "";
    }

    /**
     * Returns the text after the last File.separator, so "/sdcard/a.txt" gives "a.txt"; a path
     * with no separator yields "" rather than the path, and null throws.
     */
    public static String getFileNameFromPath(String path) {
        int pos = path.lastIndexOf(File.separator);

        if (pos != -1) {
            return path.substring(pos+1, path.length());
        }

        return "";
    }

    /**
     *
     * 显示文件大小信息，保留两位小数
     * @param size
     *            字节大小
     * @return String 显示内容的字符串
     *
     */
    public static String formatFileSize(long size) {
        // Zero returns a bare "0" without a unit.
        if (size == 0)
            return "0";

        // Each branch divides by the unit of its range and keeps two decimals, with DecimalFormat
        // rounding half-even: 1536 lies between 1024 and 1048576, so it becomes 1536 / 1024 = 1.5
        // and prints "1.50K", while 500 prints "500.00B". Negative sizes fall into the bytes
        // branch.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            // Anything from 1073741824 up uses G, the largest unit, so 1073741824 prints "1.00G"
            // and larger sizes grow in G.
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * Returns mc_ic_file_unknow for a null or empty extension or one missing from fileIconMap; the
     * lookup lower-cases the extension first, so "PDF" finds the pdf icon.
     */
    public static @DrawableRes int getFileIcon(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return R.drawable.mc_ic_file_unknow;
        }
        Integer value = fileIconMap.get(ext.toLowerCase());
        if (value == null) {
            return R.drawable.mc_ic_file_unknow;
        } else {
            return value;
        }
    }

    public static void setIcon(String path, ImageView img) {
        // getExtFromFilename returns "" for a path without a dot, which getFileIcon maps to the
        // unknown icon.
        int image = FileUtil.getFileIcon(getExtFromFilename(path));
        img.setImageResource(image);
    }


}
