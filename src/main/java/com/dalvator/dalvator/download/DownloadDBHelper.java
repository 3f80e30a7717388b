/*
 * Wraps the DownloadInfo DAO from LocalDatabaseHelper in an eagerly created singleton through
 * which callers insert, query, update and delete download rows, with lookups and the url-based
 * delete keyed on the "url" column. The DAO is a RuntimeExceptionDao, so database errors surface
 * as unchecked exceptions rather than checked SQLExceptions.
 */
package com.dalvator.dalvator.download;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dalvator.dalvator.data.DownloadInfo;
import com.dalvator.dalvator.data.LocalDatabaseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadDBHelper {
    private final LocalDatabaseHelper dbHelper;
    private final RuntimeExceptionDao<DownloadInfo, Integer> mDao;
    /**
     * Created when the class is first loaded, so LocalDatabaseHelper.getHelper must already be
     * usable at that point.
     */
    private static DownloadDBHelper _INSTANCE = new DownloadDBHelper();

    // 私有化构造函数
    private DownloadDBHelper() {
        dbHelper = LocalDatabaseHelper.getHelper();
        mDao = dbHelper.getDownloadInfoRuntimeDAO();
    }

    public static DownloadDBHelper getInstance() {
        return _INSTANCE;
    }

    /**
     * Calls createOrUpdate per item: an item whose id already exists is updated and the others are
     * inserted. Each call runs on its own, with no enclosing transaction.
     */
    public void insertInfos(List<DownloadInfo> data){
        for(DownloadInfo info:data){
            mDao.createOrUpdate(info);
        }
    }


    // 获取指定url的所有DownloadInfo
    public List<DownloadInfo> getInfos(String urlstr) {
        Map<String, Object> queryView = new HashMap<>();
        queryView.put("url", urlstr);
        return mDao.queryForFieldValues(queryView);
    }

    // 更新下载信息
    public void updataInfos(DownloadInfo info) {
        mDao.update(info);
    }

    // 根据ID删除
    public void delete(List<Integer> ids) {
        mDao.deleteIds(ids);
    }

    // 删除单条下载信息
    public void delete(DownloadInfo info) {
        mDao.delete(info);
    }

    /**
     * Deletes every row whose url column equals the argument, one delete call per row; when
     * nothing matches, nothing is deleted.
     */
    public void delete(String url){
        Map<String, Object> queryView = new HashMap<>();
        queryView.put("url", url);
        List<DownloadInfo> infos = mDao.queryForFieldValues(queryView);
        if(infos!=null){
            for(DownloadInfo info:infos){
                mDao.delete(info);
            }
        }
    }
}
