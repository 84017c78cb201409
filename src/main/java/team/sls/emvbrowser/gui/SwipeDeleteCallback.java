package team.sls.emvbrowser.gui;

import android.view.View;

import androidx.appcompat.app.l;
import androidx.recyclerview.widget.RecyclerView;

import team.sls.emvbrowser.R;

/**
 * Connects drag and swipe on the settings list to the adapter.
 */
class SwipeDeleteCallback extends androidx.recyclerview.widget.x.d_2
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
    public boolean b(RecyclerView recyclerView, RecyclerView.x source, RecyclerView.x target)
    {
        adapter.moveItem(source.f(), target.f());
        return true;
    }


    @Override
    public void b(final RecyclerView.x viewHolder, int direction)
    {
        // The position is captured at swipe time. The item is put back when the user cancels or
        // dismisses the dialog. Deleting the last item also hides the description.
        final int position = viewHolder.f();
        final l.a_2 builder = new l.a_2(settings.sa());
        builder.a(R.string.settings_delete_app_msg);
        builder.b(R.string.settings_delete_app_ok, (dialog, which) ->
        {
            adapter.removeItem(position);
            if(adapter.b()==0){
                settings.appsDescription.setVisibility(View.GONE);
            }
        });
        builder.a(R.string.settings_delete_app_cancel, (dialog, which) -> adapter.restoreItem(position));
        builder.a(dialog -> adapter.restoreItem(position));
        builder.c();
    }
}
