/*
 * Keeps the app's contact data in memory and in step with the local database and the server. A
 * lazily created singleton holds four caches: a sorted contact list, a SparseArray of the same
 * contacts keyed by id, a presence-status map and an id-to-avatar-and-name map. initMemoryCache
 * and the sync methods load the caches from the database through AppFactory.getContacterDAO().
 * Server calls go through UCClient, and their results are merged into the database before the
 * caches are refreshed. Incoming presence, relation and card-version messages update the same
 * caches and then send local broadcasts so screens can refresh.
 */
package com.sellelor.uc.biz.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.CardUpdateContent;
import com.sellelor.uc.thrift.ContacterRelationUpdateMessageId;
import com.sellelor.uc.thrift.MessagePresence;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton whose synchronized methods lock on the single instance.
 * cacheNameAndAvatar locks on that same object explicitly, so cache swaps and cache reads exclude
 * each other.
 */
public class ContacterMgr {
  private final static String TAG = ContacterMgr.class.getSimpleName();

  /**
   * Created on first use by getInstance and never replaced afterwards.
   */
  private static ContacterMgr instance;

  /**
   * Sorted with Collections.sort, so it follows Contacter's natural ordering. It is null until
   * getAllContactersFromLocal runs and again after clearContacterCache. getContacterWithPosition
   * indexes into this order.
   */
  private List<Contacter> mContacters; // 存放所有联系人

  /**
   * Holds the same Contacter objects as mContacters, keyed by contacterId. cacheContacterByUserId
   * and removeContacterCacheByUserId update both structures together so they stay in step.
   */
  private SparseArray<Contacter> mContacterArray; // 使用键值对的方式存放所有联系人，便于查找

  /**
   * Starts at 0 and is set back to 0 by clearCache. The getter and setter lock on TAG rather than
   * on the instance.
   */
  private volatile int contacterFirstSyncState = 0;

  /**
   * Filled from server status lists, presence messages and every contacter saved through this
   * class. clearCache does not empty it.
   */
  private SparseArray<Contacter.ContacterStatus> statusCache = new SparseArray<Contacter.ContacterStatus>();

  /**
   * Each value is a two-element array, avatar at index 0 and name at index 1, as built by
   * createNameAvatarArray. cacheNameAndAvatar replaces the whole map with the DAO's result.
   */
  private SparseArray<String[]> nameAndAvatarCache = new SparseArray<String[]>();

  private ContacterMgr() {}

  /**
   * The outer check skips locking once the instance exists. The inner check stops a thread that
   * waited on the lock from creating a second instance.
   */
  public static ContacterMgr getInstance() {
    if (instance == null) {
      synchronized (ContacterMgr.class) {
        if (instance == null) {
          instance = new ContacterMgr();
        }
      }
    }
    return instance;
  }

  public int getContacterFirstSyncState() {
    synchronized (TAG) {
      return contacterFirstSyncState;
    }
  }

  public void setContacterFirstSyncState(int contacterFirstSyncState) {
    synchronized (TAG) {
      this.contacterFirstSyncState = contacterFirstSyncState;
    }
  }

  /**
   * Setting both fields to null marks the cache as not loaded. getContacters then reloads from the
   * database on its next call, while getContacterFromCache and getContacterWithPosition return
   * null until then.
   */
  public synchronized void clearContacterCache() {
    if (mContacters != null) {
      mContacters.clear();
      mContacters = null;
    }

    if (mContacterArray != null) {
      mContacterArray.clear();
      mContacterArray = null;
    }

    System.gc();
  }

  public synchronized void clearNameAndAvatarCache() {
    if (nameAndAvatarCache != null)
      nameAndAvatarCache.clear();

    System.gc();
  }

  /**
   * Resets only the contact list, the id map and the sync state. The status and name/avatar caches
   * keep their entries.
   */
  public synchronized void clearCache() {
    clearContacterCache();
    contacterFirstSyncState = 0;
  }


  /**
   * Overwrites any existing entry for the key with a new two-element array.
   */
  public synchronized void putNameAndAvatar(int key, String avatar, String name) {
    nameAndAvatarCache.put(key, createNameAvatarArray(avatar, name));
  }

  /**
   * Ids of zero or below are never looked up and give null.
   */
  public synchronized String[] getNameAndAvatar(int key) {
    return key > 0 ? nameAndAvatarCache.get(key) : null;
  }

  /**
   * Returns null when the key is not positive or has no entry; otherwise element 0 of the stored
   * array.
   */
  public synchronized String getAvatar(int key) {
    String avatar = null;
    if (key > 0) {
      String[] arr = nameAndAvatarCache.get(key);
      if (arr != null)
        avatar = arr[0];
    }

    return avatar;
  }

  /**
   * Same lookup as getAvatar, but reads element 1 of the stored array.
   */
  public synchronized String getName(int key) {
    String name = null;
    if (key > 0) {
      String[] arr = nameAndAvatarCache.get(key);
      if (arr != null)
        name = arr[1];
    }

    return name;
  }

  /**
   * Entries are copied one by one and overwrite existing statuses with the same key. Keys absent
   * from statusArray keep their old value.
   */
  public void putAllStatus(SparseArray<Contacter.ContacterStatus> statusArray) {
    int len = statusArray.size();
    for (int i = 0; i < len; i++) {
      int key = statusArray.keyAt(i);
      Contacter.ContacterStatus item = statusArray.get(key);
      statusCache.put(key, item);
    }
  }

  public void putStatus(int key, Contacter.ContacterStatus status) {
    statusCache.put(key, status);
  }


  public Contacter.ContacterStatus getStatus(int key) {
    return statusCache.get(key);
  }

  public String[] createNameAvatarArray(String avatar, String name) {
    String[] array = new String[2];
    array[0] = avatar;
    array[1] = name;

    return array;
  }

