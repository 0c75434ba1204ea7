/*
 * Shows the signed-in user's step records as an expandable list of groups, loaded a few groups at
 * a time through pull-to-refresh, and lets the user delete a group or a single record. Each
 * onResume rebuilds the data: putInitData reloads records from StepOLDbHelper, groups them with
 * FilterUtil and fills the first page, then init picks the empty layout or the list layout and
 * installs the adapter and listeners. Pull-to-refresh runs GetDataTask, which adds the next page
 * to oneList and re-attaches the adapter. Long-pressing a row opens a confirmation dialog that
 * deletes the records locally, asks the server to delete them, and updates the shown list. A
 * bottom bar built from onCreateMenu sends menu choices to UIHelper.showSetGoal.
 */
package com.zenlalio.android.health.activities;

import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.bottombar.AlertDialog;
import com.zenlalio.android.common.ui.bottombar.BottomBar;
import com.zenlalio.android.common.ui.bottombar.BottomBarBuilder;
import com.zenlalio.android.common.ui.bottombar.BottomBarContainer;
import com.zenlalio.android.common.ui.bottombar.PopupMenu;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.pulltorefresh.PullToRefreshBase;
import com.zenlalio.android.common.ui.pulltorefresh.PullToRefreshExpandableListView;
import com.zenlalio.android.common.ui.pulltorefresh.adapter.OneStatusEntity;
import com.zenlalio.android.common.ui.pulltorefresh.adapter.StatusExpandAdapter;
import com.zenlalio.android.common.ui.widget.NavigationBar;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.database.BaseUserInfoDbHelper;
import com.zenlalio.android.health.database.StepOLDbHelper;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.user.SyncDeleteStepRecordTask;
import com.zenlalio.android.health.util.FilterUtil;
import com.zenlalio.android.health.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StepMainActivity extends ExpandableListActivity {
    private MenuBuilder menu;

    /**
     * Groups currently shown by the adapter; it grows one page at a time as loadData appends
     * entries taken from oneListTmp.
     */
    private List<OneStatusEntity> oneList;
    /**
     * Every group built from the database in putInitData; loadData copies pages out of it into
     * oneList.
     */
    private List<OneStatusEntity> oneListTmp;

    private static final String KEY = "key";
    private StatusExpandAdapter statusAdapter;
    private PullToRefreshExpandableListView mPullRefreshListView;

    /**
     * Number of raw step records from the last query, not the number of groups; init shows the
     * empty layout when it is 0.
     */
    private int itemSize = 0;
    /**
     * Number of full pages of PAGE_SIZE groups, e.g. 7 groups give 2 full pages and pageResidual
     * 1.
     */
    private int pageSize = 0;
    private int pageResidual = 0;
    /**
     * Zero-based index of the last page copied into oneList; putInitData resets it and GetDataTask
     * advances it.
     */
    private int pageIndex = 0;

    private static final int PAGE_SIZE = 3;

    private BottomBarContainer mBottomBarContainer;

    private NavigationBar mActionBarView;

    private List<StepRecord> stepLists = null;
    private String mUserID;

    private BaseUserInfoDbHelper mBaseUserInfoDbHelper;
    private SyncDeleteStepRecordTask mDeleteSteptTask;
    private AppContext mAppContext;
    private static final String TAG = "MainActivity";
    private AlertDialog mPromptDialog;
    private RelativeLayout ListViewLayout;
    private RelativeLayout expandViewLayout;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = (AppContext) getApplicationContext();

        setContentView(R.layout.step_main_layout);

        mActionBarView = (NavigationBar) findViewById(R.id.action_bar);
        mActionBarView.setTitle(getResources().getString(R.string.step_partner));
        mActionBarView.setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                finish();
            }
        });

        // listView绑定布局
        ListViewLayout = (RelativeLayout) findViewById(R.id.listview_layout);
        // expandListView绑定布局
        expandViewLayout = (RelativeLayout) findViewById(R.id.expand_listview);

        mPullRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_expandable_list);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                new GetDataTask().execute();

            }
        });

        // Reads the expanded state before the list toggles the group and passes it to the adapter;
        // returning false lets the list expand or collapse as usual.
        mPullRefreshListView.setOnGroupListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {

                Boolean expand = parent.isGroupExpanded(groupPosition);
                statusAdapter.setGroupPos(groupPosition, expand);

                return false;
            }

        });
        // Created here so putInitData can clear and fill it on the first onResume, which runs
        // after onCreate.
        oneList = new ArrayList<OneStatusEntity>();

        setUpBottomBar();

    }

    /**
     * Runs after putInitData on every resume, so a fresh adapter and fresh listeners are installed
     * each time the list is not empty.
     */
    private void init() {
        // No stored records: hide the list and show the empty layout with a decoded background
        // bitmap, which onDestroy recycles.
        if (itemSize == 0) {
            expandViewLayout.setVisibility(View.GONE);
            ListViewLayout.setVisibility(View.VISIBLE);
            if (ListViewLayout.getVisibility() == View.VISIBLE) {
                mBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.expand_listview_bg);
                ListViewLayout.setBackgroundDrawable(new BitmapDrawable(mBitmap));
            }
        } else {
            expandViewLayout.setVisibility(View.VISIBLE);
            ListViewLayout.setVisibility(View.GONE);

            // The adapter gets mHandler so it can post messages that make this activity refresh
            // the list.
            statusAdapter = new StatusExpandAdapter(this, mHandler, oneList);
            setListAdapter(statusAdapter);
            setExpandGroup();

            // 得到用户信息数据库的实例.
            mBaseUserInfoDbHelper = BaseUserInfoDbHelper.getInstance(this);

            // 得到删除步数记录任务的实例.
            mDeleteSteptTask = new SyncDeleteStepRecordTask();

            getExpandableListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                        long id) {

                    // The flat adapter position covers both group and child rows, so it is turned
                    // into a packed position to learn the row type and its group and child
                    // indexes.
                    long packedPosition = getExpandableListView().getExpandableListPosition(
                            position);

                    final int itemType = ExpandableListView.getPackedPositionType(packedPosition);
                    final int groupPosition = ExpandableListView
                            .getPackedPositionGroup(packedPosition);
                    final int childPosition = ExpandableListView
                            .getPackedPositionChild(packedPosition);

                    if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                        showPromptDialog(groupPosition);
                    } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                        showPromptDialog(groupPosition, childPosition);
                    }
                    // The long press counts as handled only for group or child rows; other rows
                    // such as headers fall through to default handling.
                    return itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP
                            || itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD;
                }
            });

            /**
             * 设置在列表中点击某个条目后跳转的页面.
             */
            getExpandableListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                        int childPosition, long id) {

                    // Stores the tapped record in the application context so the detail screen
                    // opened by UIHelper can read it.
                    StepRecord currentItem = oneList.get(groupPosition).getTwoEntity().getTwoList()
                            .get(childPosition);

                    mAppContext.setCurrentDetailItem(currentItem);

                    // Records with step type 2 show a toast instead of opening the detail page.
                    if (mAppContext.getCurrentDetailItem().getStepType() == 2) {
                        Toast.makeText(
                                StepMainActivity.this,
                                getResources().getString(R.string.text_annex_equipment),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        UIHelper.showStepDetail(StepMainActivity.this);
                    }

                    // Returning true marks the child click as handled.
                    return true;
                }
            });
        }
    }

    /**
     * onCreateMenu fills the MenuBuilder before the bottom bar reads it, so the bar shows those
     * entries when updateView runs.
     */
    private void setUpBottomBar() {
        menu = new MenuBuilder(this);
        onCreateMenu(menu);

        mBottomBarContainer = (BottomBarContainer) this.findViewById(R.id.activity_bottom_panel);
        BottomBarBuilder mBottomBar = new BottomBarBuilder(this, mBottomBarContainer);
        mBottomBar.setBottomBarStyle(BottomBar.BottomBarStyle.BOTTOM_BAR_SLIDE_STYLE);
        // Any popup selection is forwarded to UIHelper.showSetGoal with the parent item; returning
        // false leaves the event unconsumed.
        mBottomBar.setMneu(menu, new PopupMenu.PopupMenuListener() {

            @Override
            public boolean onMenuItemSelected(MenuItem parentMenuItem, MenuItem subMenuItem) {
                UIHelper.showSetGoal(parentMenuItem, StepMainActivity.this);

                return false;
            }
        });
        mBottomBar.updateView();
    }

    /**
     * Opens the groups each time the adapter is attached so the records are shown without tapping;
     * the loop bound is the view's item count from getCount().
     */
    private void setExpandGroup() {

        int groupCount = getExpandableListView().getCount();

        for (int i = 0; i < groupCount; i++) {
            getExpandableListView().expandGroup(i);
        }

    }

    /**
     * Builds the bottom bar menu: four plain submenus as first-level entries, then two action
     * items that always show and both open UIHelper.showSetGoal with the tapped item.
     */
    public boolean onCreateMenu(Menu menu) {

        // 设置弹出的第一层menu
        menu.addSubMenu(getResources().getString(R.string.ranking_list));
        menu.addSubMenu(getResources().getString(R.string.data_statistics));
        menu.addSubMenu(getResources().getString(R.string.set_data_of_exercise_everyday));
        menu.addSubMenu(getResources().getString(R.string.achievement));

        MenuItem item = menu.add(0, Menu.FIRST, 0,
                getResources().getString(R.string.import_results));// 按二级菜单格式加载
        item.setIcon(R.drawable.bottombar_icon_download);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem arg0) {
                UIHelper.showSetGoal(arg0, StepMainActivity.this);
                return false;
            }
        });

        // This item uses the same id, Menu.FIRST, as the import item above, so the two are told
        // apart by the item object passed to the click listener.
        MenuItem item2 = menu.add(0, Menu.FIRST, 0,
                getResources().getString(R.string.start_exercising));// 按二级菜单格式加载
        item2.setIcon(R.drawable.bottombar_icon_start_sport);
        item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem arg0) {
                UIHelper.showSetGoal(arg0, StepMainActivity.this);
                return false;
            }
        });

        return true;
    }

    private void setSelectedGroup() {
        // Moves the list to the group three places before the end of oneList after a new page is
        // added.
        this.getExpandableListView().setSelectedGroup(oneList.size() - 3);
    }

    /**
     * Recycles every StepRecord held in the raw list, the full grouped list and the shown list; it
     * does nothing unless all three lists exist.
     */
    private void stepRecordRecyle() {
        if ((stepLists != null) && (oneListTmp != null) && (oneList != null)) {
            for (int i = 0; i < stepLists.size(); i++) {
                if (stepLists != null) {
                    stepLists.get(i).recycle();
                }
            }

            for (int i = 0; i < oneListTmp.size(); i++) {
                for (int j = 0; j < oneListTmp.get(i).getTwoEntity().getTwoList().size(); j++) {
                    if (oneListTmp.get(i).getTwoEntity().getTwoList() != null) {
                        oneListTmp.get(i).getTwoEntity().getTwoList().get(j).recycle();
                    }
                }
            }

            for (int i = 0; i < oneList.size(); i++) {
                for (int j = 0; j < oneList.get(i).getTwoEntity().getTwoList().size(); j++) {
                    if (oneList.get(i).getTwoEntity().getTwoList() != null) {
                        oneList.get(i).getTwoEntity().getTwoList().get(j).recycle();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        // The bitmap exists only if an empty layout was shown during this activity's life.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        stepRecordRecyle();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data must be loaded before init, because init reads itemSize and oneList to pick the
        // layout and build the adapter.
        putInitData();
        init();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageManager.getInstance(this).setActivityStart(StepMainActivity.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageManager.getInstance(this).setActivityStop(StepMainActivity.class.getSimpleName());
    }

    /**
     * 加载初始数据
     */
    private void putInitData() {

        // Records are always looked up for the user id stored in AppConfig when the screen
        // resumes.
        mUserID = AppConfig.getUserInfoLocation(this).mUserID;

        // Clearing all three lists first means each resume rebuilds the grouping and starts again
        // at the first page instead of adding duplicates.
        if (stepLists != null) {
            stepLists.clear();
        }

        if (oneListTmp != null) {
            oneListTmp.clear();
        }

        if (oneList != null) {
            oneList.clear();
        }

        pageIndex = 0;
        // queryAll may return null, and then no grouping or paging runs.
        stepLists = StepOLDbHelper.getInstance(this).queryAll(mUserID);

        if (stepLists != null) {
            itemSize = stepLists.size();

            // Raw records are grouped by FilterUtil.getData, and FilterUtil.statistics turns those
            // groups into the list that paging reads.
            List<OneStatusEntity> oneEntitys = FilterUtil.getData(this, stepLists);

            oneListTmp = FilterUtil.statistics(this, oneEntitys);

            // With 7 groups and PAGE_SIZE 3 this gives pageSize 2 and pageResidual 1; with 2
            // groups it gives pageSize 0 and pageResidual 2.
            pageSize = oneListTmp.size() / PAGE_SIZE;
            pageResidual = oneListTmp.size() % PAGE_SIZE;
            loadData();
        }
    }

    /**
     * Appends the page at pageIndex to oneList, and each index check against size keeps the loops
     * inside oneListTmp. With 7 groups, page 0 takes the else branch and adds groups 0 to 2, then
     * page 1 is the last full page and adds 3 through 6, so the leftover group comes with it.
     */
    private void loadData() {
        if (oneList != null) {
            int size = oneListTmp.size();
            // 不足一页的数据
            if (pageSize == 0) {
                // With fewer than PAGE_SIZE groups there is no full page, so every group is loaded
                // at once; with 2 groups this adds groups 0 and 1.
                for (int i = 0; i < pageResidual; i++) {
                    if (i < size) {
                        OneStatusEntity entity = oneListTmp.get(i);
                        oneList.add(entity);
                    }
                }
            }
            // 最后一页，包含剩余的数据
            else if (pageIndex == pageSize - 1) {
                // The last full page also takes the leftover groups: for page 1 of 7 groups the
                // loop runs i from 3 to 3 + 3 + 1 = 7, adding groups 3 to 6.
                for (int i = pageIndex * PAGE_SIZE; i < (pageIndex * PAGE_SIZE + PAGE_SIZE + pageResidual); i++) {
                    if (i < size) {
                        OneStatusEntity entity = oneListTmp.get(i);
                        oneList.add(entity);
                    }
                }
            } else {
                for (int i = pageIndex * PAGE_SIZE; i < (pageIndex * PAGE_SIZE + PAGE_SIZE); i++) {
                    if (i < size) {
                        OneStatusEntity entity = oneListTmp.get(i);
                        oneList.add(entity);
                    }
                }
            }
        }
    }

    /**
     * Public so the adapter, which gets it in init, can post to it; a message with code 101 makes
     * the adapter redraw its rows.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 101) {
                statusAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The 200 ms sleep runs off the UI thread, and onPostExecute then runs on the UI thread, where
     * the list and adapter can be changed.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(KEY, "Added after refresh...");

            // Moves on to the next page; once pageIndex reaches pageSize every group is already
            // loaded, e.g. with 7 groups the second refresh makes pageIndex 2 and shows the end
            // toast.
            pageIndex += 1;

            if (pageIndex >= pageSize) {
                Toast.makeText(StepMainActivity.this, R.string.reach_end_toast_text,
                        Toast.LENGTH_SHORT).show();
                // onRefreshComplete is called on both paths so the pull-to-refresh indicator is
                // hidden whether or not a page was added.
                mPullRefreshListView.onRefreshComplete();

                super.onPostExecute(result);
            } else {
                loadData();

                mPullRefreshListView.onRefreshComplete();
                statusAdapter.notifyDataSetChanged();
                // After adding the page, the adapter is attached again, the groups are reopened
                // and the view scrolls to near the end of the list.
                setListAdapter(statusAdapter);
                setExpandGroup();
                setSelectedGroup();
                super.onPostExecute(result);
            }

        }
    }

    /**
     * Description: 显示是否删除记录的对话框
     */
    public void showPromptDialog(final int groupPosition) {

        // The confirm handler deletes the whole group, and the cancel handler only closes the
        // dialog stored in mPromptDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        builder.setTitle(R.string.dialog_title_prompt);
        builder.setMessage(getString(R.string.delete_record_dialog_message));
        builder.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                /**
                 * 1.删除本地记录.
                 */
                final List<StepRecord> record = oneList.get(groupPosition).getTwoEntity()
                        .getTwoList();
                // The group's records are removed from the local database before their ids are
                // collected for the server request.
                StepOLDbHelper.getInstance(getApplicationContext()).deleteRecord(record);

                final String[] param = new String[record.size()];
                for (int i = 0; i < record.size(); i++) {
                    param[i] = record.get(i).getRecordId();
                }

                /**
                 * 2.删除服务器记录.
                 */
                BaseUserInfo userInfo = mBaseUserInfoDbHelper.getUserInfo(Build.MODEL);
                // The server delete is asynchronous; when it reports a nonzero result, every id
                // from this group is saved through AppConfig.setDeleteStepRecordPreference.
                mDeleteSteptTask.deleteStepRecordToService(userInfo, param,
                        new SyncDeleteStepRecordTask.DeleteRecordCompleteListener() {
                            @Override
                            public void onDeleteRecordComplete(Object data, int result) {
                                if (result != 0) {
                                    AppConfig
                                            .setDeleteStepRecordPreference(
                                                    getApplicationContext(), param);
                                }
                            }
                        });

                // The group leaves only the shown list; oneListTmp keeps its reference to it until
                // the next putInitData.
                oneList.remove(groupPosition);

                // If that was the last shown group, switch to the empty layout, set up the same
                // way init does.
                if (oneList.size() == 0) {
                    expandViewLayout.setVisibility(View.GONE);
                    ListViewLayout.setVisibility(View.VISIBLE);
                    if (ListViewLayout.getVisibility() == View.VISIBLE) {
                        mBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.expand_listview_bg);
                        ListViewLayout.setBackgroundDrawable(new BitmapDrawable(mBitmap));
                    }
                }
                statusAdapter.notifyDataSetChanged();

                /**
                 * 3.关闭对话框.
                 */
                mPromptDialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /**
                 * 1.关闭对话框.
                 */
                mPromptDialog.dismiss();
            }
        });

        /**
         * 4.创建对话框并显示.
         */
        mPromptDialog = builder.create();
        // The dialog is kept in a field because the button handlers above dismiss it through
        // mPromptDialog, which holds the dialog built last.
        mPromptDialog.show();
    }

    /**
     * Deletes one record: it is removed locally and on the server, its calorie value is taken off
     * its group's total, and an emptied group is removed from the list.
     */
    public void showPromptDialog(final int groupPosition, final int childPosition) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        builder.setTitle(R.string.dialog_title_prompt);
        builder.setMessage(getString(R.string.delete_record_dialog_message));
        builder.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                /**
                 * 1.删除本地记录.
                 */
                final StepRecord record = oneList.get(groupPosition).getTwoEntity().getTwoList()
                        .get(childPosition);

                StepOLDbHelper.getInstance(StepMainActivity.this).deleteRecord(record);

                /**
                 * 2.删除服务器记录.
                 */
                BaseUserInfo userInfo = mBaseUserInfoDbHelper.getUserInfo(Build.MODEL);
                mDeleteSteptTask.deleteStepRecordToService(userInfo, new String[] {
                    record.getRecordId()
                }, new SyncDeleteStepRecordTask.DeleteRecordCompleteListener() {
                    @Override
                    public void onDeleteRecordComplete(Object data, int result) {
                        if (result != 0) {
                            // Only this record's id is saved when the server reports a nonzero
                            // result.
                            AppConfig.setDeleteStepRecordPreference(StepMainActivity.this,
                                    record.getRecordId());
                        }
                    }
                });

                // The group total is reduced by the record's calorie before the record is removed,
                // e.g. a group of 120.5 minus a record of 20.5 shows 100.0.
                float calorie = oneList.get(groupPosition).getCalorie();
                oneList.get(groupPosition).setCalorie(calorie - record.getCalorie());
                oneList.get(groupPosition).getTwoEntity().getTwoList().remove(childPosition);

                // A group with no records left is removed so no empty header is shown; the
                // empty-layout check below then covers the case where it was the last group.
                if (oneList.get(groupPosition).getTwoEntity().getTwoList().size() == 0) {
                    oneList.remove(groupPosition);
                }
                if (oneList.size() == 0) {
                    expandViewLayout.setVisibility(View.GONE);
                    ListViewLayout.setVisibility(View.VISIBLE);
                    if (ListViewLayout.getVisibility() == View.VISIBLE) {
                        mBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.expand_listview_bg);
                        ListViewLayout.setBackgroundDrawable(new BitmapDrawable(mBitmap));
                    }
                }
                // The adapter is redrawn after all list changes are made, so the updated calorie
                // and the removed rows appear together.
                statusAdapter.notifyDataSetChanged();
                /**
                 * 3.关闭对话框.
                 */
                mPromptDialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /**
                 * 1.关闭对话框.
                 */
                mPromptDialog.dismiss();
            }
        });

        /**
         * 4.创建对话框并显示.
         */
        mPromptDialog = builder.create();
        mPromptDialog.show();
    }

}
