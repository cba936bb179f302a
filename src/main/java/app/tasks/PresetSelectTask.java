/*
 * Handles a click on a preset row's image. The adapter redraws the previously selected row, the
 * new position is stored on the activity and in Prefs under "PresetPos", and pendingIndex is
 * cleared to -1. The clicked row is painted yellow directly and becomes the adapter's
 * selectedIndex.
 */
package app.tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import animation.Action;
import animation.ViewUtils;

import app.board.Prefs;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.R;

public final class PresetSelectTask implements Action {
   public final ListItemBinder adapter;
   public final int position;
   public final View itemView;

   @Override
   public final void run() {
      ListItemBinder adapter = this.adapter;
      int position = this.position;
      View itemView = this.itemView;
      RecyclerView.Adapter recycler = adapter.activity.presetAdapter;
      // oldIndex is read before selectedIndex is replaced at the end, so the row that is rebound
      // is the old one, which drops its highlight.
      int oldIndex = adapter.selectedIndex;
      recycler.notifyItemChanged(oldIndex);
      ActivityTestingParticleSystem activity = adapter.activity;
      activity.presetPos = position;
      activity.pendingIndex = -1;
      Prefs.saveInt(position, "PresetPos");
      // The new row is painted directly instead of waiting for a rebind, so the highlight shows at
      // once.
      ViewUtils.setBackgroundColorRes(itemView.findViewById(R.id.listItemWrapper), R.color.YELLOW);
      adapter.selectedIndex = position;
   }

   public PresetSelectTask(ListItemBinder adapter, int position, View itemView) { this.adapter = adapter; this.position = position; this.itemView = itemView; }
}
