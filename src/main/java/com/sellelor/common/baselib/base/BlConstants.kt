/*
 * Shared constant keys and codes: names for guide URLs and guide-page extras, shared-preference
 * keys that record whether guides were read, and integer codes for the page that opened the guide.
 */
package com.sellelor.common.baselib.base

object BlConstants {
    const val REQUEST_PWD = "password"
    const val RESULT_OK = 0

    const val TB_CALENDAR_GUIDE_URL = "tb_calendar_guide_url"
    const val TB_WIKI_GUIDE_URL = "tb_wiki_guide_url"
    const val TB_TODO_GUIDE_URL = "tb_todo_guide_url"

    const val NEWGUIDE_VIDEO_URL = "newguide_video_url"

    /**
     * NewGuide页面相关图片及内容
     */
    const val EXTRA_NEW_GUIDE_CONTENT = "extra_new_guide_content"
    const val EXTRA_NEW_GUIDE_IMAGE = "extra_new_guide_image"

    /**
     * NewGuide页面来源
     */
    const val EXTRA_NEW_GUIDE_FROMCALENDAR = 0
    const val EXTRA_NEW_GUIDE_FROMWIKI = 1
    const val EXTRA_NEW_GUIDE_FROMTODO = 2
    const val EXTRA_NEW_GUIDE_FROMWHERE = "extra_new_guide_fromwhere"

    /**
     * sp中是否已显示引导页相关的Key
     */
    const val SP_NEW_GUIDE_HAS_READ = "sp_new_guide_has_read"
    const val SP_HAS_READ_CALENDAR = "sp_has_read_calendar"
    const val SP_HAS_READ_WIKI = "sp_has_read_wiki"
}
