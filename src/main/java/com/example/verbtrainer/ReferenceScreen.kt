/*
 * Draws the reference section of the grammar page. ReferenceScreen shows either the catalogue,
 * when refPane is LIST, or an open pane under a back link. ReferencePane maps each RefPane to its
 * data. Most panes become flat RefRow lists drawn by RefListPane, or grouped entries drawn as
 * cards by RefCardPane. Both share one search row, filter through refSearchKey, show "Nothing
 * found" when nothing matches, and store their scroll position in vm.refNav under a key through
 * RefScrollCollector, so a pane reopens where it was left. takeArticleRequest turns a pending card
 * deep link into an open pane with its selection or query preset. The particle and onomatopoeia
 * articles and the keigo and phrasebook panes build their own LazyColumns in the same style.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
// The VM's member of the same name (it opens the quiz's mini card) would shadow the extension that opens the counter's card.
import com.example.verbtrainer.openReferenceCounterCard as openCounterNounCard

/**
 * The reference catalogue and its panes (the second switch of the grammar page). vm.refPane is
 * LIST for the catalogue, or the pane open; vm.refNav keeps each pane's query, selection and
 * scroll across pane switches.
 */
@Composable
fun ReferenceScreen(vm: QuizViewModel) {
    // Both values are read on every recomposition, so any change to vm.refNav or vm.refPane
    // redraws this screen.
    val nav = vm.refNav
    val pane = vm.refPane
    // The key is Unit, so loadReferences runs once each time ReferenceScreen enters composition.
    // Moving between the catalogue and a pane only recomposes this function, so it does not run
    // the load again.
    LaunchedEffect(Unit) { vm.loadReferences() }
    if (pane == RefPane.LIST) {
        // nav.pos gives the saved (first visible item index, scroll offset) pair, and both parts
        // seed the list state. Example: a saved (12, 40) reopens the catalogue with item 12
        // scrolled up by 40 pixels.
        val listState = rememberLazyListState(nav.pos("catalog").first, nav.pos("catalog").second)
        // The effect is keyed on listState, so the collector restarts only when a new list state
        // is created. snapshotFlow emits a new pair whenever either the index or the offset
        // changes, and RefScrollCollector saves it in nav under "catalog".
        LaunchedEffect(listState) {
            snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
                .collect(RefScrollCollector(nav, "catalog"))
        }
        val ctx = LocalContext.current
        val ru = LocalStrings.current.lang == AppLanguage.RU
        // The entries are rebuilt only when the language changes. ctx is not a key. Building them
        // loads several data sets through ctx to get their counts, so remembering them keeps that
        // work off ordinary recompositions.
        val entries = remember(ru) { referenceCatalogEntries(ctx, ru) }
        // The catalogue gets a single group with an empty heading. Opening an entry sets
        // vm.refPane, which recomposes this function into the pane branch below.
        ReferenceCatalog(
            groups = listOf("" to entries),
            query = nav.catalogQuery,
            onQueryChange = { nav.catalogQuery = it },
            listState = listState,
            onOpen = { vm.refPane = it },
        )
        // Returning here keeps the back link and pane from being drawn under the catalogue.
        return
    }
    // The palette can be null for themes without one; each colour then falls back to the Material
    // colour scheme.
    val p = dictPalette(LocalAppTheme.current)
    // An open particle or onomatopoeia article steps back to its pane's list first.
    val inArticle = pane == RefPane.PARTICLES && nav.particle != null || pane == RefPane.ONOMATOPOEIA && nav.onoWord != null
    // The back link sits above the pane in one column. Its label reads "Back" while an article is
    // open and "Reference" otherwise, matching the cases below.
    Column(Modifier.fillMaxSize().background(p?.screenBg ?: MaterialTheme.colorScheme.background)) {
        Text(
            if (inArticle) tr("← Back", "← Назад") else tr("← Reference", "← Справочник"),
            Modifier.clickable(role = Role.Button) {
                // Speech is stopped before every back step, so audio from an article or pane does
                // not keep playing after leaving it.
                JapaneseTts.stop()
                // The article cases are checked before the fallback. A back tap therefore leaves
                // an open article first and reaches the catalogue only on a later tap.
                when {
                    // If returnFromParticleComparison reports true, it has taken the step back
                    // itself. If it reports false, clearing nav.particle shows the particle list
                    // again.
                    pane == RefPane.PARTICLES && nav.particle != null -> if (!nav.returnFromParticleComparison()) nav.particle = null
                    // Same pattern as for particles: backFromOno may take the step itself, and
                    // otherwise clearing nav.onoWord returns to the onomatopoeia list.
                    pane == RefPane.ONOMATOPOEIA && nav.onoWord != null -> if (!nav.backFromOno()) nav.onoWord = null
                    else -> vm.refPane = RefPane.LIST
                }
            }
                .padding(horizontal = 16.dp, vertical = 8.dp),
            color = LocalMenuStyle.current.accent, fontSize = 14.sp, fontWeight = FontWeight.Bold,
        )
        // This is only reached for panes other than LIST, because the catalogue branch returns
        // earlier.
        ReferencePane(vm, pane)
    }
}

