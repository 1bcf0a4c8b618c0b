/*
 * Buffers committed operation log items in memory, persists them to a local SQLite table and
 * uploads them in batches from one low-priority background thread. addLog enqueues an item and
 * starts that thread if none is running. Each second the thread flushes the queue to the table
 * every 5 seconds. It uploads stored rows every 5 minutes, or once more than 50 are counted
 * unsent, and stops itself after 10 idle minutes. Uploads happen only in the process whose name
 * equals the package name; elsewhere rows are written but never sent.
 */
package com.meltavex.estate.deprecate.statisticsLog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.utils.SysUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OpLogQueue {
    private final ConcurrentLinkedQueue<OpLogItem> pending = new ConcurrentLinkedQueue<OpLogItem>();
    /**
     * Counts rows inserted since the last successful batch; the exit and send checks read it, and
     * postLogs resets it.
     */
    private int unsentCount = 0;
    private final OpLogSender sender = new OpLogSender();
    private final boolean enabled;
    private final OpLogDbHelper dbHelper;
    /**
     * Null while no thread runs; volatile so that the unlocked first check in startDaemon sees a
     * value set under the lock.
     */
    private volatile DaemonThread daemon;

    private void startDaemon() {
        if(null == daemon) {
            synchronized (this) {
                if(null == daemon) {
                    daemon = new DaemonThread();
                    daemon.start();
                }
            }
        }
    }

    private class DaemonThread extends Thread {
        private List<Action> actions = new ArrayList<Action>();
        private boolean stopped = false;

        /**
         * Each action keeps its own lastRunTime, starting at thread creation, so the first flush
         * comes about 5 seconds after the thread starts.
         */
        private abstract class Action {
            protected long lastRunTime = System.currentTimeMillis();
            abstract boolean tick(long now);
        }
        private class ExitCheckAction extends Action {
            boolean tick(long now) {
                // Any unsent row or queued item restarts the idle window.
                if(unsentCount > 0 || !pending.isEmpty()) {
                    lastRunTime = now;
                } else {
                    // Reached only while nothing is waiting, so lastRunTime is the last moment
                    // work was seen; with last work at t, shutdown happens on the first tick after
                    // t + 600000 ms.
                    if(lastRunTime + 10 * 60 * 1000 < now) {
                        shutdown();
                        return true;
                    }
                }
                return false;
            }
        }
        private class PersistAction extends Action {
            boolean tick(long now) {
                if(lastRunTime + 5 * 1000 < now) {
                    lastRunTime = now;
                    flushPending();
                }
                return false;
            }
        }
        private class SendAction extends Action {
            boolean tick(long now) {
                // PersistAction runs before this in each tick, so a burst of more than 50 items
                // can be uploaded in the same tick it is persisted.
                if(lastRunTime + 5 * 60 * 1000 < now || unsentCount > 50) {
                    lastRunTime = now;
                    postLogs();
                }
                return false;
            }
        }
        /**
         * Clearing daemon under the lock startDaemon uses lets the next addLog start a fresh
         * thread while this one finishes its last loop.
         */
        private void shutdown() {
            synchronized(OpLogQueue.this) {
                daemon = null;
            }
            this.stopped = true;
        }
        public void run() {
            while(true) {
                long now = System.currentTimeMillis();
                // Only the exit check returns true, after shutdown; that skips SendAction for the
                // tick, and the stopped flag then ends the loop.
                for(Action action: actions) {
                    boolean stop;
                    try {
                        stop = action.tick(now);
                    } catch (Exception e) {
                        stop = false;
                    }
                    if(stop) {
                        break;
                    }
                }

                if(this.stopped) {
                    break;
                }
                Thread.yield();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }
        private DaemonThread() {
            setPriority(Thread.MIN_PRIORITY);
            actions.add(new PersistAction());
            actions.add(new ExitCheckAction());
            actions.add(new SendAction());
        }
    }

    private SQLiteQueryBuilder queryBuilder;
    private Map<String, Integer> columnIndexes;

    private ContentValues toContentValues(OpLogItem item) {
        ContentValues values = new ContentValues();
        values.put("time_stamp", item.timeStamp);
        values.put("uid", item.uid);
        values.put("opkey", item.opkey);
        values.put("lparam", item.lparam);
        values.put("rparam", item.rparam);
        values.put("extra", item.extra);
        return values;
    }

    private void insertItems(Collection<OpLogItem> items) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for(OpLogItem item: items) {
            // time_stamp is the primary key, so an item whose millisecond timestamp is already
            // stored is ignored by CONFLICT_IGNORE (-1) and takes the next millisecond instead;
            // the timestamp only keys the row, toLogString does not send it.
            while (db.insertWithOnConflict(
                    "oplog_item",
                    null,
                    toContentValues(item),
                    SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                item.timeStamp++;
            }
        }
    }

    /**
     * Removes exactly the rows just sent, matched by their primary-key timestamps, e.g. "in
     * (1000,1001)". queryItems never returns an empty collection, so the list is never empty when
     * postLogs calls this.
     */
    private void deleteItems(Collection<OpLogItem> items) {
        String timeStamps = "";
        for(OpLogItem item : items) {
            if(timeStamps.length() > 0) {
                timeStamps += ",";
            }
            timeStamps += Long.toString(item.timeStamp);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from oplog_item where time_stamp in (" + timeStamps + ")");
    }

    /**
     * Returns up to size rows whose uid is 0 or the given uid: uid 42 gives "uid in (0,42)" and
     * uid 0 gives "uid in (0)". Returns null, not an empty collection, when nothing matches.
     */
    private Collection<OpLogItem> queryItems(long uid, int size) {
        if(null == queryBuilder) {
            queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("oplog_item");
        }
        String uidStr = (0L != uid) ? ","+uid : "";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = queryBuilder.query(db, null, "uid in (0"+uidStr+")", null, null, null, null, Integer.toString(size));
        Collection<OpLogItem> result = null;
        if( null != c && c.getCount() > 0) {
            // Column positions are cached after the first non-empty result; this holds because
            // every query selects all columns of the same table.
            if(null == columnIndexes) {
                columnIndexes = new HashMap<String, Integer>(8);
                columnIndexes.put("time_stamp",c.getColumnIndexOrThrow("time_stamp"));
                columnIndexes.put("uid", c.getColumnIndexOrThrow("uid"));
                columnIndexes.put("opkey", c.getColumnIndexOrThrow("opkey"));
                columnIndexes.put("lparam", c.getColumnIndexOrThrow("lparam"));
                columnIndexes.put("rparam", c.getColumnIndexOrThrow("rparam"));
                columnIndexes.put("extra", c.getColumnIndexOrThrow("extra"));
            }
            result = new ArrayList<OpLogItem>(c.getCount());
            while(c.moveToNext()) {
                OpLogItem item = readItem(c);
                result.add(item);
            }
        }
        if(null != c) {
            c.close();
        }
        return result;
    }

    private OpLogItem readItem(Cursor c) {
        OpLogItem item = new OpLogItem(c.getString(columnIndexes.get("opkey")));
        item.timeStamp = c.getLong(columnIndexes.get("time_stamp"));
        item.uid = c.getLong(columnIndexes.get("uid"));
        item.lparam = c.getString(columnIndexes.get("lparam"));
        item.rparam = c.getString(columnIndexes.get("rparam"));
        item.extra = c.getString(columnIndexes.get("extra"));
        return item;
    }

    private void flushPending() {
        OpLogItem item;
        Collection<OpLogItem> items = null;
        // Drains whatever is queued now; items added concurrently may land in this batch or the
        // next, since the queue is never locked.
        while((item = pending.poll()) != null) {
            if(null == items) {
                items = new ArrayList<OpLogItem>(pending.size()+10);
            }
            items.add(item);
        }
        if(null != items) {
            insertItems(items);
            // Counts every drained item as unsent; each is stored under its own timestamp.
            unsentCount+= items.size();
        }
    }

    private synchronized void postLogs() {
        // Outside the main process the counter is cleared so the exit check can stop the thread,
        // while the stored rows stay in the table.
        if(!enabled) {
            unsentCount = 0;
            return;
        }
        Collection<OpLogItem> items;
        // Sends in batches of 100 and repeats while a batch comes back full, so 230 matching rows
        // go out as 100, 100 and 30. The user id is reread each round.
        do {
            long uid = ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId();
            items = queryItems(uid, 100);
            if(items != null) {
                Log.v("op-Log", "postLogs: " + items.size());
                sender.send(items);
                // Rows are deleted only after send returns; if send throws, they stay and a later
                // postLogs picks them up.
                deleteItems(items);
                this.unsentCount = 0;
            }
        } while( items != null && items.size() == 100);
    }

    static OpLogQueue getInstance() {
        return OpLogQueue.Holder.instance;
    }

    public void addLog(OpLogItem item) {
        Log.v("op-Log", "addLog: "+ item.toLogString());
        pending.add(item);
        startDaemon();
    }

    private OpLogQueue() {
        Context ctx = EstateApplication.getContext();
        dbHelper = new OpLogDbHelper(ctx);
        String procName = SysUtils.getCurrentProcessName(ctx);
        procName = procName == null ? "" : procName;
        // A null process name becomes empty, which never equals the package name, so uploads stay
        // off.
        enabled = procName.equals(ctx.getPackageName());
    }

    /**
     * The holder defers building the queue and its database helper until the first getInstance
     * call, and class initialization runs that construction once.
     */
    private static final class Holder {
        private static final OpLogQueue instance = new OpLogQueue();
    }

    private static class OpLogDbHelper extends SQLiteOpenHelper {
        private OpLogDbHelper(Context context) {
            super(context, "oplogcache.db", null, 1);
        }
        public void createTables(SQLiteDatabase db) {
            // Dropping first lets onUpgrade reuse this method, so stored rows are lost on any
            // version change.
            db.execSQL("drop table if exists oplog_item;");
            db.execSQL("create table oplog_item (\n" +
                    "    time_stamp  long primary key,\n" +
                    "    uid         long,\n" +
                    "    opkey       text,\n" +
                    "    lparam      text,\n" +
                    "    rparam      text,\n" +
                    "    extra       text\n" +
                    ");");
            db.execSQL("create index idx_oplog_item_uid on oplog_item (\n"+
                    "      uid\n"+
                    ");"
            );
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            this.createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            this.createTables(db);
        }
    }
}
