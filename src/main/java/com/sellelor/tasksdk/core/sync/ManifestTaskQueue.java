/*
 * Runs manifest (task group) operations off the calling thread and hands each result to a
 * ListenerDispatcher. Each public method packs its arguments into an opcode and a request id,
 * sometimes with prebuilt ContentValues and an UpdateReturnValue, starts a ManifestAsyncOperation,
 * and returns the id at once. On the worker thread, runOperation switches on the opcode to a
 * private worker method, which reads and writes the local DAOs and, for some opcodes, calls the
 * server through TaskApi or MemberApi. dispatchResult then switches on the same opcode to pick the
 * listener method on the main thread. Some workers also push extra results with request id -1
 * directly from the worker thread.
 */
package com.sellelor.tasksdk.core.sync;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dao.MfMemRelationDao;
import com.sellelor.tasksdk.core.dispatch.ListenerDispatcher;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.MfThirdCreateResult;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.core.entity.comparator.FolderMfComparator;
import com.sellelor.tasksdk.core.entity.internal.FolderInternal;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;
import com.sellelor.tasksdk.core.message.MemberApi;
import com.sellelor.tasksdk.core.message.TaskApi;
import com.sellelor.tasksdk.core.dao2.ManifestDao;
import com.sellelor.tasksdk.util.EntityValues;
import com.sellelor.tasksdk.util.ManifestHelper;
import com.sellelor.tasksdk.util.SyncScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * 描述：异步执行任务组相关的操作，并把结果回调给监听者
 */
public class ManifestTaskQueue implements ManifestDao {

  private static final String TAG = "ManifestTaskQueue";
  /**
   * Every operation is handed to this pool from ThreadPools through executeOnExecutor, so how many
   * operations run at once depends on that pool, not on AsyncTask's own default executor.
   */
  private Executor executor = ThreadPools.threadPoolExecutor;
  /**
   * Receives every dispatched result on the main thread. It also receives the onMfLoad results
   * with request id -1 that notifyManifestChanged sends from the worker thread.
   */
  private ListenerDispatcher callback;

  public ManifestTaskQueue(ListenerDispatcher callback){
    this.callback = callback;
  }

  /**
   * Static, so ids are shared by all ManifestTaskQueue instances. Each public method passes the
   * current value to executeOperation and returns it with a post-increment, so the id a caller
   * gets back is the id the listener receives. Example: with the counter at 5, queryAllManifests
   * starts opcode 1 with id 5, returns 5 and leaves the counter at 6.
   */
  private static int requestCounter = 0;

  /**
   * Opcode 1 runs loadAllManifests and reports through onMfLocalsLoad: smart manifests, folders
   * and manifests as one list, with the archived manifests passed alongside.
   */
  @Override
  public int queryAllManifests() {
    executeOperation(requestCounter, 1);
    return requestCounter++;
  }

  /**
   * Opcode 2 runs createLocalManifest, which saves the manifest and its member relations locally
   * without any server call, and reports through onMfSingleLoad.
   */
  @Override
  public int insertManifest(Manifest manifest, long[] memIds) {
    executeOperation(requestCounter, 2, manifest, memIds);
    return requestCounter++;
  }

  /**
   * Opcode 21 runs buildThirdManifest, which only builds an in-memory manifest with a generated
   * uid and the three third-party values and writes nothing. The result goes to onMfSingleLoad.
   */
  @Override
  public int insertManifestWithTime(Manifest manifest, long[] memIds, long thirdDocId, long docType, long familyId) {
    executeOperation(requestCounter, 21, manifest, memIds, thirdDocId, docType, familyId);
    return requestCounter++;
  }

  /**
   * Opcode 18 runs createManifestInFolder: the manifest is created locally first, then the folder
   * is recorded on the current user's relation row. The result goes to onMfSingleLoad.
   */
  @Override
  public int insertManifestInFolder(Manifest manifest, long[] memIds, Folder folder) {
    executeOperation(requestCounter, 18, manifest, memIds, folder);
    return requestCounter++;
  }

  /**
   * This runs leaveManifest, which removes the current user's relation to the manifest, and
   * reports through onManifestQuery.
   */
  @Override
  public int deleteManifest(String uid) {
    executeOperation(requestCounter, 4, uid);
    return requestCounter++;
  }

  /**
   * Opcode 5 runs loadManifestList, which returns folders and non-archived manifests without smart
   * manifests or to-assign manifests, and reports through onMfLocalListLoad.
   */
  @Override
  public int queryManifestList() {
    executeOperation(requestCounter, 5);
    return requestCounter++;
  }

  /**
   * taskIds reach createManifestWithMembers as its tagNames and are resolved through the task DAO;
   * memberIds are passed to the server unchanged as tagIds.
   */
  @Override
  public int createManifest(String mfName, long[] memberIds, String[] taskIds, Boolean canAccess) {
    // Opcode 22 runs createManifestWithMembers. That method creates the manifest on the server,
    // saves it, and reports through onManifestCreate.
    executeOperation(requestCounter, 22, mfName, memberIds, taskIds, canAccess);
    return requestCounter++;
  }

  /**
   * Opcode 3 writes mf_name on the manifest row through updateManifest with action 3.
   * onMfKeyUpdate receives the UpdateReturnValue carrying the uid and the new title, whatever the
   * outcome.
   */
  @Override
  public int renameManifest(String uid, String title) {
    ContentValues values = new ContentValues();
    values.put("mf_name", title);
    values.put("action_type", (byte) 3);
    UpdateReturnValue<String> value = new UpdateReturnValue<>((byte) 3, uid, title);
    executeOperation(requestCounter, 3, uid, values, value);
    return requestCounter++;
  }

  /**
   * Opcode 10 goes to updateMfProperty, which writes to the current user's relation row, not to
   * the manifest row. Because the action is 6, it replaces the folder uid placed in folder_id here
   * with the folder's internal id before writing. The result goes to onMfNameUpdate.
   */
  @Override
  public int moveManifestToFolder(String uid, String folderId) {
    ContentValues values = new ContentValues();
    values.put("folder_id", folderId);
    values.put("action_type", (byte) 6);
    UpdateReturnValue<String> value = new UpdateReturnValue<>((byte) 6, uid, folderId);
    executeOperation(requestCounter, 10, uid, values, value);
    return requestCounter++;
  }

  /**
   * Opcode 11 goes to updateMfProperty, so order_num is written on the current user's relation row
   * rather than on the manifest. The result goes to onMfDescUpdate.
   */
  @Override
  public int updateManifestOrder(String mfId, long orderNum) {
    ContentValues values = new ContentValues();
    values.put("order_num", orderNum);
    values.put("action_type", (byte) 12);
    UpdateReturnValue<Long> value = new UpdateReturnValue<>((byte) 12, mfId, orderNum);
    executeOperation(requestCounter, 11, mfId, values, value);
    return requestCounter++;
  }

  @Override
  public int updateFolderSortType(String folderUid, int sortType) {
    // This runs reorderFolderManifests and reports through onFolderManifestsSort.
    executeOperation(requestCounter, 23, folderUid, sortType);
    return requestCounter++;
  }

  /**
   * Opcode 17 goes to updateMfProperty, so new_flag is stored on the current user's relation row
   * only. The result goes to onMfKeyUpdate.
   */
  @Override
  public int updateManifestFlag(String mfId, boolean flag) {
    ContentValues values = new ContentValues();
    values.put("new_flag", flag);
    values.put("action_type", (byte) 2);
    UpdateReturnValue<Boolean> value = new UpdateReturnValue<>((byte) 2, mfId, flag);
    executeOperation(requestCounter, 17, mfId, values, value);
    return requestCounter++;
  }

  /**
   * Opcode 6 runs addMembers, which adds the relations and marks the manifest shared.
   * onMfRelationUpdate receives an UpdateReturnValue with action 13 and the requested ids.
   */
  @Override
  public int addManifestMembers(String mfId, long[] memIds) {
    executeOperation(requestCounter, 6, mfId, memIds);
    return requestCounter++;
  }

  /**
   * Opcode 7 runs removeMember with action 14 for the given member. The member's executor
   * assignments in this manifest are cleared too. The result goes to onMfRelationAdd.
   */
  @Override
  public int removeManifestMember(String mfId, long memberId) {
    executeOperation(requestCounter, 7, mfId, memberId);
    return requestCounter++;
  }

  /**
   * Opcode 8 reads the current user's id here on the calling thread, so removeMember deletes that
   * user's own relation with action 17. The result goes to onMfRelationRemove.
   */
  @Override
  public int quitManifest(String mfId) {
    executeOperation(requestCounter, 8, mfId, UserSession.getInstance().getUserId());
    return requestCounter++;
  }

