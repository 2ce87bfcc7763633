package data

/** One entry of the home page's activity list (/homePage/getActivityList); the app reads none of its fields. */
class ActivityEntity
