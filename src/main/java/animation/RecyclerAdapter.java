/*
 * Binds a RecyclerView, found by id in the activity, to a list of items. Every row is inflated
 * from one layout resource and filled by the caller's bindItem callback, which receives the row
 * view and its position. On the first holder request, three holders are pre-inflated into a pool
 * and handed out first; once the pool is empty, each request inflates a new row. The item count
 * follows the list size and is 0 when the list is null.
 */
package animation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class RecyclerAdapter<T> extends RecyclerView.Adapter {

	public Activity activity;
	public RecyclerView recyclerView;
	public ArrayList<ItemViewHolder> recycledHolders = new ArrayList<ItemViewHolder>();
	public boolean firstCreate = true;

	public ArrayList<T> items;
	public int layoutRes;
	public OnItemClickListener listener;

	public RecyclerAdapter(Activity activity, int recyclerViewId, ArrayList<T> items, int layoutRes, OnItemClickListener listener) {

		this.activity = activity;
		this.items = items;
		this.layoutRes = layoutRes;
		this.listener = listener;
		this.recyclerView = activity.findViewById(recyclerViewId);
		// All fields are assigned before setAdapter, because the view may query the item count and
		// holders as soon as it is attached.
		this.recyclerView.setAdapter(this);
		this.recyclerView.setHasFixedSize(true);
		this.recyclerView.setItemViewCacheSize(1);
		this.recyclerView.setDrawingCacheEnabled(true);
		this.recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
	}

	@FunctionalInterface
	public interface OnItemClickListener {

		/**
		 * This is called for every bind, including rebinds of reused rows, so it must set every
		 * part of the view it changes.
		 */
		void bindItem(View view, int position);
	}

	public final class ItemViewHolder extends RecyclerView.ViewHolder {

		public View itemView;

		public ItemViewHolder(View view) {

			super(view);
			this.itemView = view;
		}
	}

	@Override
	public final int getItemCount() {

		return items != null ? items.size() : 0;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		ItemViewHolder vh = (ItemViewHolder) holder;

		listener.bindItem(vh.itemView, position);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		try {

			// Pre-inflate a few holders on the first call
			if (firstCreate)
			{
				for (int k = 0; k < 3; ++k) {

					// Inflating with attachToRoot false takes layout params from the parent
					// without adding the view; RecyclerView attaches rows itself.
					View pooledView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
					recycledHolders.add(new ItemViewHolder(pooledView));
				}

				firstCreate = false;
			}

			if (recycledHolders.size() == 0) {

				View inflatedView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
				ItemViewHolder servedHolder = new ItemViewHolder(inflatedView);
				return servedHolder;
			}
			else {

				ItemViewHolder servedHolder = recycledHolders.get(0);
				// The holder is removed from the pool so that it is never handed out twice.
				recycledHolders.remove(0);

				return servedHolder;
			}
		}
		catch (Exception e) {

			// On an inflation failure the exception is logged and null is returned instead of a
			// holder.
			ViewUtils.logException(e);
		}

		return null;
	}
}