  /**
   * Opcode 9 runs loadMfMembers, which returns the members already available plus any it fetches
   * from the server, and reports through onMFMembersLoad.
   */
  @Override
  public int loadManifestMembers(String mfId) {
    executeOperation(requestCounter, 9, mfId);
    return requestCounter++;
  }

  /**
   * Opcode 13 runs loadManifestDetail, which accepts either a uid or an all-digits internal id and
   * merges in the current user's relation fields. The result goes to onMfLoad.
   */
  @Override
  public int queryManifestDetail(String mfId) {
    executeOperation(requestCounter, 13, mfId);
    return requestCounter++;
  }

  @Override
  public int archiveManifest(String mfId) {
    // archiveManifest and unarchiveManifest share opcode 14 and action 20; they differ only in the
    // is_archived value.
    ContentValues values = new ContentValues();
    // Opcode 14 sends this to updateManifest, which writes is_archived on the manifest row itself,
    // unlike the fields that updateMfProperty writes on the current user's relation row.
    values.put("is_archived", true);
    values.put("action_type", (byte) 20);
    UpdateReturnValue<Boolean> value = new UpdateReturnValue<>((byte) 20, mfId, true);
    executeOperation(requestCounter, 14, mfId, values, value);
    return requestCounter++;
  }

  @Override
  public int unarchiveManifest(String mfId) {
    ContentValues values = new ContentValues();
    values.put("is_archived", false);
    values.put("action_type", (byte) 20);
    UpdateReturnValue<Boolean> value = new UpdateReturnValue<>((byte) 20, mfId, false);
    executeOperation(requestCounter, 14, mfId, values, value);
    return requestCounter++;
  }

  /**
   * Opcode 15 writes manager_id on the manifest row through updateManifest. Because the action is
   * 22, a positive managerId also replaces the member relations with that single id.
   */
  @Override
  public int updateManifestManager(String mfId, long managerId) {
    ContentValues values = new ContentValues();
    values.put("manager_id", managerId);
    values.put("action_type", (byte) 22);
    UpdateReturnValue<Long> value = new UpdateReturnValue<>((byte) 22, mfId, managerId);
    executeOperation(requestCounter, 15, mfId, values, value);
    return requestCounter++;
  }

  /**
   * Deletes the manifest (is_deleted, action 14) through the update of opcode 3, which reports
   * through onMfKeyUpdate.
   */
  public int deleteManifestByUid(String mfId) {
    ContentValues values = new ContentValues();
    values.put("is_deleted", true);
    values.put("action_type", (byte) 14);
    UpdateReturnValue<Boolean> value = new UpdateReturnValue<>((byte) 14, mfId, true);
    executeOperation(requestCounter, 3, mfId, values, value);
    return requestCounter++;
  }

  /**
   * Opcode 19 writes task_order_by on the manifest row through updateManifest. onMfKeyUpdate
   * receives the UpdateReturnValue with the new value.
   */
  @Override
  public int updateManifestTaskOrder(String mfId, int taskOrderBy) {
    ContentValues values = new ContentValues();
    values.put("task_order_by", taskOrderBy);
    values.put("action_type", (byte) 28);
    UpdateReturnValue<Integer> value = new UpdateReturnValue<>((byte) 28, mfId, taskOrderBy);
    executeOperation(requestCounter, 19, mfId, values, value);
    return requestCounter++;
  }

  /**
   * The ids go to loadMembers as member ids. There they are merged, without duplicates, with the
   * manager ids of all the current user's non-archived manifests before one server lookup.
   */
  @Override
  public int queryMembers(long[] memberIds) {
    // This runs loadMembers and reports through onMembersLoad.
    executeOperation(requestCounter, 16, memberIds);
    return requestCounter++;
  }

  /**
   * Opcode 24 runs getConfMemberResult. onMfIdLoad receives inRelId when the current user is in
   * the member list that TaskListenerAPI returns for it, and 0 otherwise.
   */
  @Override
  public int queryConfMember(long inRelId) {
    executeOperation(requestCounter, 24, inRelId);
    return requestCounter++;
  }

  /**
   * 请求任务队列操作
   * @param requestId
   * @param opType 
   * @param params
   */
  private void executeOperation(int requestId, int opType, Object... params) {
    // A new AsyncTask is made for each call because an AsyncTask instance can run only once.
    // params become doInBackground's varargs, so each runOperation case casts them by position, in
    // the order the public method passed them.
    new ManifestAsyncOperation(requestId, opType).executeOnExecutor(executor, params);
  }

  /**
   * 在后台执行单个操作，并把结果分发给回调
   */
  private class ManifestAsyncOperation extends AsyncTask<Object, Void, ReturnData<?>> {
    /**
     * Echoed to the listener, so callers can match each result to the id the public method
     * returned.
     */
    private int requestId;
    /**
     * Selects the worker method in runOperation and the listener method in dispatchResult. The two
     * switches must be changed together, or a result reaches the wrong listener.
     */
    private int opType;

    public ManifestAsyncOperation(int requestId, int opType) {
      this.requestId = requestId;
      this.opType = opType;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    /**
     * Runs on a worker thread of the executor. Every database and network call of an operation
     * happens inside this call.
     */
    @Override
    protected ReturnData<?> doInBackground(Object... params) {
      return runOperation(params);
    }

    /**
     * AsyncTask calls this on the main thread after doInBackground returns, so each listener
     * method reached through dispatchResult runs on the main thread.
     */
    @Override
    protected void onPostExecute(ReturnData<?> result) {
      dispatchResult(result);
    }

    /**
     * 根据操作类型把结果分发给对应的回调
     * @param result
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected void dispatchResult(ReturnData result) {
      // Several opcodes share a listener: 3, 14, 15, 17 and 19 go to onMfKeyUpdate, and 2, 18, 20,
      // 21 and 22 go to onMfSingleLoad. An opcode with no case reaches no listener at all.
      switch (opType) {
        case 1:
          callback.onMfLocalsLoad(requestId, result);
          break;
        case 2:
          callback.onMfSingleLoad(requestId, result);
          break;
        case 3:
          callback.onMfKeyUpdate(requestId, result);
          break;
        case 4:
          callback.onMfKeyLoad(requestId, result);
          break;
        case 5:
          callback.onMfLocalListLoad(requestId, result);
          break;
        case 6:
          callback.onMfRelationUpdate(requestId, result);
          break;
        case 7:
          callback.onMfRelationAdd(requestId, result);
          break;
        case 8:
          callback.onMfRelationRemove(requestId, result);
          break;
        case 9:
          callback.onMFMembersLoad(requestId, result);
          break;
        case 10:
          callback.onMfNameUpdate(requestId, result);
          break;
        case 11:
          callback.onMfDescUpdate(requestId, result);
          break;
        case 12:
          callback.onMfStatusUpdate(requestId, result);
          break;
        case 13:
          callback.onMfLoad(requestId, result);
          break;
        case 14:
          callback.onMfKeyUpdate(requestId, result);
          break;
        case 15:
          callback.onMfKeyUpdate(requestId, result);
          break;
        case 16:
          callback.onMfMemberListLoad(requestId, result);
          break;
        case 17:
          callback.onMfKeyUpdate(requestId, result);
          break;
        case 18:
          callback.onMfSingleLoad(requestId, result);
          break;
        case 19:
          callback.onMfKeyUpdate(requestId, result);
          break;
        case 20:
          callback.onMfSingleLoad(requestId, result);
          break;
        case 21:
        case 22:
          callback.onMfSingleLoad(requestId, result);
          break;
        case 23:
          callback.onMfListLoad(requestId, result);
          break;
        case 24:
          callback.onMfIdLoad(requestId, result);
          break;
      }

      super.onPostExecute(result);
    }

    /**
     * 根据操作类型在后台执行对应的操作
     * @param params
     * @return
     */
    protected ReturnData<?> runOperation(Object... params) {
      // Starts as a ReturnData built with -1, and that is what an opcode with no matching case
      // returns.
      ReturnData<?> result = new ReturnData<>(-1);

      switch (opType) {
        case 1:
          result = loadAllManifests();
          break;
        case 2:
          result = createLocalManifest((Manifest) params[0], (long[])params[1]);
          break;
        // These four opcodes write columns of the manifest row itself. Their params are laid out
        // as uid, ContentValues, UpdateReturnValue.
        case 3:
        case 14:
        case 15:
        case 19:
          result = updateManifest((String) params[0], (ContentValues) params[1], (UpdateReturnValue) params[2]);
          break;
        case 4:
          result = leaveManifest((String)params[0]);
          break;
        case 5:
          result = loadManifestList();
          break;
        case 6:
          result = addMembers((String) params[0], (long[]) params[1]);
          break;
        case 7:
          // Opcode 7 comes from removeManifestMember, whose second argument arrives here as the
          // member id and is removed with action 14. Opcode 8 removes the current user with action
          // 17.
          result = removeMember((String) params[0], (long) params[1], 14);
          break;
        case 8:
          result = removeMember((String) params[0], (long) params[1], 17);
          break;
        case 9:
          result = loadMfMembers((String)params[0]);
          break;
        // These four opcodes write the current user's relation row instead. They use the same uid,
        // ContentValues, UpdateReturnValue layout.
        case 10:
        case 11:
        case 12:
        case 17:
          result = updateMfProperty((String) params[0], (ContentValues) params[1], (UpdateReturnValue) params[2]);
          break;
        case 13:
          result = loadManifestDetail((String)params[0]);
          break;
        case 16:
          result = loadMembers((long[])params[0]);
          break;
        case 18:
          result = createManifestInFolder((Manifest)params[0], (long[]) params[1], (Folder) params[2]);
          break;
        case 20:
          result = createThirdPartyManifest((Manifest)params[0], (long[]) params[1], (long)params[2], (long)params[3], (long)params[4]);
          break;
        case 21:
          // The three long arguments were autoboxed to Long by insertManifestWithTime. The (long)
          // casts unbox them again here.
          result = buildThirdManifest((Manifest)params[0], (long[]) params[1], (long)params[2], (long)params[3], (long)params[4]);
          break;
        case 22:
          // A null canAccess from createManifest fails here on unboxing with
          // NullPointerException.
          result = createManifestWithMembers((String)params[0], (long[]) params[1], (String[]) params[2], (boolean)params[3]);
          break;
        case 23: // 修改文件夹下任务组的排序方式
          // sortType arrives boxed as an Integer from updateFolderSortType and is unboxed by the
          // cast.
          result = reorderFolderManifests((String)params[0], (int)params[1]);
          break;
        case 24:
          result = getConfMemberResult((long)params[0]);
          break;
      }
      return result;
    }
  }

