/*
 * Binds rows of the preset list on the particle-system test screen. Each row shows the preset name
 * between dashes and the preset bitmap, and the row gets a yellow background when it is the
 * selected one. The selected position is host.presetPos, or host.lastPresetPos while presetPos is
 * -1. That choice is stored in selectedIndex, so the PresetSelectTask attached as the image's
 * click action knows which old row to refresh.
 */
package app.tasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import animation.RecyclerAdapter;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.R;

public final class ListItemBinder implements RecyclerAdapter.OnItemClickListener {
   public final ActivityTestingParticleSystem activity;
   /**
    * Holds -1 until the first bind, then the selected position computed during the latest bind.
    */
   public int selectedIndex;

   @Override
   public final void bindItem(View view, int position) {
      TextView title = (TextView) view.findViewById(R.id.textItem);
      // The name ends with a non-breaking space after the closing dash.
      title.setText(new StringBuilder(" - ").append(this.activity.getPresets().presetList.get(position).presetName).append(" -\u00a0").toString());
      ImageView image = (ImageView) view.findViewById(R.id.imageItem);
      ActivityTestingParticleSystem host = this.activity;
      int selected = host.presetPos;
      if (selected == -1) {
         selected = host.lastPresetPos;
      }

      int colorRes;
      if (selected == position) {
         colorRes = R.color.YELLOW;
      } else {
         colorRes = R.color.TRANSPARENT;
      }

      ViewUtils.setBackgroundColorRes(view.findViewById(R.id.listItemWrapper), colorRes);
      this.selectedIndex = selected;
      // Row visibility is left to the activity, which receives both the row view and its position.
      this.activity.updateCoverVisibility(view, position);
      image.setImageBitmap(this.activity.getPresets().presetList.get(position).bitmap);
      ViewUtils.setOnClickAction(image, new PresetSelectTask(this, position, view));
   }

   public ListItemBinder(ActivityTestingParticleSystem host) {
      this.activity = host;
      this.selectedIndex = -1;
   }
}
