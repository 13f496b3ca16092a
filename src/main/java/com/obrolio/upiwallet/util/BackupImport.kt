package com.obrolio.upiwallet.util

import com.obrolio.upiwallet.data.AppDatabase

/**
 * Imports a decoded [Backup.Snapshot] into the local database and returns a summary of what was
 * restored and what was skipped.
 */
suspend fun importBackup(
    db: AppDatabase,
    snapshot: Backup.Snapshot,
    holdOnboarding: Boolean
): Backup.RestoreResult {
    val txnDao = db.transactionDao()
    val rawDao = db.rawEventDao()
    val anchorDao = db.balanceAnchorDao()
    val profileDao = db.userProfileDao()
    val ruleDao = db.merchantRuleDao()
    val budgetDao = db.budgetDao()

    // 1) Transactions. Track which ids were actually inserted so raws can link to them.
    val localTxns = txnDao.allOnce()
    val txnPlan = Backup.planTxnMerge(localTxns, snapshot.transactions)
    val restoredTxnIds = HashSet<String>()
    for (row in txnPlan.toInsert) {
        // Only a result other than -1 counts as restored; the skipped count below relies on this
        // set holding exactly the inserted ids.
        if (txnDao.insert(row) != -1L) restoredTxnIds.add(row.id)
    }

    // 2) Raw events, planned against the local and the freshly restored transaction ids.
    val localTxnIdSet = HashSet<String>().apply { localTxns.forEach { add(it.id) } }
    // Must run after the transaction inserts, since raws may link to ids restored just above.
    val rawPlan = Backup.planRawMerge(localTxnIdSet, restoredTxnIds, snapshot.rawEvents)
    var rawRestored = 0
    for (row in rawPlan) {
        if (rawDao.insertIgnore(row) != -1L) rawRestored++
    }

    // 3) Balance anchors.
    val anchorPlan = Backup.planAnchorMerge(anchorDao.all(), snapshot.anchors)
    for (a in anchorPlan) anchorDao.upsert(a)

    // 4) Merchant rules and 5) budgets are upserted as they are in the backup.
    snapshot.merchantRules.forEach { ruleDao.upsert(it) }
    snapshot.budgets.forEach { budgetDao.upsert(it) }

    // 6) User profile: merged with the local one; written only when the merge yields a profile.
    val existing = profileDao.get()
    // The last argument tells the merge whether the backup carries any anchors.
    val profilePlan = Backup.planProfileMerge(
        existing,
        snapshot.profile,
        holdOnboarding,
        snapshot.anchors.isNotEmpty()
    )
    profilePlan.profile?.let { profileDao.upsert(it) }

    // Skipped counts are backup size minus restored, e.g. 10 transactions with 7 inserted gives 3
    // skipped.
    return Backup.RestoreResult(
        restoredTxnIds.size,
        snapshot.transactions.size - restoredTxnIds.size,
        rawRestored,
        anchorPlan.size,
        snapshot.anchors.size - anchorPlan.size,
        profilePlan.profile != null,
        snapshot.merchantRules.size,
        snapshot.budgets.size,
        profilePlan.keptName,
        profilePlan.keptUpiIds
    )
}
