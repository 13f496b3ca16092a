package com.obrolio.upiwallet.domain.insights

/** One category's share of spending; [label] may be null. */
data class CategorySlice(val label: String?, val spentPaise: Long, val count: Int)
