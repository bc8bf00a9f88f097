/*
 * Maps BaoLiaoInfo objects to rows of the BAO_LIAO_INFO SQLite table for greenDAO's AbstractDao,
 * keyed by the Long id. The column order is fixed by the Properties ordinals 0 to 20. createTable,
 * both bindValues overloads (as 1-based parameters 1 to 21), readKey and both readEntity overloads
 * (as offset plus 0 to 20) must all keep that order in step. On insert the library binds an entity
 * and then passes the new row id to updateKeyAfterInsert, which writes it back. Null wrapper
 * fields become SQL NULL, while int fields are always bound and go to NOT NULL columns.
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
 * DAO for table "BAO_LIAO_INFO".
 */
public class BaoLiaoInfoDao extends AbstractDao<BaoLiaoInfo, Long> {

    /**
     * Same name as the quoted table name in createTable and dropTable; renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "BAO_LIAO_INFO";

    /**
     * Properties of entity BaoLiaoInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, stored in column _id; the true flag marks it as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * nid is a primitive int, so its column is NOT NULL UNIQUE and readEntity reads it without
         * a null check; inserting a second row with an existing nid violates the UNIQUE
         * constraint.
         */
        public final static Property Nid = new Property(1, int.class, "nid", false, "NID");
        public final static Property HeadImg = new Property(2, String.class, "headImg", false, "HEAD_IMG");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        /**
         * Double wrapper, so a missing price is stored as SQL NULL rather than 0.
         */
        public final static Property Price = new Property(5, Double.class, "price", false, "PRICE");
        public final static Property Charges = new Property(6, String.class, "charges", false, "CHARGES");
        /**
         * Long wrapper stored as a nullable INTEGER.
         */
        public final static Property UploadTime = new Property(7, Long.class, "uploadTime", false, "UPLOAD_TIME");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
        public final static Property Uid = new Property(9, int.class, "uid", false, "UID");
        public final static Property AssistCount = new Property(10, int.class, "assistCount", false, "ASSIST_COUNT");
        public final static Property CommentCount = new Property(11, int.class, "commentCount", false, "COMMENT_COUNT");
        public final static Property BrowseCount = new Property(12, int.class, "browseCount", false, "BROWSE_COUNT");
        public final static Property PayNum = new Property(13, int.class, "payNum", false, "PAY_NUM");
        public final static Property SumMoney = new Property(14, Double.class, "sumMoney", false, "SUM_MONEY");
        public final static Property Share = new Property(15, int.class, "share", false, "SHARE");
        public final static Property NoReadCommentCount = new Property(16, int.class, "noReadCommentCount", false, "NO_READ_COMMENT_COUNT");
        public final static Property TextContent = new Property(17, String.class, "textContent", false, "TEXT_CONTENT");
        public final static Property ImgContent = new Property(18, String.class, "imgContent", false, "IMG_CONTENT");
        public final static Property VoiceContent = new Property(19, String.class, "voiceContent", false, "VOICE_CONTENT");
        /**
         * Last ordinal, 20; bindValues uses parameter 21 for it because statement parameters count
         * from 1 while ordinals count from 0.
         */
        public final static Property VedioContent = new Property(20, String.class, "vedioContent", false, "VEDIO_CONTENT");
    }


    /**
     * The DaoConfig comes from the master's config map, where DaoMaster registers this class.
     */
    public BaoLiaoInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is kept as it is, even if its columns differ
        // from the ones below.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals, because readEntity reads columns by
        // position and not by name.
        db.execSQL("CREATE TABLE " + constraint + "\"BAO_LIAO_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NID\" INTEGER NOT NULL UNIQUE," + // 1: nid
                "\"HEAD_IMG\" TEXT," + // 2: headImg
                "\"NICK_NAME\" TEXT," + // 3: nickName
                "\"TITLE\" TEXT," + // 4: title
                "\"PRICE\" REAL," + // 5: price
                "\"CHARGES\" TEXT," + // 6: charges
                "\"UPLOAD_TIME\" INTEGER," + // 7: uploadTime
                "\"TYPE\" TEXT," + // 8: type
                "\"UID\" INTEGER NOT NULL," + // 9: uid
                "\"ASSIST_COUNT\" INTEGER NOT NULL," + // 10: assistCount
                "\"COMMENT_COUNT\" INTEGER NOT NULL," + // 11: commentCount
                "\"BROWSE_COUNT\" INTEGER NOT NULL," + // 12: browseCount
                "\"PAY_NUM\" INTEGER NOT NULL," + // 13: payNum
                "\"SUM_MONEY\" REAL," + // 14: sumMoney
                "\"SHARE\" INTEGER NOT NULL," + // 15: share
                "\"NO_READ_COMMENT_COUNT\" INTEGER NOT NULL," + // 16: noReadCommentCount
                "\"TEXT_CONTENT\" TEXT," + // 17: textContent
                "\"IMG_CONTENT\" TEXT," + // 18: imgContent
                "\"VOICE_CONTENT\" TEXT," + // 19: voiceContent
                "\"VEDIO_CONTENT\" TEXT);"); // 20: vedioContent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BAO_LIAO_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BaoLiaoInfo entity) {
        // The statement can be reused across entities, and each null field below binds nothing;
        // without this call, a null field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so it goes in as NULL and SQLite's AUTOINCREMENT
        // assigns the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound unconditionally; an entity whose nid was never set binds 0,
        // so two such entities would clash on the UNIQUE nid column.
        stmt.bindLong(2, entity.getNid());

        String headImg = entity.getHeadImg();
        if (headImg != null) {
            stmt.bindString(3, headImg);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(6, price);
        }

        String charges = entity.getCharges();
        if (charges != null) {
            stmt.bindString(7, charges);
        }

        Long uploadTime = entity.getUploadTime();
        if (uploadTime != null) {
            stmt.bindLong(8, uploadTime);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
        // Parameters 10 to 14, and 16 and 17 below, take int fields widened to long with no null
        // check, matching their NOT NULL columns.
        stmt.bindLong(10, entity.getUid());
        stmt.bindLong(11, entity.getAssistCount());
        stmt.bindLong(12, entity.getCommentCount());
        stmt.bindLong(13, entity.getBrowseCount());
        stmt.bindLong(14, entity.getPayNum());

        Double sumMoney = entity.getSumMoney();
        if (sumMoney != null) {
            stmt.bindDouble(15, sumMoney);
        }
        stmt.bindLong(16, entity.getShare());
        stmt.bindLong(17, entity.getNoReadCommentCount());

        String textContent = entity.getTextContent();
        if (textContent != null) {
            stmt.bindString(18, textContent);
        }

        String imgContent = entity.getImgContent();
        if (imgContent != null) {
            stmt.bindString(19, imgContent);
        }

        String voiceContent = entity.getVoiceContent();
        if (voiceContent != null) {
            stmt.bindString(20, voiceContent);
        }

        String vedioContent = entity.getVedioContent();
        if (vedioContent != null) {
            stmt.bindString(21, vedioContent);
        }
    }

    /**
     * Binds the same 21 parameters in the same order for the platform SQLiteStatement; any column
     * change must be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BaoLiaoInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNid());

        String headImg = entity.getHeadImg();
        if (headImg != null) {
            stmt.bindString(3, headImg);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(6, price);
        }

        String charges = entity.getCharges();
        if (charges != null) {
            stmt.bindString(7, charges);
        }

        Long uploadTime = entity.getUploadTime();
        if (uploadTime != null) {
            stmt.bindLong(8, uploadTime);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
        stmt.bindLong(10, entity.getUid());
        stmt.bindLong(11, entity.getAssistCount());
        stmt.bindLong(12, entity.getCommentCount());
        stmt.bindLong(13, entity.getBrowseCount());
        stmt.bindLong(14, entity.getPayNum());

        Double sumMoney = entity.getSumMoney();
        if (sumMoney != null) {
            stmt.bindDouble(15, sumMoney);
        }
        stmt.bindLong(16, entity.getShare());
        stmt.bindLong(17, entity.getNoReadCommentCount());

        String textContent = entity.getTextContent();
        if (textContent != null) {
            stmt.bindString(18, textContent);
        }

        String imgContent = entity.getImgContent();
        if (imgContent != null) {
            stmt.bindString(19, imgContent);
        }

        String voiceContent = entity.getVoiceContent();
        if (voiceContent != null) {
            stmt.bindString(20, voiceContent);
        }

        String vedioContent = entity.getVedioContent();
        if (vedioContent != null) {
            stmt.bindString(21, vedioContent);
        }
    }

    /**
     * The key is the first of this entity's columns, at offset itself; a NULL there gives a null
     * key instead of 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from 21 consecutive cursor columns starting at offset, passing them in
     * the order the full constructor expects.
     */
    @Override
    public BaoLiaoInfo readEntity(Cursor cursor, int offset) {
        // Each value is read at offset plus its ordinal; with offset 0 the title comes from column
        // 4, and with offset 3 from column 7.
        BaoLiaoInfo entity = new BaoLiaoInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // nid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // headImg
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // price
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // charges
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // uploadTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // type
            cursor.getInt(offset + 9), // uid
            cursor.getInt(offset + 10), // assistCount
            cursor.getInt(offset + 11), // commentCount
            cursor.getInt(offset + 12), // browseCount
            cursor.getInt(offset + 13), // payNum
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // sumMoney
            cursor.getInt(offset + 15), // share
            cursor.getInt(offset + 16), // noReadCommentCount
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // textContent
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // imgContent
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // voiceContent
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // vedioContent
        );
        return entity;
    }

    /**
     * Refills an existing entity in place from the same positions; nullable columns are checked
     * with isNull, while the NOT NULL int columns are read directly with getInt.
     */
    @Override
    public void readEntity(Cursor cursor, BaoLiaoInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNid(cursor.getInt(offset + 1));
        entity.setHeadImg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPrice(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setCharges(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUploadTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUid(cursor.getInt(offset + 9));
        entity.setAssistCount(cursor.getInt(offset + 10));
        entity.setCommentCount(cursor.getInt(offset + 11));
        entity.setBrowseCount(cursor.getInt(offset + 12));
        entity.setPayNum(cursor.getInt(offset + 13));
        entity.setSumMoney(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setShare(cursor.getInt(offset + 15));
        entity.setNoReadCommentCount(cursor.getInt(offset + 16));
        entity.setTextContent(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setImgContent(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setVoiceContent(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setVedioContent(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
    }

    /**
     * Writes the new rowid into the entity, so hasKey becomes true and later updates and deletes
     * can find the row by id.
     */
    @Override
    protected final Long updateKeyAfterInsert(BaoLiaoInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one that has not been inserted yet.
     */
    @Override
    public Long getKey(BaoLiaoInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences entity, so it must not be null; true means the entity
     * already has a row id.
     */
    @Override
    public boolean hasKey(BaoLiaoInfo entity) {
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
