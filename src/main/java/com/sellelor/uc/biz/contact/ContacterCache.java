/*
 * Keeps contacters in memory so they can be read without a database query, and puts the local
 * ContacterDAO and the ContactSyncManager server calls behind one singleton. The cache has two
 * parts: contacterById, which maps ids to every contacter seen, and a sorted contacters list that
 * is loaded whole from the database and later grows only by favorite contacters. Most reads check
 * the cache first, then the database, then the server, and anything fetched is written back
 * through cacheContacter. cacheContacter also keeps the list current and sends the local
 * "newContacter" broadcast. reloadCache rebuilds both parts from the database, and syncContacters
 * pulls changes page by page and then reloads. The class also handles relation and card update
 * messages, organization queries, and lookups by extension, email or account.
 */
package com.sellelor.uc.biz.contact;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.contact.ContacterInfoTask;
import com.sellelor.uc.api.rest.ContactSyncManager;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ContacterDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.CardUpdateContent;
import com.sellelor.uc.thrift.ContacterRelationUpdateMessageId;


import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang.ArrayUtils;

/**
 * 为减少获取联系人时对数据库的访问,
 * 提高获取联系人的效率，将联系人缓存到SparseArray
 */
public class ContacterCache {

    /**
     * Serves as the log tag and also as the monitor that getState and setState lock on.
     */
    private final static String TAG = "ContacterCache";
    /**
     * Sorted with Contacter's natural ordering. It is filled from queryAllContacters in
     * reloadCache, and after that it gains only favorite contacters other than the app user
     * (cacheContacter) and loses entries through removeContacter. It is null until the first
     * reload or cache call and again after clear; getContacters reloads it lazily when it is null.
     */
    private List<Contacter> contacters;
    /**
     * Holds every contacter put through reloadCache or cacheContacter, keyed by contacterId,
     * whether or not it is a favorite. Readers copy this field into a local variable first, so a
     * concurrent clear() that sets it to null between the null check and get() cannot cause a
     * NullPointerException.
     */
    private SparseArray<Contacter> contacterById;

    /**
     * Its meaning is up to callers; inside this class only setState and reset write it, and reset
     * sets it back to 0.
     */
    private volatile int state = 0;

    /**
     * clear() sets this to null, and addConcern creates a new synchronized set when it finds null;
     * isConcern treats null as "no concerns".
     */
    private Set<Integer> concernIds;

    /** Users whose portrait task is running (AvatarUtil starts one task a user). */
    private final Set<Integer> loadingIds = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Private because the only instance comes from InstanceHolder.
     */
    private ContacterCache() {
        concernIds = Collections.synchronizedSet(new HashSet<Integer>());
    }

    /**
     * Lazy holder idiom: the JVM initializes the nested class on the first getInstance call, and
     * class initialization builds the instance once without explicit locking.
     */
    private static class InstanceHolder {
        private static ContacterCache INSTANCE = new ContacterCache();
    }

    public static ContacterCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public int getState() {
        synchronized (TAG) {
            return state;
        }
    }

    public void setState(int state) {
        synchronized (TAG) {
            this.state = state;
        }
    }

    /**
     * Not synchronized itself; reset and reloadCache call it while holding the instance monitor.
     * loadingIds and state are left unchanged, so ids marked as loading stay marked until
     * cacheContacter runs for them.
     */
    public void clear() {
        concernIds = null;
        contacters = null;
        contacterById = null;
    }

    public boolean isConcern(int userID) {
        // Local copy so that a concurrent clear() between the check and contains() cannot cause a
        // NullPointerException.
        Set<Integer> concernIds = this.concernIds;
        if (concernIds != null) {
            return concernIds.contains(userID);
        }
        return false;
    }

    public void addConcern(int userID) {
        Set<Integer> concernIds = this.concernIds;
        // Rebuilds the set after clear() so that concerns can be recorded before the next reload.
        if (concernIds == null) {
            concernIds = Collections.synchronizedSet(new HashSet<Integer>());
            this.concernIds = concernIds;
        }
        concernIds.add(userID);
    }

    /**
     * 重置缓存
     */
    public synchronized void reset() {
        // Shares the instance monitor with reloadCache's swap and with cacheContacter, so a reset
        // cannot interleave with either of them.
        clear();
        state = 0;
    }

    /**
     * 用于从联系人缓存中获取联系人的名称
     *
     * @param contacterID
     * @return 返回string数组
     */
    public String[] getNames(int contacterID) {
        // Reads the cache only; it returns null both when the id is missing and when the cache has
        // not been built, and it never queries the database or the server.
        SparseArray<Contacter> contacterById = this.contacterById;
        if (contacterById != null) {
            Contacter contacter = contacterById.get(contacterID);
            if (contacter != null) {
                return toNamePair(contacter);
            }
        }
        return null;
    }

    /**
     * 从联系人缓存中，获取联系的昵称
     */
    public String getNick(int contacterID) {
        // Reads the cache only, like getNames; a cached contacter with no nickname also gives
        // null.
        SparseArray<Contacter> contacterById = this.contacterById;
        if (contacterById != null) {
            Contacter contacter = contacterById.get(contacterID);
            if (contacter != null) {
                return contacter.nickName;
            }
        }
        return null;
    }

    /**
     * 从联系人缓存中，获取联系的名称
     */
    public String getCachedName(int contacterID) {
        SparseArray<Contacter> contacterById = this.contacterById;
        // A null result can mean either an uncached id or a cached contacter whose name is null.
        Contacter contacter = contacterById != null ? contacterById.get(contacterID) : null;
        return contacter == null ? null : contacter.name;
    }

    /**
     * Get cached contact's name, if not found, then load it asynchronously.
     */
    public String getNameOrFetch(int contacterID, boolean broadcast) {
        // For an uncached id the first call returns null and starts a background
        // ContacterInfoTask; a later call returns the name once that task has cached the
        // contacter. broadcast is passed on as the task's broadcastResult flag.
        Contacter contacter = loadContacter(contacterID, broadcast);
        return contacter == null ? null : contacter.name;
    }

