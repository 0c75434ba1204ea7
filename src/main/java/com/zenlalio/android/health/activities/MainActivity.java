/*
 * Builds the app's main screen and keeps its record list in step with RecordManager. onCreate puts
 * a menu frame and the flow layout into a SlidingMenu and sets up the title bar. It then registers
 * a RecordManager observer whose callbacks rebuild mFlowRecords through updateFlow. setFilter
 * takes the record types and user from the current intent, and runs again for every new intent and
 * after getCoolInfoFromLocation. FlowAdapter renders mFlowRecords, and a click on a row opens a
 * result screen while a long click opens a delete prompt. A static mInstance lets other code reach
 * the live activity.
 */
package com.zenlalio.android.health.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.bottombar.PopupMenu;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.widget.NavigationBar;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.record.BaseRecord;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.TestResultUtils;
import com.zenlalio.android.health.util.UIHelper;
import com.zenlalio.android.health.widget.SlidingMenu;
import com.zenlalio.android.health.zalrelor.ZalreLorInfo;

import java.util.ArrayList;

/**
 * The main window: a sliding menu with the test tiles (FunctionTestFragment) beside the record
 * flow, the records of RecordManager of the types and user that the flow intents ask for
 * (extras filter_type_ids, filter_user_id). The bar's menu opens the profile, and help over the
 * flow.
 */
public class MainActivity extends Activity {

    private static final int MENU_ITEM_ID_USER_INFO = 1;

    private static final int MENU_ITEM_ID_HELP = 2;

    /**
     * Set in onCreate and cleared in onDestroy only by the same instance; null when no
     * MainActivity exists.
     */
    private static MainActivity mInstance = null;

    private SlidingMenu mSlidingMenu;

    private View mFlowView;

    private RecordManager mRecordManager;

    private RecordManager.RecordObserver mRecordObserver;

    /**
     * Null means records of every user are shown.
     */
    private String mFilterUserId;

    /**
     * The filtered copy that FlowAdapter and the row click handlers index by position; updateFlow
     * rebuilds it rather than patching it.
     */
    private ArrayList<BaseRecord> mFlowRecords = new ArrayList<BaseRecord>();

    private FlowAdapter mFlowAdapter;

    public static MainActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;

