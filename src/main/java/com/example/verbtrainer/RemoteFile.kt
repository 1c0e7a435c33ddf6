package com.example.verbtrainer

// A remote file with its size and SHA-256 checksum
data class RemoteFile(val file: String, val size: Long, val sha256: String)
