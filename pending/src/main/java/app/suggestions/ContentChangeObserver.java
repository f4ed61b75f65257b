/*
 * ContentObserver that serves one of two targets, chosen by the constructor. In kind 0 it
 * re-queries a SuggestionsAdapter's cursor on each change. In kind 1 it sends Unit through an
 * AgentContext when a change arrives with a Uri. Each callback switches on kind and falls back to
 * ContentObserver's default behaviour for the other mode.
 */
package app.suggestions;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.appcompat.widget.SuggestionsAdapter;

import lang.Unit;

import agent.AgentContext;

public final class ContentChangeObserver extends ContentObserver
{
	public final int kind;
	public final Object target;

	public ContentChangeObserver(AgentContext context, Handler handler)
	{
		super(handler);
		this.kind = 1;
		this.target = context;
	}

	public ContentChangeObserver(SuggestionsAdapter adapter)
	{
		// A Handler made here is bound to the calling thread's looper, so this constructor must
		// run on a thread that has one.
		super(new Handler());
		this.kind = 0;
		this.target = adapter;
	}

	@Override
	public boolean deliverSelfNotifications()
	{
		// Only the adapter mode also asks for notifications caused by its own changes.
		switch (this.kind)
		{
			case 0:
				return true;
			default:
				return super.deliverSelfNotifications();
		}
	}

	@Override
	public void onChange(boolean selfChange)
	{
		switch (this.kind)
		{
			case 0:
				SuggestionsAdapter adapter = (SuggestionsAdapter) this.target;
				// Re-queries only when the adapter auto-requeries and its cursor is present and
				// open; the result of requery is stored as dataValid.
				if (adapter.autoRequery)
				{
					Cursor cursor = adapter.cursor;
					if (cursor != null && !cursor.isClosed())
					{
						adapter.dataValid = adapter.cursor.requery();
					}
				}
				break;
			default:
				super.onChange(selfChange);
				break;
		}
	}

	@Override
	public void onChange(boolean selfChange, Uri uri)
	{
		switch (this.kind)
		{
			// The adapter mode has no code in this two-argument form; through ContentObserver's
			// default it ends up in onChange(boolean), where its re-query runs.
			case 1:
				AgentContext context = (AgentContext) this.target;
				context.send(Unit.INSTANCE);
				break;
			default:
				super.onChange(selfChange, uri);
				break;
		}
	}
}