  /**
   * Reads only the memory cache, with no database fallback (unlike getContacter). Returns null for
   * non-positive ids or when the cache is not loaded.
   */
  public synchronized Contacter getContacterFromCache(int contacterId) {
    return contacterId > 0 && mContacterArray != null ? mContacterArray.get(contacterId) : null;
  }

  /**
   * The contact list loads before the name/avatar map. The signed-in user's status is then put in
   * directly, because neither load writes to statusCache.
   */
  public void initMemoryCache() {
    getInstance().getAllContactersFromLocal();
    getInstance().cacheNameAndAvatar();

    // 更新自己的状态到缓存中
    UserInfo user = MyApplication.getInstance().getCurrentUser();
    if (user != null) {
      putStatus(user.contacterId, user.status);
    }
  }

  /**
   * 获取联系人详细信息
   */
  public Contacter getContacter(int contacterID) {
    int userid = MyApplication.getInstance().getAppUserId();
    Contacter contacter;
    if (userid == contacterID) {
      contacter = MyApplication.getInstance().getCurrentUser();
    } else {
      if (mContacterArray != null) {
        contacter = mContacterArray.get(contacterID);
        if (contacter != null)
          return contacter;
      }

      ReturnMessage dbRm = AppFactory.getContacterDAO().queryContacter(contacterID);
      contacter = dbRm.isSuccess() ? (Contacter) dbRm.body : null;
    }

    return contacter;
  }

  /**
   * Always reads the database and bypasses the memory cache. A failed query is logged and returns
   * null.
   */
  public Contacter getContacterDetailInfo(int contacterID) {
    Contacter contacter;

    ReturnMessage dbRm = AppFactory.getContacterDAO().queryContacter(contacterID);
    if (dbRm.isSuccess()) {
      contacter = (Contacter) dbRm.body;
    } else {
      contacter = null;
      LogUtil.e(TAG, "getContacterDetailInfo failed");
    }

    return contacter;
  }

  /**
   * 获取联系人状态
   */
  public Contacter.ContacterStatus getContacterStatus(int contacterID) {
    Contacter.ContacterStatus status = getStatus(contacterID);
    if (status == null) {
      ReturnMessage rm = UCClient.getInstance().requestContacterStatusList(new int[]{contacterID});
      if (rm.isSuccess()) {
        SparseArray<Contacter.ContacterStatus> statusArray = (SparseArray<Contacter.ContacterStatus>) rm.body;
        status = statusArray.get(contacterID);
        putStatus(contacterID, status);
      }
    }

    return status;
  }

  /**
   * 从缓存中获取联系人名片信息
   */
  public ReturnMessage getContacterCardFromList(int contacterID) {
    // Returned as-is, with code 176 and no body, when the cache is not loaded or the id is not
    // cached.
    ReturnMessage rm = new ReturnMessage(176);
    if (mContacterArray == null) {
      return rm;
    }

    Contacter contacter = mContacterArray.get(contacterID);

    if (contacter != null) {
      if (contacter.detail != null) {
        rm.body = contacter;
      } else {
        // The detail is loaded once and attached to the cached object, so later calls return it
        // without a database query. If the detail query fails, its ReturnMessage is returned
        // instead.
        ReturnMessage detailRm = AppFactory.getContacterDAO().queryContacterDetail(contacterID);
        if (detailRm.isSuccess()) {
          contacter.detail = (ContacterDetail) detailRm.body;
          rm.body = contacter;
        } else {
          rm = detailRm;
        }
      }
    }

    return rm;
  }

  /**
   * 从当前 list<ConObject>中按位置取出相应的联系人
   *
   * @param position 位置
   * @return 该位置的联系人对象
   */
  public synchronized Contacter getContacterWithPosition(int position) {
    // Bounds-checked: out-of-range positions and an unloaded list give null instead of throwing.
    return mContacters != null && position >= 0 && position < mContacters.size() ? mContacters.get(position) : null;
  }

  /**
   * 获取联系人名片信息, 并缓存到本地数据库
   *
   * @param contacterID 联系人id
   * @param cardVersion 联系人名片版本
   */
  public ReturnMessage getContacterCard(int contacterID, long cardVersion) {
    // Ids of zero or below are rejected with code 101 before any database access.
    ReturnMessage rm;

    if (contacterID <= 0) {
      rm = new ReturnMessage(101);
      return rm;
    }

    boolean getFromServer = false;
    Contacter contacter;
    rm = new ReturnMessage();
    rm = AppFactory.getContacterDAO().queryContacter(contacterID);
    if (rm.isSuccess()) {
      contacter = (Contacter) rm.body;
      int id = MyApplication.getInstance().getAppUserId();
      // The signed-in user's own card is fetched again from the server when its stored
      // colleagueCount is 0. This reads contacter.detail, so a stored self record needs a detail.
      if (id == contacterID && contacter != null && contacter.detail.colleagueCount == 0) {
        getFromServer = true;
      }

      // The presence held in statusCache overrides the status loaded from the database.
      if (statusCache != null && statusCache.get(contacterID) != null) {
        LogUtil.d(TAG, "statusCache is contain this contacter!");
        contacter.status = statusCache.get(contacterID);
        putStatus(contacterID, contacter.status);
      } else {
        LogUtil.d(TAG, "statusCache is null or statusCache isn't contain this contacter!");
      }
    } else {
      // A failed database query, for example an unknown id, always leads to a server fetch.
      getFromServer = true;
    }

    // 没找到本地联系人信息,或者人员数为0，则向服务器获取
    if (getFromServer) {
      LogUtil.d(TAG, "get this contacter info from server");
      // On the server path rm is replaced, so callers receive the server's result. On success its
      // body becomes the first Contacter, or null when the list is empty.
      rm = UCClient.getInstance().requestContacterInfo(new int[]{contacterID}, false);
      if (rm.isSuccess()) {
        List<Contacter> contacterList = (List<Contacter>) rm.body;
        int len = contacterList == null ? 0 : contacterList.size();
        if (contacterList != null && len > 0) {
          contacter = contacterList.get(0);

          // 存到本地
          AppFactory.getContacterDAO().saveContacter(contacter);
          // 对标签进行处理
          AppFactory.getContacterDAO().saveOrUpdateCustomTags(contacter.contacterId, contacter.detail.customTags);

          putStatus(contacterID, contacter.status);
          putNameAndAvatar(contacterID, contacter.avatarUrl, contacter.name);

          rm.body = contacter;
        } else {
          rm.body = null;
        }
      }
    }

    return rm;
  }

