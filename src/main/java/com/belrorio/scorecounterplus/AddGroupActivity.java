/*
 * Creates or edits a group record from three text fields and a row of color swatches, saves it
 * through GroupDAO, then returns to ListGroupsActivity. When the launching intent carries a
 * serialized Group extra, onCreate fills the fields from it and clears newGroup, which puts the
 * screen in edit mode. Every save goes through validate, which copies the field text into the
 * current* fields that addGroup and updateGroup pass to the DAO. Text watchers and swatch clicks
 * set dataChanged, which decides whether leaving the screen asks for confirmation first.
 */
package com.belrorio.scorecounterplus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrorio.scorecounterplus.dao.GroupDAO;
import com.belrorio.scorecounterplus.model.Group;
import com.belrorio.scorecounterplus.util.Globals;

/**
 *
 * @file         AddGroupActivity.java
 * @brief        Add a Group into the list of Groups. A Group consists of a Name , an Increment
 *               Value and a Description.
 */

public class AddGroupActivity extends AppCompatActivity implements ActivityDynamics, View.OnClickListener {

    public static final String TAG = "AddGroupActivity";

    /**
     * Group passed in the launching intent; when it is non-null the screen edits that group
     * instead of adding one.
     */
    private Group mGroup;

    private int mListSize;
    /**
     * List position from the extras, 0 when absent; stored as the index of a newly added group.
     */
    private long mListIndex;

    private EditText eName;
    private EditText eIncrementValue;
    private EditText eDescription;
    private HorizontalScrollView hColors;
    private LinearLayout lColors;

    /**
     * Set by any text edit or swatch click and not cleared after onCreate, so once the user
     * changes something, leaving keeps prompting even if the change is undone.
     */
    boolean dataChanged = false;
    /**
     * Values handed to the DAO; validate overwrites name, increment and description, while
     * currentColor keeps the last tapped swatch or the edited group's color.
     */
    private  String currentName="";
    private int currentIncrementValue=1;
    private String currentDescription="";
    private String currentColor="red";

    /**
     * Index copied from the edited group so an update keeps its position; new groups use
     * mListIndex instead.
     */
    private long currentIndex=0;
    /**
     * Id of the edited group, or -1 for a new one; validate uses it so a group may keep its own
     * name.
     */
    private long mGroupId=-1;

    private GroupDAO mGroupDao;

    private Toolbar tTopBar;
    private Activity activity;

    Resources res;

    /**
     * Cleared in onCreate when a Group extra arrives; it picks the exit message and the
     * duplicate-name rule in validate.
     */
    boolean newGroup=true;

    /**
     * add Group into the list of Groups
     */
    private void addGroup(boolean action) {
        // The action flag reaches validate as newGroup. The save dialog passes true, so any
        // existing group with the same name blocks the copy, including the group being edited. Any
        // exception, for example an increment too large to parse as an int, is caught and reported
        // with the out-of-range toast.
        try {
            if(!validate(action)){
                return;
            }

            // The returned group's id is sent back to the list under extra_key_new_group so the
            // list can locate the new entry.
            Group group = mGroupDao.createGroup(currentName,currentIncrementValue,currentDescription,currentColor,mListIndex,"");
            Bundle bundle = new Bundle();
            bundle.putLong("extra_key_new_group",group.getId());

            // CLEAR_TOP returns to an existing list activity instead of stacking a new one, and
            // finish also removes this screen.
            Globals.startGenericActivity(activity, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP, ListGroupsActivity.class);
            finish();
        } catch (Exception e) {
            Toast.makeText(this, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * Builds one square ImageView per entry of colors_array inside a horizontal LinearLayout,
     * which is then placed in the scroll view. Each view's tag is its array position, so the click
     * handler can map the tapped view back to its color name. The drawable is looked up by name,
     * for example "red" gives red_700_square_drawable. Needs res to be set before it runs.
     */
    private void initColorsView(){

        hColors=findViewById(R.id.hColors);
        lColors=new LinearLayout(this);
        lColors.setOrientation(LinearLayout.HORIZONTAL);

        int circleRadius=res.getDimensionPixelSize(R.dimen.header_circle_radius);
        int colorPadding=res.getDimensionPixelSize(R.dimen.notification_module_padding_small);
        final String[] colors=res.getStringArray(R.array.colors_array);
        for(int i=0;i<colors.length;i++){
            ImageView iColorView= new ImageView(this);
            iColorView.setTag(i);
            iColorView.setImageResource(res.getIdentifier(colors[i]+"_700_square_drawable", "drawable",getPackageName()));
            iColorView.setLayoutParams(new ViewGroup.LayoutParams(circleRadius,circleRadius));
            iColorView.setPadding(colorPadding,colorPadding,colorPadding,colorPadding);
            iColorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selected=(int)v.getTag();
                    currentColor=colors[selected];

                    Globals.showToastMessage(currentColor,activity);
                    // Picking a swatch counts as an edit, so leaving afterwards asks for
                    // confirmation.
                    dataChanged=true;
                }
            });

            lColors.addView(iColorView);

        }
        hColors.addView(lColors);
    }

    private void initViews(){
        eName=findViewById(R.id.eName);
        eIncrementValue=findViewById(R.id.eIncrementValue);
        eDescription=findViewById(R.id.eDescription);

        initColorsView();


    }


