package com.obrolio.upiwallet.domain.categorize

import com.obrolio.upiwallet.data.TransactionRepository
import java.util.Locale

/** Fills in categories the user has already taught through merchant rules. */
object Categorization {
    /** Rule source stored on rows categorised here. */
    const val SOURCE = "rule"

    /** The rule key of a payee: the VPA, else the normalised name; null when neither is known. */
    fun matchKey(payeeVpa: String?, payeeName: String?): String? =
        payeeVpa?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() }
            ?: payeeName?.trim()?.lowercase(Locale.ROOT)?.replace(Regex("\\s+"), " ")?.takeIf { it.isNotEmpty() }

    /** Gives each uncategorised row its rule's category; rows no rule knows stay uncategorised. */
    suspend fun run(repository: TransactionRepository) {
        val dao = repository.db.transactionDao()
        val rules = repository.db.merchantRuleDao().all().associateBy { it.matchKey }
        if (rules.isEmpty()) return
        for (t in dao.uncategorized()) {
            val vpaRule = t.payeeVpa?.let { rules[matchKey(it, null)] }
            val rule = vpaRule ?: t.payeeName?.let { rules[matchKey(null, it)] } ?: continue
            dao.setCategoryIfUncategorized(t.id, rule.category, 1.0f, SOURCE, t.needsReview)
        }
    }
}
