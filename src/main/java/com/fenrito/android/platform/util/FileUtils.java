package com.fenrito.android.platform.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * An explicit charset keeps the written bytes independent of the platform's default encoding.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 日志目录（外部存储下）
     */
    private static final String LOG_DIR = "fenrito/log";

    /**
     * 生成用外部应用打开文件的 Intent，MIME 类型取自扩展名（未知时为 *&#47;*）。API 24 及以上通过
     * {@link SimplePathStrategy}（FileProvider）共享并授予读权限。
     */
    public static Intent openFile(String filePath) {
        File file = new File(filePath);
        String name = file.getName();
        // The dot is searched in the file name, not the full path, so dots in directory names are
        // ignored. "a.tar.gz" yields "gz", and a name with no dot leaves the type null.
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        Uri uri = SimplePathStrategy.getUriForFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // Only a content Uri can carry a permission grant; a file Uri is passed without flags.
        if ("content".equals(uri.getScheme())) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * 取路径的文件名部分，如 /a/b/c.jpg 得到 c.jpg；path 为 null 时返回 null
     */
    public static String parseFileName(String path) {
        if (path == null) return null;
        // With no slash, lastIndexOf gives -1, so the whole string comes back; a path ending in a
        // slash gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 把一行带时间的日志追加到外部存储 fenrito/log/yyyyMMdd.log，失败时只打印异常
     *
     * @param msg 日志内容，可以为 null
     */
    public static void saveLog(String msg) {
        Date now = new Date();
        File dir = new File(Environment.getExternalStorageDirectory(), LOG_DIR);
        // Both the line's timestamp and the file's day come from the same now, so a line written
        // at midnight lands in the file that matches its own date.
        String line = DateUtils.formatDate(now, "yyyy-MM-dd HH:mm:ss") + " " + msg + "\n";
        try {
            // Append mode makes each call add one line to that day's file.
            write(new File(dir, DateUtils.formatDate(now, "yyyyMMdd") + ".log"), line, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 以 UTF-8 把内容写入文件（覆盖），目录不存在时创建
     *
     * @return 写入的文件
     */
    public static File createFileByContent(String dirPath, String fileName, String content) throws IOException {
        File file = new File(dirPath, fileName);
        // A null content produces an empty file rather than failing.
        write(file, content == null ? "" : content, false);
        return file;
    }

    private static void write(File file, String text, boolean append) throws IOException {
        File dir = file.getParentFile();
        // Only a failed mkdirs throws. An existing directory, or a bare file name with no parent,
        // skips creation.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory " + dir);
        }
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(text.getBytes(UTF8));
        } finally {
            // Closed in finally so the file handle is released even when write throws.
            out.close();
        }
    }

    /**
     * 按名称字母（中文按拼音）排序的比较器，子类在 compare 中调用 {@link #compareName}
     */
    public static abstract class LetterOrder<T> implements Comparator<T> {

        /**
         * Each comparator instance holds its own collator.
         */
        private final Collator collator = Collator.getInstance(Locale.CHINA);

        /**
         * 比较两个名称，null 排在最前
         */
        protected int compareName(String a, String b) {
            if (a == null || b == null) {
                // Two nulls compare equal, and a single null sorts before any non-null name.
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            return collator.compare(a, b);
        }
    }
}