  /**************************************************以下为具体执行方法****************************************************/

  /**
   * 加载所有task group group的数据
   * @return
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private ReturnData<List<ILocal>> loadAllManifests() {
    // Builds one list in this order: smart manifests, then folders, then manifests. The archived
    // manifests go in a second data entry. Any required query that fails returns its code at once
    // with no data, so the listener gets either the whole set or nothing.
    ReturnData result = new ReturnData<>();

    // 加载所有task group的数据
    List irs = new ArrayList<>();

    // 加载智能任务组
    ReturnData<List<SmartManifest>> smartMfResult = DatabaseHelper.getInstance().getSmartManifestDao().findLegacyManifests();
    if (!smartMfResult.isOk()) {
      AppLog.warn(TAG, "smart mf load failed, errCode =%d", smartMfResult.getCode());
      return result.setCode(smartMfResult.getCode());
    }

    List<SmartManifest> smartMfList = smartMfResult.getFirstData();
    long userId = UserSession.getInstance().getUserId();
    // The order settings are read for the current user under the key smart_mf_task_order_by. Each
    // row's keyName holds a number that is matched against the smart manifests' mfType values 6 to
    // 9 below.
    ReturnData<List<UserSetting>> getSmartMfResult = DatabaseHelper.getInstance().getUserSettingDao().getSettingList(userId, "smart_mf_task_order_by");
    if (!getSmartMfResult.isOk()) {
      AppLog.warn(TAG, "smart mf setting load failed, errCode =%d", getSmartMfResult.getCode());
      return result.setCode(getSmartMfResult.getCode());
    }

    // 取出智能任务组的排序规则；
    List<UserSetting> userSettingList = getSmartMfResult.getFirstData();
    // These defaults apply when no setting row exists: 2 for types 6, 7 and 8, and 6 for type 9.
    int allTaskOrderType = 2, ccTaskOrderType = 2, joinTaskOrderType = 2, createTaskOrderType = 6;
    if (userSettingList != null) {
      for (UserSetting userSetting : userSettingList) {
        // Integer.valueOf needs keyName and keyValue to hold decimal integers, or it throws
        // NumberFormatException. KeyNames other than 6 to 9 are ignored.
        switch (Integer.valueOf(userSetting.keyName)) {
          case 6:
            allTaskOrderType = Integer.valueOf(userSetting.keyValue);
            break;
          case 7:
            ccTaskOrderType = Integer.valueOf(userSetting.keyValue);
            break;
          case 8:
            joinTaskOrderType = Integer.valueOf(userSetting.keyValue);
            break;
          case 9:
            createTaskOrderType = Integer.valueOf(userSetting.keyValue);
            break;
        }
      }
    }

    // Example: a single setting row with keyName "7" and keyValue "4" leaves allTaskOrderType at 2
    // and sets ccTaskOrderType to 4. Each smart manifest with mfType 7 then gets orderByType 4,
    // one with mfType 6 gets 2, and other mfTypes keep their own value.
    for (SmartManifest smartManifest : smartMfList) {
      switch (smartManifest.mfType) {
        case 6:
          smartManifest.orderByType = allTaskOrderType;
          break;
        case 7:
          smartManifest.orderByType = ccTaskOrderType;
          break;
        case 8:
          smartManifest.orderByType = joinTaskOrderType;
          break;
        case 9:
          smartManifest.orderByType = createTaskOrderType;
          break;
      }
    }

    // This is the same list as smartMfList, now carrying the order types set above.
    irs.addAll(smartMfResult.getFirstData());

    // false selects the non-archived manifests. The archived ones are queried with true near the
    // end.
    ReturnData<List<Manifest>> getMfListResult =
        DatabaseHelper.getInstance().getManifestDao().queryManifests(UserSession.getInstance().getUserId(), false);
    if (!getMfListResult.isOk()) {
      AppLog.warn(TAG, "mf load failed, errCode =%d", getMfListResult.getCode());
      return result.setCode(getMfListResult.getCode());
    }

    List<Manifest> manifests = getMfListResult.getFirstData();
    List<Manifest> finalManifestList = new ArrayList<>();

    // 处理所有的task group
    for (Manifest manifest : manifests) {
      MfMemRelationDao dao = DatabaseHelper.getInstance().getMfMemRelationDao();
      ManifestInternal account = (ManifestInternal)manifest;
      // 成员数为1时为单人任务组
      ReturnData memIdsResult = dao.getMemberIds(account.internalId);
      if (!memIdsResult.isOk()) {
        AppLog.warn(TAG, "queryMfMemberIdsResult failed, errCode =%d", memIdsResult.getCode());
        return result.setCode(memIdsResult.getCode());
      }

      // Single means exactly one member relation; zero, two or more give false. The cast needs
      // getMemberIds to return a long[] as its first data.
      manifest.isSingle = ((long[]) memIdsResult.getFirstData()).length == 1;
      // 第三方任务组：补充第三方信息，仅保留已使用的
      if (manifest.mfType == 3) {
        ReturnData<MfThirdInternal> mfThirdResult = DatabaseHelper.getInstance().getMfThirdDao()
            .findByMfId(account.internalId);
        // A 604 from the third-party lookup is passed over without logging, and any other failure
        // is logged. In both cases the manifest is still kept, just without thirdId and
        // thirdManagerId.
        if (mfThirdResult.getCode() != 604) {
          if (!mfThirdResult.isOk()) {
            AppLog.warn(TAG, "mfThirdResult get failed, errCode =%d", mfThirdResult.getCode());
          } else {
            manifest.thirdId = mfThirdResult.getFirstData().thirdId;
            manifest.thirdManagerId = mfThirdResult.getFirstData().thirdManagerId;
          }
        }

        // A third-party manifest with isUsed false is left out of the top-level list. It is also
        // left out of every folder's children, because those are filtered from finalManifestList.
        if (manifest.isUsed) {
          finalManifestList.add(manifest);
        }
        continue;
      }
      finalManifestList.add(manifest);
    }

    // 查询文件夹的数据
    ReturnData<List<Folder>> folderResult = DatabaseHelper.getInstance().getFolderDao().listFolders();
    if (!folderResult.isOk()) {
      AppLog.error(TAG, "folder load failed, errCode = %d", folderResult.getCode());
      return result.setCode(folderResult.getCode());
    }

    List<Folder> folderList = folderResult.getFirstData();

    // 加载收集规则
    ReturnData<List<InboxRule>> inboxRuleListResult = TaskSdkManager.getInstance().getInboxRuleDao().queryInboxRules();
    if (!inboxRuleListResult.isOk()) {
      AppLog.error(TAG, "inboxRuleListResult load failed, errCode = %d", inboxRuleListResult.getCode());
      return result.setCode(inboxRuleListResult.getCode());
    }

    // 组装folder的数据
    for (Folder folder : folderList) {
      // When several rules target the same folder, the last one in the rule list wins. Each rule's
      // targetFolder and its uid are dereferenced without a check, so they must be non-null.
      for (InboxRule inboxRule : inboxRuleListResult.getFirstData()) {
        if (inboxRule.targetFolder.uid.equals(folder.uid)) {
          folder.inboxRule = inboxRule;
        }
      }

      // 文件夹类型1和2的排序号设为接近3000年的时间点
      if (folder.folderType == 1L) {
        folder.orderNum = 32503651199000L;
      }
      if (folder.folderType == 2L) {
        folder.orderNum = 32503651199000L;
      }
    }

    // 2. 组装child
    for (Folder folder : folderList) {
      // 遍历计算children属于哪个folder
      List<Manifest> children = ManifestHelper.filterManifestsByFolder(folder, finalManifestList);
      if (CollectionUtils.isEmpty(children)) {
        continue;
      }

      folder.setChildList(children);
    }

    // Folders go after smart manifests and before manifests. A manifest that sits in a folder
    // appears both as that folder's child and at the top level.
    irs.addAll(folderList);

    // 任务组本身
    irs.addAll(finalManifestList);

    // 加载归档任务组列表
    List<Manifest> archmfList = new ArrayList<>();
    // A failure of the archived list is only logged. The call still succeeds, with an empty second
    // list.
    final ReturnData<List<Manifest>> manifestResultData = DatabaseHelper.getInstance().getManifestDao().queryManifests(UserSession.getInstance().getUserId(), true);
    if (!manifestResultData.isOk()) {
      AppLog.warn(TAG, "mf archived list load failed, errCode =%d", manifestResultData.getCode());
    } else {
      archmfList.addAll(manifestResultData.getFirstData());
    }

    return result.setCode(0).setDataArray(irs, archmfList);
  }

  /**
   * Loads folders and non-archived manifests for list display, without smart manifests or archived
   * ones. Unlike loadAllManifests, it drops to-assign manifests, keeps third-party manifests
   * whatever their isUsed value, and returns a single data entry.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private ReturnData<List<ILocal>> loadManifestList() {
    ReturnData result = new ReturnData<>();

    // 加载所有task group的数据
    List irs = new ArrayList<>();
    ReturnData<List<Manifest>> getMfListResult =
        DatabaseHelper.getInstance().getManifestDao().queryManifests(UserSession.getInstance().getUserId(), false);
    if (!getMfListResult.isOk()) {
      AppLog.warn(TAG, "mf load failed, errCode =%d", getMfListResult.getCode());
      return result.setCode(getMfListResult.getCode());
    }

    List<Manifest> manifests = getMfListResult.getFirstData();
    // 过滤 "待认领" 组
    for (Iterator<Manifest> iterator = manifests.iterator(); iterator.hasNext(); ) {
      Manifest manifest = iterator.next();
      // Removing through the iterator is needed here; removing from the list inside a for-each
      // loop would throw ConcurrentModificationException.
      if (manifest.isToAssignMf()) {
        iterator.remove();
      }
    }
    // 处理所有的task group
    for (Manifest manifest : manifests) {
      MfMemRelationDao dao = DatabaseHelper.getInstance().getMfMemRelationDao();
      ManifestInternal account = (ManifestInternal)manifest;

      // 成员数为1时为单人任务组
      ReturnData memIdsResult = dao.getMemberIds(account.internalId);
      if (!memIdsResult.isOk()) {
        AppLog.warn(TAG, "queryMfMemberIdsResult failed, errCode =%d", memIdsResult.getCode());
        return result.setCode(memIdsResult.getCode());
      }

      manifest.isSingle = ((long[]) memIdsResult.getFirstData()).length == 1;
      // isNewFlag is cleared only on the returned objects. Nothing is written back to the
      // database.
      manifest.isNewFlag = false;

      // 第三方任务组：补充第三方信息
      if (manifest.mfType == 3) {
        ReturnData<MfThirdInternal> mfThirdResult = DatabaseHelper.getInstance().getMfThirdDao()
            .findByMfId(account.internalId);
        // On any third-party lookup failure, 604 included, the manifest is still kept. continue
        // only skips the two assignments of the third-party ids.
        if (!mfThirdResult.isOk()) {
          AppLog.warn(TAG, "mfThirdResult get failed, errCode =%d", mfThirdResult.getCode());
          continue;
        }
        manifest.thirdId = mfThirdResult.getFirstData().thirdId;
        manifest.thirdManagerId = mfThirdResult.getFirstData().thirdManagerId;
      }
    }

    // 查询文件夹的数据
    ReturnData<List<Folder>> folderResult = DatabaseHelper.getInstance().getFolderDao().listFolders();
    if (!folderResult.isOk()) {
      AppLog.error(TAG, "folder load failed, errCode = %d", folderResult.getCode());
      return result.setCode(folderResult.getCode());
    }

    List<Folder> folderList = folderResult.getFirstData();

    // 加载收集规则
    ReturnData<List<InboxRule>> inboxRuleListResult = TaskSdkManager.getInstance().getInboxRuleDao().queryInboxRules();
    if (!inboxRuleListResult.isOk()) {
      AppLog.error(TAG, "inboxRuleListResult load failed, errCode = %d", inboxRuleListResult.getCode());
      return result.setCode(inboxRuleListResult.getCode());
    }

    // 组装folder的数据
    for (Folder folder : folderList) {
      // Rules are matched as in loadAllManifests: when several rules target one folder, the last
      // matching rule is kept.
      for (InboxRule inboxRule : inboxRuleListResult.getFirstData()) {
        if (inboxRule.targetFolder.uid.equals(folder.uid)) {
          folder.inboxRule = inboxRule;
        }
      }

      // 文件夹类型1的排序号置为0
      if (folder.folderType == 1L) {
        // Only type 1 gets a fixed order number here. Type 2 keeps its stored orderNum, unlike in
        // loadAllManifests.
        folder.orderNum = 0L;
      }
    }

    // 2. 组装child
    for (Folder folder : folderList) {
      // 遍历计算children属于哪个folder
      List<Manifest> children = ManifestHelper.filterManifestsByFolder(folder, manifests);
      if (CollectionUtils.isEmpty(children)) {
        continue;
      }

      folder.setChildList(children);
    }

    // Folders come first and manifests after them, in one list. Manifests inside a folder appear
    // both as children and at the top level.
    irs.addAll(folderList);

    // 任务组本身
    irs.addAll(manifests);

    return result.setCode(0).setData(irs);
  }

  /**
   * 加载传入成员及所有任务组管理者的信息
   * @param manifestIds
   * @return
   */
  private ReturnData<List<Member>> loadMembers(long[] manifestIds) {
    ReturnData result = new ReturnData<>();
    // 1. 查询当前用户的任务组
    ReturnData<List<Manifest>> getMfListResult =
        DatabaseHelper.getInstance().getManifestDao().queryManifests(UserSession.getInstance().getUserId(), false);
    if (!getMfListResult.isOk()) {
      AppLog.warn(TAG, "getMfListResult failed, errCode =%d", getMfListResult.getCode());
      return result.setCode(getMfListResult.getCode());
    }

    // Example: input {5, 7} with manifests managed by 7 and 9 builds the list 5, 7, 7, 9. The
    // HashSet reduces it to 5, 7 and 9, in no fixed order.
    List<Long> allManeagerIds = new ArrayList<>();
    // 2. 传入的成员id
    for (int index = 0; index < manifestIds.length; index ++) {
      allManeagerIds.add(manifestIds[index]);
    }
    // 遍历任务组，组装所有的管理者ID
    List<Manifest> manifests = getMfListResult.getFirstData();
    for (Manifest manifest : manifests) {
      allManeagerIds.add(manifest.getManagerId());
    }
    // id去重
    Set<Long> ids = new HashSet<>(allManeagerIds);
    allManeagerIds.clear();
    allManeagerIds.addAll(ids);

    // All ids go to the server in one call. A failure returns its code with no data. On success
    // the server's first data becomes the result.
    long[] managerIds = StringUtils2.collectionToLongArray(allManeagerIds);

    ReturnData getMemberResult = MemberApi.getInstance()
        .getMembersByIds(managerIds);
    if (!getMemberResult.isOk()) {
      AppLog.warn(TAG, "requestMemberList failed, errCode =%d", getMemberResult.getCode());
      return result.setCode(getMemberResult.getCode());
    }

    return result.setCode(0).setData(getMemberResult.getFirstData());
  }