  public ReturnMessage getContacterList(int[] contacterIDs, boolean myContacterFlag) {
    ReturnMessage rm;

    // A null or empty id array returns null rather than a ReturnMessage, so callers must check for
    // null.
    if (contacterIDs == null || contacterIDs.length <= 0) {
      return null;
    }

    // On success the server list is saved to the database and caches, and the reply is returned
    // unchanged with the list as its body.
    rm = UCClient.getInstance().requestContacterInfo(contacterIDs, myContacterFlag);
    if (rm.isSuccess()) {
      List<Contacter> contacters = (List<Contacter>) rm.body;
      saveContacterList(contacters, true);
    }

    return rm;
  }

  /**
   * 根据联系人id从网络获取联系人信息
   */
  public ReturnMessage getContacterListFromServer(int[] contacterIDs, boolean myContacterFlag) {
    ReturnMessage rm;

    if (contacterIDs == null || contacterIDs.length <= 0) {
      return null;
    }

    rm = UCClient.getInstance().requestContacterInfo(contacterIDs, myContacterFlag);
    if (rm.isSuccess()) {
      List<Contacter> contacters = (List<Contacter>) rm.body;
      saveContacterList(contacters, false);
    }

    return rm;
  }

  /**
   * Passes one id, so the null return of getContacterList cannot occur. The body is unwrapped from
   * a list to its first Contacter, or null when the list is empty.
   */
  public ReturnMessage getContacterByIdFromServer(int contacterId, boolean isMyContacter) {
    ReturnMessage rm = getContacterList(new int[] {contacterId}, isMyContacter);
    if (rm.isSuccess()) {
      List<Contacter> contacters = (List<Contacter>) rm.body;
      rm.body = contacters != null && contacters.size() > 0 ? contacters.get(0) : null;
    }
    return rm;
  }

  /**
   * 初始化从数据库里读取数据
   */
  public synchronized ReturnMessage getAllContactersFromLocal() {
    // The query runs before the old cache is cleared. A null body, including the body of a failed
    // query, becomes an empty list, so both caches are non-null after this call.
    ReturnMessage rm = AppFactory.getContacterDAO().queryAllContacters();

    clearContacterCache();
    mContacters = (rm.body == null) ? new ArrayList<Contacter>(0) : (List<Contacter>) rm.body;

    if (mContacters != null) {
      mContacterArray = new SparseArray<Contacter>(mContacters.size());
      for (Contacter contacter : mContacters) {
        mContacterArray.put(contacter.contacterId, contacter);
      }
      // The id map is filled before sorting; it is keyed by id, so the sort does not affect it.
      Collections.sort(mContacters);
    }

    return rm;
  }

  /**
   * Creates empty caches when they are null. After clearContacterCache this leaves caches holding
   * only this contacter, and getContacters then returns them without reloading. An existing entry
   * is found by equals() and replaced in place; only a new entry triggers a re-sort.
   */
  public synchronized void cacheContacterByUserId(int userId, Contacter con) {
    if (mContacters == null) {
      mContacters = new ArrayList<Contacter>(0);
    }

    if (mContacterArray == null) {
      mContacterArray = new SparseArray<Contacter>();
    }

    int index = mContacters.indexOf(con);
    if (index >= 0) {
      mContacters.set(index, con);
      mContacterArray.put(userId, con);
    } else {
      mContacters.add(con);
      mContacterArray.put(userId, con);
      Collections.sort(mContacters);
    }
  }

  /**
   * Needs both caches loaded; an id that is not cached is ignored. The list entry is removed by
   * object, using the instance found in the id map.
   */
  public synchronized void removeContacterCacheByUserId(int userId) {
    if (mContacterArray != null && mContacters != null) {
      Contacter c = mContacterArray.get(userId);
      if (c != null) {
        mContacterArray.remove(userId);
        mContacters.remove(c);
        Collections.sort(mContacters);
      }
    }
  }

  /**
   * On failure the previous map is kept. On success the old map is cleared and replaced inside the
   * same lock that the synchronized getters use, so readers never see a half-built map.
   */
  public ReturnMessage cacheNameAndAvatar() {
    ReturnMessage rm = AppFactory.getContacterDAO().queryAllNameAndAvatarList();
    if (rm.isSuccess()) {
      synchronized (instance) {
        clearNameAndAvatarCache();
        nameAndAvatarCache = (SparseArray<String[]>) rm.body;
      }
    }

    return rm;
  }

  /**
   * 获取所有联系人及组织
   * 缓存策略:当内存缓存不存在时，从本地数据库读取，并返回所有联系人及组织
   * 否则，直接返回内存中缓存
   */
  public List<Contacter> getContacters() {
    if (mContacters == null)
      getAllContactersFromLocal();

    return mContacters;
  }

  public ReturnMessage getFellowsFromLocal(int contacterID) {
    return null;
  }

  /**
   * 获取组织与员工信息从服务器
   */
  public ReturnMessage getFellowsFromServer(int contacterID, int page, int count) {
    ReturnMessage message;

    if (contacterID <= 0) {
      LogUtil.e(TAG, "getOrganizationList->param of orgID less than 0");
      message = new ReturnMessage(101);
    } else {
      message = UCClient.getInstance().requestWorkmateList(contacterID, page, count);
    }

    return message;
  }

  public ReturnMessage getContacterCardFromServer(int contacterID) {
    // TODO 从服务端获取联系人信息
    return null;
  }

