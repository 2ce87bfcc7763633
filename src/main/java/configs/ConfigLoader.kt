package configs

import com.zm.clean.repository.MainRepository

/**
 * Loads the server's app settings at start.
 */
object ConfigLoader {
    fun load() {
        MainRepository.getAppDefaultConfig()
    }
}
