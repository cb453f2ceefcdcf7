/*
 * Holds task-list helpers for a smart-manifest list screen. matchesSmartRule tests a task against
 * a manifest's filter rule. The create*Category methods derive the group key a task falls under,
 * which the map helpers use to collect ids, rename categories and flatten a category-to-tasks map
 * into a sorted list of headers and rows. parseCategories builds such a map from a JSON array.
 * Other helpers classify manifests by mfType, map sort and filter codes to string resources,
 * resolve task ids and size views.
 */
package com.sellelor.tasksdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.SmartFilterRule;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskAction;
import com.sellelor.tasksdk.core.entity.TopCategory;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskNotifyInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * task utilities
 */
public class TaskUtil {
  /**
   * Tag passed to each AppLog call in this class.
   */
  private static final String logTag = "q";

  /**
   * 判断task是否匹配给定的智能清单
   * @param task 待判断的task
   * @param smartMf 所属智能清单，不可为空
   * @return true匹配，false不匹配
   * @note task与smartMf的匹配规则具体是指smartMf.smartRule中的属性匹配
   */
  public static boolean matchesSmartRule(Task task, SmartManifest smartMf) {
    if (task == null || smartMf == null) {
      AppLog.warn(logTag, "invalid param of task or smartMf empty: %s, %s", task, smartMf);
      return false;
    }
    SmartFilterRule filterRule = smartMf.getSmartRule();
    if (filterRule == null) {
      AppLog.warn(logTag, "invalid filter rule for smartMf: %s", smartMf);
      return false;
    }

    // Each condition has an off value: the id and time conditions apply only when above 0,
    // completion only when 0 or more, and star only when true.
    long filterCreator = filterRule.getCreatorIdCondition();
    long filterExecutor = filterRule.getExecutorIdCondition();
    long filterStartTime = filterRule.getStartTimeCondition();
    long filterEndTime = filterRule.getEndTimeCondition();
    byte filterIsComplete = filterRule.getCompleteCondition();
    long filterMfId = filterRule.getMfIdCondition();
    boolean filterStar = filterRule.isStar();
    boolean filterExpired = filterRule.isShowExpired();

    // creatorId条件为过滤条件，必须与之相同才行
    if (filterCreator > 0 && task.creatorId != filterCreator) {
      return false;
    }
    // executorId条件为过滤条件，必须与之相同才行
    if (filterExecutor > 0 && task.executorId != filterExecutor) {
      return false;
    }
    // startTime为过滤条件，task.deadline不得早于startTime，除非显示逾期任务且task已逾期
    if (filterStartTime > 0 && task.deadline < filterStartTime) {
      if (filterExpired && isExpired(task.deadline)) {
        // 逾期任务特殊处理
      } else {
        return false;
      }
    }
    // endTime为过滤条件，必须大于等于task.deadline才行
    if (filterEndTime > 0 && task.deadline > filterEndTime) {
      return false;
    }
    // isStar为过滤条件，必须与之相同才行
    if (filterStar && !task.isStar) {
      return false;
    }
    // isComplete为过滤条件，必须与之相同才行
    if (filterIsComplete >= 0 && task.getIsCompleteInt() != filterIsComplete) {
      return false;
    }
    // 非TaskInternal类型的task无需判断mfId过滤条件
    // filterMfId为过滤条件，必须与之相同才行
    return !(task instanceof TaskInternal) || filterMfId <= 0 || ((TaskInternal) task).internalMfId == filterMfId;
  }

  /**
   * 给定时间戳是否已经过期
   * @param milliSecond 给定时间戳
   * @return true已过期，false未过期
   */
  public static boolean isExpired(long milliSecond) {
    // Zero or negative timestamps mean no deadline, so they never count as expired.
    if (milliSecond <= 0) {
      return false;
    }
    return milliSecond < DateTimeUtils2.todayStartMillis();
  }