  /**
   * 从服务器获取联系人列表，同步到本地数据库
   */
  public ReturnMessage getContactersFromServer() {
    // Pages are numbered from 1 because page is incremented before each request. Paging continues
    // while a page returns a full 200 entries. For example, 450 changes come back as 200, 200 and
    // 50, ending after the third request with total 450. Exactly 400 changes need a third request
    // that returns 0.
    int page = 0, pageSize = 200;
    int count = 0, total = 0;
    ReturnMessage rm;
    // The stored timestamp is passed both to the contact-list request and to the tag-sync request
    // below.
    long lastRequestTime = PreferenceMgr.getUserInstance().getLongConfigValue("last_contactersync_time");
    long nowSyncTime = 0;
    do {
      rm = UCClient.getInstance().requestContacterList(++page, pageSize, lastRequestTime);
      if (rm.isSuccess()) {
        List<Contacter> contacterList = (List<Contacter>) rm.body;
        count = (contacterList == null) ? 0 : contacterList.size();
        total += count;
        AppFactory.getContacterDAO().mergeContacters(contacterList);

        // The first page's errorMessage is parsed as a long to get the new sync time; the current
        // device time is used if parsing fails.
        if (page == 1)
          nowSyncTime = StringUtil.parseStringToLong(rm.errorMessage, System.currentTimeMillis());
      } else {
        LogUtil.e(TAG, "getContactersFromServer->error code:%d", rm.errorCode);
        // Pages merged before the failure stay in the database. rm now holds the failure, so tags,
        // the timestamp and the caches are not touched.
        break;
      }
    } while (count >= pageSize);

    if (rm.isSuccess()) {
      // 从本地数据库获取所有的联系人UserId，查询自定义标签
      ReturnMessage tempRm = AppFactory.getContacterDAO().queryContacterIds();
      if (tempRm.isSuccess()) {
        int[] userIds = (int[]) tempRm.body;
        // rm is replaced by the tag-sync result, so a failed tag sync becomes this method's result
        // even though the contact pages were merged.
        rm = UCClient.getInstance().requestSyncTagList(userIds, lastRequestTime);
        if (rm.isSuccess()) {
          AppFactory.getContacterDAO().saveOrUpdateCustomTags((List) rm.body);

          // The timestamp advances only when both the contact pages and the tag sync succeed.
          // After any failure, the next run repeats the same time window.
          if (nowSyncTime > 0)
            PreferenceMgr.getUserInstance().setLongConfigValue("last_contactersync_time", nowSyncTime);
        }
      }

      // total holds the number of contacters merged across all pages, so the memory caches are
      // reloaded whenever any page was non-empty.
      if (total > 0) {
        // 初始化数据到缓存
        getAllContactersFromLocal();
        cacheNameAndAvatar();
      }

    }

    return rm;
  }

  /**
   * 同步联系人列表
   */
  public ReturnMessage syncContacterList() {
    ReturnMessage rm;
    // Read once, before paging. compareCardVersion deletes the ids it matches from this map, so it
    // shrinks across pages.
    ReturnMessage localRm = AppFactory.getContacterDAO().queryContacterVersionList();
    int page = 0;
    int pageSize = 200;
    int size = 0;

    int[] resultIds = null;
    do {
      // Pages are 1-based, with 200 ids and card versions per page.
      rm = UCClient.getInstance().requestContacterCardVersionList(++page, pageSize);
      if (rm.isSuccess()) {
        SparseArray<Long> remoteArray = (SparseArray<Long>) rm.body;
        int[] userIds;

        if (localRm.isSuccess()) {
          SparseArray<Long> localArray = (SparseArray<Long>) localRm.body;
          userIds = compareCardVersion(remoteArray, localArray);
          // compareCardVersion has already removed every page's remote ids from localArray, so on
          // the last page only ids absent from all pages remain, and their my-contacter flag is
          // cleared in the database.
          if (remoteArray.size() < pageSize && localArray != null && localArray.size() > 0) {
            AppFactory.getContacterDAO().updateContactFlags(StringUtil.getKeysFromSparseArray(localArray), false);
          }
        } else if (localRm.errorCode == 158) {
          // With code 158 from the local query, every id on the page is treated as changed and
          // fetched.
          userIds = StringUtil.getKeysFromSparseArray(remoteArray);
        } else {
          // Any other failure retries the database read once. If the retry fails, the method
          // returns at once, and ids gathered on earlier pages but not yet fetched are not
          // requested. After a successful retry, later pages take the first branch.
          localRm = AppFactory.getContacterDAO().queryContacterVersionList();
          if (localRm.isSuccess()) {
            SparseArray<Long> localArray = (SparseArray<Long>) localRm.body;
            userIds = compareCardVersion(remoteArray, localArray);
          } else {
            rm = localRm;
            return rm;
          }
        }

        // The size is captured before clearing. A page shorter than 200 ends the loop.
        size = remoteArray.size();
        remoteArray.clear();

        resultIds = StringUtil.copy(userIds, resultIds);

        // Changed ids are fetched in batches once at least 200 have gathered. A failed batch keeps
        // resultIds, so those ids are tried again with the next batch or in the final fetch.
        if (resultIds != null && resultIds.length >= pageSize) {
          rm = getContacterList(resultIds, true);
          if (rm.isSuccess())
            resultIds = null;
        }
      } else {
        break;
      }
    } while (size == pageSize);

    // Only this final fetch reloads the memory caches. Batches fetched inside the loop reach the
    // caches only through saveContacterList's status and name updates.
    if (resultIds != null && resultIds.length > 0) {
      rm = getContacterList(resultIds, true);
      if (rm.isSuccess()) {
        // 初始化数据到缓存
        getAllContactersFromLocal();
        cacheNameAndAvatar();
      }
    }

    return rm;
  }

