/*
 * Defines the mini_publisher_draft table, which holds draft text under a key column, as a single
 * shared BaseModel with all access inherited.
 */
package com.meltavex.estate.deprecate.model;

import android.provider.BaseColumns;

public class MiniPubliserDraftModel extends BaseModel {
    /**
     * A limit of 20 exposed to callers; nothing in this class checks it when rows are inserted.
     */
    public static final int DRAFT_MAX_COUNT = 20;
    private static MiniPubliserDraftModel instance;

    private MiniPubliserDraftModel(String tableName) {
        this.tableName = tableName;
    }

    public static MiniPubliserDraftModel getInstance() {
        if (instance == null) {
            instance = new MiniPubliserDraftModel("mini_publisher_draft");
        }
        return instance;
    }

    @Override
    public Class<?> getColumnClass() {
        return MiniPubliserDraft.class;
    }

    @Override
    public String getCreateSql() {
        // The key column has no UNIQUE constraint, so the same key may be stored on several rows.
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" + MiniPubliserDraft._ID + " INTEGER PRIMARY KEY"
                + "," + MiniPubliserDraft.KEY + " TEXT"
                + "," + MiniPubliserDraft.DRAFT_CONTENT + " TEXT"
                + ");";
    }

    public static final class MiniPubliserDraft implements BaseColumns {
        public static final String KEY = "key";
        public static final String DRAFT_CONTENT = "draft_content";
    }
}
