package ru.altato.mobileDriver.tests;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * A tap on a tag row copies that row's text into the detail view.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener{
    public final ReaderTestActivity activity;
    public final TextView textView;

    public ListItemClickListener(final ReaderTestActivity activity, final TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        textView.setText(activity.tagsAdapter.getItem(position));
    }
}