  /**
   * Returns ids whose remote card version is newer, or that have no local version. Every remote id
   * with a version is deleted from localArray. Example: remote {5:3, 7:2} and local {5:3, 9:1}
   * return [7]; 5 is skipped because the versions are equal, and localArray is left as {9}.
   */
  private int[] compareCardVersion(SparseArray<Long> remoteArray, SparseArray<Long> localArray) {
    int len = remoteArray.size();
    int[] userIds = new int[len];

    int size = 0;
    for (int i = 0; i < len; i++) {
      int userId = remoteArray.keyAt(i);

      Long remoteVersion = remoteArray.get(userId);
      Long localVersion = localArray.get(userId);
      // A null remote version is skipped without deleting the local entry.
      if (remoteVersion == null)
        continue;

      if (localVersion == null || remoteVersion > localVersion) {
        userIds[size++] = userId;
      }

      localArray.delete(userId);
    }

    return Arrays.copyOfRange(userIds, 0, size);
  }

  /**
   * 获取联系人状态列表
   */
  public ReturnMessage syncContacterStatusList() {
    ReturnMessage rm;

    // When the cache is not loaded, the method returns code -1 without a request. A loaded but
    // empty cache sends an empty id array.
    if (mContacterArray == null) {

      LogUtil.e(TAG, "getContacterStatusList->there are no contacters");
      rm = new ReturnMessage(-1);

    } else {
      int len = mContacterArray.size();
      int[] userIds = new int[len];
      for (int i = 0; i < len; i++) {
        userIds[i] = mContacterArray.keyAt(i);
      }

      rm = UCClient.getInstance().requestContacterStatusList(userIds);
      if (rm.isSuccess()) {
        SparseArray<Contacter.ContacterStatus> contacterStatusArray = (SparseArray<Contacter.ContacterStatus>) rm.body;
        LogUtil.d(TAG, contacterStatusArray.toString());

        // Reply entries overwrite cached statuses; ids missing from the reply keep their old
        // status.
        putAllStatus(contacterStatusArray);
      }
    }

    return rm;
  }

  /**
   * 保存联系人列表 并缓存到内存
   *
   * @param contacters 待保存联系人列表
   * @param updateWhenConflict 发生冲突时是否更新
   */
  public void saveContacterList(List<Contacter> contacters, boolean updateWhenConflict) {
    // Both flag values lead to mergeContacters.
    if (contacters != null) {
      if (updateWhenConflict) {
        AppFactory.getContacterDAO().mergeContacters(contacters);
      } else {
        AppFactory.getContacterDAO().mergeContacters(contacters);
      }

      // Each contacter's detail is dereferenced, so it must be non-null. Tags are saved only when
      // present, but every contacter gets its status and name/avatar cached. The contact list
      // itself is not changed.
      for (Contacter contacter : contacters) {
        // 保存自定义联系人标签
        if (contacter.detail.customTags != null)
          AppFactory.getContacterDAO().saveOrUpdateCustomTags(contacter.contacterId, contacter.detail.customTags);

        putStatus(contacter.contacterId, contacter.status);
        putNameAndAvatar(contacter.contacterId, contacter.avatarUrl, contacter.name);
      }
    }
  }

  public ReturnMessage addLocalContacter(int ContacterID) {
    return null;
  }

  public ReturnMessage requestAddContacter(int contacterID) {
    ReturnMessage rm;

    if (contacterID <= 0) {
      LogUtil.d(TAG, "requestAddContacter->param of contacterID less or equal than 0");
      rm = new ReturnMessage(101);
    } else {
      // On success rm is replaced by the database save result, and the save is attempted a second
      // time if the first fails.
      rm = UCClient.getInstance().requestAddContacter(contacterID);
      if (rm.isSuccess()) {
        Contacter contacter = (Contacter) rm.body;
        rm = AppFactory.getContacterDAO().saveContacter(contacter);

        if (!rm.isSuccess())
          rm = AppFactory.getContacterDAO().saveContacter(contacter);

        // The memory cache and the broadcast are updated only when the cache is loaded and the id
        // is not already cached. A contacter that was already cached is saved to the database but
        // not refreshed in memory.
        if (rm.isSuccess() && mContacterArray != null && mContacterArray.get(contacterID) == null) {
          cacheContacterByUserId(contacterID, contacter);
          putNameAndAvatar(contacter.contacterId, contacter.avatarUrl, contacter.name);

          BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.newContacter"));
        }
      }
    }


    return rm;
  }

  public ReturnMessage addContacterFromPhoneBook() {
    return null;
  }

  public ReturnMessage delLocalContacter(int ContacterID) {
    return null;
  }

  public ReturnMessage requestDelContacter(int contacterID) {
    // The contact flag is cleared in the database rather than deleting the row, again with one
    // retry. Caches change only when the flag update succeeds. Listeners get the same action
    // string used for additions.
    ReturnMessage rm = UCClient.getInstance().requestDelContacter(contacterID);
    if (rm.isSuccess()) {
      rm = AppFactory.getContacterDAO().updateContactFlags(new int[] {contacterID}, false);
      if (!rm.isSuccess()) {
        rm = AppFactory.getContacterDAO().updateContactFlags(new int[] {contacterID}, false);
      }

      if (rm.isSuccess()) {
        removeContacterCacheByUserId(contacterID);

        BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.newContacter"));
      }
    }

    return rm;
  }

  public ReturnMessage sendEmail(String email) {
    return null;
  }

  public ReturnMessage sendSms(String mobilePhone) {
    return null;
  }

  /**
   * Same logic as searchContacter: an empty or null keyword returns code 101 without querying;
   * otherwise the DAO's result is returned.
   */
  public ReturnMessage searchAddress(String keyword, boolean isMyContacter) {
    ReturnMessage rm = new ReturnMessage();
    if (TextUtils.isEmpty(keyword)) {
      LogUtil.e(TAG, "searchAddress->param of keyword is null");
      rm.errorCode = 101;
      return rm;
    }

    return AppFactory.getContacterDAO().searchContacters(keyword, isMyContacter);
  }

