/*
 * Shows audio rows from a media cursor in a RecyclerView and hands the tapped track back to
 * EffctsMusicSelect. Binding moves the shared cursor to the row position, and that position is
 * stored as the cell's tag. The click handler reads the tag, moves the cursor back to that row and
 * reads the file path and name. The adapter itself is the click listener for every row cell.
 */
package com.android.effctsphotovideoaudio.audiorelated;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.love.R;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
	private Context context;
	private Cursor cursor;

	/**
	 * The cursor must not be null, because getItemCount calls getCount on it directly.
	 */
	public AudioListAdapter(Context context,
                            Cursor cursor) {
		this.context = context;
		this.cursor = cursor;
	}

	@Override
	public int getItemCount() {
		return this.cursor.getCount();
	}

	/**
	 * Replaces the cursor and refreshes the list.
	 * 
	 * @param cursor
	 *            The new cursor to be used.
	 */
	public void swapCursor(Cursor cursor) {
		// A null cursor here would make the next getItemCount call throw a NullPointerException.
		this.cursor = cursor;
		notifyDataSetChanged();
	}

	/**
	 * Every position reports type 1, so each row gets the row_audio_list layout and goes through
	 * bindRow.
	 */
	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		AudioViewHolder audHolder = (AudioViewHolder) holder;

		if (getItemViewType(position) == 1 /* GRID CELL */) {
			bindRow(position, audHolder);
		} else if (getItemViewType(position) == 2) {
			bindHeader(audHolder);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		// Only view type 1 is inflated; any other type returns null.
		AudioViewHolder viewHolder = null;

		/**
		 * Grid Cell
		 */
		if (viewType == 1) {
			View thumbView = LayoutInflater.from(context).inflate(
					R.layout.row_audio_list, parent, false);

			viewHolder = new AudioViewHolder(thumbView);
			
			viewHolder.rowContainer = (LinearLayout) thumbView
					.findViewById(R.id.llGridParentCell);
			viewHolder.cell = (RelativeLayout) thumbView
					.findViewById(R.id.rlGridCell);
			viewHolder.cell.setOnClickListener(this);

			viewHolder.nameView = (TextView) thumbView
					.findViewById(R.id.tvDisplayName);
		}

		return viewHolder;
	}

	private void bindRow(int position, AudioViewHolder holder) {
		// The cursor is shared with onClick, so it is repositioned on every bind rather than read
		// in sequence.
		cursor.moveToPosition(position);
		int nameColIndex = cursor.getColumnIndexOrThrow("title");
		// Concatenating with "" turns a null title into the text "null".
		String title = "" + cursor.getString(nameColIndex);
		holder.nameView.setText(title);

		// The position is stored as a string tag, for example "3", which onClick parses back with
		// Integer.parseInt.
		holder.cell.setTag("" + position);
		// Even rows get the darker grey and odd rows the lighter one, which gives alternating
		// stripes.
		if (position % 2 == 0) {
			holder.rowContainer.setBackgroundColor(Color.parseColor("#eae8e8"));
		} else {
			holder.rowContainer.setBackgroundColor(Color.parseColor("#f1f0f0"));
		}
	}

	private void bindHeader(AudioViewHolder holder) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlGridCell) {
			// Reads the row index from the tag set in bindRow, then reads the file path from the
			// "_data" column and the display name from column index 2.
			int selPosition = Integer.parseInt("" + v.getTag());
			cursor.moveToPosition(selPosition);
			int colIndex = cursor.getColumnIndexOrThrow("_data");
			String audPath = cursor.getString(colIndex);
			// The context must be an EffctsMusicSelect, or the casts below throw
			// ClassCastException; that activity returns the path and name as its result and
			// closes.
			Intent output = new Intent();
			output.putExtra("audiopath", "" + audPath);
			output.putExtra("audioname", "" + cursor.getString(2));
			((EffctsMusicSelect) context).setResult(EffctsMusicSelect.RESULT_OK, output);
			((EffctsMusicSelect) context).finish();
		}
	}

	public static class AudioViewHolder extends RecyclerView.ViewHolder {
		LinearLayout rowContainer;
		RelativeLayout cell;
		TextView nameView;

		public AudioViewHolder(View itemView) {
			super(itemView);
		}
	}
}