    /**
     * 缓存中联系人的头像Url: null when the user is not cached, "" when the cached user has none.
     */
    public String getAvatarUrl(int contacterID) {
        SparseArray<Contacter> contacterById = this.contacterById;
        Contacter contacter = contacterById != null ? contacterById.get(contacterID) : null;
        if (contacter == null) {
            return null;
        }
        // Maps a null avatarUrl to "" so callers can tell "cached without avatar" apart from "not
        // cached" (null).
        return contacter.avatarUrl == null ? "" : contacter.avatarUrl;
    }

    /**
     * 缓存中联系人的头像Url和名称: {avatarUrl, name}, null when the user is not cached.
     */
    public String[] getAvatarAndName(int contacterID) {
        SparseArray<Contacter> contacterById = this.contacterById;
        Contacter contacter = contacterById != null ? contacterById.get(contacterID) : null;
        // avatarUrl may itself be null inside the returned array, because it is copied without
        // substitution.
        return contacter == null ? null : new String[]{contacter.avatarUrl, contacter.name};
    }

    public boolean isLoading(int contacterID) {
        // An id is in loadingIds from setLoading until cacheContacter stores that id; callers can
        // check this before starting a second portrait task for the same user.
        return loadingIds.contains(contacterID);
    }

    /** Marks the user as loading until the contacter is cached. */
    public void setLoading(int contacterID) {
        // Nothing here removes the id except cacheContacter (and reset does not), so an id whose
        // load never reaches the cache stays marked.
        loadingIds.add(contacterID);
    }

    /**
     * 获取联系人的名称
     *
     * @return 返回string数组
     */
    public String[] toNamePair(Contacter contacter) {
        // The order is nickname first, then name; getNames returns this pair.
        return contacter == null ? null : new String[]{contacter.nickName, contacter.name};
    }

    /**
     * 通过联系人id，获取对应的联系人
     */
    public Contacter getContacter(int contacterID) {
        // Same as loadContacter without a broadcast, so it returns null for an uncached id while a
        // background load starts.
        return loadContacter(contacterID, false);
    }

    /**
     * 加载联系人,如果缓存中存在该联系人,则直接返回,
     * 如果缓存中不存在，则先返回null, 并通过AsyncTask加载该联系人
     *
     * @param contacterID 联系人ID
     * @param broadcast   是否需要发送广播,true时需要广播，false时，不需要广播
     */
    public Contacter loadContacter(int contacterID, boolean broadcast) {
        // Ids of zero or below return null at once and start no task.
        if (contacterID <= 0) {
            return null;
        }

        Contacter contacter = null;
        SparseArray<Contacter> contacterById = this.contacterById;
        // A task starts only when the map exists and lacks the id; before the first reload, or
        // after clear, the method returns null and loads nothing. Each call for a missing id
        // creates its own task.
        if (contacterById != null) {
            contacter = contacterById.get(contacterID);
            if (null == contacter) {
                ContacterInfoTask contacterTask = new ContacterInfoTask(null, contacterID, null);
                contacterTask.broadcastResult = broadcast;
                try {
                    contacterTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                } catch (RejectedExecutionException exception) {
                    LogUtil.d(TAG, "Asynctask is more than 128");
                }
            }
        }
        return contacter;
    }

    /**
     * 通过联系人id，获取对应的联系人名称
     * <p>
     * 如果缓存中不存在该联系人,则会从数据库中读取,如果数据库中仍然没有，则从服务器中获取联系人信息，然后再缓存
     */
    @Nullable
    public String getName(int contacterID) {
        // Lookup order: in-memory name, then getContacterDetail (app user, cache, database), then
        // the server. The server call returns its result directly, so the method can block on the
        // database and the network.
        String name = getCachedName(contacterID);
        // An empty cached name is treated the same as a missing one and leads to the fuller
        // lookup.
        if (TextUtils.isEmpty(name)) {
            Contacter contacter = getContacterDetail(contacterID);
            if (contacter == null) {
                // Query type 1 with one id; fetchContacters caches whatever comes back, so the
                // next call finds it in memory. With one id the result is never null.
                ReturnMessage result = fetchContacters(new int[]{contacterID}, 1);
                if (result.isSuccess()) {
                    List<Contacter> contacters = (List<Contacter>) result.body;
                    if (null != contacters && contacters.size() > 0) {
                        contacter = contacters.get(0);
                    }
                }
            }
            if (contacter != null) {
                name = contacter.name;
            }
        }
        return name;
    }

    public void reload() {
        // Goes through the singleton, which is this same object, so it behaves like calling
        // reloadCache directly.
        ContacterCache.getInstance().reloadCache();
    }

    /**
     * 依赖于获取联系人(信息较全)
     */
    public Contacter getContacterDetail(int contacterID) {
        // The app user is always taken from the current UserInfo (a Contacter subtype) and cached
        // on every call, without any database lookup.
        if (MyApplication.getInstance().getAppUserId() == contacterID) {
            UserInfo user = MyApplication.getInstance().getCurrentUser();
            cacheContacter(user.contacterId, user);
            return user;
        } else {
            SparseArray<Contacter> contacterById = this.contacterById;
            if (contacterById != null) {
                Contacter contacter = contacterById.get(contacterID);
                if (contacter != null) {
                    return contacter;
                }
            }
            // A database hit is cached before it is returned; a miss returns null and never
            // reaches the server.
            ReturnMessage result = AppFactory.getContacterDAO().queryContacter(contacterID);
            if (result.isSuccess()) {
                Contacter contacter = (Contacter) result.body;
                cacheContacter(contacter.contacterId, contacter);
                return contacter;
            }

        }
        return null;
    }

    /**
     * 从本地数据库获取联系人详细信息
     */
    public Contacter getContacterDetailInfo(int contacterID) {
        // Unlike getContacterDetail, this neither reads nor writes the in-memory cache.
        ReturnMessage result = AppFactory.getContacterDAO().queryContacter(contacterID);
        if (result.isSuccess()) {
            return (Contacter) result.body;
        }
        LogUtil.e(TAG, "getContacterDetailInfo failed");
        return null;
    }

