package com.example.verbtrainer

import java.io.File
import java.security.MessageDigest

/** 题库文件的 SHA-256 校验与判定。
 *  .sha 内容为小写 ASCII hex。 */
object PoolFiles {

    fun sha256(f: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        // The loop stops when read returns -1 at end of stream.
        f.inputStream().use { s -> val buf = ByteArray(16 * 1024); while (true) { val n = s.read(buf); if (n <= 0) break; md.update(buf, 0, n) } }
        // Two lowercase hex digits per byte, so 64 characters in all.
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    private fun shaFile(f: File) = File(f.path + ".sha")

    /** 写入 `<f>.sha`（ASCII hex 小写）。失败忽略，下次再写即可。 */
    fun writeSha(f: File, sha: String) { runCatching { shaFile(f).writeText(sha.lowercase()) } }

    /** 校验判定：
     *  - 大小 ≤0 一律不 fresh。
     *  - expect 空 → 新鲜（无 sha 即放行）。
     *  - 已有 `.sha` → `text.trim().equals(expect, ignoreCase)` 比较。
     *  - 无 `.sha` 且 `hashNow=true` → 流式算 sha 比对，并写回 `.sha`。
     *  - 无 `.sha` 且 `hashNow=false` → 直接放行。 */
    fun fresh(f: File, expect: String, hashNow: Boolean): Boolean {
        // A missing file has length 0, so it is never fresh.
        if (f.length() <= 0L) return false
        if (expect.isEmpty()) return true
        val sf = shaFile(f)
        // An unreadable .sha is treated as absent.
        val cached = if (sf.exists()) runCatching { sf.readText().trim() }.getOrNull() else null
        // A non-empty .sha decides the result without hashing the file.
        if (!cached.isNullOrEmpty()) return cached.equals(expect, ignoreCase = true)
        if (!hashNow) return true
        // The computed hash is written even when it does not match. Any read failure counts as not
        // fresh.
        return try { val s = sha256(f); writeSha(f, s); s.equals(expect, ignoreCase = true) } catch (_: Exception) { false }
    }

    /** id = 文件名剥掉 `.sha` / `.part` / 主题后缀（`_light.webp`/`_dark.webp`）。
     *  主题皮肤文件形如 `s01_light.webp` → id `s01`。 */
    fun idOf(name: String): String =
        name.removeSuffix(".sha").removeSuffix(".part").removeSuffix("_light.webp").removeSuffix("_dark.webp")
}
