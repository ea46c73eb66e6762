/*
 * Copies one installed app's details out of an AppInfo. Equality and hashing use only the package
 * name, so two items for the same package count as one in sets and in list lookups.
 */
package app.clean.model

import android.graphics.drawable.Drawable
import snap.clean.boost.fast.security.master.bean.AppInfo

class AppItem {

    var name: String? = null


    var launchCount = -1

    @JvmField
    var packageName: String? = null

    var lastUsedTime: Long = 0
    var icon: Drawable? = null
    var appSize: AppInfo.AppSize? = null

    /**
     * Requires item.childNode to be non-null, because it is dereferenced with !!; otherwise it
     * throws NullPointerException.
     */
    constructor(item: AppInfo) {
        icon = item.drawable
        name = item.name
        packageName = item.packageName
        val size = item.size
        lastUsedTime = item.lastUsedTime
        appSize = if (item.childNode!!.size > 0) {
            val node = item.childNode!!.get(0)
            if (node is AppInfo.AppSize) {
                node
            } else {
                null
            }
        } else {
            null
        }
        launchCount= -1
        launchCount = item.launchCount
        appSize = item.appSize
    }

    /**
     * Compares package names only. Two items that both have a null package name are equal and
     * share hash 0.
     */
    override fun equals(other: Any?): Boolean {
        return other is AppItem && other.packageName == packageName
    }

    override fun hashCode(): Int = packageName?.hashCode() ?: 0
}
