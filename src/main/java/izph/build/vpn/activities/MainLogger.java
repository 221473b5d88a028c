/*
 * Shows the stored log in a RecyclerView and offers toolbar actions to copy all log text to the
 * clipboard, share it through a chooser, or clear it. The adapter and the RecyclerView share one
 * LinearLayoutManager, and loadLogs is called after the adapter is attached to the list.
 */
package izph.build.vpn.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import izph.vpn.gtm.R;

public class MainLogger extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private logview.LogAdapter logAdapter;
    private RecyclerView logList;

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow closes this screen and returns to whatever activity started it.
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitylogs);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        // The adapter gets the same layout manager that is set on the list below.
        this.logAdapter = new logview.LogAdapter(layout, this);
        this.logList = findViewById(R.id.recyclerLog);
        this.logList.setAdapter(this.logAdapter);
        this.logList.setLayoutManager(layout);
        this.logAdapter.loadLogs();
        // Empties the toolbar's menu first, so it holds only the items from this inflate.
        toolbar.getMenu().clear();
        getMenuInflater().inflate(R.menu.logs_menu, toolbar.getMenu());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logs_menu, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Log Entry", ((TextView) view).getText()));
        Toast.makeText(this, "Copied Entry", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // CopyLogs copies all log text, Share_Logs sends it, and miLimparLogs clears the adapter.
        // Any other id gets no action here.
        if (itemId == R.id.CopyLogs) {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Log Entry", logging.LogStore.getLogText()));
            Toast.makeText(this, "Copied Entry", Toast.LENGTH_SHORT).show();
        } else if (itemId != R.id.Share_Logs) {
            if (itemId == R.id.miLimparLogs) {
                this.logAdapter.clearLogs();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, logging.LogStore.getLogText());
            // The full log text is placed in both the subject and the body.
            intent.putExtra(Intent.EXTRA_SUBJECT, logging.LogStore.getLogText());
            startActivity(Intent.createChooser(intent, "Share via"));
        }
        // Every item, handled here or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(menuItem);
    }
}
