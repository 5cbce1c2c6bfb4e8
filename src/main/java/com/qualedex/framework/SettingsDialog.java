/*
 * Shows a checklist dialog for three game options (confirm moves, keep score and show
 * instructions), each backed by a static boolean in GameConstants. Tapping a row flips its flag at
 * once. The checkmarks are set from the flags both when the dialog is built and every time it is
 * shown.
 */
package com.qualedex.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualedex.dots.Dots;
import com.qualedex.dots.GameConstants;
import com.qualedex.dots.R;

public class SettingsDialog extends Dialog implements AdapterView.OnItemClickListener{

    private String [] settings;
    ArrayAdapter<String> arrayAdapter;
    public ListView listView;

    public SettingsDialog(Context context, Dots dots) {
        super(context);

        //Set Title
        setTitle(dots.getRString(R.string.settings));

        //Populate menu
        settings = new String[]{dots.getRString(R.string.confirmMoves), dots.getRString(R.string.keepScore), dots.getRString(R.string.showInstructions)};

        //Create ListView with ArrayAdapter
        listView = new ListView(context);
        arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_checked, settings);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Row indexes 0 to 2 follow the order of settings and must match the positions tested in
        // onItemClick.
        listView.setItemChecked(0, GameConstants.confirmMoves);
        listView.setItemChecked(1, GameConstants.keepScore);
        listView.setItemChecked(2, GameConstants.showInstructions);

        //Show ListView
        setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //Checked items when showing the dialog
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Re-reads the flags on each show, so a dialog kept and shown again reflects their
                // current values rather than those at construction.
                SettingsDialog sd = (SettingsDialog)dialog;
                sd.listView.setItemChecked(0, GameConstants.confirmMoves);
                sd.listView.setItemChecked(1, GameConstants.keepScore);
                sd.listView.setItemChecked(2, GameConstants.showInstructions);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean check = true;
        if(position == 0){
            GameConstants.confirmMoves = !GameConstants.confirmMoves;
            check = GameConstants.confirmMoves;
        }
        else if(position == 1){
            GameConstants.keepScore = !GameConstants.keepScore;
            check = GameConstants.keepScore;
        }
        else if(position == 2){
            GameConstants.showInstructions = !GameConstants.showInstructions;
            check = GameConstants.showInstructions;
        }

        // The multiple-choice ListView toggles a row's check on its own when clicked, so the check
        // is set explicitly from the flag; e.g. confirmMoves true becomes false and row 0 ends
        // unchecked.
        listView.setItemChecked(position, check);
    }

    @Override
    public void cancel() {
        dismiss();
    }
}
