/*
 * Screen that shows the training history as a pinned-header list made of five category grids and a
 * trailing blank row. onCreate opens a PinyinDatabase, reads the history to decide whether the
 * delete button appears, and builds a SectionGridAdapter that reads the history itself. The delete
 * button opens a confirm dialog whose listeners reset the counts and refresh this activity's
 * adapter, list and button. The home button and the back key both return to HomeActivity with the
 * help flag set to false and finish this screen; onDestroy closes the database.
 */
package co.jp.seltefen.pinyin.activity.list;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import co.jp.seltefen.pinyin.R;
import co.jp.seltefen.pinyin.activity.home.HomeActivity;
import co.jp.seltefen.pinyin.audio.PinyinDatabase;
import co.jp.seltefen.pinyin.base.BaseActivity;
import co.jp.seltefen.pinyin.model.PinyinItem;

import java.util.ArrayList;

public class ListActivity extends BaseActivity implements View.OnClickListener {

    PinnedHeaderListView listView;
    PinyinDatabase dataManager;
    SectionGridAdapter adapter;
    ImageButton deleteButton;
    private ArrayList items;
    private ImageButton homeButton;
    /**
     * Intent extra key used in both directions: onCreate reads it with a default of true, and both
     * routes back to HomeActivity send it as false.
     */
    private static String mainHelpFlagName = "mainhelp_flag_name";
    private boolean showHelp;
    /**
     * Static so that other code can finish this screen by sending a message; each onCreate
     * replaces it with a handler bound to the newest instance.
     */
    public static FinishHandler handler;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_home_normal_4) {
            Intent intent = new Intent(ListActivity.this, HomeActivity.class);
            intent.putExtra(ListActivity.mainHelpFlagName, false);
            startActivity(intent);
            finish();
        }
        // The two view ids differ, so at most one of these branches runs for a click.
        if(v.getId() == R.id.delete) {
            final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
            dialog.setContentView(R.layout.deletemsg_popup);
            dialog.show();
            // The buttons are looked up on the dialog after setContentView; OK gets both the
            // activity and the dialog so it can refresh this screen before dismissing.
            ImageButton ok = (ImageButton) dialog.findViewById(R.id.delmsg_ok);
            ok.setOnClickListener(new DeleteConfirmListener(this, dialog));
            ImageButton cancel = (ImageButton) dialog.findViewById(R.id.delmsg_cancel);
            cancel.setOnClickListener(new DialogDismissListener(this, dialog));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_main);
        handler = new FinishHandler(this);

        if (dataManager == null) {
            dataManager = new PinyinDatabase(this);
        }
        homeButton = (ImageButton) findViewById(R.id.button_home_normal_4);
        homeButton.setOnClickListener(this);

        // This history read only decides the delete button's visibility; the adapter queries the
        // history again on its own.
        items = dataManager.findHistory();

        //デリートボタン
        deleteButton = (ImageButton) findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);

        // Shows the delete button if any item's times value is not "0"; otherwise the button keeps
        // the visibility set by the layout.
        for (PinyinItem item : (ArrayList<PinyinItem>) items) {
            if (!"0".equals(item.times)) {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }

        // Defaults to true when the extra is absent, so labels show unless the caller passed
        // false.
        showHelp = getIntent().getBooleanExtra(mainHelpFlagName, true);

        adapter = new SectionGridAdapter(this, getLayoutInflater(), showHelp);

        listView = (PinnedHeaderListView) findViewById(R.id.section_list_view);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        // The header is inflated with the list as its parent for layout params but is not attached
        // to it; PinnedHeaderListView measures, lays out and draws it itself.
        listView.setHeaderView(getLayoutInflater().inflate(R.layout.list_section, listView, false));

    }

    @Override
    protected void onDestroy() {
        // The null check and the reset to null keep a repeated onDestroy from closing the database
        // twice.
        if (dataManager != null) {
            dataManager.close();
            dataManager = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(ListActivity.this, HomeActivity.class);
            intent.putExtra(ListActivity.mainHelpFlagName, false);
            startActivity(intent);
            finish();
        }
        // Returns true for every key, so keys other than back are consumed and never reach the
        // default handling.
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        com.a.a.b.b(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.a.a.b.a(this);
    }

}
