/*
 * Shows the saved words, lets the user narrow them by search text and list status, edit or delete
 * each one, add a custom word, and share or import the lists. The search text, the status filter
 * and the favourites all live on the QuizViewModel, so each composable here reads them from vm and
 * writes changes back through vm methods. Local remembered flags (adding, editing, listMenu) only
 * decide whether a dialog or menu is shown. Both dialogs are built from AnimatedCardDialog and
 * FavoriteDialogCard, and each of their buttons calls a vm method before calling the close
 * callback it is given.
 */
package com.example.verbtrainer

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileOpen
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Page 4 of the pager: the saved words. Search, the three lists (default, "To review", learned)
 * as a status filter, the rows ([FavoriteRow], through [FavoriteItemContent]), and the actions:
 * add a custom word, share the lists as a JSON file, import such a file.
 */
@Composable
fun FavoritesScreen(vm: QuizViewModel) {
    val palette = dictPalette(LocalAppTheme.current)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val toast = LocalToaster.current
    var adding by remember { mutableStateOf(false) }
    // The label is read during composition. The coroutine below later formats whichever string tr
    // returns with the imported count, so a count of 3 gives "Imported: 3".
    val importedText = tr("Imported: %d", "Импортировано: %d")

    // The picked file is read off the main thread; an unreadable file imports nothing.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            val text = withContext(Dispatchers.IO) {
                // A null stream from openInputStream and any exception thrown while reading both
                // become null here. The elvis below then turns that into an empty string, which is
                // still passed to importFavorites.
                runCatching { context.contentResolver.openInputStream(uri)?.use { it.reader().readText() } }.getOrNull()
            } ?: ""
            // The callback receives the count n from importFavorites and shows it through the
            // toaster taken from LocalToaster.
            vm.importFavorites(text) { n -> toast(importedText.format(n)) }
        }
    }

    // The dialog stays in the composition only while adding is true, so its text fields start
    // empty each time it is opened.
    if (adding) {
        AddCustomFavoriteDialog(vm, onDismiss = { adding = false })
    }

    // Recomputed on every recomposition from the visible favourites and the current query, so
    // typing in the search field re-filters the list directly.
    val items = filterFavorites(vm.favoritesVisible, vm.favSearchQuery)
    // Keyed on items, so the content object is rebuilt only when the filtered list changes. A list
    // equal to the previous one reuses the old object.
    val itemContent = remember(items) { FavoriteItemContent(items, vm) }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(start = 16.dp, top = 5.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The query is stored on the view model rather than in local state, and the filter
            // call above reads it back from there.
            OutlinedTextField(
                value = vm.favSearchQuery,
                onValueChange = { vm.favSearchQuery = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text(tr("Search saved words", "Поиск по сохранённому"), fontSize = 14.sp) },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null, tint = palette?.searchIcon ?: MaterialTheme.colorScheme.onSurfaceVariant) },
                singleLine = true,
                shape = RoundedCornerShape(8.dp)
            )
            // Only sets the flag; the dialog itself is composed by the if-block above.
            IconButton(onClick = { adding = true }) {
                Icon(AppIcons.plusTb, contentDescription = tr("Add a word", "Добавить слово"))
            }
            // Sharing runs in the screen's remembered coroutine scope, so it is cancelled if this
            // screen leaves the composition.
            IconButton(onClick = { scope.launch { FavoritesShareAction(vm, context).run() } }) {
                Icon(Icons.Filled.Share, contentDescription = tr("Share as JSON", "Поделиться (JSON)"))
            }
            // OpenDocument receives both MIME types, so the picker offers JSON files as well as
            // plain-text files.
            IconButton(onClick = { importLauncher.launch(arrayOf("application/json", "text/plain")) }) {
                Icon(Icons.Filled.FileOpen, contentDescription = tr("Import JSON", "Импорт JSON"))
            }
        }
        FavoriteListChips(vm)
        // weight(1f) gives the list all the height left below the search row and the chips.
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Newest first; without keys the top of the list stays at the top, so a new item shows.
            items(items.size) { index ->
                itemContent(this, index)
            }
        }
    }
}

