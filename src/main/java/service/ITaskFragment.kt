package service

/**
 * The task tab: told when the user selects it.
 */
interface ITaskFragment {
    fun onTabSelected()
}
