/*
 * Maps VoiceUrlInfo objects to the three-column VOICE_URL_INFO table for greenDAO, keyed by the
 * Long id. The columns are id, url and localUrl in that order. The Properties ordinals,
 * createTable, the 1-based statement bindings and the offset-based cursor reads all share that
 * order. All three fields are wrapper or String types, so any of them can be stored and read back
 * as NULL. Inserts run through bindValues, and the row id then comes back through
 * updateKeyAfterInsert.
 */
package me.bly.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "VOICE_URL_INFO".
 */
public class VoiceUrlInfoDao extends AbstractDao<VoiceUrlInfo, Long> {

    /**
     * Same name as the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "VOICE_URL_INFO";

    /**
     * Properties of entity VoiceUrlInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1, column URL; the matching column is declared UNIQUE, so two rows cannot hold
         * the same non-null URL.
         */
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        /**
         * Ordinal 2, column LOCAL_URL, with no constraint on it.
         */
        public final static Property LocalUrl = new Property(2, String.class, "localUrl", false, "LOCAL_URL");
    }


    public VoiceUrlInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // URL is UNIQUE but not NOT NULL; SQLite treats NULLs as distinct, so several rows may
        // have a null URL while non-null URLs stay one per row.
        db.execSQL("CREATE TABLE " + constraint + "\"VOICE_URL_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"URL\" TEXT UNIQUE," + // 1: url
                "\"LOCAL_URL\" TEXT);"); // 2: localUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOICE_URL_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VoiceUrlInfo entity) {
        // Clearing first stops a null url or localUrl from keeping the previous entity's value on
        // a reused statement.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so AUTOINCREMENT chooses the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            // Inserting a URL that is already stored breaks the UNIQUE constraint, and the insert
            // fails.
            stmt.bindString(2, url);
        }

        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(3, localUrl);
        }
    }

    /**
     * Binds the same three parameters for the platform SQLiteStatement; keep both overloads in
     * step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VoiceUrlInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(3, localUrl);
        }
    }

    /**
     * Reads the key at offset; a NULL there gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads the three columns from offset on; with offset 0 the URL comes from column 1 and the
     * local path from column 2, and with offset 5 from columns 6 and 7.
     */
    @Override
    public VoiceUrlInfo readEntity(Cursor cursor, int offset) {
        VoiceUrlInfo entity = new VoiceUrlInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // localUrl
        );
        return entity;
    }

    /**
     * Refills an existing entity in place from the same positions, turning NULL columns into null
     * fields.
     */
    @Override
    public void readEntity(Cursor cursor, VoiceUrlInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * Writes the new rowid back to the entity, so hasKey becomes true afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(VoiceUrlInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VoiceUrlInfo entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * The entity must not be null here, unlike in getKey.
     */
    @Override
    public boolean hasKey(VoiceUrlInfo entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets the library run updates on this entity by its key.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
