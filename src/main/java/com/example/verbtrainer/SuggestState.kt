package com.example.verbtrainer

// Состояние окна предложения слова: обработчик перехода к форме.
private class SuggestState(
    val onOpenForm: () -> Unit,
)
