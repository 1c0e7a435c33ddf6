/*
 * Gives each icon the screens use an app-side name that maps to a vector from the Material icon
 * set, so changing an icon means editing one getter here. The object holds no state. Several names
 * lead to the same vector, and the auto-mirrored ones flip in right-to-left layouts.
 */
package com.example.verbtrainer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material.icons.filled.MailOutline
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.QuestionMark
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Icons the screens draw, taken from the Material icon set. Getters keep each vector built only
 * when it is first drawn.
 */
object AppIcons {
    // Same icons as arrowBack / closeTb; the JVM names keep the getters apart.
    @get:JvmName("getArrowBackIcon")
    val ArrowBack: ImageVector get() = Icons.AutoMirrored.Filled.ArrowBack
    val arrowBack: ImageVector get() = Icons.AutoMirrored.Filled.ArrowBack
    @get:JvmName("getCloseTbIcon")
    val CloseTb: ImageVector get() = Icons.Filled.Close
    /**
     * Has the same pairing as arrowBack: this one keeps getCloseTb, and CloseTb is moved to
     * getCloseTbIcon.
     */
    val closeTb: ImageVector get() = Icons.Filled.Close
    /**
     * Needs no JVM name despite the capital letter, because no lowercase handwriting property
     * exists to clash with.
     */
    val Handwriting: ImageVector get() = Icons.Filled.Draw
    val bookmark: ImageVector get() = Icons.Filled.Bookmark
    val bookmarkBorder: ImageVector get() = Icons.Filled.BookmarkBorder
    val check: ImageVector get() = Icons.Filled.Check
    val chevronDownTb: ImageVector get() = Icons.Filled.KeyboardArrowDown
    /**
     * Is auto-mirrored so that in a right-to-left layout the chevron points along the reading
     * direction. The down and up chevrons around it are vertical and use the plain filled set.
     */
    val chevronRightTb: ImageVector get() = Icons.AutoMirrored.Filled.KeyboardArrowRight
    val chevronUpTb: ImageVector get() = Icons.Filled.KeyboardArrowUp
    val copyTb: ImageVector get() = Icons.Filled.ContentCopy
    /**
     * Shares Icons.Filled.Edit with pencilTb below, so giving one of them another vector leaves
     * the other unchanged.
     */
    val edit: ImageVector get() = Icons.Filled.Edit
    val flagTb: ImageVector get() = Icons.Filled.Flag
    val gestureHand: ImageVector get() = Icons.Filled.TouchApp
    val mail: ImageVector get() = Icons.Filled.Mail
    /**
     * Is the outlined mail vector, although it comes from the filled group, and pairs with the
     * solid mail above.
     */
    val mailBorder: ImageVector get() = Icons.Filled.MailOutline
    val pencilTb: ImageVector get() = Icons.Filled.Edit
    val photoTb: ImageVector get() = Icons.Filled.Photo
    val play: ImageVector get() = Icons.Filled.PlayArrow
    val plusTb: ImageVector get() = Icons.Filled.Add
    val questionTb: ImageVector get() = Icons.Filled.QuestionMark
    val schedule: ImageVector get() = Icons.Filled.Schedule
    val sendTb: ImageVector get() = Icons.AutoMirrored.Filled.Send
    val stop: ImageVector get() = Icons.Filled.Stop
    val translate: ImageVector get() = Icons.Filled.Translate
    val trash: ImageVector get() = Icons.Filled.Delete
    val visibilityOff: ImageVector get() = Icons.Filled.VisibilityOff
    /**
     * Is auto-mirrored like volumeUp below, so both speaker icons flip together in right-to-left
     * layouts.
     */
    val volumeOff: ImageVector get() = Icons.AutoMirrored.Filled.VolumeOff
    val volumeUp: ImageVector get() = Icons.AutoMirrored.Filled.VolumeUp
}