/** The catalogue's entries: one per pane, with its glyph, title, subtitle and entry count. */
internal fun referenceCatalogEntries(ctx: android.content.Context, ru: Boolean): List<ReferenceCatalogEntry> {
    // t picks the Russian or the English text from the ru flag.
    fun t(en: String, r: String) = if (ru) r else en
    // The catalogue order follows this list. Each count is the size of the pane's data. Phrasebook
    // sums phrases over every subtopic of every topic, and pitch adds the examples of all accent
    // types to the number of homophone pairs. NUMBERS passes 0.
    return listOf(
        ReferenceCatalogEntry("あ", RefPane.KANA, t("Kana", "Кана"), t("Hiragana and katakana with romaji", "Хирагана и катакана с ромадзи"), KanaChart.count),
        ReferenceCatalogEntry("部", RefPane.RADICALS, t("Radicals", "Ключи"), t("214 radicals and their kanji", "214 ключей и их кандзи"), Radicals.list.size),
        ReferenceCatalogEntry("本", RefPane.COUNTERS, t("Counters", "Счётные суффиксы"), t("Counters with readings and sound shifts", "Счётные суффиксы, чтения и озвончения"), Counters.ordered.size),
        ReferenceCatalogEntry("は", RefPane.PARTICLES, t("Particles", "Частицы"), t("Particles, functions and contrasts", "Частицы, функции и сравнения"), Particles.load(ctx).particles.size),
        ReferenceCatalogEntry("擬", RefPane.ONOMATOPOEIA, t("Onomatopoeia", "Ономатопея"), t("Giongo and gitaigo by theme", "Гионго и гитайго по темам"), Onomatopoeia.load(ctx).items.size),
        ReferenceCatalogEntry("自", RefPane.TRANSITIVITY, t("Transitivity", "Переходность"), t("自/他 verb pairs", "Пары 自/他 глаголов"), PairGlosses.load(ctx).size),
        ReferenceCatalogEntry("話", RefPane.PHRASEBOOK, t("Phrasebook", "Разговорник"), t("Phrases by topic", "Фразы по темам"), Phrasebook.load(ctx).sumOf { t -> t.subtopics.sumOf { it.phrases.size } }),
        ReferenceCatalogEntry("書", RefPane.WRITING, t("Kanji writing", "Письмо кандзи"), t("Stroke order practice", "Порядок черт"), WritableKanjiLoader(ctx)().size),
        ReferenceCatalogEntry("こ", RefPane.KOSOADO, t("Ko-so-a-do", "Ко-со-а-до"), t("This, that, that over there, which", "Этот, тот, вон тот, который"), Kosoado.count),
        ReferenceCatalogEntry("敬", RefPane.KEIGO, t("Keigo", "Кэйго"), t("Respectful, humble and polite forms", "Уважительные, скромные и вежливые формы"), Keigo.verbs.size),
        ReferenceCatalogEntry("異", RefPane.IJI, t("Same kun, other kanji", "Одно кун – разные кандзи"), t("同訓異字 groups", "Группы 同訓異字"), IjiDoukun.count),
        ReferenceCatalogEntry("数", RefPane.NUMBERS, t("Numbers", "Числа"), t("Reading numbers and era years", "Чтение чисел и годы эпох"), 0),
        ReferenceCatalogEntry("高", RefPane.PITCH, t("Pitch accent", "Тональное ударение"), t("Accent types and homophones", "Типы ударения и омофоны"), PitchGuide.types.sumOf { it.examples.size } + PitchGuide.pairs.size),
        ReferenceCatalogEntry("和", RefPane.WASEI, t("Wasei-eigo", "Васэй-эйго"), t("Japanese-made English", "Английский японского изготовления"), WaseiEigo.count),
        ReferenceCatalogEntry("四", RefPane.YOJI, t("Yoji and proverbs", "Ёдзи и пословицы"), t("四字熟語 and ことわざ", "四字熟語 и ことわざ"), YojiKotowaza.count),
        ReferenceCatalogEntry("々", RefPane.SIGNS, t("Writing signs", "Знаки письма"), t("Punctuation and repeat marks", "Пунктуация и знаки повтора"), WritingSigns.count),
        ReferenceCatalogEntry("接", RefPane.CONJ, t("Conjunctions", "Союзы"), t("Conjunctions by kind", "Союзы по видам"), Conjunctions.count),
        ReferenceCatalogEntry("口", RefPane.LIVE, t("Live speech", "Живая речь"), t("Everyday spoken words", "Разговорные слова"), LiveSpeech.count),
        ReferenceCatalogEntry("略", RefPane.ABBR, t("Abbreviations", "Сокращения"), t("Japanese abbreviations", "Японские сокращения"), Abbreviations.count),
    )
}

/**
 * One row of a reference list: [head] large, [sub] under it, [body] below; [group] heads a run of
 * rows. [key] is the row's item key.
 */
internal data class RefRow(val key: String, val head: String, val sub: String = "", val body: String = "", val group: String = "")

/**
 * A searchable reference list: the shared search row, the rows that hold the query (any field,
 * through refSearchKey) under their group headings, and "Nothing found" when none does. The list
 * position is kept in [nav] under [key].
 */