  /**
   * 根据筛选规则创建填充新分组
   * @param task 待填充的task
   * @param filterRule 筛选规则
   * @return 填充后的新分组
   */
  public static Category createCategory(Task task, SmartFilterRule filterRule) {
    Category category;
    if (filterRule == null) {
      category = TaskUtil.createMfCategory(task);
    } else {
      // The flags are tested in this order, so when several are set, grouping by manifest wins
      // over grouping by start time, which wins over grouping by executor.
      if (filterRule.isGroupByMf()) {
        category = TaskUtil.createMfCategory(task);
      } else if (filterRule.isGroupByConf()) {
        category = TaskUtil.createStartTimeCategory(task);
      } else if (filterRule.isGroupByExecutor()) {
        category = TaskUtil.createExecutorCategory(task);
      } else {
        // The default groups by deadline day: the day start is both id and name, and also the sort
        // key when a deadline exists.
        long startTime = DateTimeUtils2.startOfDayMillis(task.deadline);
        if (task.deadline > 0) {
          // For example, deadlines at 09:00 and 17:00 on the same day share one day start and so
          // fall into the same category.
          category = new Category(String.valueOf(startTime), String.valueOf(startTime), (byte) 2, startTime, false);
        } else {
          // 无截止时间的分组排在最后
          category = new Category(String.valueOf(startTime), String.valueOf(startTime), (byte) 2, 32503651199000L, false);
        }
      }
    }

    return category;
  }

  /**
   * 根据分组的thirdTime创建顶级分组
   * @param category 分组
   * @return 新建的顶级分组
   */
  public static TopCategory toTopCategory(Category category) {
    return TaskUtil.createTopCategory(category);
  }

  public static TopCategory createTopCategory(Category category) {
    // Id, name and sort key all come from the category's thirdTime, so categories with equal
    // thirdTime give equal-looking top categories.
    return new TopCategory(String.valueOf(category.thirdTime), String.valueOf(category.thirdTime), (byte) 0, category.thirdTime);
  }

  public static Category createMfCategory(Task task) {
    // The start time is divided by 1000, cut to its day start in seconds and multiplied back to
    // milliseconds, so any time within a day yields that day's midnight value.
    return new Category(task.mfId, task.mfName, (byte) 1, task.getMfOrderNum(), false, task.thirdId, DateTimeUtils2.startOfDaySeconds(task.startTime / 1000) * 1000, task.thirdManagerId);
  }

  public static Category createStartTimeCategory(Task task) {
    // Differs from createMfCategory only in the type code and in sorting by the raw start time
    // rather than the manifest order number.
    return new Category(task.mfId, task.mfName, (byte) 5, task.startTime, false, task.thirdId, DateTimeUtils2.startOfDaySeconds(task.startTime / 1000) * 1000, task.thirdManagerId);
  }

  public static Category createExecutorCategory(Task task) {
    // A positive executor id is used both as the label and as the sort key.
    if (task.executorId > 0) {
      return new Category(String.valueOf(task.executorId), String.valueOf(task.executorId), (byte) 3, task.executorId, false);
    }
    // 没有负责人时，总是最后才展示
    return new Category(String.valueOf(task.executorId), String.valueOf(task.executorId), (byte) 3, Long.MAX_VALUE, false);
  }

  /**
   * collect data ids, null entries are skipped
   * @param dataList data list
   * @return data ids
   */
  public static long[] collectDataIds(List<? extends Internal> dataList) {
    // A null list yields an empty array rather than null.
    if (dataList == null) {
      return new long[0];
    }
    int i = 0;
    // The array keeps the list's length, so each skipped null entry leaves a 0 slot at the end
    // instead of shrinking the result.
    long[] result = new long[dataList.size()];
    for (Internal data : dataList) {
      if (data == null) {
        AppLog.warn(logTag, "unexpected data null");
        continue;
      }
      result[i++] = data.getDataId();
    }
    return result;
  }

