package snap.clean.boost.fast.security.master.database.room

import androidx.annotation.Keep

/**
 * One row of app_junk_rule: the clean rules of one package, as served in the rule download's "data" list.
 */
@Keep
data class AppJunkRule(
    val pn: String?,
    val rank: Int?,
    val version: Long?,
    val app: String?,
    val rules: List<CleanRule>?
)
