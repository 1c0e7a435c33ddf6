/*
 * Adds a vertical drag gesture that tracks a downward sheet offset in state owned by the caller.
 */
package com.example.verbtrainer

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

// Dragging the sheet down past dismissPx closes it; otherwise the offset snaps back.
internal fun Modifier.handleSheetDrag(
    dismissPx: Float,
    state: HandwritingInputState,
    dragDownState: MutableState<Float>
): Modifier {
    // Keeping the offset in the passed state makes it visible outside the gesture and keeps it
    // across recompositions.
    var dragDown by dragDownState
    return pointerInput(Unit) {
        // Upward movement clamps at zero. Dragging up 30px and then down 50px gives 50, not 20.
        // Ending the drag always resets the offset, whether or not the sheet closed.
        detectVerticalDragGestures(
            onDragEnd = {
                if (dragDown > dismissPx) state.close()
                dragDown = 0f
            },
            onDragCancel = { dragDown = 0f },
            onVerticalDrag = { change, dragAmount ->
                change.consume()
                dragDown = (dragDown + dragAmount).coerceAtLeast(0f)
            }
        )
    }
}