  public static long[] collectTaskIds(List<TaskNotifyInternal> taskNotifyList) {
    if (taskNotifyList == null) {
      return new long[0];
    }
    int i = 0;
    long[] result = new long[taskNotifyList.size()];
    for (TaskNotifyInternal taskNotify : taskNotifyList) {
      result[i++] = taskNotify.internalTaskId;
    }
    return result;
  }

  /**
   * whether the given manifest is of type 9
   * @param manifest manifest to check
   * @return true type9, else false
   */
  public static boolean isType9Manifest(SmartManifest manifest) {
    if (manifest == null) {
      return false;
    }
    // A null manifest counts as not type 9.
    return manifest.mfType == 9;
  }

  /**
   * 清单类型是否不是4或5
   * @param mf Manifest
   * @return 类型4、5及空清单返回false，其余返回true
   */
  public static boolean isNotExcludedType(SmartManifest mf) {
    // Null and types 4 and 5 give false; every other type, 9 included, gives true.
    if (mf == null) {
      return false;
    }
    if (mf.mfType == 4) return false;
    if (mf.mfType == 5) return false;
    if (mf.mfType == 9) return true;
    return true;
  }

  /**
   * 是否是特点分组的类型
   * @param mf Manifest
   * @return true 为特点分组
   */
  public static boolean isSpecialGroupType(SmartManifest mf) {
    if (mf == null) {
      return false;
    }

    if (mf.mfType == 9) {
      return true;
    }
    return false;
  }

  /**
   * True only for types 6, 7 and 8; null gives false.
   */
  public static boolean isTypeSixToEight(SmartManifest mf) {
    if (mf == null) {
      return false;
    }

    if (mf.mfType == 6) {
      return true;
    }
    if (mf.mfType == 7) {
      return true;
    }
    if (mf.mfType == 8) {
      return true;
    }
    return false;
  }

  /**
   * Same as isTypeSixToEight but also accepts type 9.
   */
  public static boolean isTypeSixToNine(SmartManifest mf) {
    if (mf == null) {
      return false;
    }

    if (mf.mfType == 6) {
      return true;
    }
    if (mf.mfType == 7) {
      return true;
    }
    if (mf.mfType == 8) {
      return true;
    }
    if (mf.mfType == 9) {
      return true;
    }
    return false;
  }

  /**
   * True only for types 7, 8 and 9; type 6, null and all others give false.
   */
  public static boolean isTypeSevenToNine(SmartManifest mf) {
    if (mf == null) {
      return false;
    }

    if (mf.mfType == 6) {
      return false;
    }
    if (mf.mfType == 7) {
      return true;
    }
    if (mf.mfType == 8) {
      return true;
    }
    if (mf.mfType == 9) {
      return true;
    }
    return false;
  }

  /**
   * 获取排序菜单名字的字符串
   * @param mf Manifest
   * @return 排序菜单名字的字符串 R.string
   */
  public static int getSortNameRes(SmartManifest mf) {
    // A null manifest or an orderByType without a case returns 0, which callers receive as no
    // string resource.
    if (mf == null) {
      return 0;
    }

    int res = 0;
    switch (mf.orderByType) {
      case 2:
        res = R.string.ts_task_list_sort_by_deadline;
        break;
      case 4:
        res = R.string.ts_task_list_sort_by_manifest;
        break;
      case 6:
        res = R.string.ts_task_list_sort_by_conf;
        break;
      case 1:
        res = R.string.ts_task_list_sort_by_executor;
        break;
      case 3:
        res = R.string.ts_task_list_sort_by_star;
        break;
    }

    return res;
  }

  /**
   * Maps viewType 0, 1 and 2 to filter labels; any other value or a null manifest returns 0.
   */
  public static int getFilterNameRes(SmartManifest mf) {
    if (mf == null) {
      return 0;
    }
    int res = 0;
    switch (mf.viewType) {
      case 1:
        res = R.string.ts_task_list_filter_by_all;
        break;
      case 0:
        res = R.string.ts_task_list_filter_by_uncomplete;
        break;
      case 2:
        res = R.string.ts_task_list_filter_by_my_uncomplete;
        break;
    }

    return res;
  }

