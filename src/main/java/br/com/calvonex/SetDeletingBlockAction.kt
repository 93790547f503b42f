/*
 * Zero-argument callback that, when invoked, writes its fixed block into the shared deleting-block
 * state.
 */
package br.com.calvonex

import androidx.compose.runtime.MutableState

internal class SetDeletingBlockAction(
    private val block: BlockConfig,
    private val deletingBlockState: MutableState<BlockConfig?>
) : Function0<Unit> {
    override fun invoke() {
        deletingBlockState.value = block
    }
}