  /**
   * 创建本地任务组，并保存成员关系
   * @param manifest
   * @param memIds
   * @return
   */
  private ReturnData<Manifest> createLocalManifest(Manifest manifest, long[] memIds) {
    ReturnData result = new ReturnData<>();

    // 保存到本地数据库
    ManifestInternal manifestInternal = new ManifestInternal(manifest);
    // Every field is filled locally: a new internal id, site and creator from UserSession, manager
    // equal to creator, mfType 1, action 1 and syncState 1. createTime, updateTime and orderNum
    // all take the same current millisecond, so a new manifest's order number is its creation
    // time.
    manifestInternal.internalId = EntityValues.generateInternalId();
    manifestInternal.siteId = UserSession.getInstance().getSiteId();
    manifestInternal.creatorId = UserSession.getInstance().getUserId();
    manifestInternal.managerId = manifestInternal.creatorId;
    manifestInternal.isDeleted = false;
    manifestInternal.isSystemDefault = false;
    manifestInternal.isArchived = false;
    // isShared is decided from memIds before the empty case below puts the creator in, so a
    // manifest created without members stays unshared even though it gets one relation.
    manifestInternal.isShared = !LongArrayUtils.isEmptyLongArray(memIds);
    manifestInternal.mfType = 1;
    manifestInternal.action = 1;
    manifestInternal.syncState = 1;
    manifestInternal.createTime = DateTimeUtils2.currentMillis();
    manifestInternal.updateTime = manifestInternal.createTime;
    manifestInternal.orderNum = manifestInternal.createTime;
    manifestInternal.completeCount = 0;

    // 创建manifest对象实体
    ReturnData newManifest = DatabaseHelper.getInstance()
        .getManifestDao().saveOrUpdate(manifestInternal);
    if (!newManifest.isOk()) {
      return result.setCode(newManifest.getCode());
    }

    // With no ids given, the manager (the creator) becomes the only member. So every manifest
    // created here has at least one relation, and loadAllManifests sees a single-member one as
    // isSingle.
    if (memIds == null || memIds.length <= 0) {
      memIds = new long[1];
      memIds[0] = manifestInternal.getManagerId();
    }

    // Relations are keyed by the new internal id, not by the uid.
    ReturnData saveRelationResult = DatabaseHelper.getInstance().getMfMemRelationDao()
        .addMembers(manifestInternal.internalId, memIds);

    // A failure to save the relation is logged and its code is returned. Otherwise the call
    // returns the saved manifest with the save's code.
    if (!saveRelationResult.isOk()) {
      AppLog.warn(TAG, "save mf member relation failed: %d", saveRelationResult.getCode());
      return result.setCode(saveRelationResult.getCode());
    }

    // The manifest row is saved before the relations. A relation failure therefore leaves the
    // saved row in place and returns only the failure code.
    return result.setCode(newManifest.getCode()).setData(newManifest.getFirstData());
  }

