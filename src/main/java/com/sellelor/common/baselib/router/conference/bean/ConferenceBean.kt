/*
 * Serializable conference record ordered by start time, then by event id, so a sorted list runs
 * earliest first.
 */
package com.sellelor.common.baselib.router.conference.bean

import java.io.Serializable

data class ConferenceBean(
        val eventId: Long,
        val startTime: Long = 0L,
        val endTime: Long = 0L,
        val eventTitle: String? = null,
        val isRecurrent: Boolean = false
) : Serializable, Comparable<ConferenceBean> {
    /**
     * Example: start 100 and id 5 sorts before start 100 and id 7; equal start and id give 0 even
     * when the titles differ.
     */
    override fun compareTo(other: ConferenceBean): Int {
        return when {
            startTime < other.startTime -> -1
            startTime > other.startTime -> 1
            eventId < other.eventId -> -1
            eventId > other.eventId -> 1
            else -> 0
        }
    }
}
