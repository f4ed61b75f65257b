/*
 * Filter that feeds search suggestions to its adapter. performFiltering queries them off the UI
 * thread, and publishResults hands any new cursor to the adapter. convertResultToString turns a
 * chosen cursor row into text. The adapter field must be set, and must be a SuggestionsAdapter,
 * before any filtering runs.
 */
package app.suggestions;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import androidx.appcompat.widget.SuggestionsAdapter;

public final class SuggestionFilter extends Filter
{
	public SuggestionAdapterBase adapter;

	@Override
	public final CharSequence convertResultToString(Object resultValue)
	{
		return ((SuggestionsAdapter) this.adapter).convertToString((Cursor) resultValue);
	}

	@Override
	public final Filter.FilterResults performFiltering(CharSequence constraint)
	{
		SuggestionsAdapter suggestionsAdapter = (SuggestionsAdapter) this.adapter;
		View view = suggestionsAdapter.mSearchView;
		// A null constraint is queried as an empty string.
		String valueOf = constraint == null ? "" : constraint.toString();
		Cursor cursor = null;
		// 0 is View.VISIBLE: the query runs only when both the search view and its window are
		// visible; otherwise the result is empty.
		if (view.getVisibility() == 0 && view.getWindowVisibility() == 0)
		{
			try
			{
				Cursor queried = suggestionsAdapter.getSearchManagerSuggestions(suggestionsAdapter.mSearchable, valueOf);
				if (queried != null)
				{
					// Calling getCount makes the cursor run its query now, during filtering,
					// rather than later on the UI thread.
					queried.getCount();
					cursor = queried;
				}
			} catch (RuntimeException e) {
				// A failing query is logged and treated as no results, so the filter still
				// publishes a count of 0.
				Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
			}
		}
		FilterResults filterResults = new FilterResults();
		if (cursor != null)
		{
			filterResults.count = cursor.getCount();
			filterResults.values = cursor;
		}
		else
		{
			filterResults.count = 0;
			filterResults.values = null;
		}
		return filterResults;
	}

	@Override
	public final void publishResults(CharSequence constraint, FilterResults results)
	{
		SuggestionAdapterBase client = this.adapter;
		Cursor cursor = client.cursor;
		Object obj = results.values;
		// Skips a null result and the cursor already shown; a failed or hidden query therefore
		// leaves the current cursor in place.
		if (obj != null && obj != cursor)
		{
			Cursor cursor2 = (Cursor) obj;
			((SuggestionsAdapter) client).changeCursor(cursor2);
		}
	}
}
