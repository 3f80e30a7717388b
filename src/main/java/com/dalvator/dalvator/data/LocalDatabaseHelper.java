/*
 * Holds the app's single ORMLite SQLite helper and gives out one cached RuntimeExceptionDao per
 * table entity. init must run before getHelper returns anything but null. onCreate builds the
 * seven tables and then fills the DAO cache through the same lazy getters that callers use.
 * onUpgrade drops tables and reruns onCreate. Each DAO getter creates its DAO on first use and
 * returns the stored one after that.
 */
package com.dalvator.dalvator.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class LocalDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private final static int DB_VERSION = 1;
    private final static String DB_NAME = "ski-database.db";

    private Context mContext;
    /**
     * Cached DAOs stay null until onCreate or the matching getter fills them; RuntimeExceptionDao
     * rethrows SQLExceptions as unchecked exceptions, so callers need no try blocks.
     */
    private RuntimeExceptionDao<SongPlayRecord, Integer> SongPlayRecordRuntimeDAO = null;
    private RuntimeExceptionDao<SongDownloadInfo, Integer> SongDownloadInfoRuntimeDAO=null;
    private RuntimeExceptionDao<SongSearchCache, Integer> SongSearchCacheRuntimeDAO=null;
    private RuntimeExceptionDao<FavoriteSongList, Integer> FavoriteSongListRuntimeDAO=null;
    private RuntimeExceptionDao<DownloadInfo, Integer> DownloadInfoRuntimeDAO=null;
    private RuntimeExceptionDao<SongInfo, Integer> SongInfoRuntimeDAO=null;
    private RuntimeExceptionDao<PlayListInfo, Integer> SongListInfoRuntimeDAO=null;
    
    private static LocalDatabaseHelper _instance = null;

    /**
     * Private, so init is the only way to build the helper; the version passed to the base class
     * decides whether onCreate or onUpgrade runs when the database opens.
     */
    private LocalDatabaseHelper(Context application) {
        super(application, DB_NAME, null, DB_VERSION);
        mContext = application;
    }

    /**
     * Returns null if init has not yet run.
     */
    public static synchronized LocalDatabaseHelper getHelper() {
        return _instance;
    }

    /**
     * The check runs once without the lock and again inside it, so two threads racing here still
     * build one helper; later calls ignore their context.
     */
    public static void init(Context context) {
        if (_instance == null) {
            synchronized (LocalDatabaseHelper.class) {
                if (_instance == null) _instance = new LocalDatabaseHelper(context);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // createTableIfNotExists lets onUpgrade call this method while a kept SongDownloadInfo
        // table still exists, without raising an error.
        try {
            TableUtils.createTableIfNotExists(connectionSource, DownloadInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, SongPlayRecord.class);
            TableUtils.createTableIfNotExists(connectionSource, FavoriteSongList.class);
            TableUtils.createTableIfNotExists(connectionSource, SongSearchCache.class);
            TableUtils.createTableIfNotExists(connectionSource, SongDownloadInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, SongInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, PlayListInfo.class);            
            
            // Fills the DAO cache now that the tables exist; when a field was already set, the
            // getter returns the same object and the assignment changes nothing.
            SongPlayRecordRuntimeDAO = getSongPlayRecordRuntimeDAO();
            SongDownloadInfoRuntimeDAO = getSongDownloadInfoRuntimeDAO();
            SongSearchCacheRuntimeDAO = getSongSearchCacheRuntimeDAO();
            FavoriteSongListRuntimeDAO = getFavoriteSongListRuntimeDAO();
            DownloadInfoRuntimeDAO = getDownloadInfoRuntimeDAO();
            SongInfoRuntimeDAO = getSongInfoRuntimeDAO();
            SongListInfoRuntimeDAO = getSongListInfoRuntimeDAO();
        } catch (SQLException e) {
            // A failure is only printed, so tables after the failing one are not created and the
            // DAOs are not cached here.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // These tables are dropped whatever the versions are; the final true tells ORMLite to
            // ignore errors such as a missing table.
            TableUtils.dropTable(connectionSource, DownloadInfo.class, true);
            TableUtils.dropTable(connectionSource, SongPlayRecord.class, true);
            TableUtils.dropTable(connectionSource, FavoriteSongList.class, true);
            TableUtils.dropTable(connectionSource, SongSearchCache.class, true);
            TableUtils.dropTable(connectionSource, SongInfo.class, true);
            TableUtils.dropTable(connectionSource, PlayListInfo.class, true);
            
            // Downloaded songs are kept on the 5 -> 6 upgrade; only the new column is added
            if(oldVersion == 5 && newVersion == 6){
                String sql = "ALTER TABLE SongDownloadInfo ADD COLUMN local_play_count";
                database.execSQL(sql);
            }else{
                // For any other version pair the download table is dropped as well, so onCreate
                // rebuilds it empty.
                TableUtils.dropTable(connectionSource, SongDownloadInfo.class, true);
            }
            // Recreates each dropped table; after the 5 to 6 path SongDownloadInfo already exists
            // and is left untouched.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the DAO through the base helper on the first call and returns the cached one after
     * that; the getters below follow the same pattern for their own entity.
     */
    public RuntimeExceptionDao<SongPlayRecord, Integer> getSongPlayRecordRuntimeDAO() {
        if (SongPlayRecordRuntimeDAO == null) {
            SongPlayRecordRuntimeDAO = getRuntimeExceptionDao(SongPlayRecord.class);
        }
        return SongPlayRecordRuntimeDAO;
    }
    
    public RuntimeExceptionDao<SongDownloadInfo, Integer> getSongDownloadInfoRuntimeDAO() {
        if (SongDownloadInfoRuntimeDAO == null) {
            SongDownloadInfoRuntimeDAO = getRuntimeExceptionDao(SongDownloadInfo.class);
        }
        return SongDownloadInfoRuntimeDAO;
    }
    
    public RuntimeExceptionDao<SongSearchCache, Integer> getSongSearchCacheRuntimeDAO() {
        if (SongSearchCacheRuntimeDAO == null) {
            SongSearchCacheRuntimeDAO = getRuntimeExceptionDao(SongSearchCache.class);
        }
        return SongSearchCacheRuntimeDAO;
    }
    
    public RuntimeExceptionDao<FavoriteSongList, Integer> getFavoriteSongListRuntimeDAO() {
        if (FavoriteSongListRuntimeDAO == null) {
            FavoriteSongListRuntimeDAO = getRuntimeExceptionDao(FavoriteSongList.class);
        }
        return FavoriteSongListRuntimeDAO;
    }
    
    public RuntimeExceptionDao<DownloadInfo, Integer> getDownloadInfoRuntimeDAO() {
        if (DownloadInfoRuntimeDAO == null) {
            DownloadInfoRuntimeDAO = getRuntimeExceptionDao(DownloadInfo.class);
        }
        return DownloadInfoRuntimeDAO;
    }
    
    public RuntimeExceptionDao<SongInfo, Integer> getSongInfoRuntimeDAO() {
        if (SongInfoRuntimeDAO == null) {
            SongInfoRuntimeDAO = getRuntimeExceptionDao(SongInfo.class);
        }
        return SongInfoRuntimeDAO;
    }
    
    /**
     * Returns the DAO for PlayListInfo rows.
     */
    public RuntimeExceptionDao<PlayListInfo, Integer> getSongListInfoRuntimeDAO() {
        if (SongListInfoRuntimeDAO == null) {
            SongListInfoRuntimeDAO = getRuntimeExceptionDao(PlayListInfo.class);
        }
        return SongListInfoRuntimeDAO;
    }

    @Override
    public void close() {
        // Closes the base helper's connections, then clears the cached play-record DAO so the next
        // getSongPlayRecordRuntimeDAO call builds a new one.
        super.close();
        SongPlayRecordRuntimeDAO = null;
    }
}