    /**
     * 依赖于获取联系人及关注人状态
     */
    public ReturnMessage getContacterInfo(int contacterID) {
        return fetchContacterInfo(contacterID, false);
    }

    /**
     * body is null when the server returns no contacter, otherwise body is
     * Contacter
     */
    public ReturnMessage fetchContacterInfo(int contacterID, boolean forceUpdate) {
        // Ids of zero or below return a ReturnMessage with code 101 before any lookup.
        if (contacterID <= 0){
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        //是否需要从服务器获取联系人信息，本地没有  和跳过本地直接从服务器获取
        boolean requestFromServer = true;

        // With forceUpdate the database step is skipped and requestFromServer stays true, so the
        // server is always asked.
        if (!forceUpdate) {
            result = AppFactory.getContacterDAO().queryContacter(contacterID);
            if (result.isSuccess()) {
                Contacter contacter = (Contacter) result.body;

                // 应用用户自己的信息版本为0时，仍需从服务器获取
                requestFromServer = MyApplication.getInstance().getAppUserId() == contacterID && contacter != null && contacter.cardVersion == 0;
                cacheContacter(contacterID, contacter);
            }
        }

        if (requestFromServer) {
            LogUtil.debug(TAG, "get this contacter info from server");
            // Reads the local favorite flag before the request and copies it onto the server's
            // record, so refreshing from the server keeps the local favorite status.
            Contacter contacter = getContacterDetail(contacterID);
            boolean isVip = contacter != null ? contacter.isFavorite : false;
            result = ContactSyncManager.getInstance().getContacters(new int[]{contacterID}, 1);
            if (result.isSuccess()) {
                List<Contacter> contacters = (List<Contacter>) result.body;
                // An empty server list turns a success into errorCode -1 with a null body. A
                // server failure is returned as it is, while any copy read from the database stays
                // cached.
                if (contacters.size() > 0) {   // 有返回值，则返回成功
                    contacter = contacters.get(0);
                    contacter.isFavorite = isVip;
                    // The contacter and its tags are saved to the database before being cached, so
                    // later reads from the database match the cache.
                    AppFactory.getContacterDAO().saveContacter(contacter);
                    AppFactory.getContacterDAO().saveTags(contacterID, contacter.tags);
                    cacheContacter(contacterID, contacter);

                    result.body = contacter;
                    // fromServer tells callers that the body came from the server and not from the
                    // database.
                    result.fromServer = true;
                } else {
                    result.errorCode = -1;
                    result.body = null;
                }
            }
        }
        return result;
    }

    public ReturnMessage fetchContacters(int[] contacterIDs) {
        // Query type 0, first page.
        return fetchContacters(contacterIDs, 0);
    }

    /**
     * if invoke success, it will cache the contacters by default
     */
    public ReturnMessage fetchContacters(int[] contacterIDs, int queryType) {
        // Page 0.
        return fetchContacters(contacterIDs, queryType, 0);
    }

    /**
     * The contacter from what is at hand: the app user, the cache, then the database (no server
     * request). Null when none of them has it; callers then ask the server with
     * {@link #fetchContacter(int, int, int)}.
     */
    public Contacter fetchContacter(int contacterID) {
        return getContacterDetail(contacterID);
    }

    /**
     * 按分页获取联系人
     */
    public ReturnMessage fetchContacters(int[] contacterIDs, int queryType, int page) {
        // Returns null and not a ReturnMessage for a null or empty id array, so callers that read
        // the result directly must pass at least one id.
        if (null == contacterIDs || contacterIDs.length <= 0) {
            return null;
        }
        ReturnMessage result = ContactSyncManager.getInstance().getContactersPage(contacterIDs, queryType, page);
        if (result.isSuccess()) {
            List<Contacter> contacters = (List<Contacter>) result.body;
            // On success, the contacters are merged into the database, their tags are saved and
            // each one is cached (favorites also enter the sorted list).
            cacheContacters(contacters, true);
        }
        return result;
    }

    /**
     * 加载联系人,先从本地查询，如果没有查询到，则从服务器查询
     *
     * @param type       加载类型
     * @param contacters 联系人id
     * @return 返回查询到的联系人
     */
    public ReturnMessage loadContacters(int type, int[] contacters) {
        // Returns code -1 when there are no ids.
        if (null == contacters || contacters.length <= 0) {
            return new ReturnMessage(-1);
        } else {
            // result starts at -1 and becomes 0 if the local query or the remote query succeeds. A
            // local success followed by a remote failure still gives 0 with only the local
            // contacters.
            ReturnMessage result = new ReturnMessage(-1);
            List<Contacter> list = new ArrayList<>(0);
            // 从本地查询
            ReturnMessage localResult = AppFactory.getDao(ContacterDAO.class).queryContacters(contacters);
            if (localResult.isSuccess()) {

                List<Contacter> listLocal = (List<Contacter>) localResult.body;

                // 合并本地查询的联系人
                list.addAll(listLocal);
                result.errorCode = 0;
                result.body = list;
                if (!ListUtil.isEmpty(listLocal)) {

                    for (Contacter contacter : listLocal) {
                        // removeElement returns a new array without the first occurrence of the
                        // id. For example, with ids {3,7,9} and a local hit for 7, only {3,9} go
                        // to the server. An id listed twice loses only one copy, so it is still
                        // requested.
                        contacters = ArrayUtils.removeElement(contacters, contacter.contacterId);
                    }
                }

            }

            // 从网络查询
            if (null != contacters && contacters.length > 0) {
                // loadContactersBatched saves the fetched contacters to the database but does not
                // put them in the in-memory cache.
                ReturnMessage remoteResult = loadContactersBatched(contacters);
                if (remoteResult.isSuccess()) {
                    List<Contacter> contactersRemote = (List<Contacter>) remoteResult.body;
                    list.addAll(contactersRemote);
                    result.errorCode = 0;
                    result.body = list;
                }
            }
            return result;
        }
    }

    /**
     * 分批次加载联系人
     */
    public ReturnMessage loadContactersBatched(int[] contacters) {
        if (null == contacters || contacters.length <= 0) {
            return new ReturnMessage(-1);
        } else {
            ReturnMessage result = null;

            // Splits the ids into chunks of 100. For 250 ids, times is 2 and mod is 50: two
            // requests cover indices 0–99 and 100–199, then one covers the remaining 50. Exactly
            // 100 ids gives one chunk and no remainder; 99 ids take the single-request branch.
            int count = contacters.length;
            int countPerTime = 100; // 每次获取100个联系人

            int times = count / countPerTime;
            int mod = count % countPerTime;
            if (times > 0) {
                int[] contacterIds;
                int i;
                List<Contacter> results = new ArrayList<>(contacters.length);
                for (i = 0; i < times; i++) {
                    contacterIds = new int[countPerTime];
                    System.arraycopy(contacters, i * countPerTime, contacterIds, 0, countPerTime);
                    result = ContactSyncManager.getInstance().getContacters(contacterIds);
                    // A failed chunk is returned at once. Chunks fetched before it are already
                    // saved to the database, but their contacters are left out of the returned
                    // list.
                    if (!result.isSuccess()) {
                        return result;
                    }

                    // 加载联系人到本地数据库中
                    List<Contacter> body = (List<Contacter>) result.body;
                    AppFactory.getDao(ContacterDAO.class).saveContacterDetails(body);
                    results.addAll(body);
                }

                if (mod > 0) {
                    contacterIds = new int[mod];
                    // After the loop i equals times, so the remainder starts at offset times *
                    // 100.
                    System.arraycopy(contacters, i * countPerTime, contacterIds, 0, mod);
                    result = ContactSyncManager.getInstance().getContacters(contacterIds);
                    if (!result.isSuccess()) {
                        return result;
                    }

                    // 加载联系人到本地数据库中
                    List<Contacter> body = (List<Contacter>) result.body;
                    AppFactory.getDao(ContacterDAO.class).saveContacterDetails(body);
                    results.addAll(body);
                }

                // A new success message carries the combined list from all chunks.
                result = new ReturnMessage();
                result.errorCode = 0;
                result.body = results;
                return result;

            } else {
                // 少于100个联系人直接获取
                result = ContactSyncManager.getInstance().getContacters(contacters);
                if (result.isSuccess()) {
                    // 加载联系人到本地数据库中
                    List<Contacter> body = (List<Contacter>) result.body;
                    AppFactory.getDao(ContacterDAO.class).saveContacterDetails(body);
                }
            }

            return result;
        }
    }

    /**
     * 按分页获取联系人
     */
    public ReturnMessage fetchContacter(int contacterID, int queryType, int page) {
        // Asks for one id; on success the body changes from a list to its first Contacter, or to
        // null when the list is empty.
        ReturnMessage ret = fetchContacters(new int[] { contacterID }, queryType, page);
        if (ret.isSuccess()) {
            List<Contacter> list = (List<Contacter>)ret.body;
            ret.body = (list == null || list.size() <= 0) ? null : list.get(0);
        }
        return ret;
    }

    /**
     * 重新缓存联系人
     */
    public ReturnMessage reloadCache() {
        // The database is read outside the lock; only the swap of the two cache structures is done
        // while holding the instance monitor.
        ReturnMessage ret = AppFactory.getContacterDAO().queryAllContacters();
        synchronized (getInstance()) {
            clear();
            // A failed query with a null body leaves an empty list, so getContacters will not
            // reload again until the list is set to null.
            contacters = ret.body == null ? new ArrayList<Contacter>(0) : (List<Contacter>) ret.body;
            if (contacters != null) {
                contacterById = new SparseArray<>(contacters.size());
                for (Contacter contacter : contacters) {
                    // Later entries with the same contacterId replace earlier ones in the map.
                    contacterById.put(contacter.contacterId, contacter);
                }

                // Sorted after the map is built; Collections.sort uses Contacter's Comparable
                // ordering.
                Collections.sort(contacters);
            }
        }

        return ret;
    }

    /**
     * Synchronized on the instance, the same monitor as reset and the swap in reloadCache.
     */
    public synchronized void cacheContacter(int contacterID, Contacter contacter) {
        if (contacters == null) {
            contacters = new ArrayList<>(0);
        }
        if (contacterById == null) {
            contacterById = new SparseArray<>();
        }
        // Every contacter goes into the map whatever its favorite flag, and caching it ends any
        // loading mark for that id.
        contacterById.put(contacterID, contacter);
        loadingIds.remove(contacterID);

        // Only favorites other than the app user go into the sorted list, and the broadcast is
        // sent only in that case.
        if (contacter.isFavorite && contacter.contacterId != MyApplication.getInstance().getAppUserId()) {
            // indexOf relies on Contacter.equals. A match is replaced in place, and the list is
            // not sorted again. A new entry is appended and then the list is sorted.
            int index = contacters.indexOf(contacter);
            if (index >= 0) {
                contacters.set(index, contacter);
            } else {
                contacters.add(contacter);

                Collections.sort(contacters);
            }
            BroadcastHelper.sendLocalBroadcast(new Intent("com.sellelor.uc.action.newContacter"));
        }
    }

    public synchronized void removeContacter(int contacterID) {
        // Does nothing before the cache has been built.
        if (contacters == null || contacterById == null) return;

        // Removes the contacter from the list only; the map entry stays, so name and avatar
        // lookups keep working.
        Contacter contacter = contacterById.get(contacterID);
        if (contacter != null) {
            contacters.remove(contacter);

            Collections.sort(contacters);
            // The broadcast is sent only when the id was in the map.
            BroadcastHelper.sendLocalBroadcast(new Intent("com.sellelor.uc.action.newContacter"));
        }
    }

    /**
     * 联系人列表存储在ContacterCache本地变量中
     */
    public List<Contacter> getContacters() {
        // The lazy load runs the database query on the calling thread. The live list is returned,
        // not a copy.
        if (contacters == null) {
            reloadCache();
        }
        return contacters;
    }

    /**
     * 获取组织列表信息
     */
    public ReturnMessage getOrganizationList(int orgID, int flags, int page) {
        ReturnMessage result;
        if (orgID > 0) {
            // Requires orgID greater than 0; otherwise returns code 101 without a server call.
            result = ContactSyncManager.getInstance().getOrgList(orgID, flags, page);
        } else {
            LogUtil.e(TAG, "getOrganizationList->param of orgID less than 0");
            result = new ReturnMessage(101);
        }
        return result;
    }

    /**
     * 获取朋友列表
     */
    public ReturnMessage getFriendList() {
        // The four server list methods differ only in the last argument to queryContacters, and
        // each one drops hidden contacters through removeHidden.
        ReturnMessage ret = ContactSyncManager.getInstance().queryContacters(1, 1000, 0, 1);
        return removeHidden(ret);
    }

    /**
     * 获取关注列表
     */
    public ReturnMessage getConcernList() {
        ReturnMessage ret = ContactSyncManager.getInstance().queryContacters(1, 1000, 0, 2);
        return removeHidden(ret);
    }

    /**
     * 云盘用户列表
     */
    public ReturnMessage loadCloudUsers() {
        ReturnMessage ret = ContactSyncManager.getInstance().queryContacters(1, 1000, 0, 3);
        return removeHidden(ret);
    }

    /**
     * 待办相关人列表
     */
    public ReturnMessage loadTaskUsers() {
        ReturnMessage ret = ContactSyncManager.getInstance().queryContacters(1, 1000, 0, 4);
        return removeHidden(ret);
    }

    /**
     * 所有联系人(缓存)
     */
    public ReturnMessage loadAllUsers() {
        List<Contacter> list = getContacters();
        ReturnMessage ret = new ReturnMessage(0);
        // Callers get their own ArrayList, so adding or removing items does not change the cached
        // list; the Contacter objects are shared.
        ret.body = list == null ? new ArrayList<Contacter>(0) : new ArrayList<Contacter>(list);
        return ret;
    }

    /**
     * 从服务器拉取更新的联系人
     */
    public ReturnMessage syncContacters() {
        // Server changes since this stored time are fetched, and the stored time is replaced only
        // after both sync phases succeed.
        long lastSyncTime = PrefsManager.getUserInstance().getLong("last_contactersync_time");
        ReturnMessage ret = null;

        int page = 0;
        long updateTime = 0;  // 更新联系人时间
        int nums;
        do {
            // 分页获取更新的联系人信息
            int count = 200;
            // page is pre-incremented, so the first request is page 1.
            ret = ContactSyncManager.getInstance().syncPage(++page, count, lastSyncTime);
            if (ret.isSuccess()) {
                List<Contacter> contacters = (List<Contacter>) ret.body;
                nums = contacters == null ? 0 : contacters.size();

                // 保存contacters到本地数据库中
                AppFactory.getContacterDAO().mergeContacters(contacters);

                // 整理出新增加的好友id列表，和需要删除的好友id列表
                if (nums > 0) {
                    List<Integer> friendIds = new ArrayList<>(nums / 2);
                    List<Integer> strangerIds = new ArrayList<>(nums / 2);

                    for (Contacter contacter : contacters) {
                        // hiddenFlag 1 sends the id to updateContactFlags with false; every other
                        // id goes with true.
                        if (contacter.hiddenFlag == 1) { // 隐藏用户
                            strangerIds.add(contacter.contacterId);
                        } else {
                            friendIds.add(contacter.contacterId);
                        }
                    }

                    if (!friendIds.isEmpty()) {
                        int len = friendIds.size();
                        int[] ids = new int[len];
                        int index = 0;
                        for (int id : friendIds) {
                            ids[index++] = id;
                        }

                        AppFactory.getContacterDAO().updateContactFlags(ids, true);
                    }

                    if (!strangerIds.isEmpty()) {
                        int len = strangerIds.size();
                        int[] ids = new int[len];
                        int index = 0;
                        for (int id : strangerIds) {
                            ids[index++] = id;
                        }

                        AppFactory.getContacterDAO().updateContactFlags(ids, false);
                    }
                }

                // 以第一页返回的时间作为本次同步时间
                if (page == 1) {
                    // Taken once, from page 1's data field, and saved only after the whole sync
                    // succeeds.
                    updateTime = StringUtil2.toTimestamp(ret.data, System.currentTimeMillis());
                }
            } else {
                LogUtil.e(TAG, "getContactersFromServer->error code:%d", ret.errorCode);
                // A failed page sets nums to 0, which ends the loop.
                nums = 0;
            }

        } while (nums >= 200);

        // 同步更新或删除的联系人
        if (ret.isSuccess()) {
            ReturnMessage ret2 = AppFactory.getContacterDAO().queryContacterIds();
            if (ret2.isSuccess()) {
                int[] contacterIds = (int[]) ret2.body;
                // Second phase: asks the server about contacters already stored locally that have
                // changed since lastSyncTime, and applies the answer with updateContacters.
                ret = ContactSyncManager.getInstance().syncByIds(contacterIds, lastSyncTime);
                if (ret.isSuccess()) {
                    AppFactory.getContacterDAO().updateContacters((Collection) ret.body);
                    // The stored time moves forward only when the id sync succeeds and page 1
                    // produced a time above 0.
                    if (updateTime > 0) { // 重置最后更新联系人时间
                        PrefsManager.getUserInstance().putLong("last_contactersync_time", updateTime);
                    }
                }
            }

            // Reloads when the paged phase returned anything: a non-empty last page or more than
            // one page. A single empty page does not reload, even if syncByIds changed rows.
            if (nums > 0 || page > 1) {
                reloadCache(); // 重新缓存联系人
            }
        }

        return ret;
    }

    /**
     * 新增关注
     */
    public ReturnMessage requestConcern(int userID) {
        ReturnMessage result;
        // Only ids above 0 reach the server; otherwise code 101 is returned. Local state is not
        // changed here.
        if (userID > 0) {
            result = ContactSyncManager.getInstance().requestConcern(userID);
        } else {
            LogUtil.e(TAG, "addConcern->request param is invalid, userID = %d", userID);
            result = new ReturnMessage(101);
        }

        return result;
    }

    /**
     * 批量缓存联系人
     */
    public void cacheContacters(List<Contacter> list, boolean merge) {
        // A null list is ignored. merge picks mergeContacters, otherwise replaceContacters is
        // used.
        if (list == null) return;

        if (merge) {
            AppFactory.getContacterDAO().mergeContacters(list);
        } else {
            AppFactory.getContacterDAO().replaceContacters(list);
        }

        // Each contacter's tags are saved and the contacter is cached, so every favorite in the
        // list adds a list entry and sends a broadcast.
        for (Contacter contacter : list) {
            AppFactory.getContacterDAO().saveTags(contacter.contacterId, contacter.tags);
            cacheContacter(contacter.contacterId, contacter);
        }
    }

    /**
     * 移除关注
     */
    public ReturnMessage removeConcern(int userID) {
        ReturnMessage ret = ContactSyncManager.getInstance().removeConcern(userID);
        // Only on server success: the database flag is cleared and the contacter leaves the sorted
        // list; concernIds is not changed.
        if (ret.isSuccess()) {
            AppFactory.getContacterDAO().updateContactFlag(userID, false);
            removeContacter(userID);
        }

        return ret;
    }

    /**
     * 从本地读取组织并更新到调用页面
     */
    public ReturnMessage getOrgDetailLocal(int orgID) {
        // orgID 0 is accepted here, unlike getOrganizationList, which needs a value above 0.
        if (orgID < 0) {
            LogUtil.e(TAG, "getOrgListFromLocal->param of orgID less than 0");
            return new ReturnMessage(101);
        }

        Map<String, Object> body = new HashMap<>();
        ReturnMessage localResult = AppFactory.getContacterDAO().queryDepartment(orgID);
        if (localResult.isSuccess()) {
            Department mOrganization = (Department) localResult.body;
            // 组织本地访问的依据
            body.put("org_current_info", mOrganization);
        }

        List<Object> orgChildList = new ArrayList<>();
        // 组织下的联系人
        localResult = AppFactory.getContacterDAO().queryStaff(orgID);
        if (localResult.isSuccess()) {
            // Staff come first in the child list, then child departments.
            orgChildList.addAll((List<Contacter>) localResult.body);
        }
        // 子组织
        localResult = AppFactory.getContacterDAO().queryChildDepartments(orgID);
        if (localResult.isSuccess()) {
            orgChildList.addAll((List<Department>) localResult.body);
        }

        body.put("org_child_list", orgChildList);
        // Reuses the last query's ReturnMessage to carry the map. The code is -1 when there are
        // neither staff nor child departments, even if the department record itself was found.
        localResult.body = body;
        localResult.errorCode = orgChildList.size() > 0 ? 0 : -1;
        return localResult;
    }

    /**
     * 从本地读取子组织
     */
    public List<Department> getChildDepartments(int orgID) {
        // Returns null on failure, not an empty list.
        ReturnMessage result = AppFactory.getContacterDAO().queryChildDepartments(orgID);
        if (result.isSuccess()) {
            return (List<Department>) result.body;
        }
        return null;
    }

    /**
     * 生态组织使用
     *
     * @param orgID
     */
    public ReturnMessage getEcosystemList(int orgID, int page) {
        // Always passes true, which becomes server flag 1.
        return fetchOrgList(orgID, true, page);
    }

    /**
     * 获取组织列表信息
     *
     * @param orgID
     */
    public ReturnMessage fetchOrgList(int orgID, boolean containAuthorityOrg) {
        return fetchOrgList(orgID, containAuthorityOrg, 0);
    }

    /**
     * 获取组织列表信息
     */
    public ReturnMessage fetchOrgList(int orgID, boolean flag, int page) {
        ReturnMessage result = null;

        // orgID 0 is allowed. On success, the staff and department lists under the "need_cache_*"
        // keys are saved to the database, but the in-memory cache is not updated.
        if (orgID >= 0) {
            result = ContactSyncManager.getInstance().getOrgList(orgID, flag ? 1 : 0, page);
            if (result.isSuccess()) {
                Map<String, Object> body = (Map<String, Object>) result.body;

                // update the detail info of all staff
                List<Contacter> contacterList = (List<Contacter>) body.get("need_cache_stafflist");
                AppFactory.getContacterDAO().saveContacterDetails(contacterList);

                // update the detail info of all department
                List<Department> departmentList = (List<Department>) body.get("need_cache_deptlist");
                AppFactory.getContacterDAO().saveDepartments(departmentList);
            }
        } else {
            LogUtil.e(TAG, "getOrgListFromServer->param of orgID less than 0");
            result = new ReturnMessage(101);
        }

        return result;
    }

    /**
     * 获取组织成员的Id
     */
    public ReturnMessage fetchStaffIds(int orgId, int flag, int page) {
        ReturnMessage result = null;

        if (orgId >= 0) {
            // On success, the returned id array is saved against orgId; an orgId below 0 gives
            // code 101.
            result = ContactSyncManager.getInstance().getStaffIds(orgId, flag, page);
            if (result.isSuccess()) {
                int[] contacterIds = (int[]) result.body;
                AppFactory.getDao(ContacterDAO.class).saveStaffIds(orgId, contacterIds);
            }
        } else {
            LogUtil.e(TAG, "getStaffIdsFromServer->param of orgID less than 0");
            result = new ReturnMessage(101);
        }

        return result;
    }

    /**
     * 处理联系人关系更新消息
     * 加好友，删好友这种消息
     */
    public ReturnMessage processContacterUpdate(Message msg) {
        // The other party is the receiver when the app user sent the message and the sender when
        // the app user received it. A message involving neither returns a default ReturnMessage
        // and changes nothing, but the broadcast at the end is still sent.
        ReturnMessage result = null;
        if (msg == null) {
            LogUtil.e(TAG, "processContacterUpdateMsg->param of msg is null");
            return new ReturnMessage(101);
        }

        result = new ReturnMessage();
        int userId = MyApplication.getInstance().getAppUserId();
        int senderId = msg.from.userID;
        int receiverId = msg.to.userID;

        // ContacterAdd makes the other party a favorite, fetching them from the server if they are
        // not known locally. ContacterDel clears the flag and removes them from the sorted list.
        if (senderId == userId) { // 即本人发给他人的消息
            Contacter contacter = getContacterDetail(receiverId);
            if (msg.protocolId == ContacterRelationUpdateMessageId.ContacterAdd.getValue()) { // 成为联系人
                if (contacter == null) {
                    ReturnMessage getResult = ContactSyncManager.getInstance().getContacters(new int[]{receiverId});
                    if (getResult.isSuccess() && !ListUtil.isEmpty((List<Contacter>) getResult.body)) {
                        List<Contacter> contactList = (List<Contacter>) getResult.body;
                        contacter = contactList.get(0);
                        AppFactory.getContacterDAO().saveContacter(contacter);
                        AppFactory.getContacterDAO().updateContactFlag(contacter.contacterId, true);
                        // isFavorite is set before cacheContacter so the contacter goes into the
                        // sorted list; the database flag is set separately through
                        // updateContactFlag.
                        contacter.isFavorite = true;
                        cacheContacter(contacter.contacterId, contacter);
                    } else {
                        // Code 176 when the server fetch fails or returns no contacter.
                        result.errorCode = 176;
                    }
                } else { // 已存在于本地存储
                    contacter.isFavorite = true;
                    AppFactory.getContacterDAO().updateContactFlag(contacter.contacterId, true);
                    cacheContacter(receiverId, contacter);

                    result.errorCode = 0;
                }
            } else if (msg.protocolId == ContacterRelationUpdateMessageId.ContacterDel.getValue()) { // 成为普通人
                // A delete for a contacter not known locally leaves the result at its default.
                if (contacter != null) {
                    contacter.isFavorite = false;
                    AppFactory.getContacterDAO().updateContactFlag(contacter.contacterId, false);
                    // The map entry stays, now with isFavorite false; only the list entry is
                    // removed.
                    removeContacter(contacter.contacterId);
                    result.errorCode = 0;
                }
            }
        } else if (receiverId == userId) { // 他人发给本人的消息
            // Same steps as above with the sender as the other party.
            Contacter contacter = getContacterDetail(senderId);
            if (msg.protocolId == ContacterRelationUpdateMessageId.ContacterAdd.getValue()) { // 成为联系人
                if (contacter == null) {
                    ReturnMessage getResult = ContactSyncManager.getInstance().getContacters(new int[]{senderId});
                    if (getResult.isSuccess() && !ListUtil.isEmpty((List<Contacter>) getResult.body)) {
                        List<Contacter> contactList = (List<Contacter>) getResult.body;
                        contacter = contactList.get(0);
                        AppFactory.getContacterDAO().saveContacter(contacter);
                        AppFactory.getContacterDAO().updateContactFlag(contacter.contacterId, true);
                        contacter.isFavorite = true;
                        cacheContacter(contacter.contacterId, contacter);
                    } else {
                        result.errorCode = 176;
                    }
                } else { // 已存在于本地存储
                    contacter.isFavorite = true;
                    AppFactory.getContacterDAO().updateContactFlag(contacter.contacterId, true);
                    cacheContacter(contacter.contacterId, contacter);

                    result.errorCode = 0;
                }
            } else if (msg.protocolId == ContacterRelationUpdateMessageId.ContacterDel.getValue()) { // 成为普通人
                if (contacter != null) {
                    contacter.isFavorite = false;
                    AppFactory.getContacterDAO().updateContactFlag(contacter.contacterId, false);
                    removeContacter(contacter.contacterId);
                    result.errorCode = 0;
                }
            }
        }

        // 发送接收新投递关系消息的通知
        BroadcastHelper.sendLocalBroadcast(new Intent("com.sellelor.uc.action.newContacter"));

        return result;
    }

    /**
     * 处理联系人名片信息更新消息
     */
    public ReturnMessage processCardUpdate(Message msg) {
        ReturnMessage result = null;
        if (msg == null) {
            LogUtil.e(TAG, "processContacterUpdateMsg->param of msg is null");
            return new ReturnMessage(101);
        }

        // update the {ContacterEntity} and send broadcast
        CardUpdateContent content = (CardUpdateContent) msg.content;
        int userId = content.userId;
        int cardVersion = content.cardVersion;

        // 检查本地数据版本(当后台消息处理比较慢时,前台用户更改后解析后台消息时,版本号应该和本地缓存中的版本号一样)
        Contacter contacter = getContacterDetail(userId);
        // Skips the fetch when the local copy is already at or above the message's version. For
        // example, local 7 and message 7 returns code 0 with no request, while message 8 fetches.
        // A message version of 0 or less, or no local copy, always fetches.
        if ((cardVersion > 0) && (contacter != null) && (contacter.cardVersion >= cardVersion)) {
            // 本地已更新
            return new ReturnMessage(0);
        }

        // 从网络中获取更新，并刷新缓存
        result = fetchContacters(new int[]{userId});
        if (result.isSuccess()) {
            int appUserID = MyApplication.getInstance().getAppUserId();
            List<Contacter> listContacter = (List<Contacter>) result.body;
            if (listContacter.size() <= 0) {
                return result;
            }

            Contacter contacterUpdate = listContacter.get(0);
            if (userId == appUserID) {
                UserInfo user = MyApplication.getInstance().getCurrentUser();
                // The current UserInfo is updated in place, so holders of that object see the new
                // card.
                user.copyFrom(contacterUpdate);
            }

            cacheContacter(userId, contacterUpdate);
            // Sends the card-specific broadcast in addition to any newContacter broadcast from
            // caching.
            BroadcastHelper.broadcastCardUpdate(contacterUpdate);
        } else {
            return result;
        }

        return result;
    }

    /**
     * 连接选中的联系人名称为字符串
     */
    public static String joinNames(List<Contacter> list) {
        // Returns "" for a null list; elements must not be null.
        if (list == null) return "";

        StringBuilder sb = new StringBuilder();
        // Joins with "、" the first four names that are non-null and shorter than 25 characters,
        // skipping the others. For example, names "A", null, a 30-character name and "B" give
        // "A、B". The loop stops at the next eligible name after four have been added.
        for (int i = 0, j = 0; i < list.size(); i++) {
            Contacter contacter = list.get(i);
            if (contacter.name != null) {
                if (contacter.name.length() < 25) {
                    if (j < 4) {
                        sb.append(contacter.name);
                        sb.append("、");
                        j++;
                    } else break;
                }
            }
        }

        // Drops the one-character separator left after the last name.
        return sb.length() >= 1 ? sb.substring(0, sb.length() - 1) : sb.toString();
    }

    /**
     * 获取生态组织列表
     */
    public ReturnMessage fetchEcosystemList(int orgId, int page) {
        // Only ids below 0 are rejected, with code 101; the server result is returned without
        // caching.
        if (orgId < 0) {
            LogUtil.e(TAG, "getEcosystemList->param of orgId less than 0");
            return new ReturnMessage(101);
        }
        return ContactSyncManager.getInstance().getEcosystemList(orgId, page);
    }

    /**
     * 通过pbx分机号获取联系人
     *
     * @param extensionNumber 分机号
     */
    public ReturnMessage getContacterByExtension(String extensionNumber) {
        // Looks up the extension as the tag "tag_u_pbx_extension" and then the contacter by the
        // tag's userId. If the tag is found but the contacter is not, the server is asked.
        ReturnMessage ret = AppFactory.getContacterDAO().queryTag("tag_u_pbx_extension", extensionNumber);
        if (ret.isSuccess()) {
            CustomTag tag = (CustomTag) ret.body;
            ret = AppFactory.getContacterDAO().queryContacter(tag.userId);
            if (ret.isSuccess()) {
                return ret;
            }
        }

        // search server
        ret = ContactSyncManager.getInstance().queryByExtension(extensionNumber);
        // The server hit is returned at once, and a background fetch with query type 1 caches that
        // contacter's full details.
        if (ret.isSuccess()) {
            Contacter contacter = (Contacter) ret.body;
            // Copied into a final local so the anonymous Runnable can capture it.
            final int contacterID = contacter.contacterId;
            ThreadPools.executeAsyncTask(new Runnable() {
                @Override
                public void run() {
                    fetchContacters(new int[]{contacterID}, 1);
                }
            });
        }
        return ret;
    }

    /**
     * 通过PBX的分机号码获取联系人
     */
    public ReturnMessage getContacterByPbxNumber(String pbxNumber) {
        // A database hit is returned without touching the in-memory cache.
        ReturnMessage ret = AppFactory.getContacterDAO().queryByPbxNumber(pbxNumber);
        if (ret.isSuccess()) {
            return ret;
        }

        ret = ContactSyncManager.getInstance().queryByExtension(pbxNumber);
        if (ret.isSuccess()) {
            Contacter contacter = (Contacter) ret.body;
            // The server's contacter is saved to the database only, not to memory; a failed save
            // is logged and the server result is still returned.
            ReturnMessage saveResult = AppFactory.getContacterDAO().saveContacter(contacter);

            if (!saveResult.isSuccess()) {
                LogUtil.d(TAG, "getContacterByPbxNumber->save failure, errorCode: %d", saveResult.errorCode);
            }
        }

        return ret;
    }

    /**
     * The contacter whose account is the number or address a call came from or goes to: an
     * address (with '@') is looked up as an email, anything else as a number; each lookup tries the
     * database first and then the server.
     */
    public ReturnMessage getContacterByAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return new ReturnMessage(101);
        }
        // Any string containing '@' takes the email path; anything else, such as "8001", takes the
        // PBX number path.
        return account.indexOf('@') >= 0 ? getContacterByEmail(account) : getContacterByPbxNumber(account);
    }

    /**
     * 通过邮件获取联系人
     */
    public ReturnMessage getContacterByEmail(String email) {
        // 首先从本地获取联系人
        ReturnMessage ret = AppFactory.getContacterDAO().queryByEmail(email);
        if (ret.isSuccess()) {
            return ret;
        }

        // The server lookup goes through queryByExtension with the email; a hit is returned and
        // then fully fetched and cached in the background, as in getContacterByExtension.
        ret = ContactSyncManager.getInstance().queryByExtension(email);
        if (ret.isSuccess()) {
            Contacter contacter = (Contacter) ret.body;
            final int contacterID = contacter.contacterId;
            ThreadPools.executeAsyncTask(new Runnable() {
                @Override
                public void run() {
                    fetchContacters(new int[]{contacterID}, 1);
                }
            });
        }

        return ret;
    }

    /**
     * 通过获取用户列表
     */
    public ReturnMessage getContacterList(int[] contacterIds) {
        if (contacterIds == null || contacterIds.length <= 0) {
            return new ReturnMessage(101);
        }

        ReturnMessage result = AppFactory.getContacterDAO().queryContacters(contacterIds);
        // Local rows are used only when at least as many come back as ids were asked for. For
        // example, 3 ids with 2 rows sends all 3 to the server, which also caches them.
        if (result.isSuccess() && ((List) result.body).size() >= contacterIds.length) {
            return result;
        } else {
            return fetchContacters(contacterIds);
        }
    }

    /**
     * Removes hidden contacters from the message's own list in place through the iterator, which
     * avoids ConcurrentModificationException. A failure or a null body is returned unchanged.
     */
    private ReturnMessage removeHidden(ReturnMessage message) {
        if (message.isSuccess() && message.body != null) {
            List<Contacter> contacters = (List<Contacter>) message.body;
            for (Iterator<Contacter> it = contacters.iterator(); it.hasNext();) {
                Contacter contacter = it.next();
                if (contacter.hiddenFlag == 1) { // 隐藏用户
                    it.remove();
                }
            }

            message.body = contacters;
        }
        return message;
    }
}