    /**
     *
     * Method to show a confirm message to the user
     *
     */
    private void showExitDialogConfirmation(String message){
        // Yes finishes the activity and discards unsaved edits; No only closes the dialog and
        // leaves the user on the form.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddGroupActivity.this);
        alertDialog.setTitle(res.getString(R.string.exit));
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog.setNeutralButton(android.R.string.no,
                new DialogInterface.OnClickListener()  {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alert = alertDialog.create();
        alert.show();
    }


    /**
     * Saves the edits over group mGroupId, keeping its stored index, then returns to the list with
     * that id. A parse failure is reported with the out-of-range toast.
     */
    private void updateGroup(){
        try {
            // When called from the save dialog, newGroup is false, so the duplicate check
            // ignores a name that belongs to this same group.
            if(!validate(newGroup)){
                return;
            }

            mGroupDao.updateGroup(currentName,currentIncrementValue,currentDescription,currentColor,currentIndex,mGroupId,"");

            Bundle bundle = new Bundle();
            bundle.putLong("extra_key_new_group",mGroupId);

            Globals.startGenericActivity(activity, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP, ListGroupsActivity.class);
            finish();
        }catch( Exception e){
            Toast.makeText(this, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * Resets the current fields, then checks the form. An empty name fails with a toast.
     * groupExists returns -1 when no group has the name; a new group rejects any match, while an
     * edit rejects only a different id. For example, editing id 7 accepts a match of 7 but rejects
     * 3. Returns true only after all fields are filled.
     */
    private boolean validate(boolean newGroup) {
        currentName = "";
        currentIncrementValue=1;
        currentDescription="";

        Editable name = eName.getText();
        Editable incrementValue= eIncrementValue.getText();
        Editable description= eDescription.getText();

        // validating name
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.empty_fields_message, Toast.LENGTH_LONG).show();
            return false;
        }

        int iIncrementValue=1;

        // The increment stays 1 unless Globals.isValidValue accepts the text; zero or negative
        // results become 1 below, so "0" gives 1 and "5" gives 5.
        if(Globals.isValidValue(incrementValue)){
            // Throws NumberFormatException for text outside the int range; both callers catch it.
            iIncrementValue=Integer.valueOf(incrementValue.toString());
        }

        long groupExists=mGroupDao.groupExists(name.toString());

        if((newGroup && groupExists!=-1) || (!newGroup && groupExists!=-1 && groupExists!= mGroupId)){
            Toast.makeText(this, "\"" + name.toString() + "\" "+ res.getString(R.string.group_already_exists), Toast.LENGTH_LONG).show();
            return false;
        }

        currentName = name.toString();
        currentIncrementValue = iIncrementValue<=0?1:iIncrementValue;
        currentDescription = description.toString();

        return true;
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs before the extras are read so the fields exist to be filled. setListeners
        // runs last so filling the fields in edit mode does not set dataChanged.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        res=getResources();

        initViews();

        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            mGroup = (Group) i.getSerializableExtra("group");
            mListSize = bundle.getInt("extra_list_size", 0);
            mListIndex = bundle.getLong("extra_list_index", 0);
        }

        if(mGroup!=null){
            activity.setTitle(res.getString(R.string.edit_group));
            // When editing, the soft keyboard stays hidden on entry.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            mGroupId=mGroup.getId();
            eName.setText(mGroup.getName());
            eIncrementValue.setText(String.valueOf(mGroup.getIncrementValue()));
            eDescription.setText(mGroup.getDescription());

            currentIncrementValue=mGroup.getIncrementValue();
            currentColor=mGroup.getColor();
            currentIndex=mGroup.getIndex();

            newGroup=false;
        }

        mGroupDao = new GroupDAO(this);
        setListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.menu_add_group, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent to onKeyDownAction, so unsaved changes can be confirmed before
        // the activity finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onKeyDownAction();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes at once when nothing changed; otherwise shows the exit message for a new or an
     * edited group and leaves the choice to the dialog.
     */
    public void onKeyDownAction(){
        if( dataChanged ){
            if(newGroup){
                showExitDialogConfirmation(res.getString(R.string.wizard_exit));
            }else{
                showExitDialogConfirmation(res.getString(R.string.service_changed_exit));
            }
        }else{
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // In edit mode, saving offers update or save-as-new; without a Group extra the form is
        // added directly. The toolbar up arrow uses the same handling as the back key.
        switch (menuItem.getItemId()) {
            case R.id.saveGroup:
                if(mGroup!=null){
                    showConfirmation(Globals.getStringFromResources(R.string.save,activity));
                }else{
                    addGroup(newGroup);
                }

                break;
            case android.R.id.home:
                onKeyDownAction();
                break;
        }
        return false;
    }


    @Override
    public void releaseResources(){
        mGroupDao.close();
    }

    /**
     * Each watcher only sets dataChanged; the increment watcher also clears any error shown on
     * that field.
     */
    public void setListeners() {
        eName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dataChanged=true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        eIncrementValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                eIncrementValue.setError(null);
                dataChanged=true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        eDescription.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dataChanged=true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Item 0 updates the edited group in place; item 1 saves the form as a new group under the
     * stricter duplicate rule.
     */
    public void showConfirmation(String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(AddGroupActivity.this);
        builder.setTitle(title);
        builder.setItems(new CharSequence[]
                        {
                                Globals.getStringFromResources(R.string.update,activity),
                                Globals.getStringFromResources(R.string.add_new_group,activity),
                        },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                updateGroup();
                                break;
                            case 1:
                                addGroup(true);
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * Opens PremiumActivity in a new task, passing its title and message strings under
     * PREMIUM_TITLE and PREMIUM_MESSAGE.
     */
    public void startPremiumActivity(){
        Bundle bundle = new Bundle();
        bundle.putString("PREMIUM_TITLE",res.getString(R.string.unlimited_services));
        bundle.putString("PREMIUM_MESSAGE",res.getString(R.string.unlimited_groups_detail));
        Globals.startGenericActivity(activity, bundle, Intent.FLAG_ACTIVITY_NEW_TASK, PremiumActivity.class);

    }
}
