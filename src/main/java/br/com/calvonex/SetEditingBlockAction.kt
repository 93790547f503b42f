/*
 * Zero-argument callback that, when invoked, writes its fixed block into the shared editing-block
 * state.
 */
package br.com.calvonex

import androidx.compose.runtime.MutableState

internal class SetEditingBlockAction(
    private val block: BlockConfig,
    private val editingBlockState: MutableState<BlockConfig?>
) : Function0<Unit> {
    override fun invoke() {
        editingBlockState.value = block
    }
}
