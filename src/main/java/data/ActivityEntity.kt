package data

/** One entry of the home page's activity list (/homePage/getActivityList), kept as the server sends it. */
class ActivityEntity