  /**
   * Creates the manifest on the server through TaskApi.createMfThird, then saves three records
   * locally in order: the manifest, its member relations and its third-party record. The first
   * failure returns its code, and the records saved before it stay.
   */
  private ReturnData<Manifest> createThirdPartyManifest(Manifest manifest, long[] memIds, long mThirdDocId, long mDocType, long mFamilyId) {
    ReturnData result = new ReturnData<>();

    // 请求服务器创建任务组对象实体
    ReturnData<MfThirdCreateResult> returnData = TaskApi.getInstance().createMfThird(manifest.mfName,
        manifest.creatorId, memIds, mThirdDocId, mDocType, mFamilyId, manifest.startTime);

    if (!returnData.isOk()) {
      AppLog.warn(TAG, "create mf failed: %d", returnData.getCode());
      return result.setCode(returnData.getCode());
    }

    MfThirdCreateResult finalData = returnData.getFirstData();

    // 1. 保存到本地数据库
    ReturnData<ManifestInternal> mfReturnData = DatabaseHelper.getInstance()
        .getManifestDao().saveOrUpdate(finalData.manifestInternal);
    if (!mfReturnData.isOk()) {
      AppLog.warn(TAG, "save mf failed: %d", mfReturnData.getCode());
      return result.setCode(mfReturnData.getCode());
    }

    ManifestInternal manifestInternal = mfReturnData.getFirstData();

    // 2. 保存到本地数据库
    ReturnData mfMemRelReturnData = DatabaseHelper.getInstance()
        .getMfMemRelationDao().saveAll(finalData.mfMemInternalList, false);
    if (!mfMemRelReturnData.isOk()) {
      AppLog.warn(TAG, "save mf mem list failed: %d", mfMemRelReturnData.getCode());
      return result.setCode(mfMemRelReturnData.getCode());
    }

    // 3. 保存到本地数据库
    ReturnData<MfThirdInternal> mfThirdReturnData = DatabaseHelper.getInstance()
        .getMfThirdDao().saveOrUpdate(finalData.mfThirdInternal);
    if (!mfThirdReturnData.isOk()) {
      AppLog.warn(TAG, "save mf third failed: %d", mfThirdReturnData.getCode());
      return result.setCode(mfThirdReturnData.getCode());
    }

    MfThirdInternal mfThirdInternal = mfThirdReturnData.getFirstData();

    // 重填文档信息
    manifestInternal.thirdId = mfThirdInternal.thirdId;
    manifestInternal.thirdManagerId = mfThirdInternal.thirdManagerId;

    return result.setData(manifestInternal);
  }

  /**
   * 构建第三方任务组实体，无写库操作
   */
  private ReturnData<Manifest> buildThirdManifest(Manifest manifest, long[] memIds, long mThirdDocId, long mDocType, long mFamilyId) {
    ReturnData result = new ReturnData<>();

    // Nothing is saved or sent. generateUid gives a new uid on each call, so two calls with the
    // same manifest give different uids. thirdType takes mDocType and thirdManagerId takes
    // mFamilyId.
    ManifestInternal manifestInternal = new ManifestInternal(manifest);
    manifestInternal.uid = EntityValues.generateUid();
    manifestInternal.memIds = memIds;
    manifestInternal.thirdId = mThirdDocId;
    manifestInternal.thirdType = mDocType;
    manifestInternal.thirdManagerId = mFamilyId;
    return result.setData(manifestInternal);
  }

  private ReturnData<Manifest> createManifestWithMembers(String confName, long[] tagIds, String[] tagNames, boolean canAccess) {
    ReturnData result = new ReturnData<>();
    Map<String, Long> userId;

    // tagNames are task uids looked up through the task DAO, and a failed lookup gives an empty id list
    // rather than an error. The ids sent are the map's values, in the map's iteration order.
    ReturnData<Map<String, Long>> returnData = DatabaseHelper.getInstance().getTaskDao().queryUidMapByUids(tagNames);
    if (!returnData.isOk()) {
      userId = new HashMap<>(0);
    } else {
      userId = returnData.getFirstData();
    }

    // Example: if the lookup maps uid "a" to 11 and "b" to 12, memIds becomes {11, 12} or {12,
    // 11}, depending on the map's order. An empty map sends an empty array.
    long[] memIds = new long[userId.size()];
    int i = 0;
    for (String memberId : userId.keySet()) {
      memIds[i++] =  userId.get(memberId);
    }

    // 请求服务器创建任务组对象实体
    ReturnData returnData2 = TaskApi.getInstance().createMfByTasks(confName, tagIds, memIds, canAccess);
    if (!returnData2.isOk()) {
      AppLog.warn(TAG, "create mf failed: %d", returnData2.getCode());
      return result.setCode(returnData2.getCode());
    }

    // 保存到本地数据库
    ReturnData newManifest = DatabaseHelper.getInstance()
        .getManifestDao().saveOrUpdate((ManifestInternal) returnData2.getFirstData());
    if (!newManifest.isOk()) {
      AppLog.warn(TAG, "save mf failed: %d", newManifest.getCode());
      return result.setCode(newManifest.getCode());
    }
    return result.setData(newManifest.getFirstData());
  }