  public ReturnMessage searchContacter(String keyword, boolean isMyContacter) {
    ReturnMessage rm = new ReturnMessage();

    if (TextUtils.isEmpty(keyword)) {
      LogUtil.e(TAG, "searchContacter->param of keyword is null");
      rm.errorCode = 101;
      return rm;
    }

    return AppFactory.getContacterDAO().searchContacters(keyword, isMyContacter);
  }


  public ReturnMessage searchContactersFromServer(String keyword, ContacterScope scope, int page, int count) {
    ReturnMessage message;
    if (TextUtils.isEmpty(keyword)) {
      LogUtil.e(TAG, "searchContactersFromServer->param of keyword is null");
      message = new ReturnMessage(101);
    } else {
      message = UCClient.getInstance().searchContacters(keyword, scope, page, count);
    }

    return message;
  }


  public ReturnMessage searchAddressBookFromServer(String keyword) {
    return null;
  }

  /**
   * 获取下属组织和联系人列表（包括当前组织信息）从数据库
   *
   * @param orgID 组织id，如果是一级组织，传入0
   */
  public ReturnMessage getOrgListFromLocal(int orgID) {
    ReturnMessage rm;

    if (orgID < 0) {
      LogUtil.e(TAG, "getOrgListFromLocal->param of orgID less than 0");
      rm = new ReturnMessage(101);
    } else {
      rm = new ReturnMessage();
      ReturnMessage partRm;
      Map<String, Object> dataMap = new HashMap<String, Object>();
      // 获取当前部门数据
      partRm = AppFactory.getContacterDAO().queryDepartment(orgID);
      if (partRm.isSuccess())
        dataMap.put("org_current_info", (Department) partRm.body);

      List<Object> childList = new ArrayList<Object>();

      // 获取子部门人员列表item
      partRm = AppFactory.getContacterDAO().queryStaff(orgID);
      if (partRm.isSuccess())
        childList.addAll((List<Contacter>) partRm.body);

      // 获取子部门列表item
      rm = AppFactory.getContacterDAO().queryChildDepartments(orgID);
      if (rm.isSuccess())
        childList.addAll((List<Department>) rm.body);

      dataMap.put("org_child_list", childList);

      rm.body = dataMap;
      rm.errorCode = childList.size() > 0 ? 0 : -1;
    }

    return rm;
  }

  /**
   * 获取下属组织和联系人列表（包括当前组织信息）从服务器
   */
  public ReturnMessage getOrgListFromServer(int orgID) {
    ReturnMessage rm;

    if (orgID < 0) {
      LogUtil.e(TAG, "getOrgListFromServer->param of orgID less than 0");
      rm = new ReturnMessage(101);
    } else {
      rm = new ReturnMessage();
      // The reply map must contain "org_child_list", since its size is read without a null check.
      // The staff and department lists are saved to the database before the child list is
      // processed.
      rm = UCClient.getInstance().requestOrganizationList(orgID);

      if (rm.isSuccess()) {
        Map<String, Object> data = (Map<String, Object>) rm.body;

        // 存人员
        List<Contacter> cacheStafflist = (List<Contacter>) data.get("need_cache_stafflist");
        AppFactory.getContacterDAO().saveContacterDetails(cacheStafflist);

        //处理部门列表
        List<Department> cacheDeplist = (List<Department>) data.get("need_cache_deptlist");
        AppFactory.getContacterDAO().saveDepartments(cacheDeplist);

        List<Object> orgList = (List<Object>) data.get("org_child_list");

        int len = orgList.size();
        for (int i = 0; i < len; i++) {
          // Only Contacter entries update the status and name/avatar caches; department entries
          // are skipped.
          if (orgList.get(i) instanceof Contacter) {
            Contacter contacter = (Contacter) orgList.get(i);
            putStatus(contacter.contacterId, contacter.status);
            putNameAndAvatar(contacter.contacterId, contacter.avatarUrl, contacter.name);
          }
        }
      }
    }

    return rm;
  }

  /**
   * 搜索联系人和组织
   *
   * @param keyword 关键字
   * @param scope 检索范围
   * @param page 页码
   * @param count 页大小
   */
  public ReturnMessage searchOrganizationsFromServer(String keyword, ContacterScope scope, int page, int count) {
    ReturnMessage message;
    if (TextUtils.isEmpty(keyword)) {
      LogUtil.e(TAG, "searchContactersFromServer->param of keyword is null");
      message = new ReturnMessage(101);
    } else {
      message = UCClient.getInstance().searchContacters(keyword, scope, page, count);
    }

    return message;
  }

  public ReturnMessage getStaffIdsFromServer(int deptId, int count) {
    ReturnMessage rm;
    if (deptId < 0) {
      LogUtil.e(TAG, "getStaffIdsFromServer->param of orgID less than 0");
      rm = new ReturnMessage(101);
    } else {
      // Two steps: the department's user ids come first, then their details, saved without the
      // my-contacter flag. A failure in the second step is returned as the result.
      rm = UCClient.getInstance().requestStaffUserIds(deptId, count);
      if (rm.isSuccess()) {
        int userIds[] = (int[]) rm.body;
        rm = getContacterListFromServer(userIds, false);
      }
    }

    return rm;
  }

  /**
   * Writes statuses into the cached Contacter objects. Ids with no cached contacter are logged and
   * skipped; false is returned only when the cache is not loaded.
   */
  private boolean updateContacterStatus(SparseArray<Contacter.ContacterStatus> contacterStatusArray) {
    Contacter contacter;

    if (mContacterArray == null) {
      LogUtil.w(TAG, "there is no contacter at local");
      return false;
    }

    int size = contacterStatusArray.size();
    for (int i = 0; i < size; i++) {
      contacter = mContacterArray.get(contacterStatusArray.keyAt(i));
      if (contacter != null) {
        contacter.status = contacterStatusArray.valueAt(i);
      } else {
        LogUtil.w(TAG, "udpateContacterStatus->local user not exist, user id: %d ", contacterStatusArray.keyAt(i));
      }
    }

    return true;
  }


