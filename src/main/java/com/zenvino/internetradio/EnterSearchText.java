/*
 * Collects one search term: the go button puts the field's text into a result Intent under
 * "searchFor", sets RESULT_OK and finishes, so the caller reads the term in its onActivityResult.
 */
package com.zenvino.internetradio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for a search term and hands it back to the caller in the "searchFor" extra.
 */
public class EnterSearchText extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_search_text);
        final EditText searchText = (EditText) findViewById(R.id.search_text);
        findViewById(R.id.search_go).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent result = new Intent();
                // The text is not checked, so an empty field still returns RESULT_OK with an empty
                // string.
                result.putExtra("searchFor", searchText.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