  /**
   * 创建任务组并加入指定的文件夹
   * @param manifest
   * @param memIds
   * @return
   */
  private ReturnData<Manifest> createManifestInFolder(Manifest manifest, long[] memIds,
      Folder folder) {
    // 1. 创建任务组
    ReturnData createMfResult = createLocalManifest(manifest, memIds);
    if (!createMfResult.isOk()) {
      AppLog.warn(TAG, "create mf failed: %d", createMfResult.getCode());
      return createMfResult;
    }
    // 2. 加入分组
    ReturnData<FolderInternal> folderResult = DatabaseHelper.getInstance().getFolderDao().queryByUid(folder.uid);
    // A failure here returns the already created manifest as data, with the folder query's code.
    // The manifest row and its relations stay saved.
    if (!folderResult.isOk()) {
      AppLog.warn(TAG, "query folder failed: %d", folderResult.getCode());
      return createMfResult.setCode(folderResult.getCode());
    }

    // Only action_type is put here. Because the action is 6, updateMfProperty itself adds
    // folder_id, turning folder.uid into the folder's internal id.
    ContentValues folderValues = new ContentValues();
    folderValues.put("action_type", (byte) 6);
    String mfUid = ((Manifest) createMfResult.getFirstData()).uid;
    ReturnData joinMfToFolderResult = updateMfProperty(mfUid, folderValues,
        new UpdateReturnValue<String>((byte) 6, mfUid, folder.uid));
    // A failed folder update is logged and its code is set, but the created manifest is still
    // returned as data.
    if (!joinMfToFolderResult.isOk()) {
      AppLog.warn(TAG, "update mf folder failed: %d", joinMfToFolderResult.getCode());
      createMfResult = createMfResult.setCode(joinMfToFolderResult.getCode());
    }
    return createMfResult;
  }

  /**
   * 查询任务组，并移除当前用户与该任务组的成员关系
   * @param uid
   * @return
   */
  private ReturnData leaveManifest(String uid) {
    ReturnData result = new ReturnData<>();

    // An empty uid returns code 11 with the uid as data, before any database access.
    if (TextUtils.isEmpty(uid)) {
      AppLog.warn(TAG, "invalid param of uid null");
      return new ReturnData<>(11).setData(uid);
    }

    // 获取Manifest的内部数据
    ReturnData<ManifestInternal> addMfResult = DatabaseHelper.getInstance().getManifestDao().queryByUid(uid);
    if (!addMfResult.isOk()) {
      AppLog.warn(TAG, "query mf failed, mfUid:%s, errCode:%d",
          uid, addMfResult.getCode());

      return result.setCode(addMfResult.getCode());
    }

    ManifestInternal manifestInternal = addMfResult.getFirstData();
    // For a third-party manifest, the third-party record must be found. If that lookup fails, the
    // call stops before any relation is deleted.
    if (manifestInternal.mfType == 3) {
      ReturnData<MfThirdInternal> returnThirdData = DatabaseHelper.getInstance().getMfThirdDao().findByMfId(manifestInternal.internalId);
      if (!returnThirdData.isOk()) {
        AppLog.warn(TAG, "query mf third failed, mfId:%d, errCode:%d",
            manifestInternal.internalId, returnThirdData.getCode());

        return result.setCode(returnThirdData.getCode());
      }
    }

    ReturnData queryMfResult = DatabaseHelper.getInstance().getManifestDao().queryByUid(uid);
    // Deletes the current user's relation with action 14, the same action removeManifestMember
    // passes for another member.
    ReturnData addMfMemResult = DatabaseHelper.getInstance().getMfMemRelationDao().deleteRelation(manifestInternal.internalId,
        UserSession.getInstance().getUserId(), 14);

    // The reported data is the manifest read by the second query. On a failed delete, its code is
    // replaced by the delete's code.
    if (!addMfMemResult.isOk()) {
      return queryMfResult.setCode(addMfMemResult.getCode());
    }

    return queryMfResult;
  }

  /**
   * 更新本地的任务组操作
   * @param uid
   * @param values
   * @param value
   * @return
   */
  private ReturnData updateManifest(String uid, ContentValues values, UpdateReturnValue value) {
    // The UpdateReturnValue is attached before any check, so the listener receives it on every
    // path, failures included, and can tell which uid and action the result belongs to.
    ReturnData result = new ReturnData().setData(value);

    // An empty uid returns code 11 without touching the database.
    if (TextUtils.isEmpty(uid)) {
      AppLog.warn(TAG, "invalid param of uid[%s]", uid);
      return result.setCode(11);
    }

    // 执行更新操作
    ReturnData getRowCountResult = DatabaseHelper.getInstance().getManifestDao().updateByUid(uid, values);
    // Only action 22 (updateManifestManager) goes further: a positive manager_id replaces the member
    // list with that single id. The listener call below runs on the worker thread with requestId
    // -1, and only when replaceMemberIds reports a count above 0.
    if (getRowCountResult.isOk() && value.action == 22) {
      Long addMfmemsId = (Long) value.value;
      // Example: managerId 42 on manifest "u1" looks up u1's internal id and replaces its members
      // with {42}. When replaceMemberIds reports more than 0, onMfRelationUpdate gets an
      // UpdateReturnValue with action 13, "u1" and {42}. A null managerId, or one of 0 or less,
      // skips all of this.
      if (addMfmemsId != null && addMfmemsId > 0) {
        ReturnData<Long> addMfResult = DatabaseHelper.getInstance().getManifestDao().queryInternalId(uid);
        if (!addMfResult.isOk()) {
          AppLog.warn(TAG, "query mf internal id failed, uid = %s, errCode = %d",
              uid, addMfResult.getCode());

          return result.setCode(addMfResult.getCode());
        }
        long mfId = addMfResult.getFirstData();

        // 添加成员关系
        long[] addMemIds = new long[]{addMfmemsId};
        ReturnData<Integer> addMfMemResult = EntityValues.replaceMemberIds(mfId, addMemIds);
        if (!addMfMemResult.isOk()) {
          AppLog.warn(TAG, "add member failed, mfId: %d, memberIds: %s, code: %d",
              mfId, addMfmemsId, addMfMemResult.getCode());

          return result.setCode(addMfMemResult.getCode());
        }

        if (addMfMemResult.getFirstData() > 0) {
          UpdateReturnValue<long[]> addMemResult = new UpdateReturnValue<>((byte) 13,
              uid, new long[]{addMfmemsId});
          ReturnData addMemToMfResult = new ReturnData().setData(addMemResult);

          // This dispatcher comes from TaskSdkManager, not from the callback field given to the
          // constructor.
          TaskSdkManager.getInstance().getListenerDispatcher().onMfRelationUpdate(-1, addMemToMfResult);
        }
      }
    }

    // The returned code is the row update's code. A failure in the manager step returns earlier
    // with that step's code.
    return result.setCode(getRowCountResult.getCode());
  }

  /**
   * 为任务组添加成员
   * @param uid
   * @param mfMemId
   * @return
   */
  private ReturnData<UpdateReturnValue<long[]>> addMembers(String uid, long[] mfMemId) {
    // The action 13 UpdateReturnValue with the requested ids is attached at the start and returned
    // on every path, success or failure.
    UpdateReturnValue<long[]> value = new UpdateReturnValue<>((byte) 13, uid, mfMemId);
    ReturnData result = new ReturnData<UpdateReturnValue<long[]>>().setData(value);

    // Needs a non-empty uid and at least one id. Otherwise the call logs and returns code 11
    // without touching the database.
    if (!TextUtils.isEmpty(uid) && mfMemId != null && mfMemId.length > 0) {
      // 获取任务组的内部id
      ReturnData<Long> addMfResult = DatabaseHelper.getInstance().getManifestDao().queryInternalId(uid);
      if (!addMfResult.isOk()) {
        AppLog.warn(TAG, "query mf internal id failed, uid = %s, errCode = %d",
            uid, addMfResult.getCode());

        return result.setCode(addMfResult.getCode());
      }
      long mfId = addMfResult.getFirstData();

      // 添加成员关系
      ReturnData addMfMemResult = DatabaseHelper.getInstance().getMfMemRelationDao().addMembers(mfId, mfMemId);
      if (!addMfMemResult.isOk()) {
        return result.setCode(addMfMemResult.getCode());
      }

      // 添加成员后，任务组改为共享
      ReturnData<ManifestInternal> findMfResult = DatabaseHelper.getInstance().getManifestDao().queryByUid(uid);
      if (findMfResult.isOk()) {
        ManifestInternal mfInternal = findMfResult.getFirstData();
        // Only when the manifest was not yet shared: the flag is set and notifyManifestChanged
        // sends the reloaded manifest to onMfLoad with request id -1, from this worker thread.
        if (!mfInternal.isShared) {
          // 修改当前的任务组为共享
          ContentValues values = new ContentValues();
          values.put("is_shared", true);

          ReturnData updateShareResult = DatabaseHelper.getInstance()
              .getManifestDao().updateByUid(uid, values, false);
          if (updateShareResult.isOk()) {
            notifyManifestChanged(uid);
          } else {
            AppLog.warn(TAG, "update mf.isShared property failed: %d",
                updateShareResult.getCode());
          }
        }
      } else {
        AppLog.warn(TAG, "query mf failed, can't check mf.isShared property: %d",
            findMfResult.getCode());
      }
      ContentValues values = new ContentValues();
      values.put("is_shared", true);

      ReturnData updateSharedResult = DatabaseHelper.getInstance()
          .getManifestDao().updateByUid(uid, values, false);
      if (!updateSharedResult.isOk()) {
        AppLog.warn(TAG, "update shared prop of mf failed: %d", updateSharedResult.getCode());
      }

      // Code 0 is returned once the relations are saved, even when a shared-flag update failed and
      // was only logged.
      return result.setCode(0);
    }

    AppLog.warn(TAG, "invalid param of mfId = %s, memberIds = %s", uid,
        StringUtils2.joinLongs(mfMemId));
    return result.setCode(11);
  }

