/*
 * Turns row drags into adapter moves and row swipes into a delete confirmation on the settings
 * application list. Confirming removes the row and hides the description once the list is empty.
 * Choosing cancel, or dismissing the dialog, restores the swiped row at its position.
 */
package team.sls.emvbrowser.gui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import team.sls.emvbrowser.R;

class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback
{
    final SettingsFragment settings;
    final AppsRecyclerAdapter adapter;


    SwipeDeleteCallback(SettingsFragment settings, int dragDirs, int swipeDirs, AppsRecyclerAdapter adapter)
    {
        super(dragDirs, swipeDirs);
        this.settings = settings;
        this.adapter = adapter;
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
    {
        // Returning true tells ItemTouchHelper the move was applied.
        adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }


    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction)
    {
        // The position is captured now, because the dialog listeners run later.
        final int position = viewHolder.getAdapterPosition();
        final AlertDialog.Builder builder = new AlertDialog.Builder(settings.requireContext());
        builder.setMessage(R.string.settings_delete_app_msg);
        builder.setPositiveButton(R.string.settings_delete_app_ok, (dialog, which) ->
        {
            adapter.removeItem(position);
            if(adapter.getItemCount()==0){
                settings.appsDescription.setVisibility(View.GONE);
            }
        });
        builder.setNegativeButton(R.string.settings_delete_app_cancel, (dialog, which) -> adapter.restoreItem(position));
        // Back or a tap outside the dialog counts as cancel and restores the row.
        builder.setOnCancelListener(dialog -> adapter.restoreItem(position));
        builder.show();
    }
}
