package com.obrolio.upiwallet.domain.insights

/**
 * A chart period split into calendar buckets, plus the exact epoch-ms range those buckets cover.
 */
internal class BucketPlan(
    /** Calendar start of each bucket, in order. Bucket i covers [bucketStartsMs[i], bucketStartsMs[i+1]). */
    val bucketStartsMs: List<Long>,
    /** Epoch-ms range covered by the buckets — start of the first bucket, end of the last. */
    val rangeStartMs: Long,
    val rangeEndMs: Long,
    /** Indices into [bucketStartsMs] that get an x-axis label. */
    val labelIndices: Set<Int>,
    /** Title describing the covered range. */
    val rangeLabel: String,
    /** Maps a transaction timestamp to its bucket index. */
    val bucketIndexOf: (Long) -> Int,
    /** Formats the x-axis label for bucket [index]. */
    val labelOf: (Int) -> String,
)
