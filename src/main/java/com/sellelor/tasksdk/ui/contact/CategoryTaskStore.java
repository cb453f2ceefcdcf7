/*
 * Keeps tasks grouped by category in two maps, one for incomplete tasks and one for completed
 * tasks. Callers load whole results with the replace methods or append completed pages with
 * addCompleteTasks. Single-task changes then go through addTask, updateTask and removeTask, which
 * find a task's category by matching its mfId to a category's catId. buildDisplayList flattens
 * both maps into one row list: incomplete rows, then the header category given to the constructor,
 * then completed rows.
 */
package com.sellelor.tasksdk.ui.contact;

import android.text.TextUtils;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.comparator.ContacterTaskComparator;
import com.sellelor.tasksdk.util.TaskUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务分类数据
 */
public class CategoryTaskStore {
    private static final String TAG = "CategoryTaskStore";
    private Map<Category, List<Task>> completeTasks = new HashMap<Category, List<Task>>();
    private Map<Category, List<Task>> incompleteTasks = new HashMap<Category, List<Task>>();
    /**
     * The boolean picks the ordering for completed (true) or incomplete (false) lists. addTask and
     * updateTask choose the comparator by the same flag that picks the map.
     */
    private Comparator completeComparator = new ContacterTaskComparator(true);
    private Comparator incompleteComparator = new ContacterTaskComparator(false);

    /**
     * Header row placed between the two sections. It is the object the caller passed in, so a
     * change to its title shows up on the next buildDisplayList.
     */
    private Category category;

    public CategoryTaskStore(Category category) {
        this.category = category;
    }

    public void replaceIncompleteTasks(Map<Category, List<Task>> tasks) {
        incompleteTasks.clear();
        if (tasks != null && !tasks.isEmpty()) {
            // putAll copies the map entries, not the lists, so the caller's lists become the
            // store's and later adds and removes change them in place.
            incompleteTasks.putAll(tasks);
        }
    }

    public void addCompleteTasks(Map<Category, List<Task>> tasks) {
        if (tasks == null) {
            return;
        }
        // Merges category by category. An existing category gets the new tasks appended in arrival
        // order without re-sorting, e.g. A:[t1,t2] plus A:[t3] gives A:[t1,t2,t3]. A new category
        // takes the given list itself as its value.
        for (Category category : tasks.keySet()) {
            if (completeTasks.containsKey(category)) {
                List<Task> taskList = completeTasks.get(category);
                taskList.addAll(tasks.get(category));
                completeTasks.put(category, taskList);
            } else {
                completeTasks.put(category, tasks.get(category));
            }
        }
    }

    public void replaceCompleteTasks(Map<Category, List<Task>> tasks) {
        completeTasks.clear();
        if (tasks != null && !tasks.isEmpty()) {
            completeTasks.putAll(tasks);
        }
    }

    public List<Object> buildDisplayList() {
        // The header is added even when both maps are empty, so the result always has at least
        // that one row.
        List<Object> displayList = TaskUtil.flattenWithCategories(incompleteTasks);
        displayList.add(category);
        displayList.addAll(TaskUtil.flattenWithCategories(completeTasks));
        return displayList;
    }

    public void clearCompleteTasks() {
        completeTasks.clear();
        AppLog.debug(TAG, "clear complete data");
    }

    public void clearAllTasks() {
        completeTasks.clear();
        incompleteTasks.clear();
        AppLog.debug(TAG, "clear data");
    }

    public void addTask(Task task, boolean isCompleteTask) {
        if (task == null) {
            return;
        }
        Map<Category, List<Task>> tasks;
        if (isCompleteTask) {
            tasks = completeTasks;
        } else {
            tasks = incompleteTasks;
        }

        Comparator comparator;
        if (isCompleteTask) {
            comparator = completeComparator;
        } else {
            comparator = incompleteComparator;
        }

        // A task whose mfId matches no loaded category gets a category built from the task itself,
        // which is then used as the map key.
        Category parent = findCategoryByMfId(task.mfId);
        if (parent == null) {
            AppLog.info(TAG, "not found category by mfId: %s, will generate a category", task.mfId);
            parent = TaskUtil.createMfCategory(task);
        }
        List<Task> childList = tasks.get(parent);
        if (childList == null) {
            childList = new ArrayList<Task>(1);
        }

        // Sorting after every insert keeps each category list in comparator order.
        childList.add(task);
        Collections.sort(childList, comparator);
        tasks.put(parent, childList);
    }

    public void updateTask(Task task, boolean isCompleteTask) {
        if (task == null) {
            return;
        }
        Map<Category, List<Task>> tasks;
        if (isCompleteTask) {
            tasks = completeTasks;
        } else {
            tasks = incompleteTasks;
        }

        Comparator comparator;
        if (isCompleteTask) {
            comparator = completeComparator;
        } else {
            comparator = incompleteComparator;
        }

        Category parent = findCategoryByMfId(task.mfId);
        if (parent == null) {
            AppLog.info(TAG, "not found category by mfId: %s, will generate a category", task.mfId);
            parent = TaskUtil.createMfCategory(task);
        }
        List<Task> childList = tasks.get(parent);
        if (childList == null || childList.isEmpty()) {
            return;
        }

        // indexOf goes by Task.equals. A task not already in its category list is ignored, not
        // inserted.
        int removeIndex = childList.indexOf(task);
        if (removeIndex < 0) {
            return;
        }
        // Writing the given object back at the found index and then re-sorting moves the task to
        // the place its changed fields give it.
        childList.set(removeIndex, task);
        Collections.sort(childList, comparator);
        tasks.put(parent, childList);
    }

    public void removeTask(Task task, boolean isCompleteTask) {
        Map<Category, List<Task>> tasks;
        if (isCompleteTask) {
            tasks = completeTasks;
        } else {
            tasks = incompleteTasks;
        }
        Category parent = findCategoryByMfId(task.mfId);
        if (parent == null) {
            AppLog.info(TAG, "not found category by mfId: %s, will generate a category", task.mfId);
            parent = TaskUtil.createMfCategory(task);
        } else {
            // An empty task mfName is filled from the category title, but only when the category
            // is found.
            if(TextUtils.isEmpty(task.mfName)) {
                task.mfName = parent.catTitle;
            }
        }
        List<Task> childList = tasks.get(parent);
        if (childList == null || childList.isEmpty()) {
            return;
        }
        childList.remove(task);
        if (childList.isEmpty()) {
            // Dropping the emptied category keeps it out of the display list and out of later
            // findCategoryByMfId lookups.
            tasks.remove(parent);
        }
    }

    public Category findCategoryByMfId(String mfId) {
        // Incomplete categories are searched first, so a catId present in both maps resolves to
        // the incomplete map's key.
        Category category = findCategoryIn(incompleteTasks, mfId);
        if (category != null) {
            return category;
        }
        return findCategoryIn(completeTasks, mfId);
    }

    private Category findCategoryIn(Map<Category, List<Task>> categories, String mfId) {
        // A null or empty mfId never matches. Otherwise the keys are scanned one by one until a
        // catId equals mfId.
        if (TextUtils.isEmpty(mfId)) {
            return null;
        }
        for (Category category : categories.keySet()) {
            if (mfId.equals(category.catId)) {
                return category;
            }
        }
        return null;
    }
}