@Composable
internal fun RefListPane(
    nav: RefNavState,
    key: String,
    query: String,
    onQuery: (String) -> Unit,
    rows: List<RefRow>,
    onOpen: ((RefRow) -> Unit)? = null,
    top: (@Composable () -> Unit)? = null,
) {
    /**
     * Same colour fallback as in ReferenceScreen: palette colours when a palette exists, Material
     * colours otherwise.
     */
    val p = dictPalette(LocalAppTheme.current)
    val text = p?.cardText ?: MaterialTheme.colorScheme.onSurface
    val muted = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    /**
     * The query and every field pass through the same refSearchKey, so both sides are compared in
     * one normalised form.
     */
    val q = refSearchKey(query)
    /**
     * An empty key shows every row. Otherwise a row stays if its head, sub, body or group heading
     * contains the key. Because the group heading counts, a query matching a heading keeps the
     * whole run: in the kana pane, a query that matches the "Voiced" heading keeps every voiced
     * row.
     */
    val shown = if (q.isEmpty()) rows else rows.filter { r ->
        listOf(r.head, r.sub, r.body, r.group).any { refSearchKey(it).contains(q) }
    }
    /**
     * Each caller passes its own key (the pane's name), so each pane restores and saves its own
     * position in the shared RefNavState.
     */
    val listState = rememberLazyListState(nav.pos(key).first, nav.pos(key).second)
    LaunchedEffect(listState) {
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .collect(RefScrollCollector(nav, key))
    }
    /**
     * The search row sits above the LazyColumn and does not scroll with the rows.
     */
    ReferenceListSearch(value = query, onValueChange = onQuery, placeholder = tr("Search", "Поиск"))
    /**
     * The optional top slot is drawn between the search row and the list; the radicals pane uses
     * it for its "All radicals" link.
     */
    top?.invoke()
    /**
     * The message is drawn above the LazyColumn, which stays in place with no items, so the saved
     * list state is kept.
     */
    if (shown.isEmpty()) Text(
        tr("Nothing found", "Ничего не найдено"),
        Modifier.fillMaxWidth().padding(32.dp),
        color = p?.hint ?: MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, textAlign = TextAlign.Center,
    )
    /**
     * The bottom padding leaves space under the last row.
     */
    LazyColumn(Modifier.fillMaxWidth(), state = listState, contentPadding = PaddingValues(bottom = 16.dp)) {
        // A heading item is emitted when a row has a group and its group differs from the row
        // before it in the shown list. Example: groups [A, A, B, A] produce headings before
        // indices 0, 2 and 3 with keys g:A:0, g:B:2 and g:A:3. The index in the key keeps a
        // repeated group name unique.
        shown.forEachIndexed { i, r ->
            if (r.group.isNotEmpty() && (i == 0 || shown[i - 1].group != r.group)) item(key = "g:${r.group}:$i") {
                Column(Modifier.padding(horizontal = 16.dp)) { ReferenceListHeading(r.group) }
            }
            // LazyColumn requires distinct keys, so every RefRow.key in rows must differ from the
            // others and from the heading keys.
            item(key = r.key) {
                // referenceStripe takes the index in the shown list, so stripes alternate in the
                // filtered order. A row is clickable with the button role only when onOpen is
                // given.
                Column(
                    Modifier.fillMaxWidth().referenceStripe(i)
                        .then(if (onOpen != null) Modifier.clickable(role = Role.Button) { onOpen(r) } else Modifier)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(r.head, color = text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    if (r.sub.isNotEmpty()) Text(r.sub, color = muted, fontSize = 13.sp)
                    if (r.body.isNotEmpty()) Text(r.body, color = text, fontSize = 14.sp)
                }
            }
        }
    }
}

/** The open pane: its rows from the pane's data, its query in [QuizViewModel.refNav]. */
@Composable
internal fun ReferencePane(vm: QuizViewModel, pane: RefPane) {
    // All panes share one RefNavState, and each keeps its own query and selection fields in it.
    val nav = vm.refNav
    val ctx = LocalContext.current
    val ru = LocalStrings.current.lang == AppLanguage.RU
    fun t(en: String, r: String) = if (ru) r else en
    // The enum name keys the saved scroll position. KeigoPane and PhrasebookPane pass "KEIGO" and
    // "PHRASEBOOK" directly, which are the same strings.
    val key = pane.name
    when (pane) {
        // ReferenceScreen returns before calling this for LIST, so this branch only makes the when
        // exhaustive.
        RefPane.LIST -> Unit
        RefPane.KANA -> {
            // Each chart is a table of rows whose cells may be null; flatten and filterNotNull
            // drop the empty cells. Each kana row is keyed by its hiragana, and its group is the
            // localised chart name. The rows are rebuilt only when the language changes.
            val rows = remember(ru) {
                listOf(t("Gojūon", "Годзюон") to KanaChart.gojuon, t("Voiced", "Звонкие") to KanaChart.dakuten, t("Yōon", "Ёон") to KanaChart.yoon)
                    .flatMap { (g, table) -> table.flatten().filterNotNull().map { RefRow("k:${it.hira}", "${it.hira}  ${it.kata}", it.romaji, group = g) } }
            }
            RefListPane(nav, key, nav.kanaQuery, { nav.kanaQuery = it }, rows)
        }
        // nav.radical is set by a radical deep link (see takeArticleRequest). While it is set,
        // only the radical with that number is listed, and the search still applies inside that
        // selection.
        RefPane.RADICALS -> {
            val sel = nav.radical
            // These rows are not remembered, so they are rebuilt from vm.referenceRadicals on each
            // recomposition. Head shows number, glyph and Japanese name, sub shows the localised
            // name, and body lists the radical's kanji separated by spaces.
            val rows = vm.referenceRadicals.filter { sel == null || it.radical.number == sel }.map { e ->
                RefRow("r:${e.radical.number}", "${e.radical.number}. ${e.radical.char}  ${e.radical.nameJp}", t(e.radical.en, e.radical.ru), e.kanji.joinToString(" "))
            }
            // The trailing lambda fills RefListPane's top slot. The "All radicals" link appears
            // only while one radical is selected, and tapping it clears the selection to show the
            // full list.
            RefListPane(nav, key, nav.radicalQuery, { nav.radicalQuery = it }, rows) {
                if (sel != null) Text(
                    tr("All radicals", "Все ключи"),
                    Modifier.clickable(role = Role.Button) { nav.radical = null }.padding(horizontal = 16.dp, vertical = 4.dp),
                    color = LocalMenuStyle.current.accent, fontSize = 13.sp,
                )
            }
        }
        // The coroutine scope launches opening a counter noun's card from a row tap. The clipboard
        // receives text copied from a row.
        RefPane.COUNTERS -> {
            val scope = rememberCoroutineScope()
            val clip = LocalClipboardManager.current
            val theme = LocalAppTheme.current
            val pal = dictPalette(theme)
            val text = pal?.cardText ?: MaterialTheme.colorScheme.onSurface
            // There is one group per counter section, headed by its localised title and searched
            // over word, reading and both senses, with the word as item key. Each shown group is
            // wrapped in a CounterSection with empty titles. Its alternate background is the card
            // colour blended 8% toward the border colour.
            RefCardPane(
                nav, key, nav.counterQuery, { nav.counterQuery = it },
                vm.referenceCounters.map { s -> t(s.en, s.ru) to s.items },
                { c -> listOf(c.word, c.reading, c.senseEn, c.senseRu) }, { it.word },
            ) { l, card, border ->
                val row = CountersListItemContent(
                    l, ru, QuizViewModel.CounterSection("", "", l), border, card, lerp(card, border, 0.08f), text, pal, theme,
                    { clip.setText(AnnotatedString(it)) }, { e -> scope.launch { vm.openCounterNounCard(e) } }, vm.showPitchAccent,
                )
                // Binding the row builder to a value with this function type hands RefCardPane's
                // content parameter exactly the type it declares. The same pattern recurs in the
                // panes below.
                val f: @Composable LazyItemScope.(Int) -> Unit = { i -> row(this, i) }
                f
            }
        }
        // The particle data is loaded once while this branch stays composed; the remember has no
        // keys, so a language change does not reload it.
        RefPane.PARTICLES -> {
            val data = remember { Particles.load(ctx) }
            val sel = nav.particle
            // A selected particle shows its article in place of the list. The search query is
            // kept, so stepping back returns to the same filtered list.
            if (sel != null) ParticleArticle(vm, data, sel, ru) else {
                val q = refSearchKey(nav.particleQuery)
                // With an empty key, every field set matches. Otherwise one field containing the
                // key is enough.
                fun hit(vararg f: String) = q.isEmpty() || f.any { refSearchKey(it).contains(q) }
                // A particle is kept when it belongs to the group and any of its glyph, short
                // glosses or function glosses in either language matches. Groups left empty are
                // dropped, so no heading stands alone.
                val groups = data.groups.map { g ->
                    g to data.particles.filter { e -> e.group == g.id && hit(e.p, e.shortEn, e.shortRu, *e.functions.flatMap { listOf(it.en, it.ru) }.toTypedArray()) }
                }.filter { it.second.isNotEmpty() }
                // A pair matches on either particle, the joined "a / b" form, or its gloss in
                // either language.
                val pairs = data.pairs.filter { hit(it.a, it.b, "${it.a} / ${it.b}", it.en, it.ru) }
                val listState = rememberLazyListState(nav.pos(key).first, nav.pos(key).second)
                LaunchedEffect(listState) {
                    snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
                        .collect(RefScrollCollector(nav, key))
                }
                // A tap stores the tapped value in nav.particle. ParticleArticle first matches it
                // as a pair's "a/b" key and otherwise as a particle.
                ParticleList(groups, pairs, ru, nav.particleQuery, { nav.particleQuery = it }, listState) { nav.particle = it }
            }
        }
        RefPane.ONOMATOPOEIA -> {
            // As with particles, the data is loaded once for this branch. The rows are rebuilt
            // only when the language changes, and each sense becomes a bulleted line of the body.
            val data = remember { Onomatopoeia.load(ctx) }
            val rows = remember(ru) {
                data.items.map { e -> RefRow("o:${e.w}", e.w, t(e.shortEn, e.shortRu), e.senses.joinToString("\n") { "• ${t(it.en, it.ru)}" }) }
            }
            val w = nav.onoWord
            // Opening a row stores its head, which is the entry's word, so OnoArticle can find the
            // entry again by that word.
            if (w != null) OnoArticle(vm, data, w, ru, nav)
            else RefListPane(nav, key, nav.onoQuery, { nav.onoQuery = it }, rows, onOpen = { r -> nav.onoWord = r.head })
        }
        RefPane.TRANSITIVITY -> {
            val rows = remember(ru) {
                // Each gloss key holds the intransitive and transitive verb split at '|'. A key
                // with no '|' yields an empty second verb. Example: key "A|B" gives head "A ⇄ B".
                // Sorting by key gives an order that does not depend on the map's iteration order.
                PairGlosses.load(ctx).entries.map { (k, g) ->
                    val (vi, vt) = k.split('|').let { it[0] to it.getOrElse(1) { "" } }
                    RefRow("t:$k", "$vi ⇄ $vt", "${t(g.first.en, g.first.ru)} / ${t(g.second.en, g.second.ru)}")
                }.sortedBy { it.key }
            }
            RefListPane(nav, key, nav.trQuery, { nav.trQuery = it }, rows)
        }
        RefPane.PHRASEBOOK -> PhrasebookPane(vm, nav, ru)
        // This pane receives the pane key and nav for its own state.
        RefPane.WRITING -> KanjiWritingPane(nav, key)
        RefPane.KOSOADO -> {
            val pal = dictPalette(LocalAppTheme.current)
            val bg = pal?.screenBg ?: MaterialTheme.colorScheme.background
            val body = pal?.cardText ?: MaterialTheme.colorScheme.onSurface
            val hint = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
            // WordMiniCardHost supplies onWordTap. Tapping a word in a row passes it on with 0 and
            // no reading.
            WordMiniCardHost(vm, pal) { onWordTap ->
                Column {
                    // Search covers every word form, the casual forms, both labels and glosses,
                    // and the example with its translations. A row's item key is its words joined
                    // together.
                    RefCardPane(
                        // The open row is kept by index in the shown list: a new query closes it.
                        nav, key, nav.kosoadoQuery, { nav.kosoadoQuery = it; nav.kosoadoExpandedRow = null },
                        listOf("" to Kosoado.rows),
                        { r -> r.words + r.casual + listOf(r.labelEn, r.labelRu, r.glossEn, r.glossRu, r.exJp, r.exEn, r.exRu) }, { it.words.joinToString("") },
                    ) { l, card, border ->
                        val row = KosoadoPaneItemContent(
                            l, nav, card, bg, border, ru, body, vm, { w, _, _ -> onWordTap(w, 0, null) }, hint,
                        )
                        val f: @Composable LazyItemScope.(Int) -> Unit = { i -> row(this, i) }
                        f
                    }
                }
            }
        }
        // The keigo pane reads its query and scroll position from nav itself.
        RefPane.KEIGO -> KeigoPane(vm, nav, ru)
        RefPane.IJI -> {
            val pal = dictPalette(LocalAppTheme.current)
            // Each member maps to its group; if one member object appeared in two groups, toMap
            // keeps the later group. The map is built once, since the remember has no keys.
            val groupOf = remember { IjiDoukun.groups.flatMap { g -> g.members.map { it to g } }.toMap() }
            val accent = LocalMenuStyle.current.accent
            val body = pal?.cardText ?: MaterialTheme.colorScheme.onSurface
            WordMiniCardHost(vm, pal) { onWordTap ->
                Column {
                    // Each group is headed by its reading and localised gloss. The search fields
                    // include the member's group reading, so typing a reading finds every member
                    // of that group. The content lambda looks up the group of the first shown
                    // member with getValue. RefCardPane drops empty groups before calling it, and
                    // every member comes from the same groups the map was built from.
                    RefCardPane(
                        nav, key, nav.ijiQuery, { nav.ijiQuery = it },
                        IjiDoukun.groups.map { g -> "${g.reading} – ${t(g.glossEn, g.glossRu)}" to g.members },
                        { m -> listOf(m.word, m.meaningEn, m.meaningRu, m.exJp, groupOf[m]?.reading.orEmpty()) }, { it.word },
                    ) { l, card, border ->
                        val row = IjiPaneItemContent(
                            l, RoundedCornerShape(8.dp), card, border, vm, ru, { w, _, g -> onWordTap(w, 0, g.reading) },
                            groupOf.getValue(l.first()), accent, body,
                        )
                        val f: @Composable LazyItemScope.(Int) -> Unit = { i -> row(this, i) }
                        f
                    }
                }
            }
        }
        RefPane.NUMBERS -> {
            val listState = rememberLazyListState(nav.pos(key).first, nav.pos(key).second)
            LaunchedEffect(listState) {
                snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
                    .collect(RefScrollCollector(nav, key))
            }
            // NumbersCPane gets the list state restored here, and its scroll position is saved
            // under this pane's key like the others.
            NumbersCPane(vm, ru, nav, listState)
        }
        RefPane.PITCH -> {
            val rows = remember(ru) {
                // There is one row per example of each accent type, grouped under the type's term
                // and localised name, then one row per homophone pair, grouped under "Homophones".
                // Pairs are keyed by their index, and their note becomes the body.
                PitchGuide.types.flatMap { ti -> ti.examples.map { w -> RefRow("pi:${ti.type}:${w.word}", "${w.word}  ${w.reading} [${w.accent}]", t(w.en, w.ru), group = "${ti.term} · ${t(ti.nameEn, ti.nameRu)}") } } +
                    PitchGuide.pairs.mapIndexed { i, pr -> RefRow("pp:$i", "${pr.a.word} [${pr.a.accent}] / ${pr.b.word} [${pr.b.accent}]", "${t(pr.a.en, pr.a.ru)} / ${t(pr.b.en, pr.b.ru)}", t(pr.noteEn, pr.noteRu), t("Homophones", "Омофоны")) }
            }
            RefListPane(nav, key, nav.pitchQuery, { nav.pitchQuery = it }, rows)
        }
        // WaseiPaneItem already returns the row builder in the type RefCardPane expects, so no
        // wrapper is needed.
        RefPane.WASEI -> RefCardPane(
            nav, key, nav.waseiQuery, { nav.waseiQuery = it },
            WaseiEigo.groups.map { g -> t(g.titleEn, g.titleRu) to g.words },
            { w -> listOf(w.word, w.source, w.jaEn, w.jaRu, w.enEn, w.enRu, w.noteEn, w.noteRu) }, { it.word },
        ) { l, card, border -> WaseiPaneItem(l, l, card, border, vm) }
        // groupBy keeps themes in the order they first appear among the items, so group order
        // follows the data.
        RefPane.YOJI -> RefCardPane(
            nav, key, nav.yojiQuery, { nav.yojiQuery = it },
            YojiKotowaza.items.groupBy { t(it.theme.en, it.theme.ru) }.toList(),
            { y -> listOf(y.word, y.reading, y.meaningEn, y.meaningRu, y.literalEn, y.literalRu) }, { it.word },
        ) { l, card, border ->
            val row = YojiPaneItemContent(l, l, card, border, vm)
            val f: @Composable LazyItemScope.(Int) -> Unit = { i -> row(this, i) }
            f
        }
        RefPane.SIGNS -> {
            val rows = remember(ru) {
                // Each sign's head shows the sign with its Japanese name and reading, and each
                // example becomes one "jp – translation" line of the body. Rows are keyed by the
                // sign itself.
                WritingSigns.groups.flatMap { g -> g.signs.map { s -> RefRow("s:${s.sign}", "${s.sign}  ${s.nameJp}（${s.nameReading}）", t(s.en, s.ru), s.examples.joinToString("\n") { "${it.jp} – ${t(it.en, it.ru)}" }, t(g.titleEn, g.titleRu)) } }
            }
            RefListPane(nav, key, nav.signQuery, { nav.signQuery = it }, rows)
        }
        RefPane.CONJ -> {
            val rows = remember(ru) {
                // The body holds the Japanese example on one line and its localised translation on
                // the next.
                Conjunctions.groups.flatMap { g -> g.words.map { w -> RefRow("cj:${w.word}", "${w.word}  ${w.reading}", t(w.en, w.ru), "${w.example}\n${t(w.exEn, w.exRu)}", t(g.titleEn, g.titleRu)) } }
            }
            RefListPane(nav, key, nav.conjunctionQuery, { nav.conjunctionQuery = it }, rows)
        }
        RefPane.LIVE -> {
            // The notes start as an empty map, so the list first draws without notes. They are
            // then loaded on the IO dispatcher, once while this branch stays composed, and the
            // pane recomposes when the map arrives.
            val notes = produceState(emptyMap<LiveSpeech.Word, WordNote>()) {
                value = withContext(Dispatchers.IO) { loadLiveNotes(ctx) }
            }
            RefCardPane(
                nav, key, nav.liveQuery, { nav.liveQuery = it },
                LiveSpeech.groups.map { g -> t(g.titleEn, g.titleRu) to g.words },
                { w -> listOf(w.shown, w.word, w.reading, w.en, w.ru) }, { it.shown },
            ) { l, card, border ->
                val row = LivePaneItemContent(l, l, card, border, vm, notes, ru)
                val f: @Composable LazyItemScope.(Int) -> Unit = { i -> row(this, i) }
                f
            }
        }
        // Abbreviations are searched over short and full forms with their readings, both meanings
        // and both notes, and keyed by the short form.
        RefPane.ABBR -> RefCardPane(
            nav, key, nav.abbrQuery, { nav.abbrQuery = it },
            Abbreviations.groups.map { g -> t(g.titleEn, g.titleRu) to g.items },
            { a -> listOf(a.short, a.reading, a.full, a.fullReading, a.en, a.ru, a.noteEn, a.noteRu) }, { it.short },
        ) { l, card, border ->
            val row = AbbrItemContent(l, l, card, border, vm)
            val f: @Composable LazyItemScope.(Int) -> Unit = { i -> row(this, i) }
            f
        }
    }
}

/**
 * A searchable reference pane drawn by the pane's own item content: the shared search row, each
 * group's heading over its entries that hold the query ([fields], through refSearchKey) as one
 * card, and "Nothing found" when none does. [content] builds the card's rows from a group's shown
 * entries and the card and border colours. The list position is kept in [nav] under [key].
 */
@Composable
internal fun <T> RefCardPane(
    nav: RefNavState,
    key: String,
    query: String,
    onQuery: (String) -> Unit,
    groups: List<Pair<String, List<T>>>,
    fields: (T) -> List<String>,
    itemKey: (T) -> String,
    content: (List<T>, Color, Color) -> (@Composable LazyItemScope.(Int) -> Unit),
) {
    val p = dictPalette(LocalAppTheme.current)
    val card = p?.cardBg ?: MaterialTheme.colorScheme.surface
    val border = p?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    // The key is compared against refSearchKey of each field returned by fields, so one field
    // containing it keeps the entry.
    val q = refSearchKey(query)
    // Each group keeps only its matching entries, and groups left empty are dropped. Heading keys
    // and item keys below therefore use the index among the groups still shown.
    val shown = groups.map { (g, l) -> g to if (q.isEmpty()) l else l.filter { e -> fields(e).any { refSearchKey(it).contains(q) } } }
        .filter { it.second.isNotEmpty() }
    // Same scroll restore and save as RefListPane, under this pane's key.
    val listState = rememberLazyListState(nav.pos(key).first, nav.pos(key).second)
    LaunchedEffect(listState) {
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .collect(RefScrollCollector(nav, key))
    }
    ReferenceListSearch(value = query, onValueChange = onQuery, placeholder = tr("Search", "Поиск"))
    // As in RefListPane, the empty message sits above an empty LazyColumn.
    if (shown.isEmpty()) Text(
        tr("Nothing found", "Ничего не найдено"),
        Modifier.fillMaxWidth().padding(32.dp),
        color = p?.hint ?: MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, textAlign = TextAlign.Center,
    )
    LazyColumn(Modifier.fillMaxWidth(), state = listState, contentPadding = PaddingValues(bottom = 16.dp)) {
        // A group with an empty title, such as Kosoado's single group, gets no heading.
        shown.forEachIndexed { gi, (g, l) ->
            if (g.isNotEmpty()) item(key = "g:$gi") {
                Column(Modifier.padding(horizontal = 16.dp)) { ReferenceListHeading(g) }
            }
            // content is called once per shown group, each time the lazy list content is built,
            // with that group's filtered list. The index each row receives points into that list.
            val row = content(l, card, border)
            // Keys join the group index and the entry's key, so the same word in two groups stays
            // distinct. Example: "0:X" and "2:X".
            items(l.size, key = { "$gi:${itemKey(l[it])}" }) { i ->
                val scope = this
                // The item scope is captured before entering Column, so the row builder still runs
                // as an extension on the LazyItemScope.
                Column(Modifier.padding(horizontal = 16.dp)) { row(scope, i) }
            }
        }
    }
}

/**
 * Cards' deep links (the *ArticleRequest members): the first one set opens its pane with the word
 * as the pane's query (a radical by its number) and is cleared. True when one was taken.
 */
internal fun QuizViewModel.hasArticleRequest(): Boolean =
    listOf(radicalArticleRequest, particleArticleRequest, onoArticleRequest, keigoArticleRequest,
        ijiArticleRequest, waseiArticleRequest, abbrArticleRequest, yojiArticleRequest).any { it != null }

/**
 * Requests are checked in a fixed order: radical, particle, onomatopoeia, keigo, iji, wasei,
 * abbreviation, yoji. Only the first one set is taken, and the rest stay for a later call. Returns
 * false when none is set.
 */
internal fun QuizViewModel.takeArticleRequest(): Boolean {
    val nav = refNav
    // open applies the pane's preset, switches to the pane and sets theoryReference. It always
    // returns true, so each branch below ends the call.
    fun open(pane: RefPane, set: () -> Unit): Boolean { set(); refPane = pane; theoryReference = true; return true }
    // Each request is cleared before its pane opens, so the same request is not taken again. A
    // radical request selects the radical by number, which narrows the radical list to it.
    radicalArticleRequest?.let { n -> radicalArticleRequest = null; return open(RefPane.RADICALS) { nav.radical = n } }
    // A particle request opens its article directly and also sets the query, so stepping back
    // shows the list filtered to that word.
    particleArticleRequest?.let { w -> particleArticleRequest = null; return open(RefPane.PARTICLES) { nav.particle = w; nav.particleQuery = w } }
    // The onomatopoeia request works the same way: the article opens and the list behind it is
    // pre-filtered to the word.
    onoArticleRequest?.let { w -> onoArticleRequest = null; return open(RefPane.ONOMATOPOEIA) { nav.onoWord = w; nav.onoQuery = w } }
    // These panes have no article view, so the word is only set as the pane's query.
    keigoArticleRequest?.let { w -> keigoArticleRequest = null; return open(RefPane.KEIGO) { nav.keigoQuery = w } }
    ijiArticleRequest?.let { w -> ijiArticleRequest = null; return open(RefPane.IJI) { nav.ijiQuery = w } }
    waseiArticleRequest?.let { w -> waseiArticleRequest = null; return open(RefPane.WASEI) { nav.waseiQuery = w } }
    abbrArticleRequest?.let { w -> abbrArticleRequest = null; return open(RefPane.ABBR) { nav.abbrQuery = w } }
    yojiArticleRequest?.let { w -> yojiArticleRequest = null; return open(RefPane.YOJI) { nav.yojiQuery = w } }
    return false
}

/**
 * An open particle's article: each function through ParticleArticleItemContent; an "a/b" key opens
 * the pair's examples through ParticlePairItemContent.
 */
@Composable
private fun ParticleArticle(vm: QuizViewModel, data: ParticlesData, sel: String, ru: Boolean) {
    // Same palette fallback for the text colour.
    val p = dictPalette(LocalAppTheme.current)
    val text = p?.cardText ?: MaterialTheme.colorScheme.onSurface
    // The pair key is "a/b" with no spaces. A pair match takes precedence over a particle whose
    // glyph equals sel.
    val pair = data.pairs.firstOrNull { "${it.a}/${it.b}" == sel }
    val entry = data.particles.firstOrNull { it.p == sel }
    LazyColumn(Modifier.fillMaxWidth(), contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp)) {
        item(key = "head") {
            Column(Modifier.padding(vertical = 8.dp)) {
                // The heading shows a pair spaced as "a / b", or the raw selection when it is not
                // a pair.
                Text(pair?.let { "${it.a} / ${it.b}" } ?: sel, color = LocalMenuStyle.current.accent, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                // The subtitle is the pair's gloss or the particle's short gloss. If sel matches
                // neither, it is null and only the heading is drawn.
                val sub = pair?.let { if (ru) it.ru else it.en } ?: entry?.let { if (ru) it.shortRu else it.shortEn }
                if (sub != null) Text(sub, color = text, fontSize = 14.sp)
            }
        }
        if (pair != null) {
            // Each pair example is one row.
            val row = ParticlePairItemContent(pair.examples, vm, ru, pair, text)
            items(pair.examples.size) { i -> row(this, i) }
        } else if (entry != null) {
            // Each function of the particle is one row.
            val row = ParticleArticleItemContent(entry.functions, entry, ru, text, vm)
            items(entry.functions.size) { i -> row(this, i) }
            // The note item is added only when the localised note has visible text.
            val note = if (ru) entry.noteRu else entry.noteEn
            if (note.isNotBlank()) item(key = "note") { Text(note, color = text, fontSize = 13.sp) }
        }
    }
}

/**
 * An open onomatopoeia article: the word's senses through OnoArticleItemContent, then the sets it
 * belongs to, their examples through OnoSetArticleItemContent (a tap on one opens its word).
 */
@Composable
private fun OnoArticle(vm: QuizViewModel, data: OnomatopoeiaData, w: String, ru: Boolean, nav: RefNavState) {
    val p = dictPalette(LocalAppTheme.current)
    val text = p?.cardText ?: MaterialTheme.colorScheme.onSurface
    // The entry may be null for a word with no item; then only the heading and any sets are shown.
    val entry = data.items.firstOrNull { it.w == w }
    // A set is included when it lists the word or is keyed by it.
    val sets = data.sets.filter { w in it.words || it.key == w }
    LazyColumn(Modifier.fillMaxWidth(), contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp)) {
        item(key = "head") {
            Column(Modifier.padding(vertical = 8.dp)) {
                // The heading always shows w, whether or not an entry was found.
                Text(w, color = LocalMenuStyle.current.accent, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                if (entry != null) Text(if (ru) entry.shortRu else entry.shortEn, color = text, fontSize = 14.sp)
            }
        }
        if (entry != null) {
            val row = OnoArticleItemContent(entry.senses, entry, vm, ru)
            // Each sense of the entry is one row.
            items(entry.senses.size) { i -> row(this, i) }
        }
        // Set heading keys use the set's index in the filtered list.
        sets.forEachIndexed { si, s ->
            item(key = "set:$si") { ReferenceListHeading(if (ru) s.ru else s.en) }
            // Tapping an example replaces nav.onoWord, so this article recomposes for that word.
            val row = OnoSetArticleItemContent(s.examples, { nav.onoWord = it }, vm, ru)
            items(s.examples.size) { i -> row(this, i) }
        }
    }
}

/**
 * The keigo pane: the three layers' paragraph, the rules through KeigoItemContent, then the verb
 * table (its header kept on top) through KeigoVerbItemContent; the search narrows rules and verbs.
 */
@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
private fun KeigoPane(vm: QuizViewModel, nav: RefNavState, ru: Boolean) {
    // Same palette fallback for the card and border colours.
    val p = dictPalette(LocalAppTheme.current)
    val card = p?.cardBg ?: MaterialTheme.colorScheme.surface
    val border = p?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val q = refSearchKey(nav.keigoQuery)
    // With an empty key, every field list matches.
    fun hit(f: List<String>) = q.isEmpty() || f.any { refSearchKey(it).contains(q) }
    val rules = Keigo.rules.filter { hit(listOf(it.titleEn, it.titleRu, it.formula, it.noteEn, it.noteRu, it.example.jp)) }
    // A verb matches on its plain form and reading, its meanings, or the text or reading of any
    // respectful, humble or polite form.
    val verbs = Keigo.verbs.filter { v ->
        hit(listOf(v.plain.text, v.plain.reading, v.meaningEn, v.meaningRu) + (v.sonkei + v.kenjou + v.teinei).flatMap { listOf(it.text, it.reading) })
    }
    // "KEIGO" equals RefPane.KEIGO.name, the key other panes would use, so the saved position
    // stays consistent.
    val listState = rememberLazyListState(nav.pos("KEIGO").first, nav.pos("KEIGO").second)
    LaunchedEffect(listState) {
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .collect(RefScrollCollector(nav, "KEIGO"))
    }
    // The search row sits outside WordMiniCardHost and the list, so it does not scroll with them.
    ReferenceListSearch(value = nav.keigoQuery, onValueChange = { nav.keigoQuery = it }, placeholder = tr("Search", "Поиск"))
    WordMiniCardHost(vm, p) { onWordTap ->
        LazyColumn(Modifier.fillMaxWidth(), state = listState, contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp)) {
            // The empty message is an item inside the list, unlike in RefListPane.
            if (rules.isEmpty() && verbs.isEmpty()) item(key = "empty", content = ComposableSingletonsReferenceScreen.nothingFound)
            // The introduction and the gap after it are shown only while no query is typed.
            if (q.isEmpty()) {
                item(key = "intro", content = ComposableSingletonsReferenceScreen.keigoIntro)
                item(key = "gap", content = ComposableSingletonsReferenceScreen.listGap)
            }
            // Rule cards use the card colour blended 12% toward the border colour.
            val ruleRow = KeigoItemContent(rules, lerp(card, border, 0.12f), vm, ru, card)
            items(rules.size) { i -> ruleRow(this, i) }
            if (verbs.isNotEmpty()) {
                // The table header sticks to the top while the verb rows scroll, and it is added
                // only when some verb matches.
                stickyHeader(key = "verbs", content = ComposableSingletonsReferenceScreen.keigoTableHeader)
                val verbRow = KeigoVerbItemContent(verbs, border, ru, onWordTap)
                items(verbs.size) { i -> verbRow(this, i) }
            }
        }
    }
}

