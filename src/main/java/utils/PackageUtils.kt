package utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import data.AppInfoEntity
import java.io.File

/**
 * The apps the user installed (system apps left out), from the package manager.
 */
object PackageUtils {

    fun installedPackages(context: Context): List<PackageInfo> =
        context.packageManager.getInstalledPackages(0).filter {
            (it.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM == 0
        }.toMutableList()

    /** The installed apps, each with its size: the size of its package file. */
    fun getInstalledApps(context: Context): List<AppInfoEntity> =
        installedPackages(context).map { AppInfoEntity(it, File(it.applicationInfo?.sourceDir ?: "").length()) }
}