  /**
   * 订阅某组织联系人的在线状态
   */
  public ReturnMessage subscribeStatus(int orgID) {
    // orgID 0 is accepted; only negative ids are rejected with code 101.
    ReturnMessage message;
    if (orgID < 0) {
      LogUtil.e(TAG, "subscribeStatus-->param of orgID  less than 0");
      message = new ReturnMessage(101);
    } else {
      message = UCClient.getInstance().statusSubscribe(orgID);
    }

    return message;
  }

  /**
   * 取消订阅某组织联系人的在线状态
   */
  public ReturnMessage abortSubscribeStatus(int orgID) {
    ReturnMessage message;
    if (orgID < 0) {
      LogUtil.e(TAG, "abortSubscribeStatus-->param of orgID  less than 0");
      message = new ReturnMessage(101);
    } else {
      message = UCClient.getInstance().abortStatusSubscribe(orgID);
    }

    return message;
  }

  public void callContacter(Context context, final int userId, final String phoneNumber) {
    // Invalid input is logged and nothing is dialed.
    if (context == null || userId <= 0 || TextUtils.isEmpty(phoneNumber)) {
      LogUtil.e(TAG, "callContacter->param invalid: context %s, userId: %d, phoneNumber: %s", context,
          userId, phoneNumber);
      return;
    }

    DeviceUtil2.dialPhone(context, phoneNumber);

    // The dial happens on the calling thread. The add-contacter request runs on the pool, so its
    // network and database work do not block the caller.
    ThreadPools.executeAsyncTask(new Runnable() {
      public void run() {
        requestAddContacter(userId);
      }
    });
  }

  public ReturnMessage processContacterStateMsg(Message msg) {
    ReturnMessage rm;

    // Presence messages are ignored until the contact cache is loaded.
    if (msg == null || mContacterArray == null) {
      LogUtil.e(TAG, "processContacterStateMsg->param of msg is null or there is no contacter at local");
      rm = new ReturnMessage(101);
      return rm;
    }

    UserInfo user = MyApplication.getInstance().getCurrentUser();
    if (user == null) {
      LogUtil.e(TAG, "processContacterStateMsg->user info empty, maybe user already logout");
      rm = new ReturnMessage(10101);
      return rm;
    }

    rm = new ReturnMessage();

    MessagePresence presence = (MessagePresence) msg.content;
    if (presence != null && presence.status != null) {
      int userid = msg.from.userID;
      int new_status = presence.status.getValue();
      int cur_id = user.contacterId;
      // The signed-in user's state is written to UserInfo. Other users are updated only when
      // cached; otherwise errorCode is -1, but the status cache and the broadcast below are still
      // updated.
      if (cur_id == userid) {
        user.status.state = new_status;
        rm.errorCode = 0;
      } else {
        Contacter contacter = mContacterArray.get(userid);
        if (contacter != null) {
          contacter.status.state = new_status;
          rm.errorCode = 0;
        } else {
          rm.errorCode = -1;
        }
      }

      // A new status built from the message's state and device type replaces any cached one.
      putStatus(userid, new Contacter.ContacterStatus(presence.status.getValue(), presence.deviceType.getValue()));

      Intent intent = new Intent("com.sellelor.uc.action.statusMsg");
      // The user id is the last path segment of the data URI, so receivers can tell which user
      // changed.
      intent.setData(Uri.parse("gnet://com.sellelor.uc/status/" + userid));
      BroadcastUtil.sendBroadcast(intent);
    } else {
      LogUtil.w(TAG, "processCotnacterStateMsg->error presence content = %s", presence);
      rm = new ReturnMessage(102);
    }

    return rm;
  }

  /**
   * 判断是否来自联系人变化的消息，如果是则同步联系人信息，返回答复信息
   */
  public ReturnMessage processContacterUpdateMsg(Message msg) {
    ReturnMessage rm;

    if (msg == null) {
      LogUtil.e(TAG, "processContacterUpdateMsg->param of msg is null");
      rm = new ReturnMessage(101);

      return rm;
    }

    rm = new ReturnMessage();

    int curLoginId = MyApplication.getInstance().getAppUserId();
    int fromID = msg.from.userID;
    int toID = msg.to.userID;
    // Two mirrored branches. When the signed-in user sent the change, the other party is msg.to;
    // when they received it, the other party is msg.from. Messages that involve neither change
    // nothing, but the broadcast below is still sent.
    if (fromID == curLoginId) {
      // getContacter can fall back to the database, so a contacter missing from memory can still
      // be found.
      Contacter targetUser = getContacter(toID);
      if (msg.protocolId == ContacterRelationUpdateMessageId.ContacterAdd.getValue()) {
        // An unknown contacter is fetched from the server; an empty or failed reply sets code 176
        // and caches nothing.
        if (targetUser == null) {
          ReturnMessage infoRm = UCClient.getInstance().requestContacterInfo(new int[] {toID}, true);
          if (infoRm.isSuccess() && infoRm.body != null && !((List<Contacter>) infoRm.body).isEmpty()) {
            List<Contacter> contacters = (List<Contacter>) infoRm.body;

            Contacter con = contacters.get(0);
            AppFactory.getContacterDAO().saveContacter(con);
            cacheContacterByUserId(con.contacterId, con);
            putNameAndAvatar(con.contacterId, con.avatarUrl, con.name);
          } else {
            rm.errorCode = 176;
          }
        } else {
          // A known contacter is marked as favorite, saved and put into the memory cache,
          // replacing any existing entry.
          targetUser.isFavorite = true;
          AppFactory.getContacterDAO().saveContacter(targetUser);
          cacheContacterByUserId(toID, targetUser);
          putNameAndAvatar(targetUser.contacterId, targetUser.avatarUrl, targetUser.name);
          rm.errorCode = 0;
        }
      } else if (msg.protocolId == ContacterRelationUpdateMessageId.ContacterDel.getValue()) {
        // Deleting an unknown contacter does nothing and leaves errorCode as created.
        if (targetUser != null) {
          AppFactory.getContacterDAO().updateContactFlags(new int[] {toID}, false);
          removeContacterCacheByUserId(toID);
          rm.errorCode = 0;
        }
      }
    } else if (toID == curLoginId) {
      Contacter operateUser = getContacter(fromID);
      if (msg.protocolId == ContacterRelationUpdateMessageId.ContacterAdd.getValue()) {
        if (operateUser == null) {
          ReturnMessage infoRm = UCClient.getInstance().requestContacterInfo(new int[] {fromID}, true);
          if (infoRm.isSuccess() && infoRm.body != null && !((List<Contacter>) infoRm.body).isEmpty()) {
            List<Contacter> contacters = (List<Contacter>) infoRm.body;

            Contacter con = contacters.get(0);
            AppFactory.getContacterDAO().saveContacter(con);
            cacheContacterByUserId(con.contacterId, con);
            putNameAndAvatar(con.contacterId, con.avatarUrl, con.name);
          } else {
            rm.errorCode = 176;
          }
        } else {
          operateUser.isFavorite = true;
          AppFactory.getContacterDAO().saveContacter(operateUser);
          cacheContacterByUserId(operateUser.contacterId, operateUser);
          putNameAndAvatar(operateUser.contacterId, operateUser.avatarUrl, operateUser.name);
          rm.errorCode = 0;
        }
      } else if (msg.protocolId == ContacterRelationUpdateMessageId.ContacterDel.getValue()) {
        if (operateUser != null) {
          AppFactory.getContacterDAO().updateContactFlags(new int[] {operateUser.contacterId}, false);
          removeContacterCacheByUserId(operateUser.contacterId);
          rm.errorCode = 0;
        }
      }
    }

    BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.newContacter"));
    return rm;
  }

