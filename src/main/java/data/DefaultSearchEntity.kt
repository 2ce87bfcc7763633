package data

/** The search words the server suggests. */
data class DefaultSearchEntity(val searchDefaultList: List<String>?)
