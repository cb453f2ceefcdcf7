/*
 * Plain holder of a task id, an owner id and name, description text and an int completion time,
 * with package-private fields and no behaviour.
 */
package com.sellelor.uc.biz.conf;

public class SummaryRecord {
    int taskId;
    int ownerId;
    String ownerName;
    String taskDesc;
    int completeTime;
}
