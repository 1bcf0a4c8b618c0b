/*
 * Formats log messages into timestamped lines and writes them to daily, size-rotated files off the
 * calling thread. The constructor starts a background HandlerThread and wraps a WriteLogHandler on
 * its looper in a DiskLogStrategy. log builds each line and hands it to that strategy, which
 * delivers it to the handler as msg.obj. The handler then picks the file for the current day and
 * appends the line, so log returns before anything reaches disk.
 */
package com.meltavex.estate.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.DiskLogStrategy;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RenrenDiskLogFormatStrategy implements FormatStrategy {

    private final SimpleDateFormat dateFormat;
    private final LogStrategy logStrategy;


    /**
     * Ending each line with the platform separator keeps appended records one per line.
     */
    private static final String lineSeparator = System.getProperty("line.separator");

    private Date date;

    public RenrenDiskLogFormatStrategy(Context context, String logPath, int logConfigSize) {

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);

        date = new Date();

        // handle the log file work on new thread
        HandlerThread ht = new HandlerThread(context.getPackageName() + "logs");
        ht.start();

        WriteLogHandler writeLogHandler = new WriteLogHandler(ht.getLooper(), logPath, logConfigSize);
        logStrategy = new DiskLogStrategy(writeLogHandler);
    }

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        date.setTime(System.currentTimeMillis());

        String logTick = Long.toString(System.currentTimeMillis());
        String logTime = dateFormat.format(date);
        String logLevel = "[" + toLevelName(priority) + "]";
        String logTag = "[" + tag + "]";

        // Produces "<millis> <yyyy-MM-dd HH:mm:ss:SSS> [INFO] [tag] message" plus the separator; a
        // null tag prints as "[null]".
        logStrategy.log(priority, tag, logTick + " " + logTime + " " + logLevel + " " +
                logTag + " " + message + lineSeparator);
    }

    /**
     * 获取log等级名字
     * @param priority
     * @return
     */
    private String toLevelName(int priority) {
        String level = "";
        // Maps android.util.Log priority constants to names; any other value, such as 0, becomes
        // UNKNOWN.
        switch (priority) {
            case android.util.Log.VERBOSE:
                level = "VERBOSE";
                break;

            case android.util.Log.DEBUG:
                level = "DEBUG";
                break;

            case android.util.Log.INFO:
                level = "INFO";
                break;

            case android.util.Log.WARN:
                level = "WARN";
                break;

            case android.util.Log.ERROR:
                level = "ERROR";
                break;

            case android.util.Log.ASSERT:
                level = "ASSERT";
                break;

            default:
                level = "UNKNOWN";
                break;
        }

        return level;
    }

    private static class WriteLogHandler extends Handler {

        private final String logDir;
        private final SimpleDateFormat fileDateFormat;
        private final int maxFileSize;

        /**
         * maxFileSize is compared with File.length(), so it is measured in bytes.
         */
        WriteLogHandler(@NonNull Looper looper, @NonNull String logDir, int maxFileSize) {
            super(looper);
            this.logDir = logDir;
            this.maxFileSize = maxFileSize;

            fileDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }

        /**
         * 获取log文件
         * @param dir
         * @param logTag
         * @return
         */
        private File getLogFile(@NonNull String dir, @NonNull String logTag) {
            File rootFile = new File(dir);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            File logFile = null;
            File lastLogFile = null;

            // Probes logTag_0.log, logTag_1.log and so on until one is missing, remembering the
            // last existing file. Example with a 1048576-byte limit: _0 and _1 exist and _1 holds
            // 300000 bytes, so the probe stops at _2 and returns _1 for appending. Had _1 reached
            // the limit, _2 would be returned. With no existing file, _0 is returned.
            int i = 0;
            while (true) {
                logFile = new File(rootFile, String.format("%s_%s.log", logTag, i));
                if (logFile.exists()) {
                    i++;
                    lastLogFile = logFile;
                } else {
                    if (lastLogFile != null) {
                        // The size is checked before writing, so a file can pass the limit by the
                        // last line appended to it.
                        if (lastLogFile.length() >= maxFileSize) {
                            return logFile;
                        } else {
                            return lastLogFile;
                        }
                    } else {
                        return logFile;
                    }

                }
            }

        }

        /**
         * 写log
         * @param bufferedWriter
         * @param line
         * @throws IOException
         */
        private void writeLine(@NonNull FileWriter bufferedWriter, @NonNull String line) throws IOException {
            bufferedWriter.append(line);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            String content = (String) msg.obj;
            // The day in the file name is taken when the handler runs, not when the line was
            // logged.
            File file = this.getLogFile(logDir, fileDateFormat.format(new Date()) + "_" + "logs");

            FileWriter fileWriter = null;

            try {
                // Append mode keeps the earlier lines already in the chosen file.
                fileWriter = new FileWriter(file, true);

                writeLine(fileWriter, content);

                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e){
                if (fileWriter != null) {
                    try {
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e1) {

                    }
                }
            }

        }
    }
}
