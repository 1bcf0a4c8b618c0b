/*
 * Maps lowercase file extensions to drawable resource ids for file icons. The static initializer
 * fills two tables once: one with session-sized icons and one with detail-sized icons, for the
 * same nineteen extensions. getFileIcon takes a path, gets its extension through FileUtil,
 * lowercases it and looks it up in the session table. If the extension has no entry, it falls back
 * to the unknown-file session icon.
 */
package com.meltavex.estate.im.file;

import com.meltavex.estate.android.R;
import com.meltavex.estate.uikit.common.util.file.FileUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文件图标工具类
 */
public class FileIcons {

    /**
     * Keys must stay lowercase, because lookups lowercase the extension before searching.
     */
    private static final Map<String, Integer> sessionIcons = new HashMap<>();

    private static final Map<String, Integer> detailIcons = new HashMap<>();

    static {
        // Several extensions share one icon: xls and xlsx, ppt and pptx, doc and docx, htm and
        // html, zip and 7z, jpg and jpeg.
        sessionIcons.put("xls", R.drawable.file_ic_session_excel);
        sessionIcons.put("ppt", R.drawable.file_ic_session_ppt);
        sessionIcons.put("doc", R.drawable.file_ic_session_word);
        sessionIcons.put("xlsx", R.drawable.file_ic_session_excel);
        sessionIcons.put("pptx", R.drawable.file_ic_session_ppt);
        sessionIcons.put("docx", R.drawable.file_ic_session_word);
        sessionIcons.put("pdf", R.drawable.file_ic_session_pdf);
        sessionIcons.put("html", R.drawable.file_ic_session_html);
        sessionIcons.put("htm", R.drawable.file_ic_session_html);
        sessionIcons.put("txt", R.drawable.file_ic_session_txt);
        sessionIcons.put("rar", R.drawable.file_ic_session_rar);
        sessionIcons.put("zip", R.drawable.file_ic_session_zip);
        sessionIcons.put("7z", R.drawable.file_ic_session_zip);
        sessionIcons.put("mp4", R.drawable.file_ic_session_mp4);
        sessionIcons.put("mp3", R.drawable.file_ic_session_mp3);
        sessionIcons.put("png", R.drawable.file_ic_session_png);
        sessionIcons.put("gif", R.drawable.file_ic_session_gif);
        sessionIcons.put("jpg", R.drawable.file_ic_session_jpg);
        sessionIcons.put("jpeg", R.drawable.file_ic_session_jpg);

        // Detail entries mirror the session entries key for key, so a new extension should be
        // added to both tables.
        detailIcons.put("xls", R.drawable.file_ic_detail_excel);
        detailIcons.put("ppt", R.drawable.file_ic_detail_ppt);
        detailIcons.put("doc", R.drawable.file_ic_detail_word);
        detailIcons.put("xlsx", R.drawable.file_ic_detail_excel);
        detailIcons.put("pptx", R.drawable.file_ic_detail_ppt);
        detailIcons.put("docx", R.drawable.file_ic_detail_word);
        detailIcons.put("pdf", R.drawable.file_ic_detail_pdf);
        detailIcons.put("html", R.drawable.file_ic_detail_html);
        detailIcons.put("htm", R.drawable.file_ic_detail_html);
        detailIcons.put("txt", R.drawable.file_ic_detail_txt);
        detailIcons.put("rar", R.drawable.file_ic_detail_rar);
        detailIcons.put("zip", R.drawable.file_ic_detail_zip);
        detailIcons.put("7z", R.drawable.file_ic_detail_zip);
        detailIcons.put("mp4", R.drawable.file_ic_detail_mp4);
        detailIcons.put("mp3", R.drawable.file_ic_detail_mp3);
        detailIcons.put("png", R.drawable.file_ic_detail_png);
        detailIcons.put("gif", R.drawable.file_ic_detail_gif);
        detailIcons.put("jpg", R.drawable.file_ic_detail_jpg);
        detailIcons.put("jpeg", R.drawable.file_ic_detail_jpg);
    }

    public static int getFileIcon(String filePath) {
        // Locale.ROOT keeps lowercasing independent of the device locale; for example, REPORT.DOCX
        // gives docx and resolves to the word icon.
        String ext = FileUtil.getExtensionName(filePath).toLowerCase(Locale.ROOT);
        Integer icon = sessionIcons.get(ext);
        // An extension with no entry, such as md, gets the unknown session icon instead of null.
        return icon == null ? R.drawable.file_ic_session_unknow : icon;
    }
}
