/*
 * Declares the per-entity data operations keyed by internal id, each reporting its outcome through
 * a ReturnData, for any entity type that extends Internal.
 */
package com.sellelor.tasksdk.core.dao;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.internal.Internal;

import java.util.List;

/**
 *
 * @param <T> the entity in internal type
 */
public interface EntityDao<T extends Internal> {
    ReturnData<List<T>> queryList(long internalId, int limit);

    ReturnData moveToFolder(long internalId, long folderId);

    ReturnData deleteById(long internalId);

    ReturnData deleteRelation(long internalId, long relationId);

    ReturnData saveAll(List<T> entities, boolean saveChildren);
}