  /**
   * 移除任务组成员
   * @param uid
   * @return
   */
  private ReturnData<MfMemRelation> removeMember(String uid, long mfMemId, int action) {
    ReturnData result = new ReturnData<>();

    // Needs a non-empty uid and a positive member id. Otherwise the call logs and returns code 11.
    if (!TextUtils.isEmpty(uid) && mfMemId > 0) {
      // 根据uid,查询任务组的内部ID
      ReturnData<Long> getMfIdResult = DatabaseHelper.getInstance().getManifestDao().queryInternalId(uid);
      if (!getMfIdResult.isOk()) {
        AppLog.warn(TAG, "query mf internal id failed, uid = %s, errCode = %d",
            uid, getMfIdResult.getCode());

        return result.setCode(getMfIdResult.getCode());
      }
      long mfId = getMfIdResult.getFirstData();

      // action is 14 when coming from removeManifestMember and 17 from quitManifest. It is passed
      // to deleteRelation as is.
      ReturnData updateResult2 = DatabaseHelper.getInstance()
          .getMfMemRelationDao().deleteRelation(mfId, mfMemId, action);

      if (!updateResult2.isOk()) {
        return result.setCode(updateResult2.getCode());
      }

      // 根据任务组内部ID,获取这个任务组的相关成员的IDs
      ReturnData getMemIdsResult = DatabaseHelper.getInstance().getMfMemRelationDao()
          .getMemberIds(mfId);
      // A failed member-id query only skips the shared check. The removal still succeeds and the
      // executor reset below still runs.
      if (getMemIdsResult.isOk()) {
        long[] memIds = (long[]) getMemIdsResult.getFirstData();
        // Fewer than two remaining members, or a null array, makes the manifest private. Example:
        // removing one of two members leaves one id, length 1, so is_shared becomes false and
        // onMfLoad gets the reloaded manifest with id -1.
        if (memIds == null || memIds.length < 2) {
          // 当前的任务组不是共享的任务组
          ContentValues values = new ContentValues();
          values.put("is_shared", false);

          // 修改当前的任务组为私有的
          ReturnData updateShareResult = DatabaseHelper.getInstance()
              .getManifestDao().updateByUid(uid, values, false);
          if (updateShareResult.isOk()) {
            notifyManifestChanged(uid);
          } else {
            AppLog.warn(TAG, "update mf.isShared property failed: %d",
                updateShareResult.getCode());
          }
        }
      } else {
        AppLog.warn(TAG, "query mf memberIds failed, can't check mf.isShared property: %d",
            getMemIdsResult.getCode());
      }

      // 同时清除该成员在此任务组的任务和子任务上的执行人
      DatabaseHelper.getInstance().getTaskDao().resetExecutorTasks(mfId, mfMemId);
      // Neither reset's result is checked, so neither can change the returned code.
      DatabaseHelper.getInstance().getSubTaskDao().resetExecutorByMf(mfId, mfMemId);

      // The data names the manifest uid and the removed member id. The code is the relation
      // delete's code, because the later steps cannot change it.
      MfMemRelation mfMemberRel = new MfMemRelation(uid, mfMemId);
      return result.setCode(updateResult2.getCode()).setData(mfMemberRel);
    }

    AppLog.warn(TAG, "invalid param of mfId = %s, memberId = %d", uid, mfMemId);
    return result.setCode(11);
  }

  /**
   * 通知Manifest发生变化
   * @param uid
   */
  private void notifyManifestChanged(String uid) {
    // 加载任务组详情，并通知回调
    ReturnData<Manifest> getMfResult = loadManifestDetail(uid);
    // loadManifestDetail also merges the current user's relation fields, so the manifest sent
    // carries that user's folder, order and flags. A failed load is logged at info level and
    // nothing is sent.
    if (!getMfResult.isOk()) {
      AppLog.info(TAG, "query mf by uid[%s] failed: %d", uid, getMfResult.getCode());
      return;
    }

    Manifest manifest = getMfResult.getFirstData();
    // Called from worker methods, so this onMfLoad runs on the worker thread with request id -1.
    // Listeners cannot match it to any id a public method returned.
    this.callback.onMfLoad(-1,
        new ReturnData<>(0, manifest));
  }

  /**
   * 加载任务组的成员
   * @param mfUid
   * @return
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private ReturnData<List<Member>> loadMfMembers(String mfUid) {
    ReturnData result = new ReturnData<>();

    if (TextUtils.isEmpty(mfUid)) {
      AppLog.warn(TAG, "invalid param of mfId = %s", mfUid);
      return result.setCode(11);
    }

    // Resolves the uid to the internal id, because member relations are keyed by it. A failure
    // returns its code with no data.
    ReturnData<Long> addMfResult = DatabaseHelper.getInstance().getManifestDao().queryInternalId(mfUid);
    if (!addMfResult.isOk()) {
      AppLog.warn(TAG, "query mf internal id failed, uid = %s, errCode = %d",
          mfUid, addMfResult.getCode());

      return result.setCode(addMfResult.getCode());
    }
    long mfId = addMfResult.getFirstData();
    AppLog.info(TAG, "query mfInternalId = %d by mfUid = %s", mfId, mfUid);
    // 1. 根据任务组查询成员
    ReturnData<List> queryMfMemberIdsResult = DatabaseHelper.getInstance().getMfMemRelationDao()
        .getMemberList(mfId);
    if (!queryMfMemberIdsResult.isOk()) {
      return result.setCode(queryMfMemberIdsResult.getCode());
    }

    // getMemberList returns two lists. The first holds member objects and becomes the result. The
    // second holds ids that still need a server lookup.
    List onLineIds = queryMfMemberIdsResult.getData(0);
    List memberIds = queryMfMemberIdsResult.getData(1);
    // With no ids left to fetch, no server call is made.
    if (memberIds.isEmpty()) {
      // 无需从服务器获取的成员
      return result.setCode(0).setData(onLineIds);
    }

    // 2. 根据成员Id从服务器查询Member
    long[] idsOffline = StringUtils2.collectionToLongArray(memberIds);
    ReturnData<List<Member>> getServerResult = MemberApi.getInstance().getMembersByIds(idsOffline);
    // A server failure, like the empty answer below, still returns code 0 with the first list, so
    // callers get a partial member list rather than an error.
    if (!getServerResult.isOk()) {
      AppLog.warn(TAG, "get member from server failed: %d",
          getServerResult.getCode());

      // 容错处理，直接返回已有的成员
      return result.setCode(0).setData(onLineIds);
    }

    List<Member> members = getServerResult.getFirstData();
    if (members.isEmpty()) {
      // 容错处理，直接返回已有的成员
      AppLog.warn(TAG, "not found member for memberIds: %s", StringUtils2.joinLongs(idsOffline));
      return result.setCode(0).setData(onLineIds);
    }

    // 3. 把用户信息保存到本地
    DatabaseHelper.getInstance().getMemberDao()
        .saveMembers(members);

    // Example: two members in the first list and three fetched give five members, the first list's
    // members first.
    onLineIds.addAll(members);
    return result.setCode(0).setData(onLineIds);
  }

  /**
   * 更新任务组里关于用户的状态
   * @param mfUid
   * @param values
   * @return
   */
  private ReturnData<UpdateReturnValue> updateMfProperty(String mfUid, ContentValues values,
      UpdateReturnValue value) {
    ReturnData result = new ReturnData<>();
    // The UpdateReturnValue is attached first, so every return path, failures included, carries it
    // to the listener.
    result.setData(value);

    if (TextUtils.isEmpty(mfUid)) {
      AppLog.warn(TAG, "invalid param of mfId = %s", mfUid);
      return result.setCode(11);
    }

    // 获取任务组的内部id
    ReturnData<Long> addMfResult = DatabaseHelper.getInstance().getManifestDao().queryInternalId(mfUid);
    if (!addMfResult.isOk()) {
      AppLog.warn(TAG, "query mf internal id failed, uid = %s, errCode = %d",
          mfUid, addMfResult.getCode());

      return result.setCode(addMfResult.getCode());
    }
    long mfId = addMfResult.getFirstData();
    // Only the current user's relation row is changed, for every opcode routed here, so these
    // values never affect other members' rows.
    long memId = UserSession.getInstance().getUserId();

    // 只操作当前登录用户的任务组成员关系
    if (value.action == 6) {
      // moveManifestToFolder put the folder uid string into folder_id. This overwrites it, in the
      // caller's ContentValues, with the folder's internal id, or with 0 when the uid is empty.
      String mfmemFolderId = (String) value.value;
      long folderInternalId = 0;
      // 传入分组id时，为归集操作
      if (!TextUtils.isEmpty(mfmemFolderId)) {
        // Example: folder uid "f1" with internal id 8 puts folder_id 8. An empty uid puts 0. A
        // failed lookup returns its code and nothing is written.
        ReturnData<Long> folderResult = DatabaseHelper.getInstance().getFolderDao().queryInternalId(mfmemFolderId);
        if (!folderResult.isOk()) {
          AppLog.warn(TAG, "query folder internal id failed, uid = %s, errCode = %d", mfmemFolderId, folderResult.getCode());
          return result.setCode(folderResult.getCode());
        }
        folderInternalId = folderResult.getFirstData();
      }
      values.put("folder_id", folderInternalId);
    }

    // All values, action_type included, go to updateRelation as one set. The returned code is that
    // update's code.
    ReturnData mfMemResult = DatabaseHelper.getInstance()
        .getMfMemRelationDao().updateRelation(mfId, memId, values);

    return result.setCode(mfMemResult.getCode());
  }

