/*
 * Creates or edits a model record with a name and description, saves it through ModelDAO, then
 * returns to ListModelsActivity with the saved model's id. A serialized Model extra puts the
 * screen in edit mode, where saving offers either updating that model or adding the form as a new
 * one. validate checks the name and copies the text into currentName and currentDescription, which
 * createNewModel and updateExistingModel then store. Text edits set dataChanged, which decides
 * whether leaving the screen asks for confirmation.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrorio.scorecounterplus.dao.ModelDAO;
import com.belrorio.scorecounterplus.model.Model;
import com.belrorio.scorecounterplus.util.Globals;

/**
 * Add a Model into the list of Models.
 */

public class AddModelActivity extends AppCompatActivity implements ActivityDynamics, View.OnClickListener {

    public static final String TAG = "AddModelActivity";

    private Model mModel;

    private int mListSize;
    private long mListIndex;

    private EditText eName;
    private EditText eDescription;

    /**
     * Static, so one value is shared by every instance of this activity.
     */
    public static boolean dataChanged = false;
    private  String currentName="";
    private String currentDescription="";

    /**
     * Id of the edited model, or -1 for a new one; validate uses it so an edit may keep its own
     * name.
     */
    private long mModelId= -1;

    private ModelDAO mModelDao;

    private Toolbar tTopBar;
    private Activity activity;

    Resources res;

    /**
     * Cleared in onCreate when a Model extra arrives; it picks the exit message and the duplicate
     * rule.
     */
    boolean newModel=true;

    /**
     * add Model into the list of Models
     */
    private void addModel(boolean action) {
        // The action flag reaches validate as newModel. The save dialog passes true, so even the
        // edited model's own name counts as a duplicate. Exceptions are only printed, and the user
        // sees no message.
        try {
            if(!validate(action,false)){
                return;
            }

            createNewModel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initViews(){
        eName=findViewById(R.id.eName);
        eDescription=findViewById(R.id.eDescription);
    }


    /**
     *
     * Method to show a confirm message to the user
     *
     */
    private void showExitDialogConfirmation(String message){
        // Yes finishes the activity and drops unsaved edits; No only closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddModelActivity.this);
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
     * Validates with the edit-mode duplicate rule, then overwrites mModelId through
     * updateExistingModel.
     */
    private void updateModel(){
        try {
            if(!validate(newModel,false)){
                return;
            }

            updateExistingModel();
        }catch( Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Clears the current fields first, so they hold form text only after a true result. An empty
     * name fails with a toast. modelExists returns -1 when the name is free; a new model rejects
     * any match, while an edit rejects only a different id. For example, editing id 4 passes when
     * the lookup returns 4 and fails when it returns 9.
     */
    private boolean validate(boolean newModel,boolean sinceDragAdd) {
        currentName = "";
        currentDescription="";

        Editable name = eName.getText();
        Editable description= eDescription.getText();

        // validating name
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.empty_fields_message, Toast.LENGTH_LONG).show();
            return false;
        }

        long modelExists=mModelDao.modelExists(name.toString());

        if((newModel && modelExists!=-1) || (!newModel && modelExists!=-1 && modelExists!= mModelId)){
            Toast.makeText(this, "\"" + name.toString() + "\" "+ res.getString(R.string.model_already_exists), Toast.LENGTH_LONG).show();
            return false;
        }

        currentName = name.toString();
        currentDescription = description.toString();

        return true;
    }


    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_model);
        tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        res=getResources();

        mModelDao = new ModelDAO(this);

        // setListeners runs after the fields are filled, so loading an existing model does not
        // count as an edit.
        initViews();

        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        if (bundle!=null) {
            mModel = (Model) i.getSerializableExtra("model");
        }

        // Reset here because the static flag may still hold a value from an earlier instance of
        // this screen.
        dataChanged=false;
        if(mModel!=null){
            activity.setTitle(res.getString(R.string.edit_model));
            mModelId= mModel.getId();
            eName.setText(mModel.getName());
            eDescription.setText(mModel.getDescription());
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            newModel=false;
        }else{
            activity.setTitle(res.getString(R.string.add_new_model));
        }

        setListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.menu_add_model, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back so onKeyDownAction can ask before changes are discarded.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onKeyDownAction();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes at once if nothing changed; otherwise the message depends on whether a new or an
     * existing model is being left.
     */
    public void onKeyDownAction(){
        if( dataChanged ){
            if(newModel){
                showExitDialogConfirmation(res.getString(R.string.wizard_exit));
            }else{
                showExitDialogConfirmation(res.getString(R.string.service_changed_exit));
            }
        }else{
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // In edit mode, saving offers update or save-as-new; otherwise the form is added directly.
        // The up arrow shares the back-key path.
        switch (menuItem.getItemId()) {
            case R.id.saveModel:
                if(mModel!=null){
                    showConfirmation(Globals.getStringFromResources(R.string.save,activity));
                }else{
                    addModel(newModel);
                }

                break;
            case android.R.id.home:
                onKeyDownAction();
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void releaseResources(){
        // Closes the DAO opened in onCreate; called from onDestroy.
        mModelDao.close();
    }


    /**
     * Both watchers only set dataChanged.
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
     * Item 0 overwrites the edited model; item 1 adds the form as a new model under the stricter
     * duplicate rule.
     */
    public void showConfirmation(String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(AddModelActivity.this);
        builder.setTitle(title);
        builder.setItems(new CharSequence[]
                        {
                                Globals.getStringFromResources(R.string.update,activity),
                                Globals.getStringFromResources(R.string.add_new_model,activity),
                        },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                updateModel();
                                break;
                            case 1:
                                addModel(true);
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * Stores the validated text with zero for both numeric arguments and sends the new id to the
     * list. The keyboard is hidden before leaving, and CLEAR_TOP plus finish remove this screen
     * from the stack.
     */
    public void createNewModel(){
        Model model = mModelDao.createModel(currentName,currentDescription,0,0);
        Bundle bundle = new Bundle();
        bundle.putLong("extra_key_new_model",model.getId());

        Globals.hideKeyboard(activity,eName);
        Globals.startGenericActivity(activity, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP, ListModelsActivity.class);
        finish();
    }

    /**
     * Follows the same return path as createNewModel, but writes over mModelId and sends that id
     * back to the list.
     */
    public void updateExistingModel(){
        mModelDao.updateModel(currentName,currentDescription,mModelId);

        Bundle bundle = new Bundle();
        bundle.putLong("extra_key_new_model",mModelId);

        Globals.hideKeyboard(activity,eName);
        Globals.startGenericActivity(activity, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP, ListModelsActivity.class);
        finish();
    }
}
