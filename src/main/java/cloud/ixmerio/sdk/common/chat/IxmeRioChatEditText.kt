/*
 * Provides a chat text field that turns off spelling suggestions for every constructor. Only the
 * two-argument constructor, the one used for XML inflation, also blocks the text-selection menu
 * and limits the field to three wrapping lines.
 */
package cloud.ixmerio.sdk.common.chat

import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import cloud.ixmerio.sdk.common.view.IxmeRioCommonEditText

internal class IxmeRioChatEditText : IxmeRioCommonEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no cut, copy or paste bar appears.
        customSelectionActionModeCallback = object : ActionMode.Callback{
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                return false
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode) {
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                return false
            }
        }
        setMaxLines(3)
        // Turning off horizontal scrolling makes long text wrap onto the three allowed lines.
        setHorizontallyScrolling(false)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun isSuggestionsEnabled(): Boolean {
        return false
    }
}