  /**
   * 按指定的排序方式重排文件夹下的任务组，沿用原有的排序号
   * @param folderUid
   * @param sortType
   * @return
   */
  private ReturnData<List<Manifest>> reorderFolderManifests(String folderUid, int sortType) {
    ReturnData result = new ReturnData<>();

    // An empty folder uid returns code 11 before any database access.
    if (TextUtils.isEmpty(folderUid)) {
      AppLog.warn(TAG, "invalid param of folderUid");
      return result.setCode(11);
    }

    // 通过文件夹uid获取id
    ReturnData<Long> getFolderIdResult = DatabaseHelper.getInstance().getFolderDao()
        .queryInternalId(folderUid);
    if (!getFolderIdResult.isOk()) {
      AppLog.warn(TAG, "query folder id failed, uid = %s, errCode = %d",
          folderUid, getFolderIdResult.getCode());

      return result.setCode(getFolderIdResult.getCode());
    }
    long folderId = getFolderIdResult.getFirstData();

    // 查询文件夹下的任务组
    ReturnData<List<Manifest>> getFolderMfResult = DatabaseHelper.getInstance().getManifestDao()
        .queryManifestsInFolder(UserSession.getInstance().getUserId(), folderId);
    if (!getFolderMfResult.isOk()) {
      AppLog.warn(TAG, "query folder mf internal failed, id = %d, errCode = %d",
          folderId, getFolderMfResult.getCode());

      return result.setCode(getFolderMfResult.getCode());
    }
    // Keeps the set of order numbers the folder already uses and only reassigns them. The
    // manifests are first sorted with FolderMfComparator(0) and their orderNum values taken in
    // that order. They are then sorted by sortType and given the same numbers position by
    // position.
    List<Manifest> manifestList = getFolderMfResult.getFirstData();
    FolderMfComparator comparator = new FolderMfComparator(0);
    Collections.sort(manifestList, comparator);

    long[] orderNumList = new long[manifestList.size()];
    int index = 0;
    for (Manifest manifest : manifestList) {
      orderNumList[index] = manifest.orderNum;
      index++;
    }

    // Example: sorted with mode 0 the manifests are A, B, C with orderNum 300, 200 and 100. If
    // sortType orders them C, A, B, then C gets 300, A 200 and B 100.
    comparator = new FolderMfComparator(sortType);
    Collections.sort(manifestList, comparator);

    index = 0;
    for (Manifest manifest : manifestList) {
      manifest.orderNum = orderNumList[index++];

      ContentValues values = new ContentValues();
      values.put("order_num", manifest.orderNum);
      values.put("action_type", (byte) 12);

      // Each number is written to the current user's relation row with action 12, the same action
      // updateManifestOrder uses. The in-memory orderNum is changed before the write.
      ReturnData updateResult = DatabaseHelper.getInstance().getMfMemRelationDao()
          .updateRelation(((ManifestInternal)manifest).internalId,
              UserSession.getInstance().getUserId(), values);

      // A failure stops the loop. Manifests before it keep their new numbers in the database; the
      // ones after it do not get theirs.
      if (!updateResult.isOk()) {
        AppLog.warn(TAG, "update mf order failed, id = %d, errCode = %d",
            ((ManifestInternal)manifest).internalId, updateResult.getCode());

        return result.setCode(updateResult.getCode());
      }
    }

    // The list is returned in sortType order, with the reassigned order numbers.
    return result.setData(manifestList).setCode(0);
  }

  /**
   * 根据uid获取一个task group的manifest
   * @param mfId
   * @return
   */
  private ReturnData<Manifest> loadManifestDetail(String mfId) {
    ReturnData result = new ReturnData<>();

    // An empty id returns code 11 before any database access.
    if (TextUtils.isEmpty(mfId)) {
      AppLog.warn(TAG, "invalid param of mfId = %s", mfId);
      return result.setCode(11);
    }

    // mfId为全局id时，按全局id查询
    ReturnData<ManifestInternal> getMfResult;
    // An id made only of digits is read as an internal id, parsed through
    // StringUtils2.parseLongOrDefault with 0L as the default. Any other id is read as a uid.
    if (SyncScheduler.isDigitsId(mfId)) {
      getMfResult = DatabaseHelper.getInstance().getManifestDao()
          .queryByInternalId(StringUtils2.parseLongOrDefault(mfId, 0L));
    } else {
      getMfResult = DatabaseHelper.getInstance().getManifestDao().queryByUid(mfId);
    }

    if (!getMfResult.isOk()) {
      AppLog.warn(TAG, "query manifest internal failed: %d, mfId: %s",
          getMfResult.getCode(), mfId);

      return result.setCode(getMfResult.getCode());
    }

    ManifestInternal manifestInternal = getMfResult.getFirstData();
    // A missing third-party record is only logged. The manifest is still returned, without those
    // two ids.
    if (manifestInternal.mfType == 3) {
      ReturnData<MfThirdInternal> returnThirdData = DatabaseHelper.getInstance().getMfThirdDao().findByMfId(manifestInternal.internalId);
      if (!returnThirdData.isOk()) {
        AppLog.warn(TAG, "mfThirdResult get failed, errCode =%d", returnThirdData.getCode());
      } else {
        // 重填文档信息
        manifestInternal.thirdId = returnThirdData.getFirstData().thirdId;
        manifestInternal.thirdManagerId = returnThirdData.getFirstData().thirdManagerId;
      }
    }

    // The current user's relation is required. Without it the call fails with that code, even
    // though the manifest row exists.
    ReturnData<MfMemInternal> getRelResult = DatabaseHelper.getInstance()
        .getMfMemRelationDao().getRelation(manifestInternal.internalId,
            UserSession.getInstance().getUserId());

    if (!getRelResult.isOk()) {
      AppLog.warn(TAG, "query mfMem internal failed: %d", getRelResult.getCode());

      return result.setCode(getRelResult.getCode());
    }

    MfMemInternal mfMemInternal = getRelResult.getFirstData();
    // Folder uid, order number and both flags come from the current user's relation row and
    // replace the values on the manifest object. isNotDisturb takes the relation's isDisturb value
    // as it is.
    manifestInternal.folderUid = mfMemInternal.folderUid;
    manifestInternal.orderNum = mfMemInternal.orderNum;
    manifestInternal.isNotDisturb = mfMemInternal.isDisturb;
    manifestInternal.isNewFlag = mfMemInternal.isNewFlag;

    return result.setCode(0).setData(manifestInternal);
  }

  /**
   * The code is always 0. The data is inRelId or 0, as checkConfMember decides.
   */
  private ReturnData<Long> getConfMemberResult(long inRelId) {
    return new ReturnData<>(0, checkConfMember(inRelId));
  }

  /**
   * 当前用户是会议成员时返回会议id，否则返回0
   * @param inRelId
   */
  private Long checkConfMember(long inRelId) {
    // A null list from getConfMem counts as not being a member. Example: getConfMem(77) returning
    // {3, 5} with current user 5 gives 77; with user 4 it gives 0. When inRelId is 0, both
    // outcomes return 0.
    long users[] = TaskListenerAPI.instance().getConfMem(inRelId);
    if (users != null) {
      for (int index = 0; index < users.length; index++) {
        // The current user id is read again on each comparison, and the first match returns at
        // once.
        if (users[index] == UserSession.getInstance().getUserId()) {
          return inRelId;
        }
      }
    }
    return 0L;
  }
}
