package com.telvivan.wizlearnapp.ThirdParty;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * A spinner's adapter with a prompt row in front of the wrapped adapter's rows: position 0 is the prompt, whose item
 * is null, and position n is the wrapped adapter's row n - 1. A change of the wrapped adapter's data reaches the
 * spinner.
 */
public class ItemSpinnerAdapter extends BaseAdapter {

	private final SpinnerAdapter adapter;
	private final int promptLayout;
	private final Context context;

	public ItemSpinnerAdapter(SpinnerAdapter adapter, int promptLayout, Context context) {
		this.adapter = adapter;
		this.promptLayout = promptLayout;
		this.context = context;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount() {
		return adapter.getCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : adapter.getItem(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position == 0 ? AdapterView.INVALID_ROW_ID : adapter.getItemId(position - 1);
	}

	/** The wrapped adapter gets no view to reuse: the prompt's view is of another kind. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return LayoutInflater.from(context).inflate(promptLayout, parent, false);
		}
		return adapter.getView(position - 1, null, parent);
	}

	/** The opened list shows the prompt as an empty row, which cannot be picked. */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return new View(context);
		}
		return adapter.getDropDownView(position - 1, null, parent);
	}

	@Override
	public boolean isEnabled(int position) {
		return position != 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
}
