/*
 * Shows a formatted mask over typed text while the edited value stays raw, running the formatter
 * on every prefix to build cursor-offset tables both ways.
 */
package br.com.calvonex

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

internal class DynamicMaskTransformation(private val formatter: (String) -> String) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val original = text.text
        val formatted = formatter(original)
        val originalToTransformed = IntArray(original.length + 1)
        // Each raw offset maps to its prefix's formatted length; if "12" stays "12" and "123"
        // becomes "12.3", offsets 0..4 map to 0,1,2,4,5.
        for (i in 0..original.length) originalToTransformed[i] = formatter(original.take(i)).length.coerceAtMost(formatted.length)
        val transformedToOriginal = IntArray(formatted.length + 1)
        for (o in 0..formatted.length) {
            var cursor = 0
            // Takes the last raw offset mapped at or before o, so the inserted dot at position 3
            // maps back to 2.
            for (p in 0..original.length) { if (originalToTransformed[p] <= o) cursor = p else break }
            transformedToOriginal[o] = cursor
        }
        return TransformedText(AnnotatedString(formatted), object : OffsetMapping {
            override fun originalToTransformed(offset: Int) = originalToTransformed[offset.coerceIn(0, original.length)]
            override fun transformedToOriginal(offset: Int) = transformedToOriginal[offset.coerceIn(0, formatted.length)]
        })
    }
}