        FrameLayout menu = new FrameLayout(this);
        // The id gives the fragment transaction below a container to find once the frame is inside
        // the content view.
        menu.setId(R.id.main_menu);
        mFlowView = getLayoutInflater().inflate(R.layout.main_layout, null);
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMenu(menu);
        mSlidingMenu.setContent(mFlowView);
        setContentView(mSlidingMenu);
        getFragmentManager().beginTransaction().add(R.id.main_menu, new FunctionTestFragment()).commit();
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // In this class only HelpFragment is added with addToBackStack, so any entry means
                // help covers the content and the flow is hidden; popping the last entry shows the
                // flow again.
                boolean showHelp = getFragmentManager().getBackStackEntryCount() > 0;
                findViewById(R.id.main_flow).setVisibility(showHelp ? View.GONE : View.VISIBLE);
            }
        });

        setUpActionBar();
        setUpFlow();

        // The menu opens by itself only while getMainPreference reads false; the preference is set
        // first so that, once it reads true, later starts skip it.
        if (!AppConfig.getMainPreference(this)) {
            AppConfig.setMainPreference(this);
            mSlidingMenu.open();
        }
    }

    private void setUpActionBar() {
        NavigationBar actionBar = (NavigationBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getText(R.string.app_name));
        actionBar.setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                autoScrollSlidingMenu();
            }
        });

        MenuBuilder menu = new MenuBuilder(this);
        menu.add(0, MENU_ITEM_ID_USER_INFO, 0, R.string.user_info_title);
        menu.add(0, MENU_ITEM_ID_HELP, 0, R.string.help_title);
        actionBar.setMneu(menu, new PopupMenu.PopupMenuListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem item, MenuItem subItem) {
                // Any item other than the user info one opens help, which goes on the back stack
                // so Back removes it.
                if (item.getItemId() == MENU_ITEM_ID_USER_INFO) {
                    UIHelper.showUserInfo(MainActivity.this);
                } else {
                    getFragmentManager().beginTransaction().add(R.id.main_content, new HelpFragment())
                            .addToBackStack(null).commit();
                }
                return true;
            }
        });
    }

    private void setUpFlow() {
        mRecordManager = RecordManager.getInstance(getApplicationContext());
        mFlowAdapter = new FlowAdapter();
        ListView flowList = (ListView) findViewById(R.id.flow_list);
        // While mFlowRecords is empty the list shows flow_empty in its place.
        flowList.setEmptyView(findViewById(R.id.flow_empty));
        flowList.setAdapter(mFlowAdapter);
        flowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match mFlowRecords because FlowAdapter reads the same list.
                showResult(mFlowRecords.get(position));
            }
        });
        flowList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(mFlowRecords.get(position));
                return true;
            }
        });

        // Both a change and the end of loading rebuild the whole flow from the manager.
        mRecordObserver = new RecordManager.RecordObserver() {
            @Override
            public void onRecordChanged() {
                updateFlow();
            }

            @Override
            public void onRecordPrepareComplete(int recordCount) {
                updateFlow();
            }
        };
        mRecordManager.registerRecordObserver(mRecordObserver);
        // Applies the launch intent's filter and fills the flow at once, without waiting for a
        // callback.
        setFilter(getIntent());
    }

    /**
     * Shows the records of the type (filter_type_ids) and user (filter_user_id) the intent
     * asks for; without them, all records but CO of every user.
     */
    private void setFilter(Intent intent) {
        // For example, filter_type_ids of 2 gives an array of RECORD_TYPE_COUNT entries with only
        // index 2 true, so only records of type 2 pass; the id must be below RECORD_TYPE_COUNT for
        // the array store to succeed.
        boolean[] types = RecordManager.mAllTypes;
        if (intent.hasExtra("filter_type_ids")) {
            types = new boolean[RecordManager.RECORD_TYPE_COUNT];
            types[intent.getIntExtra("filter_type_ids", 0)] = true;
        }
        // A missing filter_user_id yields null, which turns the user check off.
        mFilterUserId = intent.getStringExtra("filter_user_id");
        // The types also go to the manager, and updateFlow reads them back from it rather than
        // from a field here.
        mRecordManager.setRecordTypes(types);
        updateFlow();
    }

    private void updateFlow() {
        mFlowRecords.clear();
        boolean[] types = mRecordManager.getRecordTyps();
        // A record is kept only when its type flag is true and, if a user filter is set, its user
        // id equals that filter; with filter_user_id u1, a type 2 record of user u2 is dropped.
        for (int i = 0; i < mRecordManager.getRecordCount(); i++) {
            BaseRecord record = mRecordManager.getRecord(i);
            if (types[record.getRecordType()]
                    && (mFilterUserId == null || mFilterUserId.equals(record.getUserId()))) {
                mFlowRecords.add(record);
            }
        }
        mFlowAdapter.notifyDataSetChanged();
    }

    /**
     * Only cardiograph, alcohol and step records have a detail screen; a click on any other type
     * does nothing.
     */
    private void showResult(BaseRecord record) {
        switch (record.getRecordType()) {
            case RecordManager.RECORD_TYPE_CARDIOGRAPH:
                startActivity(new Intent(this, EsResultActivity.class).putExtra(
                        EsResultActivity.KEY_EXTRA_RECORD_ID, record.getRecordId()));
                break;
            case RecordManager.RECORD_TYPE_ALCOHOL:
                startActivity(new Intent(this, AlcoholResultActivity.class).putExtra(
                        AlcoholResultActivity.KEY_EXTRA_RECORD_ID, record.getRecordId()));
                break;
            case RecordManager.RECORD_TYPE_STEPS:
                ((AppContext) getApplication()).setCurrentDetailItem((StepRecord) record);
                // The step record goes to AppContext as the current detail item before
                // showStepDetail is called.
                UIHelper.showStepDetail(this);
                break;
        }
    }

    private void showDeleteDialog(final BaseRecord record) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.dialog_title_prompt);
        builder.setMessage(R.string.delete_record_dialog_message);
        builder.setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog does not edit mFlowRecords; the row leaves the list only when
                // updateFlow runs again.
                if (mRecordManager.deleteRecord(record.getRecordId())) {
                    Toast.makeText(MainActivity.this, R.string.text_delete_sucess, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, R.string.text_delete_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.text_cancel, null);
        builder.create().show();
    }

    public void autoScrollSlidingMenu() {
        mSlidingMenu.toggle();
    }

    public void autoCloseMenu() {
        mSlidingMenu.close();
    }

    /**
     * After logout: the account kept in the preferences becomes the app's, tempUserId (the
     * phone's id) being the guest's id, and the flow is read again for it.
     */
    public void getCoolInfoFromLocation(String tempUserId, ZalreLorInfo coolInfo) {
        ((AppContext) getApplication()).setmCoolInfo(coolInfo.mUserName, coolInfo.mUserNickName,
                coolInfo.mSession, coolInfo.mServerID, tempUserId, coolInfo.mMood,
                coolInfo.mUserPhotoUrl);
        // getIntent returns the newest intent, since onNewIntent stores each one with setIntent.
        setFilter(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in getCoolInfoFromLocation, see
        // this intent's filter rather than the launch one.
        setIntent(intent);
        setFilter(intent);
        // A new intent also closes the sliding menu after the flow has been filtered again.
        autoCloseMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the manager from calling updateFlow on a destroyed activity.
        mRecordManager.unregisterRecordObserver(mRecordObserver);
        // A newer MainActivity may already have set mInstance in its onCreate, so only a matching
        // reference is cleared.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    private class FlowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFlowRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return mFlowRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever updateFlow reorders or drops records.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when the list has none to reuse; every field is set on
                // each call, so a reused row shows no stale data.
                convertView = getLayoutInflater().inflate(R.layout.main_flow_item, parent, false);
            }
            BaseRecord record = mFlowRecords.get(position);
            ((ImageView) convertView.findViewById(R.id.flow_item_mood)).setImageResource(
                    TestResultUtils.getResultFlowMood(MainActivity.this, record));
            ((TextView) convertView.findViewById(R.id.flow_item_describe)).setText(
                    TestResultUtils.getTestResultDescribe(MainActivity.this, record));
            ((TextView) convertView.findViewById(R.id.flow_item_time)).setText(record.getCreateTime());
            return convertView;
        }
    }
}
