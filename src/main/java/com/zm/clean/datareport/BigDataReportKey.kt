/*
 * Pairs each report key constant with the string sent to the server, which is always the
 * constant's name in lower case. Callers pass value where a String key is expected, such as in
 * BigDataReportV2.report. Renaming a constant changes nothing on the wire unless its value string
 * changes too.
 */
package com.zm.clean.datareport

/**
 * The keys of the big-data reports: one per feature or page.
 */
enum class BigDataReportKey(val value: String) {
    APP_WIDGET_EN("app_widget_en"),
    CHECK_FEATURES("check_features"),
    FULI_PAGE_EN("fuli_page_en"),
    GAME_BIG_TURNTABLE("game_big_turntable"),
    GAME_QUIZ("game_quiz"),
    GAME_RED_ENVELOPE("game_red_envelope"),
    HOMEPAGE_EN("homepage_en"),
    HOMEPAGE_GAME("homepage_game"),
    MINE_EN("mine_en"),
    NEWS_EN("news_en"),
    NEW_COMER_EN("new_comer_en"),
    QID_WRITEBACK_EN("qid_writeback_en"),
    QL_CLEAN_EN("ql_clean_en"),
    QL_KILL_VIRUS_EN("ql_kill_virus_en"),
    QL_NETWORK_EN("ql_network_en"),
    QL_NOTIFICATION_CLEAN_EN("ql_notification_clean_en"),
    QL_PHONE_ACCELERATION_EN("ql_phone_acceleration_en"),
    QL_PIC_EN("ql_pic_en"),
    QL_PROTECT_EN("ql_protect_en"),
    QL_QQ_EN("ql_qq_en"),
    QL_SHORT_VIDEO_EN("ql_short_video_en"),
    QL_SOFT_MANAGER_EN("ql_soft_manager_en"),
    QL_UNINSTALL_EN("ql_uninstall_en"),
    QL_WECHAT_EN("ql_wechat_en"),
    RED_PACKAGE_EN("red_package_en"),
    SAFE_CENTER_EN("safe_center_en"),
    SCENE_COMPLETE_STAY_EN("scene_complete_stay_en"),
    SHORTCUT_EN("shortcut_en"),
    SLIMMING_PAGE_EN("slimming_page_en"),
    SUSPEND_WINDOW_EN("suspend_window_en");
}