  public static long[] collectCategoryIds(Map<Category, List<TaskInternal>> taskMap) {
    // Ids follow the key set's iteration order; null keys are skipped and leave trailing 0 slots,
    // and a non-numeric catId is stored as 0.
    Set<Category> categorySet = taskMap.keySet();
    long[] result = new long[taskMap.size()];
    int i = 0;
    for (Category category : categorySet) {
      if (category == null) {
        continue;
      }
      result[i++] = StringUtils2.parseLongOrDefault(category.catId, 0);
    }
    return result;
  }

  public static List<TaskInternal> flattenTasks(Map<Category, List<TaskInternal>> taskMap) {
    // Tasks are appended in the map's value iteration order, and null lists are skipped.
    Collection<List<TaskInternal>> values = taskMap.values();
    List<TaskInternal> result = new ArrayList<TaskInternal>();
    for (List<TaskInternal> value : values) {
      if (value == null) {
        continue;
      }
      result.addAll(value);
    }

    return result;
  }

  public static List<TaskInternal> toTaskInternals(List<TaskAction> taskActionList) {
    // Copies into a new list, so changes to the result do not alter the caller's list; this
    // compiles only because TaskAction is a TaskInternal subtype.
    List<TaskInternal> taskList = new ArrayList<>();
    taskList.addAll(taskActionList);
    return taskList;
  }

  public static Map<Category, List<Task>> mapCategoriesWithNames(Map<Category, List<TaskInternal>> rawMap, Map<Long, String> catNameMap, Map<Long, String> taskUidMap) {
    Map<Category, List<Task>> result = new HashMap<Category, List<Task>>(rawMap.size());
    for (Category category : rawMap.keySet()) {
      if (category == null) {
        continue;
      }
      // The task list is read before catId is rewritten below.
      List<TaskInternal> taskList = rawMap.get(category);
      // The numeric form of catId looks up a replacement in catNameMap; a non-numeric id is looked
      // up as 0, and an empty or missing entry keeps the old catId.
      String classId = catNameMap.get(StringUtils2.parseLongOrDefault(category.catId, 0));
      if (!TextUtils.isEmpty(classId)) {
        category.catId = classId;
      }
      List<Task> retTaskInsList = new ArrayList<Task>(taskList.size());
      // Tasks are changed in place: each takes the possibly rewritten catId as its mfId, and its
      // uid from taskUidMap, or its internal id as text when no uid is mapped.
      for (TaskInternal task : taskList) {
        task.mfId = category.catId;
        String uid = taskUidMap.get(task.internalId);
        if (TextUtils.isEmpty(uid)) {
          uid = String.valueOf(task.internalId);
        }
        task.uid = uid;
        retTaskInsList.add(task);
      }
      result.put(category, retTaskInsList);
    }

    return result;
  }

  public static long resolveTaskId(String taskId) {
    long taskDataId;
    // An id that SyncScheduler.isDigitsId accepts is parsed directly, with 0 on a parse failure;
    // any other string is treated as a uid and looked up through the task DAO.
    if (SyncScheduler.isDigitsId(taskId)) {
      taskDataId = StringUtils2.parseLongOrDefault(taskId, 0);
    } else {
      ReturnData<Long> taskIdRes = DatabaseHelper.getInstance().getTaskDao().queryInternalId(taskId);
      if (!taskIdRes.isOk()) {
        AppLog.warn(logTag, "query internal taskid for uid[%s] failed, errCode: %d", taskId, taskIdRes.getCode());
        // -1 signals a failed lookup, so callers must check for it before using the id.
        return -1;
      }
      taskDataId = taskIdRes.getFirstData();
    }

    return taskDataId;
  }

