package com.example.verbtrainer

private const val TTS_TAG_CHAT = "reader_chat#"

// Limits of the context the model receives: instruction + conversation history.
private const val CHAT_HISTORY_CHARS = 1300
private const val CHAT_MAX_TOKENS = 160

private val RU_INSTRUCTION =
    "You are a friendly, curious conversation partner. Reply ONLY in Russian, naturally and briefly: " +
    "1-3 short sentences, usually ending with a question so the conversation continues. " +
    "No lists, no markdown."

private fun jaInstruction(level: String): String {
    // Levels other than N5–N4–N3 fall through.
    val lang = when (level) {
        "N5" -> "very simple polite Japanese (です/ます), basic words only"
        "N4" -> "simple polite Japanese (です/ます)"
        "N3" -> "natural everyday Japanese of intermediate level"
        else -> "natural Japanese of level $level"
    }
    return "You are a friendly Japanese conversation partner for a learner at JLPT $level level. " +
        "Reply ONLY in $lang. No romaji, no translations, no explanations, no lists, no markdown. " +
        "Keep each reply to 1-3 short sentences and usually end with a short question so the " +
        "conversation continues. If the learner writes in another language, still answer in Japanese."
}

/** Gemma turn format, instruction in the first turn + the whole (context-trimmed) history. */
private fun chatPrompt(instruction: String, history: List<ChatMsg>): String {
    // Context trimming: drop the oldest messages until under the limit, so that the
    // history again starts with a user message.
    val h = history.filter { it.text.isNotBlank() }.toMutableList()
    // A single remaining message is kept even if it alone exceeds the limit. The instruction's
    // length is not counted here.
    while (h.size > 1 && h.sumOf { it.text.length } > CHAT_HISTORY_CHARS) {
        // If no user message remains, the list ends up empty and the prompt carries no
        // instruction.
        h.removeAt(0); while (h.isNotEmpty() && !(h[0].user)) h.removeAt(0)
    }
    val sb = StringBuilder("<bos>")
    h.forEachIndexed { i, m ->
        sb.append(if (m.user) "<start_of_turn>user\n" else "<start_of_turn>model\n")
        // The instruction is prefixed to the first kept message, so it survives trimming.
        if (i == 0) sb.append(instruction).append("\n\n")
        sb.append(m.text.trim()).append("<end_of_turn>\n")
    }
    // The open model turn makes the generated text the model's reply.
    sb.append("<start_of_turn>model\n")
    return sb.toString()
}

/** Cleans the model output (strips end-of-turn tags and ** bold markers). */
private fun cleanReply(t: String): String =
    t.replace("<end_of_turn>", "").replace("**", "").trim()
