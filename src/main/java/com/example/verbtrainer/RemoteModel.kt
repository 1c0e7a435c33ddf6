/*
 * Describes a remote model as a main file plus an optional adapter file.
 */
package com.example.verbtrainer

data class RemoteModel(
    val id: String,
    val title: String,
    val main: RemoteFile,
    val adapter: RemoteFile?,
    val loraDirs: Set<String>,
    val isDefault: Boolean,
) {
    val file: String get() = main.file
    /**
     * A missing adapter counts as zero, so main 100 with no adapter gives 100.
     */
    val totalSize: Long get() = main.size + (adapter?.size ?: 0L)
}