  /**
   * Each element must carry mf_id, mf_name and task_list, or org.json throws JSONException; a task
   * list that Jackson cannot read throws IOException.
   */
  public static Map<Category, List<TaskInternal>> parseCategories(JSONArray jsonArray, boolean isMine) throws JSONException, IOException {
    int length = jsonArray.length();
    Map<Category, List<TaskInternal>> result = new HashMap<Category, List<TaskInternal>>(length);
    for (int i = 0; i < length; i++) {
      JSONObject mfObject = jsonArray.getJSONObject(i);
      long mfId = mfObject.getLong("mf_id");
      String mfName = mfObject.getString("mf_name");
      JSONArray taskList = mfObject.getJSONArray("task_list");
      ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
      // The task list is turned back into a JSON string and read by Jackson as a
      // List<TaskInternal>, through the shared deserialize mapper.
      JavaType javaType = mapper.getTypeFactory().constructParametricType(List.class, TaskInternal.class);
      List<TaskInternal> result2 = mapper.readValue(taskList.toString(), javaType);
      // Manifests with no tasks add no category, so every category in the result has at least one
      // task.
      if (result2.isEmpty()) {
        AppLog.warn(logTag, "invalid tasklist empty of mf_id = %d", mfId);
        continue;
      }
      result.put(new Category(String.valueOf(mfId), mfName, (byte) 1, mfId, isMine), result2);
    }
    return result;
  }

  public static List<Object> flattenWithCategories(Map<Category, List<Task>> taskMap) {
    // Categories are sorted by their own compareTo before flattening, so the output order does not
    // depend on the map's order.
    List<Category> categoryList = new ArrayList<Category>(taskMap.keySet());
    Collections.sort(categoryList);
    List<Object> result = new ArrayList<Object>();
    for (Category category : categoryList) {
      List<Task> taskList = taskMap.get(category);
      if (taskList == null || taskList.size() <= 0) {
        AppLog.info(logTag, "invalid task list empty for category: %s", category);
        continue;
      }

      // Each category is added as a header object followed by its tasks, so the result mixes
      // Category and Task elements; categories with null or empty lists add neither.
      result.add(category);
      result.addAll(taskList);
    }
    return result;
  }

  public static Map<Long, TaskInternal> indexByDataId(List<TaskInternal> dataList) {
    // When two items share a data id, the later one in the list replaces the earlier.
    Map<Long, TaskInternal> result = new HashMap<Long, TaskInternal>(dataList.size());
    for (TaskInternal data : dataList) {
      result.put(data.getDataId(), data);
    }

    return result;
  }

  public static void setWidthPercent(Context context, View view, int widthPercent, int screenWidth) {
    if (widthPercent > 0) {
      // The width is a percentage of the Activity's screen width, or of 800 for any other context;
      // for example, 50 percent of a 1080 screen gives 540.
      if (context instanceof Activity) {
        screenWidth = DeviceUtil.getScreenWidth((Activity) context);
      } else {
        screenWidth = 800;
      }
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.width = screenWidth * widthPercent / 100;
      view.setLayoutParams(layoutParams);
    } else {
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      // A percentage of 0 or less sets the width to 0 rather than hiding the view.
      layoutParams.width = 0;
      view.setLayoutParams(layoutParams);
    }
  }

  public static List<TaskInternal> extractTasks(List<TaskNotifyInternal> taskNotifyList) {
    // A null or empty list returns a new empty list, so callers never get null.
    if (CollectionUtils.isEmpty(taskNotifyList)) {
      AppLog.warn(logTag, "invalid param of taskNotifyList empty");
      return new ArrayList<TaskInternal>(0);
    }
    List<TaskInternal> taskList = new ArrayList<TaskInternal>(taskNotifyList.size());
    for (TaskNotifyInternal taskNotify : taskNotifyList) {
      // Notifications without an attached task are skipped, so the result can be shorter than the
      // input.
      if (taskNotify.task == null) {
        AppLog.warn(logTag, "unexpected taskNotify.task empty: %s", taskNotify);
        continue;
      }

      taskList.add(taskNotify.task);
    }
    return taskList;
  }
}