/** The status filter: every list with its count, then all lists together (null). */
@Composable
private fun FavoriteListChips(vm: QuizViewModel) {
    // isDark and accent feed favStatusColor, the same way FavoriteRow colours its mark.
    val isDark = LocalAppTheme.current == AppTheme.DARK
    val accent = dictPalette(LocalAppTheme.current)?.groupCurBorder ?: MaterialTheme.colorScheme.primary
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The sentinel is appended after FavoriteStatus.ALL, so the "All lists" chip always comes
        // after every status chip.
        for (status in FavoriteStatus.ALL + FAV_FILTER_ALL) {
            // The sentinel becomes null, and null is the value vm.favStatusFilter holds when no
            // status is chosen. The chip for FAV_FILTER_ALL therefore both matches and sets "no
            // filter".
            val filter = status.takeIf { it != FAV_FILTER_ALL }
            // The "All lists" count is the size of vm.favorites. Each other chip shows
            // vm.favStatusCount for its own status.
            val label = if (filter == null) "${tr("All lists", "Все списки")} ${vm.favorites.size}"
                else "${favStatusLabel(status)} ${vm.favStatusCount(status)}"
            // Exactly one chip matches the current filter. With a null filter, only the last chip
            // is selected.
            FilterChip(
                selected = vm.favStatusFilter == filter,
                onClick = { vm.applyFavStatusFilter(filter) },
                label = { Text(label, fontSize = 13.sp) },
                leadingIcon = {
                    Box(Modifier.size(8.dp).background(favStatusColor(status, isDark, accent), CircleShape))
                }
            )
        }
    }
}

/**
 * One saved item: word, reading, translation in the app language and the note. A tap opens the
 * word's card (a custom word has none: its editor opens), a long press or the pencil opens the
 * editor, the coloured mark picks the list.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FavoriteRow(vm: QuizViewModel, fav: FavoriteEntity) {
    val theme = LocalAppTheme.current
    val palette = dictPalette(theme)
    val accent = palette?.groupCurBorder ?: MaterialTheme.colorScheme.primary
    // Computed with the same arguments the menu uses for its dots, so the bookmark matches the dot
    // of its current status.
    val statusColor = favStatusColor(fav.status, theme == AppTheme.DARK, accent)
    val lang = LocalStrings.current.lang
    // Both flags belong to this row. Each row opens its own editor and its own list menu.
    var editing by remember { mutableStateOf(false) }
    var listMenu by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)

    if (editing) {
        FavoriteEditDialog(vm, fav, onDismiss = { editing = false })
    }

    // A tap on an item whose itemType is "custom" opens the editor, because vm.openFavorite is
    // called only for other types.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(decorPlate(palette?.cardBg ?: MaterialTheme.colorScheme.surface))
            .border(1.dp, palette?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant, shape)
            .combinedClickable(
                onClick = { if (fav.itemType == "custom") editing = true else vm.openFavorite(fav) },
                onLongClick = { editing = true }
            )
    ) {
        // IntrinsicSize.Min makes the row as tall as its content. The 4 dp stripe's fillMaxHeight
        // then stretches to the text column's height instead of having no bounded height to fill.
        Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min), verticalAlignment = Alignment.CenterVertically) {
            // With a dictionary palette the stripe colour comes from the theme-aware
            // levelColorFor; otherwise it comes from levelColor.
            val levelStripe = if (palette != null) levelColorFor(theme, fav.jlptLevel) else levelColor(fav.jlptLevel)
            Box(Modifier.width(4.dp).fillMaxHeight().background(levelStripe))
            Column(Modifier.weight(1f).padding(horizontal = 10.dp, vertical = 8.dp)) {
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(fav.itemKey, fontSize = 20.sp, color = palette?.cardText ?: Color.Unspecified)
                    // The reading is hidden when it is blank or equal to the word. A kana-only
                    // word whose reading is the same text is therefore shown once.
                    if (fav.reading.isNotBlank() && fav.reading != fav.itemKey) {
                        Spacer(Modifier.width(8.dp))
                        Text(fav.reading, fontSize = 13.sp, color = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                // Only the translation in the app language is shown, and a blank one leaves no
                // empty line.
                val meaning = if (lang == AppLanguage.RU) fav.translationRu else fav.translationEn
                if (meaning.isNotBlank()) {
                    Text(meaning, fontSize = 14.sp, color = palette?.cardText ?: Color.Unspecified)
                }
                if (fav.note.isNotBlank()) {
                    Text(fav.note, fontSize = 12.sp, fontStyle = FontStyle.Italic, color = palette?.hint ?: MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            IconButton(onClick = { editing = true }) {
                Icon(AppIcons.pencilTb, contentDescription = tr("Edit", "Изменить"), modifier = Modifier.size(18.dp))
            }
            Box {
                IconButton(onClick = { listMenu = true }) {
                    // The bookmark is tinted with the item's status colour and described by the
                    // status label, so screen readers announce the current list.
                    Icon(AppIcons.bookmark, contentDescription = favStatusLabel(fav.status), tint = statusColor)
                }
                DropdownMenu(expanded = listMenu, onDismissRequest = { listMenu = false }) {
                    // Every status in FavoriteStatus.ALL is offered, with the current one in bold.
                    // Picking a status closes the menu, then passes the item's type and key to
                    // setFavoriteStatus.
                    for (status in FavoriteStatus.ALL) {
                        DropdownMenuItem(
                            text = {
                                Text(
                                    favStatusLabel(status),
                                    fontWeight = if (status == fav.status) FontWeight.Bold else FontWeight.Normal
                                )
                            },
                            leadingIcon = {
                                Box(Modifier.size(10.dp).background(favStatusColor(status, theme == AppTheme.DARK, accent), CircleShape))
                            },
                            onClick = {
                                listMenu = false
                                vm.setFavoriteStatus(fav.itemType, fav.itemKey, status)
                            }
                        )
                    }
                }
            }
        }
    }
}

/** Card of the favourites dialogs, in the dictionary palette. */
@Composable
private fun FavoriteDialogCard(title: String, content: @Composable () -> Unit) {
    val palette = dictPalette(LocalAppTheme.current)
    // The card takes 90 percent of the width it is given.
    Card(
        modifier = Modifier.fillMaxWidth(0.9f),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = palette?.cardBg ?: MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, fontSize = 15.sp, fontWeight = FontWeight.Medium, color = palette?.cardText ?: Color.Unspecified)
            content()
        }
    }
}