  public ReturnMessage processCardVersionUpdateMsg(Message msg) {
    ReturnMessage rm;

    if (msg == null) {
      LogUtil.e(TAG, "processContacterUpdateMsg->param of msg is null");
      rm = new ReturnMessage(101);
      return rm;
    }

    CardUpdateContent content = (CardUpdateContent) msg.content;
    int userid = content.userId;
    int cardVersion = content.cardVersion;

    Contacter contacter = getContacter(userid);
    // The refetch is skipped only when the message version is positive and the local card is at
    // least that new. For example, local 5 with message 5 returns code 0; message 6, version 0 or
    // an unknown user triggers a fetch.
    if (cardVersion > 0 && contacter != null && contacter.cardVersion >= cardVersion) {
      rm = new ReturnMessage(0);
    } else {
      // getContacterList also saves the contacter to the database and the status and name caches
      // before this branch runs.
      rm = getContacterList(new int[] {userid}, true);
      if (rm.isSuccess()) {
        int curId = MyApplication.getInstance().getAppUserId();
        List<Contacter> users = (List<Contacter>) rm.body;
        if (users.size() > 0) {
          Contacter user = users.get(0);
          // The signed-in user's card is copied into the live UserInfo, not into the contact
          // cache; other users replace their cached entry.
          if (userid == curId) {
            UserInfo curUser = MyApplication.getInstance().getCurrentUser();
            curUser.copyFrom(user);
            putNameAndAvatar(user.contacterId, user.avatarUrl, user.name);
          } else {
            cacheContacterByUserId(userid, user);
          }

          BroadcastUtil.sendCardUpdateBroadcast(user);
        }
      }
    }

    return rm;
  }

  /**
   * 拼接出联系人的名字字符串
   */
  public static String getContacterNameStr(List<Contacter> memberList) {
    if (memberList != null) {
      StringBuilder builder = new StringBuilder();

      int i = 0, len = memberList.size();
      LogUtil.d(TAG, "contactContacterByName->member length = %d", len);
      for (Contacter member : memberList) {
        builder.append(member.name);
        if (i < 3 && i < (len - 1)) {
          builder.append("、");
        } else {
          break;
        }
        i++;
      }

      if (builder.length() > 100) {
        return builder.substring(0, 100);
      }
      return builder.toString();
    }

    return "";
  }

  /**
   * 拼接出联系人的名字字符串
   */
  public static String getGroupNameStr(List<MemberInfo> memberList) {
    if (memberList != null) {
      StringBuilder builder = new StringBuilder();
      // 拼接出所有联系人的名字
      int i = 0, len = memberList.size();
      LogUtil.d(TAG, "contactContacterByName->member length = %d", len);
      for (MemberInfo member : memberList) {
        builder.append(member.name);

        if (i < 3 && i < (len - 1)) {
          builder.append("、");
        } else {
          break;
        }
        i++;
      }

      return builder.toString();
    }

    return "";
  }

  /**
   * 获取生态圈联系人列表从服务器
   */
  public ReturnMessage getEcosystemList(int orgId, int page) {
    // Negative orgId is rejected with code 101. On success only statuses are cached, not names or
    // avatars.
    ReturnMessage rm;

    if (orgId < 0) {
      LogUtil.e(TAG, "getEcosystemList->param of orgId less than 0");
      rm = new ReturnMessage(101);
    } else {
      rm = new ReturnMessage();
      rm = UCClient.getInstance().requestEcoSystemList(orgId, page);

      if (rm.isSuccess() && rm.body != null) {
        Map<String, Object> data = (Map<String, Object>) rm.body;
        // A non-null body must contain "org_child_list", since its size is read without a null
        // check.
        List<Object> orgList = (List<Object>) data.get("org_child_list");

        int len = orgList.size();
        for (int i = 0; i < len; i++) {
          if (orgList.get(i) instanceof Contacter) {
            Contacter contacter = (Contacter) orgList.get(i);
            putStatus(contacter.contacterId, contacter.status);
          }
        }
      }
    }

    return rm;
  }

}
