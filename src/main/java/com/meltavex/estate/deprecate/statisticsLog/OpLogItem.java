/*
 * Holds one operation log record and the builder that fills it. A Builder is cached per key in a
 * static map, and each thread using it gets its own item under construction. The first setter
 * creates that item and stamps the current time. commit passes the item to OpLogQueue and clears
 * the slot, so the next setter starts a fresh item. toLogString flattens an item into the
 * pipe-separated text that OpLogSender joins into an upload payload.
 */
package com.meltavex.estate.deprecate.statisticsLog;

import android.util.SparseArray;

public class OpLogItem {
    long uid;
    String opkey;
    String lparam;
    String rparam;
    String extra;
    long timeStamp;

    /**
     * Rewrites the two separators used downstream: '|' between fields and '.' between records in
     * OpLogSender. Example: "a|b.c" becomes "a-v_b-d_c", and null becomes an empty field.
     */
    private String escape(String value) {
        if(null == value) {
            return "";
        }
        if(value.indexOf('|') >= 0) {
            value = value.replaceAll("\\|", "-v_");
        }

        if(value.indexOf('.') >= 0) {
            value = value.replaceAll("\\.", "-d_");
        }
        return value;
    }

    /**
     * Only opkey, lparam, rparam and extra go into the text; uid and timeStamp stay out.
     */
    String toLogString() {
        StringBuilder builder = new StringBuilder(8);
        builder.append(escape(opkey))
                .append('|')
                .append(escape(lparam))
                .append('|')
                .append(escape(rparam))
                .append('|')
                .append(escape(extra));
        return builder.toString();
    }

    public static class Builder {
        private static final SparseArray<Builder> builders = new SparseArray<Builder>();
        private final ThreadLocal<OpLogItem> pendingItem = new ThreadLocal<OpLogItem>();
        private final String key;

        private OpLogItem currentItem() {
            OpLogItem item = pendingItem.get();
            if(null == item) {
                item = new OpLogItem(key);
                pendingItem.set(item);
            }
            return item;
        }

        private void reset() {
            pendingItem.set(null);
        }

        static Builder obtain(String key) {
            SparseArray<Builder> builders = Builder.builders;
            synchronized (builders) {
                // The stored key is compared as well as its hash, so two keys with equal hashes
                // replace each other's entry rather than share one. Reusing a cached builder drops
                // only the calling thread's uncommitted item.
                Builder builder = builders.get(key.hashCode());
                if(null == builder || !builder.key.equals(key)) {
                    builder = new Builder(key);
                    builders.put(key.hashCode(), builder);
                } else {
                    builder.reset();
                }
                return builder;
            }
        }

        private Builder(String key) {
            this.key = key;
        }

        public Builder setLparam(String lparam) {
            this.currentItem().lparam = lparam;
            return this;
        }

        public Builder setRparam(String rparam) {
            this.currentItem().rparam = rparam;
            return this;
        }

        public void commit() {
            OpLogQueue.getInstance().addLog(this.currentItem());
            this.reset();
        }
    }

    OpLogItem(String opkey) {
        this.opkey = opkey;
        this.timeStamp = System.currentTimeMillis();
    }
}