/** The form of a custom word: word, reading and translation. Without a word it cannot be saved. */
@Composable
private fun AddCustomFavoriteDialog(vm: QuizViewModel, onDismiss: () -> Unit) {
    // Plain remember without keys: the three fields live only as long as this dialog stays in the
    // composition.
    var word by remember { mutableStateOf("") }
    var reading by remember { mutableStateOf("") }
    var translation by remember { mutableStateOf("") }
    // The buttons call the close callback that AnimatedCardDialog hands in, not onDismiss
    // directly.
    AnimatedCardDialog(onDismiss = onDismiss) { close ->
        FavoriteDialogCard(tr("Add a word", "Добавить слово")) {
            OutlinedTextField(word, { word = it }, label = kanjiKanaWordLabel, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(reading, { reading = it }, label = readingAudioLabel, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(translation, { translation = it }, label = translationLabel, modifier = Modifier.fillMaxWidth())
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                OutlinedButton(onClick = close, content = cancelOutlinedButtonText)
                // Only the word is required, so reading and translation may be saved empty. A word
                // of only spaces keeps the button disabled, because isNotBlank is false for it.
                Button(
                    onClick = {
                        vm.addCustomFavorite(word, reading, translation)
                        close()
                    },
                    enabled = word.isNotBlank(),
                    content = saveButtonText
                )
            }
        }
    }
}

/**
 * The editor of a saved item. A custom word changes its word, reading, translation and note
 * ([QuizViewModel.updateFavorite]); a dictionary word keeps its data and changes only its note
 * ([QuizViewModel.setFavoriteNote]). Delete removes the item from every list.
 */
@Composable
private fun FavoriteEditDialog(vm: QuizViewModel, fav: FavoriteEntity, onDismiss: () -> Unit) {
    // itemType "custom" decides both which fields are shown and which vm method the Save button
    // calls.
    val custom = fav.itemType == "custom"
    val lang = LocalStrings.current.lang
    // The fields are seeded from fav when the dialog enters the composition. Because the row's
    // editing flag removes the dialog on dismiss, each opening starts from the stored values.
    var word by remember { mutableStateOf(fav.itemKey) }
    var reading by remember { mutableStateOf(fav.reading) }
    // The translation field starts with the translation in the current app language, the same one
    // the row displays.
    var translation by remember { mutableStateOf(if (lang == AppLanguage.RU) fav.translationRu else fav.translationEn) }
    var note by remember { mutableStateOf(fav.note) }
    AnimatedCardDialog(onDismiss = onDismiss) { close ->
        FavoriteDialogCard(fav.itemKey) {
            if (custom) {
                OutlinedTextField(word, { word = it }, label = kanjiKanaHeader, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(reading, { reading = it }, label = readingKanaHeader, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(translation, { translation = it }, label = translationHeader, modifier = Modifier.fillMaxWidth())
            }
            OutlinedTextField(note, { note = it }, label = noteHeader, modifier = Modifier.fillMaxWidth())
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Delete calls removeFavorite with the stored type and key straight away; this
                // dialog asks for no confirmation.
                TextButton(
                    onClick = {
                        vm.removeFavorite(fav.itemType, fav.itemKey)
                        close()
                    },
                    content = deleteButtonText
                )
                Spacer(Modifier.weight(1f))
                TextButton(onClick = close, content = cancelDialogText)
                // A dictionary word can always be saved, because only its note changes. A custom
                // word needs a non-blank word. For a custom word, the original type and key are
                // passed along with the edited values.
                Button(
                    onClick = {
                        if (custom) vm.updateFavorite(fav.itemType, fav.itemKey, word, reading, translation, note)
                        else vm.setFavoriteNote(fav.itemType, fav.itemKey, note)
                        close()
                    },
                    enabled = !custom || word.isNotBlank(),
                    content = saveButtonLabel
                )
            }
        }
    }
}