/**
 * The phrasebook pane: a card per topic through PhrasebookItemContent, under an open topic the
 * phrases of its open subtopic through PhrasebookPhraseContent; while searching every topic holding
 * the query stands open with its matching phrases.
 */
@Composable
private fun PhrasebookPane(vm: QuizViewModel, nav: RefNavState, ru: Boolean) {
    // The topics are loaded once while this pane stays composed.
    val ctx = LocalContext.current
    val pal = dictPalette(LocalAppTheme.current)
    val topics = remember { Phrasebook.load(ctx) }
    // A query of only spaces does not count as searching here, so topics do not all stand open for
    // it.
    val searching = nav.phraseQuery.isNotBlank()
    // The filtered topics are recomputed only when the topics or the raw query change.
    val shown = remember(topics, nav.phraseQuery) { phrasebookShown(topics, nav.phraseQuery) }
    // "PHRASEBOOK" equals RefPane.PHRASEBOOK.name, the key other panes would use.
    val listState = rememberLazyListState(nav.pos("PHRASEBOOK").first, nav.pos("PHRASEBOOK").second)
    LaunchedEffect(listState) {
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .collect(RefScrollCollector(nav, "PHRASEBOOK"))
    }
    ReferenceListSearch(value = nav.phraseQuery, onValueChange = { nav.phraseQuery = it }, placeholder = tr("Search", "Поиск"))
    LazyColumn(Modifier.fillMaxWidth(), state = listState, contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp)) {
        // The empty message is an item inside the list.
        if (shown.isEmpty()) item(key = "empty", content = ComposableSingletonsReferenceScreen.nothingFound)
        // One builder serves every topic card, indexed by position in the shown list.
        val topicRow = PhrasebookItemContent(shown, vm, ru, pal, searching, nav)
        shown.forEachIndexed { ti, t ->
            item(key = "t:${t.topic.id}") { topicRow(this, ti) }
            // Outside a search, only the topic whose id equals nav.phraseTopic opens.
            if (searching || nav.phraseTopic == t.topic.id) t.subtopics.forEach { s ->
                if (searching || nav.phraseSub == "${t.topic.id}/${s.sub.id}") {
                    // One phrase builder is made per subtopic that is shown.
                    val row = PhrasebookPhraseContent(s.phrases, s, pal, vm, ru)
                    // Phrase keys join the topic id and the phrase id, so equal phrase ids under
                    // different topics stay distinct.
                    items(s.phrases.size, key = { "p:${t.topic.id}/${s.phrases[it].id}" }) { i -> row(this, i) }
                }
            }
        }
    }
}
