package com.melvevia.rupayrechargenew.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevia.rupayrechargenew.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that shows a title and a list of lines; a tap on a line calls onPick.
 */
public abstract class ListActivity extends AppCompatActivity {

    private ArrayAdapter<String> rows;

    /** @return the lines shown at first */
    protected abstract List<String> lines();

    protected void setLines(List<String> lines) {
        rows.clear();
        rows.addAll(lines);
    }

    protected void onPick(int position) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.title)).setText(getTitle());
        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        rows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>(lines()));
        list.setAdapter(rows);
        list.setOnItemClickListener((parent, view, position, id) -> onPick(position));
    }
}
